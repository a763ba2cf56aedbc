package com.dorlarix.image.sources;

import com.dorlarix.interfaces.AbstractImage;

/**
 * An image kept as a plain ARGB int[] buffer (width*height, row by row).
 */
public class SmartImage implements AbstractImage {

	private int width;
	private int height;
	private int rgbData[];

	public SmartImage(int width, int height) {
		this.width = width;
		this.height = height;
		this.rgbData = new int[width*height];
	}

	public int[] getRGBData() {
		return rgbData;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
