/*
 * Lists the device's notification sounds so the user can pick the scan sound. prepareSounds reads
 * them from RingtoneManager into the sounds list and marks the one whose title matches the saved
 * "pref.sound"; showSoundsInList then binds that same list to the adapter. A tap moves the check
 * mark to the tapped row, plays the sound and saves its title and URI as preferences.
 * prepareSounds must run first, because the adapter keeps the list object it is given and a later
 * reassignment of the field would not reach it.
 */
package com.fenneria.more.settings;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneria.R;
import com.fenneria.common.CommonActivity;
import com.fenneria.more.settings.model.ScanSound;

import common.utils.LoggingUtils;

import java.util.ArrayList;
import java.util.List;

public class SampleSoundsActivity extends CommonActivity {

	private static final String TAG = SampleSoundsActivity.class.getSimpleName();
	private ListView mScanSoundsListView;
	/**
	 * Stays empty until prepareSounds finds at least one notification sound.
	 */
	private List<ScanSound> sounds = new ArrayList<ScanSound>();

	@Override
	public void getReferenceToViews() {
		mScanSoundsListView = (ListView) super.findViewById(R.id.scan_sound_list);
	}

	@Override
	public void init() {
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.samplesound_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState) {
		prepareSounds();
		showSoundsInList();
	}

	private void showSoundsInList() {
		// The application context is used both for the adapter and for getting the ringtone in the
		// click handler.
		final Context c = getApplicationContext();
		mScanSoundsListView.setAdapter(new SampleSoundAdapter(sounds, c));
		mScanSoundsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears every check and sets only the tapped one, so exactly one row is checked
				// after a tap, even if several titles matched the saved one at load.
				final int N = sounds.size();
				for(int i=0; i<N; i++) {
					sounds.get(i).setChecked(false);
					if(i==position) {
						sounds.get(i).setChecked(true);
					}
				}
				// The sound URI is the cursor's URI path with the row id appended: a path P and id
				// 7 give "P/7". The same string is saved under "pref.sound.uri".
				final String uriStr = sounds.get(position).getUriPath()+"/"+sounds.get(position).getId();
				final Uri soundUri = Uri.parse(uriStr);
				((SampleSoundAdapter)mScanSoundsListView.getAdapter()).notifyDataSetChanged();
				final Ringtone rt = RingtoneManager.getRingtone(c, soundUri);
				rt.play();

				// save this sound as a default
				saveString("pref.sound", sounds.get(position).getTitle());
				// The title is saved alongside the URI; SettingsActivity shows the title, and
				// prepareSounds matches rows against it.
				saveString("pref.sound.uri", uriStr);
			}
		});
	}

	private void prepareSounds() {
		// preparing the sound
		RingtoneManager rm = new RingtoneManager(this);
		// The type is set before getCursor so that the cursor lists notification sounds.
		rm.setType(RingtoneManager.TYPE_NOTIFICATION);
		final Cursor ringToneCur = rm.getCursor();
		final int ringCount = ringToneCur.getCount();
		// With no sounds, the original empty list is kept and the screen shows no rows.
		if (ringCount > 0) {
			sounds = new ArrayList<ScanSound>(ringCount);
			LoggingUtils.debug(TAG, "ringtones total : "+ringCount);
			while (ringToneCur.moveToNext()) {
				final ScanSound aSound = new ScanSound();
				aSound.setId(ringToneCur.getInt(RingtoneManager.ID_COLUMN_INDEX));
				aSound.setTitle(ringToneCur.getString(RingtoneManager.TITLE_COLUMN_INDEX));
				aSound.setUriPath(ringToneCur.getString(RingtoneManager.URI_COLUMN_INDEX));
				// The title is matched against the saved title ignoring case; more than one row
				// can start checked if titles repeat.
				if(aSound.getTitle().equalsIgnoreCase(getString("pref.sound"))) {
					aSound.setChecked(true);
				}
				sounds.add(aSound);
				LoggingUtils.debug(TAG, aSound.toString());
			}
		}
	}

	@Override
	public Class<? extends Activity> navigationClass() {
		return SettingsActivity.class;
	}

	@Override
	public String navigationText() {
		return getResources().getString(R.string.menu_more_setting_scan_samplesound);
	}

	/*
	 * INNER CLASS
	 */
	private static class SampleSoundAdapter extends BaseAdapter {

		private List<ScanSound> mSounds;
		private Context mContext;
		/**
		 * Overwritten on each getView call; it only links the current row to its views.
		 */
		private ViewHolder mHolder;

		public SampleSoundAdapter(List<ScanSound> sounds, Context context) {
			mSounds = sounds;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mSounds.size();
		}

		@Override
		public Object getItem(int position) {
			return mSounds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once, and their title and checkbox views are cached in the tag for
			// reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.samplesound_list_row, null);
				mHolder = new ViewHolder();

				mHolder.soundTitle = (TextView) convertView.findViewById(R.id.sample_sound_title);
				mHolder.isSelected = (CheckBox) convertView.findViewById(R.id.sample_sound_checkbox);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// since we are using rounded corners image have to setting
			// applying selection rect
			convertView.setBackgroundResource(R.drawable.list_small);
			// Each row starts with the middle background, then the first and last rows get the top
			// and bottom frames; a single row ends with the bottom frame because that one is set
			// last.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.setting_frame2_top);
			}
			if (position == getCount() - 1) {
				convertView.setBackgroundResource(R.drawable.setting_frame2_bottom);
			}

			// setting sound title
			mHolder.soundTitle.setText(mSounds.get(position).getTitle());

			// setting checkbox "show" or "hide"
			if (mSounds.get(position).isChecked()) {
				mHolder.isSelected.setChecked(true);
				mHolder.isSelected.setVisibility(View.VISIBLE); 
			} else {
				// Unchecked rows only hide the checkbox; a recycled view keeps whatever checked
				// state it had, but that state is invisible.
				mHolder.isSelected.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		static class ViewHolder {

			TextView soundTitle;
			CheckBox isSelected;
		}
	}
}
