/*
 * Holds two shared colour constants; COLOR_AUTO_DECIDE has the same bit pattern as opaque white.
 */
package com.dorlarix.utils;

public class ImageConstants {

	public static final int COLOR_TRANSPARENT_WHITE = 0x00FFFFFF;
	public static final int COLOR_AUTO_DECIDE = 0xFFFFFFFF;
		
	
}
