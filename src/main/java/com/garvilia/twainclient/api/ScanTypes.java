/*
 * Integer codes for scan output format, matched against TwainClientAPI's scan type.
 */
package com.garvilia.twainclient.api;

public class ScanTypes 
{
	  public static final int PDF = 1;
	  public static final int JPEG = 2;
}
