/*
 * Declares the contract for fonts that draw text into AbstractImage objects, with overlay or plain
 * rendering, pixel offsets, horizontal clipping and measurement of text width and height.
 */
package com.dorlarix.interfaces;

public interface AbstractFont {
	public static final int SIZE_AUTO = Integer.MIN_VALUE + 1; //like minus infinity
	
	/**
	 * Values passed to setRenderingMode.
	 */
	public static final int MODE_OVERLAY = 0;
	public static final int MODE_PLAIN = 1;
	
	public abstract AbstractImage render(String text);
	public abstract AbstractImage render(String text, AbstractImage existentImage);
	public abstract void setRenderingMode(int mode);
	public abstract void setHorizontalOffset(int pixels);
	public abstract void setVerticalOffset(int pixels);
	public abstract void setOverlayImage(AbstractImage overlay);
	public abstract void setOverlayColor(int color);
	public abstract int getStringHeight(String text);
	public abstract int getStringWidth(String text);
	public abstract void setHorizontalClip(int clipFromLeft, int clipFromRight);
	public abstract int getRightClipColumn();
	public abstract int getLeftClipColumn();
}
