package com.fenneria.common.model.request;

import android.content.Context;

import common.utils.DeviceUtils;

import java.util.Locale;

/**
 * Device and app values sent with server requests.
 */
public class CommonParam{
	//Users locale
	public final String locale;
	//Device operating system
	public final String os; 
	//Version of installed operating system
	public final String os_Ver;
	//Version of the app installed
	public final String app_Ver;
	
	/**
	 * Creates limited number parameters for Serverside
	 * @param locale
	 * @param os
	 * @param os_Ver
	 * @param app_Ver
	 */
	public CommonParam(String locale, String os, String os_Ver, String app_Ver) {
		super();
		this.locale = locale;
		this.os = os;
		this.os_Ver = os_Ver;
		this.app_Ver = app_Ver ;
	}
	
	public static class CommomParamBuilder{
		/**
		 * Built once on first call and reused for the process lifetime, so a later locale change
		 * is not picked up.
		 */
		private  static CommonParam param = null;
		public static  CommonParam getCommonParameters(Context context){	
			if(param == null){
				// Language code only, such as "en", without the country.
				String loc = Locale.getDefault().getLanguage();
				String os = DeviceUtils.getOSType();
				String osVer = DeviceUtils.getOSVersion();
				String appVer = DeviceUtils.getAppVersion(context);
				param = new CommonParam(loc, os, osVer, appVer);
			}
			
			return param;
		}
		
	}
	
	

	@Override
	public String toString() {
		return "CommonParam [locale=" + locale + ", os=" + os + ", os_Ver="
				+ os_Ver + ", app_Ver=" + app_Ver + "]";
	}
	
	
	
}
