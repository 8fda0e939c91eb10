/*
 * Shows a swipeable slideshow of images described by a JSON intent extra. Each image has a caption
 * and a position title, and the screen adds previous and next buttons, a link out to a web page
 * and a jump to a grid of all images. onCreate parses the JSON into slideImages, which backs the
 * gallery adapter and is also handed to ImageGridActivity. The gallery's selection listener stores
 * selectedPosition and refreshes the title, caption and button images, and the prev/next buttons
 * read that position to move the selection. A pick made in the grid comes back through
 * onActivityResult and moves the gallery to the chosen index.
 */
package com.fenneria.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenneria.R;
import com.fenneria.common.ModalViewActivity;
import com.fenneria.common.FenneriaWebViewActivity;

import common.utils.LoggingUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends ModalViewActivity {

	/**
	 * Optional link from the JSON "website" field; when null or empty, onCreate shows the web
	 * button as off and goToWebMenu does nothing.
	 */
	private String slideUrl;
	private static final String TAG=GalleryActivity.class.getSimpleName();
	boolean btnNext;
	boolean btnPrev;
	private CustomGallery customGallery;
	/**
	 * Refers to the same view as customGallery, since both look up R.id.slide_gallery; the adapter
	 * and the selection calls go through this field.
	 */
	private CustomGallery gallery;
	ImageButton imgBtnPrev;
	ImageButton imgBtnNext;
	TextView menuTitle;
	ScrollView scrollView;
	ImageButton webViewBtn;
	/**
	 * Adapter count, read once after the adapter is set; it bounds the prev/next moves and drives
	 * setButtonStates.
	 */
	int itemCount;
	private static final int SELECTED_IMAGE_REQUEST = 1;
	private int numOfImages;
	/**
	 * Last position reported by onItemSelected; it starts at 0.
	 */
	int selectedPosition;
	private RelativeLayout topMenu;
	private TextView imageDesc;
	private RelativeLayout bottomMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_activity);
		
		imgBtnPrev=(ImageButton)findViewById(R.id.prev);
		imgBtnNext=(ImageButton)findViewById(R.id.next);
		webViewBtn=(ImageButton)findViewById(R.id.webBtn);
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		topMenu=(RelativeLayout)findViewById(R.id.topMenu);
		menuTitle=(TextView)findViewById(R.id.menuTitle);
		bottomMenu=(RelativeLayout)findViewById(R.id.bottomContainer);
		imageDesc=(TextView)findViewById(R.id.imageDesc);
		customGallery = (CustomGallery) findViewById(R.id.slide_gallery);

		customGallery.setOnItemClickListener(new GalleryItemClickListener());
		customGallery.setOnItemSelectedListener(new GalleryItemSelectedListener());
		// Expected to hold an optional "website" string and an "images" array whose entries each
		// need "order", "image" and "caption" strings.
		String qropInfo=getIntent().getStringExtra("extra.view.json");
		slideImages=new ArrayList<SlideImage>();
		// A JSONException ends parsing at the failing entry, but images added before it are kept
		// and the screen still opens with them.
		try {
			JSONObject json=new JSONObject(qropInfo);
			slideUrl=json.optString("website", null);
			JSONArray images=json.getJSONArray("images");
			
			// This local count only bounds the loop; the field of the same name is set below from
			// the list size.
			int numOfImages=images.length();
			for (int i = 0; i < numOfImages; i++) {
				JSONObject jo=(JSONObject)images.get(i);
				SlideImage newSI=new SlideImage();
				String order = jo.getString("order");
				String imgUrl = jo.getString("image");
				String caption = jo.getString("caption");
				newSI.setOrder(order);
				newSI.setImgUrl(imgUrl);
				newSI.setCaption(caption);
				slideImages.add(newSI);
			} 
		} catch (JSONException e) {
			LoggingUtils.error(TAG, e.getMessage());
		}
		LoggingUtils.debug(TAG,"no of images :"+slideImages.size());
		gallery = (CustomGallery)findViewById(R.id.slide_gallery);
		ImageAdapter iAdapter = new ImageAdapter(this,slideImages);
		// Read by the "n of m" title in onItemSelected.
		numOfImages=slideImages.size();
		gallery.setAdapter(iAdapter);
		itemCount=gallery.getCount();
		if(slideUrl==null || slideUrl.length()==0){
			webViewBtn.setImageResource(R.drawable.slide_btn_web_off);
		}
		handlePrevNextButtons();
	}	
	
	public ArrayList<SlideImage> getSlideImages() {
		return slideImages;
	}
	private ArrayList<SlideImage> slideImages;

	/**
	 * Picks the button images from the position. A single image turns both buttons off, the last
	 * image turns next off, the first turns prev off, and any other position turns both on. For
	 * example, with 3 items position 2 gives next off and prev on. The single-item case is checked
	 * first because position 0 is then both first and last.
	 */
	private void setButtonStates(int selectedPos){
		LoggingUtils.debug(TAG,"Max Count :"+itemCount + " and selected Pos :"+selectedPos);
		if(itemCount==1){
			imgBtnPrev.setImageResource(R.drawable.slide_btn_left_off);
			imgBtnNext.setImageResource(R.drawable.slide_btn_right_off);
		}else if(selectedPos==itemCount-1){
			imgBtnNext.setImageResource(R.drawable.slide_btn_right_off);
			imgBtnPrev.setImageResource(R.drawable.slide_btn_left_on_off);
		}else if(selectedPos==0){
			imgBtnNext.setImageResource(R.drawable.slide_btn_right_on_off);
			imgBtnPrev.setImageResource(R.drawable.slide_btn_left_off);
		}else{	
			imgBtnNext.setImageResource(R.drawable.slide_btn_right_on_off);
			imgBtnPrev.setImageResource(R.drawable.slide_btn_left_on_off);
		}
	}

	/**
	 * Opens the slide's website in the in-app web view, and does nothing without a URL, which
	 * matches the off button image set in onCreate.
	 */
	public void goToWebMenu(View view) {
		if (slideUrl!=null && slideUrl.length()!=0) {
			Intent webIntent = new Intent(this,FenneriaWebViewActivity.class);
			webIntent.putExtra("url",slideUrl);
			startActivity(webIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LoggingUtils.debug(TAG,"on activity result : resultCode :"+resultCode +" requestCode :"+requestCode);
		// Only a pick from the grid (request code 1 with RESULT_OK) moves the gallery, and it
		// jumps there without animation. Closing the grid leaves the data unused.
		if (requestCode == SELECTED_IMAGE_REQUEST && resultCode ==RESULT_OK) {
			LoggingUtils.debug(TAG,"Onactivity result in galery activity");
			Bundle b = data.getExtras();
			int sel =b.getInt("selectedIndex");
			LoggingUtils.debug(TAG,"Onactivity result in galery activity selected returned :"+sel);
			gallery.setSelection(sel, false);
		}else{
			LoggingUtils.debug(TAG,"resultcode :"+resultCode+" and requestCode :"+requestCode);
		}
	}
	
	/**
	 * Both listeners compare against selectedPosition, so each tap moves one step from the image
	 * last reported as selected and is ignored at either end. For example, with 4 items, next at
	 * position 3 does nothing.
	 */
	private void handlePrevNextButtons() {
		imgBtnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(selectedPosition<itemCount-1){
					gallery.requestFocus();
					gallery.setSelection(selectedPosition+1, true);
				}
			}
		});
		imgBtnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(selectedPosition>0){
					gallery.requestFocus();
					gallery.setSelection(selectedPosition-1, true);
				}
			}
		});
	}

	public void close(View view) {
		LoggingUtils.debug(TAG,"Close button pressed");
		finish();
	}

	public void seeAll(View view) {
		LoggingUtils.debug(TAG,"See all button pressed");
		Intent imageGridIntent = new Intent(this,ImageGridActivity.class);
		// The list travels as a serializable extra under "imgList", the key ImageGridActivity
		// reads.
		imageGridIntent.putExtra("imgList", slideImages);
		startActivityForResult(imageGridIntent,SELECTED_IMAGE_REQUEST);
	}
	
	/**
	 * A tap on an image shows or hides both menus together. The top menu's visibility alone
	 * decides which way, so the two menus stay in step. Each animation starts before the
	 * visibility change.
	 */
	class GalleryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			LoggingUtils.debug(TAG,"Touched the Imageview");
			if(topMenu.getVisibility()==View.GONE){
				Animation pushDownIn =
						AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.push_down_in);
				topMenu.startAnimation(pushDownIn);
				topMenu.setVisibility(View.VISIBLE);
				
				Animation pushUpIn =
						AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.push_up_in);
				bottomMenu.startAnimation(pushUpIn);
				bottomMenu.setVisibility(View.VISIBLE);
				
			}else{
				Animation pushUpOut =
						AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.push_up_out);
				topMenu.startAnimation(pushUpOut);
				topMenu.setVisibility(View.GONE);
				
				Animation pushDownOut =
						AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.push_down_out);
				bottomMenu.startAnimation(pushDownOut);
				bottomMenu.setVisibility(View.GONE);
			}
		}
	}

	class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			LoggingUtils.debug(TAG,"Selected image is :"+position);
			selectedPosition=position;
			SlideImage selImage=slideImages.get(position);
			// An empty caption hides the caption scroll area instead of leaving a blank box.
			if(selImage.getCaption().length()==0){
				scrollView.setVisibility(View.GONE);
			}else{
				scrollView.setVisibility(View.VISIBLE);
			}
			imageDesc.setText(selImage.getCaption());
			// Position is zero-based, so position 1 with 5 images shows "2 of 5".
			menuTitle.setText((position+1)+" of "+numOfImages);
			setButtonStates(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
