package com.meldelix.sdk.patch;

/**
 * <p>
 * This is an interface that defines the callback methods for an object that wants to respond
 * to the progress of the patcher and get notified when certain events occur, like when the patcher
 * is done, or if the patcher copies a resource file to "replace" a missing / bad file.
 * </p>
 */
public interface PatcherListener {

    /**
     * This is the method that is called on the listener every time the patcher makes progress.
     * This reports the full path name of the file that was
     * just patched (or attempted to be patched,) the current file count that patcher is working
     * on and the total # of files that need patching so there is a consistent way to message
     * status to the user.
     *
     * @param fullFilePath The fully qualified path to the file that was patched / checked
     * @param currentNumber The # that is the current file being worked with
     * @param totalFiles The total number of files that needs to be worked on
     */
    public void onPatchingProgressUpdate(String fullFilePath, int currentNumber, int totalFiles);

    /**
     * This is the method that is called on the listener to let the listener know that the
     * patcher is done.
     */
    public void onPatchingComplete();

    /**
     * This is the method that is called on the listener when the patcher has to "replace" a
     * resource file because it is missing, or in error.  This will give the listener an update
     * on the name of the file that is actually being replaced.
     *
     * @param fileName The name of the file (full path) that is being replaced/copied.
     */
    public void onPatchingCopyFailed(String fileName);

    /**
     * This is the method that is called on the listener when the patcher is done with all of the
     * checking work that is needed so that the file just processed (fullFilePath) could be used.
     */
    public void onPatcherFileReady(String fullFilePath);

    /**
     * This is the method called on the listener if the patcher has failed for some reason.
     *
     * @param error This is an error returned by the patcher system with the type of failure, and
     * the message of the error, and can be displayed to the user or logged.
     */
    public void onPatchingError(PatcherError error);

    /**
     * This is a method that is called on the listener when the patcher has finished applying
     * deferred updates.
     */
    public void onDeferredPatchApplied();

    /**
     * Called when the patcher is stopped via a manual stop()
     */
    public void onPatcherCancelled();

    /**
     * Called by the patcher when it fails to purge a path.
     *
     * @param path The path that is failing to delete / purge
     */
    public void onPurgeFailed(String path);
}
