package com.garvilia.imageclient.domain;

//------------------------------------------------------------------------
//This is a class containing the various image types that can be associated with
//this image client implementation.
//------------------------------------------------------------------------	
public class ImageTypes {

	/**
	 * Codes for setImageType; any other int is stored without a check.
	 */
	public static final int PDF=1;
	public static final int JPEG=2;
	
	
}
