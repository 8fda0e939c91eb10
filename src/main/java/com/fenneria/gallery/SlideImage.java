/*
 * Serializable holder for one gallery image, filled through setters: its order, url and caption.
 * order has no getter here.
 */
package com.fenneria.gallery;

import java.io.Serializable;

/**
 * One image of a gallery qrop. Serializable so the list can be passed in an Intent.
 */
public class SlideImage implements Serializable {

	/**
	 * A fixed version id lets serialized instances be read back as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	//Position of the image in the gallery
	private String order;
	//Image url
	private String imgUrl;
	//Caption, may be empty
	private String caption;
	public void setOrder(String order) {
		this.order = order;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}

}
