/*
 * Processes one downloaded table-of-contents file whose lines hold tab-separated fields: MD5,
 * relative file name, size and an optional priority. run() loads the previously saved local copy
 * of this TOC into a map keyed by file name, parses the new content into entries each carrying a
 * child PatcherFile, sorts them by priority and walks them. An entry whose metadata or local file
 * differs from its old record goes to patchToc for nested TOCs, to fingerprint handling, or to a
 * plain fetch; an unchanged one is reported as validated. Afterwards the TOC is reported as
 * updated and its raw text goes to saveNestedToc.
 */
package com.meldelix.sdk.patch.task;

import com.meldelix.core.localstorage.fileaccess.FileAccess;
import com.meldelix.sdk.patch.model.PatcherFile;
import com.meldelix.sdk.patch.model.TOCEntry;
import com.meldelix.sdk.patch.model.TableOfContents;
import com.meldelix.sdk.patch.util.PatcherUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class TocTask extends BaseTask {

    private final String mData;
    private final TableOfContents mToc;
    private final HashMap<String, TOCEntry> mOldEntriesHashMap;
    private boolean mIsFetchingHashedFiles = false;
    /**
     * The five-argument constructor sets this to true; processEntries passes it to the TOC when
     * choosing which entries to walk.
     */
    private boolean mIsFingerprintEnabled = false;

    public TocTask(byte[] inputData, PatcherFile patcherFile, FileAccess fileAccessManager, PatcherDelegate delegate,
                   boolean fetchingHashedFiles) {

        this(inputData, patcherFile, fileAccessManager, delegate, fetchingHashedFiles, true);
    }

    public TocTask(byte[] inputData, PatcherFile patcherFile, FileAccess fileAccessManager, PatcherDelegate delegate,
                   boolean fetchingHashedFiles, boolean isFingerprintEnabled) {

        super(inputData, patcherFile, fileAccessManager, delegate);
        mIsFetchingHashedFiles = fetchingHashedFiles;
        mIsFingerprintEnabled = isFingerprintEnabled;

        // Decoded with the platform default charset; this raw text is also what saveNestedToc
        // receives at the end.
        mData = new String(getEntityData());
        mToc = new TableOfContents(getPatcherFile());
        mOldEntriesHashMap = new HashMap<String, TOCEntry>();
    }

    /**
     * Parses a line such as "abc\tdir/a.png\t1234\t5" into MD5 abc, name dir/a.png, size "1234"
     * and priority "5". A name failing the containment check yields null; a line with fewer than
     * three fields, such as an empty one, yields an entry with nothing set and no PatcherFile,
     * which processEntries skips.
     */
    private TOCEntry createTableOfContentsLine(String tocDataInputLine) {
        TOCEntry outputTocEntry = new TOCEntry();

        String[] tokens = tocDataInputLine.split("\\t");

        if (tokens != null && tokens.length >= 3) {
            String md5 = tokens[0];
            outputTocEntry.setMd5(md5);

            String fileName = tokens[1];

            if (fileName != null && !isContainedRelativePath(fileName)) {
                return null;
            }

            if (getPatcherFile() != null && fileName != null) {
                PatcherFile parentLevelPatcherFile = getPatcherFile();
                PatcherFile childPatcherFile = new PatcherFile(parentLevelPatcherFile.getPatcherConfiguration(),
                        fileName,
                        mIsFetchingHashedFiles, md5);
                outputTocEntry.setPatcherFile(childPatcherFile);
            }

            String fileSize = tokens[2];
            outputTocEntry.setFileSize(fileSize);

            if (tokens.length > 3) {
                String priority = tokens[3];
                outputTocEntry.setPriority(priority);
            }
        }

        return outputTocEntry;
    }

    /**
     * Rejects names that start with a slash or backslash, are absolute for the platform, or
     * contain a ".." segment under either separator; "a/../b" fails while "a/..b" passes, since
     * only whole segments are compared.
     */
    private static boolean isContainedRelativePath(String fileName) {
        if (fileName.startsWith("/") || fileName.startsWith("\\") || new File(fileName).isAbsolute()) {
            return false;
        }
        for (String segment : fileName.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the saved copy of this TOC from the patcher file's local path; a later line with the
     * same file name replaces an earlier one. When nothing is read the map stays empty, so every
     * entry counts as changed.
     */
    private void loadOldEntriesHashTable() {

        if (getFileAccessManager() != null && getPatcherFile() != null) {
            String tocFileDump = getFileAccessManager().readFileText(getPatcherFile().getLocalPath(),
                    PatcherUtil.getFileType());
            if (tocFileDump != null) {
                String[] tocDataInputLines = tocFileDump.split("\\n");
                for (int i = 0; i < tocDataInputLines.length; i++) {
                    TOCEntry tocEntry = createTableOfContentsLine(tocDataInputLines[i]);

                    if (tocEntry != null && tocEntry.getPatcherFile() != null) {
                        mOldEntriesHashMap.put(tocEntry.getPatcherFile().getFileName(),
                                tocEntry);
                    }
                }
            }
        }
    }

    private void processRemoteTocContent() {

        if (mData != null) {
            List<TOCEntry> entryQueue = mToc.getEntries();
            String[] tocDataInputLines = mData.split("\\n");

            for (int i = 0; i < tocDataInputLines.length; i++) {
                TOCEntry tocEntry = createTableOfContentsLine(tocDataInputLines[i]);
                if (tocEntry != null) {
                    entryQueue.add(tocEntry);
                }
            }
        }
    }

    /**
     * Any missing piece counts as a change. Otherwise the entry is unchanged only when MD5, file
     * name and size match the old record and, for non-fingerprint files, the local file exists
     * with exactly the listed length.
     */
    private boolean hasLocalEntryChanged(TOCEntry oldEntry, TOCEntry newEntry) {

        boolean hasFileChanged = false;

        if (oldEntry == null || newEntry == null || newEntry.getPatcherFile() == null || newEntry.getPatcherFile().getFileName() == null || oldEntry.getPatcherFile() == null || newEntry.getMd5() == null) {
            hasFileChanged = true;
        } else {

            File localFile = getFileAccessManager()
                    .getFileObject(newEntry.getPatcherFile().getLocalPath(), PatcherUtil.getFileType());

            boolean isMetaDataChanged = !(newEntry.getMd5().equals(oldEntry.getMd5()) && newEntry.getPatcherFile()
                    .getFileName().equals(oldEntry.getPatcherFile().getFileName())
                    && newEntry.getFileSize() == oldEntry.getFileSize());

            // If not fp, check the local file against the entry. Fp files skip this check
            boolean isFileChanged =
                    newEntry.getPatcherFile().isFingerprint() || (localFile != null &&
                            localFile.exists() &&
                            localFile.length() == newEntry.getFileSize()) ? false : true;


            // If neither changed, we're good. Otherwise, something's changed, so return true;
            hasFileChanged = (isMetaDataChanged || isFileChanged);
        }

        return hasFileChanged;
    }

    private void processTOC(PatcherFile patcherFile) {
        if (!isCancelled()) {
            getDelegate().patchToc(patcherFile);
        }
    }

    private boolean isFileExist(String tocEntryPath) {
        boolean isFileValid = false;

        if (tocEntryPath != null && getFileAccessManager() != null) {
            File associatedFileForFP = getFileAccessManager()
                    .getFileObject(tocEntryPath, PatcherUtil.getFileType());
            if (associatedFileForFP != null && associatedFileForFP.exists()) {
                isFileValid = true;
            }
        }

        return isFileValid;
    }

    /**
     * If the data file this fingerprint describes is not on disk there is nothing to patch from,
     * so that data file is fetched whole instead.
     */
    private void processFingerprint(PatcherFile patcherFile) {
        if (!isCancelled()) {
            PatcherFile parentPatcherFile = patcherFile.getAssociatedPatcherFile();
            if (!isFileExist(parentPatcherFile.getLocalPath())) {
                getDelegate().fetch(parentPatcherFile.getServerPath(),
                        parentPatcherFile);
            } else {
                getDelegate().processFingerprint(patcherFile);
            }
        }
    }

    /**
     * The reported count is the filtered list size, taken before any entry is skipped or
     * cancellation stops the loop.
     */
    private void processEntries() {
        List<TOCEntry> entryQueue = mToc.entriesWithFingerprintingEnabled(mIsFingerprintEnabled);
        getDelegate().onEntriesFound(entryQueue.size());

        for (TOCEntry tocEntry : entryQueue) {

            if (isCancelled()) {
                return;
            }

            if (tocEntry != null && tocEntry.getPatcherFile() != null) {

                PatcherFile patcherFile = tocEntry.getPatcherFile();
                boolean isLocalEntryChanged = false;

                if (tocEntry.getPatcherFile()
                        .isFingerprint()) {
                    // A fingerprint entry is judged by its associated data file's entry, so it is
                    // acted on when that data file's record or local copy has changed.
                    TOCEntry fpChild = mToc.associatedTocEntryFromFingerprintTocEntry(tocEntry);
                    patcherFile.setAssociatedPatcherFile(fpChild.getPatcherFile());
                    isLocalEntryChanged = hasLocalEntryChanged(
                            mOldEntriesHashMap.get(fpChild.getPatcherFile()
                                    .getFileName()), fpChild);
                } else {
                    isLocalEntryChanged = hasLocalEntryChanged(
                            mOldEntriesHashMap.get(tocEntry.getPatcherFile()
                                    .getFileName()), tocEntry);
                }

                if (isLocalEntryChanged) {
                    // Nested TOCs are checked first, then fingerprints; anything else is
                    // downloaded whole from its server path.
                    if (patcherFile.isToc()) {
                        processTOC(patcherFile);
                    } else if (patcherFile.isFingerprint()) {
                        processFingerprint(patcherFile);
                    } else {
                        String fileName = patcherFile.getServerPath();
                        getDelegate().fetch(fileName, patcherFile);
                    }
                } else {
                    //do not fetch this file
                    getDelegate().onFileValidated(patcherFile);
                }
            }

        }

        // These run after the loop whatever each entry's outcome, but a cancellation inside the
        // loop returns before them.
        getDelegate().onFileUpdated(getPatcherFile());

        // save off the content of this nested toc
        getDelegate().saveNestedToc(getPatcherFile(), mData);
    }

    @Override
    public void run() {
        // Steps run in this order because change detection needs the old map and the priority sort
        // needs the parsed entries; cancellation is rechecked between each.
        if (!isCancelled() && getDelegate() != null) {
            loadOldEntriesHashTable();
            if (!isCancelled()) {
                processRemoteTocContent();

                if (!isCancelled()) {

                    //ordering by priority
                    mToc.sortByPriority();

                    if (!isCancelled()) {
                        processEntries();
                    }
                }
            }
        }
    }

}
