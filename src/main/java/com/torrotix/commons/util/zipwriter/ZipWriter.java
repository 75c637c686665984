/*
 * Streams every item from the source, in iteration order, into one zip archive written to the
 * given stream, then writes the archive's closing data.
 */
package com.torrotix.commons.util.zipwriter;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.IO;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.log4j.Logger;

public class ZipWriter {

  private static final Logger log = Logger.getLogger(ZipWriter.class);
  
  private final Iterable<? extends ZipContentItem> source;

  public ZipWriter(Iterable<? extends ZipContentItem> source) throws IOException {
    Check.nonNull(source, "source");

    this.source = source;
  }

  public void write(OutputStream out) throws IOException {
    ZipItemWriter itemWriter = new ZipItemWriter();
    
    // Stays true unless every item and finish() succeed, telling IO.closeSafely whether the close
    // happens while an exception is propagating.
    boolean exceptionInProgress = true;
    ZipArchiveOutputStream zip = new ZipArchiveOutputStream(out);
    try {
      for (ZipContentItem item : source) {
        if (log.isDebugEnabled()) {
          log.debug("Starting entry " + item.getPath());
        }
        itemWriter.writeItem(zip, item);
        if (log.isDebugEnabled()) {
          log.debug("Finished entry " + item.getPath());
        }
      }

      // finish() writes the central directory; without it the output is not a readable archive.
      zip.finish();
      if (log.isDebugEnabled()) {
        log.debug("Finished zip");
      }
      exceptionInProgress = false;
    } finally {
      IO.closeSafely(zip, exceptionInProgress);
    }
  }

}
