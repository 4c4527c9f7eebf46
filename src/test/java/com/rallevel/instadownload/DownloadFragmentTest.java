package com.rallevel.instadownload;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import instagram.InstagramServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Download page against the Instagram stand-in, which serves a photo post and a video post. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
	/**
	 * Static because startInstagram fills it once and every test reads it to compare served bytes.
	 */
	private static File posts;
	private static String base;
	private MainActivity activity;

	@BeforeClass
	public static void startInstagram() throws Exception {
		posts = Files.createTempDirectory("posts").toFile();
		// A 4 by 4 RGB JPEG, so a poster width of 4 later shows the fetched file was decoded, not
		// a placeholder.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(posts, "photo.jpg"));
		// clip.jpg is the video post's poster; InstagramServer treats a code as an existing post
		// only when CODE.jpg exists.
		Files.copy(new File(posts, "photo.jpg").toPath(), new File(posts, "clip.jpg").toPath());
		// The presence of clip.mp4 makes the server describe clip as a video post; these few bytes
		// only have to exist.
		Files.write(new File(posts, "clip.mp4").toPath(), new byte[] { 0, 0, 0, 24 });
		base = "http://127.0.0.1:" + InstagramServer.start(0, posts).getAddress().getPort();
		System.setProperty("instadownload.api", base);
	}

	@Before
	public void start() {
		// Runs AsyncTask work on the calling thread, so a fetch started by a click finishes before
		// performClick returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Builds the post page link, e.g. code "photo" gives base + "/p/photo/", then idles the main
	 * looper so results posted to the UI are applied.
	 */
	private void check(String code) {
		((EditText) view(R.id.etLink)).setText(base + "/p/" + code + "/");
		view(R.id.btnCheckURL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the dialog so a caller can check whether Save closed it.
	 */
	private Dialog nameDialog(int button, String name) {
		view(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etFileName)).setText(name);
		dialog.findViewById(R.id.btnSave).performClick();
		return dialog;
	}

	@Test
	public void linkFieldSwitchesBetweenCopyDemoAndCheck() {
		// With the link field empty, only the copy-demo button is visible; any text swaps it for
		// the Check button.
		assertEquals(View.VISIBLE, view(R.id.btnCopyDemoURL).getVisibility());
		assertEquals(View.GONE, view(R.id.btnCheckURL).getVisibility());
		((EditText) view(R.id.etLink)).setText("x");
		assertEquals(View.GONE, view(R.id.btnCopyDemoURL).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btnCheckURL).getVisibility());
	}

	@Test
	public void copyDemoUrlFillsTheClipboard() {
		view(R.id.btnCopyDemoURL).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://instagram.com/p/x-kVOEjiVq/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copy to Clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pasteChecksTheLinkOnlineAndToastsOffline() {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("link", base + "/p/photo/"));
		view(R.id.btnPaste).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(base + "/p/photo/", ((TextView) view(R.id.etLink)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.btnSaveImage).getVisibility());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks both mobile and Wi-Fi as disconnected, so the second paste finds no connected
		// network.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		clipboard.setPrimaryClip(ClipData.newPlainText("link", base + "/p/clip/"));
		view(R.id.btnPaste).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No network connected!", ShadowToast.getTextOfLatestToast());
		// Still GONE as the photo check left it; a check of the clip link that went through would
		// have made it visible.
		assertEquals(View.GONE, view(R.id.btnSaveVideo).getVisibility());
	}

	@Test
	public void checkShowsPosterAndButtonsByPostType() throws Exception {
		check("photo");
		ImageView poster = (ImageView) view(R.id.ivPoster);
		assertEquals(4, ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth());
		// ImageLoader keeps its files in cache/images, so exactly one file there, byte-identical
		// to photo.jpg, means the poster went through that cache.
		File[] cached = new File(activity.getCacheDir(), "images").listFiles();
		assertEquals(1, cached.length);
		assertArrayEquals(Files.readAllBytes(new File(posts, "photo.jpg").toPath()), Files.readAllBytes(cached[0].toPath()));
		assertEquals(View.VISIBLE, view(R.id.btnSaveImage).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btnRepost).getVisibility());
		assertEquals(View.GONE, view(R.id.btnSaveVideo).getVisibility());
		// Not VISIBLE allows either GONE or INVISIBLE for the play icon of a photo post.
		assertNotEquals(View.VISIBLE, view(R.id.ivPlay).getVisibility());

		check("clip");
		assertEquals(View.VISIBLE, view(R.id.ivPlay).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btnSaveVideo).getVisibility());

		// The server has no missing.jpg and answers 404, so the page shows invalid_url and hides
		// all three action buttons.
		check("missing");
		assertEquals(R.drawable.invalid_url, shadowOf(poster.getDrawable()).getCreatedFromResId());
		for (int id : new int[] { R.id.btnSaveImage, R.id.btnSaveVideo, R.id.btnRepost }) {
			assertEquals(View.GONE, view(id).getVisibility());
		}
	}

	@Test
	public void saveEnqueuesTheChosenLinkUnderTheGivenName() {
		// A video post shows both save buttons, so one check covers the image and video requests.
		check("clip");
		ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		view(R.id.btnSaveImage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("default", ((TextView) dialog.findViewById(R.id.etFileName)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.tvFolderPath)).getText().toString().endsWith("/Insta/"));
		// Cancel closes the dialog without queuing a download, so the request count stays 0.
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, downloads.getRequestCount());

		nameDialog(R.id.btnSaveImage, "frame");
		nameDialog(R.id.btnSaveVideo, "movie");
		File external = Environment.getExternalStorageDirectory();
		DownloadManager.Request image = downloads.getRequest(0);
		assertEquals(Uri.parse(base + "/clip.jpg"), shadowOf(image).getUri());
		// The image is saved with a .png name, although the server sends clip.jpg.
		assertEquals(Uri.fromFile(new File(external, "Insta/Images/frame.png")), shadowOf(image).getDestination());
		DownloadManager.Request video = downloads.getRequest(1);
		assertEquals(Uri.parse(base + "/clip.mp4"), shadowOf(video).getUri());
		assertEquals(Uri.fromFile(new File(external, "Insta/Videos/movie.mp4")), shadowOf(video).getDestination());

		// An empty name still closes the dialog, but it toasts and queues nothing, so the count
		// stays at the 2 from above.
		assertFalse(nameDialog(R.id.btnSaveVideo, "").isShowing());
		assertEquals("No name! try again", ShadowToast.getTextOfLatestToast());
		assertEquals(2, downloads.getRequestCount());
	}

	@Test
	public void repostSendsThePosterToInstagramOrOpensItsMarketPage() {
		check("photo");
		view(R.id.btnRepost).performClick();
		// With no Instagram app resolvable, Repost opens the Instagram market page.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.instagram.android"), market.getData());

		ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
		// Registering an activity with a MAIN/LAUNCHER filter makes the Instagram package
		// resolvable, so the next Repost sends instead.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(instagram);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
		view(R.id.btnRepost).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.instagram.android", send.getPackage());
		assertTrue(send.hasExtra(Intent.EXTRA_STREAM));

		// MediaStore's insert fails: the share still starts, without a stream.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
			public String getType(Uri uri) { return null; }
			// A null insert result is the failing case; the other methods give only the bare
			// answers ContentProvider requires.
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		view(R.id.btnRepost).performClick();
		send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
	}
}
