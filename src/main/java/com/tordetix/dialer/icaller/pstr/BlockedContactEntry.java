/*
 * Wraps a stored contact entry with a display name and an avatar. Avatars live in a static map
 * keyed by phone number, so all entries for the same number share one image.
 */
package com.tordetix.dialer.icaller.pstr;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BlockedContactEntry {
  /**
   * Synchronized because avatars are stored from a background loading thread while the list reads
   * them on the UI thread.
   */
  private static Map<String, Drawable> drawableCache = Collections.synchronizedMap(new HashMap());
  private String label;
  private String displayName;

 ContactEntry entry;
  public BlockedContactEntry(ContactEntry entry) {
    this.entry = entry;
  }

  public String getDisplayName() {
    // Falls back to the raw phone number until a contact name has been found for this entry.
    if(displayName == null){
      return entry.getPhoneNumber();
    }else {
      return displayName;
    }
  }

  public void putDrawable(Drawable draw) {
      drawableCache.put(entry.getPhoneNumber(), draw);
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public Drawable getDrawable() {
      return drawableCache.get(entry.getPhoneNumber());
    }
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  ContactEntry getEntry() {
    return entry;
  }
}
