/*
 * Stand-in for the Asprise scanning library's Imaging, which scans through TWAIN on Windows only.
 * The scanner is a paper tray: the folder named by the system property scanner.tray. It makes,
 * checks and grants no licence.
 */
package com.asprise.imaging.core;

import com.asprise.imaging.core.scan.twain.Source;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Imaging {

	private static long lastTimeStamp = 0;

	public Imaging(String appName, int unused) {
	}

	/**
	 * Copies each tray file of the request's "format" (by name order) to its "save_path", where
	 * ${TMP} is the temp folder, ${TMS} a unique time stamp, ${EXT} the extension and \ a path
	 * separator. The source is "select", "default" or the tray's name; the tray has no source UI.
	 */
	public Result scan(String request, String sourceName, boolean showSourceUI, boolean showViewer) {
		File tray = tray();
		if (!"select".equals(sourceName) && !"default".equals(sourceName) && !tray.getName().equals(sourceName)) {
			throw new IllegalArgumentException("No such source: " + sourceName);
		}
		String format = jsonString(request, "format");
		String savePath = jsonString(request, "save_path").replace("${TMP}", System.getProperty("java.io.tmpdir"))
				.replace("${EXT}", "." + format).replace('\\', File.separatorChar);
		File[] pages = tray.listFiles((dir, name) -> name.toLowerCase().endsWith("." + format));
		if (pages == null) {
			throw new IllegalStateException("No scanner: scanner.tray is not a folder: " + tray);
		}
		Arrays.sort(pages);
		List<File> scanned = new ArrayList<>();
		for (File page : pages) {
			File target = new File(savePath.replace("${TMS}", nextTimeStamp()));
			try {
				Files.copy(page.toPath(), target.toPath());
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
			scanned.add(target);
		}
		return new Result(scanned);
	}

	/** The one source, named after the tray folder; none when there is no tray. */
	public List<Source> scanListSources() {
		File tray = tray();
		return tray.isDirectory() ? Collections.singletonList(new Source(tray.getName())) : Collections.emptyList();
	}

	private static File tray() {
		return new File(System.getProperty("scanner.tray", ""));
	}

	private static synchronized String nextTimeStamp() {
		lastTimeStamp = Math.max(lastTimeStamp + 1, System.currentTimeMillis());
		return String.valueOf(lastTimeStamp);
	}

	/** The decoded value of the first "name" : "value" pair. */
	private static String jsonString(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find()) {
			throw new IllegalArgumentException("No " + name + " in the scan request");
		}
		return m.group(1).replaceAll("\\\\(.)", "$1");
	}
}
