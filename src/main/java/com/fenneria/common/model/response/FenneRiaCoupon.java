/*
 * Coupon response model that adds thumbnail, front image, back terms and expiry date to the
 * location fields it inherits from FenneRiaLocation, with plain getters and setters.
 */
package com.fenneria.common.model.response;

public class FenneRiaCoupon extends FenneRiaLocation{
	
	//Thumbnail image url
	private String thumbnail;
	//Coupon front image (url)
	private String front_image;
	//Coupon back terms
	private String back_terms;
	//Expiration date of the coupon
	private String expiry_date;
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getFront_image() {
		return front_image;
	}
	public void setFront_image(String front_image) {
		this.front_image = front_image;
	}
	public String getBack_terms() {
		return back_terms;
	}
	public void setBack_terms(String back_terms) {
		this.back_terms = back_terms;
	}
	/**
	 * The expiry date stays a String; nothing here parses it.
	 */
	public String getExpiry_date() {
		return expiry_date;
	}
	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}
	/**
	 * Also prints the inherited description, latitude, longitude, zoom_level, id, title and slug,
	 * which are read directly and so must be visible to this subclass.
	 */
	@Override
	public String toString() {
		return "FenneRiaCoupon [thumbnail=" + thumbnail + ", front_image="
				+ front_image + ", back_terms=" + back_terms
				+ ", expiry_date=" + expiry_date + ", description="
				+ description + ", latitude=" + latitude + ", longitude="
				+ longitude + ", zoom_level=" + zoom_level + ", id=" + id
				+ ", title=" + title + ", slug=" + slug + "]";
	}
	
	

}
