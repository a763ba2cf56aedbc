package game;

import app.hero.Inventory;
import app.hero.Npc;
import app.level.LevelMap;
import data.res.ResourcePack;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import script.Script;

/*
 * The game's canvas: the main loop started by STA, the scenes (logo, loading, sound prompt,
 * main menu, game, and the save / load / settings / help screens), key state, the Graphics and
 * drawing helpers, the image and text packs, message boxes, global variables, sound and the
 * record store.
 */
public class GameCanvas2 extends GameCanvas implements Runnable, ScreenHandler {
    // the key value when no key is down
    public static final int NO_KEY = 0x0fffffff;

    /**
     * The off-screen buffer of the GameCanvas; nothing drawn into it shows until flushGraphics.
     */
    public static Graphics graphics;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Read once; the line spacing of every screen and box is built on it.
     */
    public static int fontHeight = font.getHeight();

    // key pressed in this frame and key held down, NO_KEY when none
    public static int pressedKey = NO_KEY;
    public static int heldKey = NO_KEY;
    /**
     * A press stays latched until the next frame takes it, so a key pressed and released between
     * two frames still counts once.
     */
    private static int latchedKey = NO_KEY;
    private static int downKey = NO_KEY;

    // scenes: 3 logo, 5 loading, 4 sound prompt, 1 pixel transition, 0 main menu, 2 game,
    // screens opened over a scene: 9 settings, 14 save, 15 load, 16 help
    public static int currentScene = 3;
    public static int previousScene = -1;
    private static int nextScene = -1;
    /**
     * stateStack[0] is the scene and the entries above it are the screens opened over it;
     * stateDepth 1 means none. There is room for seven screens over the scene.
     */
    public static int[] stateStack = new int[8];
    public static int stateDepth = 1;
    public static boolean suspended;
    private static boolean running = true;
    private static int tickCount;

    private LoadScreen loadScreen;
    public DialogScreen screen;
    // save slot to load once the game scene has its player, -1 for a new game
    static int pendingLoad = -1;
    private static int menuCursor;
    private static Random rand = new Random();

    // logo and loading counters read by LoadScreen
    public static int loadProgress;
    public static int logoFrames;
    public static int tintOffset;
    public static int offsetY;
    public static int inset;

    // game scene state shared with DialogScreen, Hero and LevelMap
    public static boolean keepCache;
    public static boolean needsReload;
    public static int fadeLevel;
    public static Image overlayImage;
    public static Image splashImage;
    public static int backdrop = 0x0b1a3a;
    public static boolean overlayShown;
    public static int screenMode;
    // rooms of a field: the room the player is in, grid position of each room, room count,
    // 2 bits per gather cell of each room, visit state of each room (1 entered, 2 cleared), the four exits
    public static int currentNode;
    /**
     * The grid position (0..15) of each room, indexed by its place in the chain; index 0 is the
     * first room.
     */
    public static int[] mapIds = new int[16];
    public static int mapSlots;
    public static int[] mapFlags = new int[16];
    public static int[] mapVisited = new int[16];
    public static boolean[] mapReachable = new boolean[4];

    // message box: mode 0 hidden, 1 shown; menuChoice is the chosen answer (0 yes, 1 no)
    public static int mode;
    public static int menuChoice;
    public static int panelX;
    public static int panelY;
    public static int panelHeight;
    private static int panelTarget;
    private static String[] dialogLines;
    private static int dialogType;
    private static boolean dialogWaits;

    // text lists: help / long texts (8 lines), task texts (5 lines)
    public static String[] messageLines = new String[0];
    public static int scrollLine;
    public static int topic;
    public static String[] topics = {"\u64cd\u4f5c\u8bf4\u660e", "\u6e38\u620f\u4ecb\u7ecd", "\u4efb\u52a1\u4e0e\u5546\u5e97"};
    public static String[] textLines = new String[0];
    public static int listScroll;
    public static String introLines;

    // image packs
    public static ResourcePack uiImages;
    public static ResourcePack images;
    public static ResourcePack iconImages;
    public static ResourcePack itemImages;
    public static ResourcePack portraitImages;
    public static ResourcePack mapImages;
    public static ResourcePack espSprite;
    public static ResourcePack hfSprite;
    public static ResourcePack hdSprite;
    public static ResourcePack fpSprite;
    public static ResourcePack iconSprite;
    public static ResourcePack itemSlots;
    public static ResourcePack titleImages;
    public static ResourcePack worldPack;
    public static ResourcePack[] spriteSheets = new ResourcePack[30];
    // text packs
    public static ResourcePack textSprite;
    public static ResourcePack textBank;
    public static ResourcePack taskTexts;
    public static ResourcePack agencyTaskTexts;
    public static ResourcePack storyReader;
    public static ResourcePack tipReader;

    // sound
    public static int soundIndex;
    private static Player[] sounds = new Player[20];
    private static boolean[] soundMissing = new boolean[20];
    private static Player music;
    private static int musicId = -1;

    // the record: values are packed by key, (offset << 4) | size in bytes, one per save slot
    private static byte[] store = new byte[0x1200];

    public GameCanvas2() {
        // False leaves key events on, so keyPressed and keyReleased are called.
        super(false);
        setFullScreenMode(true);
        graphics = getGraphics();
        graphics.setFont(font);
        loadScreen = new LoadScreen(this);
        scoreBoard = new LeaderboardScreen(STA.instance, Display.getDisplay(STA.instance), this, 320, 240, 0, 0, 0, 0, this);
        stateStack[0] = currentScene;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // The key callbacks run on another thread, so the three keys are taken together under
            // the same lock they are set with.
            synchronized (this) {
                pressedKey = latchedKey;
                // Clearing the latch means each press is seen by one frame only.
                latchedKey = NO_KEY;
                heldKey = downKey;
            }
            if (suspended) {
                LoadScreen.drawPaused();
                // Any key ends the pause, and that press does nothing else.
                if (pressedKey != NO_KEY) {
                    suspended = false;
                    resumeMusic();
                }
            } else if (communityScreen != 0) {
                drawCommunityScreen();
            } else {
                if (nextScene >= 0) {
                    switchScene();
                }
                // With no box open the answer goes back to 0, so every box opens with the first
                // answer marked.
                if (mode == 0) {
                    menuChoice = 0;
                }
                runScene();
            }
            flushGraphics();
            pressedKey = NO_KEY;
            // Frames are paced to 70 ms. A frame that overran still sleeps 10 ms, so the loop
            // always yields to the other threads.
            long wait = 70 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    private void runScene() {
        // Helpers and screens narrow the clip, so each frame starts again from the whole 320 x 240
        // screen.
        graphics.setClip(0, 0, 320, 240);
        switch (currentScene) {
            case 3:
                LoadScreen.drawLogo();
                break;
            case 5:
                loadProgress++;
                loadScreen.draw();
                break;
            case 1:
            case 4:
                loadScreen.draw();
                break;
            case 0:
                runMainMenu();
                break;
            case 2:
                overlayShown = false;
                // A load started from the main menu waits for the game scene to build its player.
                // pendingLoad is cleared first, so the load runs once.
                if (pendingLoad >= 0 && DialogScreen.player != null) {
                    DialogScreen.saveSlot = pendingLoad;
                    pendingLoad = -1;
                    screen.loadAll();
                }
                screen.handleInput();
                screen.update();
                screen.paint();
                break;
            case 9:
                runSettings();
                break;
            case 14:
            case 15:
                runSaveScreen();
                break;
            case 16:
                runHelp();
                break;
        }
    }

    // switches to the queued scene: the old scene lets go of its things, the new one starts
    private void switchScene() {
        // A switch drops every screen opened over the old scene; the stack is left holding just
        // the new scene.
        previousScene = currentScene;
        currentScene = nextScene;
        nextScene = -1;
        stateDepth = 1;
        stateStack[0] = currentScene;
        loadScreen.release();
        // Leaving the game frees its screen, sprite sheets and music. musicId -1 keeps resumeMusic
        // from bringing the game's music into the menu.
        if (previousScene == 2 && currentScene != 2) {
            screen = null;
            freeAllSprites();
            stopMusic();
            musicId = -1;
        }
        switch (currentScene) {
            case 5:
                loadProgress = 0;
                loadScreen.startLoading();
                break;
            case 0:
                menuCursor = 0;
                DialogScreen.loadSettings();
                break;
            case 2:
                screen = new DialogScreen(this);
                break;
        }
    }

    /**
     * Takes effect at the start of the next frame, so the current scene finishes its frame; the
     * last call in a frame wins.
     */
    public static void queueScene(int scene) {
        nextScene = scene;
    }

    // opens a screen over the current scene; closeScreen goes back to it
    public static void openScreen(int id) {
        previousScene = currentScene;
        // stateDepth counts the entries, so the new screen goes at index stateDepth before the
        // count grows.
        stateStack[stateDepth++] = id;
        currentScene = id;
        menuCursor = 0;
        scrollLine = 0;
        if (id == 16) {
            topic = 0;
            reloadHelpText();
        }
    }

    private static void closeScreen() {
        previousScene = currentScene;
        stateDepth--;
        // The entry below the top becomes current again; menuCursor starts over rather than
        // returning to where it was.
        currentScene = stateStack[stateDepth - 1];
        menuCursor = 0;
    }

    // one loading step, run by LoadScreen's loading thread at each tenth of the load (4, 14 ... 114 percent)
    public final void loadStep(int percent) throws IOException {
        switch (percent / 10) {
            case 0:
                readStore();
                break;
            case 1:
                uiImages = new ResourcePack("ui", 103, 24);
                // Only uiImages is decoded during loading; the sprite sheets are decoded by
                // preload.
                uiImages.load();
                break;
            case 2:
                images = new ResourcePack("img", 66, 8);
                iconImages = new ResourcePack("ico", 58, 8);
                splashImage = images.getImage(3);
                break;
            case 3:
                itemImages = new ResourcePack("item", 62, 8);
                portraitImages = new ResourcePack("face", 8, 4);
                mapImages = new ResourcePack("map", 21, 8);
                break;
            case 4:
                espSprite = new ResourcePack("esp", 16, 8);
                hfSprite = new ResourcePack("hf", 4, 2);
                hdSprite = new ResourcePack("hd", 4, 4);
                break;
            case 5:
                fpSprite = new ResourcePack("fp", 103, 16);
                iconSprite = new ResourcePack("icon", 64, 8);
                itemSlots = new ResourcePack("slot", 102, 8);
                break;
            case 6:
                for (int i = 0; i < spriteSheets.length; i++) {
                    spriteSheets[i] = new ResourcePack("spr" + i, 64, 8);
                }
                break;
            case 7:
                textSprite = new ResourcePack("tsp", 12, 0);
                textBank = new ResourcePack("txt", 24, 0);
                break;
            case 8:
                taskTexts = new ResourcePack("task", 0, 0);
                agencyTaskTexts = new ResourcePack("atask", 0, 0);
                break;
            case 9:
                storyReader = new ResourcePack("story", 0, 0);
                tipReader = new ResourcePack("tip", 0, 0);
                break;
            case 10:
                LevelMap.loadResources();
                break;
            case 11:
                System.gc();
                break;
        }
    }

    // ---- main menu, settings, save / load and help screens ----

    private static final String[] MENU_ITEMS = {"\u65b0\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u6e38\u620f\u8bbe\u7f6e",
            "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f"};

    private void runMainMenu() {
        if (mode != 0) {
            // the only box of the main menu asks before leaving the game
            if (handleBoxKeys() && menuChoice == 0) {
                quit();
            }
        } else {
            // 50, 56 and 53 are the keypad 2, 8 and 5. The negative codes paired with them are the
            // handset's own key codes.
            switch (filterKey(identity(pressedKey))) {
                case -1:
                case 50:
                    // The cursor wraps: up on the first item marks the last.
                    menuCursor = previous(menuCursor, MENU_ITEMS.length, true);
                    playSound(9, true);
                    break;
                case -2:
                case 56:
                    menuCursor = next(menuCursor, MENU_ITEMS.length, true);
                    playSound(9, true);
                    break;
                case -6:
                case -5:
                case 53:
                    playSound(10, false);
                    switch (menuCursor) {
                        case 0:
                            pendingLoad = -1;
                            queueScene(2);
                            break;
                        case 1:
                            openScreen(15);
                            break;
                        case 2:
                            openScreen(9);
                            break;
                        case 3:
                            openScreen(16);
                            break;
                        case 4:
                            // Half width 120 puts the box from x 40 to 280; type 2 makes it a yes
                            // / no box.
                            showDialog(120, 120, 0, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 2, false, 11);
                            break;
                    }
                    break;
            }
        }
        // The menu is drawn after the keys are handled, so this frame already shows the new
        // cursor; the box is drawn last, on top.
        fillScreen(0);
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            drawString(MENU_ITEMS[i], 160, 60 + i * (fontHeight + 12), Graphics.TOP | Graphics.HCENTER,
                    i == menuCursor ? 0xffd040 : 0xffffff, 0x303030);
        }
        graphics.setColor(0xffffff);
        graphics.drawString("\u786e\u5b9a", 2, 238, Graphics.BOTTOM | Graphics.LEFT);
        updateDialog();
    }

    private void runSettings() {
        switch (filterKey(identity(pressedKey))) {
            case -3:
            case -4:
            case -5:
            case -6:
            case 52:
            case 53:
            case 54:
                // Left, right, fire and the left soft key all toggle the sound.
                setSoundLevel(soundIndex == 0 ? 1 : 0);
                // The music resumes only when the settings were opened over the game. Turning the
                // sound off already stopped the music in setSoundLevel.
                if (soundIndex != 0 && stateStack[0] == 2) {
                    resumeMusic();
                }
                playSound(10, false);
                break;
            case -7:
                closeScreen();
                return;
        }
        drawScreenFrame("\u6e38\u620f\u8bbe\u7f6e");
        drawString("\u58f0\u97f3\uff1a" + (soundIndex != 0 ? "\u5f00" : "\u5173"), 160, 100, Graphics.TOP | Graphics.HCENTER, 0xffd040, 0x303030);
    }

    // scene 14 saves into a slot, scene 15 loads one; three slots
    private void runSaveScreen() {
        boolean saving = currentScene == 14;
        if (mode != 0) {
            // a game loaded in the game closes the screen; 没有存档！ leaves it open for another slot
            if (handleBoxKeys() && dialogType == 1 && !saving && stateStack[0] == 2 && readInt(38321, menuCursor) == 1) {
                closeScreen();
                return;
            }
        } else {
            switch (filterKey(identity(pressedKey))) {
                case -1:
                case 50:
                    menuCursor = previous(menuCursor, 3, true);
                    playSound(9, true);
                    break;
                case -2:
                case 56:
                    menuCursor = next(menuCursor, 3, true);
                    playSound(9, true);
                    break;
                case -7:
                    playSound(10, false);
                    closeScreen();
                    return;
                case -6:
                case -5:
                case 53:
                    playSound(10, false);
                    if (saving) {
                        DialogScreen.saveSlot = menuCursor;
                        // screen is null outside the game scene (switchScene clears it on
                        // leaving), so saving relies on this screen being opened over the game.
                        screen.saveAll();
                        showDialog(120, 120, 0, "\u5b58\u6863\u6210\u529f\uff01", 1, false, 16);
                    } else if (readInt(38321, menuCursor) != 1) {
                        showDialog(120, 120, 0, "\u6ca1\u6709\u5b58\u6863\uff01", 1, false, 11);
                    } else if (stateStack[0] == 2) {
                        DialogScreen.saveSlot = menuCursor;
                        screen.loadAll();
                        showDialog(120, 120, 0, "\u8bfb\u53d6\u6210\u529f\uff01", 1, false, 16);
                    } else {
                        pendingLoad = menuCursor;
                        queueScene(2);
                    }
                    break;
            }
        }
        drawScreenFrame(saving ? "\u5b58\u50a8\u8bb0\u5f55" : "\u8f7d\u5165\u8fdb\u5ea6");
        for (int i = 0; i < 3; i++) {
            String text;
            if (readInt(38321, i) == 1) {
                DialogScreen.loadSlotPlayTime(i);
                // Minutes and seconds under 10 get a leading zero, so 1, 5, 30 reads 1:05:30;
                // hours are not padded.
                text = new StringBuffer().append("\u8bb0\u5f55").append(i + 1).append("  \u7b49\u7ea7").append(readInt(37313, i))
                        .append("  ").append(DialogScreen.slotPlayTime[0]).append(DialogScreen.slotPlayTime[1] < 10 ? ":0" : ":")
                        .append(DialogScreen.slotPlayTime[1]).append(DialogScreen.slotPlayTime[2] < 10 ? ":0" : ":").append(DialogScreen.slotPlayTime[2]).toString();
            } else {
                text = new StringBuffer().append("\u8bb0\u5f55").append(i + 1).append("  \u7a7a").toString();
            }
            drawString(text, 160, 70 + i * (fontHeight + 16), Graphics.TOP | Graphics.HCENTER, i == menuCursor ? 0xffd040 : 0xffffff, 0x303030);
        }
        updateDialog();
    }

    private void runHelp() {
        // Scrolling follows the held key, one line per frame while it is held; the keys below
        // follow the press, once each.
        switch (filterKey(identity(heldKey))) {
            case -2:
            case 56:
                // Scrolling stops when the last eight lines are shown: with 20 lines, scrollLine
                // ends at 12.
                if (scrollLine + 8 < messageLines.length) {
                    scrollLine++;
                }
                break;
            case -1:
            case 50:
                if (scrollLine > 0) {
                    scrollLine--;
                }
                break;
        }
        switch (filterKey(identity(pressedKey))) {
            case -7:
            case -6:
            case -5:
            case 53:
                playSound(10, false);
                closeScreen();
                return;
            case -4:
            case 54:
                scrollLine = 0;
                // Left and right change the topic, wrapping around, and start its text from the
                // top.
                topic = next(topic, topics.length, true);
                reloadHelpText();
                break;
            case -3:
            case 52:
                scrollLine = 0;
                topic = previous(topic, topics.length, true);
                reloadHelpText();
                break;
        }
        drawScreenFrame(topics[topic]);
        for (int i = scrollLine; i < scrollLine + 8 && i < messageLines.length; i++) {
            DialogScreen.drawMarkedText(messageLines[i], 25, 45 + 19 * (i - scrollLine), 0xcbd4ff, 20, (byte) 2);
        }
    }

    private static void drawScreenFrame(String title) {
        fillScreen(0);
        graphics.setColor(0xcbd4ff);
        // drawRect covers width + 1 pixels, so 311 by 231 at 4, 4 leaves a 4 pixel margin on every
        // side of the 320 x 240 screen.
        graphics.drawRect(4, 4, 311, 231);
        drawString(title, 160, 12, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0x303030);
        graphics.setColor(0xffffff);
        graphics.drawString("\u8fd4\u56de", 318, 238, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // the help text of the current topic, one line per entry of messageLines
    public static void reloadHelpText() {
        // Lines are wrapped to 270 pixels; the help screen draws them from x 25.
        messageLines = DialogScreen.wrapText(textBank.getText(topic), '|', 270);
    }

    // ---- keys ----

    protected void keyPressed(int keyCode) {
        synchronized (this) {
            // Both are set: the latch for a single press, downKey for holding.
            latchedKey = keyCode;
            downKey = keyCode;
        }
    }

    protected void keyReleased(int keyCode) {
        synchronized (this) {
            // Only the key pressed last is tracked as held; releasing an older key leaves it.
            if (downKey == keyCode) {
                downKey = NO_KEY;
            }
        }
    }

    public void showNotify() {
        setFullScreenMode(true);
    }

    // the phone takes the screen away: the game stands paused until a key is pressed
    public void hideNotify() {
        // The music is closed rather than stopped. musicId is kept, so resumeMusic starts the tune
        // again from the beginning.
        suspended = true;
        if (music != null) {
            music.close();
            music = null;
        }
    }

    // the key code as the game switches on it
    public static int identity(int key) {
        return key;
    }

    // the letter keys of a full keyboard as the keypad keys they stand for
    public static int filterKey(int key) {
        // Character codes of letters become keypad codes: 116 ('t') gives 50 (KEY_NUM2), 98 ('b')
        // gives 56 and 103 ('g') gives 53; 117 and 106 give '*' and '#'.
        switch (key) {
            case 109: return 48;
            case 114: return 49;
            case 116: return 50;
            case 121: return 51;
            case 102: return 52;
            case 103: return 53;
            case 104: return 54;
            case 118: return 55;
            case 98: return 56;
            case 110: return 57;
            case 117: return 42;
            case 106: return 35;
            default: return key;
        }
    }

    public static int next(int index, int count, boolean wrap) {
        if (++index >= count) {
            // Without wrap the index stops at the end: next(2, 3, false) is 2, while next(2, 3,
            // true) is 0.
            index = wrap ? 0 : count - 1;
        }
        return index;
    }

    public static int previous(int index, int count, boolean wrap) {
        if (--index < 0) {
            index = wrap ? count - 1 : 0;
        }
        return index;
    }

    // a random number from min to max, both included
    public static int random(int min, int max) {
        // Masking the sign bit keeps the remainder non-negative. Needs max >= min; random(-10, 10)
        // picks one of 21 values.
        return min + (rand.nextInt() & 0x7fffffff) % (max - min + 1);
    }

    // ---- message boxes ----

    /*
     * Shows a box of half width halfWidth centred on 160, y: type 0 no keys, 1 an OK box,
     * 2 a yes / no box; waits draws a blinking mark to press on; minHeight is the least half
     * height (room the caller draws into); sound is played as the box opens.
     */
    public static void showDialog(int halfWidth, int y, int minHeight, String text, int type, boolean waits, int sound) {
        // The box spans 160 - halfWidth to 160 + halfWidth and grows up and down from y.
        panelX = 160 - halfWidth;
        panelY = y;
        dialogType = type;
        dialogWaits = waits;
        // Text is wrapped 20 pixels narrower than the box, matching the 10 pixel inset it is drawn
        // at.
        dialogLines = text == null ? new String[0] : DialogScreen.wrapText(text, '|', 2 * halfWidth - 20);
        // The half height covers the lines plus padding, which is 40 when a row of answers goes
        // under them. One line with fontHeight 16 in an OK box gives (20 + 40) / 2 = 30, a box 60
        // pixels high.
        panelTarget = (dialogLines.length * (fontHeight + 4) + (type == 0 ? 20 : 40)) / 2;
        if (panelTarget < minHeight) {
            panelTarget = minHeight;
        }
        // The box starts closed and opens over the next frames in updateDialog.
        panelHeight = 0;
        mode = 1;
        DialogScreen.dialogOpen = true;
        playSound(sound, true);
    }

    public static void closeDialog() {
        mode = 0;
        DialogScreen.dialogOpen = false;
        dialogLines = null;
        if (currentScene == 2) {
            DialogScreen.closeDialog = true;
        }
    }

    // draws the open box; true once it stands fully open
    public static boolean updateDialog() {
        if (mode == 0) {
            return false;
        }
        if (panelHeight < panelTarget) {
            // The box grows by about a third of the target each frame, so it is open in three:
            // target 30 steps 10, 20, 30, and target 31 steps 11, 22, then is held at 31.
            panelHeight += (panelTarget + 2) / 3;
            if (panelHeight > panelTarget) {
                panelHeight = panelTarget;
            }
        }
        int top = panelY - panelHeight;
        int w = 320 - 2 * panelX;
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0x10204a);
        graphics.fillRect(panelX, top, w, panelHeight * 2);
        graphics.setColor(0xcbd4ff);
        graphics.drawRect(panelX, top, w - 1, panelHeight * 2 - 1);
        graphics.drawRect(panelX + 2, top + 2, w - 5, panelHeight * 2 - 5);
        // Text and answers are drawn only once the box stands fully open.
        if (panelHeight < panelTarget) {
            return false;
        }
        for (int i = 0; i < dialogLines.length; i++) {
            DialogScreen.drawMarkedText(dialogLines[i], panelX + 10, top + 10 + i * (fontHeight + 4), 0xffffff, 20, (byte) 2);
        }
        int bottom = panelY + panelHeight - 3;
        switch (dialogType) {
            case 1:
                drawString("\u786e\u5b9a", panelX + 6, bottom, Graphics.BOTTOM | Graphics.LEFT, 0xffd040, 0);
                break;
            case 2:
                drawString("\u662f", panelX + 6, bottom, Graphics.BOTTOM | Graphics.LEFT, menuChoice == 0 ? 0xffd040 : 0x808080, 0);
                drawString("\u5426", 320 - panelX - 6, bottom, Graphics.BOTTOM | Graphics.RIGHT, menuChoice == 1 ? 0xffd040 : 0x808080, 0);
                break;
        }
        // The mark shows four frames in every eight. tickCount advances only in tick, so the mark
        // stands still where tick is not called.
        if (dialogWaits && tickCount % 8 < 4) {
            graphics.setColor(0xffd040);
            graphics.fillTriangle(160 - 4, bottom - 6, 160 + 4, bottom - 6, 160, bottom - 1);
        }
        return true;
    }

    /*
     * Keys of a box with count answers: arrows move the answer, left soft key says yes, the
     * right soft key says no when canCancel, fire takes the marked answer; the answer stays in
     * menuChoice and the box closes.
     */
    public static void handleDialogKeys(int count, boolean canCancel, boolean sound) {
        switch (filterKey(identity(pressedKey))) {
            case -1:
            case -3:
            case 50:
            case 52:
                menuChoice = previous(menuChoice, count, true);
                break;
            case -2:
            case -4:
            case 56:
            case 54:
                menuChoice = next(menuChoice, count, true);
                break;
            case -6:
                // The left soft key says yes, whatever answer is marked.
                menuChoice = 0;
                answer(sound);
                break;
            case -7:
                if (canCancel) {
                    // the last answer of a yes / no box; a box of more answers is turned down, none (-1)
                    menuChoice = count > 2 ? -1 : count - 1;
                    answer(sound);
                }
                break;
            case -5:
            case 53:
                answer(sound);
                break;
        }
    }

    private static void answer(boolean sound) {
        if (sound) {
            playSound(10, false);
        }
        closeDialog();
    }

    // keys of the boxes the canvas's own screens show; true when the box was closed
    private static boolean handleBoxKeys() {
        if (dialogType == 2) {
            handleDialogKeys(2, true, true);
            // A yes / no box is done once the keys have closed it, and the answer is left in
            // menuChoice.
            return mode == 0;
        }
        // Any other box closes on either soft key or fire, and the answer stays 0.
        switch (filterKey(identity(pressedKey))) {
            case -7:
            case -6:
            case -5:
            case 53:
                closeDialog();
                return true;
        }
        return false;
    }

    // how many of the top boxes are open, the game takes no keys while one is
    public static int layerCount(int depth) {
        return depth > 0 && mode != 0 ? 1 : 0;
    }

    // ---- drawing helpers ----

    public static void fillScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, 320, 240);
    }

    public static void fillArea(int color, int x, int y, int w, int h) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    // the part of image from (srcX, srcY), w by h, drawn at x, y; parts beyond the image stay empty
    public static void drawRegion(Image image, int x, int y, int srcX, int srcY, int w, int h) {
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();
        // clipRect narrows the clip to the part of the area within the old clip; the old clip is
        // put back afterwards.
        graphics.clipRect(x, y, w, h);
        // The whole image is drawn shifted by srcX, srcY, and the clip cuts out the wanted part.
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(cx, cy, cw, ch);
    }

    public static void drawTransformed(Image image, int x, int y, int anchor, int transform) {
        // The anchor applies to the image after the transform.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    public static void drawMirrored(Image image, int x, int y, int anchor) {
        drawTransformed(image, x, y, anchor, Sprite.TRANS_MIRROR);
    }

    public static void drawFlippedVertical(Image image, int x, int y, int anchor) {
        // A mirror followed by a half turn flips the image upside down.
        drawTransformed(image, x, y, anchor, Sprite.TRANS_MIRROR_ROT180);
    }

    public static void drawSprite(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    // one frame of an image of frames side by side, the frames taking turns as the game ticks
    public static void drawFrame(Image image, int x, int y, int anchor, int frames) {
        // Each frame is the image width over frames: 96 pixels in 4 frames are 24 each, and frame
        // tickCount % 4 is shown.
        int w = image.getWidth() / frames;
        graphics.drawRegion(image, (tickCount % frames) * w, 0, w, image.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
    }

    // image laid side by side and row under row over the area
    public static void tileImage(Image image, int x, int y, int w, int h) {
        int cx = graphics.getClipX();
        int cy = graphics.getClipY();
        int cw = graphics.getClipWidth();
        int ch = graphics.getClipHeight();
        graphics.clipRect(x, y, w, h);
        // Tiles that run past the area's right and bottom edges are cut by the clip.
        for (int ty = y; ty < y + h; ty += image.getHeight()) {
            for (int tx = x; tx < x + w; tx += image.getWidth()) {
                graphics.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.setClip(cx, cy, cw, ch);
    }

    // text with a one pixel outline
    public static void drawString(String text, int x, int y, int anchor, int color, int outline) {
        // The outline is the text drawn one pixel left, right, up and down in the outline colour,
        // then the text itself over it.
        graphics.setColor(outline);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private static final int[] GAUGE_COLORS = {0x2ec9c2, 0xff4040, 0xffd040};

    public static void drawGauge(int value, int max, int x, int y, int width, byte style) {
        // 45 of 90 over a width of 40 fills 20. max 0 leaves the gauge empty and more than max
        // fills it whole; style picks 0, 1 or 2 of GAUGE_COLORS.
        int filled = max > 0 ? value * width / max : 0;
        if (filled > width) {
            filled = width;
        }
        graphics.setColor(0x092329);
        graphics.fillRect(x, y, width, 3);
        graphics.setColor(GAUGE_COLORS[style]);
        graphics.fillRect(x, y, filled, 3);
    }

    // a full-screen overlay is drawn this frame: the game's status bars stay hidden under it
    public static void beginOverlay() {
        overlayShown = true;
    }

    // the canvas's frame of the game: counts the animation ticks, ends the fade in of a level
    // and, once the room the player is in is cleared (visit state 2), opens its exits towards the rooms next to it
    public static void tick() {
        tickCount++;
        // The fade-in started by enterLevel ends once fadeLevel passes 32.
        if (fadeLevel > 32) {
            DialogScreen.transitionActive = false;
        }
        for (int dir = 0; dir < 4; dir++) {
            int next = mapIds[currentNode] + ROOM_STEPS[dir];
            // An exit opens only on a field (map id not 0), from a cleared room, to a grid
            // position in 0..15 that is a room of this field. A sideways step must stay in the
            // same row, so a step right from 7 to 8 is refused.
            mapReachable[dir] = getSlot(1) != 0 && mapVisited[currentNode] == 2 && next >= 0 && next <= 15 && (dir < 2 || next / 4 == mapIds[currentNode] / 4)
                    && indexOfLevel(next) >= 0;
        }
    }

    // ---- sprites and packs ----

    public static void preload(int sheet) {
        try {
            // A sheet that fails to load is left as it is, with no notice.
            spriteSheets[sheet].load();
        } catch (IOException e) {
        }
    }

    // decodes the sprite sheets again after freeAllSprites
    public static void loadBgSprites() {
        for (int i = 0; i < spriteSheets.length; i++) {
            preload(i);
        }
    }

    public static void freeAllSprites() {
        for (int i = 0; i < spriteSheets.length; i++) {
            if (spriteSheets[i] != null) {
                // Closed packs stay in the array, so loadBgSprites can decode them again.
                spriteSheets[i].close();
            }
        }
        System.gc();
    }

    // the title picture is taken: its pack can go
    public static void releaseTitleImages() {
        // titleImages is null afterwards, so this runs only once per pack made.
        titleImages.close();
        titleImages = null;
        System.gc();
    }

    // puts an actor of the kind on the level
    public static void spawnActor(byte kind, byte facing, int x, int y) {
        DialogScreen.actors[DialogScreen.actorCount++] = new Npc(STA.canvas.screen, kind, x, y, facing);
    }

    // moves the player to the level at x, y facing the way given; fade starts a fade in.
    // The level files are picked by getSlot(2) (objects, grid) and getSlot(1) (blocks); after the
    // level is loaded the actor list is built again and a field gets its monsters.
    public static void enterLevel(int level, int x, int y, byte facing, boolean fade) {
        setSlot(1, level);
        setSlot(2, level);
        DialogScreen.player.setPosition(x, y);
        DialogScreen.player.setFacing(facing);
        DialogScreen.player.setState((byte) 0);
        DialogScreen.partner.setPosition(x, y);
        if (fade) {
            fadeLevel = 0;
            DialogScreen.transitionActive = true;
        }
        // Level 0 keeps the rooms already built; any other level builds a new field.
        if (level != 0) {
            buildRooms();
        }
        // The renderer is made with the first level entered and kept for later ones.
        if (STA.canvas.screen.renderer == null) {
            STA.canvas.screen.renderer = new LevelMap(STA.canvas.screen);
        }
        STA.canvas.screen.renderer.loadLevel();
        DialogScreen.resetActors();
        DialogScreen.spawnEnemies();
    }

    // grid steps to the room below, above, right and left on the 4 x 4 grid of a field
    private static final int[] ROOM_STEPS = {4, -4, 1, -1};

    // a field is a chain of rooms on a 4 x 4 grid, each next to the one before; the player starts
    // in the first, the last is the deepest; each room gets its gather cells (2 bits a cell)
    private static void buildRooms() {
        int pos = random(0, 15);
        mapSlots = 0;
        // At most six rooms. The chain stops early when eight random tries find no free neighbour,
        // which still leaves at least one room.
        while (mapSlots < 6) {
            mapIds[mapSlots] = pos;
            mapVisited[mapSlots] = 0;
            // A value from 0..15 fills 4 bits, so only the two lowest cells of 2 bits are set.
            mapFlags[mapSlots] = random(0, 15);
            mapSlots++;
            int next = -1;
            for (int tries = 0; tries < 8 && next < 0; tries++) {
                int dir = random(0, 3);
                next = pos + ROOM_STEPS[dir];
                // A step off the grid, a sideways step into another row, or a step onto a room
                // already in the chain is refused.
                if (next < 0 || next > 15 || dir >= 2 && next / 4 != pos / 4 || indexOfLevel(next) >= 0) {
                    next = -1;
                }
            }
            if (next < 0) {
                break;
            }
            pos = next;
        }
        currentNode = 0;
        // The player starts in the first room, marked as entered.
        mapVisited[0] = 1;
    }

    // the node of the dungeon at grid position id, -1 when none
    public static int indexOfLevel(int id) {
        // Only the first mapSlots entries are searched, so leftovers from a longer field are not
        // seen.
        for (int i = 0; i < mapSlots; i++) {
            if (mapIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static void clearCellFlag(int cell) {
        // Cell c holds bits 2c and 2c + 1, so clearing cell 1 clears the mask 0b1100.
        mapFlags[currentNode] &= ~(3 << 2 * cell);
    }

    // closes up the task list: the tasks after the first (main task) slot move over the empty (negative) ones
    public static void compactInventory() {
        // Slot 0 stays as it is: {7, -1, 3, -1, 5} becomes {7, 3, 5, -1, -1}.
        int to = 1;
        for (int i = 1; i < Inventory.taskIds.length; i++) {
            if (Inventory.taskIds[i] >= 0) {
                Inventory.taskIds[to++] = Inventory.taskIds[i];
            }
        }
        while (to < Inventory.taskIds.length) {
            Inventory.taskIds[to++] = -1;
        }
    }

    // the villager whom a task in hand sends the player to talk with: his menu is the talk (13) alone
    public static boolean isTaskTalkTarget(int kind) {
        for (int i = 0; i < 4; i++) {
            // Only the first four task slots are checked; i > 0 is passed for every slot but the
            // first.
            if (Inventory.stateOf(Inventory.taskIds[i], i > 0) == 2 && Inventory.requiredCount((byte) 1, (byte) kind, Inventory.taskIds[i], i > 0) > 0) {
                return true;
            }
        }
        return false;
    }

    // ---- global variables ----

    // the scripts' public variables: 1 map id, 2 map file, 6 bits of the unlocked maps,
    // 7 count of unlocked maps, 8 facing, 9 and 10 position of the player ...
    public static int getSlot(int index) {
        return Script.pub[index];
    }

    public static void setSlot(int index, int value) {
        Script.pub[index] = value;
    }

    // ---- sound ----

    // sound effect id; restart plays it again from the start when it is still playing
    public static void playSound(int id, boolean restart) {
        // Nothing is loaded while the sound is off, or once this sound is known to be missing.
        if (soundIndex == 0 || soundMissing[id]) {
            return;
        }
        try {
            if (sounds[id] == null) {
                // A player is made the first time a sound plays and is kept for later plays.
                sounds[id] = Manager.createPlayer(STA.class.getResourceAsStream("/snd/" + id + ".mid"), "audio/midi");
                sounds[id].realize();
            }
            // Without restart, a sound that is still playing goes on and is not started again.
            if (sounds[id].getState() == Player.STARTED) {
                if (!restart) {
                    return;
                }
                sounds[id].stop();
            }
            sounds[id].setMediaTime(0);
            sounds[id].start();
        } catch (Exception e) {
            // no such sound on this build or handset: it stays silent
            sounds[id] = null;
            // Marking the sound missing stops any further try to load it.
            soundMissing[id] = true;
        }
    }

    // music id looping from time (microseconds)
    public static void startMusic(int id, int time) {
        stopMusic();
        // The id is kept even with the sound off, so turning the sound on in the game can start
        // the tune through resumeMusic.
        musicId = id;
        if (soundIndex == 0) {
            return;
        }
        try {
            music = Manager.createPlayer(STA.class.getResourceAsStream("/snd/" + id + ".mid"), "audio/midi");
            music.realize();
            music.setLoopCount(-1);
            music.setMediaTime(time);
            music.start();
        } catch (Exception e) {
            music = null;
        }
    }

    public static void stopMusic() {
        if (music != null) {
            music.close();
            music = null;
        }
    }

    public static void resumeMusic() {
        // Only when a tune was asked for and none is playing; the tune starts again from the
        // beginning.
        if (musicId >= 0 && music == null) {
            startMusic(musicId, 0);
        }
    }

    // 0 silent, 1 sound on
    public static void setSoundLevel(int level) {
        soundIndex = level;
        if (level == 0) {
            stopMusic();
        }
    }

    // ---- record store ----

    private static void readStore() {
        try {
            // The whole store is one record: record 1 holds the store array.
            RecordStore rs = RecordStore.openRecordStore("dxsave", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                // A longer record is cut to fit the array. A shorter one leaves the rest of the
                // array as it was (zero on the first run).
                System.arraycopy(data, 0, store, 0, data.length < store.length ? data.length : store.length);
            }
            // Any failure leaves the store as it was.
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Key 38321 means offset 2395 (38321 >> 4) and 1 byte (38321 & 15), so slot 2 reads byte 2397.
     */
    public static int readInt(int key, int index) {
        int size = key & 15;
        int pos = (key >> 4) + index * size;
        // Only the first byte is sign-extended, so the value is a signed big-endian number of size
        // bytes: bytes 0xFF 0x38 give -200.
        int value = store[pos];
        for (int i = 1; i < size; i++) {
            value = value << 8 | store[pos + i] & 0xff;
        }
        return value;
    }

    public static void writeInt(int value, int key, int index) {
        int size = key & 15;
        int pos = (key >> 4) + index * size;
        for (int i = size - 1; i >= 0; i--) {
            // The lowest byte is written last: 300 in 2 bytes is 0x01, 0x2C. Bits beyond size
            // bytes are dropped.
            store[pos + i] = (byte) value;
            value >>= 8;
        }
    }

    // writes the record out
    public static void commit() {
        try {
            RecordStore rs = RecordStore.openRecordStore("dxsave", true);
            // The first commit adds record 1 and later ones overwrite it; a failing write is
            // dropped with no notice.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, store, 0, store.length);
            } else {
                rs.addRecord(store, 0, store.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // puts the picture drawn so far on the screen at once
    public static void refresh() {
        STA.canvas.flushGraphics();
    }

    // ---- leaving ----

    public static void prepareExit() {
        if (STA.canvas.screen != null) {
            STA.canvas.screen.saveSettings(true);
        }
        stopMusic();
    }

    public static void quit() {
        prepareExit();
        // The loop ends after the frame it is in.
        running = false;
        STA.instance.notifyDestroyed();
    }

    // ---- QQ community ----
    // the QQ community screen: ranking (60000) and score upload (60001), drawn over the standing game
    public static LeaderboardScreen scoreBoard;
    private static int communityScreen;
    private static String leftLabel = "";
    private static String rightLabel = "";

    private static void drawCommunityScreen() {
        // Drawn in place of the scenes, which the run loop skips while communityScreen is not 0.
        scoreBoard.paintScreen(communityScreen, graphics);
        graphics.setColor(0xffffff);
        graphics.drawString(leftLabel, 2, 238, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString(rightLabel, 318, 238, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public void openCommunityScreen(int id) {
        communityScreen = id;
        scoreBoard.onCommand(id);
    }

    public void reset() {
        fillScreen(0);
        leftLabel = "";
        rightLabel = "";
    }

    public void setTitle(String title) {
        leftLabel = title;
    }

    public void setMessage(String message) {
        rightLabel = message;
    }

    // back to the game
    public void hide() {
        communityScreen = 0;
    }

    public void show() {
        hide();
    }

    // back to the game, paused as when the phone takes it away
    public void onPause() {
        hide();
        // hideNotify pauses the game and closes the music.
        hideNotify();
    }

    public void setVisible(boolean visible) {
        // setCurrent is called only when another displayable is on the screen.
        if (visible && !isShown()) {
            STA.display.setCurrent(this);
        }
    }

    // the Q-coin payment went through (scoreBoard.onResult(4, false, ...)), and a paid SMS: the offer's reward
    // and its result text on DialogScreen's paying screen (state 64)
    public void onResume() {
        // Needs screen to be the game's DialogScreen.
        screen.applyReward();
        listScroll = 0;
        DialogScreen.frameCounter2 = 2;
    }

    // pays the offer on DialogScreen's paying screen through the QQ community stand-in:
    // DialogScreen.frameCounter2 5 is a payment in Q coins, 1 by SMS
    public static void purchaseItem() {
        if (DialogScreen.frameCounter2 == 5) {
            scoreBoard.controller.pay();
            return;
        }
        // A failed charge moves to state 3. For menuIndex 4, the first charge moves to state 4
        // with smsSent at 1, and the next charge gives the reward.
        if (!scoreBoard.controller.sdk.charge()) {
            DialogScreen.frameCounter2 = 3;
        } else if (DialogScreen.menuIndex == 4 && STA.canvas.screen.smsSent == 0) {
            // all stories and stages take two messages
            STA.canvas.screen.smsSent++;
            DialogScreen.frameCounter2 = 4;
        } else {
            STA.canvas.onResume();
        }
    }

    public static boolean hasPurchase() {
        return scoreBoard.controller.sdk.hasPurchase();
    }
}
