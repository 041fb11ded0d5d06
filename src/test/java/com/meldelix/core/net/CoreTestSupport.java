/*
 * Shared set-up for the core tests. start() starts StandInServer and points
 * ConnectionManager.INSTANCE at the current test's application once earlier requests have drained.
 * anonymousLogin makes a fresh anonymous session through AnonymousAuth, and it has to follow
 * start() because its requests go through the manager that start() initialises. Result turns
 * asynchronous callbacks into blocking calls with a 20 second limit. The idle checks read
 * ConnectionManager's private executors by reflection.
 */
package com.meldelix.core.net;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.meldelix.core.anon.AnonymousAuth;
import com.meldelix.core.anon.AnonymousAuth$AnonymousAuthListener;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the core-api tests: the stand-in server, the request database of this test's
 * application, and an anonymous device session made the way the app makes it.
 */
public final class CoreTestSupport {

    /** The app id the tests sign their calls with. */
    public static final String APP_ID = "5007";

    private CoreTestSupport() {
    }

    /** Starts the stand-in server and opens the connection manager's database in this test's app. */
    public static Context start() {
        StandInServer.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        // Each test has its own application and files: reopen the request database there, once a request that the
        // app's start sent has ended (its end counts the stored requests).
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!requestsDone() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Interruption and reflection failures are wrapped so the test fails at once with the
            // cause.
            throw new AssertionError(e);
        }
        // The database is closed before init so that init opens it again in this test's
        // application.
        ConnectionManager.DBHelper.INSTANCE.close();
        if (ConnectionManager.INSTANCE.mUnknownClientOwner != null) {
            // init() makes a new default owner, which registers as an observer again.
            ConnectionManager.INSTANCE.deleteObserver(ConnectionManager.INSTANCE.mUnknownClientOwner);
        }
        ConnectionManager.INSTANCE.init(app);
        return app;
    }

    /** True when neither of the connection manager's pools runs or holds a request. */
    public static boolean requestsDone() throws ReflectiveOperationException {
        // Both pools, immediate and non-immediate, must be idle.
        return idle(ConnectionManager.INSTANCE, "mImmediateExecutor") && idle(ConnectionManager.INSTANCE, "mNonImmediateExecutor");
    }

    /** True when the owner's pool of that name runs and holds no task. */
    public static boolean idle(Object owner, String executor) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass would throw here.
        Field field = owner.getClass().getDeclaredField(executor);
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(owner);
        // The two counts are read one after the other, so the result is a snapshot; a task taken
        // off the queue but not yet counted as active could go unseen.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Registers this device anonymously and issues its token; returns the zid. */
    public static String anonymousLogin(Context app) {
        // Any existing anonymous session is removed first, so the session checked afterwards is
        // the one this connect creates.
        UserSessionManager.getInstance(app).deleteSession(SocialUtil.SNID.Anonymous);
        final Result<String> result = new Result<String>();
        new AnonymousAuth(app, APP_ID).connect(new AnonymousAuth$AnonymousAuthListener() {
            @Override
            public void onSuccess(String zid) {
                result.onRequestComplete(zid);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                result.onError(errorCode, errorMsg);
            }
        });
        return result.get();
    }

    /** Waits until the database holds that many requests of the client class; returns the last count. */
    public static int awaitStored(Class<?> client, int count) throws InterruptedException {
        // stored starts at -1 so the loop runs even when the expected count is 0. It tries up to
        // 200 times at 50 ms, about 10 seconds, and returns the last count read, so a caller's
        // assertEquals shows the real value on a timeout.
        int stored = -1;
        for (int i = 0; i < 200 && stored != count; i++) {
            stored = ConnectionManager.INSTANCE.getRequestCount(client.getName());
            if (stored != count) {
                Thread.sleep(50);
            }
        }
        return stored;
    }

    /** A listener that a test waits on: get() returns the result or fails with the error. */
    public static class Result<T> implements SocialUtil.SocialResponseListener<T> {
        /**
         * Counted down once, by whichever callback comes first; later callbacks still overwrite
         * the fields.
         */
        private final CountDownLatch mDone = new CountDownLatch(1);
        private volatile T mValue;
        public volatile int errorCode;
        public volatile String errorMessage;

        @Override
        public void onRequestComplete(T response) {
            mValue = response;
            mDone.countDown();
        }

        @Override
        public void onError(int error, String message) {
            errorCode = error;
            errorMessage = message;
            mDone.countDown();
        }

        /** Waits for the answer and returns it; fails if an error came instead. */
        public T get() {
            await();
            // An error is recognised by a non-null message or a non-zero code; a callback with
            // code 0 and a null message is treated as success with a null value.
            if (errorMessage != null || errorCode != 0) {
                fail("error " + errorCode + ": " + errorMessage);
            }
            return mValue;
        }

        /** Waits for the answer, whatever it is; returns the error code (0 for a result). */
        public int await() {
            try {
                // A timeout fails the assertion, and an interrupt becomes an AssertionError, so
                // callers never see a checked exception.
                assertTrue("no answer in time", mDone.await(20, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // errorCode is still 0 when a result arrived, so 0 means success.
            return errorCode;
        }
    }
}
