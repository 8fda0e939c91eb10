package common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenneria.LoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to get application information installed into system.
 * 
 * 
 */
public class PackageManagerUtils {


	private static final String TAG = PackageManagerUtils.class.getSimpleName();


	/**
	 * Shared by all methods and refilled on each lookup. The list returned by
	 * getInstalledApplicaitonNames is this same instance, so a later call changes it.
	 */
	private static ArrayList<String > applicationNames = new ArrayList<String>();


	/**
	 * 
	 * <code>getApplicatinPackageName</code> Get package name from installed applicaction list.
	 * @param context
	 * @param appPackgeName
	 * @return packge name string if the package is installed into android system, otherwise return null.
	 */
	public static String getApplicatinPackageName(Context context, String appPackgeName){
		
		getInstalledApplicaitonNames(context);
		
		if(applicationNames.size() == 0){
			return null;
		}
		
		for(int i = 0; i < applicationNames.size(); i ++){
			// Matching ignores case, and the installed spelling is returned, not the argument. A
			// null name throws NullPointerException.
			if(appPackgeName.equalsIgnoreCase(applicationNames.get(i))){
				return applicationNames.get(i);
			}
		}
		
		return null;
	}

	/**
	 * get all the application package name installed in android system.
	 * @param context activity or other context.
	 * @return if found installed application, return a list of package name, otherwise null.
	 */
	public static List<String>  getInstalledApplicaitonNames(Context context){

		final PackageManager pm = context.getPackageManager();

		//get a list of installed apps.
		List<PackageInfo> packages = pm.getInstalledPackages(0);

		// Cleared first so that packages from an earlier call do not linger.
		applicationNames.clear();

		for (int i = 0; i < packages.size(); i ++) {

			//needed package name
			applicationNames.add(packages.get(i).packageName);
		}

		// An empty result is reported as null, not as an empty list.
		if(applicationNames.size() == 0){
			return null;
		} else {
			return applicationNames;
		}
	}

	/**
	 * digger if the package with input package name installed into android system
	 * @param applicationPackgeName
	 * @return true if the package is installed into system, otherwise return false;
	 */
	public static boolean isApplicationInstalled(Context context, String applicationPackgeName){

		getInstalledApplicaitonNames(context);

		if(applicationNames.size() == 0){
			return false;
		}

		for(int i = 0; i < applicationNames.size(); i ++){
			if(applicationPackgeName.equalsIgnoreCase(applicationNames.get(i))){
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * <code>getApplicationVersionName</code> Get version name of the application of the given context.
	 * @param context
	 * @param appPackage not used; the context's package is queried.
	 * @return application's version name. "" if error happen.
	 */
	public static final String getApplicationVersionName(Context context, String appPackage) {
		// On NameNotFoundException the initial "" is returned.
		String versionName = "";
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Always queries the context's own package; appPackage plays no part.
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * 
	 * <code>getApplicationVersionCode</code> Get version code of the application of the given context.
	 * @param context
	 * @param appPackage not used; the context's package is queried.
	 * @return application's version code.
	 */
	public static int getApplicationVersionCode(Context context, String appPackage) {
		// 0 is returned when the package lookup fails.
		int code = 0;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			code = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return code;
	}

	/**
	 * **for QROP project only **
	 * @param context
	 * @param appPackage
	 * @return
	 */
	public static boolean isApplicationRunning(Context context, String appPackage){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the 10 most recent tasks are inspected; an app further back counts as not running.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);
		boolean isAppRunning = false;

		for (ActivityManager.RunningTaskInfo info : tasks) {
			LoggingUtils.debug(TAG, "base activity :" + info.baseActivity.getClassName());
			// Running means some task's base activity is LoadingActivity, compared by class name
			// ignoring case.
			if (info.baseActivity.getClassName().equalsIgnoreCase(LoadingActivity.class.getName())) {
				isAppRunning = true;
				break;
			}
		}

		return isAppRunning;
	}

	/**
	 * common use of private constructor not be instantiated.
	 */
	private PackageManagerUtils() {
	}



}
