/*
 * Gson target for the server's answer to the sign-in, connect and link calls. SignUpActivity reads
 * it: an "error" status leads to the error map's "message" being shown as a toast. A token leads
 * to the token, this whole object and both account-link flags being saved.
 */
package com.fenneria.common.model.response;

import java.util.Map;

/**
 * Answer of the sign-in, connect and link calls. status is "new" or "error" when no token is
 * given; error holds the "message" and is null when the server sends none. account_links is
 * unlinked when the server sends none.
 */
public class UserConnect {

	//"new", "error" or absent
	private String status;
	//User token when signed in
	private String token;
	//Error details, such as "message"
	private Map<String, Object> error;
	//Accounts linked to the user
	private AccountLinks account_links = new AccountLinks();
	public String getStatus() {
		return status;
	}
	public String getToken() {
		return token;
	}
	public Map<String, Object> getError() {
		return error;
	}
	public AccountLinks getAccount_links() {
		return account_links;
	}
	@Override
	public String toString() {
		return "UserConnect [status=" + status + ", token=" + token
				+ ", error=" + error + ", account_links=" + account_links + "]";
	}

	/**
	 * Which social accounts are linked.
	 */
	public static class AccountLinks {
		/**
		 * These flags default to false and are set from the JSON booleans under the facebook and
		 * twitter keys.
		 */
		private boolean facebook;
		private boolean twitter;
		public boolean isFacebook() {
			return facebook;
		}
		public void setFacebook(boolean facebook) {
			this.facebook = facebook;
		}
		public boolean isTwitter() {
			return twitter;
		}
		public void setTwitter(boolean twitter) {
			this.twitter = twitter;
		}
		@Override
		public String toString() {
			// Prints both flags, for example "AccountLinks [facebook=true, twitter=false]".
			return "AccountLinks [facebook=" + facebook + ", twitter=" + twitter + "]";
		}
	}

}
