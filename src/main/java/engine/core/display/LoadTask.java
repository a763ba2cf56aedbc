package engine.core.display;

import game.LoadScreen;

// The loading thread: runs one loading step of the load screen, then marks the load finished.
public class LoadTask implements Runnable {
    public void run() {
        LoadScreen.runLoad();
        LoadScreen.resetLoad();
    }
}
