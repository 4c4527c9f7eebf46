/*
 * Checks the Recent page, which lists the files in Insta/Videos and Insta/Images. start creates
 * one file in each folder before the activity is built, so both lists show them from the first
 * draw, then switches to the Recent tab. list finds a list inside fragment 2. row idles the main
 * looper so the list draws its rows before the first row is read.
 */
package com.rallevel.instadownload;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calreria.instadownload.media.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Recent page over files made in Insta/Videos and Insta/Images of external storage. */
@RunWith(RobolectricTestRunner.class)
public class RecentDownloadTest {
	private MainActivity activity;
	private File video;
	private File image;

	@Before
	public void start() throws Exception {
		// Created before the activity is built, so the page reads them when its lists are first
		// filled.
		video = saved("Insta/Videos/clip.mp4");
		image = saved("Insta/Images/photo.png");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.tvRecent).performClick();
	}

	private static File saved(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		// createNewFile returns false when the file already exists, so this asserts the file is
		// new.
		assertTrue(file.createNewFile());
		return file;
	}

	private ListView list(int id) {
		// Fragment 2 is the Recent page, matching the Recent tab's page index.
		return (ListView) activity.fragments.get(2).getView().findViewById(id);
	}

	/** The row of the list's first file, as the list draws it. */
	private View row(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return list(id).getChildAt(0);
	}

	@Test
	public void listsShowTheSavedFilesByName() {
		assertEquals(1, list(R.id.lvVideoList).getCount());
		assertEquals("clip.mp4", ((TextView) row(R.id.lvVideoList).findViewById(R.id.tvFileName)).getText().toString());
		assertEquals(1, list(R.id.lvImageList).getCount());
		// The image list's adapter items are Media objects, whose file name is the bare name
		// without folders.
		assertEquals("photo.png", ((Media) list(R.id.lvImageList).getAdapter().getItem(0)).getFileName());
	}

	@Test
	public void openAndShareStartIntentsForTheFile() {
		row(R.id.lvVideoList).findViewById(R.id.btnOpen).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(video), open.getData());
		assertEquals("video/*", open.getType());

		row(R.id.lvImageList).findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share wraps an ACTION_SEND in a chooser; the inner intent carries the image as its
		// stream.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteRemovesTheFileOnlyAfterOk() {
		row(R.id.lvImageList).findViewById(R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("DELETE IMAGE", shadowOf(confirm).getTitle().toString());
		// Cancel keeps both the file and its row.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(image.exists());
		assertEquals(1, list(R.id.lvImageList).getCount());

		row(R.id.lvImageList).findViewById(R.id.btnDelete).performClick();
		// OK deletes the file, toasts and empties the image list, while the video list is left
		// alone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(image.exists());
		assertEquals("SUCCESSFULLY DELETED", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(R.id.lvImageList).getCount());
		assertEquals(1, list(R.id.lvVideoList).getCount());
	}

	@Test
	public void firstRunMakesTheEmptyFolders() {
		File insta = video.getParentFile().getParentFile();
		// Files first, then their folders, then Insta, since File.delete fails on a directory that
		// still has entries.
		for (File file : new File[] { video, image, video.getParentFile(), image.getParentFile(), insta }) {
			assertTrue(file.delete());
		}
		// Refilling the page recreates both folders and then lists nothing.
		activity.updateRecentDownloadFragment();
		assertTrue(video.getParentFile().isDirectory());
		assertTrue(image.getParentFile().isDirectory());
		assertEquals(0, list(R.id.lvVideoList).getCount());
	}

	@Test
	public void completedDownloadRedrawsTheLists() throws Exception {
		saved("Insta/Videos/new.mp4");
		// The download-complete broadcast makes the page reread its folders, so the added file
		// gives 2 videos.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list(R.id.lvVideoList).getCount());
		assertEquals("SUCCESSFULLY DOWNLOAD", ShadowToast.getTextOfLatestToast());
	}
}
