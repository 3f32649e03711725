/*
 * Wraps a whitelist item with a display label and an image for showing in a list. The phone number
 * is always read from the wrapped item.
 */
package com.tordetix.dialer.icaller.pstr;

import android.graphics.drawable.Drawable;

public class ContactItem {
  private String label;
  Drawable image;
  WhitelistEntry source;

  public ContactItem(WhitelistEntry source) {
    this.source = source;
  }

  public String getNumber() {
    // Delegates to the wrapped item, so a ContactItem built with a null source throws here.
    return this.source.getNumber();
  }

  public void setImage(Drawable image) {
    this.image = image;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public Drawable getImage() {
    return image;
  }


}
