/*
 * Links one web-view ad to whichever GSFullscreenActivity currently shows it, through setActivity.
 * The constructor loads the html into a web view built on the application context, with
 * ScriptInterface already attached. Script calls mark the ad as used and are forwarded to that
 * activity, to videoController or to the accelerometer. Replies reach the script as
 * EventHandler.broadcastEvent calls through execJavascript. clearControllerState detaches the
 * activity and resets the used flag.
 */
package com.braneria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.JavascriptInterface;

/**
 * A fullscreen rich media ad. Its html runs in a web view and calls the SDK through the
 * "GSFullscreenAd" script interface: camera preview, photo of the ad over the camera picture,
 * saving an image, video, orientation and accelerometer. The SDK sends it events through
 * EventHandler.broadcastEvent. display() hands the ad to GSFullscreenActivity.
 */
public final class GSFullscreenAd {

	/**
	 * The ad that GSFullscreenActivity shows next; one at a time.
	 */
	static GSFullscreenAd adToDisplay;

	/**
	 * The global name under which the ad's script reaches ScriptInterface.
	 */
	static final String SCRIPT_INTERFACE = "GSFullscreenAd";

	/**
	 * This controller does nothing until its own setters give it an activity and a root layout.
	 */
	final FullscreenAdVideoController videoController = new FullscreenAdVideoController();

	private final Context appContext;
	private final GSWebView webView;
	private GSFullscreenActivity activity;
	/**
	 * Set by the script calls that use the ad, but not by setOrientation or startAccelerometer.
	 * Only clearControllerState clears it.
	 */
	private boolean interaction;
	private SensorEventListener accelerometerListener;

	public GSFullscreenAd(Context context, String html) {
		appContext = context.getApplicationContext();
		webView = new GSWebView(appContext);
		// The interface is added before loading, because a page only sees interfaces added before
		// it loads.
		webView.addJavascriptInterface(new ScriptInterface(), SCRIPT_INTERFACE);
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/**
	 * Shows this ad full screen.
	 */
	public void display(Context context) {
		// Only one ad is held here, so a second display call overwrites the first.
		adToDisplay = this;
		Intent intent = new Intent(context, GSFullscreenActivity.class);
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an activity requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	void setActivity(GSFullscreenActivity activity) {
		this.activity = activity;
	}

	GSWebView getWebView() {
		return webView;
	}

	/**
	 * The screen's rotation in degrees, as the ad's script knows orientation.
	 */
	int getOrientation() {
		// getRotation returns 0 to 3 for quarter turns. For example, ROTATION_270 (3) becomes 270.
		// With no activity the result is 0.
		return activity == null ? 0 : activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
	}

	/**
	 * Whether the ad has been used since it was shown.
	 */
	boolean hadInteraction() {
		return interaction;
	}

	/**
	 * Closes the ad the way its own close does: the ad hears it, and the screen goes.
	 */
	void closeThroughRAC() {
		// The script hears the close before the activity is asked to finish.
		webView.execJavascript("EventHandler.broadcastEvent('close');");
		if (activity != null) {
			activity.finish();
		}
	}

	void clearControllerState() {
		activity = null;
		interaction = false;
	}

	void stopAccelerometer() {
		if (accelerometerListener != null) {
			((SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(accelerometerListener);
			// Cleared so that a later startAccelerometer can register again.
			accelerometerListener = null;
		}
	}

	void fireImageSaved() {
		webView.execJavascript("EventHandler.broadcastEvent('imagesaved');");
	}

	private void startAccelerometer() {
		SensorManager sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer no events are sent, and an existing listener prevents a second
		// registration.
		if (sensor != null && accelerometerListener == null) {
			accelerometerListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					// Each reading goes out as three numbers, for example
					// broadcastEvent('accelerometer', 0.1, 9.8, 0.2).
					webView.execJavascript("EventHandler.broadcastEvent('accelerometer', " + event.values[0] + ", "
							+ event.values[1] + ", " + event.values[2] + ");");
				}

				@Override
				public void onAccuracyChanged(Sensor s, int accuracy) {
				}
			};
			sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * What the ad's script may ask. Calls come on a background thread; screen work goes to the
	 * main thread.
	 */
	final class ScriptInterface {

		@JavascriptInterface
		public void openCamera(final boolean frontFacing) {
			interaction = true;
			// The activity is read once, so the null check and the call see the same activity even
			// if the field changes in between.
			final GSFullscreenActivity current = activity;
			if (current != null) {
				current.openCameraPreview(frontFacing);
			}
		}

		/**
		 * Saves a picture of the ad over the camera picture to the gallery.
		 */
		@JavascriptInterface
		public void takePicture() {
			interaction = true;
			final GSFullscreenActivity current = activity;
			if (current != null) {
				current.takeScreenshot();
			}
		}

		/**
		 * Saves the image at the url to the gallery.
		 */
		@JavascriptInterface
		public void saveImage(String url) {
			interaction = true;
			ImageSaver saver = new ImageSaver(appContext);
			saver.addDownloadListener(new ImageSaver$ImageDownloadListener() {
				@Override
				public void onSuccess(String fileName) {
					// The success event is posted to the main thread, where the web view is
					// driven. A failure is only logged, and the script hears nothing.
					UiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							fireImageSaved();
						}
					});
				}

				@Override
				public void onFailure(Exception exception) {
					Log.e("saveImage failed: " + exception.getMessage());
				}
			});
			saver.execute(url);
		}

		@JavascriptInterface
		public void playVideo(final String url) {
			interaction = true;
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					videoController.playVideo(url);
				}
			});
		}

		/**
		 * @param landscape true for landscape, false for portrait.
		 */
		@JavascriptInterface
		public void setOrientation(final boolean landscape) {
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if (activity != null) {
						// The boolean becomes a fixed landscape or portrait request.
						activity.setOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
								: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
			});
		}

		@JavascriptInterface
		public void startAccelerometer() {
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					// The call is qualified because the bare name would call this ScriptInterface
					// method again instead of the ad's.
					GSFullscreenAd.this.startAccelerometer();
				}
			});
		}

		@JavascriptInterface
		public void close() {
			interaction = true;
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					closeThroughRAC();
				}
			});
		}
	}
}
