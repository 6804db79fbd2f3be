/*
 * Exercises ImageClient against the image server that Fixtures starts. The tests cover an upload
 * of two files read back from the same source, default path lookup, a rejected upload, and
 * failures that surface as ImageClientException. Some tests replace the static command handler or
 * service URL. @After puts a fresh ImageClientCommandHandler back, and each setUp goes through
 * Fixtures.startServer, which resets the service URL to null.
 */
package com.garvilia.imageclient.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garvilia.imageclient.Fixtures;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File first;
	private File second;

	@Before
	public void setUp() throws Exception {
		Fixtures.startServer();
		first = tmp.newFile("first.pdf");
		second = tmp.newFile("second.jpg");
		// A fixed seed gives the first file the same 300 arbitrary bytes each run, so the byte
		// comparison after upload is repeatable.
		byte[] bytes = new byte[300];
		new Random(1).nextBytes(bytes);
		Files.write(first.toPath(), bytes);
		Files.write(second.toPath(), "second".getBytes());
	}

	@After
	public void restoreHandler() {
		ImageClient.setCommandHandler(new ImageClientCommandHandler());
	}

	@Test
	public void uploadedFilesComeBackFromTheSourceWithTheirBytes() throws Exception {
		ImageClient client = new ImageClient();
		client.setSourceType(SourceTypes.TIMS);
		client.setSourceKey("upload");
		client.setTitle("Report");
		client.setSelectedItemSecurityRole("Detectives");
		client.setORI("OR0000001");

		// By the time this returns, the null URL set by startServer has been resolved to the
		// server's service address.
		assertTrue(client.handleSelectedImages(Arrays.asList(first.getPath(), second.getPath())));
		assertTrue(ImageClientCommandHandler.getService().endsWith("/imageservice"));

		HashMap<String, HashMap<String, Object>> images = new ImageClient().getImagesFromSource(SourceTypes.TIMS, "upload");
		assertEquals(2, images.size());
		for (HashMap<String, Object> image : images.values()) {
			// Titles get a 1-based position suffix in list order, so Report 1 is the first file
			// and Report 2 the second.
			File file = image.get("Title").equals("Report 1") ? first : second;
			assertEquals(file.getName(), image.get("FileName"));
			assertArrayEquals(Files.readAllBytes(file.toPath()), (byte[]) image.get("ImageData"));
			assertEquals("Detectives", image.get("Role"));
			assertEquals("OR0000001", image.get("ORI"));
		}
		// Another key under the same source type gives an empty map, not an error.
		assertTrue(new ImageClient().getImagesFromSource(SourceTypes.TIMS, "other").isEmpty());
	}

	@Test
	public void defaultPathsAreLookedUpByTheFirstParameter() throws Exception {
		ImageClient client = new ImageClient();
		assertEquals(Arrays.asList("/images/tims"), client.getDefaultImagePath(Arrays.<Object>asList("TIMS")));
		assertEquals(Arrays.asList("/documents/tims"), client.getDefaultDocumentPath(Arrays.<Object>asList("TIMS")));
		assertThrows(ImageClientException.class, () -> client.getDefaultImagePath(Arrays.<Object>asList("NONE")));
	}

	@Test
	public void aRejectedUploadStopsAtThatFile() throws Exception {
		List<Object> sent = new ArrayList<>();
		// Records the third element of each request's data, which the assertion shows is the file
		// name, and answers success with a payload of false.
		ImageClient.setCommandHandler(new ImageClientCommandHandler() {
			@Override
			public ImageClientResponse processCommand(ImageClientRequest request) {
				sent.add(((List<?>) request.getRequestData()).get(2));
				ImageClientResponse response = new ImageClientResponse();
				response.setSuccess(true);
				response.setResponse(false);
				return response;
			}
		});
		// The false payload for the first file ends the uploads, so only its name is sent and the
		// call returns false.
		assertFalse(new ImageClient().handleSelectedImages(Arrays.asList(first.getPath(), second.getPath())));
		assertEquals(Arrays.asList(first.getName()), sent);
	}

	@Test
	public void anUnreadableFileOrNoServiceIsAnImageClientException() throws Exception {
		ImageClient client = new ImageClient();
		String missing = new File(tmp.getRoot(), "missing.pdf").getPath();
		// A file that does not exist is reported as ImageClientException.
		assertThrows(ImageClientException.class, () -> client.handleSelectedImages(Arrays.asList(missing)));

		// freePort returns a port it has just closed, so nothing listens there and the request
		// cannot connect.
		ImageClient.setServiceURL("https://localhost:" + Fixtures.freePort() + "/imageservice");
		assertThrows(ImageClientException.class, () -> client.getImagesFromSource(SourceTypes.TIMS, "upload"));
	}
}
