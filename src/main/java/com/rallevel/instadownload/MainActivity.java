/*
 * Hosts a three-page ViewPager (guide, download, recent downloads) with three text tabs. The
 * highlighted tab follows the current page whether it changed by swipe or by tab click. It owns
 * the fragment list that other classes index by position. It registers a receiver that refreshes
 * the recent page and shows a toast when DownloadManager reports a completed download. It opens
 * the about dialog on back press, and it loads interstitial and bubble ads when the row adapter or
 * back press asks.
 */
package com.rallevel.instadownload;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calreria.instadownload.adapter.MyPagerAdapter;
import com.calreria.instadownload.fragment.DownloadFragment;
import com.calreria.instadownload.fragment.GuideFragment;
import com.calreria.instadownload.fragment.RecentDownloadFragment;
import com.calreria.instadownload.listner.ToastAdListener;
import com.calreria.instadownload.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Indexed by position elsewhere: 0 guide, 1 download, 2 recent, as getListFragment fixes.
	 */
	public List<Fragment> fragments;
	private MyPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Starts at 1 so the download page opens first; onPageSelected compares against it to skip
	 * redundant tab redraws.
	 */
	private int currentPage = 1;
	Activity mActivity;
	public DownloadManager downloadManager;

	private TextView tvGuide, tvDownload, tvRecent;
	/**
	 * Package-private so that CustomDialog's exit button can unregister it and set it to null; a
	 * non-null value means it is still registered.
	 */
	BroadcastReceiver receiver;
	private InterstitialAd interstitialAd;
	private Appnext appnext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		Typeface tf = Typeface.createFromAsset(getAssets(), "billabong.ttf");
		// requestWindowFeature must run before setContentView, and the title layout is applied
		// with setFeatureInt only afterwards and only if the feature was granted.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.myTitle);
		// When the custom title was refused, the title layout is never applied, so myTitle may not
		// be found.
		if (myTitleText != null) {
			myTitleText.setTypeface(tf);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		tvGuide = (TextView) findViewById(R.id.tvGuide);
		tvGuide.setTypeface(tf);
		tvDownload = (TextView) findViewById(R.id.tvDownload);
		tvDownload.setTypeface(tf);
		tvRecent = (TextView) findViewById(R.id.tvRecent);
		tvRecent.setTypeface(tf);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(),
				getListFragment());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		tvGuide.setOnClickListener(this);
		tvDownload.setOnClickListener(this);
		tvRecent.setOnClickListener(this);
		tvDownload.setSelected(true);
		viewPager.setCurrentItem(currentPage);
		// Called directly because onPageSelected redraws only when the index differs from
		// currentPage, which is already 1 here.
		setTabBackground(currentPage);

		// Registered without a handler, so onReceive runs on the main thread and can update the
		// fragment and show a toast directly.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					// update to recent download fragment
					updateRecentDownloadFragment();
					Toast toast = Toast.makeText(mActivity,
							"SUCCESSFULLY DOWNLOAD", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		};
		// The filter admits only the download-complete action, so the action check in onReceive is
		// a second guard.
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

	}

	/**
	 * Each create argument matches the fragment's index in the list; CustomDialog and
	 * updateRecentDownloadFragment rely on these positions.
	 */
	protected List<Fragment> getListFragment() {
		fragments = new ArrayList<Fragment>();
		fragments.add(GuideFragment.create(0));
		fragments.add(DownloadFragment.create(1));
		fragments.add(RecentDownloadFragment.create(2));
		return fragments;
	}

	private void gotoPage(int page) {
		viewPager.setCurrentItem(page, true);
		// setCurrentItem has already called onPageSelected, which redrew the tab backgrounds while
		// currentPage still held the old page; this only records the new one.
		currentPage = page;
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls through without changing the page, though the keyboard is still
		// closed.
		Utils.closeSoftKeyboard(mActivity);
		switch (v.getId()) {
		case R.id.tvGuide:
			gotoPage(0);
			break;
		case R.id.tvDownload:
			gotoPage(1);
			break;
		case R.id.tvRecent:
			gotoPage(2);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		Utils.closeSoftKeyboard(mActivity);
		// Runs for swipes and tab clicks alike; gotoPage records the page only after this call.
		if (index != currentPage) {
			setTabBackground(index);
			currentPage = index;
		}
	}

	/**
	 * Highlights exactly one tab with the tab drawable and clears the other two; a position
	 * outside 0..2 changes nothing.
	 */
	private void setTabBackground(int tabPosition) {
		switch (tabPosition) {
		case 0:
			tvGuide.setBackgroundResource(R.drawable.tab);
			tvDownload.setBackgroundColor(Color.TRANSPARENT);
			tvRecent.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 1:
			tvGuide.setBackgroundColor(Color.TRANSPARENT);
			tvDownload.setBackgroundResource(R.drawable.tab);
			tvRecent.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 2:
			tvGuide.setBackgroundColor(Color.TRANSPARENT);
			tvDownload.setBackgroundColor(Color.TRANSPARENT);
			tvRecent.setBackgroundResource(R.drawable.tab);
			break;
		}
	}

	/**
	 * Casts index 2 to RecentDownloadFragment; called by the download receiver and after a
	 * successful delete in RecentDownloadAdapter.
	 */
	public void updateRecentDownloadFragment() {
		RecentDownloadFragment recentDownloadFragment = (RecentDownloadFragment) fragments
				.get(2);
		recentDownloadFragment.updateFragment();
	}

	@Override
	protected void onDestroy() {
		// Exit unregisters the receiver and clears it; any other end of the activity does it here.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back press never finishes the activity here: it starts the bubble ad and builds a fresh
		// CustomDialog each time, and only that dialog's exit button finishes.
		loadAppnext();
		CustomDialog dialog = new CustomDialog(this);
		dialog.showCustomDialog();
	}

	/**
	 * Each call builds a new interstitial that replaces the previous reference, and shows it from
	 * onAdLoaded as soon as it has loaded.
	 */
	public void loadAdmob() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
		interstitialAd.setAdListener(new ToastAdListener(mActivity) {
			@Override
			public void onAdLoaded() {
				showAdmob();
			}
		});
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);
	}

	public void showAdmob() {
		// Prevents a call made before loadAdmob has created an ad from failing.
		if (interstitialAd != null) {
			interstitialAd.show();
		}
	}

	/**
	 * Creates a new bubble on each call and shows it at once.
	 */
	public void loadAppnext() {
		appnext = new Appnext(this);
		appnext.setAppID("YOUR_APPNEXT_APP_ID");
		appnext.showBubble();
	}
}
