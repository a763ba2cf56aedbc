package com.dorlarix.example;

import com.dorlarix.scenes.SceneManager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Shows one scene driven by SceneManager: a wobbling image, StringUtils
 * output, the last key pressed and the FPS counter.
 */
public class ExampleMIDlet extends MIDlet {

	private boolean started = false;

	protected void startApp() {
		// startApp is called again when the MIDlet comes back from a pause; the flag keeps the
		// scene from being added and rendering from being started twice.
		if (started)
			return;
		started = true;
		SceneManager canvas = SceneManager.initAndGetInstance(this);
		SceneManager.addScene("example", new ExampleScene());
		SceneManager.setCurrentScene("example");
		SceneManager.showFPSCounter(true);
		SceneManager.setDesiredFPS(25);
		Display.getDisplay(this).setCurrent(canvas);
		SceneManager.startAutoRendering();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		SceneManager.stopAutoRendering();
	}
}
