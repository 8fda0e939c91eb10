/*
 * Empties a named private preferences file, returning false without touching storage when the
 * context is null or the name empty.
 */
package common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {
	public static boolean clearSharePreference(Context context, String prefName){
		if(context == null || StringUtils.isEmpty(prefName)){
			return false;
		}
		
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		
		editor.clear();
		
		// commit writes synchronously and reports whether the cleared values reached storage.
		return editor.commit();
	}

	/**
	 * common use of private constructor not be instantiated.
	 * 
	 */
	private SharedPreferenceUtils() {
	}
}
