package game;

import java.util.Iterator;
import org.microemu.app.Headless;

/*
 * Test helper: starts the game once, in MicroEmulator's headless mode inside the test's JVM (the
 * system class loader, so the tests see the game's own static state), and plays it through its canvas.
 * Keys and frames go by the game's loop (GameCanvas2.run), never by the clock: a frame is held at
 * its start (the canvas's lock), a key goes in there, and the frame is let run till the loop sleeps again.
 */
final class GameRun {
    /**
     * Negative key codes the canvas gets for the soft keys, the select key and the arrows. Digit
     * and letter keys go in as their own characters, as '1' or 'A'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    // how long a wait for the game's state may take before the test fails, however slow the machine
    private static final long TIMEOUT = 120000L;

    /**
     * The emulator is launched once per JVM, so later tests reuse the game the last one left
     * running. The loop's thread, once found, stays cached.
     */
    private static boolean started;
    private static Thread loop;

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
        // Scenes 3, 4 and 5 are left by waiting for scene 4 and pressing the right soft key. From
        // any other scene the mode is cleared and scene 0 is queued at once.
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
        // Capped at 200 rounds, so an opening that never frees the hero ends here and then fails
        // in the timed wait below.
        for (int i = 0; i < 200 && !(DialogScreen.player != null && DialogScreen.state == 1 && !DialogScreen.dialogOpen); i++) {
            if (DialogScreen.dialogOpen) {
                press(FIRE);
            } else {
                frames(1);
            }
        }
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition c) throws Exception {
        // The deadline is checked only after the condition fails, so a condition that holds late
        // still passes.
        for (long end = System.currentTimeMillis() + TIMEOUT; !c.holds(); Thread.sleep(2)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    static void waitScene(final int scene) throws Exception {
        waitFor("scene " + scene, new Condition() {
            public boolean holds() {
                return GameCanvas2.currentScene == scene;
            }
        });
    }

    // a key pressed in one frame and let go before the next; a box that opens takes keys once it stands
    // fully open, in three frames (a box that the screen does not draw stays as it is)
    static void press(int key) throws Exception {
        for (int i = 0; i < 3 && GameCanvas2.mode != 0 && GameCanvas2.panelHeight < ((Integer) field("panelTarget")).intValue(); i++) {
            frame(0);
        }
        frame(key);
        // The key is released between frames, so it is down for exactly one frame, and the
        // frame(0) after sees it go.
        STA.canvas.keyReleased(key);
        frame(0);
    }

    // a key held down for some frames
    static void hold(int key, int count) throws Exception {
        frame(key);
        frames(count - 1);
        STA.canvas.keyReleased(key);
        frame(0);
    }

    // a key held down till the game shows what it is held for
    static void holdUntil(int key, Condition c) throws Exception {
        frame(key);
        while (!c.holds()) {
            frame(0);
        }
        STA.canvas.keyReleased(key);
        frame(0);
    }

    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame(0);
        }
    }

    // one frame of the game's loop: held at its start, where the key (0 for none) goes in, then run to its end
    private static void frame(int key) throws Exception {
        // The lock is taken afresh on each try, with 1 ms between tries, since a loop caught
        // mid-frame must be able to take it too.
        final Thread loop = loop();
        for (long end = System.currentTimeMillis() + TIMEOUT; ; Thread.sleep(1)) {
            synchronized (STA.canvas) {
                // between two frames the loop sleeps; past its start, it may want the lock again inside the frame
                if (asleep(loop) || atStart(loop)) {
                    // With the lock held here, a sleeping loop wakes into the start of its next
                    // frame and blocks there.
                    waitFor("the start of a frame", new Condition() {
                        public boolean holds() {
                            return atStart(loop);
                        }
                    });
                    if (key != 0) {
                        // The key is pressed while the loop is blocked, so the frame that follows
                        // is the first to read it.
                        STA.canvas.keyPressed(key);
                    }
                    break;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the game's loop");
            }
        }
        // Breaking out released the lock. Returning only once the loop sleeps again means a whole
        // frame has run.
        waitFor("the end of a frame", new Condition() {
            public boolean holds() {
                return asleep(loop);
            }
        });
    }

    private static Object field(String name) throws Exception {
        java.lang.reflect.Field f = GameCanvas2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    // the thread that runs the game's loop
    private static Thread loop() throws Exception {
        waitFor("the game's loop", new Condition() {
            public boolean holds() {
                // Any thread with GameCanvas2.run on its stack counts, and the first one found is
                // kept for good.
                for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); loop == null && i.hasNext(); ) {
                    Thread t = (Thread) i.next();
                    if (inRun(t.getStackTrace())) {
                        loop = t;
                    }
                }
                return loop != null;
            }
        });
        return loop;
    }

    private static boolean inRun(StackTraceElement[] stack) {
        for (int i = 0; i < stack.length; i++) {
            if (isRun(stack[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRun(StackTraceElement e) {
        return e.getClassName().equals(GameCanvas2.class.getName()) && e.getMethodName().equals("run");
    }

    // blocked on the canvas's lock at the start of a frame
    private static boolean atStart(Thread t) {
        StackTraceElement[] stack = t.getStackTrace();
        // Only stack[0] counts: the thread must be blocked in run itself, not in a method that run
        // calls.
        return t.getState() == Thread.State.BLOCKED && stack.length > 0 && isRun(stack[0]);
    }

    // in the sleep at the end of a frame
    private static boolean asleep(Thread t) {
        StackTraceElement[] stack = t.getStackTrace();
        int i = 0;
        // Sleep's own frames (class java.lang.Thread) are skipped, and the frame below them must
        // be run. The i > 0 check requires such frames to exist, so a timed wait anywhere else
        // does not count.
        while (i < stack.length && stack[i].getClassName().equals("java.lang.Thread")) {
            i++;
        }
        return t.getState() == Thread.State.TIMED_WAITING && i > 0 && i < stack.length && isRun(stack[i]);
    }
}
