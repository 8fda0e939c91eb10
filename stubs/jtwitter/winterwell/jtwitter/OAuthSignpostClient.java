/*
 * Stand-in for JTwitter (winterwell.jtwitter), a Twitter client whose service cannot be had here:
 * OAuthSignpostClient, the OAuth credentials of one signed-in account.
 */
package winterwell.jtwitter;

public class OAuthSignpostClient {
	private final String mConsumerKey;
	private final String mConsumerSecret;
	private final String mAccessToken;
	private final String mAccessTokenSecret;

	public OAuthSignpostClient(String consumerKey, String consumerSecret, String accessToken,
			String accessTokenSecret) {
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
		mAccessToken = accessToken;
		mAccessTokenSecret = accessTokenSecret;
	}

	/** The account's key: statuses are kept per access token. */
	String getAccessToken() {
		return mAccessToken;
	}
}
