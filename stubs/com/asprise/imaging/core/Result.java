/*
 * Stand-in for the Asprise scanning library's Result: the files one scan saved.
 */
package com.asprise.imaging.core;

import java.io.File;
import java.util.List;

public class Result {

	private final List<File> imageFiles;

	public Result(List<File> imageFiles) {
		this.imageFiles = imageFiles;
	}

	public List<File> getImageFiles() {
		return imageFiles;
	}

	public int getImageCount() {
		return imageFiles.size();
	}
}
