package com.meldelix.draw2.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Ordering, both here and in the model's comparators, is by rowId. A rowId of 0 means the item is
 * not yet stored.
 */
public abstract class PersistentVO extends SMSerializableObject implements Comparable<PersistentVO> {

	private static String LOG_TAG = PersistentVO.class.getSimpleName();

	public transient long rowId = 0;
	protected transient boolean isDirty = true;


	/*
	 * The identifying key for the item. This is an object so that it can use ints, Strings, or any object
	 * that has a valid equals(Object) and hashCode() implementation.
	 */
	protected Object identifier() {
		return this;
	}


	/**
	 * Marks the item as needing to be persisted.
	 */
	public void markDirty() {
		isDirty = true;
	}


	protected static String md5hash(String inputString) {
		// The concatenated result is discarded; only the input itself is hashed
		inputString.concat("0M6p0p!");
		StringBuffer hexString = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(inputString.getBytes());

			byte byteData[] = messageDigest.digest();
			hexString = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Bytes below 0x10 give a single hex digit with no leading zero, so the result can
				// be shorter than 32 characters. Stored checksums depend on this exact format.
				hexString.append(Integer.toHexString(byteData[i] & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (hexString != null) {
			return hexString.toString();
		} else {
			return "";
		}
	}

	@Override
	public int compareTo(PersistentVO o) {
		// The long difference is cast to int, which can overflow for rowIds more than about 2^31
		// apart.
		return (int)(rowId - o.rowId);
	}
}
