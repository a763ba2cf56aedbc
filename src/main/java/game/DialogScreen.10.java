package game;

import anim.Animator;
import app.hero.Bag;
import app.hero.Device;
import app.hero.Hero;
import app.hero.Hero2;
import app.hero.ImageSet;
import app.hero.Inventory;
import app.hero.ItemData;
import app.hero.Npc;
import base.util.core.Platform;

public final class DialogScreen {
    public static int state;
    public static int menuOrigin = -1;
    private int returnState = -1;
    private int lastState = -1;
    public static Hero2 player;
    public static Hero2 partner;
    public static Hero2[] actors = new Hero2[30];
    public static ImageSet[] effects = new ImageSet[30];
    private static boolean animating;
    public static int cursor;
    public static int focusedRow = -1;
    private static Hero2 selectedActor;
    public static int scrollX;
    public static int quantity;
    public static boolean paused;
    public static int pendingAction = -1;
    private static int flags = 1;
    public static boolean visible;
    public static boolean autoPlay;
    public static int frameCounter;
    public boolean enabled = true;
    private boolean moving;
    private byte direction;
    private int anchorX;
    private int anchorY;
    private int anchorSize;
    private byte facing;
    private Animator animator;
    private int npcId;
    private int npcLevel;
    private int hitCount = 0;
    private int keyRepeat = 0;
    private byte[] dialogBytes = null;
    public static boolean extraUnlocked;
    public static boolean menuLocked;
    public static int blinkTimer;
    public static boolean warningShown;
    public static boolean abortFlag;
    // 料理所需材料及数量
    private static byte[][] recipeItems = {{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    private static byte[][] recipeAmounts = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
    private static byte[][] specialRecipeItems = {{29, 30, 31, 8}, {29, 30, 32, 9}, {29, 30, 33, 10}, {29, 30, 34, 11}};
    private static byte[] specialRecipeAmounts = {1, 1, 1, 1};
    public static byte targetIndex;
    public static boolean confirmPending;
    public static boolean noticeShown;
    public static boolean warningOpen;
    public static boolean messageOpen;
    public static boolean storageConfirmOpen;
    public static boolean cookMessageOpen;
    public static int recipeIndex;
    private static int holdTicks;
    private static int moveStep = 1;
    private static int cursorX;
    private static int cursorY;
    public static boolean mapBusy;
    private int scrollTop;
    public static int listTop;
    private static int selectableCount;
    public static byte[] itemIds;
    private static int[][] mapPoints;
    private static byte[] menuOptions;
    public static boolean optionConfirmOpen;
    public static boolean infoOpen;
    private static int optionIndex;
    public static boolean optionsOpen;
    private static int tabIndex;
    public static int accumulator;
    public static int[] amounts;
    public int attempts = 0;
    public static boolean canInteract;
    private static int holdCounter;
    static boolean activeFlag;
    static boolean confirmFlag;
    static int checkCount;
    public static int selectedSlot;
    public static boolean exitConfirmOpen;
    public static boolean saveBlockedShown;
    public static int readyTimer;
    public static boolean inputLocked;
    public static int completedTask;
    public static boolean dirty;

    // 根据当前状态分发按键输入
    public final void handleInput() {
        handled: switch (state) {
            case 1:
                {
                    if (warningShown && GameCanvas.mode == 1) {
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas.closeMessage();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    if (GameCanvas.layerCount(4) <= 0 && !inputLocked) {
                        if (isNumericKey()) {
                            this.useQuickSlot(GameCanvas.mapKey(Platform.pressed) - 1001);
                        }
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                                {
                                    if (!menuLocked) {
                                        this.setState(62);
                                    }
                                    break;
                                }
                            case -6:
                                {
                                    if (!menuLocked) {
                                        GameCanvas.playSound(10, false);
                                        this.setState(10);
                                    }
                                    break;
                                }
                            case -5:
                            case 53:
                            case 103:
                                if (!isBlocked()) {
                                    player.scan(true);
                                    if ((targetIndex = player.facingTarget()) >= 0) {
                                        ((Npc) actors[actorIndex(targetIndex)]).interact();
                                        this.setState(45);
                                        break handled;
                                    }
                                    if (player.actionAt(true) >= 0) {
                                        switch (player.actionAt(false)) {
                                            case 4:
                                                warningShown = true;
                                                GameCanvas.showMessage(120, 159, 0,
                                                        "\u5de5\u5177\u8010\u4e45\u5ea6\u4e0d\u8db3\uff0c\u56de\u6751\u65f6\u8bf7\u4fee\u7406\u3002",
                                                        0, true, 11);
                                                break handled;
                                            case 5:
                                                break;
                                            default:
                                                player.beginAction();
                                                player.setAction((byte) 25);
                                                break handled;
                                        }
                                    }
                                    break;
                                }
                                return;
                            case 35:
                            case 106:
                                this.useQuickSlot(5);
                                break;
                            case 42:
                            case 117:
                                this.useQuickSlot(4);
                                break;
                            case 48:
                            case 109:
                                if (!menuLocked) {
                                    GameCanvas.playSound(10, false);
                                    this.setState(2);
                                }
                                break handled;
                            case 49:
                            case 114:
                                this.useQuickSlot(0);
                                break;
                            case 51:
                            case 121:
                                this.useQuickSlot(1);
                                break;
                            case 55:
                            case 118:
                                this.useQuickSlot(2);
                                break;
                            case 57:
                            case 110:
                                this.useQuickSlot(3);
                                break;
                            default:
                                break;
                        }
                        switch (GameCanvas.mapKey(Platform.held)) {
                            case -5:
                            case 53:
                            case 103:
                                if (Device.inBattle() && !isBlocked()) {
                                    if (player.action != 1 && player.action != 0) {
                                        if (player.action == 2 && !player.comboQueued) {
                                            int i = 1;
                                            while (true) {
                                                if (i >= Hero.stepFrames.length) {
                                                    break handled;
                                                }
                                                if (player.frame >= Hero.stepFrames[i - 1] && player.frame < Hero.stepFrames[i] && player.frame > 1) {
                                                    player.comboQueued = true;
                                                    break;
                                                }
                                                i++;
                                            }
                                        }
                                        break;
                                    }
                                    player.prepareSwing();
                                    player.setAction((byte) 2);
                                    break handled;
                                }
                                break;
                            case -4:
                            case 54:
                            case 104:
                                if (!isBlocked()) {
                                    player.move((byte) 3);
                                    break handled;
                                }
                                break;
                            case -3:
                            case 52:
                            case 102:
                                if (!isBlocked()) {
                                    player.move((byte) 2);
                                    break handled;
                                }
                                break;
                            case -2:
                            case 56:
                            case 98:
                                if (!isBlocked()) {
                                    player.move((byte) 1);
                                    break handled;
                                }
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (!isBlocked()) {
                                    player.move((byte) 0);
                                    break handled;
                                }
                                break;
                            default:
                                switch (player.action) {
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 20:
                                    case 21:
                                    case 22:
                                    case 23:
                                    case 24:
                                    case 25:
                                        break handled;
                                    default:
                                        if (player.action != 0) {
                                            player.setAction((byte) 0);
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                    return;
                }
            case 2:
                {
                    switch (GameCanvas.mapKey(Platform.pressed)) {
                        case -7:
                        case -6:
                        case -5:
                        case 48:
                        case 53:
                        case 103:
                        case 109:
                            this.setState(1);
                            GameCanvas.playSound(10, false);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 10:
                {
                    switch (GameCanvas.mapKey(Platform.pressed)) {
                        case -7:
                        case -6:
                            {
                                this.setState(1);
                                GameCanvas.playSound(10, false);
                                break handled;
                            }
                        case -4:
                        case 54:
                        case 104:
                            this.setState(11);
                            GameCanvas.playSound(9, true);
                            break handled;
                        case -3:
                        case 52:
                        case 102:
                            this.setState(15);
                            GameCanvas.playSound(9, true);
                            break;
                        default:
                            break;
                    }
                    this.syncMenuPage();
                    return;
                }
            case 11:
                {
                    if (confirmPending) {
                        GameCanvas.handleDialogKeys(2, true, true);
                        break;
                    }
                    if (optionConfirmOpen) {
                        GameCanvas.handleDialogKeys(6, true, true);
                        break;
                    }
                    if (infoOpen) {
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas.closeMessage();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    if (optionsOpen) {
                        if (touchResult() == 2) {
                            handleItemUse();
                        }
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                                GameCanvas.playSound(10, false);
                                optionsOpen = false;
                                break;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                handleItemUse();
                                break;
                            case -2:
                            case 56:
                            case 98:
                                GameCanvas.playSound(9, false);
                                optionIndex = Platform.next(optionIndex, menuOptions.length, true);
                                break handled;
                            case -1:
                            case 50:
                            case 116:
                                GameCanvas.playSound(9, false);
                                optionIndex = Platform.previous(optionIndex, menuOptions.length, true);
                                break;
                            default:
                                break handled;
                        }
                    } else if (isNumericKey()) {
                        if (cursor == GameCanvas.mapKey(Platform.pressed) - 1001) {
                            this.useSelectedItem();
                            break;
                        }
                        cursor = GameCanvas.mapKey(Platform.pressed) - 1001;
                        GameCanvas.playSound(9, true);
                    } else {
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                                if (cursor < 0) {
                                    this.setState(1);
                                    return;
                                }
                                cursor = -1;
                                GameCanvas.playSound(9, true);
                                break handled;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                this.useSelectedItem();
                                break;
                            case -4:
                            case 54:
                            case 104:
                                if (cursor < 0) {
                                    this.setState(12);
                                } else if (cursor % 7 == 6) {
                                    cursor -= 6;
                                } else {
                                    cursor++;
                                }
                                GameCanvas.playSound(9, true);
                                break;
                            case -3:
                            case 52:
                            case 102:
                                if (cursor < 0) {
                                    this.setState(10);
                                } else if (cursor % 7 == 0) {
                                    cursor += 6;
                                } else {
                                    cursor--;
                                }
                                GameCanvas.playSound(9, true);
                                break;
                            case -2:
                            case 56:
                            case 98:
                                if (cursor < 0) {
                                    cursor = 0;
                                } else if ((cursor += 7) >= 35) {
                                    cursor %= 7;
                                }
                                GameCanvas.playSound(9, true);
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (cursor >= 0) {
                                    cursor -= 7;
                                }
                                GameCanvas.playSound(9, true);
                                break;
                            case 2000:
                                this.setState(10);
                                break;
                            case 2001:
                                this.setState(12);
                                break;
                            default:
                                break;
                        }
                        this.syncMenuPage();
                    }
                    return;
                }
            case 12:
                {
                    if (optionConfirmOpen) {
                        GameCanvas.handleDialogKeys(6, true, true);
                        break;
                    }
                    if (infoOpen) {
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas.closeMessage();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    if (optionsOpen) {
                        if (touchResult() == 2) {
                            switch (optionIndex) {
                                case 0:
                                    optionsOpen = false;
                                    break;
                                default:
                                    this.showActionPrompt();
                                    break;
                            }
                        }
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                                GameCanvas.playSound(10, false);
                                optionsOpen = false;
                                break;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                this.showActionPrompt();
                                break;
                            case -2:
                            case 56:
                            case 98:
                                optionIndex = Platform.next(optionIndex, menuOptions.length, true);
                                GameCanvas.playSound(9, false);
                                break handled;
                            case -1:
                            case 50:
                            case 116:
                                optionIndex = Platform.previous(optionIndex, menuOptions.length, true);
                                GameCanvas.playSound(9, false);
                                break;
                            default:
                                break handled;
                        }
                    } else {
                        if (isNumericKey()) {
                            cursor = GameCanvas.mapKey(Platform.pressed) - 1001;
                            if (this.scrollTop < 0) {
                                this.scrollTop = 0;
                            }
                            GameCanvas.playSound(9, true);
                        }
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                                if (cursor < 0) {
                                    this.returnToMain();
                                    break;
                                }
                                cursor = -1;
                                GameCanvas.playSound(9, true);
                                break;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                if (cursor < 0) {
                                    cursor = 0;
                                    this.scrollTop = 0;
                                } else {
                                    optionsOpen = true;
                                    optionIndex = 1;
                                    clearOptions();
                                    addOption(isFlagSet(cursor) ? (byte) 12 : (byte) 20);
                                    addOption((byte) 3);
                                }
                                GameCanvas.playSound(9, true);
                                break;
                            case -4:
                            case 54:
                            case 104:
                                this.setState(13);
                                GameCanvas.playSound(9, true);
                                break;
                            case -3:
                            case 52:
                            case 102:
                                this.setState(11);
                                GameCanvas.playSound(9, true);
                                break;
                            case -2:
                            case 56:
                            case 98:
                                if (cursor < 0) {
                                    cursor = 0;
                                    this.scrollTop = 0;
                                } else {
                                    if (++cursor >= this.scrollTop + 5) {
                                        this.scrollTop++;
                                    }
                                    if (cursor > 10) {
                                        cursor = 0;
                                        this.scrollTop = 0;
                                    }
                                }
                                GameCanvas.playSound(9, true);
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (cursor >= 0 && --cursor < this.scrollTop) {
                                    this.scrollTop--;
                                }
                                GameCanvas.playSound(9, true);
                                break;
                            default:
                                break;
                        }
                        this.syncMenuPage();
                    }
                    return;
                }
            case 13:
                {
                    if (infoOpen) {
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas.closeMessage();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    if (optionsOpen) {
                        if (touchResult() == 2) {
                            switch (optionIndex) {
                                case 0:
                                    optionsOpen = false;
                                    break;
                                case 1:
                                    handleTaskOption();
                                    break;
                                default:
                                    break;
                            }
                        }
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                                GameCanvas.playSound(10, false);
                                optionsOpen = false;
                                break;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                handleTaskOption();
                                break;
                            case -2:
                            case 56:
                            case 98:
                                GameCanvas.playSound(10, false);
                                optionIndex = Platform.next(optionIndex, menuOptions.length, true);
                                break handled;
                            case -1:
                            case 50:
                            case 116:
                                GameCanvas.playSound(10, false);
                                optionIndex = Platform.previous(optionIndex, menuOptions.length, true);
                                break;
                            default:
                                break handled;
                        }
                    } else {
                        if (isNumericKey()) {
                            if (cursor == GameCanvas.mapKey(Platform.pressed) - 1001) {
                                this.selectTask();
                            } else {
                                cursor = GameCanvas.mapKey(Platform.pressed) - 1001;
                                GameCanvas.playSound(9, true);
                            }
                        }
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                                GameCanvas.playSound(10, false);
                                if (cursor < 0) {
                                    this.setState(1);
                                    return;
                                }
                                cursor = -1;
                                break handled;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                this.selectTask();
                                break;
                            case -4:
                            case 54:
                            case 104:
                                this.setState(14);
                                GameCanvas.playSound(9, true);
                                break;
                            case -3:
                            case 52:
                            case 102:
                                this.setState(12);
                                GameCanvas.playSound(9, true);
                                break;
                            case -2:
                            case 56:
                            case 98:
                                cursor = ++cursor % 3;
                                GameCanvas.playSound(9, true);
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (cursor >= 0) {
                                    cursor--;
                                }
                                GameCanvas.playSound(9, false);
                                break;
                            default:
                                break;
                        }
                        this.syncMenuPage();
                    }
                    return;
                }
            case 14:
                {
                    if (optionsOpen) {
                        switch (touchResult()) {
                            case 2:
                                this.handleListOption();
                                break;
                            default:
                                break;
                        }
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                                GameCanvas.playSound(9, false);
                                optionsOpen = false;
                                break;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                this.handleListOption();
                                break;
                            case -2:
                            case 56:
                            case 98:
                                optionIndex = Platform.next(optionIndex, menuOptions.length, true);
                                GameCanvas.playSound(10, false);
                                break handled;
                            case -1:
                            case 50:
                            case 116:
                                optionIndex = Platform.previous(optionIndex, menuOptions.length, true);
                                GameCanvas.playSound(10, false);
                                break;
                            default:
                                break handled;
                        }
                    } else {
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                                GameCanvas.playSound(10, false);
                                if (cursor < 0) {
                                    this.setState(1);
                                    return;
                                }
                                cursor = -1;
                                break handled;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                GameCanvas.playSound(10, false);
                                if (cursor < 0) {
                                    cursor = 0;
                                    break;
                                }
                                optionsOpen = true;
                                optionIndex = 1;
                                clearOptions();
                                addOption((byte) 1);
                                break;
                            case -4:
                            case 54:
                            case 104:
                                this.setState(15);
                                GameCanvas.playSound(9, true);
                                break;
                            case -3:
                            case 52:
                            case 102:
                                this.setState(13);
                                GameCanvas.playSound(9, true);
                                break;
                            case -2:
                            case 56:
                            case 98:
                                if (Inventory.entryCount > 0) {
                                    if (cursor < 0) {
                                        cursor = 0;
                                    } else {
                                        cursor = ++cursor % Inventory.entryCount;
                                    }
                                }
                                GameCanvas.playSound(9, true);
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (Inventory.entryCount > 0 && cursor >= 0) {
                                    cursor--;
                                }
                                GameCanvas.playSound(9, true);
                                break;
                            case 1001:
                            case 1002:
                            case 1003:
                            case 1004:
                                cursor = GameCanvas.mapKey(Platform.pressed) - 1001;
                                GameCanvas.playSound(9, true);
                                break;
                            default:
                                break;
                        }
                        this.syncMenuPage();
                    }
                    return;
                }
            case 15:
                {
                    if (exitConfirmOpen) {
                        GameCanvas.handleDialogKeys(2, true, true);
                        break;
                    }
                    if (saveBlockedShown) {
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas.closeMessage();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    switch (GameCanvas.mapKey(Platform.pressed)) {
                        case -7:
                            GameCanvas.playSound(10, false);
                            this.setState(1);
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            switch (cursor) {
                                case 0:
                                    if (Device.inBattle()) {
                                        saveBlockedShown = true;
                                        GameCanvas.showMessage(120, 159, 0,
                                                "\u6218\u6597\u65f6\u65e0\u6cd5\u5b58\u6863\uff0c\u8bf7\u8fd4\u56de\u6843\u6e90\u6751\u540e\u5b58\u6863",
                                                1, false, 11);
                                        break;
                                    }
                                    menuOrigin = 2;
                                    GameCanvas.openScreen(14);
                                    break;
                                case 1:
                                    menuOrigin = 2;
                                    GameCanvas.openScreen(15);
                                    break;
                                case 2:
                                    GameCanvas.openScreen(9);
                                    break;
                                case 3:
                                    this.setState(60);
                                    break;
                                case 4:
                                    exitConfirmOpen = true;
                                    GameCanvas.showMessage(120, 159, 0, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 2, false, 11);
                                    break;
                                case 5:
                                    GameCanvas.owner.exit(1);
                                    Platform.quit();
                                    break;
                                default:
                                    break;
                            }
                            GameCanvas.playSound(10, false);
                            break;
                        case -4:
                        case 54:
                        case 104:
                            this.setState(10);
                            GameCanvas.playSound(9, true);
                            break;
                        case -3:
                        case 52:
                        case 102:
                            this.setState(14);
                            GameCanvas.playSound(9, true);
                            break;
                        case -2:
                        case 56:
                        case 98:
                            cursor = Platform.next(cursor, 6, true);
                            GameCanvas.playSound(9, true);
                            break;
                        case -1:
                        case 50:
                        case 116:
                            cursor = Platform.previous(cursor, 6, true);
                            GameCanvas.playSound(9, true);
                            break;
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005:
                        case 1006:
                        case 1007:
                            cursor = GameCanvas.mapKey(Platform.pressed) - 1001;
                            GameCanvas.playSound(9, true);
                            break;
                        default:
                            break;
                    }
                    this.syncMenuPage();
                    return;
                }
            case 16:
                {
                    switch (GameCanvas.mapKey(Platform.held)) {
                        case -2:
                        case 56:
                        case 98:
                            if (GameCanvas.scrollLine + 8 < GameCanvas.lines.length) {
                                GameCanvas.scrollLine++;
                            }
                            break;
                        case -1:
                        case 50:
                        case 116:
                            if (GameCanvas.scrollLine > 0) {
                                GameCanvas.scrollLine--;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (GameCanvas.mapKey(Platform.pressed)) {
                        case -7:
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            this.setState(this.returnState);
                            GameCanvas.playSound(10, false);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 17:
                {
                    if (!mapBusy) {
                        if (GameCanvas.mapKey(Platform.pressed) >= 1001 && GameCanvas.mapKey(Platform.pressed) <= 1020) {
                            if (hoveredPoint() == GameCanvas.mapKey(Platform.pressed) - 1001) {
                                this.selectMapPoint();
                            } else {
                                cursorX = mapPoints[GameCanvas.mapKey(Platform.pressed) - 1001][0];
                                cursorY = mapPoints[GameCanvas.mapKey(Platform.pressed) - 1001][1];
                            }
                        }
                        switch (GameCanvas.mapKey(Platform.held)) {
                            case -4:
                            case 54:
                            case 104:
                                cursorX += moveStep;
                                accelerateCursor();
                                if (cursorX > 310) {
                                    cursorX = 310;
                                }
                                break;
                            case -3:
                            case 52:
                            case 102:
                                cursorX -= moveStep;
                                accelerateCursor();
                                if (cursorX < 10) {
                                    cursorX = 10;
                                }
                                break;
                            case -2:
                            case 56:
                            case 98:
                                cursorY += moveStep;
                                accelerateCursor();
                                if (cursorY > 240) {
                                    cursorY = 240;
                                }
                                break;
                            case -1:
                            case 50:
                            case 116:
                                cursorY -= moveStep;
                                accelerateCursor();
                                if (cursorY < 30) {
                                    cursorY = 30;
                                }
                                break;
                            default:
                                holdTicks = 0;
                                moveStep = 3;
                                break;
                        }
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                                GameCanvas.playSound(10, false);
                                GameCanvas.transition(0, 500, 275, (byte) 2, true);
                                break;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                this.selectMapPoint();
                                break handled;
                            default:
                                break;
                        }
                    }
                    return;
                }
            case 18:
                {
                    switch (GameCanvas.mapKey(Platform.pressed)) {
                        case -7:
                            GameCanvas.playSound(10, false);
                            this.setState(1);
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            GameCanvas.playSound(10, false);
                            if (canCook(recipeIndex = (tabIndex << 2) + cursor)) {
                                this.setState(19);
                                break handled;
                            }
                            break;
                        case -4:
                        case -3:
                        case 52:
                        case 54:
                        case 102:
                        case 104:
                            tabIndex = ++tabIndex % 2;
                            cursor = 0;
                            GameCanvas.playSound(9, false);
                            break handled;
                        case -2:
                        case 56:
                        case 98:
                            GameCanvas.playSound(9, false);
                            cursor = Platform.next(cursor, 4, true);
                            break handled;
                        case -1:
                        case 50:
                        case 116:
                            GameCanvas.playSound(9, false);
                            cursor = Platform.previous(cursor, 4, true);
                            break handled;
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                            GameCanvas.playSound(9, false);
                            cursor = GameCanvas.mapKey(Platform.pressed) - 1001;
                            break handled;
                        case 1101:
                        case 1102:
                            if (tabIndex != GameCanvas.mapKey(Platform.pressed) - 1101) {
                                tabIndex = GameCanvas.mapKey(Platform.pressed) - 1101;
                                cursor = 0;
                                GameCanvas.playSound(9, false);
                                break handled;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 19:
                {
                    if (cookMessageOpen) {
                        switch (GameCanvas.mapKey(Platform.pressed)) {
                            case -7:
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas.closeMessage();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    switch (GameCanvas.mapKey(Platform.held)) {
                        case -4:
                        case 54:
                        case 104:
                            holdCounter++;
                            if (quantity < maxCookCount(recipeIndex) && (holdCounter % 2 == 0 || holdCounter > 8)) {
                                quantity++;
                            }
                            break;
                        case -3:
                        case 52:
                        case 102:
                            holdCounter++;
                            if (quantity > 0 && (holdCounter % 2 == 0 || holdCounter > 8)) {
                                quantity--;
                            }
                            break;
                        case 268435455:
                            holdCounter = 0;
                            break;
                        default:
                            break;
                    }
                    byte dishId = (byte) (1 + recipeIndex);
                    switch (GameCanvas.mapKey(Platform.pressed)) {
                        case -7:
                            this.setState(18);
                            GameCanvas.playSound(10, false);
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            if (quantity > 0) {
                                switch (Bag.checkAdd(dishId, quantity)) {
                                    case -3:
                                    case -2:
                                        cookMessageOpen = true;
                                        GameCanvas.showMessage(120, 159, 0,
                                                "\u80cc\u5305\u5df2\u6ee1\uff0c\u8bf7\u6e05\u7406\u80cc\u5305\uff01", 1,
                                                false, 11);
                                        break;
                                    case -1:
                                        {
                                            Bag.add((byte) (1 + recipeIndex), quantity);
                                            if (recipeIndex < 4) {
                                                for (int i = 0; i < 3; i++) {
                                                    Bag.removeItem(recipeItems[recipeIndex][i], quantity * recipeAmounts[recipeIndex][i]);
                                                }
                                            } else {
                                                for (int i = 0; i < 3; i++) {
                                                    Bag.removeItem(specialRecipeItems[recipeIndex - 4][i], quantity * specialRecipeAmounts[i]);
                                                }
                                                Bag.removeMaterial(specialRecipeItems[recipeIndex - 4][3], quantity * specialRecipeAmounts[3]);
                                            }
                                            cookMessageOpen = true;
                                            GameCanvas.showMessage(120, 159, 0,
                                                    new StringBuffer()
                                                    .append("\u6599\u7406\u6210\u529f\uff0c\u5f97\u5230").append(quantity)
                                                    .append("\u4e2a").append(ItemData.names[1 + recipeIndex]).toString(), 1, false, 16);
                                            break;
                                        }
                                    default:
                                        cookMessageOpen = true;
                                        GameCanvas.showMessage(120, 159, 0,
                                                "\u53ef\u643a\u5e26\u6570\u91cf\u8d85\u8fc7\u6700\u5927\u503c\uff01", 1,
                                                false, 11);
                                        break;
                                }
                                break handled;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 29:
                advanceTextPage();
                return;
            case 30:
                return;
            case 34:
                handleConfirmKey();
                return;
            case 36:
                handleListInput();
                return;
            case 37:
                checkPendingKey();
                return;
            case 41:
                return;
            case 42:
                {
                    if (!messageOpen && !warningOpen && !noticeShown) {
                        if (storageConfirmOpen) {
                            GameCanvas.handleDialogKeys(2, true, true);
                            break;
                        }
                        if (optionsOpen) {
                            if (touchResult() == 2) {
                                this.handleCraftResult();
                            }
                            switch (GameCanvas.mapKey(Platform.pressed)) {
                                case -7:
                                    GameCanvas.playSound(10, false);
                                    optionsOpen = false;
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                case 103:
                                    this.handleCraftResult();
                                    break;
                                case -2:
                                case 56:
                                case 98:
                                    GameCanvas.playSound(9, false);
                                    optionIndex = Platform.next(optionIndex, menuOptions.length, true);
                                    break handled;
                                case -1:
                                case 50:
                                case 116:
                                    GameCanvas.playSound(9, false);
                                    optionIndex = Platform.previous(optionIndex, menuOptions.length, true);
                                    break;
                                default:
                                    break handled;
                            }
                        } else {
                            if (isNumericKey()) {
                                cursor = GameCanvas.mapKey(Platform.pressed) - 1001;
                                GameCanvas.playSound(9, false);
                            }
                            switch (GameCanvas.mapKey(Platform.pressed)) {
                                case -7:
                                    GameCanvas.playSound(10, false);
                                    this.setState(1);
                                    break handled;
                                case -6:
                                case -5:
                                case 53:
                                case 103:
                                    GameCanvas.playSound(10, false);
                                    if (selectableCount > 0) {
                                        optionsOpen = true;
                                        optionIndex = 1;
                                        clearOptions();
                                        addOption((byte) 1);
                                        switch (tabIndex) {
                                            case 0:
                                                addOption((byte) 2);
                                                break handled;
                                            case 1:
                                                if (Inventory.canEquip((int) itemIds[cursor], true)) {
                                                    addOption((byte) 18);
                                                    optionIndex = menuOptions.length - 1;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                case -4:
                                case 54:
                                case 104:
                                    GameCanvas.playSound(9, false);
                                    cursor = 0;
                                    listTop = 0;
                                    tabIndex = Platform.next(tabIndex, 3, true);
                                    refreshTab();
                                    break handled;
                                case -3:
                                case 52:
                                case 102:
                                    GameCanvas.playSound(9, false);
                                    cursor = 0;
                                    listTop = 0;
                                    tabIndex = Platform.previous(tabIndex, 3, true);
                                    refreshTab();
                                    break handled;
                                case -2:
                                case 56:
                                case 98:
                                    GameCanvas.playSound(9, false);
                                    switch (tabIndex) {
                                        case 0:
                                            cursor = Platform.next(cursor, Inventory.itemCount, false);
                                            break;
                                        case 1:
                                            cursor = Platform.next(cursor, Inventory.equipCount, false);
                                            break;
                                        case 2:
                                            cursor = Platform.next(cursor, Inventory.materialCount, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    if (cursor - 5 >= listTop) {
                                        listTop++;
                                        break handled;
                                    }
                                    break;
                                case -1:
                                case 50:
                                case 116:
                                    GameCanvas.playSound(9, false);
                                    switch (tabIndex) {
                                        case 0:
                                            cursor = Platform.previous(cursor, Inventory.itemCount, false);
                                            break;
                                        case 1:
                                            cursor = Platform.previous(cursor, Inventory.equipCount, false);
                                            break;
                                        case 2:
                                            cursor = Platform.previous(cursor, Inventory.materialCount, false);
                                            break;
                                        default:
                                            break;
                                    }
                                    if (listTop > cursor) {
                                        listTop--;
                                        break handled;
                                    }
                                    break;
                                case 1101:
                                case 1102:
                                case 1103:
                                    if (tabIndex != GameCanvas.mapKey(Platform.pressed) - 1101) {
                                        GameCanvas.playSound(9, false);
                                        cursor = 0;
                                        listTop = 0;
                                        tabIndex = GameCanvas.mapKey(Platform.pressed) - 1101;
                                        refreshTab();
                                        break handled;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    }
                    switch (GameCanvas.mapKey(Platform.pressed)) {
                        case -7:
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            {
                                GameCanvas.closeMessage();
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                }
            case 43:
                handleForgeInput();
                return;
            case 44:
                handleEquipList();
                return;
            case 45:
                {
                    switch (touchResult()) {
                        case 2:
                            this.runScript();
                            GameCanvas.playSound(10, false);
                            break;
                        default:
                            break;
                    }
                    switch (GameCanvas.mapKey(Platform.pressed)) {
                        case -7:
                            GameCanvas.playSound(10, false);
                            this.setState(1);
                            break handled;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            this.runScript();
                            GameCanvas.playSound(10, false);
                            break;
                        case -2:
                        case 56:
                        case 98:
                            optionIndex = Platform.next(optionIndex, menuOptions.length, true);
                            GameCanvas.playSound(9, false);
                            break handled;
                        case -1:
                        case 50:
                        case 116:
                            optionIndex = Platform.previous(optionIndex, menuOptions.length, true);
                            GameCanvas.playSound(9, false);
                            break handled;
                        default:
                            break;
                    }
                    return;
                }
            case 46:
                switch (GameCanvas.mapKey(Platform.pressed)) {
                    case -6:
                    case -5:
                    case 53:
                    case 103:
                        {
                            GameCanvas.closeMessage();
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 47:
                handleStatusInput();
                return;
            case 48:
                switch (GameCanvas.mapKey(Platform.pressed)) {
                    case -6:
                    case -5:
                    case 53:
                    case 103:
                        {
                            GameCanvas.closeMessage();
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 49:
                GameCanvas.handleDialogKeys(2, false, true);
                return;
            case 51:
                GameCanvas.handleDialogKeys(2, false, true);
                return;
            case 52:
                switch (GameCanvas.mapKey(Platform.pressed)) {
                    case -7:
                    case -6:
                    case -5:
                    case 53:
                    case 103:
                        {
                            GameCanvas.closeMessage();
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 60:
                {
                    switch (GameCanvas.mapKey(Platform.held)) {
                        case -2:
                        case 56:
                        case 98:
                            if (GameCanvas.scrollLine + 8 < GameCanvas.lines.length) {
                                GameCanvas.scrollLine++;
                            }
                            break;
                        case -1:
                        case 50:
                        case 116:
                            if (GameCanvas.scrollLine > 0) {
                                GameCanvas.scrollLine--;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (GameCanvas.mapKey(Platform.pressed)) {
                        case -7:
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            GameCanvas.playSound(10, false);
                            this.setState(this.returnState);
                            break;
                        case -4:
                        case 54:
                        case 104:
                            GameCanvas.scrollLine = 0;
                            GameCanvas.topic = Platform.next(GameCanvas.topic, GameCanvas.topics.length, true);
                            GameCanvas.reloadHelpText();
                            break handled;
                        case -3:
                        case 52:
                        case 102:
                            GameCanvas.scrollLine = 0;
                            GameCanvas.topic = Platform.previous(GameCanvas.topic, GameCanvas.topics.length, true);
                            GameCanvas.reloadHelpText();
                            break handled;
                        default:
                            break;
                    }
                    return;
                }
            case 61:
                stopScreen();
                return;
            case 62:
                handleSystemMenu();
                return;
            case 63:
                handleLoadingInput();
                return;
            case 64:
                {
                    handleResultInput();
                    return;
                }
            case 65:
                handleCameraInput();
                return;
            case 66:
                handleAnimationInput();
                return;
            case 67:
                finishAnimator();
                break;
            default:
                break;
        }
    }
}
