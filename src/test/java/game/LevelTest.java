/*
 * Drives the running game from JUnit through GameRun's key presses and frame waits, checking the
 * hero's movement, talk, gathering, fighting, levelling, field exits and fall. Setup is done with
 * the game thread paused: hold sets GameCanvas2.suspended and lets two frames pass, the test
 * writes the static state of DialogScreen, GameCanvas2 and the actors directly, and go presses a
 * key to resume. place and down build on that pause to set the hero down or drop a monster, and
 * shown reads the open message box by reflection. Tests that hold a key down release it in a
 * finally block, so the key does not stay pressed when a wait fails.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.hero.Bag;
import app.hero.Device;
import app.hero.HerbTable;
import app.hero.Hero;
import app.hero.Hero2;
import app.hero.Inventory;
import app.hero.Stats;
import org.junit.Test;

/* The level and its actors: walking and walls, villagers, gathering, fighting and levels, the exits of a field. */
public class LevelTest {
    /**
     * Change of map id for a step through the top, bottom, left and right exit, in the same order
     * as EXITS, so an index found here also picks the exit row; for example mapIds[0] + 4 ==
     * mapIds[1] means the next room lies through the top exit.
     */
    private static final int[] STEPS = {4, -4, 1, -1};
    // where the hero stands before the top, bottom, left and right exit of a field, and the key that goes there
    private static final int[][] EXITS = {{360, 40, GameRun.UP}, {360, 440, GameRun.DOWN}, {40, 240, GameRun.LEFT}, {680, 240, GameRun.RIGHT}};

    // the game's thread holds still (its own pause) while a test sets something up; a key the hero does not heed goes on
    private static void hold() throws Exception {
        GameCanvas2.suspended = true;
        GameRun.frames(2);
    }

    private static void go() throws Exception {
        GameRun.press('A');
    }

    // the hero set down at x, y facing that way (2 left, 3 right), in the first field when field, its monsters down but one
    private static Hero2 place(int x, int y, int facing, boolean field) throws Exception {
        hold();
        Hero2 kept = null;
        if (field) {
            // enterLevel starts the first field with the hero at x, y; of its faction-2 actors the
            // first found is kept alive and every later one gets hp 0 and state 3, leaving one
            // monster to fight or to bar the exits.
            GameCanvas2.enterLevel(1, x, y, (byte) facing, true);
            for (int i = 0; i < DialogScreen.actorCount; i++) {
                if (DialogScreen.actors[i].faction == 2 && kept == null) {
                    kept = DialogScreen.actors[i];
                } else if (DialogScreen.actors[i].faction == 2) {
                    DialogScreen.actors[i].hp = 0;
                    DialogScreen.actors[i].setState((byte) 3);
                }
            }
        }
        // Position and facing are written after the level entry, and also in the village case
        // where no level is entered; kept stays null there.
        DialogScreen.player.setPosition(x, y);
        DialogScreen.player.setFacing((byte) facing);
        go();
        return kept;
    }

    /**
     * Drops a monster the same way place drops the others: hp 0 and state 3 written while the game
     * thread is held.
     */
    private static void down(Hero2 monster) throws Exception {
        hold();
        monster.hp = 0;
        monster.setState((byte) 3);
        go();
    }

    // the text of the open message box
    private static String shown() throws Exception {
        // Joins the private static dialogLines with nothing between them; a null array gives an
        // empty string.
        java.lang.reflect.Field f = GameCanvas2.class.getDeclaredField("dialogLines");
        f.setAccessible(true);
        String[] lines = (String[]) f.get(null);
        StringBuffer text = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    private static void waitFor(String what, GameRun.Condition c) throws Exception {
        GameRun.waitFor(what, c);
    }

    @Test
    public void arrowsMoveTheHeroAndWallsStopHim() throws Exception {
        GameRun.newGame();
        // Five frames let a new game settle before checking that no level-up box opened.
        GameRun.frames(5);
        assertEquals("a new hero at level 1, no level-up box", 1, DialogScreen.player.level);
        assertEquals(0, GameCanvas2.mode);
        int x = DialogScreen.player.posX;
        GameRun.hold(GameRun.LEFT, 5);
        assertTrue(DialogScreen.player.posX < x);
        // From 100, 200 facing left, twenty frames of LEFT end at x 34 against the village wall;
        // from 96, 180, twenty frames of UP end at y 132 under the house.
        place(100, 200, 2, false);
        GameRun.hold(GameRun.LEFT, 20);
        assertEquals("stopped by the wall of the village", 34, DialogScreen.player.posX);
        place(96, 180, 2, false);
        GameRun.hold(GameRun.UP, 20);
        assertEquals("stopped by the house", 132, DialogScreen.player.posY);
    }

    @Test
    public void okBesideAVillagerStartsHisTalk() throws Exception {
        GameRun.newGame();
        place(290, 250, 2, false); // beside the merchant (kind 16), his back to him
        // With the hero facing away, FIRE opens nothing and the state stays 1, the free-standing
        // state.
        GameRun.press(GameRun.FIRE);
        GameRun.frames(3);
        assertEquals("no talk with one's back to him", 1, DialogScreen.state);
        // Facing right (3) he faces the merchant, so FIRE opens menu state 45 aimed at actor index
        // 16, and a second FIRE enters talk state 29.
        place(290, 250, 3, false);
        GameRun.press(GameRun.FIRE);
        waitFor("the villager's menu", new GameRun.Condition() {
            public boolean holds() {
                return DialogScreen.state == 45 && DialogScreen.targetIndex == 16;
            }
        });
        GameRun.press(GameRun.FIRE);
        waitFor("his talk", new GameRun.Condition() {
            public boolean holds() {
                return DialogScreen.state == 29;
            }
        });
    }

    @Test
    public void gatheringAHerbPutsItInTheBagWithItsMessage() throws Exception {
        GameRun.newGame();
        // down on the one monster place kept leaves the field with no monster standing.
        down(place(300, 300, 2, true));
        DialogScreen.levels[0] = 1; // a sickle, worn out
        // The sickle's uses are spent down to zero so the first try meets the worn-tool case.
        while (DialogScreen.getUsesLeft((byte) 0) > 0) {
            DialogScreen.wearTool((byte) 0);
        }
        // At most seven tries, stopping as soon as any of items 17, 18 or 19 is in the bag.
        for (int i = 0; i < 7 && Bag.count((byte) 17) + Bag.count((byte) 18) + Bag.count((byte) 19) == 0; i++) {
            hold();
            // Each try sets the current room's flag again and stands the hero 10 to the right of
            // gatherSpots[2], still facing left from place, before pressing FIRE.
            GameCanvas2.mapFlags[GameCanvas2.currentNode] = 1; // a herb at the first spot
            DialogScreen.player.setPosition(Device.gatherSpots[2][0] + 10, Device.gatherSpots[2][1]);
            go();
            GameRun.press(GameRun.FIRE);
            waitFor("a message", new GameRun.Condition() {
                public boolean holds() {
                    return GameCanvas2.mode == 1 && DialogScreen.player.state == 0;
                }
            });
            // The first try, with no uses left, shows the tool message and gathers nothing; its
            // uses are then restored for the tries after it.
            if (i == 0) {
                assertEquals("\u5de5\u5177\u8010\u4e45\u5ea6\u4e0d\u8db3\uff0c\u56de\u6751\u65f6\u8bf7\u4fee\u7406\u3002", shown());
                DialogScreen.restoreUses((byte) 0);
            } else {
                // one try in ten finds nothing ("采集失败！"): the spot is set again until a herb comes
                assertTrue(DialogScreen.message, DialogScreen.message.startsWith("\u91c7\u96c6"));
            }
            GameRun.press(GameRun.FIRE);
        }
        // The message must name the herb found and the bag's count of it, so a count of 1 ends it
        // in #X1.
        for (byte id = 17; id <= 19; id++) {
            if (Bag.count(id) > 0) {
                assertEquals("\u91c7\u96c6#" + HerbTable.names[id] + "#X" + Bag.count(id), DialogScreen.message);
                return;
            }
        }
        throw new AssertionError("no herb in the bag");
    }

    @Test
    public void strikingAMonsterDownGivesExperienceGoldAndALevel() throws Exception {
        GameRun.newGame();
        // The wolf is set 30 to the right of the hero, who faces right, so each can reach the
        // other.
        final Hero2 wolf = place(300, 300, 3, true);
        hold();
        wolf.setPosition(330, 300);
        // Level n needs n*n*20 experience: 14 plus the wolf's reward reaches 20 for level 2 with 0
        // left over, as the asserts after the kill check.
        DialogScreen.player.exp = 14; // six short of level 2
        Inventory.acceptTask(5, true); // an agency task: defeat 8 of any kind
        go();
        waitFor("the monster's blow", new GameRun.Condition() {
            public boolean holds() {
                return DialogScreen.player.hp < 30; // struck, the hero still fights back
            }
        });
        // FIRE stays pressed so the hero keeps swinging; the first blow must leave the wolf alive,
        // and the key is released only once the level-up box shows.
        STA.canvas.keyPressed(GameRun.FIRE);
        waitFor("the first blow", new GameRun.Condition() {
            public boolean holds() {
                return wolf.hp < 30;
            }
        });
        assertTrue(wolf.hp > 0);
        waitFor("the level-up box", new GameRun.Condition() {
            public boolean holds() {
                return wolf.hp == 0 && GameCanvas2.mode == 1;
            }
        });
        STA.canvas.keyReleased(GameRun.FIRE);
        assertEquals(2, DialogScreen.player.level);
        assertEquals(0, DialogScreen.player.exp);
        assertTrue(shown().startsWith("\u7b49\u7ea7\u63d0\u5347\uff01"));
        GameRun.press(GameRun.FIRE);
        // mapVisited 2 marks a cleared room, against 1 for a room only entered.
        assertEquals("the room is cleared", 2, GameCanvas2.mapVisited[GameCanvas2.currentNode]);
        assertEquals("the defeat counted for the task", 1, TaskTable.agencyKillCounts[5][0]);
        // Standing on the first drop and pressing FIRE picks it up; its coins bring the gold to 4.
        place(DialogScreen.drops[0].x, DialogScreen.drops[0].y, 3, false);
        GameRun.press(GameRun.FIRE);
        waitFor("the coins picked up", new GameRun.Condition() {
            public boolean holds() {
                return DialogScreen.player.gold == 4;
            }
        });
        // a turn asked for mid-swing waits for a window of the swing (its frames 0, 4, 8...)
        hold();
        // setAction((byte) 2) in attack state 2 turns the hero only when attackFrame falls on a
        // window: frame 2 leaves him facing right (3), frame 4 turns him left (2).
        Hero hero = (Hero) DialogScreen.player;
        hero.setState((byte) 2);
        hero.attackFrame = 2;
        hero.setAction((byte) 2);
        assertEquals("turned mid-swing", 3, hero.facing);
        hero.attackFrame = 4;
        hero.setAction((byte) 2);
        assertEquals(2, hero.facing);
        // State 0 is set back before go so the game resumes with the hero standing.
        hero.setState((byte) 0);
        go();
    }

    @Test
    public void theLevelStopsAt19UntilTheCapIsLifted() throws Exception {
        GameRun.newGame();
        hold();
        // At level 19 the threshold is 19*19*20 = 7220; with 7270 experience and the cap in place,
        // the game holds him at 7219, one short.
        DialogScreen.player.level = 19;
        DialogScreen.player.exp = 19 * 19 * 20 + 50;
        go();
        waitFor("the experience held at the cap", new GameRun.Condition() {
            public boolean holds() {
                return DialogScreen.player.exp == 19 * 19 * 20 - 1;
            }
        });
        assertEquals(19, DialogScreen.player.level);
        hold();
        // With paused2 set, the same 7270 gives level 20 and 50 left over; the flag is cleared in
        // finally whether or not the wait succeeds.
        DialogScreen.paused2 = true; // the cap bought off
        DialogScreen.player.exp = 19 * 19 * 20 + 50;
        go();
        try {
            waitFor("level 20", new GameRun.Condition() {
                public boolean holds() {
                    return DialogScreen.player.level == 20 && DialogScreen.player.exp == 50;
                }
            });
        } finally {
            DialogScreen.paused2 = false;
        }
    }

    @Test
    public void theExitOfAClearedRoomLeadsToTheNextRoom() throws Exception {
        GameRun.newGame();
        Hero2 wolf = place(300, 300, 2, true);
        // Finds the exit side whose step leads from room 0's map id to room 1's; the loop has no
        // bound, so room 1 must lie beside room 0.
        int way = 0;
        while (GameCanvas2.mapIds[0] + STEPS[way] != GameCanvas2.mapIds[1]) {
            way++;
        }
        final int dir = way;
        place(EXITS[dir][0], EXITS[dir][1], 2, false);
        // Ten frames of walking into the exit while the kept monster still stands must not move
        // the hero out of room 0.
        GameRun.hold(EXITS[dir][2], 10);
        assertEquals("shut while a monster stands", 0, GameCanvas2.currentNode);
        down(wolf);
        // Once the monster is down the key is held until room 1 is entered, and released in
        // finally.
        STA.canvas.keyPressed(EXITS[dir][2]);
        try {
            waitFor("the next room", new GameRun.Condition() {
                public boolean holds() {
                    return GameCanvas2.currentNode == 1;
                }
            });
        } finally {
            STA.canvas.keyReleased(EXITS[dir][2]);
        }
        // Room 1 is marked 1, entered but not cleared, and two frames later the way back through
        // the opposite side (dir ^ 1 pairs 0 with 1 and 2 with 3) is closed.
        assertEquals(1, GameCanvas2.mapVisited[1]);
        GameRun.frames(2);
        assertTrue("its exits shut again", !GameCanvas2.mapReachable[dir ^ 1]);
    }

    @Test
    public void theLastRoomOnceClearedLeadsHome() throws Exception {
        GameRun.newGame();
        GameCanvas2.setSlot(7, 3); // region 2 is open already, so the first field's last room opens nothing new
        int way = 4;
        // The field is entered again, its monsters all downed, until the last room, at mapSlots -
        // 1, has a side where indexOfLevel finds no room; way is then the first such side, 0 to 3.
        while (way == 4) { // a last room with a side no room lies on
            down(place(300, 300, 2, true));
            way = 0;
            while (way < 4 && GameCanvas2.indexOfLevel(GameCanvas2.mapIds[GameCanvas2.mapSlots - 1] + STEPS[way]) >= 0) {
                way++;
            }
        }
        hold();
        // The hero is moved straight into the last room and it is marked cleared (2), so its open
        // side leads out; getSlot(1) back at 0 means the village.
        GameCanvas2.currentNode = GameCanvas2.mapSlots - 1;
        GameCanvas2.mapVisited[GameCanvas2.currentNode] = 2;
        DialogScreen.player.setPosition(EXITS[way][0], EXITS[way][1]);
        go();
        STA.canvas.keyPressed(EXITS[way][2]);
        try {
            waitFor("the village", new GameRun.Condition() {
                public boolean holds() {
                    return GameCanvas2.getSlot(1) == 0;
                }
            });
        } finally {
            STA.canvas.keyReleased(EXITS[way][2]);
        }
    }

    @Test
    public void theHeroStruckDownWakesAtHomeLessATenthOfALevelOrIsOfferedARevive() throws Exception {
        GameRun.newGame();
        // Level 2 with 50 experience and 1 HP: the wolf's first blow fells him, giving state 3 and
        // hp 0.
        Hero2 wolf = place(300, 300, 3, true);
        hold();
        wolf.setPosition(330, 300);
        DialogScreen.player.level = 2;
        DialogScreen.player.exp = 50;
        DialogScreen.player.hp = 1;
        go();
        waitFor("the fall", new GameRun.Condition() {
            public boolean holds() {
                return DialogScreen.player.state == 3;
            }
        });
        assertEquals(0, DialogScreen.player.hp);
        waitFor("home, and the loss told", new GameRun.Condition() {
            public boolean holds() {
                return GameCanvas2.getSlot(1) == 0 && GameCanvas2.mode == 1;
            }
        });
        assertEquals("\u7ecf\u9a8c\u635f\u593110%", shown());
        // The loss is a tenth of the level's threshold: 2*2*20/10 = 8, so 50 becomes 42, and HP is
        // refilled to the maximum at home.
        assertEquals(50 - 2 * 2 * 20 / 10, DialogScreen.player.exp);
        assertEquals(Stats.maxHp(DialogScreen.player), DialogScreen.player.hp);
        GameRun.press(GameRun.FIRE);
        // the full game bought: the same blow asks first whether to revive for gold
        DialogScreen.active2 = true;
        try {
            wolf = place(300, 300, 3, true);
            hold();
            wolf.setPosition(330, 300);
            DialogScreen.player.hp = 1;
            go();
            waitFor("the revive question", new GameRun.Condition() {
                public boolean holds() {
                    return DialogScreen.state == 61 && GameCanvas2.mode == 1;
                }
            });
            assertEquals(0, DialogScreen.player.hp);
            assertTrue(DialogScreen.player.state != 3);
        } finally {
            DialogScreen.active2 = false;
        }
    }
}
