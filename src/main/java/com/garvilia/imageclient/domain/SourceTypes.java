/*
 * Source type codes as strings; setSourceType accepts any String, including these.
 */
package com.garvilia.imageclient.domain;

public class SourceTypes {

	public static final String TIMS="TIMS";
	public static final String OFFICERDAILY="OD";
	public static final String TIMS_NAMEIMAGES = "TIMS_NI";
	public static final String TIMS_VIDEO = "TIMS_V";
	public static final String TIMS_NAMEIMAGES_BY_INCIDENT="TIMS_NI_I";
	
}
