/*
 * Mutable holder for one wallet coupon, filled field by field through setters. The image urls
 * thumbnail and frontImage can be set but have no getters here, while every other field has both.
 */
package com.fenneria.data;

/**
 * A coupon row of the wallet table.
 */
public class Coupon {

	//Fenneria id of the coupon (_id)
	private long id;
	//Title
	private String title;
	//Description
	private String description;
	//Thumbnail image url
	private String thumbnail;
	//Front image url
	private String frontImage;
	//Terms printed on the back
	private String terms;
	//Expiry date as received
	private String expiryDate;
	//Website
	private String website;
	//Location (JSON)
	private String location;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setFrontImage(String frontImage) {
		this.frontImage = frontImage;
	}
	public String getTerms() {
		return terms;
	}
	public void setTerms(String terms) {
		this.terms = terms;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	/**
	 * Returns the location exactly as stored, as JSON text that is not parsed here.
	 */
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

}
