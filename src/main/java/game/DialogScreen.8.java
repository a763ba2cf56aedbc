package game;

import engine.core.input.Keys;
import app.level.LevelMap;
import app.hero.Bag;
import app.hero.HerbTable;
import app.hero.Hero2;
import app.hero.IconSet;
import app.hero.ImageSet;
import app.hero.Inventory;
import app.hero.Stats;

// Shop, tool upgrade and task dialog screens: menu prompts, buy/sell/upgrade
// input handling, pricing helpers, and the camera.

public final class DialogScreen {

    public static int mode;
    public static int pendingAction = -1;
    public LevelMap renderer;
    public static Hero2 player;
    public static ImageSet[] effects = new ImageSet[30];
    public static boolean ready = true;
    public static int cursor;
    private static boolean detailShown;
    public static int scrollX;
    public static int scrollY;
    public static int buyCount;
    public static boolean paused;
    public static int direction = -1;
    public static boolean dragging;
    // Price discount: pay 3/10 instead of the full price.
    private static boolean confirmShown;
    public static boolean justPressed;
    private int tick = 0;
    public static boolean anyLost;
    public static boolean errorShown;
    public static boolean closingFlag;
    public static boolean dialogFlag;
    public static int state;
    private static int dropRate;
    private static int difficulty = 1;
    private static int cursorX;
    private static int cursorY;
    private static int nameWidth;
    private static int listSize;
    public static byte[] itemIds;
    private static int[][] activeLayoutA;
    public static byte[] levels;
    private static String[] herbNames;
    private static String[] gatherNames;
    private static int[] expThresholds;
    private static byte[] items;
    public static boolean bagFull;
    public static boolean busy;
    public static boolean awaitingInput;
    public static boolean closeRequested;
    public static boolean finished;
    private static int cursorIndex;
    public static boolean showList;
    private static int tabIndex;
    private boolean cameraLocked;
    private static int pendingSelection;
    public static int frame;
    public static int[] offsets;
    public int animStep = 0;
    public static boolean canInteract;
    private static int holdTicks;
    static boolean autoMode;
    static boolean backPressed;
    static int accumulator;
    static boolean exitRequested;
    public static int animMax;
    public static int openAnim;
    static boolean refreshNeeded;
    public static boolean overlayShown;

    public final void clampCamera() {
        if (GameCanvas2.keepCache || canInteract || cameraLocked) {
            return;
        }
        scrollX = player.x - 160;
        scrollY = (player.y - 120) - player.elevation - (detailShown ? nameWidth : 0);
        // Clamp against the right/bottom edges of the loaded region.
        if (scrollX > renderer.viewWidth - 320) {
            scrollX = renderer.viewWidth - 320;
        }
        if (scrollY > renderer.viewHeight - 240) {
            scrollY = detailShown ? renderer.viewHeight - 240 : (renderer.viewHeight - 240) - nameWidth;
        }
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = detailShown ? -nameWidth : 0;
        }
        detailShown = false;
    }

    private void showActionPrompt() {
        showList = false;
        switch (items[cursorIndex]) {
        default:
            break;

        case 0:
            showList = false;
            break;
        case 3:
            busy = true;
            GameCanvas2.showDialog(120, 140, 0, IconSet.labels[cursor], 1, false, 11);
            break;
        case 12:
            bagFull = true;
            GameCanvas2.showDialog(120, 159, 30, null, 0, false, 11);
            break;
        case 20:
            pendingSelection = cursor;
            setValue(65);
            break;
        }
    }

    private static void showToolPrompt() {
        showList = false;
        switch (cursorIndex) {
        default:
            break;

        case 0:
            showList = false;
            break;
        case 1:
            busy = true;
            GameCanvas2.showDialog(120, 130, 30, (new StringBuffer()).append(herbNames[levels[cursor] - 1]).append(gatherNames[cursor]).append("工具，单次采集量").append((1 + levels[cursor]) - 1).append("-").append((3 + levels[cursor]) - 1).append("个").toString(), 1, false, 11);
            break;

        }
    }

    private void selectItem() {// For tool
        if (cursor < 0) {
            cursor = 0;
        } else {
            if (levels[cursor] > 0) {
                showList = true;
                cursorIndex = 1;
                initList();
                appendItem((byte) 3);
            }
        }
        GameCanvas2.playScene(10, false);
    }

    private static int findHotspot() {
        for (int i = 0; i < activeLayoutA.length; i++) {
            if (isInside(cursorX, cursorY, activeLayoutA[i][0] - 15, activeLayoutA[i][1] - 20, 30, 40)) {
                return i;
            }
        }

        return -1;
    }

    private static void advanceFrame() {
        if (++dropRate > 0) {
            dropRate = 0;
            difficulty++;
        }
    }

    private void confirmHotspot() {
        GameCanvas2.playScene(10, false);
        if (findHotspot() >= 0 && findHotspot() < GameCanvas2.getSlot(7)) {
            GameCanvas2.enterLevel(0 + findHotspot(), 500, 275, (byte) 3, true);
        }
    }

    public static void loadRecipes() {
        switch (tabIndex) {
        default:
            break;

        case 0:
            Inventory.refresh((byte) 3);
            listSize = Inventory.openCount;
            itemIds = Inventory.openIds;
            break;
        case 1:
            Inventory.refresh((byte) 2);
            listSize = Inventory.acceptedCount;
            itemIds = Inventory.acceptedIds;
            break;
        case 2:
            Inventory.refresh((byte) 1);
            listSize = Inventory.finishedCount;
            itemIds = Inventory.finishedIds;
            break;
        }
    }

    private void handleCraftResult() {
        showList = false;
        switch (cursorIndex) {
        case 0:
            showList = false;
            break;

        case 1:
            setValue(16);
            break;

        case 2:
            switch (tabIndex) {
            default:
                break;

            case 0:
                switch (Inventory.checkAccept(itemIds[cursor], true, false)) {// 判断中介费是否不足
                case 0:
                    dialogFlag = true;
                    GameCanvas2.menuChoice = 1;
                    GameCanvas2.showDialog(120, 159, 0, (new StringBuffer()).append("  需花费#").append(Stats.fee(itemIds[cursor], true)).append("#金币，是否接受#").append(GameCanvas2.loadingSprite.textOf(4 * itemIds[cursor])).append("#？").toString(), 2, false, 11);
                    break;
                case 1:
                    GameCanvas2.showDialog(120, 140, 0, "中介金不足！", 1, false, 11);
                    closingFlag = true;
                    break;

                case 2:
                    GameCanvas2.showDialog(120, 140, 0, "任务已满！", 1, false, 11);
                    closingFlag = true;
                    break;

                case 3:
                    GameCanvas2.showDialog(120, 140, 0, "任务已领！", 1, false, 11);
                    closingFlag = true;
                    break;

                }
                break;
            case 1:
                String msg = "失去";
                for (int i = 0; i < Inventory.requirementTypes[itemIds[cursor]].length; i++) {
                    if (Inventory.requirementTypes[itemIds[cursor]][i] == 2) {
                        msg = (new StringBuffer()).append(msg).append(Inventory.requirementCounts[itemIds[cursor]][i]).append("个#").append(HerbTable.names[Inventory.requirementItems[itemIds[cursor]][i]]).append("#，").toString();
                        anyLost = true;
                    }
                }

                if (anyLost) {
                    GameCanvas2.showDialog(120, 159, 0, msg.substring(0, msg.length() - 2), 1, false, 11);
                } else {
                    GameCanvas2.showDialog(120, 159, 0, (new StringBuffer()).append("完成#").append(GameCanvas2.loadingSprite.textOf(4 * itemIds[cursor])).append("#|获得经验：#").append(Stats.expReward(itemIds[cursor], true)).append("#|获得金币：#").append(Stats.goldReward(itemIds[cursor], true)).append("#").toString(), 1, false, 16);
                    errorShown = true;
                }
                break;
            }
            break;
        default:
            break;
        }
    }

    private static void payForItem(byte id, int count) {
        player.gold -= (((HerbTable.prices[id] * (confirmShown ? 3 : 10)) / 10) * count);
        Bag.add(id, count);
    }

    private static void showBuyPrompt() {
        showList = false;
        switch (items[cursorIndex]) {
        default:
            break;
        case 0:
            showList = false;
            break;
        case 3:
            busy = true;
            switch (tabIndex) {
            default:
                break;

            case 0:
                GameCanvas2.showDialog(120, 159, 0, HerbTable.descriptions[1 + (cursor < 4 ? cursor : (cursor - 7) + 4)], 1, false, 11);
                break;

            case 1:
                GameCanvas2.showDialog(120, 159, 0, HerbTable.descriptions[Bag.slots[cursor]], 1, false, 11);
                break;
            }
            break;
        case 4:
            buyCount = 1;
            awaitingInput = true;
            GameCanvas2.showDialog(125, 159, 50, null, 0, false, 11);
            break;

        case 5:
            buyCount = Bag.count(Bag.slots[cursor]);
            awaitingInput = true;
            GameCanvas2.showDialog(125, 159, 50, null, 0, false, 11);
            break;
        }
    }

    private void activateSlot() {
        if (cursor < 0) {
            cursor = 0;
        } else {
            switch (tabIndex) {
            default:
                break;

            case 0: // For purchase
                if ((cursor < 4 || cursor < 11 && cursor >= 7) && isFlagSet2(cursor < 4 ? cursor : (cursor - 7) + 4)) {
                    showList = true;
                    cursorIndex = 1;
                    initList();
                    if (hasName((byte) (1 + (cursor < 4 ? cursor : (cursor - 7) + 4)))) {
                        appendItem((byte) 3);
                    }
                    appendItem((byte) 4);
                }
                break;

            case 1:// For sell
                if (Bag.slots[cursor] >= 0) {
                    showList = true;
                    cursorIndex = 0;
                    initList();
                    if (hasName(Bag.slots[cursor])) {
                        appendItem((byte) 3);
                        cursorIndex = 1;
                    }
                    if (HerbTable.sellPrices[Bag.slots[cursor]] > 0) {
                        appendItem((byte) 5);
                    }
                }
                break;
            }
        }
    }

    private void handleInput() {
        if (closeRequested) {
            switch (GameCanvas2.identity(Keys.pressedKey)) {
            default:
                break;

            case -6:
            case -5:
            case 53: // '5'
            case 103: // 'g'
                GameCanvas2.closeDialog();
                break;
            }
            return;
        }
        if (awaitingInput) {
            switch (GameCanvas2.identity(Keys.pressedKey)) {
            default:
                break;

            case -6:
            case -5:
            case 53: // '5'
            case 103: // 'g'
                awaitingInput = false;
                closeRequested = true;
                if (buyCount == 0) {
                    GameCanvas2.closeDialog();
                    break;
                }
                switch (tabIndex) {
                default:
                    break;
                case 0:
                    if ((buyCount * HerbTable.prices[1 + (cursor < 4 ? cursor : (cursor - 7) + 4)] * (confirmShown ? 3 : 10)) / 10 > player.gold) {
                        GameCanvas2.showDialog(125, 159, 50, "金币不足！", 1, false, 11);
                        break;
                    }
                    switch (Bag.canAdd((byte) (1 + (cursor < 4 ? cursor : (cursor - 7) + 4)), buyCount)) {
                    default:
                        GameCanvas2.showDialog(125, 159, 50, "该物品不能再拿了！", 1, false, 11);
                        break;

                    case -3:
                        GameCanvas2.showDialog(125, 159, 50, "背包已满，请清理背包！", 1, false, 11);
                        break;

                    case -1:
                        payForItem((byte) (1 + (cursor < 4 ? cursor : (cursor - 7) + 4)), buyCount);
                        GameCanvas2.showDialog(125, 159, 50, "购买成功！", 1, false, 16);
                        break;
                    }
                    break;

                case 1:
                    awaitingInput = false;
                    closeRequested = true;
                    byte itemId = Bag.slots[cursor];
                    int count = buyCount;
                    byte sameId = itemId;
                    player.gold += (HerbTable.sellPrices[sameId] * count);
                    Bag.remove(sameId, count);
                    GameCanvas2.showDialog(125, 159, 50, "成功卖出！", 1, false, 16);
                    break;
                }
                break;

            case -7:
                awaitingInput = false;
                closeRequested = true;
                GameCanvas2.closeDialog();
                break;
            }
            // Holding left/right changes the amount, faster after a few ticks.
            switch (GameCanvas2.identity(Keys.heldKey)) {
            default:
                break;

            case -4:
            case 54: // '6'
            case 104: // 'h'
                if (++holdTicks > 5) {
                    buyCount += 3;
                } else if (holdTicks % 2 == 0) {
                    buyCount++;
                }
                switch (tabIndex) {
                case 0:
                    if (buyCount > 99) {
                        buyCount = 99;
                        return;
                    }
                    return;
                case 1:
                    if (buyCount > Bag.count(Bag.slots[cursor])) {
                        buyCount = Bag.count(Bag.slots[cursor]);
                    }
                    return;
                default:
                    return;
                }

            case -3:
            case 52: // '4'
            case 102: // 'f'
                if (++holdTicks > 5) {
                    buyCount -= 3;
                } else if (holdTicks % 2 == 0) {
                    buyCount--;
                }
                if (buyCount < 0) {
                    buyCount = 0;
                    return;
                }
                break;

            case 268435455:
                holdTicks = 0;
                return;
            }
            return;
        }
        if (busy) {
            switch (GameCanvas2.identity(Keys.pressedKey)) {
            default:
                break;

            case -7:
            case -6:
            case -5:
            case 53: // '5'
            case 103: // 'g'
                GameCanvas2.closeDialog();
                break;
            }
            return;
        }
        if (showList) {
            if (checkMenuState() == 2) {
                showBuyPrompt();
            }
            switch (GameCanvas2.identity(Keys.pressedKey)) {
            default:
                break;

            case -2:
            case 56: // '8'
            case 98: // 'b'
                cursorIndex = Keys.next(cursorIndex, items.length, true);
                GameCanvas2.playScene(10, false);
                break;

            case -1:
            case 50: // '2'
            case 116: // 't'
                cursorIndex = Keys.previous(cursorIndex, items.length, true);
                GameCanvas2.playScene(10, false);
                break;

            case -7:
                showList = false;
                GameCanvas2.playScene(10, false);
                break;

            case -6:
            case -5:
            case 53: // '5'
            case 103: // 'g'
                showBuyPrompt();
                break;
            }
            return;
        }
        if (isNumericKey()) {
            if (GameCanvas2.identity(Keys.pressedKey) - 1001 != cursor) {
                cursor = GameCanvas2.identity(Keys.pressedKey) - 1001;
            } else {
                activateSlot();
            }
        }
        if (GameCanvas2.identity(Keys.pressedKey) >= 1101 && GameCanvas2.identity(Keys.pressedKey) <= 1102 && GameCanvas2.identity(Keys.pressedKey) - 1101 != tabIndex) {
            tabIndex = GameCanvas2.identity(Keys.pressedKey) - 1101;
            cursor = 0;
        }
        switch (GameCanvas2.identity(Keys.pressedKey)) {
        default:
            break;

        case -7:
            if (cursor < 0) {
                setValue(1);
            } else {
                cursor = -1;
            }
            break;

        case -6:
        case -5:
        case 53: // '5'
        case 103: // 'g'
            activateSlot();
            break;

        case -4:
        case 54: // '6'
        case 104: // 'h'
            if (cursor < 0) {
                tabIndex = Keys.next(tabIndex, 2, true);
            } else if (cursor % 7 == 6) {
                cursor -= 6;
            } else {
                cursor++;
            }
            break;

        case -3:
        case 52: // '4'
        case 102: // 'f'
            if (cursor < 0) {
                tabIndex = Keys.previous(tabIndex, 2, true);
            } else if (cursor % 7 == 0) {
                cursor += 6;
            } else {
                cursor--;
            }
            break;

        case -2:
        case 56: // '8'
        case 98: // 'b'
            if (cursor < 0) {
                cursor = 0;
            } else if ((cursor += 7) >= 35) {
                cursor = cursor % 7;
            }
            GameCanvas2.playScene(9, true);
            break;

        case -1:
        case 50: // '2'
        case 116: // 't'
            if (cursor >= 0) {
                cursor -= 7;
            }
            GameCanvas2.playScene(9, true);
            break;
        }
    }

    public static void purchaseSelected() {
        closeRequested = true;
        switch (tabIndex) {
        default:
            break;
        case 0:
            if (cursor > 0) {
                if (((HerbTable.prices[9 + cursor] * (confirmShown ? 3 : 10)) / 10) > player.gold) {
                    GameCanvas2.showDialog(120, 80, 0, "金币不足！", 1, false, 11);
                    return;
                }
                if (isFlagSet2(cursor + (tabIndex << 2) - 1)) {
                    if (hasKeyItem((byte) (9 + cursor))) {
                        switch (Bag.canAdd((byte) (9 + cursor), 1)) {
                        default:
                            GameCanvas2.showDialog(120, 80, 0, "该物品不能再拿了！", 1, false, 11);
                            return;

                        case -3:
                            GameCanvas2.showDialog(120, 80, 0, "背包已满，请清理背包！", 1, false, 11);
                            return;

                        case -1:
                            payForItem((byte) (9 + cursor), 1);
                            GameCanvas2.showDialog(120, 80, 0, "购买成功！请到$料理师傅$处，解锁该料理！", 1, false, 16);
                            return;

                        }
                    }
                } else {
                    GameCanvas2.showDialog(120, 80, 0, "请勿越级升级。", 1, false, 11);
                    return;
                }
            } else {
                GameCanvas2.showDialog(120, 80, 0, "暂时不能购买！", 1, false, 11);
                return;
            }
            break;
        case 1:
            if (cursor > 0) {
                if (((HerbTable.prices[13 + cursor] * (confirmShown ? 3 : 10)) / 10) > player.gold) {
                    GameCanvas2.showDialog(120, 80, 0, "金币不足！", 1, false, 11);
                    return;
                }
                if (isFlagSet2(cursor + (tabIndex << 2) - 1)) {
                    if (hasKeyItem((byte) (13 + cursor))) {
                        switch (Bag.canAdd((byte) (13 + cursor), 1)) {
                        default:
                            GameCanvas2.showDialog(120, 80, 0, "该物品不能再拿了！", 1, false, 11);
                            return;

                        case -3:
                            GameCanvas2.showDialog(120, 80, 0, "背包已满，请清理背包！", 1, false, 11);
                            return;

                        case -1:
                            payForItem((byte) (13 + cursor), 1);
                            GameCanvas2.showDialog(120, 80, 0, "购买成功！请到$料理师傅$处，解锁该料理！", 1, false, 16);
                            return;

                        }
                    }
                } else {
                    GameCanvas2.showDialog(120, 80, 0, "请勿越级升级。", 1, false, 11);
                    return;
                }
            } else {
                GameCanvas2.showDialog(120, 80, 0, "暂时不能购买！", 1, false, 11);
                return;
            }
            break;
        case 2:
        case 3:
        case 4:
            if (cursor > 0) {
                if (levels[(tabIndex - 2)] == cursor) {
                    if (((expThresholds[(cursor)] * (confirmShown ? 3 : 10)) / 10) > player.gold) {
                        GameCanvas2.showDialog(120, 80, 0, "金币不足！", 1, false, 11);
                    } else {
                        setToolLevel((byte) (tabIndex - 2), (byte) (cursor + 1));
                        player.gold -= expThresholds[(cursor)] * (confirmShown ? 3 : 10) / 10;
                        GameCanvas2.showDialog(120, 80, 0, "升级成功！", 1, false, 16);
                        return;
                    }
                    return;
                }
                GameCanvas2.showDialog(120, 80, 0, "请勿越级升级。", 1, false, 11);
                return;
            } else {
                GameCanvas2.showDialog(120, 80, 0, "暂时不能购买！", 1, false, 11);
                return;
            }
        }
        return;
    }

    private static void showUpgradePrompt() {
        showList = false;
        switch (items[cursorIndex]) {
        default:
            break;
        case 0:
            showList = false;
            break;
        case 3:
            busy = true;
            switch (tabIndex) {
            default:
                break;

            case 0:
                GameCanvas2.showDialog(120, 80, 0, HerbTable.descriptions[9 + cursor], 1, false, 11);
                break;

            case 1:
                GameCanvas2.showDialog(120, 80, 0, HerbTable.descriptions[13 + cursor], 1, false, 11);
                break;

            case 2:
            case 3:
            case 4:
                int durability = 0;
                switch (cursor) {
                default:
                    break;

                case 0:
                    durability = 8;
                    break;
                case 1:
                    durability = 24;
                    break;
                case 2:
                    durability = 40;
                    break;
                case 3:
                    durability = 80;
                    break;
                }
                GameCanvas2.showDialog(120, 80, 0, (new StringBuffer()).append("升级为").append(herbNames[cursor]).append(gatherNames[(tabIndex - 2)]).append("工具，单次采集量").append(1 + cursor).append("-").append(3 + cursor).append("个，耐久度：").append(durability).toString(), 1, false, 11);
                break;
            }
            break;

        case 4:
        case 19:
            finished = true;
            GameCanvas2.menuChoice = 1;
            GameCanvas2.showDialog(120, 80, 0, (new StringBuffer()).append("需花费").append((((tabIndex > 1 ? expThresholds[(cursor)] : HerbTable.prices[tabIndex == 0 ? 9 + cursor : 13 + cursor]) * (confirmShown ? 3 : 10)) / 10)).append("金币").toString(), 2, false, 11);
            break;

        }
    }

}
