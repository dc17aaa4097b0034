/*
 * Computes MD5 digests as 32 lowercase hex characters, and for TwoMD5 hashes that hex text once
 * more.
 */
package com.dormeza.utils;

import java.security.MessageDigest;

public class MD5Util {

	private static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes a negative byte such as -1 print as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * MD5 of the MD5, both as lower-case hex.
	 */
	public static String TwoMD5(String s) {
		return MD5(MD5(s));
	}
}
