/*
 * Immutable request body for signing in with Twitter, with method fixed to "twitter" and the OAuth
 * token and secret set once by the constructor.
 */
package com.fenneria.common.model.request;

public class TwitterConnect {
	//Sign in method: twitter
	public final String method = "twitter";
	//Twitter oauth token
	public final String twitter_token;
	//Twitter oauth token secret
	public final String twitter_token_secret;
	
	/**
	 * Both values are stored exactly as given.
	 */
	public TwitterConnect(String twitter_token,
			 String twitter_token_secret) {
		super();
		this.twitter_token = twitter_token;
		this.twitter_token_secret = twitter_token_secret;
	}

	@Override
	public String toString() {
		return "TwitterConnect [method=" + method + ", twitter_token="
				+ twitter_token + ", twitter_token_secret="
				+ twitter_token_secret + "]";
	}
	
	
	
}
