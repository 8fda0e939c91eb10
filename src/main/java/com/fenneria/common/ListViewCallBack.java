package com.fenneria.common;

import android.content.Context;

public interface ListViewCallBack {
	
	void foo();
	Context getContext();
	void setAppropriateTextForCancelButton(int textId);
	boolean isClickable();

}
