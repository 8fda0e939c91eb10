/*
 * Collects the sign-up form, validates it and posts it to the register API in the background. On
 * success it stores the returned token and share settings and moves on to LoadingActivity.
 * onCreate reads the sign-in type, binds the views, wires the gender, birthday and photo pickers,
 * and prefills the form from Facebook data when the type is FACEBOOK. The chosen or prefilled
 * picture is kept in mPhotoBitmap and sent as Base64 with the other fields, and the sign-in type
 * decides which social tokens go into the request.
 */
package com.fenneria.more.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenneria.LoadingActivity;
import com.fenneria.R;
import com.fenneria.common.CommonActivity;
import com.fenneria.common.FenneRiaServerUtils;
import com.fenneria.common.WebAuthActivity;
import com.fenneria.common.model.request.FacebookUserInfo;
import com.fenneria.common.model.response.UserConnect;

import common.utils.DeviceUtils;
import common.utils.DialogUtils;
import common.utils.ImageConvertUtil;
import common.utils.LoggingUtils;
import common.utils.ToastUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sign-up form. Started by SignInActivity with EXTRA_SIGNIN_TYPE; after a Facebook sign-in the
 * form starts filled from WebAuthActivity.facebookUserInfo.
 */
public class SignUpActivity extends Activity{
	private static final String TAG = SignUpActivity.class.getSimpleName();
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_PICK_PHOTO = 2;
	/**
	 * The birthday picker uses this one pattern both to parse and to format, so the field
	 * round-trips, for example 2001-03-09.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private EditText mFirstName;
	private EditText mLastName;
	private EditText mEmail;
	private EditText mPswd;
	private TextView mGender;
	private TextView mBirthday;
	private ImageView mPhoto;
	private Bitmap mPhotoBitmap;
	/**
	 * Stays FENNERIA when the starting intent carries no sign-in type.
	 */
	private SignInActivity.SigninType mSignType = SignInActivity.SigninType.FENNERIA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requesting a window feature after content has
		// been added throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.signup_activity);

		String type = getIntent().getStringExtra(SignInActivity.EXTRA_SIGNIN_TYPE);
		if(type != null){
			// valueOf throws IllegalArgumentException for any text that is not exactly the name of
			// a SigninType constant.
			mSignType = SignInActivity.SigninType.valueOf(type);
		}
		getReferenceToViews();
		setListenersForControls();
		// Runs after getReferenceToViews because it writes into the bound fields.
		fillFromFacebook();
	}

	private void getReferenceToViews(){
		((TextView)this.findViewById(R.id.common_action_bar_menu_text)).setText(R.string.menu_more_setting_signup);
		this.mFirstName = (EditText)this.findViewById(R.id.sign_up_field_firstname_edit);
		this.mLastName = (EditText)this.findViewById(R.id.sign_up_field_lastname_edit);
		this.mEmail = (EditText)this.findViewById(R.id.sign_up_field_email_edit);
		this.mPswd = (EditText)this.findViewById(R.id.sign_up_field_password_edit);
		this.mGender = (TextView)this.findViewById(R.id.sign_up_field_gender_edit);
		this.mBirthday = (TextView)this.findViewById(R.id.sign_up_field_birthday_edit);
		this.mPhoto = (ImageView)this.findViewById(R.id.sign_up_field_photo_edit);
	}

	private void setListenersForControls(){
		this.mGender.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String[] genders = getResources().getStringArray(R.array.genders);
				new AlertDialog.Builder(SignUpActivity.this).setTitle(R.string.gender_picker_title)
					.setItems(genders, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The text of the chosen entry is exactly what is later sent as
							// gender.
							mGender.setText(genders[which]);
						}
					}).show();
			}
		});
		this.mBirthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
				Calendar cal = Calendar.getInstance();
				try{
					// Parses the field's current text, so the picker opens on the date already
					// chosen.
					cal.setTime(format.parse(mBirthday.getText().toString()));
				}catch(ParseException e){
					// no birthday yet: start from today
				}
				new DatePickerDialog(SignUpActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Calendar picked = Calendar.getInstance();
						// The picker's month is zero-based, as Calendar expects, so it passes
						// through unchanged: picking 9 March 2001 gives month 2 and formats as
						// 2001-03-09.
						picked.set(year, month, day);
						mBirthday.setText(format.format(picked.getTime()));
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		this.mPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SignUpActivity.this).setTitle(R.string.photo_picker_title)
					.setItems(R.array.picture_choosers, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Entry 0 of picture_choosers starts the camera; any other entry opens
							// the gallery picker.
							if(which == 0){
								startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
							}else{
								startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO);
							}
						}
					}).show();
			}
		});
	}

	private void fillFromFacebook(){
		// instanceof is also false for null, so when no Facebook record exists the form stays
		// empty.
		if(mSignType != SignInActivity.SigninType.FACEBOOK || !(WebAuthActivity.facebookUserInfo instanceof FacebookUserInfo)){
			return;
		}
		FacebookUserInfo info = (FacebookUserInfo)WebAuthActivity.facebookUserInfo;
		this.mFirstName.setText(info.getFirstName());
		this.mLastName.setText(info.getLastName());
		this.mEmail.setText(info.getEmail());
		this.mGender.setText(info.getGender());
		this.mBirthday.setText(info.getBirthday());
		// A null picture is ignored by showPhoto, so the default image stays.
		showPhoto(info.getPhotoBitmap());
	}

	private void showPhoto(Bitmap bitmap){
		// Null leaves the earlier picture in place, so a failed decode never clears a photo the
		// user already chose.
		if(bitmap != null){
			this.mPhotoBitmap = bitmap;
			this.mPhoto.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without data changes nothing.
		if(resultCode != RESULT_OK || data == null){
			return;
		}
		if(requestCode == REQUEST_TAKE_PHOTO && data.getExtras() != null){
			// Without an output uri, the camera returns only a small thumbnail bitmap under the
			// "data" extra.
			showPhoto((Bitmap)data.getExtras().get("data"));
		}else if(requestCode == REQUEST_PICK_PHOTO && data.getData() != null){
			try{
				InputStream in = getContentResolver().openInputStream(data.getData());
				// decodeStream returns null for content that is not an image, and showPhoto then
				// ignores it.
				showPhoto(BitmapFactory.decodeStream(in));
			}catch(FileNotFoundException e){
				LoggingUtils.error(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Handles clicks from the action bar views: the action button submits, the back button and
	 * menu icon return to sign-in, and any other id is ignored.
	 */
	public void onActionBarUserInteraction(View view){
		switch(view.getId()){
		case R.id.common_action_bar_action_button:
			submit();
			break;
		case R.id.common_action_bar_back_button:
		case R.id.common_action_bar_menu_icon:
			redirectToSignin();
			break;
		}
	}

	private void submit(){
		// The || checks stop at the first failure, in field order, so only one alert appears and
		// focus moves to that field.
		if(!checkNotEmpty(mFirstName, R.string.first_name_missing) || !checkNotEmpty(mLastName, R.string.last_name_missing)
				|| !checkNotEmpty(mEmail, R.string.email_missing)){
			return;
		}
		// The email is trimmed before matching, just as it is trimmed when sent.
		if(!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString().trim()).matches()){
			alert(mEmail, R.string.email_invalid);
			return;
		}
		// The emptiness check trims, so a password of only spaces is rejected; a valid password is
		// still sent untrimmed.
		if(!checkNotEmpty(mPswd, R.string.password_missing)){
			return;
		}
		Context c = getApplicationContext();
		// The form fields are appended to the common parameter list, and the photo is added later
		// in doInBackground.
		List<NameValuePair> params = FenneRiaServerUtils.getCommonPostParameters(c);
		params.add(new BasicNameValuePair("first_name", mFirstName.getText().toString().trim()));
		params.add(new BasicNameValuePair("last_name", mLastName.getText().toString().trim()));
		params.add(new BasicNameValuePair("email", mEmail.getText().toString().trim()));
		params.add(new BasicNameValuePair("password", mPswd.getText().toString()));
		// Gender and birthday are not validated, so an untouched field is sent as an empty string.
		params.add(new BasicNameValuePair("gender", mGender.getText().toString()));
		params.add(new BasicNameValuePair("birthday", mBirthday.getText().toString()));
		params.add(new BasicNameValuePair("udid", DeviceUtils.getUUID(c)));
		// FENNERIA adds no social token, while FACEBOOK and TWITTER add the tokens that
		// WebAuthActivity holds.
		if(mSignType == SignInActivity.SigninType.FACEBOOK){
			params.add(new BasicNameValuePair("access_token", WebAuthActivity.getFacebookAccessToken(c)));
			params.add(new BasicNameValuePair("expiration_date", WebAuthActivity.getFacebookExpirationDate(c)));
		}else if(mSignType == SignInActivity.SigninType.TWITTER){
			params.add(new BasicNameValuePair("twitter_token", WebAuthActivity.getTwitterToken(c)));
			params.add(new BasicNameValuePair("twitter_token_secret", WebAuthActivity.getTwitterTokenSecret(c)));
		}
		// mPhotoBitmap may be null, in which case doInBackground sends an empty photo string.
		new SignupAsyncTask(params, mPhotoBitmap).execute();
	}

	private boolean checkNotEmpty(TextView field, int msgResId){
		// Whitespace-only input counts as empty.
		if(field.getText().toString().trim().length() == 0){
			alert(field, msgResId);
			return false;
		}
		return true;
	}

	private void alert(TextView field, int msgResId){
		// Shows the message with the app name as title and a single OK button, then moves focus to
		// the field the message is about.
		DialogUtils.showAlertDialog(this, this.getString(R.string.app_name), this.getString(msgResId), this.getString(R.string.ok), null, null);
		field.requestFocus();
	}

	/**
	 * Runs the register request off the main thread, with a progress dialog shown from start until
	 * completion or cancel.
	 */
	class SignupAsyncTask extends AsyncTask<Void,Void,UserConnect>{
		private List<NameValuePair> params;
		private Bitmap photo;
		private ProgressDialog mProgress;

		public SignupAsyncTask(List<NameValuePair> params, Bitmap photo){
			this.params = params;
			this.photo = photo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground starts, so the dialog is visible for
			// the whole request.
			this.mProgress = ProgressDialog.show(SignUpActivity.this, "", SignUpActivity.this.getString(R.string.loading));
		}

		@Override
		protected UserConnect doInBackground(Void... args) {
			// Compression and encoding run here, off the main thread. NO_WRAP keeps the Base64 on
			// one line, with no line breaks inside the form value.
			String photoStr = photo == null ? "" : Base64.encodeToString(ImageConvertUtil.convertBitmapToByeteArray(photo), Base64.NO_WRAP);
			params.add(new BasicNameValuePair("photo", photoStr));
			String respInJson = FenneRiaServerUtils.requestWithPostMethod(SignUpActivity.this.getString(R.string.api_register), params);
			LoggingUtils.debug(TAG, "register response received");
			// Gson returns null for a null or empty response string, and onPostExecute treats that
			// as nothing to do.
			return new Gson().fromJson(respInJson, UserConnect.class);
		}

		@Override
		protected void onPostExecute(UserConnect result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any early return, so it never stays on screen.
			this.mProgress.dismiss();
			if(result == null){
				return;
			}
			Context c = SignUpActivity.this.getApplicationContext();
			// An error status is checked first and wins even when a token is present. A "new"
			// status without a token falls through both branches and leaves the form open.
			if("error".equalsIgnoreCase(result.getStatus())){
				ToastUtils.showShortToast(c, (String)result.getError().get("message"));
			}else if(result.getToken() != null){
				// Everything is saved before LoadingActivity starts; finish then removes this
				// form, so back does not return to it.
				CommonActivity.saveUserToken(c,result.getToken());
				CommonActivity.saveUserConnect(c,result);
				CommonActivity.unlockShareSwitch(c);
				CommonActivity.setFacebookShare(c,result.getAccount_links().isFacebook());
				CommonActivity.setTwitterShare(c,result.getAccount_links().isTwitter());
				startActivity(new Intent(SignUpActivity.this, LoadingActivity.class));
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			// Cancelling also closes the progress dialog that onPreExecute opened.
			this.mProgress.dismiss();
			super.onCancelled();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always goes to SignInActivity rather than the previous screen, and finishes this
		// one.
		redirectToSignin();
	}

	private void redirectToSignin(){
		startActivity(new Intent(SignUpActivity.this, SignInActivity.class));
		finish();
	}
}
