/*
 * Sends a scanned code's content to the server on a background task and opens the screen that
 * matches the reply's type. dispatch starts QropInfoAsyncTask. Its doInBackground may first post
 * the scan parameters to the scan API to learn the type, then posts the content, its signature and
 * the token to the view API. onPostExecute hands a non-empty reply to forward, which resolves the
 * type and a host context, then starts an activity with the reply as an extra or handles it
 * inline, calling scanAgain when nothing opens. setParams and setHandleScanFirst take effect only
 * if called before the task reads them in the background.
 */
package com.fenneria.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.fenneria.LoadingActivity;
import com.fenneria.R;
import com.fenneria.common.map.LocationViewActivity;
import com.fenneria.common.model.response.FenneRiaStandard;
import com.fenneria.data.DB;
import com.fenneria.gallery.GalleryActivity;
import com.fenneria.wallet.CouponViewActivity;

import common.utils.AndroidMarketUtils;
import common.utils.LoggingUtils;
import common.utils.StringUtils;
import common.utils.ToastUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FenneRiaActionDispatcher {
    /**
     * Content types a reply can carry; QropTypeEnumMapping turns the server's type strings into
     * these, and forward switches on them to pick a screen or an inline action.
     */
    public enum FenneRiaQRType {
        LINK,
        APPSTORE,
        LOCATION,
        COUPON,
        VIDEO,
        CONTACT,
        SLIDESHOW,
        FACEBOOK,
        NON_QROTIT_QR, // non-fenneria QR code
        OTHER
    }
    
    /**
     * Intent extra keys forward puts on every screen it starts: the raw reply JSON, the scanned
     * URL and the short class name of the starting activity.
     */
    public static final String EXTRA_VIEW_JSON = "extra.view.json";
    public static final String EXTRA_QR_URL = "extra.qr.url";
    public static final String EXTRA_FROM_ACTIVITY = "extra.from.activity";
    
    private static final String TAG = FenneRiaActionDispatcher.class.getSimpleName();
    private String mUrl;
    private String mToken;
    /**
     * The starting activity's class decides the host context in forward and the dialog owner in
     * onPreExecute; it also supplies the API URL strings and its application context.
     */
    private Activity mFromActivity;
    private boolean mStartAsChild;
    /**
     * Held only so cancel can stop the running task.
     */
    private QropInfoAsyncTask mInfoTask;
    /**
     * Null unless a constructor sets it, the scan request in doInBackground fills it, or forward
     * reads it from the reply; once non-null, forward no longer reads the reply's type.
     */
    private FenneRiaQRType mType;
    /**
     * Defaults to true, so only the six-argument constructor can turn the progress dialog off.
     */
    private boolean mWillShowDialog = true;
    /**
     * The extra scan request runs only when this is true and mPostParams is non-null; otherwise
     * only the view request is made.
     */
    private boolean mHandleScanFirst;
    private List<NameValuePair> mPostParams;

    /**
     * @param FenneRiaUrl The URL which was scanned
     * @param fromActivity
     * @param token
     * @param startAsChild
     */
    public FenneRiaActionDispatcher(String FenneRiaUrl, Activity fromActivity, String token, boolean startAsChild) {
        this.mUrl = FenneRiaUrl;
        this.mFromActivity = fromActivity;
        this.mToken = token;
        this.mStartAsChild = startAsChild;
    }
    
    /**
     * @param type Fenneria content type
     * @param FenneRiaUrl The URL which scanned 
     * @param fromActivity
     * @param token
     * @param startAsChild
     */
    public FenneRiaActionDispatcher(FenneRiaQRType type, String FenneRiaUrl, Activity fromActivity, 
        String token, boolean startAsChild) {
        this(FenneRiaUrl, fromActivity, token, startAsChild);
        this.mType = type;
    }
    
    /**
     * @param type
     * @param FenneRiaUrl
     * @param fromActivity
     * @param token
     * @param startAsChild
     * @param willShowDialog whether a progress dialog is shown while loading
     */
    public FenneRiaActionDispatcher(FenneRiaQRType type, String FenneRiaUrl, Activity fromActivity, 
        String token, boolean startAsChild, boolean willShowDialog) {
        this(type, FenneRiaUrl, fromActivity, token, startAsChild);
        this.mWillShowDialog = willShowDialog;
    }
    
    /**
     * Each call makes a new task and overwrites mInfoTask, so cancel reaches only the latest one.
     */
    public void dispatch() {
        mInfoTask = new QropInfoAsyncTask();
        mInfoTask.execute(this.mUrl);
    }
    
    /**
     * With cancel(true) the request may be interrupted; AsyncTask then calls onCancelled instead
     * of onPostExecute, so forward never runs for this scan.
     */
    public void cancel() {
        if (mInfoTask != null) {
            mInfoTask.cancel(true);
            mInfoTask = null;
        }
    }
    
    /**
     * The qrop id is read from the reply whether the type was passed in or not, so the coupon check
     * looks up the reply's id.
     */
    private void forward(String qropInfo) {
        Intent i = null;
        Context c = mFromActivity;
        String qropId = "";
        
        // when no type was given, take the qr type from the server response.
        try {
            // If the reply is not JSON or lacks "type" or "id", the exception is only logged:
            // mType can stay null and qropId stays empty, so a later coupon check looks up "".
            QropTypeEnumMapping qte = QropTypeEnumMapping.getInstance();
            JSONObject qrop = new JSONObject(qropInfo);
            if (mType == null) {
                // getEnumWith turns unknown strings into NON_QROTIT_QR, so a present but
                // unrecognised type never leaves mType null; only a missing "type" does.
                mType = qte.getEnumWith(qrop.getString("type"));
            }
            qropId = qrop.getString("id");
        } catch (JSONException e) {
            LoggingUtils.error(TAG, e.getMessage());
        }
        
        // Screens start from the activity group: a CommonActivity uses its parent, a
        // LoadingActivity its current activity, and any other activity itself.
        if (mFromActivity instanceof CommonActivity) {
            c = mFromActivity.getParent();
        } else if (mFromActivity instanceof CommonActivityGroup) {
            c = mFromActivity;
        } else if (mFromActivity instanceof LoadingActivity) {
            c = ((LoadingActivity) mFromActivity).getCurrentActivity();
        }
        
        LoggingUtils.debug(TAG, "Qrop mType is :" + mType);
        if (mType != null) {
            switch (mType) {
            case LOCATION:
                i = new Intent(c, LocationViewActivity.class);
                break;
            case CONTACT:
                // Contact and video replies are handled by helpers that get the same reply, URL
                // and class name, and return before the shared intent code below.
                AddContact ac = new AddContact();
                ac.add(qropInfo, c , mUrl, mFromActivity.getLocalClassName());
                return;
            case COUPON:
                DB db = new DB(c);
                db.open();
                // A coupon already stored under the reply's id is not shown again: the user is
                // told and scanning resumes. The database is closed on both branches before going
                // on.
                if (db.isCouponAdded(qropId)) {
                    db.close();
                    ToastUtils.showLongToast(c, R.string.coupon_added);
                    scanAgain();
                    return;
                } else {
                    db.close();
                    i = new Intent(c, CouponViewActivity.class);
                }
                break;
            case SLIDESHOW:
                i = new Intent(c, GalleryActivity.class);
                break;
            case FACEBOOK:
                i = new Intent(c, FenneriaWebViewActivity.class);
                break;
            case LINK:
                i = new Intent(c, FenneriaWebViewActivity.class);
                break;
            case VIDEO:
                Video.watch(qropInfo, c, mUrl, mFromActivity.getLocalClassName());
                return;
            case APPSTORE:
                // Only store links open the store; other URLs are re-forwarded as LINK, and a
                // missing URL reports failure to the scan screen.
                redirectToAndroidMarket(c, qropInfo);
                return;
            case NON_QROTIT_QR:
                LoggingUtils.warning(TAG, "non fenneria, should use default way to handle this qr info");
                scanAgain();
                return;
            default:
                // OTHER opens no screen either
                scanAgain();
                return;
            }
            // Shared tail for LOCATION, COUPON, SLIDESHOW, FACEBOOK and LINK, which are the only
            // cases that break out of the switch with an intent.
            i.putExtra(EXTRA_VIEW_JSON, qropInfo);
            i.putExtra(EXTRA_QR_URL, mUrl);
            i.putExtra(EXTRA_FROM_ACTIVITY, mFromActivity.getLocalClassName());
            // The non-child path starts from the application context, and starting an activity
            // from a non-activity context needs NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Hosting as a child relies on c being a CommonActivityGroup, as the cast below
            // requires.
            if (mStartAsChild) {
                ((CommonActivityGroup)c).startChildActivity(i);
            } else {
                c.getApplicationContext().startActivity(i);
            }
        } else {
            // a reply with no type opens nothing: the user is told
            ToastUtils.showShortToast(c, R.string.msg_intent_failed);
            scanAgain();
        }
    }
    
    /**
     * An unreadable reply returns silently with no failure report. A URL containing neither
     * "play.google.com" nor "market:" switches mType to LINK and re-enters forward, so it opens in
     * the web view instead of the store.
     */
    private void redirectToAndroidMarket(Context c, String qropInfo) {
        String appMarketUrl = "";
        try {
            JSONObject jsonObj = new JSONObject(qropInfo);
            if (jsonObj != null && jsonObj.has("url")) {
                appMarketUrl = jsonObj.getString("url");
            }
        } catch (JSONException e) {
            LoggingUtils.error(TAG, e.getMessage());
            return;
        }
        LoggingUtils.error(TAG, "app market mUrl :" + appMarketUrl + ", " + StringUtils.isNotEmpty(appMarketUrl));
        // The negated isNotEmpty takes empty URLs here, and the literal text "null" is treated the
        // same way.
        if (!StringUtils.isNotEmpty(appMarketUrl) || appMarketUrl.equalsIgnoreCase("null")) {
            if (this.mFromActivity instanceof CaptureActivity) {
                ((CaptureActivity) this.mFromActivity).handleDispatchFailure();
            }
        } else {
            // URLs outside the market are opened as plain links
            if (!appMarketUrl.contains("play.google.com") && !appMarketUrl.contains("market:")) {
                // mType must be set before re-entering forward, since forward reads the reply's
                // type only when mType is null; LINK never calls back into this method, so the
                // recursion stops after one step.
                mType = FenneRiaQRType.LINK;
                LoggingUtils.warning(TAG, "forward as mType :" + mType);
                forward(qropInfo);
            } else {
                AndroidMarketUtils.openAppInMarket(c, appMarketUrl);
            }
        }
    }
    
    
    /**
     * A code that opens no screen leaves the scan screen scanning for the next one.
     */
    private void scanAgain() {
        if (mFromActivity instanceof CaptureActivity) {
            ((CaptureActivity) mFromActivity).scanAgain();
        }
    }

    /**
     * Form parameters for the scan request; they are ignored unless setHandleScanFirst(true) is
     * also called.
     */
    public void setParams(List<NameValuePair> params) {
        this.mPostParams = params;
    }
    
    public void setHandleScanFirst(boolean yes) {
        this.mHandleScanFirst = yes;
    }
    

    /**
     * The requests run in doInBackground off the main thread; onPreExecute, onPostExecute and
     * onCancelled run on the main thread, where the dialog and the screens forward opens are
     * handled.
     */
    class QropInfoAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog mDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity c;
            // The dialog goes on a CommonActivity's parent; if that parent is null or
            // mWillShowDialog is false, no dialog is made and mDialog stays null.
            if (mFromActivity instanceof CommonActivity) {
                c = mFromActivity.getParent();
            } else {
                c = mFromActivity;
            }
            if (c != null && mWillShowDialog) {
                mDialog = new ProgressDialog(c);
                mDialog.setMessage(c.getString(R.string.loading));
                mDialog.show();
            }
        }
        
        @Override
        protected String doInBackground(String... params) {
            // Only the type is kept from the scan reply. An empty reply ends the task with "",
            // which onPostExecute treats as failure and resumes scanning.
            if (mHandleScanFirst && mPostParams != null) {
                String jsonResp = FenneRiaServerUtils.requestWithPostMethod(mFromActivity.getString(R.string.api_scan), mPostParams);
                if (StringUtils.isEmpty(jsonResp)) {
                    return "";
                }
                FenneRiaStandard qrop = new Gson().fromJson(jsonResp, FenneRiaStandard.class);
                QropTypeEnumMapping typeMapping = QropTypeEnumMapping.getInstance();
                mType = typeMapping.getEnumWith(qrop.getType());
            }
            // params[0] is the URL given to execute in dispatch; the view request sends the common
            // device fields plus this content, the value Sha.SHA1 gives for it, and the token.
            String content = params[0];
            String signature = Sha.SHA1(content);
            List<NameValuePair> params_ = FenneRiaServerUtils.getCommonPostParameters(mFromActivity.getApplicationContext());
            params_.add(new BasicNameValuePair("content", content));
            params_.add(new BasicNameValuePair("signature", signature));
            params_.add(new BasicNameValuePair("token", mToken));
            return FenneRiaServerUtils.requestWithPostMethod(mFromActivity.getString(R.string.api_view), params_);
        }
        
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            LoggingUtils.warning(TAG, "response from server : " + result);
            
            // requestWithPostMethod returns "" on any failure, so an empty result resumes
            // scanning; the dialog is dismissed only after forward or scanAgain has run.
            if (StringUtils.isNotEmpty(result)) {
                forward(result); 
            } else {
                scanAgain();
            }
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
        
        @Override
        protected void onCancelled() {
            // onPostExecute is skipped after cancel, so the dialog is dismissed here; neither
            // forward nor scanAgain runs.
            super.onCancelled();
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }
}
