/*
 * Lists the scan history stored in the local database and lets the user pick rows to delete. The
 * action button switches between a browse mode (edit icon, rows clickable) and an edit mode
 * (delete icon, checkboxes and a cancel/done bar shown), where the next press deletes the selected
 * rows. Selection lives in each Qrop's selected flag, which the adapter and the delete loop both
 * read. The list is reloaded from the database on resume, after a delete and after done, and the
 * adapter is handed each new list. The static saveAsHistory inserts one scanned result into the
 * same history table.
 */
package com.fenneria.history;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenneria.LoadingActivity;
import com.fenneria.R;
import com.fenneria.common.ActivityConstants;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.CommonActivityGroup;
import com.fenneria.common.ListViewCallBack;
import com.fenneria.common.QropListAdapter;
import com.fenneria.common.model.response.FenneRiaStandard;
import com.fenneria.data.DB;
import com.fenneria.data.Qrop;

import common.utils.LoggingUtils;

import java.util.List;

public class ScanHistoryListActivity extends CommonActivity implements ListViewCallBack
{
	private static final String		TAG				= ScanHistoryListActivity.class.getSimpleName();
	/**
	 * Drawable id of the action-button icon, which also marks the mode: the edit icon means
	 * browsing, and the delete icon means checkboxes are shown.
	 */
	int								res_id;
	/**
	 * True while checkboxes are shown; onActionButtonClick deletes only when this is already set,
	 * and isClickable returns its negation.
	 */
	private boolean					delete			= false;
	private List<Qrop>				qrops			= null;
	private ListView				mListView		= null;
	private QropListAdapter			qla				= null;
	private Button					mCancelSelectAllButton;
	private LinearLayout			cancelDoneLayout;
	/**
	 * What the cancel button does on its next press; it stays null until
	 * setAppropriateTextForCancelButton first runs.
	 */
	private Opt						mOpt;

	public enum Opt
	{
		UNSELECT_ALL,
		SELECT_ALL
	};

	@Override
	public void init()
	{
		// Starts in browse mode with the edit icon.
		res_id = R.drawable.btn_edit_on_off;
		mCancelSelectAllButton = (Button) super.findViewById(R.id.cancelBtn);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LoggingUtils.debug(TAG, "ACTIVITY HAS RESUMED AGAIN");
		// Reloads on every resume so that rows saved by saveAsHistory while this screen was hidden
		// appear.
		prepareHistoryData();
		showListView();
	}

	@Override
	public int getLayoutResourceId()
	{
		return R.layout.scan_history_list_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState)
	{
		// Needs mListView from getReferenceToViews, because showListView sets the adapter on it.
		prepareHistoryData();
		setListViewListener();
		showListView();
	}

	/**
	 * Prepares the history data from the database.
	 */
	private void prepareHistoryData()
	{
		// Opens a fresh connection for each load; qrops is replaced by the returned list, and the
		// adapter, once it exists, is handed that list.
		DB newDB = new DB(ScanHistoryListActivity.this);
		newDB.open();
		qrops = newDB.getAllHistories();

		if (null != qla)
			qla.setQropList(qrops);
		newDB.close();
	}

	private void showListView()
	{
		LinearLayout ll = (LinearLayout) findViewById(R.id.haveData);
		// An empty history shows the placeholder background; a resource id of 0 removes it.
		if (qrops.size() == 0)
		{
			ll.setBackgroundResource(R.drawable.history_bg);
		}
		else
		{
			ll.setBackgroundResource(0);
		}

		LoggingUtils.debug(TAG, "Qrops size is :" + qrops.size());

		// The adapter is built on the first call only; later calls hand it the new list and notify
		// it.
		if (null == qla)
		{
			qla = new QropListAdapter(this, qrops, ActivityConstants.ACTIVITY_SCAN_HISTORY_LIST);
			mListView.setAdapter(qla);
		}
		else
		{
			qla.setQropList(qrops);
			qla.notifyDataSetChanged();
		}
	}

	private void setListViewListener()
	{

	}

	@Override
	public Class<? extends Activity> navigationClass()
	{
		return null;
	}

	@Override
	public String navigationText()
	{
		return getString(R.string.app_name);
	}

	@Override
	public int actionButtonImageResourceId()
	{
		return getMyRes();
	}

	@Override
	public void onActionButtonClick(View v)
	{
		LoggingUtils.debug(TAG, "edit button pressed");
		// Trace: first press, with delete false and the edit icon, switches to the delete icon and
		// shows checkboxes. Second press, with delete true, deletes the selected rows; the icon is
		// already the delete icon, so the next block is skipped. If the list is then empty, the
		// last block returns to browse mode.
		if (delete)
		{
			deleteHistories();
		}
		if (res_id == R.drawable.btn_edit_on_off)
		{
			res_id = R.drawable.btn_delete_on_off;
			showCheckBoxes();
		}
		if (qrops.size() == 0)
		{
			res_id = R.drawable.btn_edit_on_off;
			hideCheckBoxes();
		}
		// Resets the label to the zero-selected state; with an empty list, 0 equals the size, so
		// it reads select none.
		setAppropriateTextForCancelButton(0);
	}

	@Override
	public void setAppropriateTextForCancelButton(int selSize)
	{
		// Example: with 3 rows, 3 selected gives select none and 2 selected gives select all.
		if (selSize == qrops.size())
		{
			mCancelSelectAllButton.setText(R.string.select_none);
			mOpt = Opt.UNSELECT_ALL;
		}
		else
		{
			mCancelSelectAllButton.setText(R.string.select_all);
			mOpt = Opt.SELECT_ALL;
		}
	}

	private void showCheckBoxes()
	{

		// Hides the cancel/done bar when there is nothing to select.
		if (qrops.size() == 0)
			cancelDoneLayout.setVisibility(View.INVISIBLE);
		else
			cancelDoneLayout.setVisibility(View.VISIBLE);

		delete = true;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The only layout difference between the modes is this margin: 5 here and -35 in
		// hideCheckBoxes.
		layoutParams.setMargins(5, 0, 0, 0);
		mListView.setLayoutParams(layoutParams);
	}

	private void hideCheckBoxes()
	{
		cancelDoneLayout.setVisibility(View.INVISIBLE);
		delete = false;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(-35, 0, 0, 0);
		mListView.setLayoutParams(layoutParams);
	}

	/*
	 * Delete the selected items
	 */
	private void deleteHistories()
	{

		/*
		 * ProgressDialog to show activity while deleting the Histories
		 */
		ProgressDialog mDialog = ProgressDialog.show(getParent(), "", getString(R.string.deleting));
		// Each selected row is deleted by id. qrops is replaced only afterwards, by
		// prepareHistoryData, so the loop walks the list as it was before the delete.
		DB db = new DB(ScanHistoryListActivity.this);
		db.open();
		for (Qrop q : qrops)
		{
			if (q.isSelected())
			{
				db.deleteHistory(q.getId());
			}
		}
		db.close();
		prepareHistoryData();
		showListView();
		// After the reload, the bar stays only if rows remain.
		if (qrops.size() == 0)
			cancelDoneLayout.setVisibility(View.INVISIBLE);
		else
			cancelDoneLayout.setVisibility(View.VISIBLE);
		mDialog.dismiss();
	}

	@Override
	public void getReferenceToViews()
	{
		cancelDoneLayout = (LinearLayout) findViewById(R.id.cancelDone);

		/*
		 * Configure the mListView
		 */
		mListView = (ListView) findViewById(R.id.list);
		// Removes the row dividers entirely.
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	int getMyRes()
	{
		return res_id;
	}

	@Override
	public void switchToDeleteIcon()
	{
		// Reached through ListViewCallBack; it changes only the icon id and leaves the delete flag
		// as it is.
		res_id = R.drawable.btn_delete_on_off;
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	/*
	 * Called by cancel button clicked
	 * 
	 * @param view
	 */
	public void cancel(View view)
	{
		// Sets every row to the state the label advertised, then sets the label to the opposite
		// choice.
		switch (mOpt)
		{
			case UNSELECT_ALL:
				for (Qrop q : qrops)
				{
					q.setSelected(false);
				}
				setAppropriateTextForCancelButton(0);
				break;
			case SELECT_ALL:
				for (Qrop q : qrops)
				{
					q.setSelected(true);
				}
				setAppropriateTextForCancelButton(qrops.size());
				break;
		}
		// Redraws the rows so the checkboxes reflect the new flags.
		qla.notifyDataSetChanged();
	}

	/*
	 * Called by done button clicked
	 * 
	 * @param view
	 */
	public void done(View view)
	{
		// Leaves edit mode without deleting: it clears the adapter's selections, restores the edit
		// icon, reloads the rows and redraws the action bar.
		hideCheckBoxes();

		qla.clearSelectedList();
		res_id = R.drawable.btn_edit_on_off;
		prepareHistoryData();
		showListView();
		refresh();

	}

	/*
	 * Insert the scanned FenneRiaStandard in the database
	 */
	public static void saveAsHistory(Context c, FenneRiaStandard qrop, String qr)
	{
		DB db = new DB(c);
		// Each null field is passed as an empty string, so addQrop never receives null.
		db.open();

		/*
		 * Pass the FenneRia ids and data in the addQrop Method of Database
		 */
		db.addQrop(((qrop.getId() == null) ? "" : qrop.getId()), ((qrop.getType() == null) ? "" : qrop.getType()), ((qrop.getTitle() == null) ? "" : qrop.getTitle()), ((qrop.getDescription() == null) ? "" : qrop.getDescription()),
				((qr == null) ? "" : qr));

		db.close();
	}

	@Override
	public boolean isClickable()
	{
		// Rows respond to taps only outside edit mode.
		return !delete;
	}
	
	private void refresh(){
		
		// Requires this activity to run inside a CommonActivityGroup whose parent is a
		// LoadingActivity, or the casts throw.
		CommonActivityGroup parent =(CommonActivityGroup)getParent();
		LoadingActivity grandParent = (LoadingActivity) parent.getParent();
		grandParent.refreshActionBar(this);
	}

}
