/*
 * Serves a fixed set of fragments to a ViewPager: getItem returns the list element at the position
 * and getCount returns the list size, so the list's order and length are the pages.
 */
package com.calreria.instadownload.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves the pages in the order of the given list.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// Only the reference is stored, so later changes to the caller's list change what getItem
		// and getCount return.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
