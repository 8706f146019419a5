/*
 * Reads an entire input stream into a string in the given charset, or UTF-8 when the charset is
 * null. It copies through an 8K-char buffer and closes the input stream afterwards, even when
 * reading throws. Close errors are printed, not thrown.
 */
package com.cyroza.engine.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public final class StreamUtils {

	public static String readStream(InputStream is, String encoding)
			throws IOException {
		StringWriter writer = new StringWriter();
		try {
			copyStream(is, writer, encoding);
			String result = writer.toString();
			return result;
		} finally {
			closeQuietly(is);
			closeQuietly(writer);
		}
	}

	private static void closeQuietly(Closeable resource) {
		try {
			if (resource != null) {
				resource.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copyStream(InputStream inputstream, Writer writer,
			String encoding) throws IOException {
		InputStreamReader reader = new InputStreamReader(inputstream,
				encoding == null ? "utf-8" : encoding);
		char[] chars = new char[1024 * 8];
		// read returns -1 only at end of stream; any other count, including 0, is written and the
		// loop continues.
		while (true) {
			int length = reader.read(chars);
			if (-1 != length) {
				writer.write(chars, 0, length);
			} else {
				return;
			}
		}
	}

}
