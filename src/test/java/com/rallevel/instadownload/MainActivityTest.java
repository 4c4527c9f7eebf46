/*
 * Checks MainActivity's shell: a three-page ViewPager (Guide 0, Download 1, Recent 2) with tabs,
 * the title font, the Guide page's image sizing and the About dialog shown on Back. Each test
 * builds a fresh activity through setup. isCurrentTab treats a tab as selected when its background
 * was created from R.drawable.tab.
 */
package com.rallevel.instadownload;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calreria.instadownload.fragment.DownloadFragment;
import com.calreria.instadownload.loader.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;
	private ViewPager viewPager;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
	}

	private boolean isCurrentTab(int id) {
		View tab = activity.findViewById(id);
		// A tab without a background counts as not selected, which avoids a shadow lookup on null.
		return tab.getBackground() != null && shadowOf(tab.getBackground()).getCreatedFromResId() == R.drawable.tab;
	}

	@Test
	public void startsOnDownloadPageWithTitleFontAndTabs() {
		assertEquals(1, viewPager.getCurrentItem());
		assertTrue(isCurrentTab(R.id.tvDownload));
		assertFalse(isCurrentTab(R.id.tvGuide));
		TextView title = (TextView) activity.findViewById(R.id.myTitle);
		assertEquals("Insta Downloader", title.getText().toString());
		// The title uses a non-default typeface, and the Recent tab shares that same face.
		assertNotEquals(Typeface.DEFAULT, title.getTypeface());
		assertEquals(title.getTypeface(), ((TextView) activity.findViewById(R.id.tvRecent)).getTypeface());
		assertEquals("Guide", ((TextView) activity.findViewById(R.id.tvGuide)).getText().toString());
	}

	@Test
	public void tabClickAndSwipeMoveThePageAndTabBackground() {
		activity.findViewById(R.id.tvRecent).performClick();
		assertEquals(2, viewPager.getCurrentItem());
		assertTrue(isCurrentTab(R.id.tvRecent));
		// setCurrentItem stands for a swipe; the tab backgrounds must follow page changes as well
		// as tab clicks.
		viewPager.setCurrentItem(0);
		assertTrue(isCurrentTab(R.id.tvGuide));
		assertFalse(isCurrentTab(R.id.tvRecent));
	}

	@Test
	public void guidePageShowsSquareImagesOfTwoThirdsWidth() {
		activity.findViewById(R.id.tvGuide).performClick();
		// The ListView that GuideFragment builds is the first child of the fragment's view, so its
		// adapter's count of 3 is the three guide drawables.
		ListView guide = (ListView) ((ViewGroup) activity.fragments.get(0).getView()).getChildAt(0);
		assertEquals(3, guide.getAdapter().getCount());
		// Idling lets the list lay out its rows; before that, getChildAt can return null.
		shadowOf(Looper.getMainLooper()).idle();
		View item = guide.getChildAt(1);
		ImageView ivGuide = (ImageView) item.findViewById(R.id.ivGuide);
		// Integer division: a 480 pixel wide screen gives 480 * 2 / 3 = 320 for both width and
		// height.
		int side = activity.getResources().getDisplayMetrics().widthPixels * 2 / 3;
		assertEquals(side, ivGuide.getLayoutParams().width);
		assertEquals(side, ivGuide.getLayoutParams().height);
		assertEquals(R.drawable.guide2, shadowOf(ivGuide.getBackground()).getCreatedFromResId());
	}

	@Test
	public void backShowsAboutDialogWhoseButtonsWork() throws Exception {
		activity.onBackPressed();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Insta Downloader", ((TextView) about.findViewById(R.id.title)).getText().toString());
		// With no market handler, Rate App toasts "Can't open link" and still closes the dialog.
		about.findViewById(R.id.rateApp).performClick();
		assertEquals("Can't open link", ShadowToast.getTextOfLatestToast());
		assertFalse(about.isShowing());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio"));
		// Giving the market search intent a resolver makes More Apps able to start it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.moreApp).performClick();
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());

		DownloadFragment download = (DownloadFragment) activity.fragments.get(1);
		// The new ImageLoader's constructor creates cache/images, which must exist before
		// createNewFile can make the poster file in it.
		download.imageLoader = new ImageLoader(activity);
		File cached = new File(activity.getCacheDir(), "images/poster");
		assertTrue(cached.createNewFile());
		activity.onBackPressed();
		// Exit finishes the activity, empties the image cache and unregisters the
		// download-complete receiver.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(cached.exists());
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
	}
}
