package com.meldelix.sdk.patch.util;

import com.meldelix.core.localstorage.fileaccess.FileAccess.FileType;
import com.meldelix.sdk.patch.Patcher;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatcherUtil {
  private static final String MD5_DIGEST = "md5";

  private static final String FOLDER_DELIMITER = File.separator;

  public static FileType getFileType() {
    return Patcher.INSTANCE.isUseExternalStore() ? FileType.EXTERNAL : FileType.INTERNAL;
  }

  public static String calculateMd5HexDigest(byte[] data) {
    try {
      MessageDigest md5 = MessageDigest.getInstance(MD5_DIGEST);
      md5.update(data, 0, data.length);
      byte[] digest = md5.digest();

      StringBuffer hexValue = new StringBuffer();
      for (byte b : digest) {
        // toHexString sign-extends negative bytes, so -1 gives "ffffffff" and is cut to its last
        // two digits; values below 0x10 get a leading zero, so 0x0a appends "0a".
        String hexString = Integer.toHexString(b);
        if (hexString.length() > 2) {
          hexString = hexString.substring(hexString.length() - 2, hexString.length());
        }
        if (hexString.length() < 2) {
          hexValue.append('0');
        }
        hexValue.append(hexString);
      }

      return hexValue.toString();
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide MD5, so this is treated as a broken runtime rather than a
      // recoverable error.
      throw new IllegalStateException(e);
    }
  }

  public static FileType getCacheType() {
    return Patcher.INSTANCE.isUseExternalStore() ? FileType.EXTERNAL_CACHE
        : FileType.INTERNAL_CACHE;
  }

  /**
   * This function enumerates all the files in a directory (skips sub directories)
   * 
   * @param parent parent directory
   * @return List of String with names of the files in parent directory, or empty list if string or
   *         directory is null
   */
  public static List<String> enumerateFiles(String parent) {
    List<String> result = new ArrayList<String>();

    if (parent != null) {
      File parentFile = new File(parent);
      if (parentFile.isDirectory()) {
        // list() returns names only, so each is joined to parent before the directory test.
        for (String fileName : parentFile.list()) {
          String resultFile = parent + File.separatorChar + fileName;
          if (!new File(resultFile).isDirectory()) {
            result.add(resultFile);
          }
        }
      }
    }

    return result;
  }

  public static String getPathRelativeTo(String file, String relativePath) {
    if (file == null || relativePath == null) {
      return null;
    }

    if (file.startsWith(relativePath)) {
      // replaceFirst takes relativePath as a regex, so a prefix with characters such as "." or "("
      // may match other text or throw.
      file = file.replaceFirst(relativePath, "");
      if (file == null) {
        return null;
      }
      // Drops the separator left after the prefix, e.g. "/a/b/c.txt" relative to "/a/b" becomes
      // "c.txt".
      if (file.startsWith(FOLDER_DELIMITER)) {
        file = file.substring(1);
      }
    }

    // A file outside relativePath comes back unchanged.
    return file;
  }

  /**
   * Enumerates directories in parent directory and its subdirectories
   * 
   * @param parent Parent directory
   * @return List of names of all subdirectories under parent include parent directory itself, or
   *         empty list if parent is null
   */
  public static List<String> enumerateDirectories(String parent) {
    List<String> result = new ArrayList<String>();

    if (parent != null) {
      File parentFile = new File(parent);
      if (parentFile.isDirectory()) {
        // The parent comes before its children, so results are in depth-first pre-order.
        result.add(parent);
        for (String fileName : parentFile.list()) {
          String resultFile = parent + FOLDER_DELIMITER + fileName;
          // Recurse only if it is a folder
          if (new File(resultFile).isDirectory()) {
            result.addAll(enumerateDirectories(resultFile));
          }
        }
      }
    }

    return result;
  }

  public static String ensureFolderDelimiterSuffix(String folder) {
    if (folder == null) {
      return null;
    }

    if (!folder.endsWith(FOLDER_DELIMITER)) {
      folder = folder + FOLDER_DELIMITER;
    }

    return folder;
  }

  public static String ensureFolderDelimiterPrefix(String folder) {
    if (folder == null) {
      return null;
    }

    if (!folder.startsWith(FOLDER_DELIMITER)) {
      folder = FOLDER_DELIMITER + folder;
    }

    return folder;
  }

  /**
   * Get the root of the path
   * 
   * @param path the path
   * @return the root of the path, or null if path is null, or an empty string if the path does not
   *         contain a root
   */
  public static String getRoot(String path) {
    String result = null;

    if (path == null) {
      return null;
    }

    // The separator is kept on the root, e.g. "/a/b.txt" gives "/a/".
    int index = path.lastIndexOf(FOLDER_DELIMITER);

    if (index == -1) {
      result = "";
    } else {
      result = path.substring(0, index + 1);
    }

    return result;
  }

  /**
   * Get the file part from the path
   * 
   * @param path the path
   * @return the file, or null if path is null, or empty string if the path only contains root
   */
  public static String getFile(String path) {
    if (path == null) {
      return null;
    }

    int index = path.lastIndexOf(FOLDER_DELIMITER);

    if (index != -1) {
      // lastIndexOf never returns length(), so a trailing separator falls through to substring and
      // gives "".
      if (index == path.length()) {
        path = "";
      } else {
        path = path.substring(index + 1, path.length());
      }
    }

    return path;
  }
}
