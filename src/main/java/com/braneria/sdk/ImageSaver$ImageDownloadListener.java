/*
 * Callbacks for an ImageSaver download, called on the download thread.
 */
package com.braneria.sdk;

public interface ImageSaver$ImageDownloadListener {
	void onSuccess(String fileName);

	void onFailure(Exception exception);
}
