/*
 * Runs App.main with standard output captured and checks that it printed just true or false,
 * restoring System.out even if main throws.
 */
package com.garvilia.imageclient;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AppTest {

	@Test
	public void printsTheCapsLockState() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			App.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().trim().matches("true|false"));
	}
}
