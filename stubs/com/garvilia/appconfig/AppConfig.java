/*
 * Stand-in for one service's entry in the config service: its path on the config host.
 */
package com.garvilia.appconfig;

public class AppConfig {

	private final String serviceURL;

	public AppConfig(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public String getServiceURL() {
		return serviceURL;
	}
}
