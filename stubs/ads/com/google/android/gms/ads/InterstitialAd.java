// Stand-in for the Google Mobile Ads SDK, which no registry here serves: every load succeeds at
// once and showing displays nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener adListener = new AdListener() {
	};

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		adListener.onAdLoaded();
	}

	/**
	 * Closes at once; the SDK calls onAdClosed only when the user dismisses the ad.
	 */
	public void show() {
		adListener.onAdOpened();
		adListener.onAdClosed();
	}
}
