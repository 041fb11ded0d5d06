/*
 * Hashes a string with MD5 or SHA-1 through MessageDigest and returns fixed-width lowercase hex.
 * hashMd5 and hashSha1 are shortcuts for hash.
 */
package com.braneria.sdk;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class HashUtil {
	public static String hash(String str, HashUtil$Algorithm algorithm) {
		try {
			if (str == null) {
				str = "";
			}

			// hash with the requested algorithm, as zero-padded lowercase hex
			MessageDigest digest = java.security.MessageDigest
					.getInstance(algorithm.toString());

			// getBytes uses the platform default charset, so non-ASCII input is encoded with it.
			byte[] byteData = digest.digest(str.getBytes());
			BigInteger hash = new BigInteger(1, byteData);
			// The width is twice the digest length, so leading zero bytes are kept: the 16 bytes
			// of MD5 give 32 characters.
			return String.format("%0" + (byteData.length << 1) + "x", hash);

		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5 and SHA-1, so a missing one is treated as
			// impossible.
			throw new AssertionError(e);
		}
	}

	public static String hashMd5(String str) {
		return hash(str, HashUtil$Algorithm.MD5);
	}

	public static String hashSha1(String str) {
		return hash(str, HashUtil$Algorithm.SHA1);
	}
}
