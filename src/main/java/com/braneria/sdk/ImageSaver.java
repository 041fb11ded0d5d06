/*
 * Downloads an image on a background thread and adds it to the device's media gallery. execute
 * starts an ImageSaver$Task, which names the file after the last path segment of the URL and calls
 * writeToFile. writeToFile copies the stream into app-private storage, inserts that file into
 * MediaStore and deletes the temporary copy, and the task then notifies every registered listener.
 * Listeners should be added before execute, because the download thread reads the list without
 * locking.
 */
package com.braneria.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class ImageSaver {

	private static final String DEFAULT_FILE_NAME = "gsImage.bin";
	
	private static final int BUFFER_SIZE = 512;
	
	private List<ImageSaver$ImageDownloadListener> listeners;
	
	private Context appContext;

	public ImageSaver(
		final Context context
	) {
		appContext = context.getApplicationContext();
		listeners = new ArrayList<ImageSaver$ImageDownloadListener>();
	}

	public void addDownloadListener(final ImageSaver$ImageDownloadListener listener) {
		listeners.add(listener);
	}

	public final void execute(final String uriString) {
		(new Thread(new ImageSaver$Task(this, uriString))).start();
	}

	final boolean isRunningOnUiThread() {
		return (Thread.currentThread() == Looper.getMainLooper().getThread());
	}

	final void writeToFile(final String fileName, final InputStream inputStream) throws IOException {
		final File file = new File(appContext.getFilesDir(), fileName);
		final BufferedInputStream bis = new BufferedInputStream(inputStream);
		final BufferedOutputStream bos = 
			new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
		copyStream(bis, bos);
		bis.close();
		bos.close();
		// insertImage reads from a file path, so the private copy must exist until it has been
		// inserted; it is deleted afterwards whether or not the insert succeeded.
		saveImageToGallery(fileName, file.getPath());
		file.delete();
	}
	
	private void saveImageToGallery(final String fileName, final String filePath) throws FileNotFoundException{
		if (MediaStore.Images.Media.insertImage(appContext.getContentResolver(), filePath, fileName, "") != null
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	private void copyStream(final InputStream inputStream, final OutputStream outputStream)
			throws IOException {
		final byte[] buffer = new byte[BUFFER_SIZE];
		int len1 = 0;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((len1 = inputStream.read(buffer, 0, buffer.length)) >= 0) {
			outputStream.write(buffer, 0, len1);
		}
	}

	final String getFileName(final URL url, final String defaultFileName) {
		String fileName = defaultFileName;
		final String path = url.toString();
		// Example: a URL whose path ends in /a/b.png gives b.png, and any query string stays in
		// the name.
		final int index = path.lastIndexOf('/');
		if (index >= 0) {
			fileName = path.substring(index + 1);
		}
		return fileName;
	}

	final void fireFailure(final Exception exception) {
		// Listeners are called on the download thread, in the order they were added.
		for (ImageSaver$ImageDownloadListener listener : listeners) {
			listener.onFailure(exception);
		}
	}

	final void fireSuccess(final String fileName) {
		for (ImageSaver$ImageDownloadListener listener : listeners) {
			listener.onSuccess(fileName);
		}
	}


}
