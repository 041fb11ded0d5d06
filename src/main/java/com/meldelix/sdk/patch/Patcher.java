/*
 * Runs a patch: it downloads a root table-of-contents (TOC) file and any TOCs nested inside it,
 * and hands each downloaded TOC to a TocTask on a fixed thread pool. The tasks call back into this
 * delegate to fetch whole files, byte ranges or fingerprints, and to report each file as
 * validated, updated or failed. Shared counters of total entries, processed entries and open
 * nested TOCs decide when checkComplete fires onTocComplete. That step then moves updated files
 * from scratch to their final paths and cleans the destination, or stores the parameters so
 * applyPatch can do this later. init must run before any patch, and setup or a patch overload must
 * supply the TOC URL, destination and server base URL.
 */
package com.meldelix.sdk.patch;

import android.content.Context;

import com.meldelix.core.localstorage.LocalStorage;
import com.meldelix.core.localstorage.fileaccess.FileAccess;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.sdk.patch.PatcherError.CODE;
import com.meldelix.sdk.patch.model.DeferredParams;
import com.meldelix.sdk.patch.model.PatcherConfiguration;
import com.meldelix.sdk.patch.model.PatcherFile;
import com.meldelix.sdk.patch.model.PatcherRange;
import com.meldelix.sdk.patch.task.BaseTask.PatcherDelegate;
import com.meldelix.sdk.patch.task.TocTask;
import com.meldelix.sdk.patch.util.PatcherUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * The single enum constant gives one process-wide instance, and every synchronized method locks on
 * it. The same object is passed as the delegate to tasks, the HTTP client and the response
 * listeners.
 */
public enum Patcher implements PatcherDelegate {
    INSTANCE;

    private static final String LOG_TAG = "Patcher";
    private static final String PAUSED_TOC_LOCATION = "/patch/paused-toc";
    private static final String DEFERRED_PARAM_LOCATION = "/patch/deferred-items";
    private static final int POOL_SIZE = 5;
    private static final int PATCH_BUFFER_SIZE = 1024;

    /**
     * Read only once, in init, to size the pool, so changing it after init has no effect on the
     * running pool.
     */
    private int mConcurrentThreads = POOL_SIZE;

    private String mAbsoluteRoot;
    private Executor mThreadPool;
    private PatcherListener mListener;
    private Context mContext;
    FileAccess mFileAccess;
    private PatcherHttpClient mClient;

    /**
     * Per-patch counters. They are set back to their start values only when a new root TOC begins
     * in patchToc, not by reset.
     */
    private int mTotalEntries = 0;
    private int mProcessedEntries = 0;
    private int mFailedFileCount = 0;

    /**
     * Keys are absolute local paths built in addToCompleteList. cleanDirectory matches them
     * against the paths of files found on disk.
     */
    private final HashMap<String, PatcherFile> mCompleteFileList = new HashMap<String, PatcherFile>();
    /**
     * Files downloaded to their scratch path that wait for copyFiles to move them to their final
     * path.
     */
    private final List<PatcherFile> mReadyFiles = new ArrayList<PatcherFile>();
    /**
     * Tasks handed to the pool, kept so cancel can stop them. mDeferredTaskQueue holds tasks that
     * arrived while paused.
     */
    private final List<PatcherTask> mQueue = new ArrayList<PatcherTask>();
    private final List<PatcherTask> mDeferredTaskQueue = new ArrayList<PatcherTask>();

    // TOC files that are being downloaded due to a recursive TOC reference
    private int mNestedTocCount = 0;

    /**
     * Checked only in execute, so pausing holds back new tasks but not HTTP requests or tasks
     * already running.
     */
    private boolean mIsPaused = false;
    private boolean mIsCancelled = false;
    /**
     * When set, any reported error cancels the whole patch, and a failed file blocks deferring the
     * clean-up.
     */
    private boolean mAllOrNothing = false;
    /**
     * Set by patch() and cleared by reset(). patchToc ignores calls while it is false.
     */
    private boolean mInProgress = false;
    boolean mIsFetchingHashedFiles = false;
    boolean mEnableFingerprinting = false;
    private boolean mShouldDeferCleanUp = false;
    /**
     * Starts true on each reset. onFileFailed clears it in all-or-nothing mode so onTocComplete
     * cleans up at once instead of storing deferred parameters.
     */
    private boolean mCanDeferPatch = true;
    private boolean mIsPatchApplying = false;
    private boolean mUseExternalStore = false;

    boolean mQueuesRequests = false;

    private PatcherFile mRootToc;
    private PatcherConfiguration mPatcherConfiguration = new PatcherConfiguration();

    /**
     * Only the first call with a non-null context takes effect. Later calls, even with a different
     * listener, are ignored. The application context is kept so a short-lived context passed in is
     * not retained.
     */
    public synchronized void init(Context context, PatcherListener listener) {
        if (this.mContext == null) {
            if (context != null) {
                this.mContext = context.getApplicationContext();
                this.mThreadPool = Executors.newFixedThreadPool(mConcurrentThreads);
                this.mFileAccess = LocalStorage.INSTANCE.getFileAccessManager();
                this.mFileAccess.init(this.mContext);
                this.mClient = new PatcherHttpClient(this, this.mContext);
                this.mListener = listener;
            } else {
                Log.e(LOG_TAG, "Valid context is necessary for patching");
            }
        }
    }

    /**
     * The configuration is only read when patch() starts, so changes here apply to the next patch.
     * This form takes the server base URL from PatcherUtil.getRoot of the TOC URL.
     */
    public synchronized void setup(String TOCUrl, String bundleIdentifier) {
        String baseServerAssetsURL = PatcherUtil.getRoot(TOCUrl);
        mPatcherConfiguration.setTOCURL(TOCUrl);
        mPatcherConfiguration.setBaseClientFileSystemPath(bundleIdentifier);
        mPatcherConfiguration.setBaseServerAssetsURL(baseServerAssetsURL);
    }

    public synchronized void setup(String TOCUrl, String bundleIdentifier, String baseServerAssetsURL) {
        mPatcherConfiguration.setTOCURL(TOCUrl);
        mPatcherConfiguration.setBaseClientFileSystemPath(bundleIdentifier);
        mPatcherConfiguration.setBaseServerAssetsURL(baseServerAssetsURL);
    }

    public void setDeferredCleanUp(boolean shouldDefer) {
        this.mShouldDeferCleanUp = shouldDefer;
    }

    public void setFetchHashedFiles(boolean fetchHashedFiles) {
        this.mIsFetchingHashedFiles = fetchHashedFiles;
    }

    public synchronized void setAllOrNothing(boolean allOrNothing) {
        this.mAllOrNothing = allOrNothing;
    }

    public boolean isEnableFingerprinting() {
        return mEnableFingerprinting;
    }

    public void setEnableFingerprinting(boolean enableFingerprinting) {
        this.mEnableFingerprinting = enableFingerprinting;
    }

    public boolean isUseExternalStore() {
        return mUseExternalStore;
    }

    public void setUseExternalStore(boolean useExternalStore) {
        this.mUseExternalStore = useExternalStore;
    }

    public boolean isQueuesRequests() {
        return mQueuesRequests;
    }

    public void setQueuesRequests(boolean queuesRequests) {
        this.mQueuesRequests = queuesRequests;
    }

    public int getConcurrentThreads() {
        return mConcurrentThreads;
    }

    /**
     * Has no effect after init has created the pool.
     */
    public void setConcurrentThreads(int concurrentThreads) {
        this.mConcurrentThreads = concurrentThreads;
    }

    /**
     * Each deferred task goes through execute with mIsPaused already false. It therefore lands in
     * mQueue, not back in the deferred list, which keeps the loop from changing the list it walks.
     */
    public synchronized void resume() {
        this.mIsPaused = false;
        for (PatcherTask task : mDeferredTaskQueue) {
            execute(task);
        }
        mDeferredTaskQueue.clear();
    }

    /**
     * Tasks already running and HTTP requests in flight keep going. Only tasks passed to execute
     * from now on are held.
     */
    public synchronized void pause() {
        this.mIsPaused = true;
    }

    /**
     * Each queued task is cancelled and dropped, and deferred tasks are discarded without running.
     * reset() clears mRootToc and mInProgress, so late callbacks reaching patchToc or
     * onTocComplete return early.
     */
    private synchronized void cancel(boolean shouldNotifyListener) {
        // Iterate over a copy since the queue is modified while cancelling
        for (PatcherTask task : new ArrayList<PatcherTask>(mQueue)) {
            task.cancel();
            mQueue.remove(task);
        }
        mDeferredTaskQueue.clear();

        this.mIsCancelled = true;

        // If cancel was called, reset state
        reset();

        if (this.mListener != null && shouldNotifyListener) {
            this.mListener.onPatcherCancelled();
        }
    }

    /**
     * The public form always notifies the listener through onPatcherCancelled.
     */
    public synchronized void cancel() {
        cancel(true);
    }

    private synchronized void incrementNestedTocCount() {
        this.mNestedTocCount++;
    }

    private synchronized void decrementNestedTocCount() {
        this.mNestedTocCount--;
    }

    private synchronized void addToTaskQueue(PatcherTask task) {
        this.mQueue.add(task);
    }

    final synchronized void removeFromTaskQueue(PatcherTask task) {
        this.mQueue.remove(task);
    }

    private synchronized void addToDeferredTaskQueue(PatcherTask task) {
        this.mDeferredTaskQueue.add(task);
    }

    private synchronized void removeFromDeferredTaskQueue(PatcherTask task) {
        this.mDeferredTaskQueue.remove(task);
    }

    private synchronized int getTotalEntries() {
        return this.mTotalEntries;
    }

    private synchronized void addTotalEntries(int amount) {
        this.mTotalEntries += amount;
    }

    private synchronized int getProcessedEntries() {
        return this.mProcessedEntries;
    }

    private synchronized void incrementProcessedEntries() {
        this.mProcessedEntries++;
    }

    /**
     * Only the context is checked, and init sets it once with the pool, file access and client.
     */
    private boolean isInitialized() {
        if (this.mContext == null) {
            Log.e(LOG_TAG, "Valid context is required for patching");
            return false;
        }
        return true;
    }

    @Override
    public synchronized void saveNestedToc(PatcherFile file, String content) {
        if (!isInitialized() || file == null || content == null) {
            return;
        }
        if (!mFileAccess.saveToFile(file.getLocalScratchPath(), content, PatcherUtil.getFileType())) {
            // Can't save or write TOC file
            Log.e(LOG_TAG, "Error saving file via delegate");
        }
        decrementNestedTocCount();
        checkComplete();
    }

    /**
     * Download and parse a TOC file
     */
    @Override
    public synchronized void patchToc(final PatcherFile file) {
        // Silently ignored unless patch() has started a run and no reset has happened since.
        if (!isInitialized() || !this.mInProgress) {
            return;
        }
        // A non-TOC file ends the run: the error is reported and state is reset.
        if (!file.isToc()) {
            Log.d(LOG_TAG, "Not toc");
            notifyPatcherError(new PatcherError(CODE.ERROR_NOT_A_TOC_FILE, "Not a TOC file"));
            reset();
            return;
        }

        // The first TOC after a reset becomes the root, and the per-patch lists and counters
        // restart. With total at 1, processed at 0 and nested count at 1, checkComplete cannot
        // fire until the nested count reaches 0 and at least one entry is processed. Clearing
        // mFailedFileCount here means shouldRetryPatching reflects only the latest run.
        if (this.mRootToc == null) {
            this.mRootToc = file;
            this.mCompleteFileList.clear();
            this.mReadyFiles.clear();
            this.mTotalEntries = 1;
            this.mProcessedEntries = 0;
            this.mNestedTocCount = 1;
            this.mFailedFileCount = 0;
        } else {
            // Nested TOC, increment count
            incrementNestedTocCount();
        }

        // The request is asynchronous. The TOC is parsed only after its body arrives, by a TocTask
        // submitted through execute, so pausing holds parsing back.
        mClient.get(file.getServerPath(), new ResponseListener<HttpEntity>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpEntity content) {
                // Only status 200 is accepted. Any other code that reaches onSuccess, such as 206,
                // fails the run.
                if (statusCode != 200) {
                    Log.d(LOG_TAG, "not OK");
                    notifyPatcherError(new PatcherError(CODE.ERROR_TOC_DOWNLOAD_FAILED, "TOC response code of " + statusCode));
                    reset();
                } else if (content == null) {
                    Log.d(LOG_TAG, "content null");
                    notifyPatcherError(new PatcherError(CODE.ERROR_TOC_DOWNLOAD_FAILED, "TOC content is null"));
                    reset();
                } else {
                    try {
                        // The whole TOC body is read into memory before being handed to the task.
                        byte[] bytes = EntityUtils.toByteArray(content);
                        TocTask task = new TocTask(bytes, file, mFileAccess, Patcher.this, mIsFetchingHashedFiles, mEnableFingerprinting);
                        PatcherTask patcherTask = new PatcherTask(Patcher.this, task);
                        execute(patcherTask);
                    } catch (IllegalStateException e) {
                        Log.e(LOG_TAG, "Illegal state on response stream: " + e.getMessage());
                        notifyPatcherError(new PatcherError(CODE.ERROR_TOC_DOWNLOAD_FAILED, "TOC content could not be read"));
                        reset();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "IOException on response stream: " + e.getMessage());
                        notifyPatcherError(new PatcherError(CODE.ERROR_TOC_DOWNLOAD_FAILED, "TOC content could not be read"));
                        reset();
                    }
                }
            }

            @Override
            public void onError(int statusCode, String statusMessage, HttpEntity content) {
                Log.d(LOG_TAG, "toc error");
                notifyPatcherError(new PatcherError(CODE.ERROR_TOC_DOWNLOAD_FAILED, "HTTP error " + statusCode));
                reset();
            }
        });
    }

    /**
     * Convenience method for initiating a patch
     */
    public synchronized boolean patch(String urlString) {
        mPatcherConfiguration.setTOCURL(urlString);

        return patch();
    }

    /**
     * Convenience method for initiating a patch
     */
    public synchronized boolean patch(String urlString, String destination) {

        String baseServerAssetsURL = PatcherUtil.getRoot(urlString);
        mPatcherConfiguration.setTOCURL(urlString);
        mPatcherConfiguration.setBaseClientFileSystemPath(destination);
        mPatcherConfiguration.setBaseServerAssetsURL(baseServerAssetsURL);

        return patch();
    }

    /**
     * Initiate the patching process
     */
    public synchronized boolean patch() {
        if (!isInitialized() || this.mInProgress) {
            Log.e(LOG_TAG, "patcher uninitialized or patch in-progress or patch is paused");
            return false;
        }

        if (mPatcherConfiguration.getTOCURL() == null || mPatcherConfiguration.getBaseClientFileSystemPath() == null || mPatcherConfiguration.getBaseServerAssetsURL() == null) {
            Log.e(LOG_TAG, "Could not begin patching, url and/or destingation folder is null");
            return false;
        }

        // Must be set before patchToc, which ignores calls while no run is in progress.
        this.mInProgress = true;

        String localPath = PatcherUtil.getFile(mPatcherConfiguration.getTOCURL());
        PatcherFile pf = new PatcherFile(mPatcherConfiguration, localPath, false);
        patchToc(pf);

        return true;
    }

    /**
     * @return true if patching failed to complete all files and it is not in progress
     */
    public synchronized boolean shouldRetryPatching() {
        return (!this.mInProgress && this.mFailedFileCount != 0);
    }

    /**
     * A retry starts a full patch from the root TOC. It does not replay only the files that
     * failed.
     */
    public synchronized boolean retryPatching() {
        if (!shouldRetryPatching()) {
            return false;
        }
        return patch();
    }

    public synchronized boolean isPaused() {
        return this.mIsPaused;
    }

    /**
     * This will delete ALL files in the destination (local) folder that were not
     * referenced by the TOC.
     */
    public synchronized void purgeUnreferencedPatcherFiles() {
        if (mInProgress || mCompleteFileList == null || mFileAccess == null) {
            return;
        }

        // Go through all files
        Set<String> referenceFileHashs = mCompleteFileList.keySet();
        String destinationFolder = mPatcherConfiguration.getBaseClientFileSystemPath();
        if (destinationFolder == null) {
            return;
        }

        File root = this.mFileAccess.getFileObject(destinationFolder, PatcherUtil.getFileType());
        if (!root.exists() || !root.isDirectory()) {
            return;
        }

        // The root itself is added because the enumerated directories are combined with it to form
        // the full list to scan.
        List<String> directories = new ArrayList<String>();
        directories.add(root.getAbsolutePath());
        directories.addAll(PatcherUtil.enumerateDirectories(destinationFolder));

        for (String directory : directories) {
            List<String> files = PatcherUtil.enumerateFiles(directory);
            for (String file : files) {
                if (!referenceFileHashs.contains(file)) {
                    String path = destinationFolder + PatcherUtil.getPathRelativeTo(file, root.getAbsolutePath());
                    // A failed delete is reported per file through onPurgeFailed, and the scan
                    // goes on with the remaining files.
                    if (!this.mFileAccess.delete(path, PatcherUtil.getFileType(), true) && this.mListener != null) {
                        this.mListener.onPurgeFailed(path);
                    }
                }
            }
        }
    }

    @Override
    public void fetch(String relativePath, final PatcherFile file) {
        if (!isInitialized()) {
            return;
        }
        Log.i(LOG_TAG, "Fetching file: " + relativePath);
        this.mClient.get(relativePath, new PatcherFetchFileListener(this, file));
    }

    @Override
    public void fetchRange(final PatcherFile file, List<PatcherRange> ranges, RandomAccessFile handle) {
        if (!isInitialized()) {
            return;
        }
        // Merge overlapping and adjacent PatcherRanges
        ranges = mergeRanges(ranges);

        final RandomAccessFile pivot = handle;
        final PatcherFile current = file.getAssociatedPatcherFile();

        // Keep track of how many calls have completed and respond when all complete
        final Counter counter = new Counter(this, ranges.size());

        for (PatcherRange range : ranges) {
            final long initialPosition = range.getFrom();
            Log.i(LOG_TAG, current.getFileName() + ": " + range.getFrom() + " to " + range.getTo());

            this.mClient.getRange(current.getServerPath(), range, new PatcherFetchRangeListener(this, pivot, initialPosition, counter, file));
        }
    }

    @Override
    public void processFingerprint(final PatcherFile file) {
        if (!isInitialized()) {
            return;
        }
        final PatcherFile current = file.getAssociatedPatcherFile();
        this.mClient.get(file.getServerPath(), new PatcherFingerprintListener(this, current, file));
    }

    /**
     * The input list is copied before sorting and each output range is a new object, so the
     * caller's ranges are never changed. Merging compares each range only with the last merged
     * one, which works because the list is sorted first. For example, 0-9 then 10-19 merge into
     * 0-19, because 9 + 1 equals 10. An empty input gives an empty result.
     */
    public List<PatcherRange> mergeRanges(List<PatcherRange> ranges) {
        List<PatcherRange> orderedRanges = new ArrayList<PatcherRange>(ranges);

        PatcherRangeComparator comparator = new PatcherRangeComparator(this);

        List<PatcherRange> finalRanges = new ArrayList<PatcherRange>();
        Collections.sort(orderedRanges, comparator);

        PatcherRange last = null;

        for (PatcherRange range : orderedRanges) {
            if (last == null) {
                last = new PatcherRange(range.getFrom(), range.getTo());
                finalRanges.add(last);
            } else if (last.contains(range.getFrom())) {
                if (!last.contains(range.getTo())) {
                    last.setTo(range.getTo());
                }
            } else if (last.getTo() + 1 == range.getFrom()) {
                last.setTo(range.getTo());
            } else {
                last = new PatcherRange(range.getFrom(), range.getTo());
                finalRanges.add(last);
            }
        }

        return finalRanges;
    }

    /**
     * With no pool yet, before init, the task is recorded in mQueue but never runs.
     */
    final void execute(PatcherTask task) {
        if (this.mIsPaused) {
            addToDeferredTaskQueue(task);
        } else {
            addToTaskQueue(task);
            if (mThreadPool != null) {
                this.mThreadPool.execute(task);
            }
        }
    }

    /**
     * The listener hears the error before any cancel. In all-or-nothing mode the cancel then
     * resets state and sends onPatcherCancelled.
     */
    final void notifyPatcherError(PatcherError error) {
        if (this.mListener != null) {
            this.mListener.onPatchingError(error);
        }

        // An error in all or nothing should cancel current patch
        if (this.mAllOrNothing) {
            cancel();
        }
    }

    /**
     * A fingerprint failure is reported under the local path of the file it describes.
     */
    private void notifyCopyFailed(PatcherFile file) {
        if (file == null) {
            return;
        }
        // if this is for a fingerprint, get the more important patcher file
        PatcherFile processed = file.isFingerprint() ? file.getAssociatedPatcherFile() : file;
        String filePath = processed.getLocalPath();
        if (this.mListener != null) {
            this.mListener.onPatchingCopyFailed(filePath);
        }
    }

    /**
     * Move files from the scratch location to their new location
     */
    private void copyFiles(List<PatcherFile> files) {
        if (files == null || this.mFileAccess == null) {
            return;
        }

        for (PatcherFile file : files) {

            PatcherFile processed = file.isFingerprint() ? file.getAssociatedPatcherFile() : file;

            Log.d(LOG_TAG, "Copy: " + processed.getLocalScratchPath() + " -> " + processed.getLocalPath());
            this.mFileAccess.moveFile(processed.getLocalScratchPath(), processed.getLocalPath(), true, PatcherUtil.getFileType());

            // Confirm that the file was successfully moved into place
            File copyDestination = this.mFileAccess.getFileObject(processed.getLocalPath(), PatcherUtil.getFileType());
            if (copyDestination == null || !copyDestination.exists()) {
                notifyCopyFailed(processed);
            }
        }
    }

    /**
     * Cleans a directory and its sub directories, deleting files not in the given map
     * and removing from the map the files that were found.
     *
     * @return true if there was nothing to clean or the directory could not be listed
     */
    private boolean cleanDirectory(File directory, Map<String, PatcherFile> copiedFiles) {
        if (directory == null || copiedFiles == null) {
            return true;
        }

        File[] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    cleanDirectory(file, copiedFiles);
                } else {
                    String key = file.getPath();
                    PatcherFile readyFile = copiedFiles.get(file.getPath());
                    if (readyFile == null) {
                        // Patcher did not download or update this file
                        file.delete();
                    } else {
                        copiedFiles.remove(key);
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Recursively removes scratch files from a directory and its sub directories
     */
    private void forceRemoveScratchFiles(File directory) {
        try {
            if (directory == null || !directory.isDirectory()) {
                return;
            }

            File[] files = directory.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String lowerCaseFileName = file.getAbsolutePath().toLowerCase();
                        if (lowerCaseFileName.contains("._zfp")) {
                            file.delete();
                        }
                    } else {
                        // check for scratch files in the sub-folder
                        forceRemoveScratchFiles(file);
                    }
                }
            }
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "Failed to recursively remove scratch files: " + e.getMessage());
        }
    }

    /**
     * Removes stale or scratch files from the local folder and reports files that were not copied
     */
    private void cleanUp(String localFolder, Map<String, PatcherFile> completeFileList) {

        if (localFolder == null || this.mFileAccess == null) {
            return;
        }

        // Get local folder object which houses update
        File localDestination = this.mFileAccess.getFileObject(localFolder, PatcherUtil.getFileType());

        if (localDestination == null || !localDestination.exists() || !localDestination.isDirectory()) {
            return;
        }
        if (!this.mIsCancelled) {
            cleanDirectory(localDestination, completeFileList);
            // Notify the client that there were files that Patcher could not update or create
            for (PatcherFile failedToCopy : completeFileList.values()) {
                notifyCopyFailed(failedToCopy);
            }
        } else {
            forceRemoveScratchFiles(localDestination);
        }

        this.mFileAccess.delete(DEFERRED_PARAM_LOCATION, PatcherUtil.getCacheType(), true);
    }

    /**
     * Cached after the first successful lookup. The "/" fallback is returned but not cached, so
     * the lookup is retried on the next call.
     */
    private synchronized String getAbsoluteRoot() {
        if (this.mAbsoluteRoot == null) {
            File root = this.mFileAccess.getFileObject("/", PatcherUtil.getFileType());
            this.mAbsoluteRoot = (root != null ? root.getAbsolutePath() : null);
        }
        return (this.mAbsoluteRoot != null ? this.mAbsoluteRoot : "/");
    }

    /**
     * Add this file to the list of files to be cleaned up
     */
    private synchronized void addToCompleteList(PatcherFile file) {
        // use the more important file if this is a fingerprint
        file = file.isFingerprint() ? file.getAssociatedPatcherFile() : file;

        // Keys are matched against absolute file paths during clean up
        String path = getAbsoluteRoot() + file.getLocalPath();
        this.mCompleteFileList.put(path, file);
    }

    /**
     * Add file to the list of files to be copied from temp to final location
     */
    private synchronized void addToReadyList(PatcherFile file) {
        this.mReadyFiles.add(file);
    }

    /**
     * Returns the live list, not a copy, so callers see and share later changes.
     */
    public synchronized List<PatcherFile> getReadyFiles() {
        return this.mReadyFiles;
    }

    private synchronized Map<String, PatcherFile> getCompleteFiles() {
        return this.mCompleteFileList;
    }

    @Override
    public void onFileFailed(PatcherFile file) {
        if (file == null) {
            return;
        }

        // Use more important file if fingerprint
        file = file.isFingerprint() ? file.getAssociatedPatcherFile() : file;

        this.mFailedFileCount++;

        addToCompleteList(file);

        incrementProcessedEntries();

        // A failure in all-or-nothing mode prevents deferring the patch
        if (this.mCanDeferPatch && this.mAllOrNothing) {
            this.mCanDeferPatch = false;
        }

        String filePath = (file == null ? "Unknown file" : file.getLocalPath());
        notifyPatcherError(new PatcherError(CODE.PROCESSING_ERROR, filePath));

        checkComplete();
    }

    @Override
    public void onFileValidated(PatcherFile file) {
        if (file == null) {
            return;
        }
        addToCompleteList(file);
        notifyFileUpdate(file, false);
    }

    @Override
    public void onFileUpdated(PatcherFile file) {
        if (file == null) {
            return;
        }
        addToReadyList(file);
        addToCompleteList(file);
        notifyFileUpdate(file, true);
    }

    /**
     * Called when the TOC contains entries to process or sub-TOCs
     */
    @Override
    public void onEntriesFound(int amount) {
        addTotalEntries(amount);
    }

    @Override
    public synchronized void onTocComplete() {
        if (this.mRootToc == null || !isInitialized()) {
            return;
        }

        // Copy files to their new location
        if (!this.mIsCancelled) {
            if (!mShouldDeferCleanUp) {
                copyFiles(this.getReadyFiles());
            }
        } else {
            this.mReadyFiles.clear();
        }

        // Clean up now, or persist the parameters for a deferred patch
        if (mShouldDeferCleanUp && mCanDeferPatch) {
            // Deferring skips both copying and clean-up here. The folder and the two lists are
            // stored for applyPatch to use later.
            DeferredParams deferredParams = new DeferredParams(this.mRootToc.getLocalFolder(), this.getCompleteFiles(), this.getReadyFiles());
            if (!this.mFileAccess.writeObject(DEFERRED_PARAM_LOCATION, deferredParams, PatcherUtil.getCacheType())) {
                Log.e(LOG_TAG, "Unable to persist clean up parameters for deferred patch operation");
            }
        } else {
            cleanUp(this.mRootToc.getLocalFolder(), this.getCompleteFiles());
        }

        // Reset everything (will allow for new patch calls to occur)
        reset();

        // Remove paused TOC
        this.mFileAccess.delete(PAUSED_TOC_LOCATION, PatcherUtil.getCacheType(), true);

        if (this.mListener != null) {
            this.mListener.onPatchingComplete();
        }
    }

    private synchronized void setPatchApplying(boolean applying) {
        this.mIsPatchApplying = applying;
    }

    public boolean isPatchApplying() {
        return this.mIsPatchApplying;
    }

    /**
     * Does nothing if no deferred parameters are stored. Otherwise it copies files and then cleans
     * the folder in the same order as onTocComplete. cleanUp normally deletes the stored
     * parameters, so a second call finds nothing to apply.
     */
    public synchronized void applyPatch() {
        if (!isInitialized()) {
            return;
        }

        DeferredParams deferredParams = (DeferredParams) this.mFileAccess.readObject(DEFERRED_PARAM_LOCATION, PatcherUtil.getCacheType());
        if (deferredParams != null) {
            setPatchApplying(true);
            copyFiles(deferredParams.getReadyFiles());
            cleanUp(deferredParams.getFolder(), deferredParams.getCompleteFiles());
            if (this.mListener != null) {
                this.mListener.onDeferredPatchApplied();
            }
            setPatchApplying(false);
        }
    }

    /**
     * For example, "*.png" becomes ".*\.png" and "a?.txt" becomes "a.\.txt". Other characters are
     * copied as they are, so symbols such as '+' or '(' keep their regex meaning.
     */
    private String globToRegex(String s) {
        StringBuilder regex = new StringBuilder();
        for (Character c : s.toCharArray()) {
            switch (c) {
                case '*':
                    regex.append(".*");
                    break;
                case '?':
                    regex.append(".");
                    break;
                case '.':
                    regex.append("\\.");
                    break;
                default:
                    regex.append(c);
            }
        }
        return regex.toString();
    }

    public void purgePatchedFiles(List<String> patterns) {
        purgePatchedFiles(".", patterns);
    }

    /**
     * Patterns are matched against the whole file name only, not its path, and every subdirectory
     * is walked. A file that matches any pattern is deleted.
     */
    public void purgePatchedFiles(String root, List<String> patterns) {
        if (!isInitialized() || root == null || patterns == null) {
            Log.e(LOG_TAG, "Patcher uninitialized OR purge request is missing target folder/globs");
            return;
        }

        // Get local folder object which houses update
        File rootFile = this.mFileAccess.getFileObject(root, PatcherUtil.getFileType());
        if (rootFile == null || !rootFile.isDirectory()) {
            Log.e(LOG_TAG, "Target folder of purge is null or not a folder");
            return;
        }

        File[] files = rootFile.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file == null) {
                continue;
            }
            if (file.isDirectory()) {
                // The separator is added once so child paths join correctly. For example, "a" and
                // child "b" give "a/b".
                if (!root.endsWith("/")) {
                    root += "/";
                }
                purgePatchedFiles(root + file.getName(), patterns);
            } else {
                for (String pattern : patterns) {
                    String regex = globToRegex(pattern);
                    if (file.getName().matches(regex)) {
                        if (!file.delete()) {
                            Log.w(LOG_TAG, "Was unable to delete file on patcher purge request: " + file.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists and counters are left alone here; they restart when the next root TOC begins in
     * patchToc.
     */
    final synchronized void reset() {
        this.mInProgress = false;
        this.mRootToc = null;
        this.mIsCancelled = false;
        this.mCanDeferPatch = true;
    }

    private void notifyFileUpdate(PatcherFile file, boolean updated) {
        // Without a listener, only the listener calls are skipped; entries are still counted.
        if (file == null) {
            return;
        }
        // if this is a fingerprint, use the more important patcher file
        file = file.isFingerprint() ? file.getAssociatedPatcherFile() : file;

        // The entry is counted before the listener is called, so the third of five entries reports
        // 3 of 5.
        incrementProcessedEntries();
        if (updated && this.mListener != null) {
            this.mListener.onPatchingProgressUpdate(file.getLocalPath(), getProcessedEntries(), getTotalEntries());
        } else if (!updated && this.mListener != null) {
            this.mListener.onPatcherFileReady(file.getLocalPath());
        }
        checkComplete();
    }

    /**
     * ">=" lets the patch finish even if more entries are processed than were announced. For
     * example, a nested count of 0 with 4 of 4 processed completes. Once onTocComplete resets
     * mRootToc, later calls return early inside it.
     */
    private void checkComplete() {
        // Has every processing file callback completed?
        if (this.mNestedTocCount == 0 && getProcessedEntries() >= getTotalEntries()) {
            onTocComplete();
        }
    }
}
