/*
 * Zip item whose content is read from a caller-supplied InputStream rather than a file, typed as a
 * regular file and stored under a path normalized the same way as for disk files.
 */
package com.torrotix.commons.util.zipwriter;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.IO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public class ZipContentItemFileStream extends ZipContentItemBase {

  private final InputStream file;
  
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
  
  public ZipContentItemFileStream(String path, InputStream file, long timestamp, Set<?> permissionViews) {
    super(normalizePath(path), timestamp, permissionViews);
    
    Check.nonNull(file, "file");
    
    this.file = file;
  }

  @Override
  void writeContent(OutputStream out) throws IOException {
    // Copies from the stream's current position; the field holds the one stream given to the
    // constructor, which this class never resets or reopens.
    IO.copy(file, out);
  }
  
  @Override
  InfoZipUtil.Type getType() {
    return InfoZipUtil.Type.FILE;
  }

}
