/*
 * Shows all slide images in a grid and returns the tapped index to the caller as the
 * "selectedIndex" extra with RESULT_OK. The list arrives as the serializable "imgList" extra.
 */
package com.fenneria.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenneria.R;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class ImageGridActivity extends Activity {
	private ArrayList<SlideImage> slideImages;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_grid_activity);
        Intent intent = getIntent();
		slideImages=(ArrayList<SlideImage>)intent.getSerializableExtra("imgList");
		GridView gridview = (GridView) findViewById(R.id.gridView);
		gridview.setAdapter(new GridImageAdapter(this, slideImages));
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// The result reuses the launching intent, so it still carries "imgList" alongside
				// the chosen index.
				Intent returnIntent=getIntent();
				returnIntent.putExtra("selectedIndex", position);
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});
	}
	
	/**
	 * Finishing here sets no result, so GalleryActivity sees no selection and leaves its gallery
	 * where it was.
	 */
	public void close(View view) {
		finish();
	}
}
