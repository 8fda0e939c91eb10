/*
 * Shows a sign-in screen with email and password fields plus buttons for email, Facebook and
 * Twitter sign-in and for sign-up. Email sign-in starts the server request at once. Facebook and
 * Twitter first record the chosen type in mSignType and open WebAuthActivity. When the user comes
 * back, onResume reads the stored credentials for that type and starts SigninAsyncTask. The task
 * posts them, parses the JSON reply into UserConnect, and then either saves the session and goes
 * to LoadingActivity or sends the user to SignUpActivity.
 */
package com.fenneria.more.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.fenneria.LoadingActivity;
import com.fenneria.R;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.FinishActivityCallback;
import com.fenneria.common.FenneRiaServerUtils;
import com.fenneria.common.WebAuthActivity;
import com.fenneria.common.model.response.UserConnect;

import common.utils.DeviceUtils;
import common.utils.DialogUtils;
import common.utils.LoggingUtils;
import common.utils.NetworkConnectivityUtils;
import common.utils.StringUtils;
import common.utils.ToastUtils;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignInActivity extends Activity{
	private static final String TAG = SignInActivity.class
			.getSimpleName();
	/**
	 * Key under which redirectToSignup hands the SigninType name to SignUpActivity.
	 */
	public static final String EXTRA_SIGNIN_TYPE = "extra.signin.type";
	
	private EditText mEmail;
	private EditText mPswd;
	/**
	 * Null until a sign-in button is pressed; it must survive the trip to WebAuthActivity so
	 * onResume knows which stored credentials to read.
	 */
	private SigninType mSignType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, because window features must be
		// set before content is added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.signin_activity);
		
		getReferenceToViews();
	}
	
	private void getReferenceToViews(){
		this.mEmail = (EditText)this.findViewById(R.id.signin_fenneria_editing_fileds_account);
		this.mPswd = (EditText)this.findViewById(R.id.signin_fenneria_editing_fileds_password);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on first display and again on return from WebAuthActivity, so it serves as
		// the entry point for both the already-signed-in shortcut and the social sign-in.
		if (!NetworkConnectivityUtils
				.isConnectedToNetwork(getApplicationContext())) {
			DialogUtils.showNetworkUnconnecedDialog(SignInActivity.this,
					 new FinishActivityCallback(this));
		} else {
			// A stored user token means a session already exists, so the screen is skipped and
			// finished.
			String fenneriaToken = CommonActivity.getUserToken(getApplicationContext());
			if(StringUtils.isNotEmpty(fenneriaToken)){
				Intent toApp = new Intent(SignInActivity.this,LoadingActivity.class);
				this.startActivity(toApp);
				this.finish();
			}else{				
				// On first launch mSignType is null, so nothing is sent until the user picks a
				// method.
				if(mSignType!=null){
					String token = "";
					String secretOrExpirationDate = "";
					
					switch(mSignType){
					case FACEBOOK:
						token = WebAuthActivity.getFacebookAccessToken(getApplicationContext());
						// The stored Facebook expiry is read as milliseconds for Date(long) and
						// sent as a GMT date string.
						secretOrExpirationDate = new Date(WebAuthActivity.getFacebookExpirationDate(getApplicationContext())).toGMTString();
						break;
					case TWITTER:
						token = WebAuthActivity.getTwitterToken(getApplicationContext());
						secretOrExpirationDate = WebAuthActivity.getTwitterTokenSecret(getApplicationContext());
						break;
					// For FENNERIA both strings stay empty, so the credential check below decides
					// whether anything is sent from this path.
					case FENNERIA:
						break;
					}
					// The task starts only when StringUtils.containsEmpty reports false for the
					// token and the secret or date.
					if(!StringUtils.containsEmpty(token,secretOrExpirationDate)){
						SigninAsyncTask task = new SigninAsyncTask(token,secretOrExpirationDate,mSignType);
						task.execute();
					}
				}
			}
		}

	}
	
	public enum SigninType{
		FACEBOOK,TWITTER,FENNERIA;
	}
	public void onUserInteraction(View view){
		LoggingUtils.debug(TAG, "interacting with user...");
		// The view id selects the action; unknown ids do nothing.
		switch(view.getId()){
			case R.id.signin_fenneria_submit:
				// An empty email or password shows an alert and moves focus to that field, and no
				// request is made.
				if(this.mEmail.getText().length() == 0){
					DialogUtils.showAlertDialog(this,this.getString(R.string.app_name), this.getString(R.string.signin_no_account), this.getString(R.string.ok), null, null);
					this.mEmail.requestFocus();
				}else if(this.mPswd.getText().length() == 0){
					DialogUtils.showAlertDialog(this,this.getString(R.string.app_name), this.getString(R.string.signin_no_password), this.getString(R.string.ok), null, null);
					this.mPswd.requestFocus();
				}else{
					signinWithFenneRiaId();					
				}
				break;
			case R.id.signin_with_facebook:
				signinWithFacebook();
				break;
			case R.id.signin_with_twitter:
				signInWithTwitter();
				break;
			case R.id.signup:
				redirectToSignup();
				break;
		}
	}
	
	private void signinWithFenneRiaId(){
		this.mSignType = SigninType.FENNERIA;
		// Empty token and secret are passed because the FENNERIA branch of doInBackground reads
		// the email and password fields directly.
		SigninAsyncTask task = new SigninAsyncTask("","",this.mSignType);
		task.execute();
	}
	
	private void signinWithFacebook(){
		this.mSignType = SigninType.FACEBOOK;
		// Only the web login is launched here; the server request follows in onResume after
		// WebAuthActivity returns.
		Intent fbIntent = new Intent(SignInActivity.this,WebAuthActivity.class);
		fbIntent.putExtra("auth.fb", true);
		this.startActivity(fbIntent);
	}
	
	private void signInWithTwitter(){
		this.mSignType = SigninType.TWITTER;
		Intent webIntent = new Intent(SignInActivity.this,WebAuthActivity.class);
		webIntent.putExtra("auth.twitter", true);
		this.startActivity(webIntent);
	}
	
	class SigninAsyncTask extends AsyncTask<Void,Void,UserConnect>{
		
		private String token;
		private String secretOrExpirionDate;
		private ProgressDialog mProgress;
		private SigninType signinType;
		public SigninAsyncTask(String token,String secretOrExpirionDate,SigninType signinType){
			this.token = token;
			this.secretOrExpirionDate = secretOrExpirionDate;
			this.signinType = signinType;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The soft keyboard is hidden before the progress dialog covers the form.
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(),
				    InputMethodManager.RESULT_UNCHANGED_SHOWN);
			this.mProgress = ProgressDialog.show(SignInActivity.this, "", SignInActivity.this.getString(R.string.loading));
		}

		@Override
		protected UserConnect doInBackground(Void... params) {
			UserConnect connect = null;
			// Each branch adds its credentials and the device udid to the common POST parameters.
			// It posts to the endpoint named in string resources and parses the reply with Gson.
			switch(this.signinType){
			case FACEBOOK:
				List<NameValuePair> fbasicParams = FenneRiaServerUtils.getCommonPostParameters(SignInActivity.this.getApplicationContext());
				fbasicParams.add(new BasicNameValuePair("access_token",this.token));
				fbasicParams.add(new BasicNameValuePair("expiration_date",this.secretOrExpirionDate));
				fbasicParams.add(new BasicNameValuePair("udid", DeviceUtils.getUUID(SignInActivity.this.getApplicationContext())));
				String fRespInJson = FenneRiaServerUtils.requestWithPostMethod(SignInActivity.this.getString(R.string.api_fb_connect), fbasicParams);
				connect = new Gson().fromJson(fRespInJson, UserConnect.class);
				break;
			case TWITTER:
				List<NameValuePair> tbasicParams = FenneRiaServerUtils.getCommonPostParameters(SignInActivity.this.getApplicationContext());
				tbasicParams.add(new BasicNameValuePair("twitter_token",this.token));
				tbasicParams.add(new BasicNameValuePair("twitter_token_secret",this.secretOrExpirionDate));
				tbasicParams.add(new BasicNameValuePair("udid", DeviceUtils.getUUID(SignInActivity.this.getApplicationContext())));
				String tRespInJson = FenneRiaServerUtils.requestWithPostMethod(SignInActivity.this.getString(R.string.api_twitter_connect), tbasicParams);
				connect = new Gson().fromJson(tRespInJson, UserConnect.class);
				break;
			case FENNERIA:
				List<NameValuePair> qbasicParams = FenneRiaServerUtils.getCommonPostParameters(SignInActivity.this.getApplicationContext());
				// The field text is read on the background thread at request time.
				qbasicParams.add(new BasicNameValuePair("email",SignInActivity.this.mEmail.getText().toString()));
				qbasicParams.add(new BasicNameValuePair("password",SignInActivity.this.mPswd.getText().toString()));
				qbasicParams.add(new BasicNameValuePair("udid", DeviceUtils.getUUID(SignInActivity.this.getApplicationContext())));
				String qRespInJson = FenneRiaServerUtils.requestWithPostMethod(SignInActivity.this.getString(R.string.api_login), qbasicParams);
				LoggingUtils.warning(TAG, "login response received");
				connect = new Gson().fromJson(qRespInJson, UserConnect.class);
				break;
			}
			return connect;
		}

		@Override
		protected void onPostExecute(UserConnect result) {
			super.onPostExecute(result);
			this.mProgress.dismiss();
			// A null result only dismisses the progress dialog and leaves the user on this screen.
			if(result!=null){
				LoggingUtils.warning(TAG, "status: " + result.getStatus());
				// The status is checked in a fixed order. "new" goes to sign-up, "error" shows the
				// server's message, a non-null token signs in, and anything else goes to sign-up.
				if("new".equalsIgnoreCase(result.getStatus()))
					redirectToSignup();
				else if("error".equalsIgnoreCase(result.getStatus())){
					ToastUtils.showShortToast(SignInActivity.this.getApplicationContext(), (String)result.getError().get("message"));
					this.mProgress.dismiss();
				}else if(result.getToken()!=null){
					Context c = SignInActivity.this.getApplicationContext();
					// Saving the token makes the next onResume skip this screen. The share flags
					// are then set from the account links returned by the server.
					CommonActivity.saveUserToken(c,result.getToken());
					CommonActivity.saveUserConnect(c,result);
					CommonActivity.unlockShareSwitch(c);
					CommonActivity.setFacebookShare(c,result.getAccount_links().isFacebook());
					CommonActivity.setTwitterShare(c,result.getAccount_links().isTwitter());					
					redirectToApp();
				}else{
					redirectToSignup();
				}
			}
		}

		@Override
		protected void onCancelled() {
			// The dialog is dismissed on cancel because onPostExecute does not run in that case.
			this.mProgress.dismiss();
			super.onCancelled();
		}
		
	}
	
	private void redirectToApp() {
		Intent toLoading = new Intent(SignInActivity.this,LoadingActivity.class);
		this.startActivity(toLoading);
		// Finishing keeps Back from returning to the sign-in form.
		this.finish();
	}
	
	private void redirectToSignup() {
		// The sign-up button can be pressed before any method is chosen, so the type defaults to
		// FENNERIA. For example, it arrives as the extra "FENNERIA".
		if(this.mSignType == null){
			this.mSignType = SigninType.FENNERIA;
		}
		Intent toSignUp = new Intent(SignInActivity.this,SignUpActivity.class);
		toSignUp.putExtra(EXTRA_SIGNIN_TYPE, mSignType.name());
		this.startActivity(toSignUp);
		this.finish();
	}
}
