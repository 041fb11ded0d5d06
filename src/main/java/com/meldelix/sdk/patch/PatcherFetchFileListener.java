/*
 * Turns a finished whole-file download into a save job. The response body stream, the target
 * PatcherFile and the patcher's mFileAccess go into a FileSaveTask, which is wrapped in a
 * PatcherTask and queued through patcher.execute. The listener writes nothing itself. It only
 * reports onFileFailed when the response is an error or the job cannot be set up.
 */
package com.meldelix.sdk.patch;

import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.sdk.patch.model.PatcherFile;
import com.meldelix.sdk.patch.task.FileSaveTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Response handler for a whole-file download: hands the body stream to a FileSaveTask run on the
 * patcher's executor, and reports the file as failed on any error.
 */
class PatcherFetchFileListener implements ResponseListener<HttpEntity> {

    final Patcher patcher;
    final PatcherFile file;

    PatcherFetchFileListener(Patcher patcher, PatcherFile file) {
        this.patcher = patcher;
        this.file = file;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, HttpEntity response) {
        try {
            // The content stream is passed on open and is not closed in this listener.
            FileSaveTask sTask = new FileSaveTask(response.getContent(),
                                                  file,
                                                  this.patcher.mFileAccess,
                                                  this.patcher);
            PatcherTask pTask = new PatcherTask(this.patcher, sTask);
            this.patcher.execute(pTask);
        } catch (Exception ex) {
            // Any failure building or queuing the save task, including reading the entity content,
            // marks this file failed so the patcher can move on.
            this.patcher.onFileFailed(this.file);
        }
    }

    @Override
    public void onError(int statusCode, String statusMessage, HttpEntity data) {
        // Any error fails the file without looking at the status code, message or body.
        this.patcher.onFileFailed(this.file);
    }
}
