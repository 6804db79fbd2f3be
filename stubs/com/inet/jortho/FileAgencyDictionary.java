/*
 * Stand-in for the agency dictionary (not part of JOrtho): JOrtho's custom dictionary provider over
 * the words of <path>/AgencyDictionary_<locale>.txt, one a line, beside JOrtho's own
 * UserDictionary_<locale>.txt.
 */
package com.inet.jortho;

import io.github.geniot.jortho.CustomDictionaryProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Locale;

public class FileAgencyDictionary implements CustomDictionaryProvider {

	private final String path;

	public FileAgencyDictionary(String path) {
		this.path = path;
	}

	/**
	 * Null, as JOrtho's own file dictionary gives, when the file is missing or unreadable.
	 */
	@Override
	public Iterator<String> getWords(Locale locale) {
		try {
			return Files.readAllLines(Paths.get(path, "AgencyDictionary_" + locale + ".txt"), StandardCharsets.UTF_8)
					.iterator();
		} catch (IOException ex) {
			return null;
		}
	}
}
