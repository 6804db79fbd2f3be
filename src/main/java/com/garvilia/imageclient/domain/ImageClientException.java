package com.garvilia.imageclient.domain;

//------------------------------------------------------------------------	
//This is the custom Exception for the Image Client package.
//------------------------------------------------------------------------	
	@SuppressWarnings("serial")
	public class ImageClientException extends Exception {

		/**
		 * Carries only a message; any cause survives only as text.
		 */
		public ImageClientException(String msg) {
			super(msg);
		}

	}
