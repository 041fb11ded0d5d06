package com.meldelix.sdk.patch.model;

import com.meldelix.core.localstorage.fileaccess.SerializableObject;
import com.meldelix.sdk.patch.util.PatcherUtil;

/**
 * <p>Represents a file which can be fetched and possibly
 * patched</p>
 * 
 */
public class PatcherFile extends SerializableObject
{
	/**
	 * Extension for local-side scratch file used to store patchings that
	 * may take place on top of existing client files.
	 */
	public static final String SCRATCH_EXT = "._zfp";
	
	/**
	 * Version serialization number
	 * assoc. with this class.
	 */
	private static final long serialVersionUID = -2923297270653889920L;
	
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
	private PatcherConfiguration mPatcherConfiguration;
	/**
	 * When true, getServerPath uses mMd5 in place of the file name, so mMd5 must be set for such
	 * files.
	 */
	private boolean               mIsFetchingHashedFiles;
	private String                mFilename;
	private String                mMd5;
	private PatcherFile           mAssociatedPatcherFile;
	
	private static final String   TOC_EXT = ".toc";
	private static final String   ZFP_EXT = ".zfp";
	
	/**
	 * Constructs a PatcherFile without an md5 checksum.
	 * 
	 * @param patcherConfiguration configuration information that may be
	 *         needed to act on this file
	 * @param filename the file name
	 * @param isFetchingHashedFiles whether or not the file is fetched
	 *         from the server under its md5-based name.
	 */
	public PatcherFile(PatcherConfiguration patcherConfiguration, String filename,
			           boolean isFetchingHashedFiles)
	{
		this(patcherConfiguration, filename, isFetchingHashedFiles, null);
	}
	
	/**
	 * Constructs a PatcherFile that can be used for a bundle file
	 * 
	 * @param patcherConfiguration configuration information that may be
	 *         needed to act on this file
	 * @param filename the file name
	 * @param isFetchingHashedFiles whether or not the file is fetched
	 *         from the server under its md5-based name.
	 * @param md5 the expected md5 checksum of the file
	 */
	public PatcherFile(PatcherConfiguration patcherConfiguration, String filename,
			           boolean isFetchingHashedFiles, String md5)
	{
		mPatcherConfiguration    = patcherConfiguration;
		mFilename                = filename;
		mIsFetchingHashedFiles   = isFetchingHashedFiles;
		mMd5					 = md5;
	}
	
	/**
	 * Getter for whether or not this file is the table of contents
	 * file for the bundle
	 * @return is this file the TOC file
	 */
	public boolean isToc()
	{
		return isFileType(mFilename, TOC_EXT);
	}
	
	/**
	 * Getter for whether or not this file is a fingerprint
	 * @return is this file a fingerprint file
	 */
	public boolean isFingerprint()
	{
		return isFileType(mFilename, ZFP_EXT);
	}
	
	/**
	 * Getter for the path of this file on the server
	 * @return the path to this file on the server
	 */
	public String getServerPath()
	{
		String serverPath;
		
		if (isToc())
		{
			// Any file ending in .toc resolves to the configured TOC URL, whatever its own name
			// is.
			serverPath = mPatcherConfiguration.getTOCURL();
		}
		else
		{
			if (!mIsFetchingHashedFiles)
			{
				serverPath = mPatcherConfiguration.getBaseServerAssetsURL() + mFilename;
			}
			else
			{
				// The server name is the md5 plus the original extension, so "img/a.png" with md5
				// "abc" is fetched as base + "abc.png" and its folder is dropped. When mMd5 is
				// null this yields "null.png".
				String hashedFileName = mMd5 + getFileExtension();
				serverPath = mPatcherConfiguration.getBaseServerAssetsURL() + hashedFileName;
			}
		}
		
		return serverPath;
	}
	
	/**
	 * Get the extension of the file, including the dot (eg. .mp3)
	 * @return extension name or "" if none found
	 */
	public String getFileExtension()
	{
		String extension = "";
		// The last dot wins, so "a.tar.gz" gives ".gz". A dot in a folder name also counts, so
		// "v1.2/readme" gives ".2/readme".
		int    extensionIndex = mFilename.lastIndexOf(".");
		
		if (extensionIndex >= 0)
		{
			extension = mFilename.substring(extensionIndex);
		}

		return extension;
	}
	
	/**
	 * Getter for the local path for this file
	 * @return the local path for this file
	 */
	public String getLocalPath()
	{
		return mPatcherConfiguration.getBaseClientFileSystemPath() + mFilename;
	}
	
	/**
	 * Get the folder of this file, prefixed with the base server assets URL
	 * 
	 * @return the folder of this file
	 */
	public String getLocalFolder()
	{
		String localFolder = PatcherUtil.getRoot(mFilename);
		// Despite the name, this is built from the server assets URL, not the client file system
		// path.
		return mPatcherConfiguration.getBaseServerAssetsURL() + localFolder;
		
	}
	
	/**
	 * Getter for the path to any scratch file for storing
	 * the result of a patch over the top of an existing file.
	 * @return the path to any scratch file for storing
	 *         the result of a patch
	 */
	public String getLocalScratchPath()
	{
		// For "a.png" under "/base/" this gives "/base/a.png._zfp", kept beside the target so a
		// patch can be written before it replaces the original.
		return getLocalPath() + SCRATCH_EXT;
	}
	
	/**
	 * Getter for the file name of this file
	 * @return the file name of this file
	 */
	public String getFileName()
	{
		return mFilename;
	}
	
	/**
	 * Getter for the patcher configuration
	 * @return the patcher configuration
	 */
	public PatcherConfiguration getPatcherConfiguration()
	{
		return mPatcherConfiguration;
	}
	
	/**
	 * Setter an associated PatcherFile, which
	 * can be used in scenarios like fingerprinted
	 * files.
	 * @param associatedPatcherFile the associated file
	 *         to set
	 */
	public void setAssociatedPatcherFile(PatcherFile associatedPatcherFile)
	{
		mAssociatedPatcherFile = associatedPatcherFile;
	}
	
	/**
	 * <p>Getter for any associated PatcherFile, which
	 * can be used in scenarios like fingerprinted
	 * files</p>
	 * @return the associated PatcherFile (can be <code>null</code>)
	 */
	public PatcherFile getAssociatedPatcherFile()
	{
		return mAssociatedPatcherFile;
	}
	
	/**
	 * Determines whether a filename matches the type
	 * of extension passed.
	 *   
	 * @param filename the name of the file
	 * @param extension the file extension to match
	 * 
	 * @return true if the filename matches the extension
	 */
	private boolean isFileType(String filename, String extension)
	{
		boolean matches = false;
		
		if ((filename != null) && (extension != null))
		{
			// Only the file name is lowercased, so the extension passed must already be lowercase;
			// "A.TOC" matches ".toc".
			matches = filename.toLowerCase().endsWith(extension);
		}
		
		return matches;
	}
}
