/*
 * A package-level interface whose one method, restore, takes nothing and returns nothing.
 */
package com.jhlabs.ie;

interface Memento {
  public void restore();
}
