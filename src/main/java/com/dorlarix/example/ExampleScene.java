/*
 * Draws a colour checkerboard once in the constructor, then each nextFrame shifts a wobble offset
 * by the frame counter and rebuilds the wobbled copy from that unchanged board. repaint clears the
 * screen and shows the joined string, a scrolling marquee taken from the frame counter, the last
 * key name and the wobbled pixels. The joined text is computed once, when the scene is built.
 */
package com.dorlarix.example;

import com.dorlarix.image.sources.SmartImage;
import com.dorlarix.image.transformations.ImageTransformationVerticalWobble;
import com.dorlarix.interfaces.AbstractImage;
import com.dorlarix.interfaces.AbstractScene;
import com.dorlarix.scenes.SceneManager;
import com.dorlarix.utils.ImageHelpers;
import com.dorlarix.utils.StringUtils;

import javax.microedition.lcdui.Graphics;

final class ExampleScene implements AbstractScene {

	private static final int W = 96, H = 48;

	private final SmartImage checker = new SmartImage(W, H);
	private final ImageTransformationVerticalWobble wobble = new ImageTransformationVerticalWobble();
	private final String joined = StringUtils.join(StringUtils.split(" J2ME, army ,,knife", ","), " + ");
	/**
	 * Starts as the plain board, so repaint has something to draw before the first nextFrame.
	 */
	private AbstractImage wobbled = checker;
	private String lastKey = "press a key";
	private int frame = 0;

	ExampleScene() {
		int rgb[] = checker.getRGBData();
		// Squares are 8 pixels wide. For pixel (10, 3), (10>>3)+(3>>3) = 1 is odd, so it is white.
		// Even squares use red rising with x and blue falling with y.
		for (int y=0; y<H; y++)
			for (int x=0; x<W; x++)
				rgb[y*W+x] = ((x>>3)+(y>>3))%2 == 0 ? ImageHelpers.getColor(x*255/W, 64, 255-y*255/H) : ImageHelpers.getColor(255, 255, 255);
		wobble.setWobble(8);
		wobble.setWobbleCount(2);
	}

	public void nextFrame() {
		frame++;
		wobble.setInitialOffset(frame);
		// Each frame transforms the original checker, not the previous result.
		wobbled = wobble.process(checker);
	}

	public void onSceneIn() {
	}

	public void onSceneOut() {
	}

	public void onKeyPressed(int keyCode) {
		lastKey = "key " + keyCode + " (" + SceneManager.getPressedKeyName(keyCode) + ")";
	}

	public void onKeyReleased(int keyCode) {
	}

	public void prepareBeforeRepaint() {
	}

	public void repaint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, SceneManager.getScreenWidth(), SceneManager.getScreenHeight());
		g.setColor(0xFFFFFF);
		g.drawString(joined, 2, 20, Graphics.TOP|Graphics.LEFT);
		// Start and end both move one step every three frames, so the window stays 16 wide.
		g.drawString("[" + StringUtils.tiledSubstring("ARMY KNIFE * ", frame/3, frame/3+16) + "]", 2, 40, Graphics.TOP|Graphics.LEFT);
		g.drawString(lastKey, 2, 60, Graphics.TOP|Graphics.LEFT);
		AbstractImage img = wobbled;
		g.drawRGB(img.getRGBData(), 0, img.getWidth(), 2, 90, img.getWidth(), img.getHeight(), true);
	}
}
