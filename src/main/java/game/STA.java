/*
 * Serves as the MIDlet entry point. On the first start it builds the game canvas, shows it and
 * runs it on its own thread, and later starts only resume the canvas. openUrlAndExit hands a URL
 * to the platform and then ends the application.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class STA extends MIDlet {
	public static STA instance = null;
	public static GameCanvas2 canvas = null;
	public static Display display = null;

	public void startApp() {
		if (STA.canvas != null) {
			STA.canvas.showNotify();
			return;
		}
		instance = this;
		canvas = new GameCanvas2();
		STA.display = Display.getDisplay(this);
		STA.display.setCurrent(STA.canvas);
		new Thread(STA.canvas).start();
	}

	public static void openUrlAndExit(String url, boolean isThread) {
		GameCanvas2.prepareExit();
		try {
			instance.platformRequest(url);
		} catch (Exception e) {
			// vendor checks are fixed at build time
			if (("Nokia".equals("sonyericsson"))) {
				return;
			}
		}
		if ("Nokia".equals("Samsung") && isThread) {
			return;
		}
		instance.notifyDestroyed();
	}

	public void pauseApp() {
		if (STA.canvas != null) {
			STA.canvas.hideNotify();
		}
	}

	public void destroyApp(boolean unconditional) {
	}
}
