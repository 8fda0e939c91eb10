/*
 * Displays raw scanned content that matched no known type and records it in the scan history as an
 * "other" item with id "0". The action bar's back button and menu icon both simply go back.
 */
package com.fenneria.common;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenneria.R;
import com.fenneria.data.DB;

public class UnknownDataActivity extends ModalViewActivity {


	private TextView mActionMenuText;
	private TextView mUnknownText;
	public static final String EXTRA_UNKNOWN_DATA = "extra_unknown_data";
	
	protected void onCreate(Bundle savedInstanceState) {

		// Requested before super.onCreate and setContentView, because window features must be set
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.unknown_data_activity);
		mActionMenuText = (TextView) super.findViewById(R.id.common_action_bar_menu_text);
		mActionMenuText.setText(R.string.scan);
		
		String content = getIntent().getStringExtra(EXTRA_UNKNOWN_DATA);
		
		
		// Save as history
		DB db = new DB(this);
		db.open();
		// Passes the content twice with an empty string between; this runs every time the screen
		// is created.
		db.addQrop("0", "other", content, "", content);
		db.close();

		mUnknownText = (TextView) super.findViewById(R.id.unknown_data);
		mUnknownText.setText(content);


	}


	public void onActionBarUserInteraction(View view){
		// Views other than the back button and menu icon are ignored.
		switch(view.getId()){
		case R.id.common_action_bar_back_button: 
		case R.id.common_action_bar_menu_icon:
			onBackPressed();
			break;
		}
	}
}
