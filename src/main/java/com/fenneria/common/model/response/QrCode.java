/*
 * Gson target that holds a single url, read through getUrl; it has no setter.
 */
package com.fenneria.common.model.response;

/**
 * The url that a physical QR code holds.
 */
public class QrCode {

	//Url encoded in the QR code
	private String url;
	public String getUrl() {
		return url;
	}
	@Override
	public String toString() {
		return "QrCode [url=" + url + "]";
	}

}
