/*
 * Writes the incoming stream to the patcher file's scratch path through the storage accessor and
 * reports the outcome: onFileUpdated when the save returns true, onFileFailed when it returns
 * false or throws.
 */
package com.meldelix.sdk.patch.task;

import com.meldelix.core.localstorage.fileaccess.FileAccess;
import com.meldelix.sdk.patch.model.PatcherFile;
import com.meldelix.sdk.patch.util.PatcherUtil;

import java.io.InputStream;

public class FileSaveTask extends BaseTask {

    public FileSaveTask(InputStream inputStream, PatcherFile patcherFile, FileAccess fileAccessManager,
                        PatcherDelegate delegate) {

        super(inputStream, patcherFile, fileAccessManager, delegate);
    }

    @Override
    public void run() {
        // A task cancelled before it starts returns without calling the delegate at all.
        if (!isCancelled()) {
            try {
                boolean doesFileSaveSuccessfully = getFileAccessManager()
                        .saveToFile(getPatcherFile().getLocalScratchPath(),
                                getEntityStream(),
                                PatcherUtil.getFileType());
                if (doesFileSaveSuccessfully) {
                    getDelegate().onFileUpdated(getPatcherFile());
                } else {
                    getDelegate().onFileFailed(getPatcherFile());
                }
            } catch (Exception e) {
                // An exception from the save is reported exactly like a false result.
                getDelegate().onFileFailed(getPatcherFile());
            }
        }
    }
}
