/*
 * Wraps android.hardware.Camera for GSFullscreenActivity. openCamera picks a camera id, opens that
 * camera and keeps it in a field that getCameraId and takePicture read afterwards, so openCamera
 * must run first before a picture can be taken. check only logs which way each reported camera
 * faces.
 */
package com.braneria.sdk;

import android.hardware.Camera;
import android.os.Build;

/** Opens a device camera for the fullscreen activity and takes pictures with it */
class GSFullscreenActivity$CameraProxy {
	
	    private static final int FRONT_CAMERA = 0;

		private static final int BACK_CAMERA = 0;

		private Camera camera;
		
		
		
		final GSFullscreenActivity activity;

		private int cameraId; // 0 is back, 1 is front.
		
		public GSFullscreenActivity$CameraProxy(GSFullscreenActivity activity2) {
			this.activity = activity2;
			cameraId = BACK_CAMERA; // default to backCamera
		}

		public void check() {
			int cameras = Camera.getNumberOfCameras();
			for(int i = 0; i < cameras; i++) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					Log.d("Has front camera");
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					Log.d("Has back camera");
				} else {
					Log.d("Has no camera?");
				}
			}
		}

		public Camera openCamera(boolean frontFacing) {
			Camera openedCamera = null;
			DeviceInfo deviceInfo = DeviceInfo.getDeviceInfoController(activity.getApplicationContext());
			
			try {
				if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
					// A front camera (id 1) is opened only when one is requested and DeviceInfo
					// reports that it exists; otherwise BACK_CAMERA is used.
					cameraId = (frontFacing && deviceInfo.hasFrontCamera()) ? 1 : BACK_CAMERA;
					this.camera = Camera.open(cameraId);
				} else {
					// Camera.open(int) only exists from API level 9, so older devices use the
					// no-argument form and the id is recorded as 0.
					this.camera = Camera.open();
					
					this.cameraId = 0;
					
					if(this.camera == null)
						return openedCamera;
				}
				openedCamera = this.camera;
			} catch (Exception e) {
				Log.e("CameraProxy.openCamera() failed due to " + e.getMessage());
			}
			
			// Null when Camera.open returned nothing or threw, so callers must check the result.
			return openedCamera;
		}

		public int getCameraId() {
			if(camera == null)
				Log.e("Camera is null");
			return cameraId;
		}

		/**
		 * Does nothing until a camera is open; the JPEG goes to callback, with no shutter or raw
		 * callbacks.
		 */
		public void takePicture(Camera.PictureCallback callback) {
			if (camera != null) {
				camera.takePicture(null, null, callback);
			}
		}
	}
