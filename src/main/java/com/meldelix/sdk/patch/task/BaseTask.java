/*
 * Shared base for patching tasks that run as Runnables: it holds the input (an in-memory byte
 * array or a stream), the file being patched, the storage accessor and a delegate that receives
 * every result. Subclasses read these through the protected getters inside run() and report
 * progress or failure through the delegate callbacks. Cancellation is only a flag that cancel()
 * sets and subclasses poll between their own steps; it does not interrupt work already under way.
 */
package com.meldelix.sdk.patch.task;

import com.meldelix.core.localstorage.fileaccess.FileAccess;
import com.meldelix.core.util.Log;
import com.meldelix.sdk.patch.model.PatcherFile;
import com.meldelix.sdk.patch.model.PatcherRange;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

public abstract class BaseTask implements Runnable {
    // constants
    private static final String LOG_TAG = "BaseTask";
    protected static final int PATCH_BUFFER_SIZE = 1024;

    // data
    private boolean mIsCancelled = false;
    /**
     * The constructor used decides which of these two fields holds the input; the other is set to
     * null.
     */
    private final byte[] mEntityData;
    private final InputStream mEntityStream;
    private final PatcherFile mPatcherFile;
    private final FileAccess mFileAccessManager;
    private final PatcherDelegate mDelegate;

    public BaseTask(InputStream inputStream, PatcherFile patcherFile, FileAccess fileAccessManager, PatcherDelegate delegate) {
        mEntityData = null;
        mEntityStream = inputStream;
        mPatcherFile = patcherFile;
        mFileAccessManager = fileAccessManager;
        mDelegate = delegate;
    }

    public BaseTask(byte[] inputData, PatcherFile patcherFile, FileAccess fileAccessManager, PatcherDelegate delegate) {
        mEntityData = inputData;
        mEntityStream = null;
        mPatcherFile = patcherFile;
        mFileAccessManager = fileAccessManager;
        mDelegate = delegate;
    }

    protected FileAccess getFileAccessManager() {
        return mFileAccessManager;
    }

    protected byte[] getEntityData() {
        return mEntityData;
    }

    protected InputStream getEntityStream() {
        return mEntityStream;
    }

    protected PatcherFile getPatcherFile() {
        return mPatcherFile;
    }

    /**
     * A null delegate is logged as an error but still returned, so callers must check it before
     * invoking any callback.
     */
    protected PatcherDelegate getDelegate() {

        if (mDelegate == null) {
            Log.e(LOG_TAG, "Patcher base task delegate is null");
        }
        return mDelegate;
    }

    protected boolean isCancelled() {
        return mIsCancelled;
    }

    /**
     * Only sets the flag; a task notices it solely where its code calls isCancelled(), and work
     * between those checks still completes.
     */
    public void cancel() {
        mIsCancelled = true;
    }

    public interface PatcherDelegate {

        void onTocComplete();

        void onEntriesFound(int count);

        void onFileUpdated(PatcherFile patcherFile);

        void onFileFailed(PatcherFile patcherFile);

        void onFileValidated(PatcherFile patcherFile);

        /**
         * Saves the contents of a nested Toc file.
         *
         * @param patcherFile The PatcherFile containing the nested Toc file
         * @param contents    The contents of the nested Toc file
         */
        void saveNestedToc(PatcherFile patcherFile, String contents);

        void processFingerprint(PatcherFile patcherFile);

        void patchToc(PatcherFile patcherFile);

        void fetch(String path, PatcherFile patcherFile);

        /**
         * Receives the byte ranges still missing after local block matching, together with the
         * open scratch file that already holds the matched blocks.
         */
        void fetchRange(PatcherFile patcherFile, List<PatcherRange> rangeList, RandomAccessFile scratchFile);
    }
}
