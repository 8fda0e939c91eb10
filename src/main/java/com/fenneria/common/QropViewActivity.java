/*
 * Shows a scanned item's type icon, title and subtitle from intent extras, and lets the user
 * toggle it as a favorite or run its detail action. The detail button first checks the local DB
 * for an existing coupon. If there is none, it builds a form of device, sharing, token, location
 * and content parameters and posts it in SendViewInfoTask. Once the post ends, whatever the
 * response, FenneRiaActionDispatcher runs the action mapped from the item type. detailBtnClicked
 * blocks repeat taps, and onResume rereads the favorite flag from the DB so the like image matches
 * changes made on other screens.
 */
package com.fenneria.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneria.R;
import com.fenneria.data.DB;
import com.fenneria.gallery.SlideImage;
import com.fenneria.history.ScanHistoryListActivity;
import com.fenneria.more.fav.FavoritesActivity;

import common.utils.DeviceUtils;
import common.utils.DialogUtils;
import common.utils.LoggingUtils;
import common.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;

public class QropViewActivity extends CommonActivity {

	private static final String TAG = QropViewActivity.class.getSimpleName();
	/**
	 * Stays 0 when the "fenneriaID" extra is missing or empty; it keys both the favorite rows and
	 * the coupon lookup.
	 */
	private int mQropId;
	private String mType;
	private String mTitle;
	private String mSubtitle;
	private String mContent;
	private boolean isFavorite;
	/**
	 * Compared with ActivityConstants values to choose the back target and its label.
	 */
	private int mCallingActivity;
	private ImageView mQropTypeImageView;
	private TextView mTitleTextView;
	private ImageButton mFavBtn;
	private TextView mSubtitleTextView;
	private Button detailBtn;
	/**
	 * Fixed value sent as the accuracy form field on every view post.
	 */
	private final static String ACCURACY = "5";


	/**
	 * Must have run before processBusinessLogic and onResume, which write to these views.
	 */
	public void getReferenceToViews() {
		mQropTypeImageView = (ImageView) findViewById(R.id.qropTypeImgView);
		mTitleTextView =  (TextView) findViewById(R.id.titleTextView);
		mFavBtn = (ImageButton) findViewById(R.id.favBtn);
		mSubtitleTextView =  (TextView) findViewById(R.id.subtitleTextView);
		detailBtn = (Button) findViewById(R.id.detailBtn);
	}


	@Override
	public void init() {
		LoggingUtils.debug(TAG, "INIT mehtod called" );
		LoggingUtils.debug(TAG, "token is set :" + (CommonActivity.getUserToken(this) != null));
	}


	@Override
	public int getLayoutResourceId() {
		return R.layout.qrop_view_activity;
	}


	public void processBusinessLogic(Bundle savedInstanceState) {

		Bundle extras = getIntent().getExtras();
		// The "type" extra is required, since a missing one throws on trim. Trimming lets values
		// with stray spaces still equal "other" and match the mapping lookups.
		mType = extras.getString("type").trim();
		mTitle = extras.getString("title");
		mCallingActivity = extras.getInt(ActivityConstants.CALLING_ACTIVITY);
		mSubtitle = extras.getString("subtitle");
		String extFenneriaID = extras.getString("fenneriaID");
		
		// A non-empty id must be numeric, or parseInt throws NumberFormatException.
		if(extFenneriaID != null && extFenneriaID.length() != 0) mQropId = Integer.parseInt( extFenneriaID );
		
		mContent = extras.getString("content");
		
		QropTypeIconMapping qti = QropTypeIconMapping.getInstance();
		mQropTypeImageView.setImageResource(qti.getResourceWith(mType));
		mTitleTextView.setText(mTitle);
		mSubtitleTextView.setText(mSubtitle);
		
		QropTypeLabelMapping qtlMap = QropTypeLabelMapping.getInstance(getApplicationContext()); 
		detailBtn.setText(qtlMap.getLabelWith(mType));
		
		detailBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The flag stops repeat taps while a check or post is pending. It is cleared on
				// each dialog path here, in onResume, and in the task's onCancelled.
				if(!detailBtnClicked){

					detailBtnClicked = true;
					LoggingUtils.debug(TAG, "DETAIL BUTTON PRESSED");

					// Items of type "other" get no server call; their title is shown in an alert
					// instead.
					if(mType.equals("other")) {

						DialogUtils.showAlertDialog(QropViewActivity.this.getParent(), "Fenneria", mTitle, "Ok", null, null);
						detailBtnClicked = false;
					} else {
						// Check whether the coupon was already added
						DB db = new DB(getApplicationContext());
						db.open();
						// The coupon is looked up by mQropId turned back into text, so an item
						// without an id checks coupon "0".
						boolean isExist = db.isCouponAdded(String.valueOf(mQropId));
						db.close();
						if(isExist){

							DialogUtils.showAlertDialog(QropViewActivity.this.getParent(), "Fenneria", QropViewActivity.this.getString(R.string.coupon_added),
									QropViewActivity.this.getString(R.string.ok), null, null);
							detailBtnClicked = false;
						}else{

							// API call to send the view info
							List<NameValuePair> postParameters = FenneRiaServerUtils.getCommonPostParameters(getApplicationContext());
							postParameters.add(new BasicNameValuePair("udid", DeviceUtils.getUUID(getApplicationContext())));
							postParameters.add( new BasicNameValuePair("signature", Sha.SHA1(mContent)) );
							postParameters.add(new BasicNameValuePair("share_twitter", String.valueOf(willShareOnTwitter(getApplicationContext()))));
							postParameters.add(new BasicNameValuePair("share_facebook", String.valueOf(willShareOnFacebook(getApplicationContext())))); 
							postParameters.add(new BasicNameValuePair("token",  CommonActivity.getUserToken(QropViewActivity.this) ));
							// The location is read once and its updates are then stopped, so the
							// coordinates sent are whatever it holds at that moment.
							QropLocation location = new QropLocation(getApplicationContext());
							postParameters.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
							postParameters.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
							location.stopUpdates();
							postParameters.add(new BasicNameValuePair("accuracy", ACCURACY));
							postParameters.add(new BasicNameValuePair("content", mContent));

							// The post runs off the UI thread; the type's action is dispatched
							// afterwards in onPostExecute.
							new SendViewInfoTask().execute(postParameters);


						}	

					}


				}


			}
		});


	}

	@Override
	public Class<? extends Activity> navigationClass() {
		// Favorites returns FavoritesActivity, scan history returns ScanHistoryListActivity, and
		// any other caller returns null.
		return mCallingActivity == ActivityConstants.ACTIVITY_FAVORITES ?  FavoritesActivity.class : mCallingActivity == ActivityConstants.ACTIVITY_SCAN_HISTORY_LIST ? ScanHistoryListActivity.class : null;
	}

	/**
	 * Reading the favorite state here, rather than once during setup, keeps the button correct
	 * after returning from screens that add or remove favorites.
	 */
	protected void onResume() {
		super.onResume();
		DB newDb = new DB(getApplicationContext());
		newDb.open();
		isFavorite = newDb.isFavorite(mQropId);
		newDb.close();

		if(isFavorite){

			mFavBtn.setImageResource(R.drawable.btn_like_on);
			LoggingUtils.debug(TAG, "THIS ITEM IS FAVORITED");

		} else{

			mFavBtn.setImageResource(R.drawable.btn_like_off);
			LoggingUtils.debug(TAG, "THIS ITEM IS NOT FAVORITED");

		}

		// Re-enables the detail button whenever the screen returns to the foreground, for example
		// from a screen opened by the dispatcher.
		detailBtnClicked = false;
		LoggingUtils.debug(TAG, "Type is : " + mType);



	}


	@Override
	public String navigationText() {
		// Every caller other than scan history gets the favorites label, even when navigationClass
		// returns null.
		return mCallingActivity == ActivityConstants.ACTIVITY_SCAN_HISTORY_LIST ? getString(R.string.history) : getString(R.string.menu_more_fav);
	}

	boolean detailBtnClicked = false;

	/**
	 * Toggles based on the isFavorite value read in onResume. The image, the DB row and the flag
	 * change together, so the next tap flips back. A fresh DB is opened and closed on each call.
	 */
	public void handleFav(View view) {

		DB newDB = new DB(getApplicationContext());
		newDB.open();

		if(isFavorite){

			LoggingUtils.debug(TAG, "change button to not selected with fenneria Id: " + mQropId );
			mFavBtn.setImageResource(R.drawable.btn_like_off);
			newDB.deleteFavorite(mQropId);
			isFavorite = false;

		}else{

			LoggingUtils.debug(TAG, "Change button to selected with qropid :" + mQropId);
			mFavBtn.setImageResource(R.drawable.btn_like_on);
			LoggingUtils.debug(TAG, "Adding to favorites table : qropId :" + mQropId + " type : " + mType + " subtitle :" + mSubtitle + " content :" + mContent);
			// Stores the id together with type, title, subtitle and content in the favorites
			// table.
			newDB.addFav(mQropId, mType,mTitle, mSubtitle, mContent);
			isFavorite = true;

		}

		newDB.close();		

	}

	@Override
	public int actionButtonImageResourceId() {
		return 0;
	}

	@Override
	public void onActionButtonClick(View v) {
		LoggingUtils.debug(TAG, "edit button pressed");		
	}


	public class SendViewInfoTask extends AsyncTask<List<NameValuePair>, Void, String> {

		ArrayList<SlideImage> si = new ArrayList<SlideImage>();

		protected String doInBackground(List<NameValuePair>... params) {

			String result = null;

			HttpClient  httpClient = new DefaultHttpClient();
			// The endpoint address comes from the api_view string resource.
			HttpPost httpPost = new HttpPost(getString(R.string.api_view));

			List<NameValuePair> postParameters = params[0];

			try{

				// The parameters are form-url-encoded into the POST body.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters);
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost, new BasicHttpContext());

				// Get inputstream and convert into a string
				InputStream inputStream = httpResponse.getEntity().getContent();
				result = StringUtils.convertStreamToString(inputStream);

			} catch(UnsupportedEncodingException e){
				// Any of these failures only prints the trace and leaves result null.
				e.printStackTrace();
			} catch(ClientProtocolException e){
				e.printStackTrace();
			} catch(IOException e){
				e.printStackTrace();
			} finally {
				// Runs in finally so the client's connections are released whether or not the
				// request succeeded.
				httpClient.getConnectionManager().shutdown();
			}

			return result;
		}



		/**
		 * responseStr is only logged, so the item's action runs even when the post failed and
		 * responseStr is null.
		 */
		protected void onPostExecute(String responseStr){

			super.onPostExecute(responseStr);
			LoggingUtils.debug(TAG, "SendViewInfo on post execute: " + responseStr + "mType is :" + mType + "mContent :" + mContent);

			QropTypeEnumMapping qte = QropTypeEnumMapping.getInstance();
			// Maps the type string to its enum and passes the content, this activity and the
			// current token; the trailing false is passed as is.
			FenneRiaActionDispatcher qropDispatcher = new FenneRiaActionDispatcher(qte.getEnumWith(mType), mContent, QropViewActivity.this, CommonActivity.getUserToken(getApplicationContext()), false);
			qropDispatcher.dispatch();

		}

		/**
		 * Cancelling clears the flag so the detail button can be tapped again.
		 */
		protected void onCancelled() {

			super.onCancelled();
			detailBtnClicked = false;

		}

	}


}
