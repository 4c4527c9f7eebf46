/*
 * Finds the launcher activity by querying MAIN/LAUNCHER activities within the app's own package
 * and builds the first match through setup. When the link property is set, it checks that link
 * with AsyncTask work run inline. It then prints the title, each tab marked by the pager's current
 * item, the link field and the visible Download-page controls.
 */
package com.rallevel.instadownload;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher entry and prints what the
 * screen shows; with -Dlink=URL it first types that link on the Download page and checks it. Not
 * a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Activity activity = Robolectric.buildActivity(
				Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		if (System.getProperty("link") != null) {
			// Inline AsyncTasks let the check finish during the click; idling then applies the UI
			// updates posted to the main looper.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			((TextView) activity.findViewById(R.id.etLink)).setText(System.getProperty("link"));
			activity.findViewById(R.id.btnCheckURL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Title: " + ((TextView) activity.findViewById(R.id.myTitle)).getText());
		int page = ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
		// Listed in page order, so index i matches pager item i and i == page marks the shown tab.
		int[] tabs = { R.id.tvGuide, R.id.tvDownload, R.id.tvRecent };
		for (int i = 0; i < tabs.length; i++) {
			System.out.println("Tab: " + ((TextView) activity.findViewById(tabs[i])).getText() + (i == page ? " (shown)" : ""));
		}
		System.out.println("Link: " + ((TextView) activity.findViewById(R.id.etLink)).getText());
		for (int id : new int[] { R.id.btnPaste, R.id.btnCheckURL, R.id.btnCopyDemoURL, R.id.btnSaveImage,
				R.id.btnSaveVideo, R.id.btnRepost, R.id.ivPlay }) {
			View view = activity.findViewById(id);
			if (view.getVisibility() == View.VISIBLE) {
				// ivPlay is the only control here that is not a TextView, so it prints as "play
				// icon".
				System.out.println("Shown: " + (view instanceof TextView ? ((TextView) view).getText() : "play icon"));
			}
		}
	}
}
