package com.meldelix.sdk.patch.model;

import com.meldelix.sdk.patch.util.ByteUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Represents all of the necessary information in a fingerprint (ZFP) file to 
 * assist performing a patch operation on the remote asset represented by the
 * the local file that is to be fingerprinted.</p>
 * 
 */
public class ZFPFile
{
	// size of various fields in the ZFP file
	private static final int BLOCKSIZE_SIZE = 2; 
	private static final int FILELENGTH_SIZE = 8;
	/**
	 * Each record is a 4-byte Adler value followed by a 16-byte MD5, 20 bytes in all; the header
	 * is a 2-byte block size and an 8-byte length, 10 bytes in all.
	 */
	private static final int CHECKSUM_SIZE = AdlerChecksum.ADLER_SIZE + MD5Checksum.MD5_SIZE;
	private static final int HEADER_SIZE = BLOCKSIZE_SIZE + FILELENGTH_SIZE;
	
	private byte[] mData;		// raw binary data of the zfp file
	private int mBlockSize;		// size of each checksummed block
	private int mFileSize;		// original file size used to create this zfp file
	
	/**
	 * @param data the ZFP file raw binary data
	 * @throws Exception if the passed in data is not determined
	 *          to be correct for a ZFP file.
	 */
	public ZFPFile(byte[] data)
		throws Exception
	{
		setData(data);
	}
	
	/**
	 * Sets this instance's ZFP file data
	 * @param data the ZFP file raw binary data
	 * @throws Exception if the passed in data is not determined
	 *          to be correct for a ZFP file.
	 */
	public void setData(byte[] data)
		throws Exception
	{
		mData = data;
		
		// validate the data after it is set
		if ( (mData == null) || ((mData.length - HEADER_SIZE) % CHECKSUM_SIZE != 0) )
		{
			// The data is already stored when this throws, so a failed setData leaves mData set to
			// the bad bytes. Data shorter than the header still passes when the negative remainder
			// is 0, for example a length of 10 minus 20.
			throw new Exception("Invalid file size");
		}
		
		// these fields will never exceed the integer size, so
		// we can cast them as such
		int start = 0;
		mBlockSize = (int)ByteUtil.getLongFromBytes(data, start, BLOCKSIZE_SIZE);
		start += BLOCKSIZE_SIZE;
		// The 8-byte length is narrowed to int, so this holds only for files under 2 GiB.
		mFileSize = (int)ByteUtil.getLongFromBytes(data, start, FILELENGTH_SIZE);
	}
	
	/**
	 * Block size for every ZFP checksum
	 * @return the block size
	 */
	public int getBlockSize()
	{
		return mBlockSize;
	}
	
	/**
	 * The size of the original file used to generate the ZFP data
	 * @return the file length of the original file
	 */
	public int getFileLength()
	{
		return mFileSize;
	}
	
	/**
	 * The count of ZFP checksums
	 * @return the count of ZFP checksums
	 */
	public int getChecksumCount()
	{
		return (mData == null ? 0 :
			   (mData.length - HEADER_SIZE) / CHECKSUM_SIZE);
	}
	
	/**
	 * Parse the checksums from the ZFP data and return them as a map
	 * @return the hashed checksums
	 */
	public HashMap<AdlerChecksum, HashMap<MD5Checksum, ArrayList<Integer>>> getChecksums()
	{
		HashMap<AdlerChecksum, HashMap<MD5Checksum, ArrayList<Integer>>> checksumMap = new HashMap<AdlerChecksum, HashMap<MD5Checksum, ArrayList<Integer>>>();
		int i = 0;
		
		if (mData != null)
		{
			// i is the block number: the nth record describes the nth block of the original file.
			for (int offset = HEADER_SIZE; offset < mData.length; offset += CHECKSUM_SIZE, i++)
			{
				AdlerChecksum adlerChecksum = new AdlerChecksum(mData, offset);
				MD5Checksum md5Checksum = new MD5Checksum(mData, offset + AdlerChecksum.ADLER_SIZE);
				
				HashMap<MD5Checksum, ArrayList<Integer>> index = checksumMap.get(adlerChecksum);
				
				if (index == null)
				{
					index = new HashMap<MD5Checksum, ArrayList<Integer>>();
					checksumMap.put(adlerChecksum, index);
				}
				
				// When the same pair of Adler and MD5 appears twice, both block indexes are kept.
				if (!index.containsKey(md5Checksum))
				{
					index.put(md5Checksum, new ArrayList<Integer>());
				}
				index.get(md5Checksum).add(new Integer(i));
			}
		}
		
		return checksumMap;
	}
}
