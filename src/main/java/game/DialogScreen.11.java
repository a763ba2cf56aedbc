package game;

import engine.core.ui.BaseCanvas;
import engine.core.ui.DialogStyle;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.hero.Bag;
import app.hero.HerbTable;
import app.hero.Hero;
import app.hero.Hero2;
import app.hero.IconSet;
import app.hero.ImageSet;
import app.hero.Stats;
import scene.Animator;

/** 
 * 对话屏
 *
 */

public final class DialogScreen {
    public static int state;
    public static int focusIndex = -1;
    private int animationCycle = -1;
    private int animationFrame = -1;
    public static GameCanvas2 game;
    public static Hero2 player;           //玩家角色
    public static Hero2 partner;
    private static Image iconImage;
    public static ImageSet[] effects = new ImageSet[30];
    static int menuIndex;
    public static boolean enabled = true;
    private static boolean bossPending;
    public static int cursor;
    private static boolean detailShown;
    private static Hero2 cachedItem;
    public static int scrollX;
    public static int scrollY;
    public static int buyCount;
    public static boolean paused;
    public static int pendingAction = -1;
    private static int flags = 1;
    public static boolean active2;
    public static boolean paused2;
    public static boolean ready;
    private static boolean confirmShown;
    public static boolean autoPlay;
    public static int frameCounter2;
    public boolean visible = true;
    private int questState;
    private boolean flagAnimating;
    private byte direction;
    private int anchorX2;
    private int anchorY;
    private int anchorSize;
    private byte direction2;
    private Animator animator;
    private int npcId;
    private int npcLevel;
    private int hitCount = 0;
    private int keyRepeat = 0;
    private byte[] dialogBytes = null;
    private String dialogText = null;
    private DialogStyle dialog;
    private static boolean flagC;
    public static boolean confirmed;
    public static boolean dialogPending;

    public static byte[] slots = new byte[6];  // 格子（共6个），高4位为类型，低4位为编号
    public static int armorType;
    public static boolean blockingDialog;
    public static int frame;
    public static boolean fading;
    private static int fadeStep;
    private static byte[] items;
    public static boolean bagFull;
    public static boolean busy;
    private static int cursorIndex;
    public static boolean showList;
    private static int pendingSelection;
    private int pressCount = 0;
    static boolean flagCheck;
    static boolean flagConfirm;
    static int checkCount;
    static boolean backPressed;
    public static int anchorX;
    static boolean autoRepeat;
    private static int repeatValue;
    private static String sideTitle;
    private static int pendingFlag;
    private static int rowY;
    private static int rowWidth;
    public static boolean autoMode;
    private String[] lines = new String[0];

    private static void idleTick() {
        if (autoRepeat) {
            switch (GameCanvas2.identity(BaseCanvas.keyCode)) {
                case -7:
                case -6:
                case -5:
                case 53:
                case 103:
                    break;
                default: return;
            }
            GameCanvas2.closeDialog();
        } else {
            if (++pendingFlag < 15) {
                return;
            }
            GameCanvas2.handleSelection(2, false, true);
        }
    }

    private static void idleTickAlt() {
        if (autoRepeat) {
            switch (GameCanvas2.identity(BaseCanvas.keyCode)) {
                case -7:
                case -6:
                case -5:
                case 53:
                case 103:
                    break;
                default: return;
            }
            GameCanvas2.closeDialog();
        } else {
            if (++pendingFlag < 15) {
                return;
            }
            GameCanvas2.handleSelection(2, false, true);
        }
    }

    private static void showUnlockSuccess() {
        flagCheck = true;
        GameCanvas2.showDialog(120, 159, 0, 
                "\u89e3\u9501\u6210\u529f\uff0c\u8bf7\u60a8\u7acb\u5373\u5b58\u6863\uff0c\u4ee5\u514d\u4e22\u5931\uff01", 1, false, 11);
    }

    public final void buyUnlock() {
        switch (cursor) {
            case 0:
                if (player.gold >= IconSet.prices[pendingSelection]) {
                    flagCheck = true;
                    player.gold -= IconSet.prices[pendingSelection];
                    setFlag(pendingSelection);
                    showUnlockSuccess();
                    return;
                } else {
                    menuIndex = 2;
                    setValue(63);
                    return;
                }
            case 1:
                if (player.gold >= 20000) {
                    flagCheck = true;
                    player.gold -= 20000;
                    for (int i = 1; i <= 10; i++) {
                        setFlag(i);
                    }
                    showUnlockSuccess();
                    return;
                }
                menuIndex = 2;
                setValue(63);
                return;
        }
    }

    private void handleMenuKeys() {
        if (flagConfirm) {
            GameCanvas2.handleSelection(2, true, true);
        } else if (flagCheck) {
            switch (GameCanvas2.identity(BaseCanvas.keyCode)) {
                case -6:
                case -5:
                case 53:
                case 103:
                    break;
                default: return;
            }
            GameCanvas2.closeDialog();
        } else {
            switch (BaseCanvas.keyCode) {
                case -2:
                case 56:
                case 98:
                    cursor = BaseCanvas.next(cursor, 2, true);
                    return;
                case -1:
                case 50:
                case 116:
                    cursor = BaseCanvas.previous(cursor, 2, true);
                    return;
                case -7:
                    setValue(12);
                    return;
                case -6:
                case -5:
                case 53:
                case 103:
                    GameCanvas2.menuChoice = 1;
                    flagConfirm = true;
                    switch (cursor) {
                        case 0:
                            GameCanvas2.showDialog(120, 159, 0, 
                                    new StringBuffer().append("\u9700\u8981").append(IconSet.prices[pendingSelection])
                                    .append("\u4e2a\u91d1\u5e01\uff0c\u662f\u5426\u89e3\u9501\u9053\u5177#")
                                    .append(IconSet.names[pendingSelection]).append("#\uff1f")
                                    .toString(), 2, false, 11);
                            return;
                        case 1:
                            GameCanvas2.showDialog(120, 159, 0, "\u9700\u898120000\u4e2a\u91d1\u5e01\uff0c\u662f\u5426\u89e3\u9501\u54c6\u5566A\u68a6#\u5168\u90e8\u9053\u5177#\uff1f", 2, false, 11);
                            break;
                    }
                    return;
                case 1001:
                case 1002:
                    cursor = GameCanvas2.identity(BaseCanvas.keyCode) - 1001;
                    return;
            }
        }
    }

    private void enterConfirmState() {
        checkCount = 0;
        setValue(64);
        game.getClass();
        frameCounter2 = 1;
        game.getClass();
        GameCanvas2.purchaseItem();
    }

    private void handleActionKeys() {
        if (!backPressed && !autoRepeat) {
            switch (BaseCanvas.keyCode) {
                case -2:
                case 56:
                case 98:
                    if (GameCanvas2.listScroll + 5 < GameCanvas2.textLines.length) {
                        GameCanvas2.listScroll++;
                        return;
                    }
                    break;
                case -1:
                case 50:
                case 116:
                    if (GameCanvas2.listScroll > 0) {
                        GameCanvas2.listScroll--;
                        return;
                    }
                    break;
                case -6:
                    if (GameCanvas2.listScroll + 5 < GameCanvas2.textLines.length) {
                        return;
                    }
                    exit: switch (menuIndex) {
                        case 0:
                            switch (pendingAction) {
                                case 3:
                                    if (confirmShown) {
                                        backPressed = true;
                                        GameCanvas2.showDialog(120, 159, 0, "已购买", 1, false, 11);
                                        break exit;
                                    }
                                    break;
                                case 0:
                                    enterConfirmState();
                                    break exit;
                                case 1:
                                    if (ready) {
                                        backPressed = true;
                                        GameCanvas2.showDialog(120, 159, 0, "已购买", 1, false, 11);
                                        break exit;
                                    }
                                    enterConfirmState();
                                    break exit;
                                case 2:
                                    if (player.level >= 70) {
                                        backPressed = true;
                                        GameCanvas2.showDialog(120, 159, 0, "等级已达上限", 1, false, 11);
                                        break exit;
                                    }
                                    break;
                                default:
                                    return;
                            }
                            enterConfirmState();
                            return;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            enterConfirmState();
                            break;
                    }
                    return;
                case -7:
                    switch (menuIndex) {
                        case 0:
                            setValue(62);
                            return;
                        case 1:
                            applyItemEffect();
                            return;
                        case 2:
                            setValue(12);
                            return;
                        case 3:
                            showResult();
                            return;
                        case 4:
                            showResultAlt();
                            return;
                        case 5:
                            if (enabled) {
                                skipAndShowResult();
                                return;
                            } else {
                                setValue(62);
                                return;
                            }
                    }
                default: return;
            }
        }
        switch (GameCanvas2.identity(BaseCanvas.keyCode)) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
                break;
            default: return;
        }
        GameCanvas2.closeDialog();
    }

    private boolean handleStateKeys() {
        if (autoRepeat) {
            switch (GameCanvas2.identity(BaseCanvas.keyCode)) {
                case -7:
                case -6:
                case -5:
                case 53:
                case 103:
                    break;
                default: return true;
            }
            GameCanvas2.closeDialog();
            return true;
        }
        switch (frameCounter2) {
            case 0:
                switch (BaseCanvas.keyCode) {
                    case -7:
                        setValue(63);
                        break;
                    case -6:
                        frameCounter2 = checkCount == 1 ? 5 : 1;
                        pressCount = 0;
                        GameCanvas2.purchaseItem();
                        break;
                    case -2:
                    case -1:
                    case 50:
                    case 56:
                    case 98:
                    case 116:
                        checkCount = checkCount == 0 ? 1 : 0;
                        break;
                }
                return true;
            case 1:
                return true;
            case 2:
                switch (BaseCanvas.keyCode) {
                    case -2:
                    case 56:
                    case 98:
                        if (GameCanvas2.listScroll + 5 < GameCanvas2.textLines.length) {
                            GameCanvas2.listScroll++;
                        }
                        return true;
                    case -1:
                    case 50:
                    case 116:
                        if (GameCanvas2.listScroll > 0) {
                            GameCanvas2.listScroll--;
                        }
                        return true;
                    case -7:
                    case -6:
                    case -5:
                    case 53:
                    case 103:
                        switch (menuIndex) {
                            case 0:
                                setValue(62);
                                return true;
                            case 1:
                                buyWithCoins();
                                return true;
                            case 2:
                                setValue(12);
                                return true;
                            case 3:
                                buySuperSword();
                                return true;
                            case 4:
                            case 5:
                                setValue(1);
                                return true;
                            default:
                                return true;
                        }
                }
                return true;
            case 3:
            case 5:
                switch (BaseCanvas.keyCode) {
                    case -6:
                        setValue(63);
                        return true;
                    case -7:
                        switch (menuIndex) {
                            case 0:
                                setValue(62);
                                return true;
                            case 1:
                                applyItemEffect();
                                return true;
                            case 2:
                                setValue(12);
                                return true;
                            case 3:
                                showResult();
                                return true;
                            case 4:
                                showResultAlt();
                                return true;
                            case 5:
                                skipAndShowResult();
                                return true;
                            default:
                                return true;
                        }
                    default: return true;
                }
            case 4:
                switch (BaseCanvas.keyCode) {
                    case -7:
                        showResultAlt();
                        break;
                    case -6:
                        enterConfirmState();
                        break;
                }
                return true;
        }
        return false;
    }

    public final void buyWithCoins() {
        player.gold -= player.level >= 60 ? 1500 : player.level >= 30 ? 1000 : 500;
        player.hp = Stats.maxHp(player);
        player.mp = Stats.maxMp(player);
        dialogPending = true;
        GameCanvas2.showDialog(70, 159, 0, new StringBuffer()
                .append("\u91d1\u5e01-").append(player.level >= 60 ? 1500 : player.level >= 30 ? 1000 : 500).toString(), 0, true, 16);
        setValue(1);
        anchorX = 0;
    }

    public final void buySuperSword() {
        player.gold -= 10000;
        autoPlay = true;
        dialogPending = true;
        GameCanvas2.showDialog(70, 159, 0, 
                "\u6210\u529f\u8d2d\u4e70#\u8d85\u7ea7\u5b9d\u5251\u7535\u5149\u53f7#\uff0c\u91d1\u5e01-10000", 0, true, 11);
        setValue(1);
    }

    public final void applyItemEffect() {
        setValue(1);
        player.setAction((byte) 3);
        GameCanvas2.playScene(7, false);
        GameCanvas2.needsReload = true;
    }

    public final void showResult() {
        autoRepeat = true;
        readStoredData();
        GameCanvas2.showDialog(120, 159, 0, sideTitle, 1, false, 11);
    }

    private void showResultAlt() {
        autoRepeat = true;
        readStoredData();
        GameCanvas2.showDialog(120, 159, 0, sideTitle, 1, false, 11);
    }

    public final void skipAndShowResult() {
        enabled = false;
        saveSettings(true);
        autoRepeat = true;
        readStoredData();
        GameCanvas2.showDialog(120, 159, 0, sideTitle, 1, false, 11);
    }

    private static void readStoredData() {
        repeatValue = BaseCanvas.random(0, 5);
        DialogStyle style = null;
        try {
            switch (menuIndex) {
                case 3:
                    style = new DialogStyle(GameCanvas2.textSprite.open(11));
                    break;
                case 4:
                    style = new DialogStyle(GameCanvas2.textSprite.open(9));
                    break;
                case 5:
                    style = new DialogStyle(GameCanvas2.textSprite.open(10));
                    break;
            }
            GameCanvas2.textSprite.close();
            sideTitle = style.get(repeatValue);
            style.close();
        } catch (Exception e) {}
    }

    private void handleSelectionKeys() {
        switch (BaseCanvas.keyCode) {
            case -2:
            case 56:
            case 98:
                cursor = BaseCanvas.next(cursor, (paused2 ? 4 : 3) + (enabled ? 0 : paused2 ? 0 : 1), true);
                return;
            case -1:
            case 50:
            case 116:
                cursor = BaseCanvas.previous(cursor, (paused2 ? 4 : 3) + (enabled ? 0 : paused2 ? 0 : 1), true);
                return;
            case -7:
                setValue(1);
                return;
            case -6:
            case -5:
            case 53:
            case 103:
                int act = !paused2 && cursor > 1 ? cursor + 1 : cursor;
                pendingAction = act;
                int mode = cursor == 3 && !paused2 ? 5 : 0;
                menuIndex = mode;
                setValue(63);
                return;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
                cursor = GameCanvas2.identity(BaseCanvas.keyCode) - 1001;
                return;
        }
    }

    private static void idleCountTick() {
        if (++pendingFlag < 15) {
            return;
        }
        GameCanvas2.handleSelection(2, false, true);
    }

    private static void checkPendingKey() {
        if (GameCanvas2.filterKey(GameCanvas2.identity(BaseCanvas.keyCode)) == 48) {
            GameCanvas2.closeDialog();
        }
    }

    private static void refreshCooldown() {
        if (fadeStep > 12 && GameCanvas2.identity(BaseCanvas.keyCode) != 268435455) {
            GameCanvas2.freeAllSprites();
            GameCanvas2.queueScene(2);
        }
    }

    private static void handleConfirmKey() {
        switch (GameCanvas2.identity(BaseCanvas.keyCode)) {
            case -7:
            case -6:
            case -5:
            case 53:
            case 103:
                break;
            default: return;
        }
        GameCanvas2.closeDialog();
    }

    private void advanceTextPage() {
        boolean finished = false;
        switch (GameCanvas2.identity(BaseCanvas.keyCode)) {
            case -6:
            case -5:
            case 53:
            case 103:
                for (int i = 1; i <= 2; i++) {
                    if (hitCount + i < dialogBytes[0]) {
                        keyRepeat += dialogBytes[hitCount + i];
                    }
                }
                hitCount += 2;
                if (hitCount >= dialogBytes[0]) {
                    npcId++;
                    if (npcId < dialog.count) {
                        // the first two characters of an entry hold a number, the rest is the text
                        dialogText = dialog.get(npcId).substring(2);
                        npcLevel = Integer.parseInt(dialog.get(npcId).substring(0, 2));
                        keyRepeat = 0;
                        dialogBytes = DialogStyle.wrap(dialogText, 280, 1);
                        hitCount = 0;
                        lines = new String[dialogBytes[0]];
                        splitLines();
                    } else {
                        finished = true;
                    }
                }
                break;
        }
        if (finished) {
            if (autoMode) {
                animator.onDialogEnd();
                return;
            }
            setValue(1);
        }
    }

    private void hideTextPanel() {
        GameCanvas2.playScene(9, false);
        showList = false;
        switch (cursorIndex) {
            case 1:
                setValue(16);
                break;
            case 0:
                showList = false;
                break;
        }
    }

    private void useSelectedItem() {
        if (cursor < 0) {
            cursor = 0;
        } else if (cursor >= 0 && Bag.contents[cursor] >= 0) {
            byte type = Bag.contents[cursor];
            initList();
            switch (HerbTable.category(type)) {
                case 1:
                    if (hasName(type)) {
                        appendItem((byte) 3);
                    }
                    break;
                case 2:
                case 3:
                    if (hasFeature()) {
                        appendItem((byte) 10);
                    }
                    if (hasName(type)) {
                        appendItem((byte) 3);
                    }
                    if (hasFeature()) {
                        appendItem((byte) 11);
                        appendItem((byte) 12);
                    }
                    break;
                case 4:
                case 5:
                    if (hasName(type)) {
                        appendItem((byte) 3);
                    }
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    if (hasName(type)) {
                        appendItem((byte) 3);
                    }
                    if (hasFeature()) {
                        appendItem((byte) 11);
                    }
                    break;
                case 12:
                    if (hasName(type)) {
                        appendItem((byte) 3);
                    }
                    appendItem((byte) 11);
                    break;
                case 13:
                    if (hasName(type)) {
                        appendItem((byte) 3);
                    }
                    break;
            }
            showList = true;
            cursorIndex = 0;
            if (items.length > 1) {
                cursorIndex = 1;
            }
        }
        GameCanvas2.playScene(9, true);
    }

    private static void handleItemUse() {
        showList = false;
        switch (items[cursorIndex]) {
            case 3:
                busy = true;
                GameCanvas2.showDialog(120, 140, 0, 
                        HerbTable.descriptions[Bag.contents[cursor]], 1, false, 11);
                return;
            case 10:
                byte type = Bag.contents[cursor];
                ((Hero) player).consume(type);
                showList = false;
                busy = true;
                GameCanvas2.showDialog(120, 140, 0, "\u4f7f\u7528\u6210\u529f", 1, false, 16);
                return;
            case 11:
                blockingDialog = true;
                showList = false;
                GameCanvas2.showDialog(120, 159, 0, "\u662f\u5426@\u4e22\u5f03@\u8be5\u7ec4\u7269\u54c1\uff1f", 2, false, 11);
                return;
            case 12:
                bagFull = true;
                GameCanvas2.menuChoice = 0;
                GameCanvas2.showDialog(120, 159, 30, null, 0, false, 11);
                break;
            case 0:
                showList = false;
                break;
        }
    }

    private static boolean isNumericKey() {
        if (GameCanvas2.identity(BaseCanvas.keyCode) >= 1001 && GameCanvas2.identity(BaseCanvas.keyCode) <= 1035) {
            return true;
        }
        return false;
    }

    private void returnToMain() {
        setValue(1);
    }

    private void useSlotItem(int slot) {
        if (canOpenMenu()) return;
        if (!confirmed) return;
        if (slots[slot] == 0) return;
        armorType = slot;
        switch (slots[slot] >> 4) {
            case 1:
                if (player.useSkill((byte) (slots[slot] & 0xf))) return;
                break;
            case 2:
                player.useItem((byte) (slots[slot] & 0xf));
                break;
            default:
                return;
        }
    }

    public static void equipSelectedCard() {
        player.setFacing(player.facing == 2 ? (byte) 3 : (byte) 2);
        switch (GameCanvas2.mapFlags[GameCanvas2.currentNode] >> 2 * Hero2.cellIndex & 3) {
            default: break;
            case 1: player.setAction((byte) 21); break;
            case 2: player.setAction((byte) 22); break;
            case 3: player.setAction((byte) 23); break;
        }
        GameCanvas2.clearCellFlag(Hero2.cellIndex);
    }

    private static boolean canOpenMenu() {
        if (player == null) {
            return true;
        }
        if (player.dying) {
            return true;
        }
        if (player.hurt) {
            return true;
        }
        if (player.locked) {
            return true;
        }
        switch (player.action) {
            case 3:
            case 5:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                return true;
            default:
                return false;
        }
    }

    public final void captureState(Hero2 hero) {
        if (visible) {
            direction = hero.type;
            anchorX2 = hero.hp;
            anchorY = Stats.maxHp(hero);
            anchorSize = hero.level;
            direction2 = hero.rank;
            flagAnimating = true;
            visible = false;
            questState = 0;
        }
    }

    private static void initHeight() {
        if (rowY < 0) {
            Image img = GameCanvas2.fpSprite.getImage(45);
            rowY = img.getHeight() + 18;
        }
    }

    private static void drawPanel(int x, int y) {
        if (iconImage != null) {
            if (rowWidth >= iconImage.getWidth()) {
                BaseCanvas.graphics.drawImage(iconImage, x, y, 
                        Graphics.TOP | Graphics.LEFT);
                return;
            }
        }
        GameCanvas2.tileImage(GameCanvas2.splashImage, x, y, rowWidth, 35);
    }

}
