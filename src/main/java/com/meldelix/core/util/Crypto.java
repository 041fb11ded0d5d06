/*
 * Computes a keyed HMAC of a text with SHA-1, SHA-256 or MD5 and returns it Base64-encoded; each
 * public method only picks the JCA algorithm name and hands off to hash_hmac.
 */
package com.meldelix.core.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	public static String hash_hmac_sha1(String textToCrypt, String key1) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
			return hash_hmac("HmacSHA1", textToCrypt, key1);
	}
	
	public static String hash_hmac_sha256(String textToCrypt, String key1) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		return hash_hmac("HmacSHA256", textToCrypt, key1);
	}
	
	public static String hash_hmac_shaMD5(String textToCrypt, String key1) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		return hash_hmac("HmacMD5", textToCrypt, key1);
	}
	
	private static String hash_hmac(String type, String textToCrypt, String key1) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		
			// Key and text are both encoded as UTF-8, and the key spec carries the same algorithm
			// name as the Mac it initialises.
			SecretKeySpec key = new SecretKeySpec((key1).getBytes("UTF-8"), type);
			Mac mac = Mac.getInstance(type);
			mac.init(key);
			byte[] rawHmac = mac.doFinal((textToCrypt).getBytes("UTF-8"));
			// NO_WRAP emits no line breaks; a SHA-256 digest of 32 bytes becomes 44 characters,
			// SHA-1's 20 bytes become 28 and MD5's 16 bytes become 24.
			return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
	}
}
