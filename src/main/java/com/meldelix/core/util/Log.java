package com.meldelix.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log provides an abstraction for managing both logcat and on device persistent
 * logs. It passes any log messages to logcat for reading over via the adb bridge
 * or via DDMS.
 * 
 * It also provides on-device persistent logging
 * 
 */
public class Log
{
	private final static String CONSOLE_FILE = "zlog.log";

	// Provide padding to the log tag, because right aligned text is easier to read when tracing the console
	private final static String FORMATTED_TAG = "%50s";

	// recycle the log file once it is older than one day
	private final static long RECYCLE_INTERVAL = 24L * 60L * 60L * 1000L;

	// log file can be no larger than 64k
	private final static long MAX_LOG_SIZE = 64L * 1024L;
	
	// set via init(); the log file lives in this context's cache directory
	static Context CONTEXT;

	/**
	 * Only gates logcat output; file logging happens whenever init() has supplied a context,
	 * whatever this flag says.
	 */
	private static boolean DEBUG_MODE = true;

	public static void init(Context c, boolean debugMode)
	{
		CONTEXT = c;
		DEBUG_MODE = debugMode;
	}

	/**
	 * @return the absolute path of the log file, or null if init() has not been called
	 */
	public static String pathToFile()
	{
		String path = null;
		if (CONTEXT != null)
		{
			path = CONTEXT.getCacheDir().getAbsolutePath() + "/" + CONSOLE_FILE;
		}
		return path;
	}
	
	// singleton class for writing to our log file
	private enum Logging
	{
		/**
		 * Enum singleton gives one lazily built writer thread and one date formatter per process.
		 */
		INSTANCE;

		private static String LOG_TAG = "Logging";
		private static String LOG_THREAD_NAME = "ZLogHandler";

		private File mConsoleFile;
		private SimpleDateFormat mDateFormat;
		private HandlerThread mBackgroundThread = null;
		private Handler mBackgroundHandler = null;

		private Logging()
		{
		}

		// this method needs to be synchronized so multiple threads can't execute this at the same time
		final synchronized boolean fileIsStale(Context context, final String filename)
		{
			if (mConsoleFile == null)
			{
				mConsoleFile = new File(context.getCacheDir(), filename);
			}

			// compact when the log is older than one day, or larger than 64k
			return mConsoleFile.exists() && (System.currentTimeMillis() - mConsoleFile.lastModified() > RECYCLE_INTERVAL || mConsoleFile.length() > MAX_LOG_SIZE);
		}

		/**
		 * SimpleDateFormat is not thread safe, hence the lock around the shared instance.
		 */
		final synchronized String formatDate(Date date)
		{
			// lazy instantiate date formatter - it's expensive to create these over and over
			if (mDateFormat == null)
			{
				mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
			}
			return mDateFormat.format(date);
		}

		public void log(final String level, final String tag, final String msg)
		{
			// only log to file once a context has been set
			if (CONTEXT != null)
			{

				// lazy initialization of the handler thread
				if (mBackgroundHandler == null && mBackgroundThread == null)
				{
					try
					{
						mBackgroundThread = new HandlerThread(LOG_THREAD_NAME);
						mBackgroundThread.start();
						mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
					}
					catch (IllegalThreadStateException e)
					{
						android.util.Log.e(LOG_TAG, e.getMessage());
					}
				}

				if (mBackgroundHandler != null)
				{
					// Pads one-letter levels to three characters so "I  " lines up with "WTF" in
					// the file.
					final String levelTag = ((level.length() == 1) ? level + "  " : level).toUpperCase();
					// wrap our message all together in one string builder and build the message there - this will
					// alleviate some blocking when passing into the handler.
					mBackgroundHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							StringBuilder message = new StringBuilder();
							// Timestamp is taken when the task runs on the writer thread, not when
							// log() was called.
							message.append(levelTag).append(" ").append(formatDate(new Date())).append("\t").append(String.format(FORMATTED_TAG, tag))
									.append("\t").append(msg).append("\n");
							// The append flag is the inverse of staleness, so rotation is decided
							// per line just before writing.
							FileUtils.saveTextFile(CONTEXT.getCacheDir(), CONSOLE_FILE, message.toString(), !fileIsStale(CONTEXT, CONSOLE_FILE));
						}
					});

				}
			}
		}
	}

	public static void i(String tag, String msg)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.i(tag, msg);
		}
		// Runs regardless of DEBUG_MODE, so messages reach the file even when logcat is silenced.
		Logging.INSTANCE.log("i", tag, msg);
	}

	public static void i(String tag, String msg, Throwable e)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.i(tag, msg, e);
		}
		Logging.INSTANCE.log("i", tag, msg + ", " + e);
	}

	public static void w(String tag, String msg)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.w(tag, msg);
		}
		Logging.INSTANCE.log("w", tag, msg);
	}

	public static void w(String tag, Throwable e)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.w(tag, e);
		}
		Logging.INSTANCE.log("w", tag, e.toString());
	}

	public static void w(String tag, String msg, Throwable e)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.w(tag, msg, e);
		}
		Logging.INSTANCE.log("w", tag, msg + ", " + e);
	}

	public static void d(String tag, String msg)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.d(tag, msg);
		}
		Logging.INSTANCE.log("d", tag, msg);
	}

	public static void d(String tag, String msg, Throwable e)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.d(tag, msg, e);
		}
		Logging.INSTANCE.log("d", tag, msg + ", " + e);
	}

	public static void e(String tag, String msg)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.e(tag, msg);
		}
		Logging.INSTANCE.log("e", tag, msg);
	}

	public static void e(String tag, String msg, Throwable e)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.e(tag, msg, e);
		}
		Logging.INSTANCE.log("e", tag, msg + ", " + e);
	}

	public static void v(String tag, String msg)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.v(tag, msg);
		}
		Logging.INSTANCE.log("v", tag, msg);
	}

	public static void v(String tag, String msg, Throwable e)
	{
		if (DEBUG_MODE)
		{
			android.util.Log.v(tag, msg, e);
		}
		Logging.INSTANCE.log("v", tag, msg + ", " + e);
	}
	
	public static void wtf(String tag, String msg, Throwable e)
	{
		// Log.wtf first appeared in API level 8, so older devices fall back to an error-level
		// entry.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
		{
			e(tag, msg, e);
		}
		else
		{
			if (DEBUG_MODE)
			{
				android.util.Log.wtf(tag, msg, e);
			}
			Logging.INSTANCE.log("wtf", tag, msg + ", " + e);
		}
	}

	public static void wtf(String tag, String msg)
	{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
		{
			e(tag, msg);
		}
		else
		{
			if (DEBUG_MODE)
			{
				android.util.Log.wtf(tag, msg);
			}
			Logging.INSTANCE.log("wtf", tag, msg);
			}
	}

	public static void wtf(String tag, Throwable e)
	{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
		{
			// Throwable messages may be null, in which case only the stack trace carries detail.
			e(tag, e.getMessage(), e);
		}
		else
		{
			if (DEBUG_MODE)
			{
				android.util.Log.wtf(tag, e);
			}
			Logging.INSTANCE.log("wtf", tag, e.toString());
		}
	}
}
