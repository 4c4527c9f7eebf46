/*
 * Static helpers for fetching Instagram media and managing the saved copies. getMediaLink turns a
 * shared post link into media URLs through an oEmbed lookup followed by an API media request.
 * download queues one URL with the system DownloadManager into Insta/Videos or Insta/Images under
 * external storage, and getFilesFromFolder, createMediaList and getThumbnail read those same
 * places back, so the folder names must stay in step. The int type argument means the same
 * everywhere: VIDEO selects the video folder or store, any other value the image one. The rest
 * covers clipboard, network, keyboard, display sizing and sharing to Instagram.
 */
package com.calreria.instadownload.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.calreria.instadownload.media.Media;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("NewApi")
public class Utils {
	final static int VIDEO = 0;

	/**
	 * Builds the destination from fileName plus a fixed extension, e.g. "abc" with VIDEO becomes
	 * <external storage>/Insta/Videos/abc.mp4; any other type saves as Insta/Images/abc.png
	 * whatever the source format.
	 */
	public static long download(Activity mActivity,
			DownloadManager downloadManager, String url, String fileName,
			int typeSave) {
		DownloadManager systemDownloadManager = (DownloadManager) mActivity
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);

		if (typeSave == VIDEO) {
			// new File(parent, child) resolves the leading slash under the parent, so the file
			// lands inside external storage, not at the filesystem root.
			request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
					"/Insta/Videos/" + fileName + ".mp4")));
		} else {
			request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
					"/Insta/Images/" + fileName + ".png")));
		}
		// Both calls exist only from API 11; scanning lets MediaStore index the file, which the
		// path lookup in getThumbnail depends on.
		if (checkAllowedAndroidVersion()) {
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		// Returns the id DownloadManager assigns; the transfer itself runs asynchronously after
		// this returns.
		return systemDownloadManager.enqueue(request);
	}

	public static boolean checkAllowedAndroidVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Finds the MediaStore row whose DATA column equals path exactly and asks the thumbnail store
	 * for that row id; returns null when no row matches or the query gives no cursor.
	 */
	public static Bitmap getThumbnail(ContentResolver cr, String path, int type)
			throws Exception {

		Cursor cursor = null;
		Bitmap bitmap = null;
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if (type == VIDEO) {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}

		String[] projection = new String[] { MediaStore.MediaColumns._ID };

		cursor = cr.query(uri, projection, MediaStore.MediaColumns.DATA + "=?",
				new String[] { path }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			// The cursor is closed before the thumbnail call and on the no-match path below, so it
			// is released on either path.
			cursor.close();
			// MICRO_KIND: 96 x 96
			if (type == VIDEO) {
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
						MediaStore.Video.Thumbnails.MICRO_KIND, null);
			} else {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
			}
			return bitmap;
		}
		if (cursor != null) {
			cursor.close();
		}
		return bitmap;
	}

	public static String getExtensionFromUrl(String url) {
		return url.substring(url.lastIndexOf("."));
	}

	public static File[] getFilesFromFolder(final int type) {
		File folder;
		if (type == VIDEO) {
			folder = new File(Environment.getExternalStorageDirectory(),
					"/Insta/Videos");
		} else {
			folder = new File(Environment.getExternalStorageDirectory(),
					"/Insta/Images");
		}
		if (folder != null && !folder.exists()) {
			// mkdirs also creates Insta itself on the first run.
			folder.mkdirs();
		}
		// listFiles returns null if the path is not a directory or cannot be read.
		return folder.listFiles();
	}

	/**
	 * Returns null when the folder cannot be listed, otherwise one Media per entry in listFiles
	 * order, with no filtering by extension or file kind.
	 */
	public static ArrayList<Media> createMediaList(int type) {
		File[] files = getFilesFromFolder(type);
		ArrayList<Media> listMedia = null;
		if (files != null) {
			listMedia = new ArrayList<Media>(files.length);
			for (int i = 0; i < files.length; i++) {
				File media = files[i];
				if (media != null) {
					Media thisMedia = new Media(media.getName(),
							media.getPath());
					listMedia.add(thisMedia);
				}
			}
			return listMedia;
		} else {
			return listMedia;
		}

	}

	/**
	 * Fetches the page with Jsoup and returns the content of the first og:image meta tag; returns
	 * null if there is none, the URL is malformed or the request fails.
	 */
	public static String getLinkPoster(String linkShare) {
		String linkPoster = null;
		org.jsoup.nodes.Document doc;
		try {
			doc = Jsoup.connect(linkShare).get();
			Elements elements = doc
					.select("meta[property=og:image]");
			if (elements != null) {
				Element element = elements.first();
				if (element != null) {
					linkPoster = element.attr("content");
				}
			}
			return linkPoster;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab", which JSON parsing tolerates;
	 * on an IOException the text read so far is returned.
	 */
	public static String streamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String returnValue = "";
		String line;

		try {
			while ((line = reader.readLine()) != null) {
				returnValue += line;
			}
			reader.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Returns null on any failure instead of a partial map, since every exception, including a
	 * ClassCastException from getContent, lands in the single catch.
	 */
	public static HashMap<String, String> getMediaLink(String linkShare) {
		HashMap<String, String> mediaLink = new HashMap<String, String>();

		try {
			URL url = new URL(Constants.OEMBED_URL + linkShare);
			// mediaID holds in turn the oEmbed body, the media id, the API body and finally the
			// media type.
			String mediaID = streamToString((InputStream) url.getContent());
			JSONObject obj = (JSONObject) new JSONTokener(mediaID).nextValue();
			mediaID = obj.getString("media_id");
			url = new URL(Constants.API_URL + "/media/" + mediaID
					+ "?access_token=" + Constants.ACCESS_TOKEN);
			mediaID = streamToString((InputStream) url.getContent());
			JSONObject responseObj = (JSONObject) new JSONTokener(mediaID)
					.nextValue();
			JSONObject dataObj = responseObj.getJSONObject("data");
			mediaID = dataObj.getString("type");

			String standardResolution;
			String thumbnail;
			String lowResolution;
			// Any type other than "image" is read as a video; if that response has no "videos"
			// object, getJSONObject throws and the whole method returns null.
			if (mediaID.equals("image")) {
				JSONObject mediaObj = dataObj.getJSONObject("images");
				lowResolution = mediaObj.getJSONObject("low_resolution")
						.getString("url");
				thumbnail = mediaObj.getJSONObject("thumbnail").getString("url");
				standardResolution = mediaObj.getJSONObject("standard_resolution")
						.getString("url");
				mediaLink.put("low_resolution", lowResolution);
				mediaLink.put("thumbnail", thumbnail);
				mediaLink.put("standard_resolution", standardResolution);
				mediaLink.put("media_type", mediaID);
			} else {
				JSONObject mediaObj = dataObj.getJSONObject("videos");
				lowResolution = mediaObj.getJSONObject("low_bandwidth")
						.getString("url");
				thumbnail = mediaObj.getJSONObject("low_resolution").getString(
						"url");
				standardResolution = mediaObj.getJSONObject("standard_resolution")
						.getString("url");
				// Video maps use different keys from image maps: low_bandwidth, low_resolution and
				// standard_resolution, so callers must check media_type before picking a key.
				mediaLink.put("low_bandwidth", lowResolution);
				mediaLink.put("low_resolution", thumbnail);
				mediaLink.put("standard_resolution", standardResolution);
				mediaLink.put("media_type", mediaID);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mediaLink = null;
		}
		return mediaLink;
	}

	@SuppressLint("NewApi")
	public static String readFromClipboard(Context context) {
		String pasteContent = "";
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Gets the clipboard data from the clipboard
		ClipData clip = clipboard.getPrimaryClip();
		if (clip != null) {
			// Gets the first item from the clipboard data
			ClipData.Item item = clip.getItemAt(0);
			if (item != null && item.getText() != null) {
				pasteContent = item.getText().toString();
			}
		}
		return pasteContent;
	}

	public static boolean writeToClipboard(Context context, String text) {
		boolean isSuccess = true;
		try {
			ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The text serves as both the clip's label and its content.
			ClipData clip = android.content.ClipData.newPlainText(text, text);
			clipboard.setPrimaryClip(clip);
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Counts only a mobile or Wi-Fi network in the CONNECTED state, checking mobile first; a
	 * network still CONNECTING, other network types or any exception yield false.
	 */
	public static boolean checkNetworkState(Activity activity) {
		boolean status = false;
		try {

			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null
					&& netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (netInfo != null
						&& netInfo.getState() == NetworkInfo.State.CONNECTED)
					status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		Log.d("BUG", "STATUS: " + status);
		return status;
	}

	public static void closeSoftKeyboard(Activity mActivity) {
		// Sets the window's soft input mode to always hidden instead of dismissing a keyboard
		// through the input method service.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Takes three quarters of the smaller of width and half the height, with integer division: a
	 * 1080x1920 screen gives half height 960, so 960*3/4 = 720; 1920x1080 gives half height 540,
	 * so 405.
	 */
	public static int calculateImageSize(Activity mActivity){
		DisplayMetrics displayMetric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetric);
		int width = displayMetric.widthPixels;
		int height = displayMetric.heightPixels;
		height /= 2;
		int size;
		if (width > height){
			size = height * 3 / 4;
		}
		else{
			size = width * 3 / 4;
		}
		return size;
	}
	
	public static void postImage(Context context, String imagePath){
		// A null launch intent means Instagram is not installed, so the Play Store page is opened
		// instead.
		Intent installed = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
		if (installed != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");
            try {
				// The image is first copied into MediaStore so Instagram gets a content URI. If
				// that throws or fails, the share still starts without a stream.
				String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, "Posted by InstaDownload", "Share happy !");
				if (inserted != null) {
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse(inserted));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.d("NOTICE", "CAN'T SEND");
			}
            // The type is set even when no stream was attached, so Instagram still receives an
            // image share intent.
            share.setType("image/jpg");
            context.startActivity(share);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            context.startActivity(intent);
        }
	}
}
