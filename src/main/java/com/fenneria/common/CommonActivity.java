/*
 * Base activity that requests a titleless portrait window and then runs a fixed chain of setup
 * hooks that subclasses supply. On every resume it goes on only if the network is up and a user
 * token is stored; otherwise it shows a network dialog or sends the user to sign-in. If both
 * checks pass, it refreshes the action bar through the hosting group and tab activity. All stored
 * values share one private preferences file: static helpers reach it through any Context, and
 * instance helpers read and write it by key. The action bar defaults are no button image, empty
 * button text and the title bar logo.
 */
package com.fenneria.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.fenneria.LoadingActivity;
import com.fenneria.R;
import com.fenneria.common.model.response.UserConnect;
import com.fenneria.more.settings.SignInActivity;

import common.utils.DialogUtils;
import common.utils.LoggingUtils;
import common.utils.NetworkConnectivityUtils;
import common.utils.StringUtils;

public abstract class CommonActivity extends Activity implements ICommonActivity, IFenneRiaActionBar
{
	private static final String TAG = CommonActivity.class.getSimpleName();
	
	/**
	 * The name comes from CommonActivity.class rather than the runtime subclass, so every subclass
	 * and every static helper uses the same file.
	 */
	private static final String PREF_FILE_NAME = TAG;
	private static final String PREF_KEY_USER_TOKEN = "pref.user.token";
	private static final String PREF_KEY_USER_CONNECT = "pref.user.connect";
	public static final String PREF_KEY_SOUND_URI = "pref.sound.uri";
	public static final String PREF_KEY_SOUND_TITLE = "pref.sound";
	public static final String PREF_KEY_VIBRATE = "pref.vibrate";

	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content view is set, so this runs ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);       	
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    
		
		super.onCreate(savedInstanceState);

		// With a custom layout, or with a layout id of zero or less, none of the steps below run,
		// including processBusinessLogic, so the subclass must do its own setup.
		if (!this.willUseCostomLayout()) 
		{
			int layoutResourceId = this.getLayoutResourceId();
			if (layoutResourceId > 0)
			{
				// The order matters: views are looked up only after the content exists, init runs
				// on those views, listeners are attached after init, and business logic gets the
				// saved state last.
				this.setContentView(layoutResourceId);
				this.getReferenceToViews();
				this.init();
				this.setListenersForControls();

				LoggingUtils.debug(this.getLocalClassName(), "initialize complete.");

				processBusinessLogic(savedInstanceState);
			}
		}

	}

	@Override
	public boolean willUseCostomLayout()
	{
		return false;
	}

	/**
	 * this will make sure that user login and network connection established before app use.
	 */
	protected boolean performValidationProcess()
	{
		// Returns true only when the network is connected and a non-empty token is stored; each
		// failure path shows its own screen and returns false.
		boolean result = false;

		if (!this.checkNetworkConnection())
		{
			// Inside an activity group the dialog is anchored to the parent activity rather than
			// to the embedded child.
			DialogUtils.showNetworkUnconnecedDialog(this.getParent() != null ? this.getParent() : this, null);
		}
		else
		{
			boolean isUserLoggedin = this.readUserLoginState();
			if (!isUserLoggedin)
			{
				Intent intent = this.getIntent();
				// This retargets this activity's own intent object, so SignInActivity receives the
				// same extras and any later getIntent() here points at SignInActivity.
				intent.setClass(this, SignInActivity.class);

				super.startActivity(intent);
			}
			else
			{
				result = true;
			}
		}
		return result;
	}

	private final boolean checkNetworkConnection()
	{
		return NetworkConnectivityUtils.isConnectedToNetwork(this.getApplicationContext());
	}

	private final boolean readUserLoginState()
	{
		// A missing token reads back as "", so a user who never saved one counts as logged out.
		String token = CommonActivity.getUserToken(this.getApplicationContext());
		return StringUtils.isNotEmpty(token);
	}

	@Override
	public void setListenersForControls() {}
	
	/**
	 * Walks up two levels (child, then CommonActivityGroup, then tab host) and refreshes only when
	 * the top activity is a LoadingActivity.
	 */
	void refreshActionBarFromChild()
	{
		Activity currentGroup = this.getParent();
		if(currentGroup == null)
		{
			LoggingUtils.warning(this.getLocalClassName(), "No parent activity found. Cannot refresh actionbar");
		}
		else	// CommonActivityGroup
		{
			Activity tabActivity = currentGroup.getParent();
			if(tabActivity != null && tabActivity instanceof LoadingActivity)
			{
				((LoadingActivity)tabActivity).refreshActionBar(this);
			}
		}
	}
	
	@Override
	public int actionButtonImageResourceId()
	{
		return 0;
	}

	@Override
	public String actionButtonText()
	{
		return "";
	}

	@Override
	public void onActionButtonClick(View v)
	{
		LoggingUtils.debug(this.getLocalClassName(), "action button was clicked by user.");
	}
	
	@Override
	protected void onResume()
	{
		LoggingUtils.warning(this.getLocalClassName(), "on resume called.");
		super.onResume();

		boolean hasValidUserAndNetwork = performValidationProcess();
		if(hasValidUserAndNetwork)
		{
			// The preference fields are set here only after validation passes; the save and get
			// helpers reopen them on their own, so they do not depend on this.
			mPref = super.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			mEditor = mPref.edit();
			
			refreshActionBarFromChild();
		}
	}
	
	@Override
	public int navigationIconResource()
	{
		return R.drawable.titlebar_logo;
	}

	@Override
	public Bitmap navigationIconBitmap()
	{
		return null;
	}
	
	@Override
	public void onBackPressed()
	{
		// super is never called, so an activity without a parent ignores the back key instead of
		// finishing.
		if (this.getParent() != null)
			this.getParent().onBackPressed();
	}

	private SharedPreferences openPref()
	{
		// Fetches the file again on each call and caches it in mPref, which lets the instance
		// helpers work before onResume has run.
		mPref = super.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		return mPref;
	}

	private SharedPreferences.Editor openPrefEditor()
	{
		mEditor = openPref().edit();
		return mEditor;
	}

	public static void saveUserToken(Context context, String userToken)
	{
		// commit writes synchronously; its success flag is dropped here.
		context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit().putString(PREF_KEY_USER_TOKEN, userToken).commit();
	}

	public static String getUserToken(Context context)
	{
		return context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).getString(PREF_KEY_USER_TOKEN, "");
	}
	
	public static void clearPref(Context context)
	{
		// Clears the whole shared file: the token, share flags, saved user connection and every
		// key written through the instance helpers.
		context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit().clear().commit();
	}
	
	private static final String PREF_KEY_SHARE_FACEBOOK = "pref.share.fb";
	private static final String PREF_KEY_SHARE_TWITTER = "pref.share.tw";
	private static final String PREF_KEY_SHARE_SWITCH = "pref.share.switch";
	
	/**
	 * Both share flags read as false until they are set.
	 */
	public static final boolean willShareOnFacebook(Context context)
	{
		return context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).getBoolean(PREF_KEY_SHARE_FACEBOOK, false);
	}
	
	public static final boolean willShareOnTwitter(Context context)
	{
		return context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).getBoolean(PREF_KEY_SHARE_TWITTER, false);
	}
	
	public static void setFacebookShare(Context context, boolean share)
	{
		context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit().putBoolean(PREF_KEY_SHARE_FACEBOOK, share).commit();
	}
	
	public static void setTwitterShare(Context context, boolean share)
	{
		context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit().putBoolean(PREF_KEY_SHARE_TWITTER, share).commit();
	}
	
	/**
	 * Lock stores false and unlock stores true under the same switch key.
	 */
	public static void lockShareSwitch(Context context)
	{
		context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit().putBoolean(PREF_KEY_SHARE_SWITCH, false).commit();
	}
	
	public static void unlockShareSwitch(Context context)
	{
		context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit().putBoolean(PREF_KEY_SHARE_SWITCH, true).commit();
	}
	
	public static final void saveUserConnect(Context context, UserConnect userConnect)
	{
		String jsonUserConnect = "";
		// A null value is stored as an empty string, and getUserConnect turns that back into a new
		// empty UserConnect rather than null.
		if(userConnect != null)
		{
			jsonUserConnect= new Gson().toJson(userConnect);
		}
		context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).edit().putString(PREF_KEY_USER_CONNECT, jsonUserConnect).commit();
	}
	
	public static final UserConnect getUserConnect(Context context)
	{
		String jsonUserConnect = context.getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE).getString(PREF_KEY_USER_CONNECT, "");
		// For example, after saveUserConnect(ctx, null) the stored "" is empty, so this returns
		// new UserConnect() and never reaches Gson.
		return StringUtils.isEmpty(jsonUserConnect) ? new UserConnect() : new Gson().fromJson(jsonUserConnect, UserConnect.class); 
	}
	
	public final boolean saveInt(String key, int value)
	{
		// Each save helper returns the result of commit, which is true when the value was written
		// to disk.
		mEditor = openPrefEditor();
		return mEditor.putInt(key, value).commit();
	}

	public final boolean saveFloat(String key, float value)
	{
		mEditor = openPrefEditor();
		return mEditor.putFloat(key, value).commit();
	}

	public final boolean saveBoolean(String key, boolean value)
	{
		mEditor = openPrefEditor();
		return mEditor.putBoolean(key, value).commit();
	}

	public final boolean saveString(String key, String value)
	{
		mEditor = openPrefEditor();
		return mEditor.putString(key, value).commit();
	}

	public final int getInt(String key)
	{
		// Missing keys give the defaults 0, 0f, false and "" in these getters.
		mPref = openPref();
		return mPref.getInt(key, 0);
	}

	public final float getFloat(String key)
	{
		mPref = openPref();
		return mPref.getFloat(key, 0);
	}

	public final boolean getBoolean(String key)
	{
		mPref = openPref();
		return mPref.getBoolean(key, false);
	}

	public final String getString(String key)
	{
		mPref = openPref();
		return mPref.getString(key, "");
	}

}
