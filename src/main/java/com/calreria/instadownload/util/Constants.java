/*
 * Holds the fixed strings the app reads: ad and app identifiers, Instagram OAuth endpoints, a
 * redirect URI, a demo post link and the two API bases that can be redirected at startup.
 */
package com.calreria.instadownload.util;

public class Constants {
	/**
	 * The system property instadownload.api points OEMBED_URL and API_URL at another server,
	 * such as http://127.0.0.1:PORT; unset, both keep Instagram's own.
	 */
	private static final String API_BASE = System.getProperty("instadownload.api");
	public static final String ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static final String AUTH_URL = "https://api.instagram.com/oauth/authorize/";
	public static final String TOKEN_URL = "https://api.instagram.com/oauth/access_token";
	public static final String OEMBED_URL = API_BASE == null ? "http://api.instagram.com/oembed?url="
			: API_BASE + "/oembed?url=";
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	public static final String REDIRECT_URI = "sonth://downloadinsta";
	public static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
	public static final String DEMO_URL = "http://instagram.com/p/x-kVOEjiVq/";
	/**
	 * There is no trailing slash, so callers append paths that start with one, such as "/media/".
	 */
	public static final String API_URL = API_BASE == null ? "https://api.instagram.com/v1"
			: API_BASE + "/v1";
	public static final String APPNEXT_ID = "YOUR_APPNEXT_ID";
}
