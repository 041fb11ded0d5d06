package com.meldelix.sdk.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.meldelix.core.localstorage.LocalStorage;
import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.sdk.patch.model.PatcherConfiguration;
import com.meldelix.sdk.patch.model.PatcherFile;
import com.meldelix.sdk.patch.model.PatcherRange;
import com.meldelix.sdk.patch.task.BaseTask;
import com.meldelix.sdk.patch.task.FpTask;
import com.meldelix.sdk.patch.util.PatcherUtil;
import com.meldelix.standin.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Adler32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Asset patching from the stand-in static host, driven as the app's DependencyManager drives it. */
@RunWith(RobolectricTestRunner.class)
public class PatcherTest {

    private static final String FOLDER = "patch/v7/patch-hdpi/";

    private Context mApp;
    private File mPatched;
    private String mTocUrl;
    private Events mEvents;

    @Before
    public void setUp() throws Exception {
        mApp = CoreTestSupport.start();
        for (String key : StandInServer.keys("static/file/static.draw2.example/" + FOLDER)) {
            StandInServer.put(key, null);
        }
        // The device's shared storage is mounted, as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        boolean external = mApp.getExternalFilesDir(null) != null;
        mPatched = new File(external ? mApp.getExternalFilesDir(null) : mApp.getFilesDir(), "patcher");
        mEvents = new Events();
        Patcher.INSTANCE.setUseExternalStore(external);
        Patcher.INSTANCE.init(mApp, mEvents);
        // The patcher is one per process (the app may have started it): report to this test and
        // keep the files in this test's application.
        setListener(mEvents);
        LocalStorage.INSTANCE.getFileAccessManager().init(mApp);
        Patcher.INSTANCE.reset();
        Patcher.INSTANCE.resume();
        mTocUrl = mApp.getString(R.string.config_static_location) + "/" + FOLDER + "patcher.toc";
    }

    @Test
    public void patchFetchesTheTocFilesAndThenOnlyTheChangedOnes() throws Exception {
        serve("words.txt", "apple\npear\n");
        serve("setup.json", "{\"v\":1}");

        assertTrue(Patcher.INSTANCE.patch(mTocUrl, "patcher"));
        mEvents.awaitComplete();
        assertEquals("apple\npear\n", read("words.txt"));
        assertEquals("{\"v\":1}", read("setup.json"));

        // Same size, new content: the TOC's checksum changes, so only that file is fetched again.
        serve("words.txt", "apple\nplum\n");
        mEvents = new Events();
        setListener(mEvents);
        assertTrue(Patcher.INSTANCE.patch(mTocUrl, "patcher"));
        mEvents.awaitComplete();
        assertEquals("apple\nplum\n", read("words.txt"));
        assertTrue(mEvents.updated.contains("/patcher/words.txt"));
        assertFalse(mEvents.updated.contains("/patcher/setup.json"));
        assertTrue(mEvents.validated.contains("/patcher/setup.json"));
    }

    @Test
    public void aPausedPatchWaitsForResume() throws Exception {
        serve("words.txt", "apple\n");
        Patcher.INSTANCE.pause();
        assertTrue(Patcher.INSTANCE.patch(mTocUrl, "patcher"));
        Thread.sleep(1000);
        assertFalse(new File(mPatched, "words.txt").exists());

        Patcher.INSTANCE.resume();
        mEvents.awaitComplete();
        assertEquals("apple\n", read("words.txt"));
    }

    @Test
    public void aCancelledPatchIsReportedAndANewOneCanStart() throws Exception {
        serve("words.txt", "apple\n");
        assertTrue(Patcher.INSTANCE.patch(mTocUrl, "patcher"));
        assertFalse(Patcher.INSTANCE.patch(mTocUrl, "patcher"));
        Patcher.INSTANCE.cancel();
        assertTrue(mEvents.cancelled.await(10, TimeUnit.SECONDS));
        // Let the cancelled run's answers land before the next run starts.
        Thread.sleep(1000);

        mEvents = new Events();
        setListener(mEvents);
        assertTrue(Patcher.INSTANCE.patch(mTocUrl, "patcher"));
        mEvents.awaitComplete();
        assertEquals("apple\n", read("words.txt"));
    }

    @Test
    public void purgeDeletesThePatchedFilesMatchingTheGlobs() throws Exception {
        serve("words.txt", "apple\n");
        serve("setup.json", "{}");
        assertTrue(Patcher.INSTANCE.patch(mTocUrl, "patcher"));
        mEvents.awaitComplete();

        Patcher.INSTANCE.purgePatchedFiles("patcher", Arrays.asList("*.txt"));

        assertFalse(new File(mPatched, "words.txt").exists());
        assertTrue(new File(mPatched, "setup.json").exists());
    }

    @Test
    public void aFingerprintedFileWithTwoEqualBlocksCopiesBothFromTheLocalFile() throws Exception {
        // The new file is "abcd" "abcd" "wxyz" in blocks of 4; the local copy holds "abcd" once.
        PatcherConfiguration configuration = new PatcherConfiguration();
        configuration.setBaseClientFileSystemPath("patcher/");
        PatcherFile file = new PatcherFile(configuration, "blocks.bin", false);
        File local = LocalStorage.INSTANCE.getFileAccessManager().getFileObject(file.getLocalPath(), PatcherUtil.getFileType());
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "abcd1234".getBytes(StandardCharsets.UTF_8));
        ByteBuffer zfp = ByteBuffer.allocate(10 + 3 * 20).putShort((short) 4).putLong(12);
        for (String block : new String[] {"abcd", "abcd", "wxyz"}) {
            Adler32 adler = new Adler32();
            adler.update(block.getBytes(StandardCharsets.UTF_8));
            zfp.putInt((int) adler.getValue()).put(MessageDigest.getInstance("MD5").digest(block.getBytes(StandardCharsets.UTF_8)));
        }
        final List<PatcherRange> fetched = new ArrayList<PatcherRange>();
        BaseTask.PatcherDelegate delegate = (BaseTask.PatcherDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BaseTask.PatcherDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("fetchRange")) {
                        fetched.addAll((List<PatcherRange>) args[1]);
                    }
                    return null;
                });

        new FpTask(zfp.array(), file, LocalStorage.INSTANCE.getFileAccessManager(), delegate).run();

        byte[] scratch = Files.readAllBytes(new File(local.getPath() + PatcherFile.SCRATCH_EXT).toPath());
        assertEquals("abcdabcd", new String(scratch, 0, 8, StandardCharsets.UTF_8));
        assertEquals(1, fetched.size());
        assertEquals(8, fetched.get(0).getFrom());
    }

    private void serve(String name, String content) {
        StandInServer.put("static/file/static.draw2.example/" + FOLDER + name,
                Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(mPatched, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void setListener(PatcherListener listener) throws Exception {
        Field field = Patcher.class.getDeclaredField("mListener");
        field.setAccessible(true);
        field.set(Patcher.INSTANCE, listener);
    }

    /** What the patcher reported. */
    static class Events implements PatcherListener {
        final List<String> updated = new ArrayList<String>();
        final List<String> validated = new ArrayList<String>();
        final List<String> errors = new ArrayList<String>();
        final CountDownLatch complete = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);

        void awaitComplete() throws InterruptedException {
            assertTrue("patching did not complete; errors: " + errors, complete.await(20, TimeUnit.SECONDS));
            assertEquals(new ArrayList<String>(), errors);
        }

        @Override
        public synchronized void onPatchingProgressUpdate(String fullFilePath, int currentNumber, int totalFiles) {
            updated.add(fullFilePath);
        }

        @Override
        public void onPatchingComplete() {
            complete.countDown();
        }

        @Override
        public synchronized void onPatchingCopyFailed(String fileName) {
            errors.add("copy failed: " + fileName);
        }

        @Override
        public synchronized void onPatcherFileReady(String fullFilePath) {
            validated.add(fullFilePath);
        }

        @Override
        public synchronized void onPatchingError(PatcherError error) {
            errors.add(error.getErrorCode() + ": " + error.getMessage());
        }

        @Override
        public void onDeferredPatchApplied() {
        }

        @Override
        public void onPatcherCancelled() {
            cancelled.countDown();
        }

        @Override
        public synchronized void onPurgeFailed(String path) {
            errors.add("purge failed: " + path);
        }
    }
}
