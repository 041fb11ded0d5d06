/*
 * Covers the daily draw and guess and the guess challenge. Each test writes a runtime setup file
 * where a patch leaves it and has DependencyManager process it. It then makes the user's
 * properties blob exist, waits for pending settings writes, completes the day's content and checks
 * that the streaks reach the properties blob. Setup, blob creation, settling and the changes have
 * to run in this order.
 */
package com.meldelix.draw2.model.daily;

import static com.meldelix.draw2.model.DataJobSupport.await;
import static com.meldelix.draw2.model.DataJobSupport.login;
import static com.meldelix.draw2.model.DataJobSupport.models;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.facebook.Session;
import com.meldelix.core.usersession.FacebookUserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.guess.DSGuessChallengeModel;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.standin.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Daily content (draw and guess of the day) and the guess challenge, from the runtime setup to the user's blob. */
@RunWith(RobolectricTestRunner.class)
public class DailyAndGuessJobsTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** Puts a runtime setup where a patch leaves it and has the app read it. */
    static void patchSetup(JSONObject setup) throws Exception {
        // The setup path without a trailing .gz is where the plain file goes, e.g. setup.json.gz
        // becomes setup.json.
        File file = new File(DependencyManager.getSetupFilePath().replaceAll("\\.gz$", ""));
        file.getParentFile().mkdirs();
        // Removes any compressed copy left by an earlier test, so only the file written here
        // remains.
        new File(DependencyManager.getSetupFilePath()).delete();
        // The fixed prefix goes before the JSON text, the layout the test writes for every setup.
        Files.write(file.toPath(), ("setupXXXXXXXXXX" + setup).getBytes(StandardCharsets.UTF_8));
        DependencyManager.getInstance().processSetup();
    }

    private static String userPropertiesBlob(String me) {
        // String.valueOf yields the text "null" while the blob is missing, so the contains checks
        // are false instead of throwing.
        return String.valueOf(StandInServer.get("blob/" + SomethingApplication.getAppId() + "/" + me + "/" + me + ":userproperties_" + me));
    }

    /**
     * Waits for the AsyncTasks that write the models' settings (a blob's version, its dirty mark) to have run: once
     * the user's properties are clean, their first change starts the model's own sync.
     */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this one runs only after every
        // task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    @Test
    public void dailyDrawAndGuessComeFromTheSetupAndTheirStreaksAreStored() throws Exception {
        String me = login("ola");
        // A start one hour in the past with a duration of 86400 s places now inside the day's
        // window (from now minus 3600 s to now plus 82800 s).
        long startSeconds = System.currentTimeMillis() / 1000 - 3600;
        patchSetup(new JSONObject().put("values", new JSONObject().put("aboutUrls", new JSONObject()))
                .put("dailyDraw", new JSONArray().put(new JSONObject().put("timestamp", startSeconds).put("duration", 86400).put("word", "sun")))
                .put("dailyGuess", new JSONArray().put(new JSONObject().put("timestamp", startSeconds).put("duration", 86400)
                        .put("word", "moon").put("displayWord", "moon"))));
        DSDailyContentModel daily = models().getDailyContentModel();
        assertEquals("sun", daily.prepareCurrentDailyDraw().getWord());
        assertEquals("moon", daily.prepareCurrentDailyGuess().getWord());

        SMUserPropertiesModel properties = models().getUserPropertiesModel(me);
        // The blob is created first; its revision of 1 is what the model's later stores build on.
        properties.syncRemote(false);
        await("the user's properties blob", () -> properties.getVersion() == 1);
        settle();
        daily.completeDailyDraw();
        daily.completeDailyGuess(true);
        // Completing the day's content uses it up until the next entry.
        assertFalse(daily.currentDailyDrawIsAvailable());
        assertFalse(daily.currentDailyGuessIsAvailable());
        // The first change starts the model's own sync at once (of what it holds then); the app's next sync of the
        // user's models (syncRemoteModels) comes after that one has stored and stores them all.
        await("the model's own sync", () -> properties.getVersion() == 2);
        // The forced sync stands in for the app's next sync, which stores both streaks and the
        // last draw.
        properties.syncRemote(true);
        await("the streaks on the blob service", () -> userPropertiesBlob(me).contains("dailyDrawStreak")
                && userPropertiesBlob(me).contains("dailyGuessStreak") && userPropertiesBlob(me).contains("lastDailyDraw"));
    }

    @Test
    public void guessChallengeFromTheSetupAdvancesAndItsStreakIsStored() throws Exception {
        // The challenge is played against Facebook friends: the user is signed in with Facebook (its credentials
        // name the Facebook id, which the account server joins to the user).
        String me = login("pia");
        StandInServer.put("dapi/index/uid/1/fb" + me, me);
        AppCredentials.SHARED_INSTANCE.setZAuthFacebook("fb" + me, "token-" + me, me);
        // The session expires one hour from now, so it stays valid through the test.
        UserSessionManager.getInstance(SomethingApplication.getAppContext()).addSession(SocialUtil.SNID.Facebook,
                new FacebookUserSession(me, SomethingApplication.getAppId(), "fb" + me, "token-" + me, System.currentTimeMillis() + 3600000L));
        Session facebook = new Session.Builder(SomethingApplication.getAppContext())
                .setApplicationId(SomethingApplication.getFacebookAppId()).build();
        Session.setActiveSession(facebook);
        // The session must be open before the setup is processed.
        facebook.openForRead(new Session.OpenRequest(null));
        await("the Facebook session", facebook::isOpened);
        // A streak challenge at difficulty 1 with a two-word level-one list, moon then star.
        patchSetup(new JSONObject().put("values", new JSONObject().put("aboutUrls", new JSONObject())
                        .put("guessChallenge", new JSONObject().put("challengeType", "streak").put("difficulty", 1)))
                .put("levelOneGuessChallenge", new JSONArray().put(new JSONObject().put("word", "moon").put("displayWord", "moon"))
                        .put(new JSONObject().put("word", "star").put("displayWord", "star"))));
        DSGuessChallengeModel challenge = models().getGuessChallengeModel();
        assertEquals("moon", challenge.currentGuessChallenge().getWord());

        SMUserPropertiesModel properties = models().getUserPropertiesModel(me);
        properties.syncRemote(false);
        await("the user's properties blob", () -> properties.getVersion() == 1);
        settle();
        challenge.completeGuessChallenge(500);
        // Completing the first word moves to the second and raises the streak from 0 to 1.
        assertEquals("star", challenge.currentGuessChallenge().getWord());
        assertEquals(1, challenge.getStreak());
        await("the model's own sync", () -> properties.getVersion() == 2);
        properties.syncRemote(true);
        // The label is built once, before waiting, so a timeout shows the blob as it was at that
        // moment.
        await("the challenge progress on the blob service: " + userPropertiesBlob(me),
                () -> userPropertiesBlob(me).contains("guessChallengeIndex") && userPropertiesBlob(me).contains("guessChallengeStreak"));
    }
}
