/*
 * Gives pixel data as an int array with its width and height.
 */
package com.dorlarix.interfaces;

public interface AbstractImage {
	public abstract int[] getRGBData();
	public abstract int getWidth();
	public abstract int getHeight();
}
