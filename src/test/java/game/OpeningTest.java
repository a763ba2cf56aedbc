package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;

/* The opening scene of a new game (scene 0 of /scn): it opens what the village offers and the second region. */
public class OpeningTest {

    @Test
    public void newGamePlaysTheOpeningThenTheVillageAndTheSecondRegionAreOpen() throws Exception {
        // newGame has already played the opening once, so mode 0 and scene 0 are set again to play
        // it a second time from the main menu.
        GameRun.newGame();
        // once more from the main menu, OK through each box of the opening
        GameCanvas2.mode = 0;
        GameCanvas2.queueScene(0);
        GameRun.waitScene(0);
        GameRun.press(GameRun.FIRE);
        GameRun.waitScene(2);
        String first = null;
        int boxes = 0;
        // The loop ends at state 1 with no box open. The cap of 60 stops a stuck dialog from
        // hanging the test; the box count below then fails instead.
        for (int i = 0; i < 60 && !(DialogScreen.state == 1 && !DialogScreen.dialogOpen); i++) {
            if (DialogScreen.dialogOpen) {
                if (first == null) {
                    first = box();
                }
                boxes++;
                GameRun.press(GameRun.FIRE);
            } else {
                // With no box open only a frame passes and no FIRE is spent, so every counted
                // press closes exactly one box.
                GameRun.frames(1);
            }
        }
        assertEquals("#\u91c7\u6458#\u529f\u80fd\u5f00\u653e", first); // #采摘#功能开放
        assertEquals(12, boxes); // eight features, three tools, one dish
        assertFalse(DialogScreen.autoMode);
        assertTrue(flag("pickingUnlocked") && flag("loggingUnlocked") && flag("herbDiggingUnlocked") && DialogScreen.archiveUnlocked
                && DialogScreen.entrustUnlocked && DialogScreen.bagOpen && DialogScreen.cookingUnlocked && DialogScreen.craftOpen);
        for (byte tool = 0; tool <= 2; tool++) {
            assertEquals(1, DialogScreen.getLevel(tool));
        }
        assertEquals(2, GameCanvas2.getSlot(7));
        // down through the village's south exit onto the world map, where the cursor stands on 青竹林
        DialogScreen.player.setPosition(360, 430);
        STA.canvas.keyPressed(GameRun.DOWN);
        waitState(17);
        STA.canvas.keyReleased(GameRun.DOWN);
        GameRun.frames(2);
        GameRun.press(GameRun.FIRE);
        waitState(1);
        assertEquals(1, GameCanvas2.getSlot(1));
    }

    private static String box() throws Exception {
        Field field = GameCanvas2.class.getDeclaredField("dialogLines");
        field.setAccessible(true);
        String[] lines = (String[]) field.get(null);
        return lines[0];
    }

    /**
     * The names are checked only at run time, so renaming one of these DialogScreen fields fails
     * here with NoSuchFieldException, not at compile time.
     */
    private static boolean flag(String name) throws Exception {
        Field field = DialogScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    private static void waitState(final int state) throws Exception {
        GameRun.waitFor("state " + state, new GameRun.Condition() {
            public boolean holds() {
                return DialogScreen.state == state;
            }
        });
    }
}
