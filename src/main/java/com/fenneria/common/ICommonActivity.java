/*
 * Setup hooks that CommonActivity.onCreate calls in order, unless a custom layout is used or the
 * layout id is not positive.
 */
package com.fenneria.common;

import android.os.Bundle;

public interface ICommonActivity
{
	public boolean willUseCostomLayout();
	public void getReferenceToViews();
	public int getLayoutResourceId();
	public void init();
	public void setListenersForControls();
	public void processBusinessLogic(Bundle savedInstanceState);
	
}
