package com.dorlarix.utils;

public class ImageHelpers {

	/** Opaque ARGB color from 0..255 components. */
	public static int getColor(int r, int g, int b) {
		return 0xFF000000 | ((r&0xFF)<<16) | ((g&0xFF)<<8) | (b&0xFF);
	}
}
