/*
 * Stand-in for the maker's core utility LimitText: a text field document that holds at most a set
 * number of characters.
 */
package com.garvilia.coreutil;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class LimitText extends PlainDocument {

	private final int limit;

	public LimitText(int limit) {
		this.limit = limit;
	}

	/**
	 * Text that would take the document past the limit is refused whole.
	 */
	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str != null && getLength() + str.length() <= limit) {
			super.insertString(offset, str, attr);
		}
	}
}
