/*
 * Lazily built singleton mapping type strings to localized history labels, read from resources
 * once on the first getInstance call. Later calls ignore their context, so the labels keep the
 * locale in effect at that first call.
 */
package com.fenneria.common;

import android.content.Context;
import android.content.res.Resources;

import com.fenneria.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps type strings to history labels. Like the icon mapping, "non-fenneria" and unknown types
 * take the link's.
 */
public class QropTypeLabelMapping {

	private static QropTypeLabelMapping instance = null;
	
	private Map<String, String> mapping;
	
	/**
	 * Not synchronized; any context with resources will do, and only the first caller's is used.
	 */
	public static QropTypeLabelMapping getInstance(Context c) {
		if (instance == null) {
			instance = new QropTypeLabelMapping(c);
		}
		return instance;
	}
	
	private QropTypeLabelMapping(Context c) {
		Resources r = c.getResources();
		mapping = new HashMap<String, String>();
		mapping.put("link", r.getString(R.string.history_action_link));
		mapping.put("appstore", r.getString(R.string.history_action_appstore));
		mapping.put("location", r.getString(R.string.history_action_location));
		mapping.put("coupon", r.getString(R.string.history_action_coupon));
		mapping.put("video", r.getString(R.string.history_action_video));
		mapping.put("contact", r.getString(R.string.history_action_contact));
		mapping.put("slideshow", r.getString(R.string.history_action_slideshow));
		mapping.put("facebook", r.getString(R.string.history_action_facebook));
		mapping.put("other", r.getString(R.string.history_action_other_text));
	}
	
	/**
	 * An unknown or null type takes the link's label.
	 */
	public String getLabelWith(String type) {
		// Every stored label comes from getString, so the "link" fallback always finds a value.
		String value = mapping.get(type);
		if (value == null) {
		    value = mapping.get("link");
		}
		return value;
	}
}
