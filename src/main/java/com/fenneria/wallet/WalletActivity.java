/*
 * Shows every coupon saved in the database as a thumbnail in a cover flow, with the title and
 * expiry date of the selected coupon in two labels. prepareCouponData reads the coupon list and
 * then builds an ImageAdapter, which decodes one thumbnail per coupon from external storage. The
 * list, the thumbnail array and the cover flow positions stay index-aligned, so the listeners look
 * up a coupon by its position. Clicking a coupon opens CouponViewActivity with its id. The list
 * and adapter are rebuilt on every onResume, so coupons deleted from that screen are gone on
 * return.
 */
package com.fenneria.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneria.R;
import com.fenneria.common.CommonActivity;
import com.fenneria.data.Coupon;
import com.fenneria.data.DB;

import common.utils.ImageConvertUtil;
import common.utils.LoggingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Wallet Activity shows the coupons stored in the database
 * in a cover flow, with the title and expiry date of the selected
 * coupon. Clicking a coupon opens it in the CouponViewActivity.
 * 
 */
public class WalletActivity extends CommonActivity {

	private static final String TAG = WalletActivity.class.getSimpleName();
	private CoverFlow coverFlow;	
	/**
	 * Holds the coupons in the order the database returns them; each cover flow position indexes
	 * into this list.
	 */
	private List<Coupon> coupons;		
	private TextView couponName;
	private TextView expirationDate;
	/**
	 * Ends with a slash, so getImages appends "t_" + id + ".jpg" directly.
	 */
	private String couponImageDirectory;
	
	//Initialize couponImageDirectory for use in this activity
	public WalletActivity() {
		couponImageDirectory = Environment.getExternalStorageDirectory()
				+"/data/com.f1.fenneria/coupon/";
	}

	@Override
	public void getReferenceToViews() {
		LoggingUtils.debug(TAG, "Get reference to views called");
				
		// The cover flow and both labels must be found before init runs, because prepareCouponData
		// and the listeners use them.
		coverFlow = (CoverFlow)findViewById(R.id.cover_flow_gallery);
		//Using custom gallery
		couponName =  (TextView)findViewById(R.id.couponName);
		expirationDate = (TextView)findViewById(R.id.expirationDate);
				
	}

	@Override
	public void init() {
		// Loads the coupons and sets the adapter first, so the list exists before any listener
		// reads it.
		prepareCouponData();
				
		//Spacing between the images from the list is calculated using DP, SCALE
		float SCALE = getResources().getDisplayMetrics().density;
		float valueInDips = 130;
		// Fallback for other densities: the result is 130 divided by density, rounded. At density
		// 0.75, 130 / 0.75 + 0.5 = 173.8, which truncates to 173.
		int valueInPixels = (int) ((valueInDips)/SCALE+0.5f);
	    // Densities 1.0, 1.5 and 2.0 get fixed values of 130, 60 and 50 pixels instead of the
	    // formula.
	    if(SCALE == 1.0){
	    	valueInPixels = 130;
	    }else if(SCALE == 1.5){
	    	valueInPixels = 60;
	    }else if(SCALE == 2.0){
	    	valueInPixels = 50;
	    }
		// A negative spacing makes neighbouring thumbnails overlap by that many pixels.
		coverFlow.setSpacing(-valueInPixels);	
		coverFlow.setSelection(0, true);
		
		coverFlow.setAnimationDuration(2000);
		AdapterView.OnItemClickListener coverflowItemClickListener = new AdapterView.OnItemClickListener(){
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							                int position, long id) {
						
					Intent couponIntent = new Intent(WalletActivity.this, CouponViewActivity.class);
					// The position indexes coupons directly, since the adapter's count comes from
					// a thumbnail array built from this same list.
					Coupon clickedCoupon = coupons.get(position);
					String ccId = String.valueOf(clickedCoupon.getId());
					// The id travels as a string extra, which the coupon view reads as "fenneriaId".
					couponIntent.putExtra("fenneriaId", ccId);
					startActivity(couponIntent);
				}			
		};		
		coverFlow.setOnItemClickListener(coverflowItemClickListener);
		
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	
		        	LoggingUtils.debug(TAG, "The selected position is" + position);
		        	
		        	// Guards against an empty wallet before indexing the list.
		        	if(coupons.size() > 0){
		        	
		        		Coupon cp = coupons.get(position);
		        		couponName.setText(cp.getTitle());	
		        		// A null, empty, literal "null" or "0000-00-00" expiry date counts as no
		        		// expiry and leaves the label blank.
		        		if(cp.getExpiryDate() == null 
		        		   || cp.getExpiryDate().length() == 0
		        		   || cp.getExpiryDate().equalsIgnoreCase("null")
		        		   || cp.getExpiryDate().equalsIgnoreCase("0000-00-00")  ){
		                		expirationDate.setText("");
		        		}else{
		        			expirationDate.setText(cp.getExpiryDate());
		        		}
		        	}
		        	
		    }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				couponName.setText("");	
				expirationDate.setText("");
			}
		});
	}

	/*
	 * Loads the coupons from the database and sets the adapter
	 * of the cover flow.
	 */
	public void prepareCouponData(){		
		coupons = new ArrayList<Coupon>();
		DB dbHandler = new DB(WalletActivity.this);
		dbHandler.open();
		coupons = dbHandler.getAllCoupons();
		dbHandler.close();
		
		// With no coupons there is nothing to select, so the labels are blanked here.
		if (coupons.size() == 0)
		{
			couponName.setText("");	
			expirationDate.setText("");
		}
		// Each call creates a new adapter. Its thumbnail field is filled during construction from
		// the coupons assigned just above, so the list must be loaded before this line.
		coverFlow.setAdapter(new ImageAdapter(this));
	}
		
	@Override
	public int getLayoutResourceId() {
		LoggingUtils.debug(TAG, "Getting layout resource id wallet_activity");
		return R.layout.wallet_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState) {
		LoggingUtils.debug(TAG, "process business logic called");			

	}

	@Override
	public Class<? extends Activity> navigationClass() {
		return null;
	}

	@Override
	public String navigationText() {
		
		return getString(R.string.app_name);
	}
	
	/**
	 * Serves one rounded-corner ImageView per thumbnail. The item and its id are both just the
	 * position.
	 */
	public class ImageAdapter extends BaseAdapter {
			public ImageAdapter(Context c) {
	            mContext = c;
	        }

	        public int getCount() {
	            return mThumbnails.length;
	        }

	        public Object getItem(int position) {
	            return position;
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	            
	        	ImageView i = new ImageView(mContext);
	        	// A coupon without a thumbnail file gets the empty-wallet placeholder. The
	        	// placeholder is stored back into the array, so later calls for that position skip
	        	// decoding.
	        	if(mThumbnails[position] == null){
	        		mThumbnails[position] = BitmapFactory.decodeResource(getResources(), R.drawable.wallet_img_empty);	        		
	        	} 
	        	//adding rounded corner to the image
	        	i.setImageBitmap(ImageConvertUtil.
	        		getRoundedCornerBitmap(mThumbnails[position]));	        	
	        	i.setPadding(1,1,1,1);
	            i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	           
	            // The cast holds because setImageBitmap gives the ImageView a BitmapDrawable.
	            final BitmapDrawable wraped = (BitmapDrawable) i.getDrawable();
	            wraped.setAntiAlias(true);
	          
	            return i;  
	          
	        }

	        public float getScale(boolean focused, int offset) {
	            // Halves the scale for each step away from the centre: offset 0 gives 1, offset 1
	            // gives 0.5 and offset 2 gives 0.25. The value is always positive.
	            return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	        }

	        private Context mContext;

	        int mGalleryItemBackground;
	        /**
	         * Decoded once, when the adapter is constructed; later database changes need a new
	         * adapter.
	         */
	        Bitmap[] mThumbnails = getImages();
	   }
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up coupons added or deleted while this screen was in the
		// background.
		this.prepareCouponData();
	}
	
	/*
	 * Loads the thumbnail of each coupon from the coupon directory.
	 * A coupon without a thumbnail file gets a null entry.
	 */
	public Bitmap[] getImages(){
		        
		int noOfCoupons = coupons.size();

		// The array has one slot per coupon, so thumbnail indexes match coupon indexes.
		Bitmap[] thumbCoupons = new Bitmap[noOfCoupons];
		int index=0;
		for(Coupon eachCoupon:coupons){
			File file=new File(couponImageDirectory+"t_"+eachCoupon.getId()+".jpg");					
			if(file.exists()){
				thumbCoupons[index++] = 
						BitmapFactory.decodeFile(couponImageDirectory+"t_"+eachCoupon.getId()+".jpg");
			}else{
				// A missing file yields null, and getView replaces it with the placeholder.
				thumbCoupons[index++] = null;
			}	
		}
		
		LoggingUtils.debug(TAG, "number of coupons inside getImages :" + thumbCoupons.length);
		return thumbCoupons;
	}
	
}
