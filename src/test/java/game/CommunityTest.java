package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.hero.Bag;
import app.hero.Stats;
import core.engine.net.CommunityServer;
import core.engine.net.UserInfo;
import java.lang.reflect.Field;
import java.util.Random;
import org.junit.After;
import org.junit.Test;

// The QQ community: the score upload a new region offers, the ranking, and the paid offers (the stand-in answers unpaid).
public class CommunityTest {
    /**
     * The first nickname seen is kept once so cleanUp can put it back. Later logins would
     * otherwise store a test's name in its place.
     */
    private static String nickname;

    @After
    public void cleanUp() throws Exception {
        // These flags are static, so they are reset after every test or they would carry into the
        // next one.
        CommunityServer.setPaid(false);
        DialogScreen.active2 = false;
        if (nickname != null) {
            user().nickname = nickname;
        }
        // the community screen stands over the game and would hold the next test's new game back
        if (community() != 0) {
            STA.canvas.hide();
        }
    }

    @Test
    public void clearingTheNewestRegionsFieldOpensTheNextOnTheWorldMapAndOffersItsPoints() throws Exception {
        // The record of regions already scored is cleared first. Otherwise region 2 could count as
        // offered, and no upload would appear.
        forgetTheBestScore();
        GameRun.newGame(); // the opening opened region 1
        login("\u7532");
        clearTheLastRoomOfTheField();
        assertEquals(3, GameCanvas2.getSlot(7));
        assertTrue(DialogScreen.isBitSet((byte) 2));
        // The screen text is passed as the message, so a failing check shows what was on screen.
        assertTrue(text(), text().indexOf("\u5f53\u524d\u79ef\u5206\u4e3a\uff1a2400") >= 0);
        GameRun.press(GameRun.LEFT_SOFT);
        assertTrue(text(), text().startsWith("\u79ef\u5206\u4e0a\u4f20\u6210\u529f") && text().indexOf("2400") >= 0);
        // Ranking rows read score|nickname, the form score() parses.
        assertTrue(ranking(), ranking().indexOf("2400|\u7532") >= 0);
        GameRun.press(GameRun.RIGHT_SOFT);
        assertEquals(0, community());
        // Closing the screen returns to world map state 17, the state the field clearing waits
        // for.
        assertEquals(17, DialogScreen.state);
    }

    @Test
    public void cancelledUploadStoresNothingAndARegionsPointsAreOfferedOnce() throws Exception {
        forgetTheBestScore();
        GameRun.newGame();
        login("\u4e59");
        clearTheLastRoomOfTheField();
        GameRun.press(GameRun.RIGHT_SOFT);
        assertEquals(0, community());
        // A null ranking means nothing was stored, which passes too.
        assertTrue(ranking(), ranking() == null || ranking().indexOf("\u4e59") < 0);
        // a new game opens region 2 once more: its points are not offered again
        GameRun.newGame();
        clearTheLastRoomOfTheField();
        assertEquals(3, GameCanvas2.getSlot(7));
        assertEquals(0, community());
    }

    @Test
    public void rankingListsTheStoredScoresHighestFirst() throws Exception {
        GameRun.newGame();
        // other players' scores on the community server
        login("\u4e19");
        // Scores go straight to the server, so the ranking has two known entries to order.
        GameCanvas2.scoreBoard.controller.sdk.uploadScore(300, "");
        login("\u4e01");
        GameCanvas2.scoreBoard.controller.sdk.uploadScore(9000, "");
        GameRun.press(GameRun.LEFT_SOFT);
        // These loops step through the menus until the wanted state and cursor are reached. They
        // never end if either is unreachable.
        while (DialogScreen.state != 15) {
            GameRun.press(GameRun.RIGHT);
        }
        while (DialogScreen.cursor != 5) {
            GameRun.press(GameRun.DOWN);
        }
        GameRun.press(GameRun.FIRE);
        // The rows are read only after the board's state reaches 2.
        GameRun.waitFor("the ranking", new GameRun.Condition() {
            public boolean holds() {
                return ((Integer) field(GameCanvas2.scoreBoard, "state")).intValue() == 2;
            }
        });
        String[] rows = (String[]) field(GameCanvas2.scoreBoard, "rows");
        for (int i = 1; i < rows.length; i++) {
            // Each score must be no lower than the next one; equal scores pass.
            assertTrue(rows[i - 1] + " / " + rows[i], score(rows[i - 1]) >= score(rows[i]));
        }
        String all = text();
        // A missing 300 row gives indexOf -1, which fails the order check as well.
        assertTrue(all, all.indexOf("9000|\u4e01") >= 0 && all.indexOf("300|\u4e19") > all.indexOf("9000|\u4e01"));
        // back from the ranking shown in the game: the game stands paused till 继续游戏
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.press(GameRun.LEFT_SOFT);
        assertEquals(0, community());
        assertEquals(15, DialogScreen.state);
    }

    @Test
    public void acceptedOfferIsNotPaidAndTheFeatureStaysLocked() throws Exception {
        GameRun.newGame();
        DialogScreen.player.gold = 100;
        // Coupons are item 2. They are counted beforehand so the offer's effect shows as a
        // difference.
        int coupons = Bag.count(2);
        // the level-cap offer was turned down at the gate once, so the shop lists it
        DialogScreen.enabled = false;
        GameRun.press(GameRun.RIGHT_SOFT);
        assertEquals(62, DialogScreen.state);
        // 10000 gold
        GameRun.press(GameRun.FIRE);
        readToTheEnd();
        GameRun.press(GameRun.LEFT_SOFT);
        assertEquals(64, DialogScreen.state);
        // frameCounter2 is 3 after an unpaid answer and 2 after a paid one, as the paid test
        // shows.
        assertEquals(3, DialogScreen.frameCounter2);
        assertEquals(100, DialogScreen.player.gold);
        assertEquals(coupons, Bag.count(2));
        // the level cap: accepted only when read to its end; turned down after the failure, a tip leads back
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.press(GameRun.DOWN);
        GameRun.press(GameRun.DOWN);
        GameRun.press(GameRun.DOWN);
        GameRun.press(GameRun.FIRE);
        assertEquals(5, DialogScreen.menuIndex);
        assertEquals(63, DialogScreen.state);
        // a text of more than one page (five lines, however the machine's font wraps it) is refused till scrolled to its end
        if (GameCanvas2.textLines.length > 5) {
            GameRun.press(GameRun.LEFT_SOFT);
            assertEquals(63, DialogScreen.state);
            readToTheEnd();
        }
        GameRun.press(GameRun.LEFT_SOFT);
        assertEquals(64, DialogScreen.state);
        assertEquals(3, DialogScreen.frameCounter2);
        // turned down: a tip, whichever of its list the game draws (GameCanvas2.random(0, 5)), the last one here
        Field random = GameCanvas2.class.getDeclaredField("rand");
        random.setAccessible(true);
        Object original = random.get(null);
        random.set(null, new Random() {
            public int nextInt() {
                return 5;
            }
        });
        try {
            GameRun.press(GameRun.RIGHT_SOFT);
        } finally {
            random.set(null, original);
        }
        // A null owner reads dialogLines as a static field of GameCanvas2.
        String[] tip = (String[]) field(null, "dialogLines");
        assertTrue(tip.length > 0 && tip[0].length() > 0);
        GameRun.press(GameRun.FIRE);
        assertEquals(1, DialogScreen.state);
        assertFalse(DialogScreen.paused2);
    }

    @Test
    public void paidOfferGivesItsReward() throws Exception {
        GameRun.newGame();
        DialogScreen.player.gold = 100;
        int coupons = Bag.count(2);
        CommunityServer.setPaid(true);
        GameRun.press(GameRun.RIGHT_SOFT);
        GameRun.press(GameRun.FIRE);
        readToTheEnd();
        GameRun.press(GameRun.LEFT_SOFT);
        assertEquals(2, DialogScreen.frameCounter2);
        // 100 + 10000 = 10100 gold, and 10 more coupons.
        assertEquals(10100, DialogScreen.player.gold);
        assertEquals(coupons + 10, Bag.count(2));
        GameRun.press(GameRun.FIRE);
        assertEquals(62, DialogScreen.state);
    }

    @Test
    public void reviveQuestionTakesItsAnswer() throws Exception {
        GameRun.newGame();
        DialogScreen.active2 = true;
        // yes with 500 gold: revived on the spot
        DialogScreen.player.gold = 600;
        DialogScreen.player.hp = 0;
        answerReviveYes();
        // 600 - 500 = 100 gold left, and hp back to full.
        assertEquals(100, DialogScreen.player.gold);
        assertEquals(Stats.maxHp(DialogScreen.player), DialogScreen.player.hp);
        assertEquals(1, DialogScreen.state);
        // yes, short of gold: the offer of 10000 gold, not paid; turned down, he dies
        DialogScreen.player.gold = 0;
        DialogScreen.player.hp = 0;
        answerReviveYes();
        assertEquals(63, DialogScreen.state);
        assertEquals(1, DialogScreen.menuIndex);
        readToTheEnd();
        GameRun.press(GameRun.LEFT_SOFT);
        assertEquals(3, DialogScreen.frameCounter2);
        GameRun.press(GameRun.RIGHT_SOFT);
        assertEquals(1, DialogScreen.state);
        // Hp stays 0, and the hero takes state 3, the same state given to downed monsters.
        assertEquals(0, DialogScreen.player.hp);
        assertEquals(3, DialogScreen.player.state);
    }

    // an offer's text scrolled down to its last page, as the game asks before it takes the offer
    private static void readToTheEnd() throws Exception {
        // A page holds 5 lines, so the end is reached when listScroll + 5 covers the line count.
        // The 100-press cap stops the loop if scrolling stalls.
        for (int i = 0; i < 100 && GameCanvas2.listScroll + 5 < GameCanvas2.textLines.length; i++) {
            GameRun.press(GameRun.DOWN);
        }
    }

    private static void answerReviveYes() throws Exception {
        GameRun.waitFor("the revive question", new GameRun.Condition() {
            public boolean holds() {
                return DialogScreen.state == 61 && GameCanvas2.mode != 0;
            }
        });
        // the box takes keys after 15 frames
        GameRun.frames(17);
        GameRun.press(GameRun.LEFT_SOFT);
    }

    // the points of the regions this machine has unlocked so far are forgotten (the record's settings)
    private static void forgetTheBestScore() {
        GameCanvas2.writeInt(0, 38708, 0);
        GameCanvas2.commit();
    }

    // the hero in the last room of region 1's field, its monsters down: the world map opens region 2 and its unlock plays
    private static void clearTheLastRoomOfTheField() throws Exception {
        GameCanvas2.suspended = true; // the game's own pause holds it still while the room is set up
        GameRun.frames(2);
        GameCanvas2.enterLevel(1, 300, 300, (byte) 2, true);
        GameCanvas2.currentNode = GameCanvas2.mapSlots - 1;
        GameCanvas2.mapVisited[GameCanvas2.currentNode] = 1;
        for (int i = 0; i < DialogScreen.actorCount; i++) {
            if (DialogScreen.actors[i].faction == 2) {
                DialogScreen.actors[i].hp = 0;
                DialogScreen.actors[i].setState((byte) 3);
            }
        }
        GameRun.press('A'); // a key the hero does not heed ends the pause
        GameRun.waitFor("the world map's unlock", new GameRun.Condition() {
            public boolean holds() {
                return DialogScreen.state == 17 && !DialogScreen.fading && GameCanvas2.getSlot(7) == 3;
            }
        });
        GameRun.frames(2);
    }

    private static UserInfo user() {
        return GameCanvas2.scoreBoard.controller.sdk.getUserInfo();
    }

    // the player's QQ nickname
    private static void login(String name) {
        if (nickname == null) {
            nickname = user().nickname;
        }
        user().nickname = name;
    }

    private static String ranking() {
        return GameCanvas2.scoreBoard.controller.sdk.ranking();
    }

    private static int score(String row) {
        // A row without '|' gives indexOf -1 and substring throws, so only score rows may be
        // passed.
        return Integer.parseInt(row.substring(0, row.indexOf('|')));
    }

    // the lines on the community screen
    private static String text() {
        String[] rows = (String[]) field(GameCanvas2.scoreBoard, "rows");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            // Only score rows, those holding '|', get a ';' after them, so neighbouring entries
            // stay apart in the joined text.
            text.append(rows[i]).append(rows[i].indexOf('|') > 0 ? ";" : "");
        }
        return text.toString();
    }

    private static int community() {
        return ((Integer) field(null, "communityScreen")).intValue();
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on that exact class, not inherited ones.
            Field f = (owner == null ? GameCanvas2.class : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            // The exception is rethrown unchecked so this can be called from Condition.holds,
            // which declares no throws.
            throw new RuntimeException(e.toString());
        }
    }
}
