package com.fenneria.common;

import com.fenneria.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps type strings to row icons. "non-fenneria" reuses the link icon.
 */
public class QropTypeIconMapping {
	private static QropTypeIconMapping instance = null;
	
	private Map<String, Integer> mapping;
	
	public static QropTypeIconMapping getInstance() {
		if (instance == null) {
			instance = new QropTypeIconMapping();
		}
		return instance;
	}
	
	private QropTypeIconMapping() {
		mapping = new HashMap<String, Integer>();
		mapping.put("link", R.drawable.icon_directlink);
		mapping.put("appstore", R.drawable.icon_appstore);
		mapping.put("location", R.drawable.icon_location);
		mapping.put("coupon", R.drawable.icon_coupon);
		mapping.put("video", R.drawable.icon_video);
		mapping.put("contact", R.drawable.icon_contactinfo);
		mapping.put("slideshow", R.drawable.icon_slide);
		mapping.put("facebook", R.drawable.icon_facebook);
		mapping.put("non-fenneria", R.drawable.icon_directlink);
		mapping.put("other", R.drawable.icon_other);
	}
	
	/**
	 * Like the enum mapping, an unknown or null key falls back to the "non-fenneria" icon. Lookup
	 * is case-sensitive.
	 */
	public int getResourceWith(String type) {
		Integer value = mapping.get(type);
		if (value == null) {
		    value = mapping.get("non-fenneria");
		}
		return value.intValue();
	}
}
