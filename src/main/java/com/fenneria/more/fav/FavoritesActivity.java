/*
 * Shows the saved favorite Qrop items as a list and lets the user switch into a selection mode to
 * delete some of them. Each business-logic pass and each resume reloads the list through a DB and
 * feeds it to a single QropListAdapter, which is created once and reused afterwards. res_id holds
 * the mode: the edit icon means browsing and the delete icon means selecting. The action button
 * toggles between these modes, and done returns to browsing. The cancel button alternates between
 * select-all and select-none according to mOpt, which setAppropriateTextForCancelButton decides.
 */
package com.fenneria.more.fav;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.fenneria.data.DB;
import com.fenneria.data.Qrop;
import com.fenneria.more.MoreActivity;

import common.utils.LoggingUtils;

import java.util.List;

public class FavoritesActivity extends CommonActivity implements ListViewCallBack {

	private static final String TAG = FavoritesActivity.class.getSimpleName();

	private LinearLayout cancelDoneLayout;
	private Button mCancelSelectAllButton;
	private ListView mListView;
	/**
	 * Stays null until prepareFavData runs, and most methods here call size() on it, so
	 * prepareFavData must come first.
	 */
	private List<Qrop> qrops = null;
	private Opt mOpt;

	QropListAdapter qla;
	/**
	 * Mode flag that also serves as the action button image: btn_edit_on_off while browsing,
	 * btn_delete_on_off while selecting.
	 */
	int res_id;

	@Override
	public void getReferenceToViews() {
		cancelDoneLayout = (LinearLayout) findViewById(R.id.cancelDone);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

	}

	@Override
	public void init() {
		res_id = R.drawable.btn_edit_on_off;
		mCancelSelectAllButton = (Button) super.findViewById(R.id.cancelBtn);

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.scan_history_list_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState) {
		prepareFavData();
		showListView();
		setListViewListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so the list and its background match the
		// current DB contents.
		prepareFavData();
		showListView();
		setListViewListener();
	}

	private void prepareFavData() {

		DB newDB = new DB(this);
		newDB.open();
		this.qrops = newDB.getAllFavorites();
		// Only after the first showListView has created the adapter; showListView also sets the
		// list and notifies the adapter.
		if (qla != null) {
			qla.setQropList(qrops);
		}
		newDB.close();

	}

	private void showListView() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.haveData);
		// An empty list shows favorite_bg as the background; passing 0 removes it when items
		// exist.
		if (this.qrops.size() == 0) {
			ll.setBackgroundResource(R.drawable.favorite_bg);
		} else
			ll.setBackgroundResource(0);
		LoggingUtils.debug(TAG, "Qrops size is :" + this.qrops.size());
		if (qla == null) {
			qla = new QropListAdapter(this, qrops, ActivityConstants.ACTIVITY_FAVORITES);
			mListView.setAdapter(qla);

		} else {
			qla.setQropList(qrops);
			qla.notifyDataSetChanged();
		}

	}

	private void setListViewListener() {
	}

	@Override
	public Class<? extends Activity> navigationClass() {
		return MoreActivity.class;
	}

	@Override
	public int navigationIconResource() {
		return 0;
	}

	@Override
	public Bitmap navigationIconBitmap() {
		return null;
	}

	@Override
	public String navigationText() {
		return this.getString(R.string.more);
	}

	@Override
	public int actionButtonImageResourceId() {
		return getMyRes();
	}

	@Override
	public void onActionButtonClick(View v) {

		LoggingUtils.debug(TAG, "edit button pressed");

		// The delete check comes before the edit check. In edit mode the first branch is skipped
		// and the second switches to delete mode. In delete mode the selected items are deleted
		// and the mode stays as delete. Example: 3 items in edit mode gives delete mode and the
		// label "select all", because 0 != 3. With 0 items, the mode flips to delete and then
		// straight back to edit below.
		if (res_id == R.drawable.btn_delete_on_off) {// Delete...
			LoggingUtils.debug(TAG, "Calling  method deleteFavorites()");
			deleteFavorites();
		}

		if (res_id == R.drawable.btn_edit_on_off) {
			res_id = R.drawable.btn_delete_on_off;
			showCheckBoxes();
		}

		if (qrops.size() == 0) {
			res_id = R.drawable.btn_edit_on_off;
			hideCheckBoxes();
		}

		setAppropriateTextForCancelButton(0);
	}

	private void showCheckBoxes() {
		if (qrops.size() == 0)
			cancelDoneLayout.setVisibility(View.INVISIBLE);
		else
			cancelDoneLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// hideCheckBoxes uses a left margin of -35 instead; these margins are the only difference
		// in list placement between the two modes.
		layoutParams.setMargins(5, 0, 0, 0);
		mListView.setLayoutParams(layoutParams);
	}

	private void deleteFavorites() {
		ProgressDialog mDialog = ProgressDialog.show(this.getParent(), "",
				getString(R.string.deleting));
		DB db = new DB(this);
		db.open();
		// Deletes each selected item by id, then reloads so the adapter holds only the remaining
		// items.
		for (Qrop q : qrops) {
			if (q.isSelected()) {
				db.deleteFavoriteWithId(q.getId());
			}
		}
		db.close();
		prepareFavData();
		showListView();
		if (qrops.size() == 0) {
			cancelDoneLayout.setVisibility(View.INVISIBLE);
		} else {
			cancelDoneLayout.setVisibility(View.VISIBLE);
		}
		mDialog.dismiss();
	}

	@Override
	public void switchToDeleteIcon() {
	}

	int getMyRes() {
		return res_id;
	}

	@Override
	public Context getContext() {
		return getApplicationContext();
	}

	public void cancel(View view) {
		// Precondition: mOpt must already be set by setAppropriateTextForCancelButton, as
		// onActionButtonClick does.
		switch (mOpt) {
		case UNSELECT_ALL:
			for (Qrop q : qrops) {
				q.setSelected(false);
			}
			setAppropriateTextForCancelButton(0);
			break;
		case SELECT_ALL:
			for (Qrop q : qrops) {
				q.setSelected(true);
			}
			// Passing the full size makes the next label "select none", so the next tap unselects
			// everything.
			setAppropriateTextForCancelButton(qrops.size());
			break;
		}
		qla.notifyDataSetChanged();

	}

	public void done(View view) {
		hideCheckBoxes();
		qla.clearSelectedList();
		res_id = R.drawable.btn_edit_on_off;
		// Requires this activity to be hosted in a CommonActivityGroup whose parent is a
		// LoadingActivity.
		CommonActivityGroup parent = (CommonActivityGroup) this.getParent();
		LoadingActivity grandParent = (LoadingActivity) parent.getParent();
		// Runs after res_id is reset, so the refreshed action bar shows the edit icon.
		grandParent.refreshActionBar(this);
		qla.clearSelectedList();
		prepareFavData();
		showListView();
	}

	private void hideCheckBoxes() {
		cancelDoneLayout.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(-35, 0, 0, 0);
		mListView.setLayoutParams(layoutParams);
	}

	@Override
	public void setAppropriateTextForCancelButton(int selSize) {
		// Example with 3 items: selSize 3 gives "select none" and UNSELECT_ALL, while selSize 0
		// gives "select all" and SELECT_ALL. With an empty list, 0 equals 0 and the label is
		// "select none".
		if (selSize == qrops.size()) {
			mCancelSelectAllButton.setText(R.string.select_none);
			mOpt = Opt.UNSELECT_ALL;
		} else {
			mCancelSelectAllButton.setText(R.string.select_all);
			mOpt = Opt.SELECT_ALL;
		}
	}

	@Override
	public boolean isClickable() {
		// Rows respond to clicks only while not in delete mode.
		return res_id != R.drawable.btn_delete_on_off;
	}

	public enum Opt {
		UNSELECT_ALL, SELECT_ALL;
	}
}
