package com.calreria.instadownload.loader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Keeps each image it shows as a file in the app's cache folder, named after its URL.
 */
public class ImageLoader {
	private File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/**
	 * Fetches the image on the calling thread unless it is cached already, shows it in imageView
	 * and returns the cached file's path; returns an empty string when the fetch fails.
	 */
	public String displayImage(String url, ImageView imageView) {
		// The name is the URL's hash in hex, so a hash of 255 gives "ff". Two URLs with equal
		// hashes share one file, and the second shows the first one's image.
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
		if (!file.exists()) {
			try (InputStream in = new URL(url).openStream()) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}
		// decodeFile gives null for a file it cannot decode, and setImageBitmap(null) leaves the
		// view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		return file.getPath();
	}

	/**
	 * Only files directly inside the images folder are removed; the folder itself stays.
	 */
	public void clearCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
