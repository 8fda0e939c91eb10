/*
 * What a screen supplies for its action bar: the navigation icon, text and target class, plus the
 * action button's image, text and click handling.
 */
package com.fenneria.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

public interface IFenneRiaActionBar
{
	public int navigationIconResource();
	public Bitmap navigationIconBitmap();
	
	public String navigationText();
	
	// this can be null
	public Class<? extends Activity> navigationClass();
	
	public int actionButtonImageResourceId();
	public String actionButtonText();
	
	public void onActionButtonClick(View actionButton);

}
