/*
 * Stand-in for the config service's client. Where the config service is comes from the system
 * properties config.host, config.port and config.key; the service paths registered under a key
 * come from the catalog of the stand-in server (com.garvilia.imageserver.ImageServer) over HTTPS.
 */
package com.garvilia.appconfig.client;

import com.garvilia.appconfig.CoreServiceConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

public class ConfigClient {

	public static String getConfigHost() {
		return System.getProperty("config.host");
	}

	public static String getConfigPort() {
		return System.getProperty("config.port");
	}

	public static String getConfigKey() {
		return System.getProperty("config.key");
	}

	/**
	 * The catalog answers name=path lines; an unknown key is an HTTP error, thrown as IOException.
	 */
	public static CoreServiceConfig getCoreServiceConfig(String key) throws IOException {
		URL catalog = new URL("https://" + getConfigHost() + ":" + getConfigPort() + "/catalog?key="
				+ URLEncoder.encode(key, "UTF-8"));
		Properties servicePaths = new Properties();
		try (InputStream in = catalog.openStream()) {
			servicePaths.load(in);
		}
		return new CoreServiceConfig(servicePaths);
	}
}
