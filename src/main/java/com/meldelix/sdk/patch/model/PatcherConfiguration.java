package com.meldelix.sdk.patch.model;

import com.meldelix.core.localstorage.fileaccess.SerializableObject;
import com.meldelix.sdk.patch.util.PatcherUtil;

/**
 * A bean of various settings that may need
 * to be used by the patcher for its operation.
 * </p>
 * 
 */
public class PatcherConfiguration extends SerializableObject
{
	/**
	 * Version serialization number 
	 * assoc. with this class.
	 */
	private static final long serialVersionUID = 1L;

	// specific to the instances of SerializableObject
	/* (non-Javadoc)
	 * @see com.meldelix.core.localstorage.fileaccess.SerializableObject#preSerialize()
	 */
	@Override
	public void preSerialize()
	{
		// no-op
	}
	
	/* (non-Javadoc)
	 * @see com.meldelix.core.localstorage.fileaccess.SerializableObject#postInflation()
	 */
	@Override
	public void postInflation()
	{
		// no-op
	}
	
	// specific to this subclass
	
	
	// stored TOC URL - string
	private String mTOCURL;
	
	// base URL for assets (other than TOC) on server over HTTP
	private String mBaseServerAssetsURL;
	
	// base path within the client's file system for patched results to live
	private String mBaseClientFileSystemPath;
	
	/**
	 * @return Returns the TOCURL.
	 */
	public String getTOCURL()
	{
		// This URL is used as the whole server path for TOC files, with no file name appended.
		return mTOCURL;
	}
	
	/**
	 * @param tocURL The TOCURL to set.
	 */
	public void setTOCURL(String tocURL)
	{
		mTOCURL = tocURL;
	}
	
	/**
	 * <p>Getter for the property
	 * which determines the base asset folder
	 * for remote asset storage.</p>
	 * @return the asset server base URL
	 */
	public String getBaseServerAssetsURL()
	{
		return mBaseServerAssetsURL;
	}
	
	/**
	 * <p>Setter for the property which
	 * determines the base asset folder
	 * for remote asset storage. This will make sure there is
	 * a "/" at the end of the path for folderness.</p>
	 * @param baseServerAssetURL base url 
	 *         for remote asset storage 
	 */
	public void setBaseServerAssetsURL(String baseServerAssetURL)
	{
		// The trailing delimiter matters because PatcherFile appends file names straight onto this
		// URL; without it "base" + "a.png" would join into one segment.
		mBaseServerAssetsURL = PatcherUtil.ensureFolderDelimiterSuffix(baseServerAssetURL);
	}
	
	/**
	 * <p>Getter for the property
	 * which determines the base folder where
	 * assets will be stored/patched within
	 * the local client file system.</p>
	 * @return the base asset file system path
	 */
	public String getBaseClientFileSystemPath()
	{
		return mBaseClientFileSystemPath;
	}
	
	/**
	 * <p>Setter for the property which defines
	 * the base folder location within the
	 * local file system where files will be 
	 * stored and patched.</p>
	 * <p>Will guarantee the path starts/ends with a /
	 * to indicate folderness.</p>
	 * @param baseClientFileSystemPath the base
	 *               folder location within the 
	 *               local file system for local
	 *               asset storage.
	 */
	public void setBaseClientFileSystemPath(String baseClientFileSystemPath)
	{
		// make sure there is a wrapping delimiter on this path
		mBaseClientFileSystemPath =
			PatcherUtil.ensureFolderDelimiterSuffix(
			 PatcherUtil.ensureFolderDelimiterPrefix(baseClientFileSystemPath));
	}

}
