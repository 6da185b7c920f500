package com.jhlabs.app;

import javax.swing.DefaultFocusManager;

/**
 * The application's focus manager.
 */
public class BetterFocusManager extends DefaultFocusManager {
}
