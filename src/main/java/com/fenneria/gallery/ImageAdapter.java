/*
 * Feeds the full-size slideshow gallery in GalleryActivity from a list of SlideImage items. It
 * inflates R.layout.custom_image for each cell and loads the image by URL through ImageManager.
 * Cells are recycled, with a ViewHolder stored as each view's tag.
 */
package com.fenneria.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.fenneria.R;

import common.utils.LoggingUtils;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private static final String TAG=ImageAdapter.class.getSimpleName();
	public ArrayList<SlideImage> slideImages=new ArrayList<SlideImage>();

	private Context mContext;
	private LayoutInflater mInflater;
	private ImageManager imageManager;

	/**
	 * Leaves the inflater and image manager unset and the list empty. getView relies on both, and
	 * only the two-argument constructor sets them.
	 */
	public ImageAdapter(Context context) {
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery1);
		a.recycle();
	}

	public ImageAdapter(Context context, ArrayList<SlideImage> images) {
		mContext=context;
		mInflater = LayoutInflater.from(context);
		// Keeps the caller's list rather than a copy, so it is the same list GalleryActivity
		// holds.
		this.slideImages=images;
		imageManager=ImageManager.getInstance(mContext);
	}

	public int getCount() {
		LoggingUtils.debug(TAG,"Image count :"+slideImages.size());	
		return slideImages.size();
	}

	/**
	 * The item is the position itself.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoggingUtils.debug(TAG,"GET view is called and its position is :"+position);
		ViewHolder holder;
		// A new cell is inflated and its holder attached only when no view is offered for reuse. A
		// reused cell gets its holder back from the tag, which saves another findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_image, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Tagging with the URL records which image a recycled view is now showing.
		holder.imageView.setTag(slideImages.get(position).getImgUrl());
		imageManager.displayImage(slideImages.get(position).getImgUrl(), holder.imageView);
		// The image view is sized to fill its gallery cell.
		holder.imageView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imageView = null;
		ViewHolder(View base) {
			imageView= (ImageView)base.findViewById(R.id.slideImage);
		}
	}
}
