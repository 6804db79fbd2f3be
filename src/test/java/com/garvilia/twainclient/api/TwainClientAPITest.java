/*
 * Checks TwainClientAPI against a tray folder filled by Fixtures with a one-page PDF, a two-page
 * PDF and a JPEG. It covers merged, unmerged and JPEG imports, display mode and source selection.
 * setUp fixes the starting filename and the PDF scan type, and tearDown clears the scan directory
 * so copied files do not outlive a test.
 */
package com.garvilia.twainclient.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvilia.imageclient.Fixtures;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TwainClientAPITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final TwainClientAPI api = new TwainClientAPI();

	@Before
	public void setUp() throws Exception {
		// The folder name Tray becomes the name of the only scanner source.
		Fixtures.fillTray(tmp.newFolder("Tray"));
		api.setStartingFilename("merged");
		api.setScanType(ScanTypes.PDF);
	}

	@After
	public void tearDown() {
		api.clearDirectory();
	}

	@Test
	public void pdfPagesAreMergedIntoOneFileThatClearDirectoryDeletes() throws Exception {
		api.scanImages();

		List<String> imports = api.getImportFilenames();
		assertEquals(1, imports.size());
		// The merged file takes the starting filename plus .pdf, inside the image directory.
		assertEquals(new File(api.getImageDirectory(), "merged.pdf"), new File(imports.get(0)));
		try (PDDocument merged = PDDocument.load(new File(imports.get(0)))) {
			assertEquals(3, merged.getNumberOfPages());
		}
		assertTrue(api.getMessages().contains("Files have been merged into one file: " + imports.get(0)));
		// Two images were scanned, the PDFs, even though the merged file has three pages.
		assertEquals(2, api.getImageCount());

		List<File> files = Fixtures.filesNamedIn(api.getMessages());
		// The messages name three existing files, the two scanned PDFs and the merged one, and
		// clearDirectory must remove all of them.
		assertEquals(3, files.size());
		api.clearDirectory();
		for (File file : files) {
			assertFalse(file + " is left", file.exists());
		}
	}

	@Test
	public void unmergedPdfsAreImportedOneByOne() throws Exception {
		api.setMergeDocuments(false);
		api.scanImages();
		// Without merging, each of the two PDFs is queued on its own.
		assertEquals(2, api.getImportFilenames().size());
		assertTrue(api.getImportFilenames().get(0).endsWith(".pdf"));
	}

	@Test
	public void jpegScansImportEachJpeg() throws Exception {
		api.setScanType(ScanTypes.JPEG);
		api.scanImages();
		assertEquals(1, api.getImportFilenames().size());
		// Only photo.jpg matches the JPEG format.
		assertTrue(api.getImportFilenames().get(0).endsWith(".jpg"));
	}

	@Test
	public void displayModeQueuesNothingButStillReports() throws Exception {
		api.setDisplayScannedImage(true);
		api.scanImages();
		// In display mode nothing is queued, yet the messages still carry the import heading.
		assertTrue(api.getImportFilenames().isEmpty());
		assertTrue(api.getMessages().contains("File(s) to import:"));
	}

	@Test
	public void theTrayIsTheOneSourceAndAnotherNameIsNotScanned() throws Exception {
		// The tray folder's name is the only source listed.
		assertArrayEquals(new String[] {"Tray"}, api.getAllSourceNames());
		api.setTwainSourceName("Tray");
		api.scanImages();
		// Clears the first scan's files before the scan that must fail.
		api.clearDirectory();
		api.setTwainSourceName("Elsewhere");
		try {
			// The unknown source name is rejected, and its message reaches the caller.
			api.scanImages();
			fail("scanned from a source that is not there");
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("No such source: Elsewhere"));
		}
	}
}
