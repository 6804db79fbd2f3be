/*
 * Stand-in for the Asprise scanning library's TWAIN source: a scanner's name.
 */
package com.asprise.imaging.core.scan.twain;

public class Source {

	private final String sourceName;

	public Source(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getSourceName() {
		return sourceName;
	}
}
