/*
 * Stand-in for the FIPS/NSS HTTPS client: posts a Java-serialized object over the JVM's own HTTPS
 * (trust store from javax.net.ssl.trustStore) and reads the Java-serialized answer.
 */
package com.garvilia.fipsnss;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FipsUtil {

	/**
	 * An HTTP error status throws FipsException with the status code as its message.
	 */
	public static Object doFipsPost(String url, Object request) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
		try (ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream())) {
			out.writeObject(request);
		}
		int status = con.getResponseCode();
		if (status >= 400) {
			throw new FipsException(String.valueOf(status));
		}
		try (ObjectInputStream in = new ObjectInputStream(con.getInputStream())) {
			return in.readObject();
		}
	}
}
