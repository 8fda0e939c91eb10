/*
 * Screen that supplies wallet_coupon_activity as its layout to CommonActivity. Its private
 * handlers for taps, info, options, website, delete and hiding options all have empty bodies. Its
 * other overrides do nothing or return null or zero, so it reads no coupon data and gives no
 * navigation class, icon or text.
 */
package com.fenneria.wallet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.fenneria.R;
import com.fenneria.common.CommonActivity;

public class WalletCouponActivity extends CommonActivity {
	
	private static final String TAG = WalletCouponActivity.class.getSimpleName(); 	
	
	@Override
	public void getReferenceToViews() {		
		
	}

	@Override
	public void init() {
		
	}

	@Override
	public int getLayoutResourceId() {		
		return R.layout.wallet_coupon_activity;
	}

	@Override
	public void processBusinessLogic(Bundle savedInstanceState) {
		
	}

	private void onSingleTap(){			
			
	}

	private void onDoubleTap(){
		
	}
	
	private void showInfo(){
		
	}
	
	private void dismissActivity(){
		
	}
	
	private void showOptions(){
		
	}
	
	private void visitWebsite(){
		
	}
	
	private void deleteCoupon(){
		
	}
	
	private void hideOptions(){
		
	}
	@Override
	public Class<? extends Activity> navigationClass() {
		return null;
	}
	@Override
	public int navigationIconResource() {
		return 0;
	}
	@Override
	public Bitmap navigationIconBitmap() {
		return null;
	}
	@Override
	public String navigationText() {
		return null;
	}

}
