/*
 * Timer job that advances the current scene by one frame on each run and optionally repaints it
 * synchronously. It also keeps SceneManager's frame counters and its per-second FPS sample up to
 * date.
 */
package com.dorlarix.scenes;

import com.dorlarix.interfaces.AbstractScene;

import java.util.TimerTask;

final class FrameTask extends TimerTask
{
  
  
  public final void run()
  {
    if (SceneManager.peekCurrentScene() != null)
    {
      // Once more than a second has passed, the frames counted since the last sample become the
      // reported fps.
      if (System.currentTimeMillis() - SceneManager.getLastFpsTime() > 1000L)
      {
        SceneManager.setLastFpsTime(System.currentTimeMillis());
        SceneManager.setFps(SceneManager.getFramesThisSecond());
        SceneManager.resetFramesThisSecond(0);
      }
      AbstractScene scene = SceneManager.peekCurrentScene();
      if (scene != null)
      {
        scene.nextFrame();
      }
      if (SceneManager.shouldRepaintEachFrame())
      {
        SceneManager.repaintNow();
      }
      if (SceneManager.isPeriodicGC())
      {
        // With an interval of 2, System.gc runs on every second frame; the counter is incremented
        // only afterwards, so frame 0 triggers it.
        if (SceneManager.worldFramesRendered % SceneManager.getGCRunInterval() == 0)
        {
          System.gc();
        }
      }
      SceneManager.worldFramesRendered += 1;
      SceneManager.incrementFramesThisSecond();
    }
  }
}
