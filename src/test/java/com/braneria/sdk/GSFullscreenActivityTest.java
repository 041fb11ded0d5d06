/*
 * Drives a fullscreen ad from start to finish under Robolectric. The ad's display call starts an
 * activity through the host, and the test builds that activity from the captured intent. The test
 * then acts as the ad's page by calling its script interface directly. Each script call posts work
 * to the main looper, so the looper is idled after each call before the preview, the saved-image
 * callback and the finishing state are checked.
 */
package com.braneria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class GSFullscreenActivityTest {

    /**
     * The fullscreen ad is shown in GSFullscreenActivity; the ad's script opens the camera preview
     * behind the ad and saves a picture of both, and is told when the image is saved.
     */
    @Test
    public void fullscreenAdShowsCameraPreviewAndSavesPicture() throws Exception {
        // Robolectric's camera shadow reports no cameras until one is added, so a single
        // back-facing camera is registered under id 0 to give openCamera something to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        GSFullscreenAd ad = new GSFullscreenAd(host, "<html><body>photo booth</body></html>");
        ad.display(host);
        // Under Robolectric the start is only recorded on the host's shadow and no activity is
        // created, so the test takes the intent and builds the activity from it itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(GSFullscreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GSFullscreenActivity> controller = Robolectric.buildActivity(GSFullscreenActivity.class, intent).setup();
        GSFullscreenActivity activity = controller.get();
        // The ad's web view must now be hosted by the activity's mainView; being the same object
        // shows it was moved in rather than recreated.
        assertSame(ad.getWebView().getParent(), activity.mainView);

        GSFullscreenAd.ScriptInterface script = (GSFullscreenAd.ScriptInterface) shadowOf(ad.getWebView())
                .getJavascriptInterface(GSFullscreenAd.SCRIPT_INTERFACE);
        script.openCamera(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.cameraPreview);
        // The preview is checked two levels below mainLayout, inside a container that is a direct
        // child of it.
        assertSame(activity.mainLayout, activity.cameraPreview.getParent().getParent());

        script.takePicture();
        shadowOf(Looper.getMainLooper()).idle();
        // The page learns of the saved picture only through a URL loaded into the web view, so the
        // last loaded URL must carry "imagesaved".
        assertTrue(shadowOf(ad.getWebView()).getLastLoadedUrl().contains("imagesaved"));

        script.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
