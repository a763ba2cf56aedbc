package game;

import org.microemu.app.Headless;

/*
 * Test helper: starts the game once, in MicroEmulator's headless mode inside the test's JVM (the
 * system class loader, so the tests see the game's own static state), and plays it through its canvas.
 */
final class GameRun {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static boolean started;

    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240", "game.STA"});
        }
        waitFor("the canvas", new Condition() {
            public boolean holds() {
                return STA.canvas != null;
            }
        });
    }

    // from wherever the last test left the game: the main menu, sound off, then 新游戏 into the village
    static void newGame() throws Exception {
        start();
        if (GameCanvas2.currentScene == 3 || GameCanvas2.currentScene == 5 || GameCanvas2.currentScene == 4) {
            waitScene(4);
            press(RIGHT_SOFT);
        } else {
            GameCanvas2.mode = 0;
            GameCanvas2.queueScene(0);
        }
        waitScene(0);
        press(FIRE);
        waitScene(2);
        playOpening();
        waitFor("the hero in the village", new Condition() {
            public boolean holds() {
                return DialogScreen.player != null && DialogScreen.state == 1 && !DialogScreen.dialogOpen;
            }
        });
        frames(3);
    }

    // the opening scene of a new game: OK closes each of its boxes till the hero stands free
    static void playOpening() throws Exception {
        for (int i = 0; i < 40 && !(DialogScreen.player != null && DialogScreen.state == 1 && !DialogScreen.dialogOpen); i++) {
            if (DialogScreen.dialogOpen) {
                press(FIRE);
            } else {
                frames(2);
            }
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition c) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (c.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void waitScene(final int scene) throws Exception {
        waitFor("scene " + scene, new Condition() {
            public boolean holds() {
                return GameCanvas2.currentScene == scene;
            }
        });
    }

    // a key pressed and let go, then two frames for the game to see it
    static void press(int key) throws Exception {
        STA.canvas.keyPressed(key);
        frames(2);
        STA.canvas.keyReleased(key);
        frames(1);
    }

    // a key held down for some frames
    static void hold(int key, int count) throws Exception {
        STA.canvas.keyPressed(key);
        frames(count);
        STA.canvas.keyReleased(key);
        frames(1);
    }

    static void frames(int count) throws Exception {
        Thread.sleep(80L * count);
    }
}
