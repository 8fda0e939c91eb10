/*
 * Gson target for the fields that every qrop response shares, exposed only through read-only
 * getters. AddContact parses a qrop into it to save the scan in history, and FenneRiaLocation
 * extends it with map fields.
 */
package com.fenneria.common.model.response;

/**
 * Common qrop response: the fields every qrop type carries. Fields are protected so that
 * subclasses such as FenneRiaCoupon can print them.
 */
public class FenneRiaStandard {

	//Fenneria id of the qrop
	protected String id;
	//Qrop type, such as "link", "video" or "coupon"
	protected String type;
	//Title of the qrop
	protected String title;
	//Short text shown below the title
	protected String slug;
	//Description of the qrop
	protected String description;
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public String getSlug() {
		return slug;
	}
	public String getDescription() {
		return description;
	}
	@Override
	public String toString() {
		// Prints every shared field for logging, with null for any field the JSON lacked.
		return "FenneRiaStandard [id=" + id + ", type=" + type + ", title="
				+ title + ", slug=" + slug + ", description=" + description
				+ "]";
	}

}
