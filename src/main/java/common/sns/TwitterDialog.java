/*
 * Drives Twitter web authorization inside a dialog. onCreate builds a JavaScript-enabled WebView
 * and loads the authorization URL. TwitterWebViewClient watches every navigation for a URL that
 * starts with the callback URL, and deliverCallback closes the dialog and starts WebAuthActivity
 * with that URL as its data. Both client hooks can see the same URL, so a one-shot flag guards
 * delivery.
 */
package common.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenneria.common.WebAuthActivity;

import common.utils.LoggingUtils;

/**
 * Shows the Twitter authorization page in a WebView. When the page reaches the callback URL the
 * dialog closes and hands that URI to WebAuthActivity (singleTask, so onNewIntent receives it).
 */
public class TwitterDialog extends Dialog {

    private static final String TAG = TwitterDialog.class.getSimpleName();

    /**
     * Used to start WebAuthActivity; it may or may not be an Activity.
     */
    private Context mContext;
    private String mAuthUrl;
    private String mCallbackUrl;
    private WebView mWebView;
    /**
     * Set once the callback is handed over, so a URL seen both in shouldOverrideUrlLoading and in
     * onPageStarted is delivered only once.
     */
    private boolean mCallbackDelivered;

    public TwitterDialog(Context context, String authUrl, String callbackUrl) {
        super(context);
        mContext = context;
        mAuthUrl = authUrl;
        mCallbackUrl = callbackUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, because window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mWebView = new WebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new TwitterWebViewClient());
        setContentView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mWebView.loadUrl(mAuthUrl);
    }

    private boolean isCallback(String url) {
        // A prefix match, so the callback URL with any query string appended still counts. A null
        // URL never matches.
        return url != null && url.startsWith(mCallbackUrl);
    }

    private void deliverCallback(String url) {
        if (mCallbackDelivered) {
            return;
        }
        // Set before dismiss and startActivity, so a second hook call that arrives during them
        // returns at once.
        mCallbackDelivered = true;
        LoggingUtils.debug(TAG, "callback reached : " + url);
        dismiss();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(mContext, WebAuthActivity.class);
        // With SINGLE_TOP, an instance of WebAuthActivity already on top receives the intent in
        // onNewIntent instead of a new copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(mContext instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    private class TwitterWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isCallback(url)) {
                deliverCallback(url);
                // Returning true stops the WebView from loading the callback URL itself.
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (isCallback(url)) {
                // Catches a callback load that reaches onPageStarted without passing through
                // shouldOverrideUrlLoading; stopLoading keeps the page from loading.
                view.stopLoading();
                deliverCallback(url);
                return;
            }
            super.onPageStarted(view, url, favicon);
        }
    }
}
