/*
 * Computes the MD5 of a file's contents as upper-case hex, reading it in 1 KB blocks. Any failure,
 * such as a missing file or a read error, yields null.
 */
package com.cyroza.engine.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Util {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String md5File(String pathName) {
		InputStream fis;
		byte[] buffer = new byte[1024];
		int numRead = 0;
		MessageDigest md5;
		try {
			fis = new FileInputStream(pathName);
			md5 = MessageDigest.getInstance("MD5");
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			String hex = toHex(md5.digest());
			return hex;
		} catch (Exception e) {

		}
		return null;
	}

	private static String toHex(byte[] buffer) {
		StringBuilder sb = new StringBuilder(buffer.length * 2);
		for (int i = 0; i < buffer.length; ++i) {
			// Each byte becomes two digits, high nibble first; for example, 0x3F becomes "3F".
			// Masking with 240 and 15 stops negative bytes from sign-extending into the index.
			sb.append(HEX_DIGITS[(buffer[i] & 240) >>> 4]).append(
					HEX_DIGITS[buffer[i] & 15]);
		}
		return sb.toString();
	}

}
