/*
 * Drives the game only through key presses, frame steps and waits, then reads static fields of
 * GameCanvas2, DialogScreen, Bag and Inventory to check where the game landed. Each test begins
 * from GameRun.newGame() or restart(), and the helpers share a fixed key route: systemMenu opens
 * the in-game menu and steps left onto tab 15, row moves the cursor there, and saveInto builds on
 * both. Private fields such as dialogLines and elapsedParts are read by reflection through field,
 * so the message box text can be compared whole.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.hero.Bag;
import app.hero.Inventory;
import java.lang.reflect.Field;
import org.junit.Test;

// The start, pause, the in-game and main menus, save and load, settings and help, played through the keys.
public class StartAndMenuTest {
    private static final int FIRE = GameRun.FIRE, LSK = GameRun.LEFT_SOFT, RSK = GameRun.RIGHT_SOFT, DOWN = GameRun.DOWN;

    @Test
    public void startRunsLogoLoadingSoundPromptMainMenuThenNewGame() throws Exception {
        restart();
        // Scene 5 comes before scene 4; here 4 is the sound prompt that the left soft key answers,
        // and textBank must already be loaded by then.
        GameRun.waitScene(5);
        GameRun.waitScene(4);
        assertNotNull(GameCanvas2.textBank);
        GameRun.press(LSK);
        GameRun.waitScene(0);
        assertEquals(1, GameCanvas2.soundIndex);
        GameRun.press(FIRE);
        GameRun.waitScene(2);
        GameRun.playOpening();
        waitState(1);
        GameCanvas2.setSoundLevel(0);
        assertNotNull(DialogScreen.player);
        // Slot 1 is still 0 on a fresh start; savingInAFieldIsRefused sets it to 1 to get the
        // refusal.
        assertEquals(0, GameCanvas2.getSlot(1));
    }

    @Test
    public void hiddenGameStandsPausedAndTheResumingKeyDoesNothingElse() throws Exception {
        GameRun.newGame();
        STA.canvas.hideNotify();
        // A few frames let the canvas settle into its suspended state before the key is sent.
        GameRun.frames(3);
        assertTrue(GameCanvas2.suspended);
        // The left soft key would open the menu (state 10) in normal play; here it only resumes,
        // so the state stays 1.
        GameRun.press(LSK);
        assertFalse(GameCanvas2.suspended);
        assertEquals(1, DialogScreen.state);
    }

    @Test
    public void menuOpensOnLeftSoftKeyAndTurnsThroughItsTabs() throws Exception {
        GameRun.newGame();
        GameRun.press(LSK);
        assertEquals(10, DialogScreen.state);
        // The menu has six tabs, 10 to 15: RIGHT steps through 11..15, another RIGHT wraps back to
        // 10, and LEFT from 10 wraps to 15.
        for (int tab = 11; tab <= 15; tab++) {
            GameRun.press(GameRun.RIGHT);
            assertEquals(tab, DialogScreen.state);
        }
        GameRun.press(GameRun.RIGHT);
        assertEquals(10, DialogScreen.state);
        GameRun.press(GameRun.LEFT);
        assertEquals(15, DialogScreen.state);
        GameRun.press(RSK);
        assertEquals(1, DialogScreen.state);
    }

    @Test
    public void savedGameLoadsBackInTheGame() throws Exception {
        GameRun.newGame();
        DialogScreen.player.level = 9;
        DialogScreen.player.gold = 4321;
        Bag.add(17, 6);
        Inventory.acceptTask(0, false);
        DialogScreen.cookingUnlocked = true;
        // 3723000 ms is 1 h 2 min 3 s of play. The later shift of 600000 ms (10 min) would make it
        // read 1 h 12 min, so the asserted 1 and 2 below can only come from the loaded record.
        DialogScreen.shiftStartTime(-3723000L);
        saveInto(0);
        DialogScreen.player.level = 2;
        DialogScreen.player.gold = 5;
        Bag.remove(17, 6);
        Bag.add(18, 1);
        Inventory.reset();
        DialogScreen.cookingUnlocked = false;
        DialogScreen.shiftStartTime(-600000L);
        // Row 1 of the system tab opens the load screen (scene 15).
        row(1);
        GameRun.press(FIRE);
        // an empty slot is refused and the load screen stays for another
        GameCanvas2.writeInt(0, 38321, 2);
        GameRun.press(GameRun.UP);
        GameRun.press(FIRE);
        assertEquals("\u6ca1\u6709\u5b58\u6863\uff01", boxText());
        GameRun.press(FIRE);
        // After the refusal box is dismissed, the load screen stays open so another slot can be
        // picked.
        assertEquals(15, GameCanvas2.currentScene);
        GameRun.press(DOWN);
        GameRun.press(FIRE);
        assertEquals("\u8bfb\u53d6\u6210\u529f\uff01", boxText());
        GameRun.press(FIRE);
        assertEquals(2, GameCanvas2.currentScene);
        assertEquals(9, DialogScreen.player.level);
        assertEquals(4321, DialogScreen.player.gold);
        assertEquals(6, Bag.count(17));
        assertEquals(0, Bag.count(18));
        assertEquals(0, Inventory.taskIds[0]);
        assertEquals(2, Inventory.stateOf(0, false));
        assertTrue(DialogScreen.cookingUnlocked);
        DialogScreen.markEnd();
        DialogScreen.computeElapsed();
        // elapsedParts holds the played time split up, with hours at index 0 and minutes at index
        // 1.
        int[] played = (int[]) field(DialogScreen.class, "elapsedParts");
        assertEquals(1, played[0]);
        assertEquals(2, played[1]);
    }

    @Test
    public void savedGameLoadsFromTheMainMenuAndAnEmptySlotIsRefused() throws Exception {
        GameRun.newGame();
        DialogScreen.player.level = 5;
        DialogScreen.player.gold = 2468;
        Bag.add(19, 2);
        saveInto(1);
        // Slot 2 is emptied again; from the main menu two DOWN presses reach it, and UP then goes
        // back to slot 1, which was saved above.
        GameCanvas2.writeInt(0, 38321, 2);
        row(4);
        GameRun.press(FIRE);
        // After row 4 and FIRE ask whether to return, the left soft key answers yes and the game
        // goes back to the main menu.
        GameRun.press(LSK);
        GameRun.waitScene(0);
        GameRun.press(DOWN);
        GameRun.press(FIRE);
        GameRun.press(DOWN);
        GameRun.press(DOWN);
        GameRun.press(FIRE);
        assertEquals("\u6ca1\u6709\u5b58\u6863\uff01", boxText());
        GameRun.press(FIRE);
        assertEquals(15, GameCanvas2.currentScene);
        GameRun.press(GameRun.UP);
        GameRun.press(FIRE);
        GameRun.waitScene(2);
        waitState(1);
        GameRun.frames(3);
        assertEquals(5, DialogScreen.player.level);
        assertEquals(2468, DialogScreen.player.gold);
        assertEquals(2, Bag.count(19));
    }

    @Test
    public void newGameAfterAnotherStartsWithAnEmptyBagAndANewTaskLog() throws Exception {
        GameRun.newGame();
        Bag.add(17, 3);
        Inventory.acceptTask(0, false);
        GameRun.newGame();
        // A second new game must drop what the first one gathered: the bag is empty, task slot 0
        // is -1 again, and task 0 is back to state 3 instead of the accepted state 2.
        assertEquals(0, Bag.count);
        assertEquals(-1, Inventory.taskIds[0]);
        assertEquals(3, Inventory.stateOf(0, false));
        assertEquals(0, DialogScreen.player.gold);
    }

    @Test
    public void savingInAFieldIsRefused() throws Exception {
        GameRun.newGame();
        systemMenu();
        // The finally block sets slot 1 back to 0, so later tests don't start in a field where
        // saving is refused.
        GameCanvas2.setSlot(1, 1);
        try {
            GameRun.press(FIRE);
            assertEquals("\u6218\u6597\u65f6\u65e0\u6cd5\u5b58\u6863\uff0c\u8bf7\u8fd4\u56de\u6843\u6e90\u6751\u540e\u5b58\u6863", boxText());
            GameRun.press(FIRE);
            assertEquals(0, GameCanvas2.mode);
            assertEquals(2, GameCanvas2.currentScene);
            assertEquals(15, DialogScreen.state);
        } finally {
            GameCanvas2.setSlot(1, 0);
        }
    }

    @Test
    public void soundSettingTurnsAndBoughtUnlocksSurviveARestart() throws Exception {
        GameRun.newGame();
        systemMenu();
        row(2);
        GameRun.press(FIRE);
        assertEquals(9, GameCanvas2.currentScene);
        // Each FIRE on the settings screen turns the sound setting; it reads 1, then 0.
        GameRun.press(FIRE);
        assertEquals(1, GameCanvas2.soundIndex);
        GameRun.press(FIRE);
        assertEquals(0, GameCanvas2.soundIndex);
        GameRun.press(RSK);
        assertEquals(15, DialogScreen.state);
        // paused2 is set before saving and cleared afterwards. It can only read true after
        // restart() if the record store brought it back.
        DialogScreen.paused2 = true;
        try {
            saveInto(2);
            // the game forgets; a new start reads the record store back
            DialogScreen.paused2 = false;
            GameCanvas2.writeInt(0, 38625, 0);
            restart();
            GameRun.waitScene(4);
            GameRun.press(RSK);
            GameRun.waitScene(0);
            assertEquals(0, GameCanvas2.soundIndex);
            assertTrue(DialogScreen.paused2);
        } finally {
            // Restores the flag, the stored value and the committed record store even when an
            // assertion fails, so later starts don't inherit the unlock.
            DialogScreen.paused2 = false;
            GameCanvas2.writeInt(0, 38625, 0);
            GameCanvas2.commit();
        }
    }

    @Test
    public void helpIsReadInTheGameAndFromTheMainMenu() throws Exception {
        GameRun.newGame();
        systemMenu();
        row(3);
        GameRun.press(FIRE);
        assertEquals(60, DialogScreen.state);
        assertTrue(GameCanvas2.messageLines[0].startsWith("\u65b9\u5411\u952e"));
        GameRun.press(RSK);
        assertEquals(15, DialogScreen.state);
        GameCanvas2.queueScene(0);
        GameRun.waitScene(0);
        GameRun.press(DOWN);
        GameRun.press(DOWN);
        GameRun.press(DOWN);
        GameRun.press(FIRE);
        // From the main menu, three DOWN presses reach help (scene 16); RIGHT turns a page and the
        // right soft key goes back to scene 0.
        assertEquals(16, GameCanvas2.currentScene);
        GameRun.press(GameRun.RIGHT);
        assertTrue(GameCanvas2.messageLines[0].startsWith("\u5927\u96c4\u6765\u5230"));
        GameRun.press(RSK);
        assertEquals(0, GameCanvas2.currentScene);
    }

    @Test
    public void backToMainMenuAndLeavingTheGameAskFirst() throws Exception {
        GameRun.newGame();
        systemMenu();
        row(4);
        GameRun.press(FIRE);
        assertEquals("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", boxText());
        // The right soft key answers no: the game stays in scene 2 on the system tab, with the
        // cursor still on row 4 for the next FIRE.
        GameRun.press(RSK);
        GameRun.frames(3);
        assertEquals(2, GameCanvas2.currentScene);
        assertEquals(15, DialogScreen.state);
        GameRun.press(FIRE);
        GameRun.press(LSK);
        GameRun.waitScene(0);
        // 退出游戏 asks; 否 keeps the game running (是 would end the emulator)
        GameRun.press(GameRun.UP);
        GameRun.press(FIRE);
        assertEquals("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", boxText());
        // Answering no to the quit question leaves mode 0 and the main menu (scene 0) in place.
        GameRun.press(RSK);
        GameRun.frames(3);
        assertEquals(0, GameCanvas2.mode);
        assertEquals(0, GameCanvas2.currentScene);
    }

    // the start once more as a new start of the MIDlet runs it: logo, loading (the record store read again), sound prompt
    private static void restart() throws Exception {
        GameRun.start();
        // The first start may already sit on the sound prompt, the main menu or the game; the next
        // steps need that start to have finished.
        GameRun.waitFor("the first start to be done", new GameRun.Condition() {
            public boolean holds() {
                return GameCanvas2.currentScene == 0 || GameCanvas2.currentScene == 2 || GameCanvas2.currentScene == 4;
            }
        });
        GameCanvas2.mode = 0;
        LoadScreen.state = 0;
        GameCanvas2.logoFrames = 0;
        // Clearing logoFrames, textBank and LoadScreen.state makes scene 3 replay the logo and
        // loading from the beginning, so the record store is read again.
        GameCanvas2.textBank = null;
        GameCanvas2.queueScene(3);
        GameRun.waitScene(3);
    }

    // the in-game menu's system tab
    private static void systemMenu() throws Exception {
        GameRun.press(LSK);
        GameRun.press(GameRun.LEFT);
        assertEquals(15, DialogScreen.state);
    }

    private static void row(int row) throws Exception {
        // Up to six DOWN presses, one more than the system tab's deepest row used here (4). If the
        // cursor never reaches the row, the assertion fails instead of looping forever.
        for (int i = 0; i < 6 && DialogScreen.cursor != row; i++) {
            GameRun.press(DOWN);
        }
        assertEquals(row, DialogScreen.cursor);
    }

    // 存储记录 into a slot from the system tab, back on the system tab
    private static void saveInto(int slot) throws Exception {
        if (DialogScreen.state != 15) {
            systemMenu();
        }
        row(0);
        GameRun.press(FIRE);
        // Slots are counted from 0 down the save screen, so slot n takes n DOWN presses.
        for (int i = 0; i < slot; i++) {
            GameRun.press(DOWN);
        }
        GameRun.press(FIRE);
        assertEquals("\u5b58\u6863\u6210\u529f\uff01", boxText());
        // A save sets this stored value to 1 for its slot; savedGame tests clear it for slot 2 to
        // make an empty slot.
        assertEquals(1, GameCanvas2.readInt(38321, slot));
        GameRun.press(FIRE);
        // The first FIRE closes the success box and the right soft key leaves the save screen back
        // to the system tab.
        GameRun.press(RSK);
        assertEquals(15, DialogScreen.state);
    }

    private static void waitState(final int state) throws Exception {
        GameRun.waitFor("state " + state, new GameRun.Condition() {
            public boolean holds() {
                // player is checked as well, because state alone may already match before a new
                // game has built the player.
                return DialogScreen.player != null && DialogScreen.state == state;
            }
        });
    }

    // the text of the open message box
    private static String boxText() throws Exception {
        String[] lines = (String[]) field(GameCanvas2.class, "dialogLines");
        StringBuffer text = new StringBuffer();
        // Joins every line of the box, so a message wrapped over several lines compares as one
        // string; a null array gives "".
        for (int i = 0; lines != null && i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    private static Object field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // f.get(null) reads a static field; an instance field would throw here.
        return f.get(null);
    }
}
