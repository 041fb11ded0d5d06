/*
 * File helpers for gzip and assets. They decompress a gzip file either into memory or into another
 * file, copy recursively from the app's assets to disk, and check whether a path exists or delete
 * it. The asset copy moves back and forth between copyAssetDir and copyAssetFile, choosing by
 * whether the destination name has a dot.
 */
package com.meldelix.draw2;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipAssetFileUtils {

    private static final String TAG = GzipAssetFileUtils.class.getSimpleName();

    /**
     * Reads the whole gzip file into memory, so the result's size is the full decompressed size.
     * If reading throws, the stream is not closed.
     */
    public static byte[] readGzipBytes( final String filename ) throws IOException {

        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Reads in 8 KiB chunks; only the chunk size is fixed, since the output stream grows to
        // fit the data.
        final byte[] buffer = new byte[8 * 1024];
        final GZIPInputStream gzipInputStream = new GZIPInputStream(new FileInputStream(filename));

        int byteCount;
        // read returns -1 only at the end of the compressed data. A zero-length read is written as
        // nothing and the loop keeps going.
        while ( ( byteCount = gzipInputStream.read(buffer) ) != -1 ) {
            outStream.write(buffer, 0, byteCount);
        }

        gzipInputStream.close();
        return outStream.toByteArray();
    }

    /**
     * Decompresses sourcePath into destinationPath and replaces any existing content, because
     * append is false.
     */
    public static void gunzipToFile( final String sourcePath, final String destinationPath ) throws IOException {
        final byte[] buffer = new byte[8 * 1024];
        final GZIPInputStream gzipInputStream = new GZIPInputStream(new FileInputStream(sourcePath));
        // The destination is opened only after the source has opened as valid gzip, so a bad
        // source leaves the destination untouched.
        final FileOutputStream outStream = new FileOutputStream(destinationPath, false);

        int byteCount;
        while ( ( byteCount = gzipInputStream.read(buffer) ) != -1 ) {
            outStream.write(buffer, 0, byteCount);
        }

        gzipInputStream.close();
        outStream.flush();
        outStream.close();
    }

    /**
     * Copies a whole directory's content from assets to the given destination path.
     */
    public static void copyAssetDir( final AssetManager assets, final String assetDir, final String destinationPath ) {

        final File dir = new File(destinationPath);

        // do we need to create the directory?
        if ( !dir.exists() ) {
            // mkdirs also creates missing parents. Its result is ignored, so a failure shows up
            // only when the files below fail to open.
            dir.mkdirs();
        }

        // If listing fails, files stays null and the loop below throws a NullPointerException.
        String[] files = null;

        try {
            files = assets.list(assetDir);
        }
        catch ( final IOException e ) {}

        // Each entry is passed to copyAssetFile, which sends dot-less names back here, so the copy
        // recurses through subdirectories.
        for ( final String f : files ) {
            // Paths are joined with File.separator on both sides, so entry "a.png" in "img" is
            // read from "img/a.png".
            GzipAssetFileUtils.copyAssetFile(assets, assetDir + File.separator + f, destinationPath + File.separator + f);
        }
    }

    /**
     * Copies a single asset to the given destination path. Destinations whose file name has no '.' are treated as
     * directories and copied recursively.
     */
    public static void copyAssetFile( final AssetManager assets, final String assetFileName, final String destinationPath ) {

        // check for directory
        if ( !new File(destinationPath).getName().contains(".") ) {
            // A name like "fonts" recurses as a folder while "a.png" is copied as a file, so an
            // asset file whose name has no dot is handled as a directory.
            copyAssetDir(assets, assetFileName, destinationPath);
            return;
        }

        InputStream input = null;
        FileOutputStream output = null;

        try {
            input = assets.open(assetFileName);

            final String pathToFile = destinationPath;
            // Opening truncates any existing file at the destination. Its parent must already
            // exist, which copyAssetDir ensures for nested copies.
            output = new FileOutputStream(pathToFile);

            final byte[] buffer = new byte[1024];
            int bytesRead = 0;

            while ( ( bytesRead = input.read(buffer) ) != -1 ) {
                output.write(buffer, 0, bytesRead);
            }

            output.flush();
        }
        catch ( final IOException e ) {

        }
        finally {
            // An IOException ends the copy silently and may leave a partial file. Each stream is
            // closed in its own try, so one failing close does not skip the other.
            try {
                if ( input != null ) {
                    input.close();
                }
            }
            catch ( final Exception e ) {}

            try {
                if ( output != null ) {
                    output.close();
                }
            }
            catch ( final Exception e ) {}
        }
    }

    /**
     * Deletes a file/dir
     * 
     * @param pathName
     * @return true if file/dir exists and is deleted, false if file/dir doesn't exist or can't be deleted
     */
    public static boolean deleteFile( final String pathName ) {

        try {
            final File file = new File(pathName);

            if ( file.exists() ) {
                // File.delete removes a directory only when it is empty, so a non-empty directory
                // gives false.
                return file.delete();
            }
        }
        catch ( final Exception e ) {}

        // Also reached when the path does not exist or the check throws.
        return false;
    }

    public static boolean fileExists( final String path ) {

        final File file = new File(path);
        // True for directories as well as for files.
        return file.exists();
    }
}
