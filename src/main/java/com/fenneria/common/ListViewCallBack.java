/*
 * Calls a list makes to its host for the delete icon, cancel text and clickability.
 */
package com.fenneria.common;

import android.content.Context;

public interface ListViewCallBack {
	
	void switchToDeleteIcon();
	Context getContext();
	void setAppropriateTextForCancelButton(int textId);
	boolean isClickable();

}
