/*
 * Settings screen for scanning and the account. The vibrate checkbox mirrors the "pref.vibrate"
 * preference and saves it on each toggle, and the current scan sound title is shown from
 * "pref.sound". Two rows open the sample sound list or sign the user out. When no sound title is
 * saved, the device's default notification sound title is used and saved.
 */
package com.fenneria.more.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenneria.R;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.CommonActivityGroup;
import com.fenneria.common.WebAuthActivity;
import com.fenneria.more.MoreActivity;

import common.utils.LoggingUtils;
import common.utils.StringUtils;

public class SettingsActivity extends CommonActivity{

	private static final String TAG = SettingsActivity.class.getSimpleName();
	private CheckBox mVibrateCheckBox;
	
	@Override
	public void getReferenceToViews() {
		mVibrateCheckBox = (CheckBox) super.findViewById(R.id.menu_more_setting_scan_vibrate_check);
	}

	@Override
	public void init() {
		initVibrateCheck();
		initSoundTitle();
	}
	
	private void initVibrateCheck() {
		mVibrateCheckBox.setChecked(getBoolean("pref.vibrate"));
	}

	private void initSoundTitle() {
		// If "pref.sound" is empty, the default notification ringtone's title is used, or an empty
		// string when no ringtone can be obtained.
		final TextView currentSound = (TextView) super.findViewById(R.id.menu_more_setting_scan_sound_current);
		String currentSoundText = getString("pref.sound");
		
		if(StringUtils.isEmpty(currentSoundText)) {
			final Context c = getApplicationContext();
			final Ringtone currentRing = defaultRingtone(c);
			if(currentRing==null) currentSoundText = "";
			else currentSoundText = currentRing.getTitle(c);
			// keep only the part in parentheses, when there is one
			final int open = currentSoundText.indexOf("(");
			final int close = currentSoundText.indexOf(")");
			// Needs an opening parenthesis and a later closing one: "Default (Chime)" becomes
			// "Chime", while a title without both is kept whole.
			if (open >= 0 && close > open) {
				currentSoundText=currentSoundText.substring(open+1,close);
			}
			// saving default
			super.saveString("pref.sound", currentSoundText);
			LoggingUtils.debug(TAG, "default ringtone :"+currentSoundText);
		}
		
		currentSound.setText(currentSoundText);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.setting_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState) {
	}
	
	private void signoutUser() {

		WebAuthActivity.signout(getApplicationContext());

		// Preferences are cleared before the sign-in screen opens in place of the tabs, and this
		// screen then finishes.
		clearPref(getApplicationContext());
		
		final Intent signin = new Intent(this,SignInActivity.class);
		// NEW_TASK together with CLEAR_TASK removes the existing task's activities, so back does
		// not return to the signed-in screens.
		signin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(signin);
		finish();
	}

	private void openSampleSounds() {
		// The sample sounds screen starts inside the parent activity group rather than as a
		// separate activity, so the parent must be a CommonActivityGroup.
		final  Intent toSampeleSounds = new Intent(getParent(), SampleSoundsActivity.class);
		((CommonActivityGroup)getParent()).startChildActivity(toSampeleSounds);
	}
	
	@Override
	public Class<? extends Activity> navigationClass() {
		return MoreActivity.class;
	}

	@Override
	public String navigationText() {
		return getResources().getString(R.string.menu_more_setting);
	}
	
	public void onUserInteraction(View view) {
		// Only the sign-out and sound rows react; other ids are ignored.
		switch (view.getId()) {
		case R.id.menu_more_setting_acount_signout:
			signoutUser();
			break;
		case R.id.menu_more_setting_scan_sound:
			openSampleSounds();
			break;
		}
	}
	
	@Override
	public void setListenersForControls() {
		// Registers the base listeners first, then adds the vibrate toggle.
		super.setListenersForControls();
		mVibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				saveBoolean("pref.vibrate", isChecked);
			}
		});
	}
	
	public static Ringtone defaultRingtone(Context c) {
		// RingtoneManager.getRingtone can return null for this URI; initSoundTitle handles that
		// case.
		final Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		final Ringtone currentRing = RingtoneManager.getRingtone(c, defaultRingtoneUri);
		return currentRing;
	}
}
