/*
 * Builds one matrix from the screen orientation and the camera side, then applies it in a single
 * bitmap copy.
 */
package com.braneria.sdk;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * For cameras mounted in landscape: a portrait screen needs the picture turned a quarter, and a
 * front camera's picture is mirrored as its preview was.
 */
final class CaptivateOrientationStrategy implements CameraOrientationStrategy {

	@Override
	public Bitmap reorient(Bitmap picture, boolean frontFacing, int deviceOrientation) {
		Matrix matrix = new Matrix();
		if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
			matrix.postRotate(frontFacing ? 270 : 90);
		}
		if (frontFacing) {
			// The flip is applied after the turn. A portrait front picture is turned 270 and then
			// flipped left to right.
			matrix.postScale(-1, 1);
		}
		// In landscape with the back camera the matrix stays empty, and the caller gets back the
		// very same bitmap, not a copy.
		if (matrix.isIdentity()) {
			return picture;
		}
		return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
	}
}
