/*
 * Stand-in for the FIPS/NSS HTTPS client's error: an HTTP error status, which is the message.
 */
package com.garvilia.fipsnss;

@SuppressWarnings("serial")
public class FipsException extends Exception {

	public FipsException(String msg) {
		super(msg);
	}
}
