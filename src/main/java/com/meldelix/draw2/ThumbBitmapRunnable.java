/*
 * Applies a fetched bitmap to a thumbnail on the main thread, but only while the image's tag still
 * equals the fetched URL. The tag is then cleared so a repeat delivery is ignored, the view is
 * marked loaded and the fade-in plays.
 */
package com.meldelix.draw2;

import android.graphics.Bitmap;

class ThumbBitmapRunnable
    implements Runnable
{
    final GalleryThumbView view;
    final String url;
    final Bitmap bitmap;

    ThumbBitmapRunnable( final GalleryThumbView view, final String url, final Bitmap bitmap )
    {
        this.view = view;
        this.url = url;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        if( url.equals( view.image.getTag() ) )
        {
            view.image.setTag( null );

            view.imageLoaded = true;
            view.image.setImageBitmap( bitmap );
            view.image.startAnimation( view.fadeIn );
        }
    }
}
