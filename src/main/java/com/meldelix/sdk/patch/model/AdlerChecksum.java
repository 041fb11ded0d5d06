package com.meldelix.sdk.patch.model;

import com.meldelix.sdk.patch.util.ByteUtil;

/**
 * <p>Represents an Adler-32 checksum in a
 * ZFP file.</p>
 * 
 */
public class AdlerChecksum
{
	/**
	 * <p>What is the size of this structure
	 * in a serialized format.</p>
	 */
	public static final int ADLER_SIZE = 4;
	
	private int mAdler;	// Adler-32 checksum value
	/**
	 * Every write to mAdler must go through setValue so this cached hash never drifts from equals,
	 * which compares mAdler alone.
	 */
	private int mHash;	// cached hash value, regenerated whenever the value is set

	/**
	 * @param adler Adler-32 value
	 */
	public AdlerChecksum(int adler)
	{
		setValue(adler);
	}
	
	/**
	 * @param data buffer from which Adler value should be read
	 * @param offset offset into the buffer where the Adler
	 *                 value begins.
	 */
	public AdlerChecksum(byte[] data, int offset)
	{
		setValue(data, offset);		
	}
	
	
	/**
	 * <p>Getter for this instance's Adler-32 value.
	 * @return the Adler-32 value.
	 */
	public int getValue()
	{
		return mAdler;
	}
	
	/**
	 * Set this instance's Adler-32 value
	 * @param n Adler-32 value
	 */
	public void setValue(int n)
	{
		mAdler = n;
		generateHash();
	}
	
	/**
	 * Set this instance's Adler-32 value based off of
	 * the value in the data buffer.
	 * @param data buffer from which the Adler-32 value should be read
	 * @param offset point in the buffer where the Adler-32 value begins
	 */
	public void setValue(byte[] data, int offset)
	{
		// Short or null buffers are ignored without error, so a checksum built this way keeps its
		// previous value, or 0 when the constructor is used.
		if (data == null || data.length < offset + ADLER_SIZE) return;
		// The four bytes are read as a long and then narrowed, so a value at or above 2^31 wraps
		// to a negative int; equality and hashing are unaffected.
		mAdler = (int)ByteUtil.getLongFromBytes(data, offset, ADLER_SIZE);
		generateHash();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean isEqual = false;
		
		if (o instanceof AdlerChecksum)
		{
			AdlerChecksum ac = (AdlerChecksum)o;
			isEqual = (mAdler == ac.getValue());
		}
		
		return isEqual;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		return mHash;
	}
	
	/**
	 * Cache the hash value for this instance
	 * for use in objects like a HashMap to improve
	 * fetching performance.
	 */
	private void generateHash()
	{
		mHash = new Integer(mAdler).hashCode();
	}


}
