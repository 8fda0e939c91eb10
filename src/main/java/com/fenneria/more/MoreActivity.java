/*
 * Shows the More tab's menu as a list of icons and labels read from two resource arrays matched by
 * index. Tapping a row starts the matching screen as a child of the enclosing activity group.
 * processBusinessLogic builds the adapter and click listener and needs the ListView found by
 * getReferenceToViews. Only the row position picks the target: 0 profile, 1 popular, 2 favorites,
 * 3 settings; any other position does nothing. The adapter keeps its texts, icons, inflater and
 * last view holder in static fields.
 */
package com.fenneria.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneria.R;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.CommonActivityGroup;
import com.fenneria.more.fav.FavoritesActivity;
import com.fenneria.more.me.ProfileActivity;
import com.fenneria.more.popular.PopularActivity;
import com.fenneria.more.settings.SettingsActivity;

/**
 * The {@linkplain Activity} for the More Tab, it shows the ListView of icons and
 * texts for the available menus.
 */
public class MoreActivity extends CommonActivity
{
	private static final String	TAG	= MoreActivity.class.getSimpleName();

	private ListView			mMoreMenus;

	@Override
	public void getReferenceToViews()
	{
		mMoreMenus = (ListView) super.findViewById(R.id.more_menus_list);
	}

	@Override
	public void init()
	{

	}

	@Override
	public int getLayoutResourceId()
	{
		return R.layout.more_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState)
	{
		// Texts and icons are paired by index, so both arrays must follow the same order; the row
		// count comes from the string array, so the icon array needs at least as many entries.
		String[] menuMoreStrings = super.getResources().getStringArray(R.array.menu_more_array);
		TypedArray menuMoreIcons = super.getResources().obtainTypedArray(R.array.menu_more_icons);

		mMoreMenus.setAdapter(new MoreMenusListViewAdapter(getApplicationContext(), menuMoreStrings, menuMoreIcons));

		mMoreMenus.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Forwards only the position, which alone decides the screen to open.
				MoreActivity.this.onListViewItemsClicked(position);
			}
		});
	}

	/**
	 * Adapter for the more menus ListView.
	 */
	public static class MoreMenusListViewAdapter extends BaseAdapter
	{
		/**
		 * These are static, so each new adapter replaces them for every instance of the class.
		 */
		private static String[]			sMenuTexts;

		private static TypedArray		sMenuIcons;

		private static LayoutInflater	sInflater;

		private static ViewHolder		sHolder;

		public MoreMenusListViewAdapter(Context c, String[] menuTexts, TypedArray menuIcons)
		{
			sMenuTexts = menuTexts;
			sMenuIcons = menuIcons;

			sInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount()
		{
			return sMenuTexts.length;
		}

		@Override
		public Object getItem(int position)
		{
			// Item and id are both just the position; rows carry no data object.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Only a new row is inflated and has its child views looked up; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null)
			{
				convertView = sInflater.inflate(R.layout.more_activity_menus_row, null);

				sHolder = new ViewHolder();

				sHolder.icon = (ImageView) convertView.findViewById(R.id.more_menus_List_row_icon);
				sHolder.text = (TextView) convertView.findViewById(R.id.more_menus_list_row_text);

				convertView.setTag(sHolder);
			}
			else
			{
				sHolder = (ViewHolder) convertView.getTag();
			}

			// Filled again on every call because a recycled row may have shown a different entry.
			sHolder.icon.setImageDrawable(sMenuIcons.getDrawable(position));
			sHolder.text.setText(sMenuTexts[position]);

			return convertView;
		}

		/**
		 * ViewHolder for the ListView.
		 */
		static class ViewHolder
		{
			ImageView	icon;
			TextView	text;
		}
	}

	protected void onListViewItemsClicked(int position)
	{
		// Positions follow the order of the menu resource arrays, so reordering them changes which
		// screen each row opens.
		switch (position)
		{
		// 0: Profile
		case 0:
			openProfile();
			break;

		// 1: Popular
		case 1:
			openPopular();
			break;

		// 2: Favorites
		case 2:
			openFavorites();
			break;

		// 3: Settings
		case 3:
			openSettings();
			break;

		default:
			break;
		}
	}

	private void openProfile()
	{
		// The intent uses the parent group as its context and is started through that group, so
		// getParent must be a CommonActivityGroup, as the three methods below also require.
		Intent toProfile = new Intent(getParent(), ProfileActivity.class);

		((CommonActivityGroup) getParent()).startChildActivity(toProfile);
	}

	private void openPopular()
	{
		Intent toPopular = new Intent(getParent(), PopularActivity.class);

		((CommonActivityGroup) getParent()).startChildActivity(toPopular);
	}

	private void openFavorites()
	{
		Intent toFav = new Intent(getParent(), FavoritesActivity.class);

		((CommonActivityGroup) getParent()).startChildActivity(toFav);
	}

	private void openSettings()
	{
		Intent toSettings = new Intent(getParent(), SettingsActivity.class);

		((CommonActivityGroup) getParent()).startChildActivity(toSettings);
	}
	@Override
	public Class<? extends Activity> navigationClass()
	{
		// Returns no navigation target for this screen.
		return null;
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
	public String navigationText()
	{
		return getResources().getString(R.string.app_name);
	}
}
