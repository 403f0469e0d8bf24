/*
 * MD5 helpers. Input comes from a file streamed in 1 KB blocks, from a string's bytes, or from a
 * byte range. Each digest is turned into uppercase hex by byte2hex, and subMd5 can shorten it to
 * 16 characters. Failures are printed and give null.
 */
package com.syverio.client.core.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	protected static char[] Digit = { '0', '1', '2', '3', '4', '5', '6', //
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String byte2hex(byte b[]) {

		int j = b.length;
		char str[] = new char[j * 2];
		for (int i = 0, k = 0; i < j; i++) {
			byte byte0 = b[i];
			// The byte is widened to an int with its sign kept, so for -1 the shift gives
			// 0x0FFFFFFF, and masking with 0xf still picks 'F'. The bytes 0xA3 and -1 together
			// give "A3FF".
			str[k++] = Digit[byte0 >>> 4 & 0xf];
			str[k++] = Digit[byte0 & 0xf];
		}

		return new String(str);

	}

	/**
	 * Returns null for a null, missing or directory path, and also when reading fails.
	 */
	public static String md5(File file) {
		if (file != null && file.exists() && !file.isDirectory()) {
			byte[] b = new byte[1024];
			MessageDigest md5;
			FileInputStream fis = null;
			try {
				md5 = MessageDigest.getInstance("MD5");
				fis = new FileInputStream(file);
				int i;
				// read returns -1 at end of stream, which ends the loop. Each block updates the
				// digest with only the count of bytes actually read.
				while ((i = fis.read(b)) > 0) {
					md5.update(b, 0, i);
				}
				return byte2hex(md5.digest());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return null;
	}

	public static String md5(String s) {
		// getBytes uses the platform default charset, so non-ASCII text can hash differently on
		// devices whose default charset differs.
		byte[] data = s.getBytes();
		data = md5(data, data.length);
		if (data != null)
			return byte2hex(data);
		return null;
	}

	/**
	 * Hashes the first len bytes and returns the 16-byte digest, or null if MD5 is unavailable.
	 */
	public static byte[] md5(byte[] data, int len) {
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("MD5");
			md.update(data, 0, len);
			data = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			data = null;
		}

		return data;
	}

	public static String subMd5(String s) {
		String md5Str = md5(s);
		if (!TextUtils.isEmpty(md5Str)) {
			// A full MD5 hex string has 32 characters, and characters 8 through 23 are kept,
			// giving the middle 16.
			if (md5Str.length() >= 32) {
				return md5Str.substring(8, 24);
			}
		}
		return md5Str;
	}
}
