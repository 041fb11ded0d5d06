/*
 * View that fills itself with a repeating bitmap whose offset moves at a set speed in pixels per
 * second. A Timer runs a ScrollTimerTask given this view every scrollInterval milliseconds while
 * scrolling is on. Each onDraw advances the offset by the time elapsed since the previous draw.
 * The interval is kept across detach so that reattaching restarts scrolling with the same period.
 */
package com.meldelix.draw2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.meldelix.draw2.ScrollTimerTask;

import java.util.Timer;

public class ScrollingTiledView extends View
{
	
	protected Bitmap tileBitmap = null;
	
	protected float scrollSpeedX = 0;
	protected float scrollSpeedY = 0;
	protected float offsetX = 0;
	protected float offsetY = 0;
	
	/**
	 * The first draw measures elapsed time from construction; later draws measure it from the
	 * previous draw.
	 */
	protected long lastFrameTime = System.currentTimeMillis();
	
	protected Timer scrollTimer = null;

	public ScrollingTiledView(Context context) {
		super(context);
	}

	public ScrollingTiledView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTiledView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTileBitmap( Bitmap bitmap )
	{
		// The view keeps its own ARGB_8888 copy, so later changes to the caller's bitmap do not
		// show.
		this.tileBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
	
	public void setScrollSpeed( float x, float y )
	{
		this.scrollSpeedX = x;
		this.scrollSpeedY = y;
	}
	
	private long scrollInterval = 0;
	
	// Utility functions for easily starting/stopping the scrolling
	public void startScrolling( long interval )
	{
		// An interval of zero or less does nothing. An existing timer is cancelled first, so at
		// most one timer runs per view.
		if ( interval > 0 )
		{
			this.scrollInterval = interval;
			
			if ( scrollTimer != null )
			{
				scrollTimer.cancel();
			}
			
			scrollTimer = new Timer();
			scrollTimer.schedule( new ScrollTimerTask(this), 0, interval );
		}
	}
	
	public void stopScrolling()
	{
		if ( this.scrollTimer != null )
		{
			this.scrollTimer.cancel();
			this.scrollTimer = null;
		}
		this.scrollInterval = 0;		
	}
	
	@Override protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		// Start up the scroller...
		this.startScrolling( this.scrollInterval );
	}
	
	@Override protected void onDetachedFromWindow()
	{
		// Shut down the scroller...
		long interval = this.scrollInterval;
		// stopScrolling zeroes scrollInterval, so the saved value is restored for
		// onAttachedToWindow to restart with.
		this.stopScrolling();
		this.scrollInterval = interval;
		
		super.onDetachedFromWindow();
	}	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if ( tileBitmap != null )
		{
			long now = System.currentTimeMillis();
			// At a speed of 30 px/s, a delta of 100 ms gives inc = 0.1 s and a 3 px step.
			long delta = now - this.lastFrameTime;
			float inc = (float)delta * 0.001f;
			
			this.lastFrameTime = now;
			
			float newOffsetX = this.offsetX + (this.scrollSpeedX * inc);
			float newOffsetY = this.offsetY + (this.scrollSpeedY * inc);
			
			float bitmapWidth = this.tileBitmap.getWidth();
			float bitmapHeight = this.tileBitmap.getHeight();
			
			// The offset stays in (-size, 0], so tiling starts at or left of the edge. With width
			// 64: -2 + 3 = 1, and 1 % 64 = 1 > 0, giving -63. Moving the other way, -60 - 10 =
			// -70, and Java's % keeps the sign, giving -6.
			newOffsetX = newOffsetX % bitmapWidth;
			newOffsetY = newOffsetY % bitmapHeight;
			
			while ( newOffsetX > 0 ) 
			{
				newOffsetX -= bitmapWidth;
			}
			
			while ( newOffsetY > 0 ) 
			{
				newOffsetY -= bitmapHeight;
			}
			
			this.offsetX = newOffsetX;
			this.offsetY = newOffsetY;
			
			this.drawTiles( canvas, tileBitmap, (int)this.offsetX, (int)this.offsetY );
		}
	}
	
	protected void drawTiles( Canvas canvas, Bitmap bitmap, int offsetX, int offsetY )
	{
		float viewWidth = canvas.getWidth();
		float viewHeight = canvas.getHeight();
		
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		
		// draw row by row, each from the left to the right
		for( float y = offsetY; y < viewHeight; y += bitmapHeight )
		{
			// Starting at an offset no greater than 0 and stepping by the tile size covers the
			// whole canvas, with the last row and column clipped.
			for( float x = offsetX; x < viewWidth; x += bitmapWidth )
			{
				canvas.drawBitmap( bitmap, x, y, null );
			}
		}
	}
}
