package com.garvilia.imageclient.domain;

import java.io.Serializable;

/**
 * One request to the image service: a request type from ImageClientCommands and its payload.
 * Sent Java-serialized.
 */
@SuppressWarnings("serial")
public class ImageClientRequest implements Serializable {

	private String requestType;
	private Object requestData;

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public Object getRequestData() {
		return requestData;
	}

	public void setRequestData(Object requestData) {
		this.requestData = requestData;
	}
}
