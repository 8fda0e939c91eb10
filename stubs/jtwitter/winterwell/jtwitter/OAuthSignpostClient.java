/*
 * Stand-in for JTwitter (winterwell.jtwitter), a Twitter client whose service cannot be had here:
 * OAuthSignpostClient, the OAuth credentials of one signed-in account.
 */
package winterwell.jtwitter;

public class OAuthSignpostClient {
	private final String mAccessToken;

	public OAuthSignpostClient(String consumerKey, String consumerSecret, String accessToken,
			String accessTokenSecret) {
		// The consumer key and both secrets are dropped, so nothing is signed as JTwitter's client
		// would.
		mAccessToken = accessToken;
	}

	/** The account's key: statuses are kept per access token. */
	String getAccessToken() {
		return mAccessToken;
	}
}
