package com.jhlabs.ie;

import java.util.EventListener;

/**
	Listener for changes to the image data.
*/

public interface ImageListener extends java.util.EventListener {
        
    /**
     * Called with an event whose id says what changed.
     */
    public void imageChanged( ImageEvent ie );     
}
