package com.meldelix.sdk.patch.model;

/**
 * <p>Represents a single entry within a TOC file.
 * Instances of this class are not particularly long-lived.</p>
 * 
 */
public class TOCEntry
{
	// priority of the file
	private int mPriority;
	
	// file size of the file (in bytes)
	private long mFileSize;
	
	// file md5
	private String mMd5;
	
	// the actual file.
	private PatcherFile mPatcherFile;
	
	/**
	 * Getter for the priority
	 * 
	 * @return the priority
	 */
	public int getPriority()
	{
		return mPriority;
	}
	
	/**
	 * Setter for the priority
	 * 
	 * @param priority the priority to set
	 */
	public void setPriority(int priority)
	{
		mPriority = priority;
	}
	
	/**
	 * Setter for the priority.  Will
	 * do some pre-processing and catching of
	 * any exceptions.
	 * @param priority the priority to set as a string
	 */
	public void setPriority(String priority)
	{
		if (priority != null)
		{
			try
			{
				// A value that cannot be parsed leaves the earlier priority in place, which is 0
				// when never set, and only prints a stack trace.
				mPriority = Integer.parseInt(priority);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				// ignore
			}
		}
	}
	
	/**
	 * Getter for the file size
	 * 
	 * @return the file size
	 */
	public long getFileSize()
	{
		return mFileSize;
	}
	
	/**
	 * Setter for the file size
	 * 
	 * @param fileSize the file size to set
	 */
	public void setFileSize(long fileSize)
	{
		mFileSize = fileSize;
	}
	
	/**
	 * Setter for the file size
	 * 
	 * @param fileSize the file size to set as a string
	 */
	public void setFileSize(String fileSize)
	{
		if (fileSize != null)
		{
			try
			{
				// A malformed size leaves the earlier value in place, which is 0 when never set,
				// so callers cannot tell a failed parse from a real zero.
				mFileSize = Long.parseLong(fileSize);
			}
			catch (Throwable t)
			{
				// ignore and print exception
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Getter for the MD5
	 * 
	 * @return the MD5
	 */
	public String getMd5()
	{
		return mMd5;
	}
	
	/**
	 * Setter for the MD5
	 * 
	 * @param md5 the MD5 to set
	 */
	public void setMd5(String md5)
	{
		mMd5 = md5;
	}
	
	/**
	 * Getter for the patcher file
	 * 
	 * @return the patcher file
	 */
	public PatcherFile getPatcherFile()
	{
		return mPatcherFile;
	}
	
	/**
	 * Setter for the patcher file
	 * 
	 * @param patcherFile the patcher file to set
	 */
	public void setPatcherFile(PatcherFile patcherFile)
	{
		mPatcherFile = patcherFile;
	}
}
