/*
 * Runnable that ImageSaver runs on a new thread. It downloads the URI, hands the stream to the
 * saver for storage, then reports success or failure to the saver's listeners.
 */
package com.braneria.sdk;

import java.net.URL;
import java.net.URLConnection;

class ImageSaver$Task implements Runnable {

	final ImageSaver saver;
	String networkUri;

	public ImageSaver$Task(final ImageSaver saver, final String networkUri) {
		this.saver = saver;
		this.networkUri = networkUri;
	}

	private static final boolean assertionsOff = !ImageSaver.class
			.desiredAssertionStatus();

	@Override
	public void run() {
		// Checked only with assertions on: running on the UI thread is rejected, because the
		// network read would block it.
		if (!assertionsOff && saver.isRunningOnUiThread()) {
			throw new AssertionError();
		}
		try {
			final URL url = new URL(networkUri);
			final URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			connection.getContentLength();
			final String fileName = 
				saver.getFileName(url, "gsImage.bin");
			saver.writeToFile(fileName, connection.getInputStream());
			saver.fireSuccess(fileName);
		} catch (Exception e) {
			// Any exception, including a malformed URI or a failed write, is reported as a
			// failure.
			saver.fireFailure(e);
		}
	}
}
