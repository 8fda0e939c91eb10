/*
 * Gson-filled news item whose JSON fields are exposed through read-only getters. The only setter
 * is for qropBitmap, which is attached after the image at the image url has been downloaded.
 * toString includes the bitmap for logging.
 */
package com.fenneria.common.model.response;

import android.graphics.Bitmap;

/**
 * A latest news story shown in the banner. The bitmap is downloaded separately from the image
 * url and is never read from or written to JSON.
 */
public class LatestNews {

	//Story title
	private String title;
	//Name of the qrop the story is about
	private String qrop_name;
	//Image url of the qrop
	private String image;
	//Qrop link, requested when the banner is clicked
	private String link;
	//Downloaded image; transient so Gson skips it
	private transient Bitmap qropBitmap;
	public String getTitle() {
		return title;
	}
	public String getQrop_name() {
		return qrop_name;
	}
	public String getImage() {
		return image;
	}
	public String getLink() {
		return link;
	}
	public Bitmap getQropBitmap() {
		return qropBitmap;
	}
	/**
	 * This is the only way qropBitmap gets a value; until it is called, getQropBitmap returns
	 * null.
	 */
	public void setQropBitmap(Bitmap qropBitmap) {
		this.qropBitmap = qropBitmap;
	}
	@Override
	public String toString() {
		return "LatestNews [title=" + title + ", qrop_name=" + qrop_name
				+ ", image=" + image + ", link=" + link + ", qropBitmap="
				+ qropBitmap + "]";
	}

}
