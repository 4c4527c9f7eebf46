/*
 * Builds the about dialog that MainActivity shows on back press. It has a custom layout with the
 * app title in an asset font, an about line and three buttons, under a dark custom title view.
 * Rate and more-apps each open a market: URI if some activity can resolve it, or otherwise toast
 * an error, and then close the dialog. Exit closes the dialog, unregisters MainActivity's download
 * receiver, clears the download page's image cache and finishes the activity.
 */
package com.rallevel.instadownload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calreria.instadownload.fragment.DownloadFragment;
import com.calreria.instadownload.loader.ImageLoader;

public class CustomDialog {
	/**
	 * Created once in the constructor; every button listener dismisses this same instance, and
	 * showCustomDialog shows it.
	 */
	final AlertDialog dialog;
	private MainActivity mActivity;

	public CustomDialog(final MainActivity mActivity) {
		this.mActivity = mActivity;

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		LayoutInflater layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.buy_dialog, null);
		builder.setView(view);
		Button rateApp = (Button) view.findViewById(R.id.rateApp);
		Button moreApp = (Button) view.findViewById(R.id.moreApp);
		Button exit = (Button) view.findViewById(R.id.exit);
		TextView info = (TextView) view.findViewById(R.id.title);
		// The font is read from the app's assets each time a dialog is constructed.
		Typeface tf = Typeface.createFromAsset(mActivity.getAssets(),
				"billabong.ttf");
		info.setText("Insta Downloader");
		info.setTypeface(tf);
		TextView about = (TextView) view.findViewById(R.id.about);
		about.setText("Version: 2.0, by SampleStudio");

		TextView title = new TextView(mActivity);
		title.setText("ABOUT THIS APP");
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 5, 0, 5);
		title.setBackgroundColor(Color.parseColor("#393939"));
		title.setTextColor(Color.parseColor("#c4cde7"));

		builder.setCustomTitle(title);

		dialog = builder.create();
		// Touching outside cancels the dialog without running any button action.
		dialog.setCanceledOnTouchOutside(true);
		rateApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				rateApp();
				dialog.dismiss();
			}
		});
		moreApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				moreApp();
				dialog.dismiss();
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Unregisters the receiver that MainActivity.onCreate registers; this must run
				// only once per activity, so it is cleared for MainActivity.onDestroy.
				mActivity.unregisterReceiver(mActivity.receiver);
				mActivity.receiver = null;
				// Index 1 holds the DownloadFragment because MainActivity.getListFragment adds
				// guide, download and recent in that order; this cast depends on that order.
				DownloadFragment downloadFragment = (DownloadFragment) mActivity.fragments
						.get(1);
				ImageLoader imageLoader = downloadFragment.imageLoader;
				// The fragment's loader field can be null, in which case there is no cache to
				// clear.
				if (imageLoader != null) {
					imageLoader.clearCache();
				}
				mActivity.finish();

			}
		});
	}

	public void showCustomDialog() {
		dialog.show();
	}

	/**
	 * Opens this app's own package page. The queryIntentActivities check avoids starting an intent
	 * that no installed activity resolves, which would throw ActivityNotFoundException.
	 */
	private void rateApp() {
		Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		if (mActivity.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
			mActivity.startActivity(rateAppIntent);
		} else {
			Toast.makeText(mActivity, "Can't open link", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Uses the same resolve-then-start pattern as rateApp, but with a market search for the
	 * publisher name.
	 */
	private void moreApp() {
		String developer = "SampleStudio";
		Uri uri = Uri.parse("market://search?q=pub:" + developer);
		Intent moreAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		if (mActivity.getPackageManager().queryIntentActivities(moreAppIntent, 0).size() > 0) {
			mActivity.startActivity(moreAppIntent);
		} else {
			Toast.makeText(mActivity, "Can't open link", Toast.LENGTH_SHORT).show();
		}
	}
}
