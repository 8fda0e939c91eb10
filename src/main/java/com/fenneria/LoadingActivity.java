/*
 * Hosts the app's five tab activity groups in one TabHost, driven by a custom tab bar and action
 * bar, with a rotating news banner shown over the scan tab. onCreate checks the network and then
 * the stored user token. With no network a dialog closes the screen, and with no token the user is
 * sent to sign-in. Otherwise setupTabs adds the tabs and selects the scan tab. Selecting scan
 * starts latestQropAsyncTask, which verifies the install at most once a day, fetches the latest
 * stories and their images off the UI thread, then fills the ViewFlipper and mNewsStory in the
 * same order. Tapping a banner shows its image in the camera frame and posts its link through
 * FenneRiaTypeRequestAsyncTask, whose reply is handed to FenneRiaActionDispatcher.
 */
package com.fenneria;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ViewfinderView;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.CommonActivityGroup;
import com.fenneria.common.FinishActivityCallback;
import com.fenneria.common.FenneRiaActionDispatcher;
import com.fenneria.common.FenneRiaServerUtils;
import com.fenneria.common.QropTypeEnumMapping;
import com.fenneria.common.Sha;
import com.fenneria.common.model.response.LatestNews;
import com.fenneria.common.model.response.FenneRiaStandard;
import com.fenneria.history.ScanHistoryActivityGroup;
import com.fenneria.more.MoreActivityGroup;
import com.fenneria.more.settings.SignInActivity;
import com.fenneria.radar.RadarActivityGroup;
import com.fenneria.scan.ScanActivityGroup;
import com.fenneria.wallet.WalletActivityGroup;

import common.utils.DialogUtils;
import common.utils.DownloadUtils;
import common.utils.LoggingUtils;
import common.utils.NetworkConnectivityUtils;
import common.utils.StringUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both click handlers take the clicked View and switch on its id. setCurrentTab reuses this by
 * passing in a View it builds with the wanted id.
 */
public class LoadingActivity extends TabActivity implements TabHost.OnTabChangeListener {
	private static final String TAG = LoadingActivity.class.getSimpleName();
	private static final String PREF_FILE = TAG;
	/**
	 * One day in milliseconds: 1000 * 24 * 60 * 60 = 86,400,000, which fits in an int before it
	 * widens to long.
	 */
	private static final long VERIFY_PERIOD = 1000 * 24 * 60 * 60;

	/**
	 * Stored in the PREF_FILE preferences, named after this class. It holds the time of the last
	 * successful server verification, and verify() writes it only on success.
	 */
	private static final String PREF_KEY_VERIFY_TIME = "pref.key.verify";
	/**
	 * Position i here is the TabHost index, and TABHOST_IDS[i] is the tab-bar view for that tab.
	 * setCurrentTab maps an index to an id, and onTabBarUserInteraction maps the id back to the
	 * same index, so both arrays and the switch must keep one order: wallet 0, history 1, scan 2,
	 * radar 3, more 4.
	 */
	private static final Class<?>[] TABHOST_CLASSES = { WalletActivityGroup.class, ScanHistoryActivityGroup.class,
			ScanActivityGroup.class, RadarActivityGroup.class, MoreActivityGroup.class };
	private static final int[] TABHOST_IDS = { R.id.common_app_tabs_wallet, R.id.common_app_tabs_history,
			R.id.common_app_tabs_scan, R.id.common_app_tabs_radar, R.id.common_app_tabs_more };

	private TabHost mTabHost;
	/**
	 * Null until the first fetch that fills the flipper. Its order matches the flipper's children,
	 * so onNewsBannerClick can index it with the displayed child.
	 */
	private List<LatestNews> mNewsStory;

	// tabs
	private RelativeLayout mCommonTabWallet;
	private RelativeLayout mCommonTabHistory;
	private RelativeLayout mCommonTabScan;
	private RelativeLayout mCommonTabRadar;
	private RelativeLayout mCommonTabMore;

	private TextView mCommonTabWalletText;
	private TextView mCommonTabHistoryText;
	private TextView mCommonTabScanText;
	private TextView mCommonTabRadarText;
	private TextView mCommonTabMoreText;

	// action bar
	private Button mCommonActionbarActionButton;
	private ImageButton mCommonActionbarNaviBackButton;
	private ImageView mCommonActionbarNaviIcon;
	private TextView mCommonActionbarNaviText;

	/**
	 * After a fetch this is the last banner inflated, which hideActionbar raises. It is null
	 * before any banner exists.
	 */
	private LinearLayout mBannerTopLayer;
	private ViewFlipper mLatestQropsFlipper;
	private RelativeLayout mCommonActionBarContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);

		getReferenceToViews();

		// The network is checked before the token, so an offline start never reaches sign-in or
		// tab setup.
		if (!NetworkConnectivityUtils.isConnectedToNetwork(getApplicationContext())) {
			// Back closes the launcher too: without a network it has no tabs to show.
			DialogUtils.showNetworkUnconnecedDialog(this, new FinishActivityCallback(this) {
				@Override
				public void onCancelDialog() {
					onClickPositiveButton();
				}
			});
		} else {
			String token = CommonActivity.getUserToken(getApplicationContext());
			// With an empty token no tabs are created, and this screen is replaced by sign-in.
			if (StringUtils.isEmpty(token)) {
				forceSigninAndFinishSelf();
			} else {
				setupTabs();
			}
		}
	}

	/**
	 * Every tab is reset to its off drawable and grey text first, so only the chosen tab ends up
	 * highlighted. The action bar is shown for every tab, and the scan case then hides it again.
	 * An unknown id hits default, which leaves every tab grey and the current tab unchanged.
	 */
	public void onTabBarUserInteraction(View view) {
		setTabsToOrigialState();
		showActionbar();
		switch (view.getId()) {

		case R.id.common_app_tabs_wallet:
			mTabHost.setCurrentTab(0);
			mCommonTabWallet.setBackgroundResource(R.drawable.button_wallet_on_selector);
			mCommonTabWalletText.setTextColor(Color.WHITE);

			break;

		case R.id.common_app_tabs_history:
			mTabHost.setCurrentTab(1);
			mCommonTabHistory.setBackgroundResource(R.drawable.button_history_on_selector);
			mCommonTabHistoryText.setTextColor(Color.WHITE);

			break;

		case R.id.common_app_tabs_scan:

			mTabHost.setCurrentTab(2);
			mCommonTabScan.setBackgroundResource(R.drawable.button_scan_on_selector);
			mCommonTabScanText.setTextColor(Color.WHITE);
			hideActionbar();

			// when scan container is on, start async task again
			if (mNewsStory == null || mNewsStory.size() == 0) {
				new latestQropAsyncTask().execute();
			}
			break;

		case R.id.common_app_tabs_radar:
			mTabHost.setCurrentTab(3);
			mCommonTabRadar.setBackgroundResource(R.drawable.button_radar_on_selector);
			mCommonTabRadarText.setTextColor(Color.WHITE);

			break;

		case R.id.common_app_tabs_more:
			mTabHost.setCurrentTab(4);
			mCommonTabMore.setBackgroundResource(R.drawable.button_more_on_selector);
			mCommonTabMoreText.setTextColor(Color.WHITE);

			break;

		default:
			break;
		}

	}

	/**
	 * Works on the child activity currently on top of the active tab's group. The action button
	 * runs that activity's handler and then redraws the bar, since the handler may change the
	 * buttons. The back button and the menu icon both open navigationClass inside the same tab
	 * group, and do nothing when it is null.
	 */
	public void onActionBarUserInteraction(View view) {
		CommonActivityGroup curActiveTab = getCurrentActivity();
		CommonActivity currInteractiveActivity = curActiveTab.getCurrentActivity();
		switch (view.getId()) {
		case R.id.common_action_bar_action_button:
			currInteractiveActivity.onActionButtonClick(view);
			// refresh action buttons
			refreshActionBar(currInteractiveActivity);
			break;

		case R.id.common_action_bar_back_button:
		case R.id.common_action_bar_menu_icon:
			if (null != currInteractiveActivity.navigationClass()) {
				Intent intent = new Intent(curActiveTab, currInteractiveActivity.navigationClass());
				curActiveTab.startChildActivity(intent);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Both buttons are hidden first, so a provider with no navigation class or no action image
	 * leaves them hidden. A bitmap icon is set after the resource icon, so the bitmap wins when
	 * both are given. Text alone does not reveal the action button, because it becomes visible
	 * only when an image resource id above 0 is supplied.
	 */
	public void refreshActionBar(CommonActivity providerActivity) {
		mCommonActionbarActionButton.setVisibility(View.INVISIBLE);
		mCommonActionbarNaviBackButton.setVisibility(View.INVISIBLE);

		int naviIconResourceId = providerActivity.navigationIconResource();
		Bitmap naviIcocBitmap = providerActivity.navigationIconBitmap();
		Class<? extends Activity> naviClz = providerActivity.navigationClass();
		if (naviIconResourceId > 0) {
			mCommonActionbarNaviIcon.setImageResource(naviIconResourceId);
		}
		if (naviIcocBitmap != null) {
			mCommonActionbarNaviIcon.setImageBitmap(naviIcocBitmap);
		}
		mCommonActionbarNaviText.setText(providerActivity.navigationText());

		if (null != naviClz) {
			mCommonActionbarNaviBackButton.setVisibility(View.VISIBLE);
		}

		String actionButtonText = providerActivity.actionButtonText();
		if (StringUtils.isNotEmpty(actionButtonText)) {
			mCommonActionbarActionButton.setText(actionButtonText);
		}

		int actionButtonResourceId = providerActivity.actionButtonImageResourceId();
		if (actionButtonResourceId > 0) {
			mCommonActionbarActionButton.setBackgroundResource(actionButtonResourceId);
			mCommonActionbarActionButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the TabHost from TABHOST_CLASSES and then selects tab 2 through setCurrentTab. The
	 * listener is registered before that call, so the first selection also reaches onTabChanged.
	 */
	private void setupTabs() {
		// Explicitly call for TabHost object and store inside mTabHost
		mTabHost = getTabHost();
		// hide the default_background grey bar with tab labels
		mTabHost.getTabWidget().setVisibility(View.GONE);

		Resources res = getResources();

		// Add one tab per class to the TabHost
		for (Class<?> cls : TABHOST_CLASSES) {
			Intent intent = new Intent();
			intent.setClass(this, cls);
			// The class name serves as both tag and indicator label. The label is never seen,
			// because the built-in tab widget is hidden above and the custom bar drives selection.
			TabHost.TabSpec spec = mTabHost.newTabSpec(cls.getName()).setIndicator(cls.getName(), res.getDrawable(R.drawable.ic_launcher))
					.setContent(intent);
			mTabHost.addTab(spec);
		}

		mTabHost.setOnTabChangedListener(this);

		// set to scan tab
		setCurrentTab(2);
	}

	/**
	 * Runs before any branch in onCreate, so the view fields are set before any handler can use
	 * them.
	 */
	private void getReferenceToViews() {
		getReferenceToTabs();
		getReferenceToActonbar();
		getReferenceToQropsBanner();
	}

	private void getReferenceToTabs() {

		mCommonTabHistory = (RelativeLayout) findViewById(R.id.common_app_tabs_history);
		mCommonTabMore = (RelativeLayout) findViewById(R.id.common_app_tabs_more);
		mCommonTabRadar = (RelativeLayout) findViewById(R.id.common_app_tabs_radar);
		mCommonTabScan = (RelativeLayout) findViewById(R.id.common_app_tabs_scan);
		mCommonTabWallet = (RelativeLayout) findViewById(R.id.common_app_tabs_wallet);

		// Each text view is looked up inside its own tab layout rather than the whole window.
		mCommonTabHistoryText = (TextView) mCommonTabHistory.findViewById(R.id.common_app_tabs_history_text);
		mCommonTabMoreText = (TextView) mCommonTabMore.findViewById(R.id.common_app_tabs_more_text);
		mCommonTabRadarText = (TextView) mCommonTabRadar.findViewById(R.id.common_app_tabs_radar_text);
		mCommonTabScanText = (TextView) mCommonTabScan.findViewById(R.id.common_app_tabs_scan_text);
		mCommonTabWalletText = (TextView) mCommonTabWallet.findViewById(R.id.common_app_tabs_wallet_text);
	}

	private void getReferenceToActonbar() {
		mCommonActionbarActionButton = (Button) super.findViewById(R.id.common_action_bar_action_button);
		mCommonActionbarNaviBackButton = (ImageButton) super.findViewById(R.id.common_action_bar_back_button);
		mCommonActionbarNaviIcon = (ImageView) super.findViewById(R.id.common_action_bar_menu_icon);
		mCommonActionbarNaviText = (TextView) super.findViewById(R.id.common_action_bar_menu_text);
	}

	/**
	 * Hides the soft keyboard on every tab change, so it does not stay open over the newly shown
	 * tab. The tag argument is not used.
	 */
	@Override
	public void onTabChanged(String tabclass) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(), 0);
	}

	private void setTabsToOrigialState() {
		mCommonTabHistory.setBackgroundResource(R.drawable.button_history_off_selector);
		mCommonTabMore.setBackgroundResource(R.drawable.button_more_off_selector);
		mCommonTabRadar.setBackgroundResource(R.drawable.button_radar_off_selector);
		mCommonTabScan.setBackgroundResource(R.drawable.button_scan_off_selector);
		mCommonTabWallet.setBackgroundResource(R.drawable.button_wallet_off_selector);

		mCommonTabHistoryText.setTextColor(Color.GRAY);
		mCommonTabMoreText.setTextColor(Color.GRAY);
		mCommonTabRadarText.setTextColor(Color.GRAY);
		mCommonTabScanText.setTextColor(Color.GRAY);
		mCommonTabWalletText.setTextColor(Color.GRAY);
	}

	/**
	 * Accepts 0 to 4, and anything else throws IllegalAccessError, which is an Error rather than
	 * an Exception. It builds a throwaway View carrying the tab-bar id and routes it through
	 * onTabBarUserInteraction, so a tab chosen in code gets the same highlighting, action bar and
	 * news fetch as a tap. For example, 2 maps to common_app_tabs_scan, which selects tab 2, hides
	 * the action bar and may start the news task.
	 */
	public void setCurrentTab(int tabIndex) {

		if (tabIndex < 0 || tabIndex >= TABHOST_IDS.length) {
			throw new IllegalAccessError("You messed up. There is no such tab. How did you come here?" );
		}

		View control = new View(getApplicationContext());
		control.setId(TABHOST_IDS[tabIndex]);
		onTabBarUserInteraction(control);
	}

	/**
	 * Narrows the return type so callers can reach the group's own getCurrentActivity. A tab whose
	 * activity is not a CommonActivityGroup makes this throw IllegalStateException.
	 */
	@Override
	public CommonActivityGroup getCurrentActivity() {
		if(!(super.getCurrentActivity() instanceof CommonActivityGroup)){
			throw new IllegalStateException("Child activity should be a CommonActivityGroup.");
		}
		return (CommonActivityGroup) super.getCurrentActivity();
	}
	
	
	/**
	 * Used only for the scan tab. The bar is made invisible and mBannerTopLayer is raised in the
	 * container, so the banner occupies the bar's place.
	 */
	private void hideActionbar() {
		View actionbar = findViewById(R.id.common_action_bar);

		// set action bar visibility to false
		if (actionbar != null) {
			actionbar.setVisibility(View.INVISIBLE);
		}

		// stack top layer of qrops flipper to front
		mCommonActionBarContainer.bringChildToFront(mBannerTopLayer);

	}

	/**
	 * The reverse of hideActionbar: the bar is raised above the banner and made visible. It runs
	 * on every tab selection.
	 */
	protected final void showActionbar() {
		View actionbar = findViewById(R.id.common_action_bar);
		mCommonActionBarContainer.bringChildToFront(actionbar);
		if (actionbar != null) {
			actionbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the flipper if it has content or is not flipping yet.
	 */
	private void resumeFlipperIfPossible() {
		if (mLatestQropsFlipper.getChildCount() > 0 || mLatestQropsFlipper.isFlipping() == false) {
			mLatestQropsFlipper.startFlipping();
		}
	}

	private void getReferenceToQropsBanner() {
		mCommonActionBarContainer = (RelativeLayout) findViewById(R.id.common_action_bar_container);
		mLatestQropsFlipper = (ViewFlipper) findViewById(R.id.story_flipper);
	}

	/**
	 * Fills the image, title and name views of an inflated latest_qrops_bar layout, and returns
	 * the same layout it was given.
	 */
	private LinearLayout generateQropBannerItem(LinearLayout whichBanner, Bitmap qropImage, String title, String slug) {
		ImageView qropImg = (ImageView) whichBanner.findViewById(R.id.latest_qrop_image);
		TextView qropTitle = (TextView) whichBanner.findViewById(R.id.latest_qrop_title);
		TextView qropSlug = (TextView) whichBanner.findViewById(R.id.latest_qrop_slug);

		qropImg.setImageBitmap(qropImage);
		qropTitle.setText(title);
		qropSlug.setText(slug);

		return whichBanner;
	}

	/**
	 * The displayed child index is also the story index. With 3 stories, an index of 3 or a null
	 * list is logged and the click is dropped. The click acts only when the active tab's top
	 * activity is a CaptureActivity, and otherwise does nothing.
	 */
	public void onNewsBannerClick(View view) {
		int currentIndex = mLatestQropsFlipper.getDisplayedChild();
		if (null == mNewsStory || currentIndex >= mNewsStory.size()) {
			LoggingUtils.error(TAG, "There is no new stories from web yet. abandon click.");
			return;
		}
		LatestNews itemClicked = mNewsStory.get(currentIndex);
		CommonActivityGroup currentHost = getCurrentActivity();
		Activity interactiveActivity = currentHost.getCurrentActivity();
		if (interactiveActivity instanceof CaptureActivity) {
			ViewfinderView finderView = ((CaptureActivity) interactiveActivity).getViewfinderView();
			// show qrop bitmap in camera frame
			finderView.putQropInCameraFrame(itemClicked.getQropBitmap());
			new FenneRiaTypeRequestAsyncTask(finderView).execute(itemClicked.getLink());
		}
	}

	/**
	 * The flipper is resumed only when the window already has focus.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (hasWindowFocus()) {
			resumeFlipperIfPossible();
		}
	}

	/**
	 * Verify this installation on server side. HTTP request is only sent out
	 * once per day.
	 * 
	 * @return true if verified.
	 */
	private boolean verify() {
		// Called only from latestQropAsyncTask.doInBackground, so the blocking POST below runs on
		// the worker thread.
		boolean verified = false;
		SharedPreferences preferences = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
		long lastCheckTime = preferences.getLong(PREF_KEY_VERIFY_TIME, 0);
		long currentTime = System.currentTimeMillis();
		// Because the default is 0, the first run always contacts the server. For a check 10 hours
		// ago, 36,000,000 < 86,400,000, so it returns true with no request.
		if (currentTime - lastCheckTime < VERIFY_PERIOD) {
			// valid time not expired
			verified = true;
		} else {
			// check validation to server

			Context c = getApplicationContext();

			List<NameValuePair> commonParams = FenneRiaServerUtils.getCommonPostParameters(c);
			String token = CommonActivity.getUserToken(c);

			commonParams.add(new BasicNameValuePair("token", token));
			String respInJson = FenneRiaServerUtils.requestWithPostMethod(getString(R.string.api_verify), commonParams);

			LoggingUtils.error(TAG, "verify reponse : " + respInJson);

			// An empty reply, a reply without "status", a status other than "good" (ignoring
			// case), or a JSONException all return false. In each case the stored time is left
			// unchanged, so the next call asks the server again.
			if (StringUtils.isEmpty(respInJson)) {
				// verification failed, do nothing
			} else {
				JSONObject json;
				try {
					json = new JSONObject(respInJson);
					if (null != json && json.has("status")) {
						String status = json.getString("status");
						verified = (status.equalsIgnoreCase("good"));
						if (verified) {
							// only write preference when verified successfully.
							super.getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit()
									.putLong(PREF_KEY_VERIFY_TIME, System.currentTimeMillis()).commit();
						}
					}
				} catch (JSONException e) {
					LoggingUtils.error(TAG, e.getMessage());
				}

			}
		}
		return verified;
	}

	/**
	 * An inner class, so it uses the activity's context and strings. It keeps the finder view
	 * until the reply arrives, and keeps url for onPostExecute to pass to the dispatcher.
	 */
	class FenneRiaTypeRequestAsyncTask extends AsyncTask<String, Void, String> {

		ViewfinderView mFinderView;
		String url;

		public FenneRiaTypeRequestAsyncTask(ViewfinderView finderView) {
			mFinderView = finderView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the clicked story's link. An empty link skips the request and returns
			// "", which onPostExecute treats as no result.
			url = params[0];
			if (StringUtils.isEmpty(url)) {
				return "";
			}
			
			// Posts the link as content, the value from Sha.SHA1(url) as signature, and the user
			// token, on top of the common parameters.
			String signature = Sha.SHA1(url);
			String token = CommonActivity.getUserToken(getApplicationContext());
			List<NameValuePair> basicParams = FenneRiaServerUtils.getCommonPostParameters(getApplicationContext());
			basicParams.add(new BasicNameValuePair("content", url));
			basicParams.add(new BasicNameValuePair("signature", signature));
			basicParams.add(new BasicNameValuePair("token", token));
			return FenneRiaServerUtils.requestWithPostMethod(getString(R.string.api_view), basicParams);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply does nothing further. A non-empty reply clears the frame image, drops
			// the view reference, and is parsed by Gson. Its type is mapped to a FenneRiaQRType,
			// which is dispatched with the original url, this activity and the token.
			if (!StringUtils.isEmpty(result)) {
				// clear qrop bitmap
				mFinderView.putQropInCameraFrame(null);
				mFinderView = null;

				FenneRiaStandard qrop = new Gson().fromJson(result, FenneRiaStandard.class);
				LoggingUtils.error(TAG, "qrop clicked : " + qrop);
				FenneRiaActionDispatcher.FenneRiaQRType qropType = QropTypeEnumMapping.getInstance().getEnumWith(qrop.getType());
				new FenneRiaActionDispatcher(qropType, url, LoadingActivity.this, CommonActivity.getUserToken(getApplicationContext()), false).dispatch();
			}
		}

	}

	/**
	 * Returns null when verification fails. It returns an empty list when the flipper already has
	 * banners or the server sent no stories.
	 */
	private class latestQropAsyncTask extends AsyncTask<Void, Void, List<LatestNews>> {

		private LayoutInflater mInflater;
		private ProgressBar mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = (ProgressBar) findViewById(R.id.action_bar_progress);
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<LatestNews> doInBackground(Void... params) {
			List<LatestNews> news = null;
			if (!verify()) {
				news = null;
			} else if (mLatestQropsFlipper.getChildCount() > 0) {
				news = new ArrayList<LatestNews>();
			} else {
				Context c = getApplicationContext();
				String token = CommonActivity.getUserToken(c);
				List<NameValuePair> commonParams = FenneRiaServerUtils.getCommonPostParameters(c);
				commonParams.add(new BasicNameValuePair("token", token));
				String respInJson = FenneRiaServerUtils.requestWithPostMethod(getString(R.string.api_news_latest), commonParams);

				LoggingUtils.error(TAG, "reponse : " + respInJson);
				// A TypeToken is needed because a generic map type can't be a class literal. The
				// reply is read as an object whose "stories" key holds the list.
				Type mapType = new TypeToken<HashMap<String, List<LatestNews>>>() {
				}.getType();
				Map<String, List<LatestNews>> newsMap = new Gson().fromJson(respInJson, mapType);
				// When Gson yields no map, an empty list is returned, so the caller does not take
				// it as a failed verification.
				if (null == newsMap) {
					news = new ArrayList<LatestNews>();
				} else {
					news = newsMap.get("stories");

					// no stories in the response
					if (news == null) {
						news = new ArrayList<LatestNews>();
					}

					LoggingUtils.error(TAG, "news :" + news);
					// download the image of each story
					for (LatestNews item : news) {
						String url = item.getImage();
						if (!StringUtils.isEmpty(url)) {
							try {
								// download image in background
								Bitmap imageBitmap = DownloadUtils.downloadIamgeAsBitmap(url);
								item.setQropBitmap(imageBitmap);

							} catch (IOException e) {
								LoggingUtils.error(TAG, e.getMessage());
							}
						}
					}

				}
			}
			return news;
		}

		@Override
		protected void onPostExecute(List<LatestNews> result) {
			super.onPostExecute(result);
			// The progress bar is hidden on every outcome, including failure.
			mProgress.setVisibility(View.INVISIBLE);

			// Null means verify() returned false.
			if (null == result) {
				// the refused token is not kept, so sign-in stays on screen
				CommonActivity.saveUserToken(getApplicationContext(), "");
				forceSigninAndFinishSelf();
				return;
			}

			// flipper already add content, just start flipping
			if (mLatestQropsFlipper.getChildCount() > 0) {
				mLatestQropsFlipper.startFlipping();
				return;
			}

			// Assigned before the banners are added, in the same order, so banner index i shows
			// mNewsStory.get(i).
			mNewsStory = result;

			mInflater = LayoutInflater.from(getApplicationContext());
			// add the stories from the server to the flipper

			for (LatestNews item : result) {

				// Each story gets a freshly inflated banner, so mBannerTopLayer ends up holding
				// the last one.
				mBannerTopLayer = (LinearLayout) mInflater.inflate(R.layout.latest_qrops_bar, null);

				mBannerTopLayer = generateQropBannerItem(mBannerTopLayer, item.getQropBitmap(), item.getTitle(), item.getQrop_name());

				mLatestQropsFlipper.addView(mBannerTopLayer);
			}

			// The push-up animations are set after all banners are added, just before flipping
			// starts.
			mLatestQropsFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
			mLatestQropsFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
			mLatestQropsFlipper.startFlipping();

		}
	}
	
	/**
	 * Finishes this activity after starting SignInActivity, so pressing back from sign-in does not
	 * return to this screen.
	 */
	private void forceSigninAndFinishSelf(){
		Intent toSignin = new Intent(this, SignInActivity.class);
		startActivity(toSignin);
		finish();
	}
}
