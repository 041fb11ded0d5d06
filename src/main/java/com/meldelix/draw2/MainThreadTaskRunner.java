/*
 * Controller that holds a Handler bound to the main looper, created with the instance.
 */
package com.meldelix.draw2;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadTaskRunner extends BaseController 
{
	
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public MainThreadTaskRunner(ControllerHost host) 
	{
		super(host);
	}
	
	
}
