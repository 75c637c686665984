/*
 * Builds Unix metadata for zip entries: a mode word that joins a file-type nibble with permission
 * bits, and raw extra fields carrying a modification time or owner ids. Type supplies both the
 * nibble and the default permissions, which createUnixMode merges.
 */
package com.torrotix.commons.util.zipwriter;

import com.torrotix.commons.util.unix.UMask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.compress.archivers.zip.UnrecognizedExtraField;
import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipShort;

final class InfoZipUtil {

  /**
   * Each constant pairs the type nibble for bits 12-15 of the mode with fallback permissions; only
   * SYMLINK skips the umask.
   */
  public static enum Type {

    FILE {
      @Override
      int getTypeBits() {
        return 0x8;
      }
      @Override
      int getDefaultMode(UMask umask) {
        return umask.getMode(0666);
      }
    },

    SYMLINK {
      @Override
      int getTypeBits() {
        return 0xA;
      }
      @Override
      int getDefaultMode(UMask umask) {
        return 0777;
      }
    },

    DIRECTORY {
      @Override
      int getTypeBits() {
        return 0x4;
      }
      @Override
      int getDefaultMode(UMask umask) {
        return umask.getMode(0777);
      }
    };

    abstract int getTypeBits();
    abstract int getDefaultMode(UMask umask);

  }

  public static int createUnixMode(Type type, int permissions) {
    // Masks keep the type to 4 bits and permissions to 12; FILE with 0644 gives (0x8 << 12) | 0644
    // = 0100644 octal.
    int typeBits = type.getTypeBits() & 0xF;
    permissions &= 07777;
    return (typeBits << 12) | permissions;
  }

  public static ZipExtraField createTimestampField(long timestamp) {
    UnrecognizedExtraField result = new UnrecognizedExtraField();
    result.setHeaderId(new ZipShort(0x5455));

    ByteBuffer data = ByteBuffer.allocate(5);
    data.order(ByteOrder.LITTLE_ENDIAN);
    data.put((byte) 0x1); // bit 0 == has mtime
    // Milliseconds become whole seconds, truncated toward zero, then clamped so the int cast
    // cannot wrap.
    timestamp /= 1000;
    if (timestamp > Integer.MAX_VALUE) {
      timestamp = Integer.MAX_VALUE;
    }
    else if (timestamp < Integer.MIN_VALUE) {
      timestamp = Integer.MIN_VALUE;
    }
    data.putInt((int) timestamp);
    result.setLocalFileDataData(data.array());

    data = ByteBuffer.allocate(5);
    data.order(ByteOrder.LITTLE_ENDIAN);
    data.put((byte) 0x1); // bit 0 == has mtime
    data.putInt((int) timestamp);
    result.setCentralDirectoryData(data.array());
    
    return result;
  }
  
  static ZipExtraField createUnixField(int uid, int gid) {
    UnrecognizedExtraField result = new UnrecognizedExtraField();
    result.setHeaderId(new ZipShort(0x7855));
    
    ByteBuffer data = ByteBuffer.allocate(4);
    data.order(ByteOrder.LITTLE_ENDIAN);
    // Only the low 16 bits of each id survive; uid 70000 is stored as 4464.
    data.putShort((short) uid);
    data.putShort((short) gid);
    result.setLocalFileDataData(data.array());
    
    result.setCentralDirectoryData(new byte[0]);
    
    return result;
  }

  private InfoZipUtil() {
    // Throwing here blocks instantiation even through reflection.
    throw new UnsupportedOperationException();
  }

}
