package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.hero.Bag;
import app.hero.Hero;
import app.hero.Hero2;
import app.hero.IconSet;
import app.hero.Inventory;
import app.hero.Stats;
import java.lang.reflect.Field;
import org.junit.Test;

/* Items, shops, tasks, cooking, the inn and the world map, played through the NPC menus of the village. */
public class ItemsTest {

    @Test
    public void shopSellsWhatTheGoldPaysForAndBuysBack() throws Exception {
        start();
        DialogScreen.craftOpen = true;
        set(DialogScreen.class, "unlockedDishes", 1); // the first dish (山药粥, 30 gold) is unlocked
        // 100 gold buys two of the 30-gold dish.
        DialogScreen.player.gold = 100;
        talkTo(16, 4);
        keys(new int[] {GameRun.FIRE, GameRun.FIRE, GameRun.DOWN, GameRun.FIRE});
        // holding right counts the amount up
        GameRun.holdUntil(GameRun.RIGHT, new GameRun.Condition() {
            public boolean holds() {
                // Checked after every frame, so the key is let go at the first frame that shows 2.
                return DialogScreen.number == 2;
            }
        });
        GameRun.press(GameRun.FIRE);
        assertEquals("购买成功！", box());
        // 100 - 2 × 30 = 40.
        assertEquals(40, DialogScreen.player.gold);
        assertEquals(2, Bag.count(1));
        // the sell tab: the stack goes for 15 each
        keys(new int[] {GameRun.FIRE, GameRun.RIGHT_SOFT, GameRun.RIGHT, GameRun.FIRE, GameRun.FIRE, GameRun.DOWN, GameRun.FIRE, GameRun.FIRE});
        assertEquals("成功卖出！", box());
        // 40 + 2 × 15 = 70.
        assertEquals(70, DialogScreen.player.gold);
        assertEquals(0, Bag.count(1));
    }

    @Test
    public void shopRefusesWithoutTheGoldOrRoomInTheBag() throws Exception {
        start();
        DialogScreen.craftOpen = true;
        set(DialogScreen.class, "unlockedDishes", 1);
        DialogScreen.player.gold = 20;
        talkTo(16, 4);
        keys(new int[] {GameRun.FIRE, GameRun.FIRE, GameRun.DOWN, GameRun.FIRE, GameRun.FIRE});
        // 20 is short of the 30 asked, and the refusal takes nothing.
        assertEquals("金币不足！", box());
        assertEquals(20, DialogScreen.player.gold);
        // Item ids 2 to 36, one of each, fill every place in the bag, as the refusal below shows.
        // The 1000 gold leaves room as the only reason to refuse.
        for (int id = 2; id < 37; id++) {
            Bag.add(id, 1);
        }
        DialogScreen.player.gold = 1000;
        keys(new int[] {GameRun.FIRE, GameRun.FIRE, GameRun.DOWN, GameRun.FIRE, GameRun.FIRE});
        assertEquals("背包已满，请清理背包！", box());
        assertEquals(1000, DialogScreen.player.gold);
        assertEquals(0, Bag.count(1));
    }

    @Test
    public void bagShowsAnItemAndUsesIt() throws Exception {
        start();
        Inventory.acceptTask(5, true); // use and drop open once agency task 5 is done
        Inventory.finishTask(5, true);
        Bag.add(1, 3);
        // The 50 HP heal is far more than he lacks, so the assertion below expects the maximum,
        // not 55.
        DialogScreen.player.hp = 5;
        keys(new int[] {GameRun.LEFT_SOFT, GameRun.RIGHT, GameRun.FIRE, GameRun.FIRE, GameRun.DOWN, GameRun.FIRE});
        assertEquals("清淡的药膳粥，恢复50点HP。", box());
        keys(new int[] {GameRun.FIRE, GameRun.FIRE, GameRun.FIRE});
        assertEquals("使用成功", box());
        assertEquals(2, Bag.count(1));
        assertEquals(DialogScreen.player.maxHp, DialogScreen.player.hp);
    }

    @Test
    public void shortcutKeysEatTheDishAndCastTheGadgetPutOnThem() throws Exception {
        start();
        Inventory.acceptTask(5, true); // the bag's use and shortcut open once agency task 5 is done
        Inventory.finishTask(5, true);
        Bag.add(1, 2);
        // The shortcut keys are copied so the refused box can be shown to change none of them.
        byte[] slots = DialogScreen.slots.clone();
        // 山药粥 to a shortcut from the bag: the box turned down puts it nowhere, OK on the first key puts it there
        keys(new int[] {GameRun.LEFT_SOFT, GameRun.RIGHT, GameRun.FIRE, GameRun.FIRE, GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.FIRE});
        assertTrue(DialogScreen.bagFull);
        GameRun.press(GameRun.RIGHT_SOFT);
        assertTrue(java.util.Arrays.equals(slots, DialogScreen.slots));
        keys(new int[] {GameRun.FIRE, GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.FIRE, GameRun.FIRE});
        assertEquals(0x11, DialogScreen.slots[0]);
        keys(new int[] {GameRun.RIGHT_SOFT, GameRun.RIGHT_SOFT});
        waitState(1);
        standFree(); // the level the task's reward gave
        DialogScreen.setSlot(1, (byte) 2, 0); // 竹蜻蜓 on the key 3
        // 50 HP more than he lacks: full, as no point of his own regaining makes him
        DialogScreen.player.hp = Stats.maxHp(DialogScreen.player) - 10;
        // The chained assignment keeps the full MP, so eating can be shown to leave it alone.
        int mp = DialogScreen.player.mp = Stats.maxMp(DialogScreen.player);
        // Digit keys are pressed as their characters.
        GameRun.press('1');
        assertEquals(Stats.maxHp(DialogScreen.player), DialogScreen.player.hp);
        assertEquals(1, Bag.count(1));
        assertEquals(mp, DialogScreen.player.mp);
        GameRun.press('3');
        GameRun.waitFor("the gadget cast", new GameRun.Condition() {
            public boolean holds() {
                return IconSet.cooldowns[0] > 0;
            }
        });
        // The cast costs gadget 0's own manaCost, and the dish on key 1 stays uneaten.
        int mpLeft = mp - IconSet.manaCost[0];
        assertEquals(mpLeft, DialogScreen.player.mp);
        assertEquals(1, Bag.count(1));
        // its wait runs out with no key pressed: it is not cast again
        for (int i = 0, wait = IconSet.cooldowns[0]; i < 1000 && wait > 0; i++, wait = IconSet.cooldowns[0]) {
            GameRun.frames(1);
            assertTrue("cast again", IconSet.cooldowns[0] <= wait);
        }
        GameRun.frames(2);
        assertEquals(0, IconSet.cooldowns[0]);
        // At least the MP left after the cast, since regaining may have added some.
        assertTrue(DialogScreen.player.mp >= mpLeft);
        // the end of a wait shows on its gadget's key 3 (its charge starts over), though the key 1 was used last
        GameCanvas2.suspended = true;
        GameRun.frames(2);
        IconSet.cooldowns[0] = 1;
        DialogScreen.lastUsedSlot = 0;
        ((Hero) DialogScreen.player).tickCooldowns();
        assertEquals(0, DialogScreen.charges[1]);
        // 'A' lets the held game run on, as LevelTest's go() does.
        GameRun.press('A');
    }

    @Test
    public void villagersTalkAndATalkTheAgencyAsksForCompletesItsTask() throws Exception {
        start();
        talkTo(3, 14);
        String words = talk();
        assertTrue(words, words.startsWith("\u542c\u8bf4\u5c71\u91cc")); // 听说山里…
        talkTo(9, 14);
        words = talk();
        assertTrue(words, words.startsWith("\u665a\u4e0a\u522b")); // 晚上别…
        talkTo(17, 13); // the talk: each kind says his own words
        words = talk();
        assertTrue(words, words.startsWith("\u6700\u8fd1\u6751\u5916")); // 最近村外…
        // the letter of agency task 0 goes to the grocer (kind 13): his menu is the talk alone
        DialogScreen.entrustUnlocked = true;
        Inventory.acceptTask(0, true);
        talkTo(13, 13);
        words = talk();
        assertTrue(words, words.startsWith("\u54df")); // 哟…
        // Reaching the grocer through the talk alone is what completes the letter task.
        assertTrue(Inventory.isComplete(0, true));
        // Gold starts at 0 so the reward can be read as the exact sum.
        DialogScreen.player.gold = 0;
        talkTo(0, 16); // the agency opens on the tasks in hand, a task done among them
        keys(new int[] {GameRun.FIRE, GameRun.FIRE});
        assertTrue(box(), box().startsWith("\u5b8c\u6210#\u9001\u4fe1#")); // 完成#送信#
        keys(new int[] {GameRun.FIRE});
        // Together with the payout, state 1 marks the task handed in.
        assertEquals(1, Inventory.stateOf(0, true));
        assertEquals(100, DialogScreen.player.gold);
    }

    @Test
    public void theVillageHeadGivesTheFirstTaskAndPaysWhenItIsDone() throws Exception {
        start();
        DialogScreen.player.gold = 0;
        talkTo(4, 14);
        talk(); // his words, then the task
        assertEquals("\u63a5\u53d7#\u521d\u5230\u6843\u6e90\u6751#\u4efb\u52a1", box()); // 接受#初到桃源村#任务
        GameRun.press(GameRun.FIRE);
        waitState(1);
        // The first task slot holds task id 0 while the task is open.
        assertEquals(0, Inventory.taskIds[0]);
        // he sends the hero to 王大娘 (kind 7), whose menu is then the talk
        talkTo(7, 13);
        talk();
        talkTo(4, 14);
        talk();
        assertTrue(box(), box().startsWith("\u5b8c\u6210#\u521d\u5230\u6843\u6e90\u6751#")); // 完成#初到桃源村#
        GameRun.press(GameRun.FIRE);
        GameRun.waitFor("the reward", new GameRun.Condition() {
            public boolean holds() {
                return Inventory.stateOf(0, false) == 1;
            }
        });
        assertEquals(100, DialogScreen.player.gold);
        // The slot goes back to -1 once the task is handed in, and the next task takes state 3.
        assertEquals(-1, Inventory.taskIds[0]);
        assertEquals(3, Inventory.stateOf(1, false));
    }

    @Test
    public void aWornToolIsMendedForGoldAtTheSmithAndRefusedWithout() throws Exception {
        start(); // the opening opened picking, and with it the smith's repair of the rake
        int[] wear = (int[]) get(DialogScreen.class, "toolUses"); // uses left of each tool
        wear[2] = 0;
        DialogScreen.player.gold = 0;
        talkTo(2, 17);
        assertTrue(box(), box().endsWith("\u4fee\u7406\u8d39\u4e0d\u8db3\uff01")); // 修理费不足！
        GameRun.press(GameRun.FIRE);
        DialogScreen.player.gold = 1000;
        talkTo(2, 17);
        GameRun.press(GameRun.FIRE);
        // 8 × 50 × 2 = 800 gold for the mend, leaving 200, and the rake is back at 8 uses.
        assertEquals(1000 - 8 * 50 * 2, DialogScreen.player.gold);
        assertEquals(8, wear[2]);
    }

    @Test
    public void theCooksTaskGivesTheBerrySaladRecipeToLearnAndCook() throws Exception {
        start();
        DialogScreen.cookingUnlocked = true;
        Inventory.acceptTask(3, false);
        // 4 and 5 are one and two more than the task takes, so the counts left show exactly 3 of
        // each went.
        Bag.add(29, 4);
        Bag.add(35, 5);
        talkTo(10, 14);
        talk();
        for (int i = 0; i < 6; i++) { // the 3 野莓 and 3 松木 it asked for leave the bag first
            assertEquals(i < 3 ? "\u5931\u53bb#\u91ce\u8393#" : "\u5931\u53bb#\u677e\u6728#", box()); // 失去#野莓# / 失去#松木#
            GameRun.press(GameRun.FIRE);
        }
        assertEquals(1, Bag.count(29));
        assertEquals(2, Bag.count(35));
        assertTrue(box(), box().startsWith("\u5b8c\u6210#\u6599\u7406\u7684\u6750\u6599#")); // 完成#料理的材料#
        GameRun.press(GameRun.FIRE);
        assertEquals("\u5f97\u5230\uff1a#\u91ce\u8393\u6c99\u62c9\u83dc\u8c31#", box()); // 得到：#野莓沙拉菜谱#
        GameRun.press(GameRun.FIRE);
        waitState(1);
        standFree(); // the task's experience
        // Item 13 is the recipe. Learning it at the cook uses it up, hence the 0 asserted after
        // cooking.
        assertEquals(1, Bag.count(13));
        // learnt at the cook, then cooked on his SP page, with a wood besides the three fruits
        talkTo(15, 6);
        GameRun.press(GameRun.FIRE);
        // 30 and 31 join the one 野莓 left, and one of the two 松木 goes into the salad.
        Bag.add(30, 1);
        Bag.add(31, 1);
        talkTo(15, 6);
        keys(new int[] {GameRun.FIRE, GameRun.FIRE});
        assertEquals("\u6599\u7406\u6210\u529f\uff0c\u5f97\u52301\u4e2a\u91ce\u8393\u6c99\u62c9", box()); // 料理成功，得到1个野莓沙拉
        assertEquals(1, Bag.count(5));
        assertEquals(0, Bag.count(13));
        assertEquals(1, Bag.count(35));
    }

    @Test
    public void agencyTaskShowsItsProgressAndPaysWhenHandedIn() throws Exception {
        start();
        DialogScreen.entrustUnlocked = true;
        DialogScreen.player.gold = 100;
        talkTo(0, 16);
        // the second open task, 5 薄荷 for a fee of 30
        keys(new int[] {GameRun.DOWN, GameRun.FIRE, GameRun.DOWN, GameRun.FIRE, GameRun.LEFT_SOFT});
        // 100 - 30 fee = 70. State 2 marks the task taken.
        assertEquals(70, DialogScreen.player.gold);
        assertEquals(2, Inventory.stateOf(1, true));
        keys(new int[] {GameRun.RIGHT, GameRun.FIRE, GameRun.FIRE});
        assertEquals(16, DialogScreen.state);
        assertTrue(join(GameCanvas2.messageLines).indexOf("#薄荷#：0/5") >= 0);
        GameRun.press(GameRun.FIRE); // back on the first tab
        Bag.add(18, 5);
        int exp = DialogScreen.player.exp;
        keys(new int[] {GameRun.RIGHT, GameRun.FIRE, GameRun.FIRE});
        assertEquals("失去5个#薄荷#", box());
        keys(new int[] {GameRun.FIRE, GameRun.FIRE});
        assertEquals(1, Inventory.stateOf(1, true));
        assertEquals(0, Bag.count(18));
        // 70 + a reward of 150 = 220, with 80 experience besides.
        assertEquals(220, DialogScreen.player.gold);
        assertEquals(exp + 80, DialogScreen.player.exp);
    }

    @Test
    public void cookingLearnsARecipeAndUsesUpTheIngredients() throws Exception {
        start();
        DialogScreen.cookingUnlocked = true;
        Bag.add(9, 1);
        talkTo(15, 6);
        // State 48 follows the cook taking recipe item 9 from the bag.
        assertEquals(48, DialogScreen.state);
        assertEquals(0, Bag.count(9));
        GameRun.press(GameRun.FIRE);
        Bag.add(17, 1);
        Bag.add(18, 1);
        Bag.add(19, 1);
        talkTo(15, 6);
        keys(new int[] {GameRun.RIGHT, GameRun.FIRE, GameRun.FIRE});
        assertEquals("料理成功，得到1个山药粥", box());
        assertEquals(1, Bag.count(1));
        assertEquals(0, Bag.count(17) + Bag.count(18) + Bag.count(19));
        // nothing left to cook with: the dish is refused
        keys(new int[] {GameRun.FIRE, GameRun.FIRE});
        // With no ingredients left, no box opens at all, and the one dish stays uneaten.
        assertEquals(0, GameCanvas2.mode);
        assertEquals(1, Bag.count(1));
    }

    @Test
    public void forgeSellsTheNextRecipe() throws Exception {
        start();
        DialogScreen.bagOpen = true;
        set(DialogScreen.class, "unlockedDishes", 1);
        DialogScreen.player.gold = 2000;
        talkTo(5, 4);
        keys(new int[] {GameRun.DOWN, GameRun.FIRE, GameRun.FIRE, GameRun.UP, GameRun.FIRE});
        // 2000 - 500 left = 1500 for the recipe, item 10.
        assertEquals(500, DialogScreen.player.gold);
        assertEquals(1, Bag.count(10));
    }

    @Test
    public void innRestoresForItsPriceAndRefusesWithoutIt() throws Exception {
        start();
        DialogScreen.archiveUnlocked = true;
        DialogScreen.player.gold = 100;
        DialogScreen.player.hp = 1;
        talkTo(15, 15);
        GameRun.press(GameRun.FIRE);
        assertEquals("金币不足！", box());
        assertEquals(1, DialogScreen.player.hp);
        GameRun.press(GameRun.FIRE);
        // a night restores to the maximum of the hero's level
        DialogScreen.player.level = 3;
        DialogScreen.player.gold = 500;
        talkTo(15, 15);
        GameRun.press(GameRun.FIRE);
        // 500 - 100 left = 400 for the night. Level 3's maximum is 60 HP.
        assertEquals(100, DialogScreen.player.gold);
        assertEquals(60, Stats.maxHp(DialogScreen.player));
        assertEquals(60, DialogScreen.player.hp);
        assertEquals(Stats.maxMp(DialogScreen.player), DialogScreen.player.mp);
        GameRun.press(GameRun.FIRE);
        waitState(1);
    }

    @Test
    public void worldMapTravelsToAnOpenRegion() throws Exception {
        start();
        GameCanvas2.setSlot(7, 2); // the village and 青竹林 are open
        toTheGate();
        GameRun.press(GameRun.FIRE);
        waitState(1);
        assertEquals(1, GameCanvas2.getSlot(1));
    }

    @Test
    public void worldMapStaysOnAClosedRegion() throws Exception {
        start();
        GameCanvas2.setSlot(7, 2);
        toTheGate();
        // The key stays down until the cursor has moved left to x ≤ 108, however many frames that
        // takes.
        STA.canvas.keyPressed(GameRun.LEFT);
        GameRun.waitFor("the cursor on 落霞坡", new GameRun.Condition() {
            public boolean holds() {
                return ((Integer) get(DialogScreen.class, "cursorX")).intValue() <= 108;
            }
        });
        STA.canvas.keyReleased(GameRun.LEFT);
        GameRun.press(GameRun.FIRE);
        GameRun.frames(3);
        // State 17 is still the world map, and region 0, the village, stays current.
        assertEquals(17, DialogScreen.state);
        assertEquals(0, GameCanvas2.getSlot(1));
        GameRun.press(GameRun.RIGHT_SOFT); // home
        waitState(1);
        assertEquals(0, GameCanvas2.getSlot(1));
    }

    // a new game (empty bag, new task log), the hero standing free of boxes
    private static void start() throws Exception {
        GameRun.newGame();
        // The static flag outlives the game it belonged to, so it is cleared here.
        DialogScreen.dialogOpen = false; // a box the last test left open went with its game
        standFree();
    }

    // OK through the boxes (a level up, say) till the hero stands free
    private static void standFree() throws Exception {
        // Bounded at 20 presses. The hero must stand in state 0 with no box open.
        for (int i = 0; i < 20 && (GameCanvas2.mode != 0 || DialogScreen.player.state != 0); i++) {
            GameRun.press(GameRun.FIRE);
        }
    }

    // stands before the villager of this kind, talks to him and picks an option of his menu
    private static void talkTo(int kind, int option) throws Exception {
        waitState(1);
        Hero2 npc = DialogScreen.actors[DialogScreen.actorIndex(kind)];
        // Ten pixels to his left, facing right (3), so OK reaches him.
        DialogScreen.player.setPosition(npc.posX - 10, npc.posY);
        DialogScreen.player.setFacing((byte) 3);
        // OK is not heeded until the last talk's cooldown has run out.
        GameRun.waitFor("the hero free to talk again", new GameRun.Condition() {
            public boolean holds() {
                return Hero.interactCooldown <= 0;
            }
        });
        GameRun.press(GameRun.FIRE);
        waitState(45);
        // State 45 is the villager's menu. UP cycles it at most 6 times until the cursor is on the
        // option, and any miss shows in the assertions that follow.
        for (int i = 0; i < 6 && ((byte[]) get(DialogScreen.class, "items"))[((Integer) get(DialogScreen.class, "cursorIndex")).intValue()] != option; i++) {
            GameRun.press(GameRun.UP);
        }
        GameRun.press(GameRun.FIRE);
    }

    // the words of the talk that opened, read page by page till the hero stands free again
    private static String talk() throws Exception {
        waitState(29);
        Field field = DialogScreen.class.getDeclaredField("dialogText");
        field.setAccessible(true);
        // Read before the pages turn, from the screen instance rather than a static field.
        String text = (String) field.get(STA.canvas.screen);
        for (int i = 0; i < 20 && DialogScreen.state == 29; i++) {
            GameRun.press(GameRun.FIRE);
        }
        return text;
    }

    // walks down through the village's south exit onto the world map
    private static void toTheGate() throws Exception {
        waitState(1);
        // Just above the south exit, so DOWN takes him onto the world map, state 17.
        DialogScreen.player.setPosition(360, 430);
        STA.canvas.keyPressed(GameRun.DOWN);
        waitState(17);
        STA.canvas.keyReleased(GameRun.DOWN);
        GameRun.frames(2);
    }

    private static void keys(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            GameRun.press(keys[i]);
        }
    }

    private static void waitState(final int state) throws Exception {
        GameRun.waitFor("state " + state, new GameRun.Condition() {
            public boolean holds() {
                return DialogScreen.state == state;
            }
        });
    }

    // the text of the open message box
    private static String box() {
        // With no box open this gives the empty string, never the lines of a box closed earlier.
        return GameCanvas2.mode == 0 ? "" : join((String[]) get(GameCanvas2.class, "dialogLines"));
    }

    private static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            text.append(lines[i]);
        }
        return text.toString();
    }

    private static Object get(Class owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class owner, String name, int value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }
}
