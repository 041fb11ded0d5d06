package com.meldelix.sdk.patch.model;

import com.meldelix.sdk.patch.util.ByteUtil;

/**
 * <p>Represents an MD5 checksum in a
 * ZFP file.</p>
 * 
 */
public class MD5Checksum
{
	private static final int HIGH_SIZE = 8;
	private static final int LOW_SIZE = 8;
	public static final int MD5_SIZE = (HIGH_SIZE + LOW_SIZE);
	
	private long mHighBits;	// top 64 bits of MD5
	private long mLowBits;	// bottom 64 bits of MD5

	/**
	 * Constructor
	 * @param data the bytes that represent the MD5 checksum
	 * @param offset offset into the data where the MD5
	 *                checksum begins.
	 */
	public MD5Checksum(byte[] data, int offset)
	{
		// No bounds check is done here, so the caller must ensure that offset plus MD5_SIZE (16
		// bytes) lies within data.
		mHighBits = ByteUtil.getLongFromBytes(data, offset, HIGH_SIZE);
		mLowBits = ByteUtil.getLongFromBytes(data, offset + HIGH_SIZE, LOW_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean isEqual = false;
		
		if (o instanceof MD5Checksum)
		{
			isEqual = (((MD5Checksum)o).mHighBits == mHighBits &&
					   ((MD5Checksum)o).mLowBits == mLowBits);
		}
		
		return isEqual;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// return the lower 32 bits of this MD5 checksum
		return (int)mLowBits;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// The width of 16 pads with spaces, not zeros, so a small value shows leading blanks.
		return String.format("#%16X", mHighBits) + "," + String.format("#%16X", mLowBits);
	}
}
