package com.fenneria.wallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneria.R;
import com.fenneria.common.ModalViewActivity;
import com.fenneria.common.FenneriaWebViewActivity;
import com.fenneria.common.map.LocationViewActivity;
import com.fenneria.data.Coupon;
import com.fenneria.data.DB;

import common.utils.ImageDownloader;
import common.utils.LoggingUtils;
import common.utils.ToastUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Coupon View Modal Activity.
 * The dialog activity showing a coupon, either from the scanned
 * json data or from a coupon stored in the wallet.
 * 
 */
public class CouponViewActivity extends ModalViewActivity {
	
	//Animation duration for smooth rotation
	private static final int ROTATE_DURATION = 800;
	
	//First image flag passed to the rotation animation
	private static final int FIRST_IMAGE = 1;
	
	//Back terms flag passed to the rotation animation
	private static final int BACK_TERMS = 2;
	private RelativeLayout mContainer;
	private ImageView couponImageView;
	private ImageView expiredView;
	private ImageButton infoBtn;
	private TextView backTerms;
	/**
	 * The face this screen shows; each coupon screen starts on its front.
	 */
	private int imagePos = FIRST_IMAGE;
	String mExpiryDate="";	
	String mTerms="";
	String mFenneriaId="";
	ProgressDialog mProgressDialog;
	private RelativeLayout fadingMenu;
	private LinearLayout optionsMenu;
	private String website;
	private RelativeLayout frameImage;
	private String mLocation = "";
	/**
	 * The file names and id are static and set only when the coupon arrives as scanned JSON. The
	 * download task reads them.
	 */
	private static String fullImage;
	private static String thumbImage;
	private static long fenneriaID;
	private boolean itIsExpired = false;
	private String couponImagePath ;
	private static final String TAG = CouponViewActivity.class.getSimpleName();
	public CouponViewActivity() {
		// Coupon images are kept in this directory as f_<id>.jpg for the full image and t_<id>.jpg
		// for the thumbnail.
		couponImagePath = Environment.getExternalStorageDirectory()
		+"/data/com.f1.fenneria/coupon/";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.coupon_view_activity);
		
		fadingMenu = (RelativeLayout)findViewById(R.id.fadingMenu);
		optionsMenu = (LinearLayout)findViewById(R.id.optionsMenu);
		//frameImage is actually not the frame of the image but the whole canvas of couponImageView
		frameImage = (RelativeLayout)findViewById(R.id.couponImages);
		couponImageView = (ImageView)findViewById(R.id.couponImageView);
		expiredView = (ImageView)findViewById(R.id.expired);
		backTerms = (TextView)findViewById(R.id.backTerms);
		Button viewMapButton = (Button) findViewById(R.id.map);
		Button viewWebButton = (Button) findViewById(R.id.website);
		infoBtn = (ImageButton)findViewById(R.id.infoBtn);

		
		
		//Receive json object as string from the dispatcher
		String qropInfo = getIntent().getStringExtra("extra.view.json");
		
		// There are two entry paths. Scanned JSON arrives under "extra.view.json"; otherwise a
		// stored coupon id arrives from the wallet under "fenneriaId".
		if(qropInfo != null){
			//Scanned QRCode
			LoggingUtils.debug(TAG, "Response received from dispatcher:" + qropInfo);
			try {
				JSONObject json = new JSONObject(qropInfo);
				
				// For example, id 42 gives the files f_42.jpg and t_42.jpg.
				fenneriaID = json.getLong("id");
				mFenneriaId = String.valueOf(fenneriaID);
				fullImage = "f_" + fenneriaID +".jpg";
				thumbImage = "t_" + fenneriaID +".jpg";
				String title = json.getString("title");
				// The value is unused, but getString still throws JSONException when the key is
				// absent.
				json.getString("slug");
				String description = json.getString("description");
				String thumbnail = json.getString("thumbnail");
				String frontImage = json.getString("front_img");
				
				mTerms = json.getString("back_terms");
				LoggingUtils.debug(TAG, "Terms is :" + mTerms);
				mExpiryDate = json.getString("expiry_date");					
				if(mExpiryDate.equals("null")){
					mExpiryDate = "";
				}
				// An all-zero date means no expiry and is stored as empty.
				mExpiryDate = mExpiryDate.equalsIgnoreCase("0000-00-00") ? "" : mExpiryDate;
				website = json.getString("website");
				if(json.has("location")){
					mLocation = json.getString("location");
				}
				//Spinner task
				DownloadFilesTask filesDowloadTask = new DownloadFilesTask();
				// The download starts only once every key has been read.
				filesDowloadTask.execute(thumbnail, frontImage);
				DB newDB = new DB(this);
				newDB.open();
				// A coupon is added once per id, so scanning a stored coupon again does not
				// duplicate it.
				if (!newDB.isCouponAdded(String.valueOf(fenneriaID))){
					newDB.addCoupon(fenneriaID, title, description, thumbnail, frontImage,
							mTerms, mExpiryDate, website, mLocation);
				}
				newDB.close();
			} catch (JSONException e) {				
				LoggingUtils.error(TAG, "Json exception :" + e.getMessage());
				// A coupon missing a key cannot be shown or stored: say so and close.
				ToastUtils.showLongToast(this, R.string.alert_network_data_error);
				finish();
				return;
			}
		}else{
			
			mFenneriaId = getIntent().getStringExtra("fenneriaId");
			LoggingUtils.debug(TAG, "fenneria id received from wallet :" + mFenneriaId);
			// Reads the stored full image f_<id>.jpg. The bitmap is null if that file is missing.
			couponImageView.setImageBitmap(getBitmapImage(mFenneriaId));
			
			DB newDB = new DB(this);
			newDB.open();
			Coupon selCoupon = newDB.getCoupon(mFenneriaId);
			newDB.close();
			website = selCoupon.getWebsite();
			mTerms = selCoupon.getTerms();
			mExpiryDate = selCoupon.getExpiryDate();
			mLocation = selCoupon.getLocation();
		}
		
		// The map and website buttons appear only when a non-empty value was given.
		if(mLocation != null && mLocation.length() != 0){
			LoggingUtils.debug(TAG, "mLocation is :" + mLocation);
			viewMapButton.setVisibility(View.VISIBLE);
		}else{
			LoggingUtils.debug(TAG, "mLocation is : null");
			viewMapButton.setVisibility(View.GONE);
		}
		if(website != null && website.length() != 0){
			LoggingUtils.debug(TAG, "mLocation is :" + website);
			viewWebButton.setVisibility(View.VISIBLE);	
		}else{
			LoggingUtils.debug(TAG, "mLocation is : null");
			viewWebButton.setVisibility(View.GONE);
		}
		//Show whether coupon is expired
		try{
			
			Calendar calendar = Calendar.getInstance();
				
			LoggingUtils.debug(TAG, "Expiry date for fake coupon: "+mExpiryDate);
			LoggingUtils.debug(TAG, "expirydate length:"+mExpiryDate.length());
			// With no expiry date the calendar stays at now, and one day later is never before
			// today, so such a coupon never shows as expired.
			if(mExpiryDate.length() > 0){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				calendar.setTime(dateFormat.parse(mExpiryDate));
				
			}
			// An expiry on day D parses to midnight starting D. Adding one day moves it to
			// midnight starting D+1, so the coupon stays valid throughout D.
			calendar.add(Calendar.DATE, 1);//Include today within validity period
			Date expiryDate = calendar.getTime();
			Date today = new Date();
			
			LoggingUtils.debug(TAG, "today is " + today.toLocaleString() + 
					                "expiryDate is " + expiryDate.toLocaleString());
			if(today.after(expiryDate)){					
				expiredView.setVisibility(View.VISIBLE);
				itIsExpired = true;
			}else{
				expiredView.setVisibility(View.GONE);
			}
		}catch (ParseException e) {
			e.printStackTrace();
			LoggingUtils.error(TAG, e.getMessage());
		}
		backTerms.setText(mTerms);
		// The flip animations run on the whole image canvas, not just the image view.
		mContainer = frameImage;
		frameImage.setOnClickListener(new CouponClickListener());
	}
	
	
	
	/*
	 * Click listener for showing the fading menu at runtime
	 * 
	 */
	class CouponClickListener implements View.OnClickListener{
 
		public void onClick(View v) {
			LoggingUtils.debug(TAG, "Touched the Imageview");
			if(fadingMenu.getVisibility() == View.GONE)
			{
				Animation fadeIn = AnimationUtils.loadAnimation(CouponViewActivity.this, R.anim.fade_in);
				fadingMenu.startAnimation(fadeIn);
				fadingMenu.setVisibility(View.VISIBLE);
			}
			else
			{
				Animation fadeOut = AnimationUtils.loadAnimation(CouponViewActivity.this, R.anim.fade_out);
				fadingMenu.startAnimation(fadeOut);
				fadingMenu.setVisibility(View.GONE);
			}
		}

	}
	
	/*
	 * Click listener for rotating the image if the info button is clicked
	 */
	public void rotateView(View view) {
		LoggingUtils.debug(TAG, "Info button is pressed, now rotate the image tasks");	  			
		// Turns from 0 to 90 degrees, which leaves the canvas edge-on. The listener then swaps
		// faces and finishes the turn.
		applyRotation(0, 90);
	}
	
	/*
	 * To close the dialog if close button is pressed
	 */
	public void close(View view) {
		onBackPressed();		
	}
	/*
	 * Shows the extra function menu on click
	 */
	public void showOptions(View view) {
				LoggingUtils.debug(TAG, "show options here");
				toggleMenu();
			}
		/*
		 * Opens the coupon in the browser
		 */
	public void openInBrowser(View view) {
			Intent wvIntent = new Intent(this, FenneriaWebViewActivity.class);
			LoggingUtils.debug(TAG, "URL is :" + website);
			wvIntent.putExtra("url", website);
			wvIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(wvIntent);
	}
	/*
	 * Shows the location of the coupon in the map
	 */
	public void viewMap(View view){
		Intent mapIntent = new Intent(this, LocationViewActivity.class);
		mapIntent.putExtra("extra.view.json", mLocation);
		mapIntent.putExtra("extra.from.activity", getLocalClassName());				
		startActivity(mapIntent);
	}
	/*
	 * to delete a coupon from the wallet
	 */
	public void deleteCoupon(View view){
		// Uses the id of the coupon shown, scanned or received from the wallet.
		new DeleteCouponTask().execute(mFenneriaId);
	}
	
	public void hideOptionsMenu(View view){
		toggleMenu();
	}
	/**
	 * handle sliding of menu bar
	 */
	public void toggleMenu(){
		if(optionsMenu.getVisibility() == View.GONE)
		{
			optionsMenu.setVisibility(View.VISIBLE);
			Animation slideUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
			optionsMenu.startAnimation(slideUpIn);
		}
		else
		{
			optionsMenu.setVisibility(View.VISIBLE);
			Animation slideDownOut = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
			optionsMenu.startAnimation(slideDownOut);
			optionsMenu.setVisibility(View.GONE);				
		}
	}
	
	/**
	 * Starts the first half of the flip of the coupon view.
	 * @param start
	 * @param end
	 * The DisplayNextView listener swaps the views when this animation ends
	 */
	private void applyRotation(float start, float end) {
		// Find the center of image
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;
 
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation =
			new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(ROTATE_DURATION);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener gets the face shown before this flip. imagePos is toggled at once, so the
		// next tap flips back even if this animation has not finished.
		rotation.setAnimationListener(new DisplayNextView(imagePos));
 		imagePos = (imagePos == FIRST_IMAGE) ? BACK_TERMS : FIRST_IMAGE;
		mContainer.startAnimation(rotation);
	}
 
	
	/*
	 * The view to be shown on the animation end
	 * Rotation is calculated again in the 3D perspective
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;	 
		private DisplayNextView(int position) {
			mPosition = position;
		}
 
		public void onAnimationStart(Animation animation) {
		}
 
		public void onAnimationEnd(Animation animation) {
			// Posting runs the swap on the UI thread after this callback returns, not inside it.
			mContainer.post(new SwapViews(mPosition));
		}
 
		public void onAnimationRepeat(Animation animation) {
		}
	}
 
	/*
	 * Performs rotation of the back and the front of the image 
	 * based on the present position
	 * 
	 */
	private final class SwapViews implements Runnable {
		private int mPosition;
		public SwapViews(int position) {
			mPosition = position;
		}
 
		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
 
			LoggingUtils.debug(TAG, "mPosition is :" + mPosition);
			
			// FIRST_IMAGE means the front was showing, so the terms are revealed now. Both
			// branches finish the turn from the edge-on angle, 270 to 360.
			if (mPosition == FIRST_IMAGE) {	
				//Rotate back here
				couponImageView.setVisibility(View.INVISIBLE);
				// The expired stamp is hidden on the back and is restored on the front only when
				// the coupon is expired.
				expiredView.setVisibility(View.GONE);
				backTerms.setVisibility(View.VISIBLE);
				infoBtn.setImageResource(R.drawable.btn_info_gray_on_off);
				rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
			
			} else {
				//Rotate front here
				backTerms.setVisibility(View.GONE);
				couponImageView.setVisibility(View.VISIBLE);				
				if(itIsExpired){
					expiredView.setVisibility(View.VISIBLE);
				}
				infoBtn.setImageResource(R.drawable.btn_info_on_off);
				rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
				
			}
			rotation.setDuration(ROTATE_DURATION);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContainer.startAnimation(rotation);
			
		}
	}
 
		
	/*
	 * This task downloads the thumbnail and the front image
	 * from the given URLs and then shows the front image.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {
		
		private ProgressDialog mProgress;
		@Override
		protected void onPreExecute(){
			
			mProgress = ProgressDialog.show(CouponViewActivity.this, 
			                                 "",
			                                 getString(R.string.loading));
			
		}
		@Override
		protected Long doInBackground(String... url) {
			// The argument order follows execute: url[0] is the thumbnail and url[1] is the front
			// image. The result is unused, so null is returned.
			ImageDownloader.download(url[0], thumbImage);
			ImageDownloader.download(url[1], fullImage);
			return null;
		}
 		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			LoggingUtils.debug("TAG", "Download of files complete");
			// decodeFile returns null when the file is absent or cannot be decoded, which leaves
			// the image view empty.
			Bitmap fullImageBitmap = BitmapFactory.decodeFile(couponImagePath+"/"+fullImage);
			couponImageView.setImageBitmap(fullImageBitmap);
			// The dialog is dismissed only if it is still showing.
			if(mProgress.isShowing()){
				mProgress.dismiss();
			}
		}		
	}
	
	/*
	 * Retrieves bitmap of the fenneria coupon from the coupon id
	 * 
	 * @param fenneria id of the coupon saved in the system
	 * 
	 */
	private Bitmap getBitmapImage(String fenneriaId){
		
		return BitmapFactory.decodeFile(couponImagePath+"/f_"+fenneriaId+".jpg");
	}
	
	/*
	 * To delete the coupon if the delete button is clicked.
	 * We first delete the entry from the database and then two images 
	 * corresponding to each coupon. This is done in background.
	 */
	private class DeleteCouponTask extends AsyncTask<String,Integer,Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			
			DB qropDb = new DB(CouponViewActivity.this);
			
			qropDb.open();
			
			// The database row is removed first, then both image files. The result of File.delete
			// is ignored, so a missing file is not an error and the task always reports true.
			qropDb.deleteCoupon(mFenneriaId);
			
			qropDb.close();
			File file = new File(couponImagePath+"/f_"+mFenneriaId+".jpg");
			file.delete();
			
			File thumbFile = new File(couponImagePath+"/t_"+mFenneriaId+".jpg");
			thumbFile.delete();
			
			return true;
		}
		@Override
		protected void onCancelled() {
			
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			super.onPostExecute(result);
			// The dialog was created in onPreExecute. The screen closes once deletion is done.
			mProgressDialog.dismiss();
			finish();
		}
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(CouponViewActivity.this);
			mProgressDialog.setMessage(getString(R.string.deleting));
			mProgressDialog.show();
		}		
	}

	
}
