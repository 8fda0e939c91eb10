/*
 * Supplies the thumbnails for the grid in ImageGridActivity, one per SlideImage, loading each URL
 * through ImageManager.
 */
package com.fenneria.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import common.utils.LoggingUtils;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {
	public static final String TAG=GridImageAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<SlideImage> slideImages;
	public ImageManager imageManager;

	public GridImageAdapter(Context context, ArrayList<SlideImage> images) {
		mContext = context;
		slideImages=images;
		imageManager=ImageManager.getInstance(mContext);
	}

	public int getCount() {
		return slideImages.size();
	}

	/**
	 * Item and ID carry no data; the grid's click handler uses only the position.
	 */
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh ImageView is built on every call rather than reusing convertView. Each one is
		// 100 by 100 pixels, cropped to fill, with 3 pixels of padding.
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(new AbsListView.LayoutParams(100, 100));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setPadding(3, 3, 3, 3);
		LoggingUtils.debug(TAG,"Grid image url :"+slideImages.get(position).getImgUrl());
		imageManager.displayImage(slideImages.get(position).getImgUrl(), imageView);
		return imageView;
	}
}
