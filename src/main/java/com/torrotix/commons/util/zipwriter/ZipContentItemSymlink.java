package com.torrotix.commons.util.zipwriter;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.IO;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Representation of a symlink.
 */
public class ZipContentItemSymlink extends ZipContentItemBase {

  private final String target;
  
  /**
   * Same normalization as the file items, e.g. "/links//x/" gives "links/x".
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
  
  /**
   * Constructor.
   * 
   * @param path the location in the zip file to store the content.
   * @param target the path to point to within the archive.
   */
  public ZipContentItemSymlink(String path, String target, long timestamp) {
    // Symlinks take no permission views, so the mode is always the SYMLINK default of 0777.
    super(normalizePath(path), timestamp, Collections.emptySet());
    
    // Null targets are rejected, and surrounding whitespace is dropped from the target.
    Check.nonNull(target);
    
    this.target = target.trim();
  }

  @Override
  void writeContent(OutputStream out) throws IOException {
    // The entry's content is the link target as UTF-8 text; the SYMLINK type bits mark the entry
    // as a link.
    IO.writeText(out, target, IO.utf8());
  }
  
  @Override
  InfoZipUtil.Type getType() {
    return InfoZipUtil.Type.SYMLINK;
  }

}
