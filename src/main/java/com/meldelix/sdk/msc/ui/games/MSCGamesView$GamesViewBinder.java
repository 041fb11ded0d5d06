/*
 * Binds one list row from the cursor: the name and ldesc columns become text, and gmid becomes the
 * row's icon. The icon url comes from the game id, and the image goes through the shared image
 * handler. A bitmap returned at once is shown directly. Otherwise the ImageView is tagged with the
 * image key, and the download callback finds it later on the UI thread by that tag. It sets the
 * image only if that view still shows the same row position.
 */
package com.meldelix.sdk.msc.ui.games;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.images.ImageListener;

public class MSCGamesView$GamesViewBinder implements SimpleCursorAdapter.ViewBinder {

    public MSCGamesView$GamesViewBinder(MSCGamesView view) {
        super();
        gamesView = view;
    }

    /**
     * Supplies the context for fetching, the list for finding tagged views, and the UI thread to
     * post to.
     */
    final MSCGamesView gamesView;

    @Override
    public boolean setViewValue(final View view, final Cursor cursor, int columnIndex) {

        // Returning true tells the adapter the column is bound here. False leaves other columns to
        // the adapter's default binding.
        boolean handled = false;
        String column = cursor.getColumnName(columnIndex);
        if ("name".equals(column)) {
            ((TextView)view).setText(cursor.getString(columnIndex));
            handled = true;
        } else if ("ldesc".equals(column)) {
            ((TextView)view).setText(cursor.getString(columnIndex));
            handled = true;
        } else if ("gmid".equals(column)) {
            setIconImage(view, cursor, columnIndex);
            handled = true;
        }
        return handled;
    }

    private void setIconImage(final View view, final Cursor cursor, final int columnIndex) {

        final ImageView imageView = (ImageView) view;

        String gameId = "";
        try {
            // If the id can't be read, the image is left as it is.
            gameId = cursor.getString(columnIndex);
        } catch (Exception e) { return; }
        // Clearing the bitmap stops a recycled row from keeping an earlier game's icon.
        if (gameId == null || TextUtils.isEmpty(gameId)) { // no game id, set empty icon
            imageView.setImageBitmap(null);
            return;
        }

        // get icon url from column game id
        final String iconId = MSCUtils.getGameIconUrl(gameId);
        if (iconId == null || TextUtils.isEmpty(iconId)) { // icon url empty, set empty icon
            imageView.setImageBitmap(null);
            return;
        }

        // The position is captured now because the row view may be recycled for another row before
        // the download finishes.
        final int position = cursor.getPosition();
        // The same key serves as the handler's image key and as the view tag that the callback
        // searches for.
        final int imageKey = MSCUtils.getImageKeyFromUrl(iconId);
        final Bitmap bitmapIcon = MSCUtils.getImageHandlerInstance().fetchImage(gamesView.getContext(), iconId, imageKey, false,
                new ImageListener(){
            @Override
            public void onDownloadImage(String imageUrl, final Integer imageKey, final Bitmap image) {
                // Posting to the view runs the image update on the UI thread, whatever thread
                // delivers the callback.
                gamesView.post(new Runnable() {
                    @Override
                    public void run() {
                        View v = gamesView.mListView.findViewWithTag(imageKey);
                        // Checking both tag and position skips a view that was reused for another
                        // row while the image was loading.
                        if (v instanceof ImageView &&
                                gamesView.mListView.getPositionForView(v) == position) {
                            ((ImageView)v).setImageBitmap(image);
                            // The tag is cleared so a later callback for the same key doesn't
                            // target this view again.
                            v.setTag(null);
                        }
                    }
                });
            }
            @Override
            public void onDownloadImageError(String imageUrl, Integer imageKey) {
            }},
             true);

        // A non-null result means the image was available at once, so no tag is needed.
        if (bitmapIcon != null) {
            imageView.setImageBitmap(bitmapIcon);
        } else {
            // tag the view so the downloaded image can find it later
            imageView.setTag(imageKey);
            // The row shows no icon until the download callback sets one.
            imageView.setImageBitmap(null);
        }
    }
}
