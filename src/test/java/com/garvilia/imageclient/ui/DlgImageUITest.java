/*
 * Drives DlgImageUI, and the DlgTwainUI it opens, through their private fields read by reflection.
 * They run against the image server from Fixtures and a scanner tray of files. Swing changes run
 * on the event thread through onEdt. Actions that open a modal box are posted with invokeLater
 * instead, because the test thread must stay free to find and close the box. Each test uses its
 * own source key from the clock, so uploads kept by the server from earlier tests never appear in
 * stored(), and @After disposes every window.
 */
package com.garvilia.imageclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvilia.imageclient.Fixtures;
import com.garvilia.imageclient.domain.ImageClient;
import com.garvilia.imageclient.domain.SourceTypes;
import com.garvilia.twainclient.api.ScanTypes;
import com.garvilia.twainclient.api.TwainClientAPI;
import com.garvilia.twainclient.ui.DlgTwainUI;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dialogs as DlgImageUI.main joins them, against the stand-in image server and scanner.
 */
public class DlgImageUITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final String key = "record-" + System.nanoTime();
	private final ImageClient client = new ImageClient();
	private final TwainClientAPI twainAPI = new TwainClientAPI();
	private DlgImageUI dialog;

	@Before
	public void openDialog() throws Exception {
		Fixtures.startServer();
		client.setSourceType(SourceTypes.TIMS);
		client.setSourceKey(key);
		// Two roles give the confidential box three entries, with the blank one first.
		client.setItemSecurityRoles(new LinkedList<>(Arrays.asList("Detectives", "Records")));
		client.setFileFilterDescription("PDF Documents");
		// Only the PDF extension passes the chooser's filter, compared ignoring case.
		client.setFileFilters(new String[] {"PDF"});
		// PDF scans are merged by default, which is why the scan test expects a single stored
		// image.
		twainAPI.setScanType(ScanTypes.PDF);
		// The dialog is built and configured on the event thread, as Swing requires.
		onEdt(() -> {
			dialog = new DlgImageUI(new JFrame(), true);
			dialog.setTwainClientAPI(twainAPI);
			dialog.setImageClient(client);
			dialog.setFileFilter();
			dialog.setCboConfidentialGroups();
			return null;
		});
	}

	@After
	public void closeWindows() throws Exception {
		onEdt(() -> {
			// This covers the JFrame parents and any message box a failed test left open.
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/** Runs on the event thread and waits; works while a modal dialog is up, too. */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		// If the task throws, get rethrows it wrapped in an ExecutionException, failing the test
		// on this thread.
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeLater(future);
		return future.get();
	}

	private static <T extends Window> T waitForWindow(Class<T> type, String title) throws Exception {
		// Polls up to 200 times at 50 ms, about 10 seconds; the cast to JDialog happens only when
		// a title is given.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()
						&& (title == null || title.equals(((JDialog) window).getTitle()))) {
					return type.cast(window);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getSimpleName() + " " + title);
	}

	/** Closes the message box with that title and returns its message. */
	private static Object closeMessageBox(String title) throws Exception {
		JDialog box = waitForWindow(JDialog.class, title);
		// Looks for an error-type JOptionPane inside the box by its MessageType getter, so a box
		// of another type yields null here.
		Object message = SwingUtils.getDescendantOfType(JOptionPane.class, box, "MessageType",
				JOptionPane.ERROR_MESSAGE).getMessage();
		// Disposing on the event thread ends the modal box, letting the posted action that opened
		// it carry on.
		onEdt(() -> {
			box.dispose();
			return null;
		});
		return message;
	}

	private HashMap<String, HashMap<String, Object>> stored() throws Exception {
		// A fresh client with no title or role still reads the same source, so it sees exactly
		// what the dialog stored under key.
		return new ImageClient().getImagesFromSource(SourceTypes.TIMS, key);
	}

	@Test
	public void attachUploadsTheChosenFilesUnderTheTitleAndRole() throws Exception {
		File[] files = {Fixtures.pdf(tmp.newFile("a.pdf"), 1), Fixtures.pdf(tmp.newFile("b.pdf"), 1)};
		// The server is queried right after this task, relying on approveSelection finishing the
		// upload on the event thread before it returns.
		onEdt(() -> {
			((JTextField) field(dialog, "txtTitle")).setText("Case");
			((JComboBox<?>) field(dialog, "cboConfidentialGroups")).setSelectedItem("Records");
			JFileChooser chooser = field(dialog, "fileChooser");
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
			return null;
		});

		Map<String, HashMap<String, Object>> byTitle = new HashMap<>();
		for (HashMap<String, Object> image : stored().values()) {
			byTitle.put((String) image.get("Title"), image);
			assertEquals("Records", image.get("Role"));
		}
		// Titles follow selection order, so a.pdf becomes Case 1 and b.pdf Case 2.
		assertEquals("a.pdf", byTitle.get("Case 1").get("FileName"));
		assertEquals("b.pdf", byTitle.get("Case 2").get("FileName"));
		// A successful attach disposes the dialog.
		assertFalse(dialog.isDisplayable());
	}

	@Test
	public void attachRefusesABlankTitleOrNoFilesAndShowsAServiceError() throws Exception {
		JFileChooser chooser = field(dialog, "fileChooser");
		JTextField title = field(dialog, "txtTitle");
		// Posted rather than awaited, because the modal ERROR box would block onEdt until closed.
		SwingUtilities.invokeLater(chooser::approveSelection);
		assertEquals("You must enter a Title.", closeMessageBox("ERROR"));

		// With a title now set but no file selected, the next check fires, and nothing reaches the
		// server.
		SwingUtilities.invokeLater(() -> {
			title.setText("Case");
			chooser.approveSelection();
		});
		assertEquals("You did not select any files to attach.", closeMessageBox("ERROR"));
		assertTrue(stored().isEmpty());

		// A closed port makes the upload fail; service errors come in a box titled Error, unlike
		// the ERROR title of the input checks.
		ImageClient.setServiceURL("https://localhost:" + Fixtures.freePort() + "/imageservice");
		File file = Fixtures.pdf(tmp.newFile("a.pdf"), 1);
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFiles(new File[] {file});
			chooser.approveSelection();
		});
		assertTrue(String.valueOf(closeMessageBox("Error")).startsWith("Service return object"));
		// Waits up to 100 times 50 ms for the dialog to stop being displayable, then checks that
		// refreshing was restored after the failed upload.
		for (int i = 0; i < 100 && dialog.isDisplayable(); i++) {
			Thread.sleep(50);
		}
		assertTrue(client.getRefreshView());
	}

	@Test
	public void confidentialGroupsListTheRolesAfterABlankEntryOrHide() throws Exception {
		JComboBox<?> box = field(dialog, "cboConfidentialGroups");
		JLabel label = field(dialog, "lblConfidential");
		// Two roles plus the leading blank entry make three items.
		assertEquals(3, box.getItemCount());
		assertEquals("", box.getItemAt(0));
		assertEquals("Records", box.getItemAt(2));
		assertTrue(box.isVisible() && label.isVisible());

		// A null role list hides both the label and the box.
		client.setItemSecurityRoles(null);
		onEdt(() -> {
			dialog.setCboConfidentialGroups();
			return null;
		});
		assertFalse(box.isVisible() || label.isVisible());
	}

	@Test
	public void theChooserOffersOnlyTheFilterFilesFromTheStartFolderAndEscapeCloses() throws Exception {
		JFileChooser chooser = field(dialog, "fileChooser");
		// Extensions match in any case, and folders always pass so the chooser can still navigate.
		assertTrue(chooser.accept(new File("scan.PDF")));
		assertFalse(chooser.accept(new File("photo.jpg")));
		assertTrue(chooser.accept(tmp.getRoot()));
		assertEquals("PDF Documents", chooser.getFileFilter().getDescription());

		// Called off the event thread, and the chooser's folder must change before the next line
		// reads it.
		dialog.setDirectory(tmp.getRoot().getPath());
		assertEquals(tmp.getRoot(), chooser.getCurrentDirectory());

		JTextField title = field(dialog, "txtTitle");
		onEdt(() -> {
			title.setText("Case");
			dialog.setDefaults();
			// Fires the action bound to Escape on the root pane, as a key press would; setDefaults
			// has already emptied the title.
			dialog.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)).actionPerformed(null);
			return null;
		});
		assertEquals("", title.getText());
		assertFalse(dialog.isDisplayable());
	}

	@Test
	public void theTitleIsSpellCheckedWithTheUserAndAgencyWords() throws Exception {
		// Copies the dictionary resources into a folder, then adds user and agency lists of one
		// word each.
		File dictionaries = tmp.newFolder("dictionaries");
		for (String name : new String[] {"dictionaries.cnf", "dictionary_en.ortho"}) {
			try (InputStream in = getClass().getResourceAsStream("/" + name)) {
				Files.copy(in, new File(dictionaries, name).toPath());
			}
		}
		Files.write(new File(dictionaries, "UserDictionary_en.txt").toPath(), "quindle\n".getBytes());
		Files.write(new File(dictionaries, "AgencyDictionary_en.txt").toPath(), "zorblat\n".getBytes());
		// The path is passed with a trailing separator.
		client.setDictionaryPath(dictionaries.getPath() + "/");
		JTextField title = field(dialog, "txtTitle");

		onEdt(() -> {
			// setImageClient is called again now that the client carries a dictionary path.
			dialog.setImageClient(client);
			title.setText("zorblat quindle report qwxyzzt");
			return null;
		});
		// Highlights appear later than the text change, so this polls for up to about 10 seconds.
		for (int i = 0; i < 100 && title.getHighlighter().getHighlights().length == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, title.getHighlighter().getHighlights().length);
		// Only qwxyzzt is marked, because zorblat and quindle are in the agency and user lists. In
		// "zorblat quindle report qwxyzzt" that word starts at offset 23.
		assertEquals(23, title.getHighlighter().getHighlights()[0].getStartOffset());
	}

	@Test
	public void scanTakesTheTitleUploadsTheMergedPdfAndDeletesTheScan() throws Exception {
		// The tray holds a one-page PDF, a two-page PDF and a JPEG, and a PDF scan takes only the
		// two PDFs.
		Fixtures.fillTray(tmp.newFolder("tray"));
		onEdt(() -> {
			((JTextField) field(dialog, "txtTitle")).setText("Scanned");
			return null;
		});
		JButton scan = field(dialog, "btnScan");
		// Posted, since the Scan button opens the scan dialog, which is then found by type.
		SwingUtilities.invokeLater(scan::doClick);

		DlgTwainUI twainUI = waitForWindow(DlgTwainUI.class, null);
		// The scan dialog opens with the main dialog's title already filled in.
		assertEquals("Scanned", ((JTextField) field(twainUI, "txtTitle")).getText());
		onEdt(() -> {
			((JComboBox<?>) field(twainUI, "cboConfidentialGroups")).setSelectedItem("Detectives");
			((JButton) field(twainUI, "btnScan")).doClick();
			return null;
		});

		List<HashMap<String, Object>> images = new ArrayList<>(stored().values());
		// The one-page and two-page PDFs arrive as a single three-page image titled Scanned 1.
		assertEquals(1, images.size());
		assertEquals("Scanned 1", images.get(0).get("Title"));
		assertEquals("Detectives", images.get(0).get("Role"));
		try (PDDocument merged = PDDocument.load((byte[]) images.get(0).get("ImageData"))) {
			assertEquals(3, merged.getNumberOfPages());
		}
		// clearDirectory deleted every file the messages name, while txtMessages keeps the text
		// read before.
		assertTrue(Fixtures.filesNamedIn(twainAPI.getMessages()).isEmpty());
		assertTrue(((JTextArea) field(twainUI, "txtMessages")).getText().contains("Images scanned:"));
	}
}
