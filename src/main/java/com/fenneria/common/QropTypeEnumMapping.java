/*
 * Singleton lookup from the server's type strings to FenneRiaQRType, built once on the first
 * getInstance call and shared by the dispatcher's background task and forward. getInstance is
 * synchronized, so concurrent first calls still create a single table.
 */
package com.fenneria.common;

import com.fenneria.common.FenneRiaActionDispatcher.FenneRiaQRType;

import common.utils.LoggingUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the server's lowercase type strings to FenneRiaQRType. It uses the same keys as the icon
 * mapping.
 */
public class QropTypeEnumMapping {

    private static final String TAG = QropTypeEnumMapping.class.getSimpleName();
    
    private static QropTypeEnumMapping instance = null;
    
    private Map<String, FenneRiaActionDispatcher.FenneRiaQRType> mapping;
    
    public static synchronized QropTypeEnumMapping getInstance() {
        if (instance == null) {
            instance = new QropTypeEnumMapping();
        }
        return instance;
    }
    
    private QropTypeEnumMapping() {
        mapping = new HashMap<String, FenneRiaActionDispatcher.FenneRiaQRType>();
        mapping.put("link", FenneRiaActionDispatcher.FenneRiaQRType.LINK);
        mapping.put("appstore", FenneRiaActionDispatcher.FenneRiaQRType.APPSTORE);
        mapping.put("location", FenneRiaActionDispatcher.FenneRiaQRType.LOCATION);
        mapping.put("coupon", FenneRiaActionDispatcher.FenneRiaQRType.COUPON);
        mapping.put("video", FenneRiaActionDispatcher.FenneRiaQRType.VIDEO);
        mapping.put("contact", FenneRiaActionDispatcher.FenneRiaQRType.CONTACT);
        mapping.put("slideshow", FenneRiaActionDispatcher.FenneRiaQRType.SLIDESHOW);
        mapping.put("facebook", FenneRiaActionDispatcher.FenneRiaQRType.FACEBOOK);
        // "non-fenneria" maps to NON_QROTIT_QR, the same value any unknown string falls back to.
        mapping.put("non-fenneria", FenneRiaActionDispatcher.FenneRiaQRType.NON_QROTIT_QR);
        mapping.put("other", FenneRiaActionDispatcher.FenneRiaQRType.OTHER);        
    }
    
    /**
     * Lookup is exact and case-sensitive, so "Link" or " link" is unknown, logged and returned as
     * NON_QROTIT_QR; a null type falls back too, since HashMap accepts a null key, so this never
     * returns null.
     */
    public FenneRiaQRType getEnumWith(String type) {
        FenneRiaQRType value = mapping.get(type);
        if (value == null) {
            LoggingUtils.warning(TAG, "unknow type : " + type);
            value = FenneRiaQRType.NON_QROTIT_QR;
        }
        return value;
    }
}
