/*
 * Lists the callbacks SceneManager makes on the active scene: per-frame updates, entry and exit,
 * key events, and painting with an optional preparation step.
 */
package com.dorlarix.interfaces;

import javax.microedition.lcdui.Graphics;

public interface AbstractScene {
	public abstract void nextFrame();
	public abstract void onSceneIn();
	public abstract void onSceneOut();
	public abstract void onKeyPressed(int keyCode);
	public abstract void onKeyReleased(int keyCode);
	public abstract void prepareBeforeRepaint();
	public abstract void repaint(Graphics g);
}
