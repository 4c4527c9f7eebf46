/*
 * Builds one guide page as a ListView inflated from page_guide, whose GuideAdapter receives the
 * fixed drawable array, so its rows run guide1, guide2, guide3. create is the factory that stores
 * a page number in the fragment's arguments under ARG_PAGE.
 */
package com.calreria.instadownload.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rallevel.instadownload.R;
import com.calreria.instadownload.adapter.GuideAdapter;

public class GuideFragment extends Fragment {
	public static final String ARG_PAGE = "page";
	private static final int[] GUIDES = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3 };

	public static GuideFragment create(int pageNumber) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's host adds the returned view to the
		// container; attaching it here as well would give it a parent twice.
		ListView lvGuide = (ListView) inflater.inflate(R.layout.page_guide, container, false);
		lvGuide.setAdapter(new GuideAdapter(getActivity(), GUIDES));
		return lvGuide;
	}
}
