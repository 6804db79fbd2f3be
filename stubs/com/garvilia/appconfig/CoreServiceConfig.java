/*
 * Stand-in for the config service's answer: the service paths registered under one config key.
 */
package com.garvilia.appconfig;

import java.util.Properties;

public class CoreServiceConfig {

	private final Properties servicePaths;

	public CoreServiceConfig(Properties servicePaths) {
		this.servicePaths = servicePaths;
	}

	/**
	 * Null when no service of that name is registered.
	 */
	public AppConfig getAppConfig(String name) {
		String path = servicePaths.getProperty(name);
		return path == null ? null : new AppConfig(path);
	}
}
