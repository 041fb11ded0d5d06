/*
 * Writes one ranged response into a RandomAccessFile that all ranges of the same file share,
 * starting at this listener's offset. A Counter, also shared, tracks the ranges still outstanding.
 * Each successful range decrements it, and whichever handler sees it reach zero reports the file
 * as updated and closes the scratch file. Any error reports the file as failed.
 */
package com.meldelix.sdk.patch;

import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;
import com.meldelix.sdk.patch.model.PatcherFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Response handler for one byte range of a file fetched in several ranged requests; every range
 * writes into the same scratch file at its own offset.
 */
class PatcherFetchRangeListener implements ResponseListener<HttpEntity> {

    final Patcher patcher;
    /**
     * Shared with the other range listeners of the same file; closed by the one that finishes
     * last.
     */
    final RandomAccessFile scratchFile;
    /**
     * Byte offset in the scratch file where this range's data begins, e.g. 4096 for a range
     * fetched from byte 4096.
     */
    final long start;
    /**
     * Shared by all range listeners of one file; each successful range takes one off it.
     */
    final Counter requestsRemaining;
    /**
     * The PatcherFile reported to the patcher on success or failure.
     */
    final PatcherFile fingerprintFile;

    PatcherFetchRangeListener(Patcher patcher,
                    RandomAccessFile scratchFile,
                    long start,
                    Counter requestsRemaining,
                    PatcherFile fingerprintFile) {
        this.patcher = patcher;
        this.scratchFile = scratchFile;
        this.start = start;
        this.requestsRemaining = requestsRemaining;
        this.fingerprintFile = fingerprintFile;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, HttpEntity response) {

        // 1 KB copy buffer; the range is streamed through it rather than loaded whole.
        byte[] buff = new byte[1024];
        int read = 0;

        InputStream in = null;

        try {
            // Seek before writing so each range lands at its own offset, whatever order the
            // responses arrive in.
            this.scratchFile.seek(this.start);
            in = response.getContent();

            // write advances the file pointer, so chunks follow one another: a 2500-byte range
            // from 4096 is written as 1024 bytes at 4096, 1024 at 5120 and 452 at 6144.
            while ((read = in.read(buff)) > 0) {
                this.scratchFile.write(buff, 0, read);
            }
            // Decrement only after the whole range is written, so completion is signalled once
            // every range has fully landed.
            this.requestsRemaining.decrement();

            // The handler that brings the shared count to zero reports the file as updated.
            if (this.requestsRemaining.intValue() <= 0) {
                this.patcher.onFileUpdated(this.fingerprintFile);
            }

        } catch (Exception ex) {
            // A failed range fails the whole file; the count is not decremented here.
            this.patcher.onFileFailed(this.fingerprintFile);
        } finally {
            // The input stream is closed on success and on failure; an error while closing is only
            // logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException io) {
                    Log.e("Patcher",
                          "IO Exception closing inputstream on fetch range: " + io.getMessage());
                }
            }

            // the scratch file is shared by all range requests; the last one closes it
            if (this.requestsRemaining.intValue() <= 0) {
                try {
                    this.scratchFile.close();
                } catch (IOException io) {
                    Log.e("Patcher",
                          "IO Exception closing scratch file on fetch range: " + io.getMessage());
                }
            }
        }
    }

    @Override
    public void onError(int statusCode, String statusMessage, HttpEntity data) {

        // this file is fud
        this.patcher.onFileFailed(this.fingerprintFile);
    }
}
