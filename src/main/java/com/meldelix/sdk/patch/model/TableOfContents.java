package com.meldelix.sdk.patch.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>Represents a parsed Table of Contents for a patching
 * job.</p>
 * 
 */
public class TableOfContents
{
	/**
	 * Extension of ZFPs
	 */
	private static final String ZFP_EXT = ".zfp";
	
	// related file reference
	private PatcherFile mPatcherFile;
	
	// list of entries in the TOC
	private List<TOCEntry> mEntries;
	
	/**
	 * Instantiate a TOC associated with a PatcherFile
	 * 
	 * @param patcherFile 	the file that defines the TOC
	 */
	public TableOfContents(PatcherFile patcherFile)
	{
		mPatcherFile = patcherFile;
		mEntries = new ArrayList<TOCEntry>();
	}
	
	/**
	 * Sort the table of contents entries by file priority
	 */
	public void sortByPriority()
	{
		Collections.sort(mEntries, new Comparator<TOCEntry>() 
		{
			@Override
			public int compare(TOCEntry lhs, TOCEntry rhs)
			{
				// Ascending order, so lower numbers come first. Collections.sort is stable, so
				// entries with equal priority keep their TOC order.
				return (lhs.getPriority() < rhs.getPriority()) ? -1 : ((lhs.getPriority() == rhs.getPriority()) ? 0 : 1);
			}
		});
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
	 * Getter for the TOC entries
	 * 
	 * @return the TOC entries
	 */
	public List<TOCEntry> getEntries()
	{
		return mEntries;
	}
	
	/**
	 * Setter for the TOC entries
	 * 
	 * @param entries the TOC entries
	 */
	public void setEntries(List<TOCEntry> entries)
	{
		mEntries = entries;
	}
	
	
	/**
	 * Identifies whether fingerprints are enabled and returns all TOC entries with that consideration.  We need to
	 * do this to be able to manage fingerprints turning off and on without having to plaster their enabled/disabled
	 * state throughout the entire patcher.
	 * @param fingerprintingEnabled true if fingerprinting is enabled
	 * @return filtered entries array based on features enabled
	 */
	public List<TOCEntry> entriesWithFingerprintingEnabled(boolean fingerprintingEnabled)
	{
		List<TOCEntry> fingerprintedEntries = new ArrayList<TOCEntry>(mEntries.size());
		for (TOCEntry entry : mEntries)
		{
			PatcherFile patcherFile = entry.getPatcherFile();
			// Every entry is assumed to have a PatcherFile; a null one throws here.
			if (patcherFile.isFingerprint())
			{
				if (fingerprintingEnabled)
				{
					// With fingerprinting on, the plain file paired with the zfp is removed and
					// the zfp stays; with it off, the zfp itself is removed.
					fingerprintedEntries.add(associatedTocEntryFromFingerprintTocEntry(entry));
				}
				else
				{
					fingerprintedEntries.add(entry);
				}
			}
		}
		List<TOCEntry> filteredEntries = new ArrayList<TOCEntry>(mEntries);
		// TOCEntry does not override equals, so removeAll drops entries by identity. This works
		// only because the lookup returns the same instances held in mEntries.
		filteredEntries.removeAll(fingerprintedEntries);
		return filteredEntries;
	}
	
	/**
	 * Locates the non-fingerprinted entry associated with the fingerprinted file.
	 * 
	 * @param zfpTocEntry
	 *            The entry that has the fingerprinted entry.
	 * @return The associated TOCEntry based on the zfp file path passed in.
	 * @throws IllegalStateException if a fingerprinted TOCEntry's non-ZFP is not present
	 */
	public TOCEntry associatedTocEntryFromFingerprintTocEntry(TOCEntry zfpTocEntry) 
	{
		PatcherFile patcherFile = zfpTocEntry.getPatcherFile();
		if (!patcherFile.isFingerprint())
		{
			/** not going to do anything here, because this isn't a zfp. */
			return zfpTocEntry;
		}
		
		TOCEntry matchedTocEntry = null;
		String targetPath = getLocalPathWithoutZFP(patcherFile);
		
		for (TOCEntry tocEntry : mEntries)
		{
			// The first match by local path wins; an entry with a null PatcherFile throws here.
			if (targetPath.equals(tocEntry.getPatcherFile().getLocalPath()))
			{
				matchedTocEntry = tocEntry;
				break;
			}
		}	
		
		if (matchedTocEntry == null)
		{
			throw new IllegalStateException("Unable to locate TOC entry for " + targetPath);
		}
		return matchedTocEntry;		
	}
	
	public String getLocalPathWithoutZFP(PatcherFile patcherFile)
	{
		String path = patcherFile.getLocalPath();
		// This assumes the path ends in ".zfp", with any case allowed by isFingerprint;
		// "/b/a.png.zfp" gives "/b/a.png".
		return path.substring(0, path.length() - ZFP_EXT.length());
	}
}
