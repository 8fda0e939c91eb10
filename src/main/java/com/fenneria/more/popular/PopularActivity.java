/*
 * Shows a list of popular items for a day, week or month, chosen by three buttons. Each choice
 * posts the common server parameters plus page, limit and period to the popular API on a
 * background task. PopularAsyncTask shows a progress dialog on the parent activity while it runs,
 * parses the JSON reply into PopularQrop objects, then installs a QroptListAdapter and an item
 * click listener on the list. Tapping an item either reports a coupon that is already stored or
 * hands the item's type and QR URL to FenneRiaActionDispatcher. The latest task is kept in mTask
 * so that onStop can cancel it.
 */
package com.fenneria.more.popular;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenneria.R;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.FenneRiaActionDispatcher;
import com.fenneria.common.FenneRiaServerUtils;
import com.fenneria.common.QropTypeEnumMapping;
import com.fenneria.common.QropTypeIconMapping;
import com.fenneria.common.model.response.PopularQrop;
import com.fenneria.common.model.response.QrCode;
import com.fenneria.common.model.response.FenneRiaStandard;
import com.fenneria.data.DB;
import com.fenneria.more.MoreActivity;

import common.utils.DialogUtils;
import common.utils.LoggingUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PopularActivity extends CommonActivity {

	private static final String TAG = PopularActivity.class.getSimpleName();

	/**
	 * Holds only the most recently started task; tasks started by earlier taps are no longer
	 * referenced here.
	 */
	private PopularAsyncTask mTask;
	private ListView mPopularQropList;

	@Override
	public void getReferenceToViews() {
		mPopularQropList = (ListView) super.findViewById(R.id.popular_qrops_list);
		mPopularQropList.setDivider(null);
		mPopularQropList.setDividerHeight(0);
	}

	@Override
	public void init() {
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.popular_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState) {
		// default we are showing most popular as per day
		View valueView = new View(getApplicationContext(), null);
		// The bare View only carries the day button's id; onUserInteraction looks up the real
		// button by that id, so the first load runs the same way as a tap on Day.
		valueView.setId(R.id.popular_day);
		super.findViewById(R.id.popular_day).setBackgroundResource(R.drawable.button_popular_yellow_selector);
		onUserInteraction(valueView);
	}

	@Override
	public Class<? extends Activity> navigationClass() {
		return MoreActivity.class;
	}

	@Override
	public String navigationText() {
		return getResources().getString(R.string.menu_more_popular);
	}

	public void onUserInteraction(View view) {

		// All three period buttons are reset to gray first, so that exactly one is highlighted
		// once the chosen view turns yellow below.
		final View v = super.findViewById(R.id.popular_day);
		v.setBackgroundResource(R.drawable.button_popular_gray_selector);
		super.findViewById(R.id.popular_week).setBackgroundResource(R.drawable.button_popular_gray_selector);
		super.findViewById(R.id.popular_month).setBackgroundResource(R.drawable.button_popular_gray_selector);

		// Page and limit are fixed at 1 and 10; only the period changes with the button.
		List<NameValuePair> commomParams = FenneRiaServerUtils.getCommonPostParameters(getApplicationContext());
		commomParams.add(new BasicNameValuePair("page", "1"));
		commomParams.add(new BasicNameValuePair("limit", "10"));

		
		// a view that is not a button only carries the id; look up the real one
		if (!(view instanceof Button)) {
			view = super.findViewById(view.getId());
		}

		view.setBackgroundResource(R.drawable.button_popular_yellow_selector);

		// Any id other than the three period buttons returns before a task starts, leaving that
		// view yellow and the list unchanged.
		switch (view.getId()) {
		case R.id.popular_day:
			commomParams.add(new BasicNameValuePair("period", "day"));
			break;

		case R.id.popular_week:
			commomParams.add(new BasicNameValuePair("period", "week"));
			break;

		case R.id.popular_month:
			commomParams.add(new BasicNameValuePair("period", "month"));
			break;

		default:
			return;
		}

		// regardless we execute whenever user clicks 
		mTask = new PopularAsyncTask(mPopularQropList);
		mTask.execute(commomParams);
	}

	@Override
	protected void onStop() {

		// Cancelling with interrupt set to true means onPostExecute will not run for that task, so
		// the list is not touched after the screen stops; onCancelled dismisses the dialog
		// instead.
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
			mTask = null;
		}

		super.onStop();
	}

	/*
	 * INNER CLASS
	 */
	public class PopularAsyncTask extends AsyncTask<List<NameValuePair>, Void, List<PopularQrop>> {

		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute or onCancelled.
		 */
		private ProgressDialog mProgress;
		private ListView mListViewRef;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dialogs use the parent activity as their window context, as the coupon alert below
			// does too.
			mProgress = ProgressDialog.show(PopularActivity.this.getParent(), "", PopularActivity.this.getString(R.string.loading));
		}

		public PopularAsyncTask(ListView listView) {
			super();
			mListViewRef = listView;
		}

		@Override
		protected List<PopularQrop> doInBackground(List<NameValuePair>... params) {

			// Only the first list passed to execute is used.
			List<NameValuePair> postParameters = params[0];
			String respInJson = FenneRiaServerUtils.requestWithPostMethod(PopularActivity.this.getString(R.string.api_popular), postParameters);

			LoggingUtils.debug(TAG, "reponse : " + respInJson);

			// parsing qrops from json response
			Type listType = new TypeToken<ArrayList<PopularQrop>>() {
			}.getType();
			List<PopularQrop> qrops = null;
			try {
				qrops = new Gson().fromJson(respInJson, listType);
			} catch (JsonSyntaxException e) {
				// an error object or an unreadable body is left null
			}

			// A null parse result or a syntax error both give an empty list, which shows as an
			// empty list view.
			return (qrops == null) ? new ArrayList<PopularQrop>() : qrops;
		}

		@Override
		protected void onPostExecute(final List<PopularQrop> result) {
			super.onPostExecute(result);

			// The chosen period's list replaces the previous adapter and click listener, empty or not.
			mProgress.dismiss();

			if (result != null) {
				final List<PopularQrop> qrops = result;

				LoggingUtils.error(TAG, qrops.toString());
				mListViewRef.setAdapter(new QroptListAdapter(PopularActivity.this.getApplicationContext(), result));

				// used as local variables on item click of popular list
				final QropTypeEnumMapping qte = QropTypeEnumMapping.getInstance();

				// The listener captures qrops, so a click position indexes the same list the
				// adapter shows.
				mListViewRef.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						FenneRiaStandard qrop = qrops.get(position).getQrop();
						QrCode qr = qrops.get(position).getQrcode();

						// Only items whose type equals "coupon", ignoring case, are checked
						// against the local database; a coupon already stored shows an alert and
						// returns without dispatching.
						if (qrop.getType() != null && qrop.getType().equalsIgnoreCase("coupon")) {
							DB db = new DB(getApplicationContext());
							db.open();

							if (db.isCouponAdded(qrop.getId())) {
								DialogUtils.showAlertDialog(PopularActivity.this.getParent(), 
										PopularActivity.this.getString(R.string.coupon), 
										PopularActivity.this.getString(R.string.coupon_added), 
										PopularActivity.this.getString(R.string.alert_text_confirm), null, null);
								// The database is closed on both branches before leaving the
								// coupon check.
								db.close();
								return;
							} else {
								db.close();
							}
						}

						// The type string is mapped to an enum by QropTypeEnumMapping and passed
						// with the QR URL, the parent activity and the stored user token; the last
						// argument is false.
						FenneRiaActionDispatcher qropDispatcher = new FenneRiaActionDispatcher(qte.getEnumWith(qrop.getType()), qr.getUrl(), PopularActivity.this.getParent(), CommonActivity.getUserToken(PopularActivity.this.getApplicationContext()), false);
						qropDispatcher.dispatch();
					}
				});
			}
		}

		@Override
		protected void onCancelled() {
			// Guarded because the dialog may not exist, and cleared after it is dismissed.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
			super.onCancelled();
		}
	}

	/**
	 * Builds each row from the item's type icon, title and slug. Being a static nested class, it
	 * keeps no reference to the activity, only the context it is given.
	 */
	public static class QroptListAdapter extends BaseAdapter {

		// it's gonna be sufficient for whole class
		private static final QropTypeIconMapping sMapping;
		static {
			sMapping = QropTypeIconMapping.getInstance();
		}

		private Context mContext;
		/**
		 * Overwritten on every getView call; it only links the current row to its views.
		 */
		private ViewHolder mHolder;
		private List<PopularQrop> mQrops;

		public QroptListAdapter(Context context, List<PopularQrop> qrops) {
			mContext = context;
			mQrops = qrops;
		}

		@Override
		public int getCount() {
			return mQrops.size();
		}

		@Override
		public Object getItem(int position) {
			return mQrops.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated only when no recycled view is offered; the holder is stored as the
			// view's tag so that recycled rows skip the findViewById lookups.
			if (convertView == null) {
				mHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.popular_qrops_list_row, null);
				mHolder.type = (ImageView) convertView.findViewById(R.id.popular_fenneria_type_icon);
				mHolder.title = (TextView) convertView.findViewById(R.id.popular_fenneria_title);
				mHolder.slug = (TextView) convertView.findViewById(R.id.popular_fenneria_slug);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			final FenneRiaStandard qrop = mQrops.get(position).getQrop();

			// The icon resource comes from QropTypeIconMapping, keyed by the item's type string.
			mHolder.type.setImageResource(sMapping.getResourceWith(qrop.getType()));
			mHolder.title.setText(qrop.getTitle());
			mHolder.slug.setText(qrop.getSlug());

			return convertView;
		}

		static class ViewHolder {

			ImageView type;
			TextView title;
			TextView slug;
		}
	}
}
