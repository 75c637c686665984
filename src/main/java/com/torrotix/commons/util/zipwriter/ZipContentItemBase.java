/*
 * Holds the state shared by zip items built from a path, a millisecond timestamp and a set of
 * permission views, and turns it into entry metadata: the Unix mode from the item's Type and any
 * UnixPermissions, plus the modification time.
 */
package com.torrotix.commons.util.zipwriter;

import com.torrotix.commons.util.Check;
import com.torrotix.commons.util.CollectionUtil;
import com.torrotix.commons.util.unix.UMask;
import com.torrotix.commons.util.unix.UnixPermissions;

import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

abstract class ZipContentItemBase extends ZipContentItem {

  private final String path;
  private final long timestamp;
  private final UnixPermissions permissions;
  
  ZipContentItemBase(String path, long timestamp, Set<?> permissionViews) {
    super();
    
    permissionViews = CollectionUtil.copySet(permissionViews);
    
    // -- validation
    Check.nonBlank(path, "path");
    Check.allNonNull(permissionViews, "permissionViews");
    
    // -- finding permission views
    UnixPermissions permissions = null;
    // If several views are UnixPermissions the last one iterated wins; with none, permissions
    // stays null and configureEntry falls back to the type's default.
    for (Object view : permissionViews) {
      if (view instanceof UnixPermissions) {
        permissions = (UnixPermissions) view;
      }
    }
    
    // Trimmed only after Check.nonBlank has run on the raw path.
    this.path = path.trim();
    
    this.timestamp = timestamp;
    
    this.permissions = permissions;
  }

  @Override
  public String getPath() {
    return path;
  }
  
  @Override
  public void configureEntry(ZipArchiveEntry entry) {
    InfoZipUtil.Type type = getType();
    
    int mode = type.getDefaultMode(UMask.getGlobalInstance());
    // Explicit permissions replace the umask-based default outright.
    if (permissions != null) {
      mode = permissions.getMode();
    }
    
    entry.setUnixMode(InfoZipUtil.createUnixMode(type, mode));
    
    // sets the file's modified time; done before the extra field is added, because setTime
    // drops any extended timestamp field already on the entry
    entry.setTime(timestamp);
    
    entry.addExtraField(InfoZipUtil.createTimestampField(timestamp));
  }
  
  abstract InfoZipUtil.Type getType();

}
