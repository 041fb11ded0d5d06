/*
 * Shows the ad held in GSFullscreenAd.adToDisplay full screen, and can put a camera preview behind
 * it to save photos with the ad drawn on top. onCreate takes that static ad and its video
 * controller, links both to this activity and wraps FullscreenAdView in a FrameLayout; with no ad
 * waiting it finishes at once. openCameraPreview opens a camera, starts periodic autofocus and
 * rebuilds the layout, after which takeScreenshot leads to onPictureTaken, which composes and
 * saves the image. Orientation changes go to the ad's web view as JavaScript events, and onStop
 * tears everything down.
 */
package com.braneria.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class GSFullscreenActivity extends Activity implements Camera.PictureCallback {
	
	private GSFullscreenAd fullscreenAdToDisplay;
	private FullscreenAdVideoController videoController;
	
	FullscreenAdView mainView;
	
	FrameLayout mainLayout;
	
	// -1 until the first orientation has been broadcast to the ad
	private int savedOrientation = -1; 
	private GSFullscreenActivity$CameraProxy cameraProxy;
	CameraPreview cameraPreview;

	/**
	 * Runs autofocus on its own thread once a camera is open; it is cancelled in onBackPressed and
	 * closeActivity.
	 */
	private Timer autoFocusTimer;
	/**
	 * Starts as the requested side, then follows the id the proxy actually opened; each picture is
	 * reoriented with it.
	 */
	private boolean frontFacing = false;
	private CameraOrientationStrategy orientationStategy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is created translucent and full
		// screen, without a title bar.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		
		// The ad is handed over only through this static field, so without one there is nothing to
		// show and the activity finishes.
		if(GSFullscreenAd.adToDisplay != null) {

			fullscreenAdToDisplay = GSFullscreenAd.adToDisplay;
			videoController = fullscreenAdToDisplay.videoController;
			
			fullscreenAdToDisplay.setActivity(this);
			videoController.setActivity(this);
			
			mainView = new FullscreenAdView(this, fullscreenAdToDisplay);
			mainLayout = new FrameLayout(this);
			
			// savedOrientation is still -1 here, so the ad's current orientation is broadcast
			// unless the ad itself reports -1.
			detectOrientationChange();
	
			if(Integer.parseInt(Build.VERSION.SDK) >= 11){
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);	
			}

			mainLayout.addView(mainView);
			// The video controller is given the same root layout that becomes the content view.
			videoController.setRootLayout(mainLayout);
			setContentView(mainLayout);
		}
		else {
			this.finish();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releases any lock set by lockOrientation, handing orientation back to the sensor.
		unlockOrientation();
	}
	
	public void openCameraPreview(boolean frontFacing) {
		this.frontFacing = frontFacing;
		
		cameraProxy = new GSFullscreenActivity$CameraProxy(this);
		
		// If opening fails, no preview, timer or orientation strategy is created.
		Camera camera = cameraProxy.openCamera(this.frontFacing);

		if (camera != null) {
			
			// The proxy may fall back to the back camera, so the flag is taken from the id that
			// was actually opened.
			this.frontFacing = cameraProxy.getCameraId() == 1;
			cameraPreview = new CameraPreview(this, camera, cameraProxy.getCameraId());
			autoFocusTimer = new Timer();
			// First autofocus after 500 ms, then every 2000 ms at a fixed rate.
			autoFocusTimer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					if(cameraPreview!=null)
						cameraPreview.autoFocus();
				}
				
			}, 500, 2000);
			this.orientationStategy = new CaptivateOrientationStrategy();
			// The layout work is posted to the UI thread, so it runs after this method returns.
			setUpCameraLayout();
		}
		
	}
	
	private void unlockOrientation() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	public void lockOrientation() {
		// pin the screen to its current orientation
		this.setRequestedOrientation(getScreenOrientation());
	}
	
	private void setUpCameraLayout() {
		
		UiThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// put the camera preview in the center, behind the ad. 
				int height = getResources().getDisplayMetrics().widthPixels;
				int width = getResources().getDisplayMetrics().widthPixels;
				
				// COMPLEX_UNIT_PX returns the value unchanged, so both sizes stay in pixels.
				width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getResources().getDisplayMetrics());
				height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, getResources().getDisplayMetrics());
				
				// A view can have only one parent, so mainView is detached before being re-added
				// in the RelativeLayout, where it is added after the preview and drawn over it.
				mainLayout.removeView(mainView);
				
				RelativeLayout rootLayout = new RelativeLayout(GSFullscreenActivity.this);
				// Both sizes come from widthPixels, so the preview is a centred square as wide as
				// the screen, while the ad fills the whole parent.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				rootLayout.addView(cameraPreview, params);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				rootLayout.addView(mainView, params2);
				
				mainLayout.addView(rootLayout);
				// The screen is pinned once the preview is in place; onPause releases the pin.
				lockOrientation();
			}
		});
		
	}
	
	public void takeScreenshot() {
		// Works only after openCameraPreview has created the proxy; the photo arrives in
		// onPictureTaken.
		if(cameraProxy != null)
			cameraProxy.takePicture(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The ad's orientation is checked again after each configuration change and broadcast only
		// if it differs.
		detectOrientationChange();
	}
	
	/**
	 * Helper method that works out the requested orientation matching the current display
	 * from the rotation value in combination with the display height and width.
	 * @return the requested orientation for the current display rotation
	 */
	private int getScreenOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Rotation alone is ambiguous, because ROTATION_0 is portrait on a phone but landscape on
		// a device that is naturally landscape, so width and height pick the table. Example:
		// ROTATION_90 with 1920x1080 passes the natural-portrait test and gives LANDSCAPE.
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0
		        || rotation == Surface.ROTATION_180) && height > width ||
		      (rotation == Surface.ROTATION_90
		        || rotation == Surface.ROTATION_270) && width > height) {
		   switch(rotation) {
		       case Surface.ROTATION_0:
		           orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		           break;               
		       case Surface.ROTATION_90:
		           orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		           break;
		       case Surface.ROTATION_180:
		           orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		           break;
		       case Surface.ROTATION_270:
		           orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;                 
		           break;
		       default:
		           orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;              
		      }
		}

		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
		    switch(rotation) {
		        case Surface.ROTATION_0:
		            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		            break;             
		        case Surface.ROTATION_90:
		            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		            break;
		        case Surface.ROTATION_180:
		            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		            break;
		        case Surface.ROTATION_270:
		            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		            break;                       
		        default:
		            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;               
		     }
		}
		return orientation;
	}
	
	private void detectOrientationChange(){
		if(fullscreenAdToDisplay != null){
			int current_orientation = fullscreenAdToDisplay.getOrientation();
			
			// The event is sent only when the value differs from the last one sent, so
			// configuration changes that leave the ad's orientation unchanged send nothing.
			if(current_orientation != savedOrientation){
				// The event goes to the EventHandler object inside the ad's web view, with the
				// orientation as its argument.
				fullscreenAdToDisplay.getWebView().execJavascript("EventHandler.broadcastEvent('orientationchange', " + fullscreenAdToDisplay.getOrientation() + ");");
				savedOrientation = current_orientation;
			}
		}
		
	}
	
	/**
	 * Requests the given orientation, then checks at once whether the ad now reports a different
	 * orientation to broadcast.
	 */
	void setOrientation(int orientation){
		setRequestedOrientation(orientation);
		detectOrientationChange();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// if the user leaves without having interacted with the ad, close it through the RAC

		if (!fullscreenAdToDisplay.hadInteraction()) {

			fullscreenAdToDisplay.closeThroughRAC();
		}
		// Every stop ends the activity, whether or not the ad was first closed through
		// closeThroughRAC.
		closeActivity();
		
	}
		
	@Override
	public void onBackPressed() {

		// super.onBackPressed is not called, so Back only stops autofocus and closes the video and
		// the ad; it does not finish the activity here.
		if(autoFocusTimer!=null){
			autoFocusTimer.cancel();
			autoFocusTimer.purge();
		}
		videoController.closeVideo();
		fullscreenAdToDisplay.closeThroughRAC();
	}
	
	private void closeActivity(){
		// Autofocus is stopped before the views and references it could reach are released.
		if(autoFocusTimer!=null){
			autoFocusTimer.cancel();
			autoFocusTimer.purge();
		}
		//release view references
		mainView.unlinkAd();
		mainView.setVisibility(View.GONE);
		videoController.clearReferences();
		fullscreenAdToDisplay.clearControllerState();
		fullscreenAdToDisplay.stopAccelerometer();
		// hide and clear the ad's web view before dropping the references
		GSFullscreenAd.adToDisplay.getWebView().setVisibility(View.GONE);
		GSFullscreenAd.adToDisplay.getWebView().clearView();
		// Clearing the static hand-off makes any later onCreate without a new ad finish at once.
		GSFullscreenAd.adToDisplay = null;
		fullscreenAdToDisplay.getWebView().setVisibility(View.GONE);
		fullscreenAdToDisplay.getWebView().clearView();
		fullscreenAdToDisplay = null;
		finish();
	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		Log.e("camera: take it");

		try {
			// The preview stops after takePicture, so it is restarted for further pictures; if the
			// restart fails, the ad is closed as if Back were pressed.
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			this.onBackPressed();
		}
		
		Bitmap capturedImage = BitmapFactory.decodeByteArray(data, 0, data.length);
		
		int deviceOrientation = this.getResources().getConfiguration().orientation;
		// The strategy turns the decoded JPEG according to the camera side and whether the
		// configuration is portrait or landscape.
		capturedImage = this.orientationStategy.reorient(capturedImage, frontFacing, deviceOrientation);
		
		View source = mainView.getRootView();
		Bitmap viewBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(viewBitmap);
		source.draw(canvas2);
		
		source.setDrawingCacheEnabled(true);
		// The ad's root view is captured from its drawing cache, and the photo is then scaled to
		// the same size so the two layers line up.
		Bitmap sourceViewBitmap = Bitmap.createBitmap(source.getDrawingCache());
		source.setDrawingCacheEnabled(false);
		
		// Aspect ratio is not kept: a 1600x1200 photo under a 1080x1920 view becomes 1080x1920.
		capturedImage = Bitmap.createScaledBitmap(capturedImage, sourceViewBitmap.getWidth(), sourceViewBitmap.getHeight(), true);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		Bitmap overlay = Bitmap.createBitmap(sourceViewBitmap.getWidth(), sourceViewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);

		Matrix matrix = new Matrix();

		// the camera picture first, the ad view drawn over it
		canvas.drawBitmap(capturedImage, matrix, null);
		canvas.drawBitmap(sourceViewBitmap, matrix, null);
		
		saveImageWithExifInterfaceFix(overlay);

	}
	
	/**
	 * Adds the given image to the MediaStore (gallery) and asks for a media scan of external storage.
	 * @param image the image to save
	 */
	private void saveImage(final Bitmap image) {
		// insertImage returns null on failure, and the scan broadcast is sent only when it
		// succeeds.
		if (MediaStore.Images.Media.insertImage(getContentResolver(), image, "conversant-sdk", "hello") != null) {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}
	
	/**
	 * Adds the given image to the MediaStore (gallery); if the saved image's EXIF orientation
	 * says it is rotated, a counter-rotated copy is saved as well.
	 * @param image the image to save
	 */
	private void saveImageWithExifInterfaceFix(final Bitmap image) {

		String uri = MediaStore.Images.Media.insertImage(getContentResolver(), image, "conversant-sdk", "hello");
		if (uri != null) {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));

			try {
				ExifInterface exif = new ExifInterface(uri);
				
				// EXIF rotations of 90, 180 or 270 set the degrees; any other value leaves 0, and
				// no extra copy is saved.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int degrees = 0;
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				}
				
				if(degrees != 0) {
					int w = image.getWidth();
					int h = image.getHeight();
					Matrix mtx = new Matrix();
					mtx.preRotate(degrees); // image's rotated, so we counteract it
					
					// The rotated, mutable ARGB_8888 copy is saved as a second gallery entry, and
					// the first one is kept.
					Bitmap rotatedBitmap = Bitmap.createBitmap(image, 0, 0, w, h, mtx,
							false);
					rotatedBitmap = rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
					this.saveImage(rotatedBitmap);
				}
			}
			catch (IOException e) {
				Log.e(e.getMessage());
			}
			
			// Reached whenever the first insert succeeded, even if reading EXIF failed.
			fullscreenAdToDisplay.fireImageSaved();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
