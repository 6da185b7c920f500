/*
 * Stand-in for the outside maths library (com.jhlabs.math), which cannot be had here: only what
 * the editor needs, written from its callers.
 */
package com.jhlabs.math;

/**
 * A function of (x, y).
 */
public interface Function2D {

	public float evaluate(float x, float y);
}
