/*
 * Writes one item as a complete zip entry.
 */
package com.torrotix.commons.util.zipwriter;

import java.io.IOException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZipItemWriter {

  public void writeItem(ZipArchiveOutputStream output, ZipContentItem item) throws IOException {
    ZipArchiveEntry ze = new ZipArchiveEntry(item.getPath());
    // Metadata must be on the entry before putArchiveEntry, which writes the local header from it.
    item.configureEntry(ze);
    output.putArchiveEntry(ze);
    item.writeContent(output);
    output.closeArchiveEntry();
  }

}
