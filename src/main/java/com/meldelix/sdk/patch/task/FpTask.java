/*
 * Rebuilds a changed file from blocks of the older local copy plus downloaded byte ranges. run()
 * parses the fingerprint bytes into a block size, a target length and a map from Adler-32 checksum
 * to MD5 digest to target block numbers. It then sizes a scratch file, slides a block-sized window
 * one byte at a time over the local file, and writes each matching window into every target block
 * that needs it, removing matched entries from the map. What remains becomes ranges passed to
 * fetchRange; an unusable local file or a patching exception leads to a full fetch instead.
 */
package com.meldelix.sdk.patch.task;

import com.meldelix.core.localstorage.fileaccess.FileAccess;
import com.meldelix.core.util.Log;
import com.meldelix.sdk.patch.digest.Adler32Helper;
import com.meldelix.sdk.patch.model.AdlerChecksum;
import com.meldelix.sdk.patch.model.MD5Checksum;
import com.meldelix.sdk.patch.model.PatcherFile;
import com.meldelix.sdk.patch.model.PatcherRange;
import com.meldelix.sdk.patch.model.ZFPFile;
import com.meldelix.sdk.patch.util.PatcherUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class FpTask extends BaseTask {

    private static final String LOG_TAG = "FpTask";
    private static final String MD5_DIGEST = "md5";
    private static final String READ_WRITE_TO_FS = "rwd";
    /**
     * Set in run() from the parsed fingerprint; mChecksums shrinks as blocks are matched, so after
     * patchFile it lists only blocks that must be downloaded.
     */
    private int mBlockSize, mDestSize;
    private HashMap<AdlerChecksum, HashMap<MD5Checksum, ArrayList<Integer>>> mChecksums;
    private File mLocalFile;
    private RandomAccessFile mScratchFile;

    public FpTask(byte[] inputData, PatcherFile patcherFile, FileAccess fileAccessManager, PatcherDelegate delegate) {

        super(inputData, patcherFile, fileAccessManager, delegate);
    }

    private void notifyError() {
        cancel();
        getDelegate().onFileFailed(getPatcherFile());
    }

    private boolean isValidForPatching() {

        boolean isValid = false;
        if (mLocalFile != null && mLocalFile.exists()) {
            if (mLocalFile.length() < mBlockSize) {
                Log.d(LOG_TAG, "local file < blocksize");
            } else {
                isValid = true;
            }
        } else {
            Log.d(LOG_TAG, "local file doesnt exist");
        }
        return isValid;
    }

    private void prepareScratch() throws IOException {
        File scratchFile = getFileAccessManager()
                .getFileObject(getPatcherFile().getLocalScratchPath(), PatcherUtil.getFileType());
        mScratchFile = new RandomAccessFile(scratchFile, READ_WRITE_TO_FS);

        // The scratch file is resized to the target length unless it already has it, so writes at
        // any block offset land inside it; "rwd" makes each content write go synchronously to
        // storage.
        if (!(scratchFile.exists() && scratchFile.length() == mDestSize)) {
            mScratchFile.setLength(mDestSize);
        }
    }

    /**
     * Treats the helper's buffer as a ring: hashes getLength() bytes starting at getIndex(), then,
     * when the index is past zero, the bytes before it, so the window is digested in order from
     * its index.
     */
    private byte[] getMD5DigestFromAdlerHelper(Adler32Helper helper) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(MD5_DIGEST);
        int idx = helper.getIndex();
        messageDigest.update(helper.getBuffer(), idx, helper.getLength());
        if (idx > 0) {
            messageDigest.update(helper.getBuffer(), 0, idx);
        }

        return messageDigest.digest();
    }

    /**
     * A hit needs both the Adler-32 value and the MD5 of the current window to match; the Adler
     * lookup filters first, so MD5 is computed only for candidate windows.
     */
    private boolean lookupAdler(int ad, long pos, Adler32Helper helper) throws IOException, NoSuchAlgorithmException {
        boolean isHitFound = false;
        AdlerChecksum adler32_key = new AdlerChecksum(ad);
        HashMap<MD5Checksum, ArrayList<Integer>> adlerHash = mChecksums.get(adler32_key);
        if (adlerHash != null) {
            MD5Checksum md5_key = new MD5Checksum(getMD5DigestFromAdlerHelper(helper), 0);

            ArrayList<Integer> segments = adlerHash.get(md5_key);
            if (segments != null) {
                isHitFound = true;
                // The same block content can occur at several target positions, so the window is
                // copied to every listed block number; with block size 1024, block 3 is written at
                // offset 3072.
                for (Integer segmentNoti : segments) {
                    mScratchFile.seek(segmentNoti * mBlockSize);
                    int idx = helper.getIndex();
                    mScratchFile.write(helper.getBuffer(), idx, helper.getLength());
                    if (idx > 0) {
                        mScratchFile.write(helper.getBuffer(), 0, idx);
                    }
                }

                // Removing the matched digest stops later identical windows from rewriting these
                // blocks and leaves only unmatched blocks for requestSegments; an emptied Adler
                // bucket is dropped too.
                adlerHash.remove(md5_key);
                if (adlerHash.size() == 0) {
                    mChecksums.remove(adler32_key);
                }
            }

        }

        return isHitFound;

    }

    private void patchFile() throws Exception {

        final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(mLocalFile));

        Adler32Helper helper = new Adler32Helper(mBlockSize) {
            @Override
            public boolean initBuffer(byte[] buffer) {
                boolean isSuccess = false;
                try {
                    bis.read(buffer);
                    isSuccess = true;
                } catch (Exception e) {
                    // a failed read leaves isSuccess false
                }
                return isSuccess;
            }
        };

        // The window at offset 0 is checked before the loop; each byte read afterwards shifts the
        // window by one, so a 3000-byte file with 1024-byte blocks gives windows at offsets 0
        // through 1976.
        lookupAdler(helper.getValue(), 0, helper);

        int canReadValues = bis.read();
        int index = 0;

        while (canReadValues != -1) {
            if (isCancelled()) {
                break;
            }

            int adler = helper.bump(canReadValues);
            index++;

            lookupAdler(adler, index, helper);

            canReadValues = bis.read();
        }

        bis.close();

    }

    private void requestSegments() {

        ArrayList<PatcherRange> outRanges = new ArrayList<PatcherRange>();

        for (HashMap<MD5Checksum, ArrayList<Integer>> segments : mChecksums.values()) {
            for (ArrayList<Integer> blocks : segments.values()) {
                for (Integer i : blocks) {
                    // Each unmatched block becomes a range from its first byte to its last, capped
                    // at mDestSize: with block size 1024 and mDestSize 2500, block 0 gives 0 to
                    // 1023 and block 2 gives 2048 to 2500.
                    PatcherRange r = new PatcherRange(i * mBlockSize, Math.min(mDestSize, (i + 1) * mBlockSize - 1));
                    outRanges.add(r);
                }
            }
        }
        getDelegate().fetchRange(getPatcherFile(), outRanges, mScratchFile);
    }

    @Override
    public void run() {
        if (getDelegate() != null) {
            mLocalFile = getFileAccessManager()
                    .getFileObject(getPatcherFile().getLocalPath(), PatcherUtil.getFileType());

            ZFPFile file = null;

            try {
                file = new ZFPFile(getEntityData());
                mBlockSize = file.getBlockSize();
                mDestSize = file.getFileLength();
                mChecksums = file.getChecksums();
            } catch (Exception e) {
                notifyError();

            }

            // Reached when parsing failed, where notifyError has already cancelled the task so
            // nothing is fetched, or when the local file is missing or shorter than one block,
            // where the whole file is downloaded.
            if (file == null || !isValidForPatching()) {
                // full file download
                if (!isCancelled()) {
                    getDelegate().fetch(getPatcherFile().getServerPath(), getPatcherFile());
                }
            } else {
                try {
                    // Cancellation is rechecked between stages so a cancelled task stops before
                    // the next stage begins.
                    if (isCancelled()) {
                        return;
                    }
                    prepareScratch();

                    if (isCancelled()) {
                        return;
                    }

                    patchFile();

                    if (isCancelled()) {
                        return;
                    }

                    requestSegments();

                } catch (Exception e) {
                    Log.d(LOG_TAG, "Failed to use fingerprint. While process full download.");
                    if (!isCancelled()) {
                        getDelegate().fetch(getPatcherFile().getServerPath(), getPatcherFile());
                    }
                }
            }
        }
    }

}
