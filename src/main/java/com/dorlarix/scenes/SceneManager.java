/*
 * Full-screen game canvas, kept as one static instance, that holds named scenes and forwards key
 * events and painting to the current scene. Frames are driven by a Timer running FrameTask at
 * desiredFPS after startAutoRendering. With automatic refresh off, each paint is counted through
 * updateFPS instead. initAndGetInstance must run first, because most static methods use the
 * instance, scene table and timer it creates.
 */
package com.dorlarix.scenes;

import com.dorlarix.interfaces.AbstractScene;
import com.dorlarix.utils.ImageHelpers;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class SceneManager extends GameCanvas
{
	public final static int MODE_FAVOR_FPS = 0;
	public final static int MODE_FAVOR_SMOOTHNESS = 1;

	private static boolean autoRendering = false;
	private static int desiredFPS = 40;
	private static Hashtable scenes = null;
	private static AbstractScene currentScene = null;
	/**
	 * fps stays at 999 until the first one-second sample replaces it.
	 */
	private static int framesThisSecond = 0, fps = 999;
	private static long lastFpsTime = 0;
	public static int worldFramesRendered = 0;

	private static SceneManager instance = null;
	private static int gcRunInterval = 2;
	private static int refreshMode = MODE_FAVOR_FPS;
	private static boolean repaintRequested = false;
	private static boolean showFpsCounter = false;
	private static boolean repaintEachFrame = true;
	private static Runtime runtime = null;
	private static Timer timer = null;
	private static FrameTask frameTask = null;
	private static MIDlet midlet = null;
	private static boolean periodicGC = false;
	private static Display display = null;
	private static boolean automaticWorldRefresh = true;
	private static boolean terminated = false;

	private SceneManager()
	{
		super(false);
	}
	
	/**
	 * terminated is set only when auto rendering is off; isAlive reports true while autoRendering
	 * is true regardless.
	 */
	public static void terminateApplication() {
		if(!autoRendering)
			terminated = true;
		
		midlet.notifyDestroyed();
	}

	public static SceneManager initAndGetInstance(MIDlet parent)
	{
		// Cancels any earlier timer and task so that a second call does not leave two frame loops
		// running. The scene table is recreated, which drops earlier registrations.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (frameTask != null)
		{
			frameTask.cancel();
			frameTask = null;
		}
		timer = new Timer();
		frameTask = new FrameTask();
		scenes = new Hashtable(30);
		instance = new SceneManager();
		display = Display.getDisplay(parent);
		midlet = parent;
		runtime = Runtime.getRuntime();
		instance.setFullScreenMode(true);
		return instance;
	}

	public final void keyPressed(int key)
	{
		if (currentScene != null)
			currentScene.onKeyPressed(key);
	}
	
	public static void setGCRunInterval(int howOftenToRun) {
		gcRunInterval = howOftenToRun;
	}

	public final void keyReleased(int key)
	{
		if (currentScene != null)
			currentScene.onKeyReleased(key);
	}

	public static int getFPS()
	{
		return fps;
	}

	public static int getFrameDuration()
	{
		// Uses the measured fps when it is positive, otherwise the target: fps 0 with desiredFPS
		// 40 gives 25 ms, and the initial 999 gives 1 ms by integer division.
		return fps > 0 ? 1000/fps : 1000/desiredFPS;
	}

	public static int getFramesRenderedSoFar()
	{
		return worldFramesRendered;
	}

	public static void addScene(String sceneName, AbstractScene scene)
	{
		scenes.put(sceneName, scene);
	}

	public static void removeScene(String sceneName)
	{
		scenes.remove(sceneName);
	}

	public static AbstractScene getScene(String sceneName)
	{
		return (AbstractScene)scenes.get(sceneName);
	}

	public static boolean setCurrentScene(String sceneName)
	{
		AbstractScene scene = (AbstractScene)scenes.get(sceneName);
		if (scene != null)
		{
			getGameCanvas().serviceRepaints();

			if (currentScene != null)
				currentScene.onSceneOut();

			// currentScene stays null while the new scene runs onSceneIn, so paint, the key
			// handlers and FrameTask skip it until it is ready. An unknown name returns false and
			// leaves the current scene in place.
			currentScene = null;

			scene.onSceneIn();

			currentScene = scene;
			return true;
		}
		else
			return false;
	}

	public static AbstractScene getCurrentScene()
	{
		return currentScene;
	}

	public static void setDesiredFPS(int fps)
	{
		// Non-positive values are ignored, which also keeps 1000/desiredFPS from dividing by zero.
		if (fps<=0)
			return;
		desiredFPS = fps;
		// Reschedules only while the timer loop is active. A cancelled Timer or TimerTask cannot
		// be scheduled again, so both are recreated.
		if (autoRendering && automaticWorldRefresh)
		{
			frameTask.cancel();
			timer.cancel();
			timer = new Timer();
			frameTask = new FrameTask();
			// Fixed-rate runs catch up after delays to hold the frame count, while fixed-delay
			// runs are spaced from each previous run; at 40 fps the period is 1000/40 = 25 ms.
			if (refreshMode==SceneManager.MODE_FAVOR_FPS)
				timer.scheduleAtFixedRate(frameTask, 0, 1000/desiredFPS);
			else
				timer.schedule(frameTask, 0, 1000/desiredFPS);
		}
	}
	
	public static GameCanvas getGameCanvas() {
		return instance;
	}

	public static void setWorldRefreshMode(int mode)
	{
		if (mode<MODE_FAVOR_FPS||mode>MODE_FAVOR_SMOOTHNESS)
			return;
		refreshMode = mode;
		setDesiredFPS(desiredFPS);
	}

	public static boolean startAutoRendering()
	{
		// A call made while already running returns false. Otherwise the frame count restarts at
		// zero, and setDesiredFPS creates and schedules a fresh timer.
		if (autoRendering)
			return false;
		autoRendering = true;
		worldFramesRendered = 0;
		setDesiredFPS(desiredFPS);
		return true;
	}

	public static void stopAutoRendering()
	{
		autoRendering = false;
		frameTask.cancel();
		timer.cancel();
	}
	
    public static boolean isAlive() {
        return autoRendering | !terminated; 
    }

	public static void requestPrepareBeforeRepaint()
	{
		repaintRequested = true;
	}

	public final void paint(Graphics g)
	{
		if (!isShown())
			return;
		// Reads currentScene once, since the timer thread or a scene switch may change the field
		// during the paint.
		AbstractScene scene = currentScene;
		if (scene != null)
		{
			// prepareBeforeRepaint runs once for each requestPrepareBeforeRepaint, just before the
			// next repaint.
			if (repaintRequested)
			{
				if (scene != null)
				{
					scene.prepareBeforeRepaint();
					repaintRequested = false;
				}
			}

			scene.repaint(g);
			// Without the timer loop, each paint counts as one frame.
			if (!automaticWorldRefresh)
				updateFPS();
			if (showFpsCounter)
			{
				int oldColor = g.getColor();
				g.setColor(0xFFFF0000);
				g.drawString("FPS: "+fps + " MEM:" + (runtime.freeMemory()>>10) + " KB", 0, 0, Graphics.TOP|Graphics.LEFT);
				g.setColor(oldColor);
			}
		}
		else
		{
			g.setColor(ImageHelpers.getColor(255, 255, 255));
			g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
			g.setColor(ImageHelpers.getColor(0, 0, 0));
			g.drawString("J2ME ARMY KNIFE v1.0", getScreenWidth()/2, getScreenHeight()/2-30, Graphics.HCENTER|Graphics.BASELINE);
			g.drawString("No scene loaded", getScreenWidth()/2, getScreenHeight()/2+30, Graphics.HCENTER|Graphics.BASELINE);
		}
	}

	/**
	 * Same per-second sampling and periodic GC as FrameTask.run, for when frames are counted in
	 * paint.
	 */
	public static void updateFPS()
	{
		if (currentScene!=null)
		{
			if (System.currentTimeMillis()-lastFpsTime>1000)
			{
				lastFpsTime = System.currentTimeMillis();
				fps = framesThisSecond;
				framesThisSecond = 0;
			}
			if (periodicGC)
			{
				if (worldFramesRendered%gcRunInterval == 0)
					System.gc();
			}
			worldFramesRendered++;
			framesThisSecond++;
		}
	}

	public static int getScreenWidth()
	{
		return instance.getWidth();
	}

	public static int getScreenHeight()
	{
		return instance.getHeight();
	}

	public static void repaintNow()
	{
		instance.repaint();
		// serviceRepaints blocks until the pending paint is done, so the frame is drawn before the
		// caller continues.
		instance.serviceRepaints();
	}

	public static int getPressedKeyCode(int keyCode)
	{
		return instance.getKeyCode(keyCode);
	}

	public static int getPressedKeyGameAction(int keyCode)
	{
		return instance.getGameAction(keyCode);
	}

	public static String getPressedKeyName(int keyCode)
	{
		return instance.getKeyName(keyCode);
	}

	public static void showFPSCounter(boolean show)
	{
		showFpsCounter = show;
	}

	public static void leaveScene()
	{
		if (currentScene != null)
			currentScene.onSceneOut();
		currentScene = null;
	}

	public static void usePeriodicGC(boolean usePeriodicGC)
	{
		periodicGC = usePeriodicGC;
	}

	public static Display getDisplay()
	{
		return display;
	}

	public static void useAutomaticWorldRefresh(boolean enable)
	{
		automaticWorldRefresh = enable;
		// Re-enabling restarts the timer only if auto rendering is on, since setDesiredFPS checks
		// both flags. Disabling cancels the timer, and frame counting moves to paint.
		if (enable)
			SceneManager.setDesiredFPS(desiredFPS);
		else
		{
			frameTask.cancel();
			timer.cancel();
		}
	}

	  /**
	   * Package-level accessors used by FrameTask on the timer thread.
	   */
	  static AbstractScene peekCurrentScene() {
	    return currentScene;
	  }

	  
	  static long getLastFpsTime() {
	    return lastFpsTime;
	  }

	  static long setLastFpsTime(long fpsTime)
	  {
	    return lastFpsTime = fpsTime;
	  }

	  
	  static int setFps(int fps)
	  {
	    return SceneManager.fps = fps;
	  }

	  static int getFramesThisSecond() {
	    return framesThisSecond;
	  }

	  /**
	   * Sets zero whatever value is passed, and returns the new value.
	   */
	  static int resetFramesThisSecond(int newVal)
	  {
	    return framesThisSecond = 0;
	  }

	  static boolean shouldRepaintEachFrame() {
	    return repaintEachFrame;
	  }

	  static boolean isPeriodicGC() {
	    return periodicGC;
	  }

	  static int getGCRunInterval() {
	    return gcRunInterval;
	  }

	  static int incrementFramesThisSecond()
	  {
	    return framesThisSecond++;
	  }
}
