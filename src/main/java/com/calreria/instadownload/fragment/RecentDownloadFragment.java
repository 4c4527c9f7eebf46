/*
 * The fragment lists previously downloaded media in two lists, one for videos and one for images.
 * Each list is built by Utils.createMediaList for its kind and shown through a
 * RecentDownloadAdapter.
 */
package com.calreria.instadownload.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rallevel.instadownload.MainActivity;
import com.rallevel.instadownload.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calreria.instadownload.adapter.RecentDownloadAdapter;
import com.calreria.instadownload.media.Media;
import com.calreria.instadownload.util.Utils;

import java.util.ArrayList;

public class RecentDownloadFragment extends Fragment {
	public static final String ARG_PAGE = "page";
	private ViewGroup view;
	private MainActivity mActivity;
	private AdView adsBanner;
	/**
	 * Kind codes passed to both Utils.createMediaList and the adapter; they match the values
	 * DownloadFragment uses for downloads.
	 */
	public final int VIDEO = 0;
	public final int IMAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, and view must be set before updateFragment
		// runs.
		view = (ViewGroup) inflater.inflate(R.layout.page_recent_download, null);
	    adsBanner = (AdView) view.findViewById(R.id.adsBanner);
		//show list
		updateFragment();
		 adsBanner.loadAd(new AdRequest.Builder().build());
		return view;
	}

	public static RecentDownloadFragment create(int pageNumber) {
		RecentDownloadFragment fragment = new RecentDownloadFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Rebuilds both lists from Utils with new adapters on each call, so it can refresh the page
	 * after onCreateView has set view.
	 */
	public void updateFragment() {
		ListView lvVideoList = (ListView) view.findViewById(R.id.lvVideoList);
		ArrayList<Media> mediaList = Utils.createMediaList(VIDEO);
		RecentDownloadAdapter videoAdapter = new RecentDownloadAdapter(mActivity, mediaList, VIDEO);
		lvVideoList.setAdapter(videoAdapter);
		
		ListView lvImageList = (ListView) view.findViewById(R.id.lvImageList);
		 mediaList = Utils.createMediaList(IMAGE);
		 RecentDownloadAdapter imageAdapter = new RecentDownloadAdapter(mActivity, mediaList, IMAGE);
		 lvImageList.setAdapter(imageAdapter);
	}
}
