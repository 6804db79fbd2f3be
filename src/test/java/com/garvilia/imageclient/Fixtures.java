package com.garvilia.imageclient;

import com.garvilia.imageclient.domain.ImageClient;
import com.garvilia.imageserver.ImageServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * The stand-in image server, started once per test run, and the files that tests scan and attach.
 */
public class Fixtures {

	private static boolean serverStarted = false;

	/** Starts the server on a free port (config.port) and makes the next request discover it. */
	public static synchronized void startServer() throws Exception {
		if (!serverStarted) {
			System.setProperty("config.port", String.valueOf(freePort()));
			ImageServer.main(new String[] {System.getProperty("config.port"), "stubs/imageserver.properties"});
			serverStarted = true;
		}
		ImageClient.setServiceURL(null);
	}

	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Fills the stand-in scanner's tray with a one-page and a two-page PDF and a JPEG. */
	public static File fillTray(File tray) throws Exception {
		pdf(new File(tray, "page1.pdf"), 1);
		pdf(new File(tray, "page2.pdf"), 2);
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(tray, "photo.jpg"));
		System.setProperty("scanner.tray", tray.getPath());
		return tray;
	}

	public static File pdf(File file, int pages) throws Exception {
		try (PDDocument pdf = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				pdf.addPage(new PDPage());
			}
			pdf.save(file);
		}
		return file;
	}

	/** The existing files that the scan's messages name: the scanned files and the files to import. */
	public static List<File> filesNamedIn(String messages) {
		List<File> files = new ArrayList<>();
		for (String line : messages.split("\n\r")) {
			File file = new File(line.trim());
			if (file.isAbsolute() && file.isFile()) {
				files.add(file);
			}
		}
		return files;
	}
}
