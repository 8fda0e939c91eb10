/*
 * Plain holder for a Facebook user's profile details, filled through setters. SignUpActivity reads
 * it from WebAuthActivity.facebookUserInfo and copies the names, email, gender, birthday and
 * photoBitmap into its form. The raw photo bytes can be set but have no getter here.
 */
package com.fenneria.common.model.request;

import android.graphics.Bitmap;

/**
 * Facebook user details gathered after a Facebook sign-in, used to prefill the sign-up form.
 */
public class FacebookUserInfo {

	//First name
	private String firstName;
	//Last name
	private String lastName;
	//E-mail address
	private String email;
	//"Male" or "Female"
	private String gender;
	//Birthday as converted by WebAuthActivity, empty when unknown
	private String birthday;
	//Profile picture as PNG bytes
	private byte[] photo;
	//Profile picture
	private Bitmap photoBitmap;
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
	public Bitmap getPhotoBitmap() {
		return photoBitmap;
	}
	public void setPhotoBitmap(Bitmap photoBitmap) {
		this.photoBitmap = photoBitmap;
	}
	@Override
	public String toString() {
		// The photo bytes are summarised by their count, for example "2048 bytes", or "null" when
		// unset, so the image data itself never appears in the text. The bitmap prints through its
		// own toString.
		return "FacebookUserInfo [firstName=" + firstName + ", lastName="
				+ lastName + ", email=" + email + ", gender=" + gender
				+ ", birthday=" + birthday + ", photo="
				+ (photo == null ? "null" : photo.length + " bytes")
				+ ", photoBitmap=" + photoBitmap + "]";
	}

}
