/*
 * When created, this group starts WalletActivity as its child through the inherited
 * startChildActivity.
 */
package com.fenneria.wallet;

import android.content.Intent;
import android.os.Bundle;

import com.fenneria.common.CommonActivityGroup;

public class WalletActivityGroup extends CommonActivityGroup{			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		Intent wallet = new Intent(this, WalletActivity.class);
		
		super.startChildActivity(wallet);
	
		
	}

}
