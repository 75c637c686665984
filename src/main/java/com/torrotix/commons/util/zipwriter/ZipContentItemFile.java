/*
 * Zip item whose content is copied from a file on disk, stored under a normalized path as a
 * regular file.
 */
package com.torrotix.commons.util.zipwriter;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.IO;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

/**
 * ZipContentItem derived class for using a disk-based file for content.
 */
public class ZipContentItemFile extends ZipContentItemBase {

  private final File file;
  
  /**
   * Converts backslashes, collapses slash runs and drops one leading and one trailing slash, so
   * "\a\\b\" becomes "a/b"; "/" becomes empty and null stays null, and both then reach
   * Check.nonBlank in the base constructor.
   */
  private static String normalizePath(String path) {
    if (path != null) {
      path = path.replace('\\', '/');
      path = path.replaceAll("/+", "/");
      if (path.endsWith("/")) {
        path = path.substring(0, path.length() - 1);
      }
      if (path.startsWith("/")) {
        path = path.substring(1);
      }
    }
    
    return path;
  }
  
  public ZipContentItemFile(String path, File file, long timestamp, Set<?> permissionViews) {
    super(normalizePath(path), timestamp, permissionViews);
    
    Check.nonNull(file, "file");
    
    this.file = file;
  }

  @Override
  void writeContent(OutputStream out) throws IOException {
    IO.copy(file, out);
  }
  
  @Override
  InfoZipUtil.Type getType() {
    return InfoZipUtil.Type.FILE;
  }

}
