package com.meldelix.sdk.patch.model;

/**
 * <p>Represents a range of bytes which are to be fetched
 * as part of a download asset operation.</p>
 * 
 */
public class PatcherRange
{
	private long mFrom;
	private long mTo;
	
	/**
	 * No ordering is enforced; if from is greater than to, contains is always false.
	 */
	public PatcherRange(long from, long to)
	{
		mFrom = from;
		mTo   = to;
	}
	
	/**
	 * Convenience method to ensure that the passed
	 * byte range number falls between the from/to
	 * range for this PatcherRange (inclusive).
	 * @param range byte range to check (starts with 0)
	 * @return <code>true</code> if the range falls within
	 *           the from/to range, <code>false</code> otherwise.
	 */
	public boolean contains(long range)
	{
		// Both ends are inclusive, so from 0 to 9 covers ten bytes.
		return ( (mFrom <= range) && (range <= mTo) );
	}
	
	/**
	 * @return Returns the mFrom.
	 */
	public long getFrom()
	{
		return mFrom;
	}
	
	/**
	 * @param from The mFrom to set.
	 */
	public void setFrom(long from)
	{
		mFrom = from;
	}
	
	/**
	 * @return Returns the mTo.
	 */
	public long getTo()
	{
		return mTo;
	}
	
	/**
	 * @param to The mTo to set.
	 */
	public void setTo(long to)
	{
		mTo = to;
	}
}
