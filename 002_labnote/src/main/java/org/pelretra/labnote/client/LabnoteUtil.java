package org.pelretra.labnote.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers shared by the client, the server and the R interpreter
 */
public class LabnoteUtil {

	/**
	 * Read a whole stream as UTF-8 text
	 */
	public static String readStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = is.read(buf)) != -1)
			bos.write(buf, 0, len);
		return bos.toString("UTF-8");
	}

}
