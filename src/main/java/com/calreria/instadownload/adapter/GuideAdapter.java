/*
 * Displays each drawable resource id from an int array as the background of a square image centred
 * in its row. The square's side is two thirds of the screen width, recomputed from the display
 * metrics on every getView call. Recycled rows are reused, and each row gets fresh layout params
 * and a fresh background.
 */
package com.calreria.instadownload.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallevel.instadownload.R;

public class GuideAdapter extends BaseAdapter {
	private Activity mActivity;
	private int[] guideIds;
	private LayoutInflater inflater;

	public GuideAdapter(Activity mActivity, int[] guideIds) {
		this.mActivity = mActivity;
		this.guideIds = guideIds;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return guideIds == null ? 0 : guideIds.length;
	}

	@Override
	public Object getItem(int position) {
		// With no array this returns the boxed Integer 0 rather than null; with an array, a
		// position outside it throws ArrayIndexOutOfBoundsException.
		return guideIds == null ? 0 : guideIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = inflater.inflate(R.layout.item_guide, null);
		}
		// The size and layout params are set again on every bind, so a recycled row never keeps
		// stale params.
		ImageView ivGuide = (ImageView) v.findViewById(R.id.ivGuide);
		int size = calculateSize();
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				size, size);
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		ivGuide.setLayoutParams(layoutParam);
		if (guideIds != null) {
			ivGuide.setBackgroundResource(guideIds[position]);
		}
		v.setOnClickListener(null);
		return v;
	}

	/**
	 * Example: a 1080-pixel-wide display gives 1080 * 2 / 3 = 720; integer division drops the
	 * remainder, so a width of 1000 gives 666.
	 */
	private int calculateSize() {
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels * 2 / 3;
	}
}
