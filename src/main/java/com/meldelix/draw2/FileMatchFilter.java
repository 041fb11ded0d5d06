/*
 * Decides whether a directory path, together with its list of files, is accepted.
 */
package com.meldelix.draw2;

import java.io.File;
import java.util.List;

interface FileMatchFilter
{
    public boolean accept( String dir, List<File> files );
}
