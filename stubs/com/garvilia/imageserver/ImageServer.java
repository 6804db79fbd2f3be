/*
 * Stand-in for the image service and the config service's catalog, one HTTPS server on one port
 * (key store from javax.net.ssl.keyStore). Uploads are kept in memory per (source, key); default
 * paths and the catalog come from a settings file (stubs/imageserver.properties).
 * Start: ImageServer <port> <settings file>.
 */
package com.garvilia.imageserver;

import com.garvilia.imageclient.domain.ImageClientCommands;
import com.garvilia.imageclient.domain.ImageClientRequest;
import com.garvilia.imageclient.domain.ImageClientResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLContext;

public class ImageServer {

	/** Names of the ten positional fields of an AddImagesToSource request. */
	private static final String[] FIELDS = {"Source", "Key", "FileName", "ImageData", "SequenceNumber",
			"Title", "ImageDate", "Role", "TableId", "ORI"};

	private final Properties settings;
	private final HashMap<List<Object>, HashMap<String, HashMap<String, Object>>> images = new HashMap<>();
	private int imageCount = 0;

	private ImageServer(Properties settings) {
		this.settings = settings;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args[1])) {
			settings.load(in);
		}
		ImageServer imageServer = new ImageServer(settings);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/catalog", imageServer::catalog);
		// Every service path in the catalog is served by the image service.
		Set<String> servicePaths = new HashSet<>();
		for (String name : settings.stringPropertyNames()) {
			String path = settings.getProperty(name);
			if (name.startsWith("catalog.") && servicePaths.add(path)) {
				server.createContext(path, imageServer::service);
			}
		}
		server.start();
		System.out.println("Image server listening on https://localhost:" + args[0]);
	}

	/** Answers name=path lines for the settings catalog.<key>.<name>=<path>; 404 for an unknown key. */
	private void catalog(HttpExchange exchange) throws IOException {
		String key = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^key=", "");
		String prefix = "catalog." + key + ".";
		StringBuilder paths = new StringBuilder();
		for (String name : settings.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				paths.append(name.substring(prefix.length())).append('=').append(settings.getProperty(name)).append('\n');
			}
		}
		System.out.println("catalog " + key + ": " + (paths.length() == 0 ? "unknown key" : "found"));
		reply(exchange, paths.length() == 0 ? 404 : 200, paths.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized void service(HttpExchange exchange) throws IOException {
		ImageClientRequest request;
		try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
			request = (ImageClientRequest) in.readObject();
		} catch (IOException | ClassNotFoundException | ClassCastException ex) {
			System.out.println("bad request: " + ex);
			reply(exchange, 400, new byte[0]);
			return;
		}
		ImageClientResponse response = answer(request.getRequestType(), (List<?>) request.getRequestData());
		System.out.println(request.getRequestType() + ": " + (response.isSuccess() ? "ok" : response.getFailReason()));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(body)) {
			out.writeObject(response);
		}
		reply(exchange, 200, body.toByteArray());
	}

	private ImageClientResponse answer(String type, List<?> data) {
		ImageClientResponse response = new ImageClientResponse();
		if (ImageClientCommands.ADD_IMAGES_TO_SOURCE.equals(type)) {
			HashMap<String, Object> image = new HashMap<>();
			for (int i = 0; i < FIELDS.length; i++) {
				image.put(FIELDS[i], data.get(i));
			}
			images.computeIfAbsent(Arrays.asList(data.get(0), data.get(1)), k -> new HashMap<>())
					.put(String.valueOf(++imageCount), image);
			response.setResponse(true);
		} else if (ImageClientCommands.GET_IMAGES_FROM_SOURCE.equals(type)) {
			response.setResponse(images.getOrDefault(Arrays.asList(data.get(0), data.get(1)), new HashMap<>()));
		} else if (ImageClientCommands.GET_DEFAULT_IMAGE_PATH.equals(type)
				|| ImageClientCommands.GET_DEFAULT_DOCUMENT_PATH.equals(type)) {
			// Settings <request type>.<first parameter>=<path>[,<path>...]
			String paths = settings.getProperty(type + "." + data.get(0));
			if (paths == null) {
				response.setFailReason("No " + type + " for " + data.get(0));
				return response;
			}
			response.setResponse(new ArrayList<>(Arrays.asList(paths.split(","))));
		} else {
			response.setFailReason("Unknown request type: " + type);
			return response;
		}
		response.setSuccess(true);
		return response;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
