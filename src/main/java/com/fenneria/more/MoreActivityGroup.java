package com.fenneria.more;

import android.content.Intent;
import android.os.Bundle;

import com.fenneria.common.CommonActivityGroup;

/**
 * The ActivityGroup for the More Tab, it is the root Activity of
 * the More Tab.
 */
public class MoreActivityGroup extends CommonActivityGroup
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The More menu is the first child, which makes it the root of this tab.
		Intent toMore = new Intent(this, MoreActivity.class);
		super.startChildActivity(toMore);
	}

}
