package com.calreria.instadownload.media;

/**
 * A saved file as the recent lists show it: its name and its full path.
 */
public class Media {
	private String fileName;
	private String filePath;

	/**
	 * Both values are stored as given; nothing checks that the name belongs to the path.
	 */
	public Media(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}
}
