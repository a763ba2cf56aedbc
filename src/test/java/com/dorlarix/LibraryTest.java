package com.dorlarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorlarix.image.sources.SmartImage;
import com.dorlarix.image.transformations.ImageTransformationVerticalWobble;
import com.dorlarix.interfaces.AbstractImage;
import com.dorlarix.scenes.SceneManager;
import com.dorlarix.utils.StringUtils;
import com.dorlarix.utils.Trigonometry;

import org.junit.Test;

public class LibraryTest {

	@Test
	public void stringUtilsSplitJoinAndTiling() {
		// Blanks around parts are trimmed and the empty field between the two commas is dropped,
		// so joining and splitting again gives the same array.
		String[] parts = StringUtils.split(" a, b ,,c", ",");
		assertArrayEquals(new String[] {"a", "b", "c"}, parts);
		assertEquals("a,b,c", StringUtils.join(parts, ","));
		assertArrayEquals(parts, StringUtils.split(StringUtils.join(parts, ","), ","));
		// Positions wrap over the repeated text. In abcabcabc, positions 4 to 8 give bcabc, and
		// equal bounds give an empty string.
		assertEquals("bcabc", StringUtils.tiledSubstring("abc", 4, 9));
		assertEquals("", StringUtils.tiledSubstring("abc", 2, 2));
	}

	@Test
	public void sineTableIsScaledBy1024() {
		assertEquals(360, Trigonometry.sinInt.length);
		assertEquals(0, Trigonometry.sinInt[0]);
		// sin 30 is one half, so 1024 / 2 = 512.
		assertEquals(512, Trigonometry.sinInt[30]);
		assertEquals(1024, Trigonometry.sinInt[90]);
		assertEquals(0, Trigonometry.sinInt[180]);
		assertEquals(-1024, Trigonometry.sinInt[270]);
	}

	@Test
	public void verticalWobbleShiftsColumnsAlongSine() {
		SmartImage src = new SmartImage(4, 2);
		for (int i = 0; i < 8; i++)
			src.getRGBData()[i] = i + 1;
		ImageTransformationVerticalWobble wobble = new ImageTransformationVerticalWobble();
		wobble.setWobble(2);
		// 90 degrees per column, starting at sin(180): column shifts 2, 0, 2, 4
		AbstractImage out = wobble.process(src);
		assertEquals(4, out.getWidth());
		// The height grows by the largest shift: 2 source rows + 4 = 6.
		assertEquals(6, out.getHeight());
		assertArrayEquals(new int[] {
				0, 2, 0, 0,
				0, 6, 0, 0,
				1, 0, 3, 0,
				5, 0, 7, 0,
				0, 0, 0, 4,
				0, 0, 0, 8}, out.getRGBData());
		// offset 1 of 4 = a quarter turn: column shifts become 0, 2, 4, 2
		wobble.setInitialOffset(1);
		int[] rgb = wobble.process(src).getRGBData();
		assertEquals(1, rgb[0]);
		assertEquals(2, rgb[2 * 4 + 1]);
		assertEquals(3, rgb[4 * 4 + 2]);
		assertEquals(8, rgb[3 * 4 + 3]);
		// the same turn less a whole wobble (1 - 4): the same shifts
		wobble.setInitialOffset(-3);
		// The offset is taken modulo the 4-column wobble, negative offsets included.
		assertArrayEquals(rgb, wobble.process(src).getRGBData());
		// into a wider image given: its rows are its own width
		SmartImage wide = new SmartImage(6, 6);
		wobble.process(src, wide);
		assertEquals(1, wide.getRGBData()[0]);
		// The target is indexed as row * 6 + column, so pixel 2 lands at row 2, column 1.
		assertEquals(2, wide.getRGBData()[2 * 6 + 1]);
		assertEquals(8, wide.getRGBData()[3 * 6 + 3]);
		// no wobble: plain copy
		wobble.setWobble(0);
		assertArrayEquals(src.getRGBData(), wobble.process(src).getRGBData());
	}

	@Test
	public void frameDurationIsOfTheMeasuredFps() {
		// before the first second is counted: of the FPS as it stands, whatever the frames counted so far
		assertEquals(1000 / SceneManager.getFPS(), SceneManager.getFrameDuration());
	}
}
