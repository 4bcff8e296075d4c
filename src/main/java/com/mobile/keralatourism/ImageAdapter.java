/*
 * Keeps bitmaps in a list and hands them to a Gallery by position, one centered image per cell.
 */
package com.mobile.keralatourism;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Gallery adapter over the bitmaps handed to AddImage, in the order they were added.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Only AddImage changes this list and it only appends, so a position keeps pointing at the
	 * same bitmap.
	 */
	private ArrayList<Bitmap> mImages = new ArrayList<Bitmap>();

	public ImageAdapter(Context context) {
		mContext = context;
	}

	public void AddImage(Bitmap image) {
		mImages.add(image);
	}

	public int getCount() {
		return mImages.size();
	}

	public Object getItem(int position) {
		return mImages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a new ImageView on every call without reusing convertView, scales the bitmap to fit
	 * inside while keeping its proportions, and fills the whole Gallery cell.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		imageView.setImageBitmap(mImages.get(position));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		return imageView;
	}
}
