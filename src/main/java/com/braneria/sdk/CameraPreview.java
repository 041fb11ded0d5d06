/*
 * Ties an opened camera to this view's surface. When the surface appears, the camera draws into
 * it, is turned for a portrait screen and starts. When the surface goes away, the preview stops
 * and the camera is released, after which autoFocus does nothing.
 */
package com.braneria.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows what an opened camera sees; the camera is released when the surface goes away.
 */
final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private final int cameraId;

	CameraPreview(Context context, Camera camera, int cameraId) {
		super(context);
		this.camera = camera;
		this.cameraId = cameraId;
		// These surface callbacks are the only place the camera is started and stopped.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The display is set before startPreview, because the preview needs a surface to draw
			// on.
			camera.setPreviewDisplay(holder);
			// Cameras are mounted in landscape, so a portrait screen turns the preview a quarter.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				camera.setDisplayOrientation(90);
			}
			camera.startPreview();
		} catch (IOException e) {
			Log.e("CameraPreview could not start camera " + cameraId + ": " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Nulling the field makes a repeated destroy and any later autoFocus do nothing.
			camera = null;
		}
	}

	/**
	 * Asks the camera to focus again; a camera that cannot focus, or is gone, is left alone.
	 */
	void autoFocus() {
		try {
			if (camera != null) {
				camera.autoFocus(null);
			}
		} catch (RuntimeException e) {
			Log.d("autoFocus failed: " + e.getMessage());
		}
	}
}
