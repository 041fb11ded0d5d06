package com.meldelix.draw2;

import android.graphics.Bitmap;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMUserVO;

/**
 * Runs on the main thread to set a loaded profile bitmap. The cell may have been rebound by then,
 * so the bitmap is set only while its key is still the image URL of the cell's opponent.
 */
class BitmapSetRunnable implements Runnable {
    final MatchListCell cell;
    final String key;
    final Bitmap bitmap;

    BitmapSetRunnable(MatchListCell cell, String key, Bitmap bitmap) {
        this.cell = cell;
        this.key = key;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        SMUserVO opponent = cell.opponentId != null ? SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(cell.opponentId) : null;
        if (cell.playerImage != null && opponent != null && key != null && key.equals(opponent.getDisplayImageUrl())) {
            cell.playerImage.setImageBitmap(bitmap);
        }
    }
}
