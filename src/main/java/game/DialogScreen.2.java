package game;

import data.pack.ResourcePack;
import engine.kit.control.ScreenController;
import engine.kit.image.ImageFilter;
import engine.kit.panel.DialogStyle;
import engine.kit.panel.GameCanvas2;
import javax.microedition.lcdui.Image;
import app.hero.Hero;
import app.hero.Hero2;
import model.Ingredients;
import model.ItemNames;
import model.Npc;
import model.PlayerData;
import model.ShopData;
import app.hero.SpriteSet;

public final class DialogScreen {
    public static int state;
    public static int markerIndex = -1;
    private int previousState = -1;
    private int nextState = -1;
    public static GameContext context;
    public ScreenController controller;
    public static Hero2 representative;
    public static Hero2 partner;
    public static Hero2[] party = new Hero2[30];
    public static int partySize;
    private static Image shadeImage;
    public static Npc[] npcs = new Npc[30];
    static int shopMode;
    private static boolean mapVisited;
    public static int cursor;
    public static int focusIndex = -1;
    public static int counter;
    public static int selectionInfo;
    public static boolean toggled;
    public static int storeItem = -1;
    public static boolean waiting;
    public static boolean paused;
    public static int returnCode;
    public boolean active = true;
    private DialogStyle dialogStyle;
    private static boolean shop2Bonus;
    private static boolean shop6Bonus;
    private static boolean shop19Bonus;
    public static boolean item15Unlocked;
    private static boolean item16Unlocked;
    public static boolean shop5Bonus;
    public static boolean item6Unlocked;
    public static boolean shop16Bonus;
    public static boolean pendingNotice;
    public static boolean bannerShown;
    private static String bannerText;
    private static Image[] fadeImages = null;
    public static byte shopType;
    public static int selection;
    private static int worldPage = 1;
    public static boolean hasProgress;
    private static int worldOffset;
    private int lastSelection;
    private static String introTitle;
    private static String introText;
    private static int fadeTimer;
    private static int sleepTimer;
    public static boolean fading;
    public static byte[] shopList;
    private static final int[][] INITIAL_OFFSETS;
    private static int[][] offsets;
    private static final int[][] INITIAL_FRAMES;
    private static int[][] frames;
    private static Image[] mapImages;
    private static int mapHighlight;
    private static byte[] shopItems;
    private static int shopCursor;
    private static int listMode;
    private static String unlockMessage;
    public static boolean sleeping;
    private boolean transitionEnabled = true;
    private static int savedCursor;
    public int smsSent = 0;
    public static int pendingAmount;
    private static int scrollOffset;
    private static long introStartTime;

    public final void applyStateChange() {
        if (nextState < 0) {
            return;
        }
        previousState = state;
        state = nextState;
        nextState = -1;
        // a disabled transition swallows exactly one change
        if (!transitionEnabled) {
            transitionEnabled = true;
            return;
        }
        // clean up the state being left
        switch (previousState) {
            case 1:
                if (bannerShown) {
                    bannerShown = false;
                    bannerText = "";
                }
                break;
            case 17:
                if (GameContext.worldPack != null) {
                    GameContext.worldPack.release();
                    GameContext.worldPack = null;
                }
                for (int i = 0; i < mapImages.length; i++) {
                    if (mapImages[i] != null) {
                        mapImages[i] = null;
                    }
                }
                break;
            case 29:
            case 34:
                if (state != 29 && state != 34) {
                    this.dialogStyle = null;
                    GameContext.startMusic(5, 0);
                }
                break;
            case 30:
                introTitle = null;
                introText = null;
                GameContext.stopMusic();
                break;
            case 42:
                if (state == 1) {
                    boolean allComplete;
                    if (PlayerData.pendingCount <= 0) {
                        int quest = 0;
                        while (true) {
                            if (quest >= 70) {
                                PlayerData.questState(70, true);
                                allComplete = true;
                                break;
                            }
                            if (PlayerData.questState(quest, true) != 1) {
                                allComplete = false;
                                break;
                            }
                            quest++;
                        }
                    } else {
                        allComplete = false;
                    }
                    if (allComplete) {
                        this.requestState(68, true);
                        break;
                    }
                    if (pendingNotice) {
                        this.requestState(87, true);
                        pendingNotice = false;
                    }
                }
                break;
            case 47:
                sleeping = false;
                break;
            case 64:
                returnCode = 1;
                break;
            default:
                break;
        }
        // set up the state being entered
        enter: switch (state) {
            case 1:
                if (previousState == 62 || previousState == 64 && shopMode != 0) {
                    GameContext.resumeMusic();
                }
                if (shadeImage == null) {
                    shadeImage = ImageFilter.withAlpha(GameContext.images.getImage(50), "Nokia".equals("sonyericsson") ? 80 : 56);
                }
                if (fadeImages == null) {
                    fadeImages = new Image[3];
                    for (int i = 0; i < fadeImages.length; i++) {
                        fadeImages[i] = ImageFilter.withAlpha(GameContext.images.loadImage(62, (byte) 0), 100 * (i + 1) / 3);
                    }
                    return;
                }
                break;
            case 2:
                setLayer(0, 0, 40);
                setLayer(1, 528441, 75);
                return;
            case 3:
                {
                    GameContext.preload(22);
                    GameContext.preload(8);
                    GameContext.preload(5);
                    frames = INITIAL_FRAMES;
                    offsets = INITIAL_OFFSETS;
                    controller = new ScreenController(this);
                    representative = new Hero(this, 144, 144, (byte) 2);
                    partner = new SpriteSet(this, 48, 96, (byte) 2);
                    party = new Hero2[30];
                    partySize = 0;
                    party[partySize++] = representative;
                    party[partySize++] = partner;
                    changeState(1);
                    return;
                }
            case 10:
                setLayer(0, 0, 40);
                cursor = 0;
                return;
            case 11:
                cursor = -1;
                setLayer(2, 6476, 68);
                setLayer(1, 526649, 70);
                setLayer(0, 0, 40);
                return;
            case 12:
                setLayer(1, 526649, 70);
                setLayer(0, 0, 40);
                if (previousState == 65) {
                    cursor = savedCursor;
                    return;
                }
                cursor = -1;
                lastSelection = -1;
                return;
            case 13:
                setLayer(1, 526649, 70);
                setLayer(0, 0, 40);
                cursor = -1;
                return;
            case 14:
                GameContext.compactInventory();
                setLayer(1, 526649, 70);
                setLayer(0, 0, 40);
                if (previousState != 16) {
                    cursor = -1;
                    return;
                }
                break;
            case 15:
                cursor = previousState == 60 ? 3 : 0;
                setLayer(0, 0, 40);
                setLayer(1, 526649, 70);
                if (previousState == 15) {
                    GameContext.resumeMusic();
                    return;
                }
                break;
            case 16:
                {
                    byte item;
                    boolean flagA;
                    boolean flagB;
                    boolean flagC;
                    switch (previousState) {
                        case 14:
                            item = PlayerData.items[cursor + (PlayerData.items[0] < 0 ? 1 : 0)];
                            flagA = cursor != 0 || PlayerData.items[cursor] < 0;
                            flagB = true;
                            flagC = false;
                            break;
                        case 42:
                            item = shopList[cursor];
                            flagA = true;
                            flagB = listMode == 1;
                            if (listMode == 0) {
                                flagC = true;
                                break;
                            }
                            flagC = false;
                            break;
                        default:
                            return;
                    }
                    showItemDetail(item, flagA, flagB, flagC);
                    return;
                }
            case 17:
                mapVisited = true;
                GameContext.setTheme(1);
                mapHighlight = -1;
                for (int i = 14; i >= 0; i--) {
                    if (isRegionOpen((byte) i)) {
                        selectRegion(i);
                        break;
                    }
                }
                worldPage = 1;
                worldOffset = 0;
                for (int i = 14; i > 0; i--) {
                    if (PlayerData.hasVisited((byte) i)) {
                        selectRegion(i);
                        hasProgress = true;
                        break;
                    }
                }
                try {
                    if (GameContext.worldPack == null) {
                        (GameContext.worldPack = new ResourcePack("wld", 21, 42)).load();
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 18:
                setLayer(1, 526649, 70);
                setLayer(0, 0, 40);
                cursor = 0;
                listMode = 1;
                return;
            case 19:
                setLayer(2, 6476, 68);
                setLayer(1, 526649, 70);
                setLayer(0, 0, 40);
                selectionInfo = lookupSelection(selection);
                return;
            case 29:
                Hero.animSpeed = 10;
                return;
            case 30:
                GameContext.introLines = GameContext.textBank.getText(23);
                introStartTime = System.currentTimeMillis();
                fading = true;
                setLayer(2, 0, 90);
                setLayer(1, 0, 70);
                setLayer(0, 0, 40);
                setIntroPage(0);
                GameContext.setTheme(1);
                return;
            case 36:
                setLayer(2, 0, 90);
                setLayer(1, 0, 70);
                setLayer(0, 0, 40);
                fadeTimer = 0;
                return;
            case 42:
                listMode = 0;
                if (previousState != 16) {
                    setLayer(2, 6476, 68);
                    setLayer(1, 526649, 70);
                    setLayer(0, 0, 40);
                    cursor = 0;
                    GameContext.compactInventory();
                    for (int i = 0; i < PlayerData.items.length; i++) {
                        if (PlayerData.isNewItem((int) PlayerData.items[i], i > 0)) {
                            listMode = 1;
                            break;
                        }
                    }
                }
                buildItemList();
                return;
            case 43:
                setLayer(2, 6476, 68);
                setLayer(1, 526649, 70);
                setLayer(0, 0, 40);
                cursor = 0;
                listMode = 0;
                return;
            case 44:
                setLayer(2, 6476, 68);
                setLayer(1, 526649, 70);
                setLayer(0, 0, 40);
                cursor = -1;
                return;
            case 45:
                {
                    setLayer(2, 6476, 68);
                    setLayer(1, 526649, 70);
                    setLayer(0, 0, 40);
                    shopCursor = 1;
                    clearShopItems();
                    if (GameContext.isSpecialShop(shopType)) {
                        addShopItem((byte) 13);
                        break;
                    }
                    boolean notListed = true;
                    for (byte slot = 0; slot <= 12; slot++) {
                        if (PlayerData.questState(slot, false) == shopType) {
                            notListed = false;
                        }
                    }
                    if (notListed && shopType != 15) {
                        addShopItem((byte) 13);
                    }
                    // stock entries that stay hidden until their unlock flag is set are skipped
                    for (int i = 0; i < ShopData.stock[shopType].length; i++) {
                        switch (shopType) {
                            case 2:
                                if (ShopData.stock[shopType][i] == 17 && !shop2Bonus) {
                                    continue;
                                }
                                break;
                            case 5:
                                if (ShopData.stock[shopType][i] == 4 && !shop5Bonus) {
                                    continue;
                                }
                                break;
                            case 6:
                                if (ShopData.stock[shopType][i] == 17 && !shop6Bonus) {
                                    continue;
                                }
                                break;
                            case 16:
                                if (!shop16Bonus) {
                                    switch (ShopData.stock[shopType][i]) {
                                        case 4:
                                        case 5:
                                            continue;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 19:
                                if (ShopData.stock[shopType][i] == 17 && !shop19Bonus) {
                                    continue;
                                }
                                break;
                            default:
                                switch (ShopData.stock[shopType][i]) {
                                    case 6:
                                        if (item6Unlocked) {
                                            break;
                                        }
                                        continue;
                                    case 15:
                                        if (!item15Unlocked) {
                                            continue;
                                        }
                                        break;
                                    case 16:
                                        if (!item16Unlocked) {
                                            continue;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                        addShopItem(ShopData.stock[shopType][i]);
                    }
                    if (shopType != 15) {
                        switch (ShopData.getStage(shopType)) {
                            case 1:
                            case 2:
                            case 3:
                                if (shopType == 0 && ShopData.getStage(shopType) == 2) {
                                    break;
                                }
                                addShopItem((byte) 14);
                                break;
                            default:
                                break;
                        }
                    } else {
                        boolean hasItem16 = false;
                        if (item16Unlocked) {
                            for (int i = 0; i < shopItems.length; i++) {
                                if (shopItems[i] == 16) {
                                    hasItem16 = true;
                                    break;
                                }
                            }
                        }
                        if (!hasItem16 && item16Unlocked) {
                            addShopItem((byte) 16);
                        }
                        if (PlayerData.questState(4, true) == 2) {
                            addShopItem((byte) 14);
                        }
                        addShopItem((byte) 13);
                    }
                    for (int i = 0; i < shopItems.length; i++) {
                        if (shopItems[i] == 14) {
                            shopCursor = i;
                            break enter;
                        }
                    }
                    return;
                }
            case 47:
                sleeping = true;
                setLayer(2, 0, 90);
                setLayer(1, 0, 70);
                setLayer(0, 0, 40);
                sleepTimer = 0;
                fading = true;
                GameContext.showMessage(120, 140, 0, "\u8fc7\u4e86\u4e00\u591c\u2026\u2026", 1, false, 11);
                return;
            case 48:
                unlockMessage = "";
                for (byte id = 9; id <= 16; id++) {
                    if (Ingredients.isPending(id)) {
                        Ingredients.setState(id, 1);
                        removeRecipe(id - 9);
                        unlockMessage = new StringBuffer().append(unlockMessage).append("\u5931\u53bb#").append(ItemNames.names[id]).append("#,#")
                                .append(ItemNames.names[id - 8]).append("#\u6599\u7406\u5df2\u89e3\u9501\uff01").toString();
                        break;
                    }
                }
                GameContext.showMessage(120, 159, 0, unlockMessage, 1, false, 11);
                return;
            case 51:
                GameContext.showMessage(120, 140, 0,
                        new StringBuffer().append("\u9700\u8981#").append(representative.level >= 60 ? 1200 : representative.level >= 30 ? 800 : 400)
                        .append("#\u4e2a\u91d1\u5e01\uff0cHP/SP\u5c06\u5168\u6062\u590d\uff0c\u662f\u5426\u4f4f\u5bbf\uff1f")
                        .toString(), 2, false, 11);
                return;
            case 60:
                GameContext.scrollRow = 0;
                GameContext.scrollCol = 0;
                GameContext.refreshStore();
                return;
            case 61:
            case 66:
            case 67:
                scrollOffset = 0;
                break;
            case 62:
                setLayer(0, 0, 40);
                cursor = 0;
                GameCanvas2.reset();
                return;
            case 63:
                GameCanvas2.reset();
                setLayer(0, 0, 40);
                switch (shopMode) {
                    case 0:
                        switch (storeItem) {
                            case 0:
                                {
                                    StringBuffer buffer = new StringBuffer()
                                            .append("#\u8d2d\u4e7010000\u91d1\u5e01\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c#\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                                    GameContext.messageLines = wrapText(buffer.append("").toString(), '|', 142);
                                    break;
                                }
                            case 1:
                                {
                                    StringBuffer buffer = new StringBuffer()
                                            .append("#\u5347\u7ea7\u592a\u6162\uff1f\u4e0d\u6015\uff0c\u5f00\u542f\u53cc\u500d\u7ecf\u9a8c\uff0c\u53ea\u9700\u5f00\u901a\u4e00\u6b21\uff0c#\u652f\u4ed8\u4fe1\u606f\u8d391\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                                    GameContext.messageLines = wrapText(buffer.append("").toString(), '|', 142);
                                    break;
                                }
                            case 2:
                                {
                                    StringBuffer buffer = new StringBuffer()
                                            .append("#\u4e0d\u6253\u602a\u4e5f\u80fd\u5347\u7ea7\uff1f\u5f53\u7136\uff0c\u5f00\u542f\u76f4\u5347\u4e24\u7ea7\uff0c#\u53ea\u9700\u4fe1\u606f\u8d391\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                                    GameContext.messageLines = wrapText(buffer.append("").toString(), '|', 142);
                                    break;
                                }
                            case 3:
                                {
                                    StringBuffer buffer = new StringBuffer()
                                            .append("#\u91d1\u5e01\u4e0d\u591f\u7528\uff1f\u5f00\u542f\u4e09\u6298\u4f18\u60e0\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u5546\u4eba\u6240\u6709\u5546\u54c1\u7684\u91d1\u5e01\u6d88\u8d39\u6253\u4e09\u6298\uff0c#\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                                    GameContext.messageLines = wrapText(buffer.append("").toString(), '|', 142);
                                    break;
                                }
                            default:
                                GameContext.messageLines = wrapText("\u5546\u5e97\u8d44\u8d39\u521d\u59cb\u5316\u5931\u8d25", '|', 142);
                                break;
                        }
                        break enter;
                    case 1:
                    case 2:
                    case 3:
                        {
                            StringBuffer buffer = new StringBuffer()
                                    .append("#\u91d1\u5e01\u4e0d\u8db3\uff0c\u7acb\u5373\u62e5\u670910000\u91d1\u5e01\uff0c#\u53ea\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                            GameContext.messageLines = wrapText(buffer.append("").toString(), '|', 142);
                            break enter;
                        }
                    case 4:
                        {
                            new StringBuffer().append("\u6216\u652f\u4ed8")
                                    .append(new StringBuffer().append("").append(2 - smsSent << 1).toString())
                                    .append("Q\u5e01").toString();
                            StringBuffer buffer = new StringBuffer()
                                    .append("#\u5f00\u542f\u6240\u6709\u5267\u60c5\u548c\u5173\u5361\uff0c#\u53ea\u97004\u5143\uff0c\u8d60\u9001999\u4e2a\u91d1\u5e01\uff0c\u8fd8\u9700\u53d1\u9001")
                                    .append("").append(2 - smsSent)
                                    .append("\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                            GameContext.messageLines = wrapText(buffer.append("").toString(), '|', 142);
                            break enter;
                        }
                    case 5:
                        {
                            StringBuffer buffer = new StringBuffer()
                                    .append("#\u89e3\u9664\u5927\u96c4\u7684\u6210\u957f\u9650\u5236\uff0c\u51b2\u51fb70\u7b49\u7ea7\u4e0a\u9650\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u5e76\u8d60\u90011999\u4e2a\u91d1\u5e01\uff0c\u82e5\u4e0d\u89e3\u9664\u5c06\u4e0d\u80fd\u83b7\u5f97\u7ecf\u9a8c\u63d0\u5347\u3002#\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                            GameContext.messageLines = wrapText(buffer.append("").toString(), '|', 142);
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 64:
                setLayer(0, 0, 40);
                return;
            case 65:
                setLayer(0, 0, 40);
                cursor = 0;
                return;
            default:
                break;
        }
    }

    public static void setShopMode(int shopMode) {
        DialogScreen.shopMode = shopMode;
    }
}
