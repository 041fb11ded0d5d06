/*
 * Turns a downloaded fingerprint into a comparison job. The whole response body is read into
 * memory and passed to an FpTask, together with the file being fingerprinted and the patcher's
 * mFileAccess. The task is then queued through patcher.execute. If the response is an error, or
 * the body cannot be read or the job set up, the file is fetched whole through patcher.fetch
 * instead.
 */
package com.meldelix.sdk.patch;

import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.sdk.patch.model.PatcherFile;
import com.meldelix.sdk.patch.task.FpTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Response handler for a fingerprint download: hashes the fingerprinted file against the fetched
 * data in an FpTask, or falls back to a plain fetch of the file.
 */
class PatcherFingerprintListener implements ResponseListener<HttpEntity> {

    final Patcher patcher;
    /**
     * The file the fingerprint describes; its server path is also used for the fallback fetch.
     */
    final PatcherFile fingerprintedFile;
    /**
     * Passed to fetch on fallback; the FpTask does not receive it.
     */
    final PatcherFile fingerprintFile;

    PatcherFingerprintListener(Patcher patcher,
                    PatcherFile fingerprintedFile,
                    PatcherFile fingerprintFile) {
        this.patcher = patcher;
        this.fingerprintedFile = fingerprintedFile;
        this.fingerprintFile = fingerprintFile;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, HttpEntity response) {
        try {
            // toByteArray reads the entire entity into memory before the task is built.
            FpTask fpTask = new FpTask(EntityUtils.toByteArray(response),
                                       this.fingerprintedFile,
                                       this.patcher.mFileAccess,
                                       this.patcher);
            PatcherTask pTask = new PatcherTask(this.patcher, fpTask);
            this.patcher.execute(pTask);
        } catch (Exception ex) {

            // fallback to the old way
            this.patcher.fetch(this.fingerprintedFile.getServerPath(), this.fingerprintFile);
            // The fallback fetch already takes over the file, so nothing more runs here.
            return;
        }
    }

    @Override
    public void onError(int statusCode, String statusMessage, HttpEntity data) {
        // fallback to old fetch technique..
        this.patcher.fetch(this.fingerprintedFile.getServerPath(), this.fingerprintFile);
    }
}
