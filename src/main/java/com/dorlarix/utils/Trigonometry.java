package com.dorlarix.utils;

public class Trigonometry {

	/** sinInt[a] = sin(a degrees) * 1024, for a in 0..359 */
	public static final int sinInt[] = new int[360];

	static {
		for (int a=0; a<360; a++)
			sinInt[a] = (int)Math.floor(Math.sin(a*Math.PI/180)*1024+0.5);
	}
}
