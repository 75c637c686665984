package com.torrotix.commons.util.zipwriter;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

/**
 * Represents the content of a file within the generated zip file.
 */
public abstract class ZipContentItem {
  
  /**
   * Default constructor.
   */
  ZipContentItem() {
    // The package-private constructor means only classes in this package can extend this type.
    super();
  }

  /**
   * Returns the path that should be used for the zip file.
   */
  abstract String getPath();

  /**
   * Configures the entry with additional information, if needed.
   */
  abstract void configureEntry(ZipArchiveEntry entry);

  /**
   * Writes data to the stream. Does not close the stream.
   * 
   * @throws IOException if an error occurs during content streaming.
   */
  abstract void writeContent(OutputStream out) throws IOException;

}
