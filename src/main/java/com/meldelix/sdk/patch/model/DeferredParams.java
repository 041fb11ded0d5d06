package com.meldelix.sdk.patch.model;

import com.meldelix.core.localstorage.fileaccess.SerializableObject;

import java.util.List;
import java.util.Map;

/**
 * Used to pickle the state of a deferred result into a file
 * which can be read back at a later time.
 * </p>
 */
public class DeferredParams extends SerializableObject
{
	private static final long serialVersionUID = 115769465013737996L;

	// specific to the serializable object concept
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
	
	private final String               mFolder;
	/**
	 * These collections are stored as passed, not copied, so later changes by the caller show up
	 * in what gets serialized.
	 */
	private final Map<String, PatcherFile> mCompleteFiles;
	private final List<PatcherFile>     mReadyFiles;
	
	/**
	 * Getter for the folder associated with these deferred parameters
	 * @return the folder
	 */
	public String getFolder()
	{
		return mFolder;
	}
	
	/**
	 * Getter for the map of complete files associated with these deferred parameters.
	 * @return the map of complete files
	 */
	public Map<String, PatcherFile> getCompleteFiles()
	{
		return mCompleteFiles;
	}
	
	/**
	 * Getter for the list of ready files associated with these deferred parameters.
	 * @return the list of ready files.
	 */
	public List<PatcherFile> getReadyFiles()
	{
		return mReadyFiles;
	}
	
	/**
	 * Constructor
	 * 
	 * @param folder the folder
	 * @param completeFiles the complete files
	 * @param readyFiles the ready files
	 */
	public DeferredParams(String folder, Map<String, PatcherFile> completeFiles, List<PatcherFile> readyFiles)
	{
		// Any argument may be null; none is checked here.
		mFolder = folder;
		mCompleteFiles = completeFiles;
		mReadyFiles = readyFiles;
	}
}
