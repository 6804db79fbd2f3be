/*
 * A serializable bean whose setters store each field on its own, so nothing ties failReason to
 * success or response; callers check isSuccess first.
 */
package com.garvilia.imageclient.domain;

import java.io.Serializable;

/**
 * The image service's answer: the payload on success, otherwise the reason it failed.
 */
@SuppressWarnings("serial")
public class ImageClientResponse implements Serializable {

	/**
	 * A reply can be successful with a payload of false; ImageClientTest treats that as a rejected
	 * upload.
	 */
	private boolean success;
	private Object response;
	private String failReason;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}
}
