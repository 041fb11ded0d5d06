package com.meldelix.draw2;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only names ending in ".cls_temp". The directory is ignored.
 */
final class ClsTempFileFilter implements FilenameFilter {
	@Override
	public final boolean accept(File dir, String name) {
		return name.endsWith(".cls_temp");		// any file that ends with .cls_temp will be returned
	}
}
