/*
 * Immutable login request holding a user name or email, a password and a device udid, all set once
 * by the constructor.
 */
package com.fenneria.common.model.request;

public class UserLogin {

	//Email or username
	public final String user;
	//Password
	public final String password;
	//udid
	public final String udid;
	public UserLogin(String user, String password, String udid) {
		super();
		this.user = user;
		this.password = password;
		this.udid = udid;
	}
	@Override
	public String toString() {
		return "UserLogin [user=" + user + ", password=" + password + ", udid="
				+ udid + "]";
	}
	
	
	
}
