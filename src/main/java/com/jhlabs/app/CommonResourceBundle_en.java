package com.jhlabs.app;

/**
 * The commonly used names and strings.
 */
public class CommonResourceBundle_en extends CommonResourceBundle {
}
