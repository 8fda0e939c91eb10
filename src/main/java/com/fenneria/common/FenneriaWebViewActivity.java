/*
 * Shows a single web page or remote document inside an embedded WebView, with back, forward,
 * reload and share controls. onCreate takes the address from the "url" extra. If that extra is
 * absent, it reads the "url" and "title" fields of the "extra.view.json" extra instead. The
 * address is loaded directly, or wrapped in an online document viewer when its extension is in
 * mFileExtensions. MyWebViewClient shows a progress dialog while a page loads, updates the arrow
 * images when loading finishes, and keeps urlToGoTo pointing at the last finished page, so the
 * share menu acts on the page the user is actually on.
 */
package com.fenneria.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.fenneria.R;

import common.utils.LoggingUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FenneriaWebViewActivity extends ModalViewActivity {


	private static final String TAG = FenneriaWebViewActivity.class.getSimpleName();
	ImageButton prevButton;
	ImageButton nextButton;
	WebView webView;
	boolean prevBtnPressed = false;
	boolean nextBtnPressed = false;
	boolean refreshBtnPressed = false;
	/**
	 * Starts as the requested address and is overwritten by onPageFinished with each finished
	 * page, so openInBrowser and mailLink use the most recently loaded page.
	 */
	String urlToGoTo = "";
	/**
	 * Set only from the JSON extra; it stays empty when a plain "url" extra is given, so the mail
	 * subject is then empty.
	 */
	String title = "";
	/**
	 * Holds upper-case extensions only; it is filled by initFileExtensions before the lookup in
	 * onCreate.
	 */
	private Set<String> mFileExtensions;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		
		mFileExtensions = new HashSet<String>();

		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fenneria_webview_activity);
		prevButton = (ImageButton) findViewById(R.id.prev);
		nextButton = (ImageButton) findViewById(R.id.next);
		webView = (WebView) findViewById(R.id.webView);
		this.initFileExtensions();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);		
		webSettings.setBuiltInZoomControls(true);
		urlToGoTo = getIntent().getStringExtra("url");

		if(urlToGoTo == null){

			String qropInfo = getIntent().getStringExtra("extra.view.json");
			try{
				JSONObject json = new JSONObject(qropInfo);
				urlToGoTo = json.getString("url");	
				title = json.getString("title");
			}catch(JSONException jsonExcp){
				// A parse failure is only logged, and loading continues with whatever urlToGoTo
				// holds; getFileExtension treats null as an empty name.
				LoggingUtils.error(TAG, jsonExcp.getMessage());
			}

		}


		// Installed before the first loadUrl so the progress dialog and button updates also apply
		// to the initial page.
		webView.setWebViewClient(new MyWebViewClient());
		String extension = getFileExtension(urlToGoTo);
		// The lookup is case-insensitive because the set holds upper-case entries. For example,
		// "files/report.pdf" gives "pdf", which becomes "PDF" and is in the set, so the viewer is
		// loaded with the address percent-encoded as its url parameter. "site.com/" gives "/",
		// which is not in the set, so it loads directly.
		if(mFileExtensions.contains(extension.toUpperCase())) {
			webView.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(urlToGoTo));
		} else {
			webView.loadUrl(urlToGoTo);
		}
	}
	
	// File types shown through the Google Docs viewer
	private void initFileExtensions() {
        this.mFileExtensions.add("DOC");
        this.mFileExtensions.add("DOCX");
        this.mFileExtensions.add("XLS");
        this.mFileExtensions.add("XLSX");
        this.mFileExtensions.add("PPT");
        this.mFileExtensions.add("PPTX");
        this.mFileExtensions.add("PDF");
        this.mFileExtensions.add("AI"); // adobe illustrator
        this.mFileExtensions.add("PSD"); // adobe photoshop
        this.mFileExtensions.add("TIFF");
        this.mFileExtensions.add("DXF"); // AutoCAD Drawing Interchange File Format
        this.mFileExtensions.add("SVG"); // Scalable Vector Graphic Format
        this.mFileExtensions.add("EPS");
        this.mFileExtensions.add("PS");
        this.mFileExtensions.add("TTF"); // TrueType Font 
        this.mFileExtensions.add("XPS");
        this.mFileExtensions.add("ZIP");
        this.mFileExtensions.add("RAR");

	}
	
    /**
     * Returns the text after the last dot, "/" for names ending in a slash, and "" when there is
     * no dot or the input is null. For example, "a/b.docx" gives "docx", while "example.com/page"
     * gives "com/page", which matches no entry.
     */
    private static final String getFileExtension(String filename) {
        String extension;

        if (filename == null) {
            filename = "";
        }

        // The slash check comes first so that "site.com/" yields "/" rather than "com/".
        if (filename.endsWith("/")) { // Deal with web-sites that have
                                                // slash on the end
                extension = "/";
        } else {
                int extensionIndex = filename.lastIndexOf(".");

                if (extensionIndex < 0) {
                        extension = "";
                } else {
                        extension = filename.substring(
                                        filename.lastIndexOf(".") + 1);
                }
        }

        return extension;
}


	private class MyWebViewClient extends WebViewClient {

		/**
		 * One dialog is created with the client and reused for every page load.
		 */
		ProgressDialog progressDialog = new ProgressDialog(FenneriaWebViewActivity.this);
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LoggingUtils.debug(TAG, "shouldOverrideUrlLoading, url :" + url); 
			boolean handled = false;
			
			// Addresses ending in ".apk" (any case) go to an external ACTION_VIEW intent, and this
			// screen closes. Returning true stops the WebView from loading them, while false for
			// every other address lets the WebView load it itself.
			if(url.toLowerCase().endsWith(".apk")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                close(view);
                handled = true;
			}
			
			return handled;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LoggingUtils.debug(TAG, "onPageStarted, url :" + url); 
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.show();
		}

		public void onPageFinished(WebView view, String url) {
			LoggingUtils.debug(TAG, "onPageFinished, url :" + url); 
			// Dismisses only a dialog that is currently showing, so a finish without a matching
			// start does nothing.
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			handlePrevNextButtons();
			// Updated after every finished navigation, including link taps and back or forward
			// moves, so the share actions follow the visible page.
			urlToGoTo = url;
		}
	}


	/**
	 * The View parameter fits the onClick-handler signature; shouldOverrideUrlLoading also calls
	 * this after handing off an APK link.
	 */
	public void close(View view) {
		LoggingUtils.debug(TAG, "close button pressed");
		finish();

	}


	/**
	 * Does nothing at the start of history; the arrow images are refreshed later by
	 * onPageFinished.
	 */
	public void prev(View view) {
		
		if (webView.canGoBack()) {
			webView.goBack();
		}

	}


	public void next(View view) {

		if(webView.canGoForward()){
			webView.goForward();
		}

	}

	public void refresh(View view) {
		refreshBtnPressed = true;
		webView.reload();

	}


	public void more(View view) {


		// The item order fixes the switch indices below: 0 opens in the browser, 1 mails the link,
		// and 2 (cancel) falls to default, which only dismisses the list.
		final CharSequence[] items = {getResources().getString(R.string.open_in_browser), getResources().getString(R.string.mail_link),getResources().getString(R.string.cancel)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.share));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				switch(item) {

				case 0: // Open in Browser 
					openInBrowser();
					break;

				case 1: // Mail link
					mailLink();
					break;

				default:
					break;	  	

				}

			}

		});


		AlertDialog alert = builder.create();
		alert.show();

	}


	private void openInBrowser() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToGoTo));
		// Starts the browser in its own task, separate from this activity's task.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browserIntent);
	}
	
	
	private void mailLink() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
	    emailIntent.setType("text/plain");
	    // String.valueOf turns a null address into the text "null" instead of throwing. The body
	    // is the address, a blank line, then the sent_from_fenneria string.
	    String content = String.valueOf(urlToGoTo) + "\n\n" + getResources().getString(R.string.sent_from_fenneria);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		// ACTION_SEND with type text/plain lets any app that accepts plain text handle the link,
		// not only mail apps.
		startActivity(emailIntent);

	}


	// Handles the buttons (enabled and disabled) 
	public void handlePrevNextButtons(){

		// The images mirror the WebView history, using the on-style drawable when a step exists
		// and the off-style one otherwise. Clicks still reach prev and next, which check the
		// history again.
		if(webView.canGoBack()){

			prevButton.setImageResource(R.drawable.btn_left_on_off);

		}else{

			prevButton.setImageResource(R.drawable.btn_left_off);
		}

		if(webView.canGoForward()){

			nextButton.setImageResource(R.drawable.btn_right_on_off);

		}else{

			nextButton.setImageResource(R.drawable.btn_right_off);
		}


	}

}
