/*
 * Callback interface for receivers of ImageEvent change notifications.
 */
package com.belrivio.ie;

import java.util.EventListener;

public interface ImageListener extends EventListener {
  public void imageChanged(ImageEvent ev);
}
