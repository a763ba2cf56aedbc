package game;

import app.hero.Bag;
import app.hero.HerbTable;
import data.Player;
import data.QuestLog;
import engine.core.gfx.Painter;
import engine.core.ui.Panel;

import javax.microedition.lcdui.Graphics;

public final class DialogScreen {
    public static byte screenMode = 0;
    public static int prevScreen;
    public static int selectedItem = -1;
    public Panel panel;
    public static Player player;
    public static Player[] partyMembers = new Player[30];
    public static int partyCount;
    public static int fixid;
    public static int scrollOffset;
    public static int listSize;
    public static int number;
    public static int lastKey = -1;
    public static boolean paused;
    public static boolean busy;
    private static boolean discounted;
    public static boolean confirmed;
    public static boolean closing;
    public static boolean opening;
    public static boolean dirty;
    // Ingredient item ids for each herb recipe
    private static byte[][] herbRecipes = {{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    private static byte[][] herbRecipeAmounts = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
    // Ingredient item ids for each equipment recipe; the last column is the equipment kind
    private static byte[][] equipRecipes = {{29, 30, 31, 8}, {29, 30, 32, 9}, {29, 30, 33, 10}, {29, 30, 34, 11}};
    private static byte[] equipRecipeAmounts = {1, 1, 1, 1};
    public static boolean rewardPrompt;
    public static boolean submitPrompt;
    public static boolean acceptPrompt;
    public static boolean abandonPrompt;
    public static boolean craftPrompt;
    public static int anim;
    private static int scrollStep;
    private static String scrollText = "";
    private static boolean scrollBack;
    public static int listTop;
    private static int questCount;
    public static byte[] questIds;
    public static byte[] equipLevels;
    public static final String[] equipNames;
    private static int[] tierPrices;
    private static byte[] menuOptions;
    public static boolean confirmPrompt;
    public static boolean quantityPrompt;
    public static boolean noticePrompt;
    public static boolean upgradePrompt;
    public static boolean menuOpen;
    private static int tab;
    private static final String[] questTabNames;
    private static int textWidth;

    private void drawSynthesisDialog(Graphics graphics) {
        update(true);
        drawBox(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        graphics.drawImage(GameCanvas2.iconSprite.getImage(38 + anim), 95, 72, 3);
        drawText(HerbTable.names[1 + anim], 95 + GameCanvas2.iconSprite.getImage(38 + anim).getWidth() / 2 + 1, 63, 20, 12445945);
        Painter.graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 115, 100, 3);
        drawCountBar(115, 100, GameCanvas2.fpSprite.getImage(32).getWidth() + GameCanvas2.fpSprite.getImage(2).getWidth() + 2);
        drawNumber(GameCanvas2.fpSprite.getImage(57), number, 108, 97, 7, 0, true);
        int areaHeight = 63;
        int areaY = 120;
        int areaX = 82;
        Painter.drawRegion(GameCanvas2.fpSprite.getImage(11), 82, 120, 0, 0, 320, GameCanvas2.fpSprite.getImage(11).getHeight() - 10);
        Painter.graphics.setClip(82, 120, 320, 53);
        int tileCount = (63 - (GameCanvas2.fpSprite.getImage(11).getHeight() - 10) - 10) / 10 + 1;
        for (int tile = 0; tile < tileCount; tile++) {
            Painter.drawRegion(GameCanvas2.fpSprite.getImage(11), 82, 120 + (GameCanvas2.fpSprite.getImage(11).getHeight() - 10) + tile * 10, 0,
                    GameCanvas2.fpSprite.getImage(11).getHeight() - 20, 320, 10);
        }
        Painter.graphics.setClip(0, 0, 320, 240);
        Painter.drawRegion(GameCanvas2.fpSprite.getImage(11), 82, 173, 0, GameCanvas2.fpSprite.getImage(11).getHeight() - 10, 320, 10);
        graphics.drawImage(GameCanvas2.fpSprite.getImage(102), 92, 122, 20);
        int labelHeight = GameCanvas2.fpSprite.getImage(102).getHeight();
        if (anim < 4) {
            for (int slot = 0; slot < 3; slot++) {
                graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 105 + slot * 40, 161, 3);
                drawItemIcon(105 + slot * 40, 161, herbRecipes[anim][slot]);
                drawTag(105 + slot * 40, 160 - GameCanvas2.fpSprite.getImage(32).getHeight() / 2 - labelHeight, herbRecipes[anim][slot]);
                drawAmount(105 + slot * 40, 161 + GameCanvas2.fpSprite.getImage(32).getHeight() / 2 + 1, number * herbRecipeAmounts[anim][slot], Bag.colorOf(herbRecipes[anim][slot]));
            }
        } else {
            for (int slot = 0; slot < 4; slot++) {
                graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 105 + slot * 40, 161, 3);
                if (slot < 3) {
                    drawItemIcon(105 + slot * 40, 161, equipRecipes[anim - 4][slot]);
                    drawTag(105 + slot * 40, 160 - GameCanvas2.fpSprite.getImage(32).getHeight() / 2 - labelHeight, equipRecipes[anim - 4][slot]);
                    drawAmount(105 + slot * 40, 161 + GameCanvas2.fpSprite.getImage(32).getHeight() / 2 + 1, number * equipRecipeAmounts[slot], Bag.colorOf(equipRecipes[anim - 4][slot]));
                } else {
                    byte product = equipRecipes[anim - 4][3];
                    int iconY = 161;
                    int iconX = 225;
                    switch (product) {
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            Painter.graphics.drawImage(GameCanvas2.iconSprite.getImage(product + 21 - 8), 225, 161, 3);
                            break;
                        default:
                            break;
                    }
                    int labelY = 160 - GameCanvas2.fpSprite.getImage(32).getHeight() / 2 - labelHeight;
                    byte productKind = equipRecipes[anim - 4][3];
                    int labelTop = labelY;
                    int labelX = 225;
                    int rowHeight = GameCanvas2.fpSprite.getImage(102).getHeight();
                    switch (productKind) {
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            Painter.drawRegion(GameCanvas2.fpSprite.getImage(52), 225 - GameCanvas2.fpSprite.getImage(52).getWidth() / 2, labelTop, 0, rowHeight * (productKind - 8),
                                    320, rowHeight);
                            break;
                        default:
                            break;
                    }
                    drawAmount(225, 161 + GameCanvas2.fpSprite.getImage(32).getHeight() / 2 + 1, number * equipRecipeAmounts[3], Bag.equipColorOf(equipRecipes[anim - 4][3]));
                }
            }
        }
        if (craftPrompt) {
            GameCanvas2.updateDialog();
        }
    }

    // Highlight bar behind the selected row, drawn twice with the second half mirrored
    private static void drawSelectionBar(int top) {
        Painter.graphics.setClip(107, 64 + 22 * (fixid - top), GameCanvas2.fpSprite.getImage(28).getWidth() << 1, 20);
        Painter.graphics.drawImage(GameCanvas2.fpSprite.getImage(28), 107, 74 + 22 * (fixid - top), 6);
        Painter.drawFlipped(GameCanvas2.fpSprite.getImage(28), 107 + GameCanvas2.fpSprite.image.getWidth(), 74 + 22 * (fixid - top), 6);
        Painter.graphics.setClip(0, 0, 320, 240);
    }

    private void drawQuestList() {
        update(true);
        drawBox(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawTitle(17, 30);
        drawScrollBar(fixid < 0 ? 0 : fixid, 234, 68, 112, tab == 0 ? QuestLog.availableCount : tab == 1 ? QuestLog.acceptedCount : QuestLog.finishedCount, false);
        if (questCount <= 0) {
            drawText("\u6682\u65e0\u4efb\u52a1", 160, 100, 17, 16777215);
        } else {
            drawSelectionBar(DialogScreen.listTop);
            for (int row = DialogScreen.listTop; row < DialogScreen.listTop + 5 && row < questCount; row++) {
                int icon;
                drawStatusIcon((byte) (icon = tab == 0 ? 3 : tab == 2 ? 1 : QuestLog.isComplete((int) questIds[row], true) ? 1 : 2), 82,
                        74 + 22 * (row - DialogScreen.listTop), false, tab == 1 && icon == 1);
                Painter.graphics.drawImage(GameCanvas2.fpSprite.getImage(82), 95, 74 + 22 * (row - DialogScreen.listTop), 3);
                drawScrollingText(GameCanvas2.loadingSprite.textOf(4 * questIds[row]), 107 + (fixid == row ? 10 : 0), 65 + 22 * (row - DialogScreen.listTop), 20,
                        fixid == row ? 16777215 : 5105387, 100, fixid == row);
            }
        }
        drawBox(2, 74, 220, 172, 20);
        drawText(questTabNames[tab], 160, 221, 17, 16312067);
        if (menuOpen) {
            placeMenu(427, 74 + 22 * (fixid - DialogScreen.listTop) - 9, menuOptions.length);
            drawMenuBack();
            drawMenuFrame();
            for (int option = 0; option < menuOptions.length; option++) {
                drawMenuItem(option);
            }
        }
        if (acceptPrompt || abandonPrompt || submitPrompt || rewardPrompt) {
            GameCanvas2.updateDialog();
        }
    }

    private void drawBagScreen(Graphics graphics) {
        update(true);
        drawBox(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawTitle(18, 30);
        drawMoney(player.money, 94, 61);
        if (fixid >= 0) {
            switch (tab) {
                case 0:
                    {
                        if (fixid >= 4 && (fixid >= 11 || fixid < 7) || !isPurchased(fixid < 4 ? fixid : fixid - 7 + 4)) {
                            break;
                        }
                        int price = HerbTable.costs[1 + (fixid < 4 ? fixid : fixid - 7 + 4)] * (discounted ? 3 : 10) / 10 * (quantityPrompt ? DialogScreen.number : 1);
                        drawPrice(price, 236 - (digitCount(price, true) - 2 < 0 ? 0 : digitCount(price, true) - 2) * 7, 61);
                        break;
                    }
                case 1:
                    if (fixid < Bag.count && HerbTable.sellPrices[Bag.items[fixid]] > 0) {
                        int price = HerbTable.sellPrices[Bag.items[fixid]] * (quantityPrompt ? DialogScreen.number : 1);
                        drawPrice(price, 236 - (digitCount(price, true) - 2 < 0 ? 0 : digitCount(price, true) - 2) * 7, 61);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 7; col++) {
                graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 94 + col * 22, 85 + row * 21, 3);
                switch (tab) {
                    case 0:
                        if (row * 7 + col >= 4 && (row != 1 || col >= 4) || !isPurchased(row * 7 + col < 4 ? row * 7 + col : col + 4)) {
                            break;
                        }
                        if (row * 7 + col < 4) {
                            graphics.drawImage(GameCanvas2.iconSprite.getImage(38 + (row * 7 + col < 4 ? row * 7 + col : col + 4)), 94 + col * 22,
                                    85, 3);
                            break;
                        }
                        graphics.drawImage(GameCanvas2.iconSprite.getImage(38 + (row * 7 + col < 4 ? row * 7 + col : col + 4)), 94 + col * 22, 106,
                                3);
                        break;
                    case 1:
                        if (row * 7 + col < Bag.count) {
                            graphics.drawImage(GameCanvas2.iconSprite.getImage(getFrame(Bag.items[row * 7 + col])), 94 + col * 22, 85 + row * 21, 3);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (fixid >= 0) {
            drawCursor(94 + 22 * (fixid % 7), 85 + 21 * (fixid / 7));
            switch (tab) {
                case 0:
                    if (fixid >= 4 && (fixid >= 11 || fixid < 7) || !isPurchased(fixid < 4 ? fixid : fixid - 7 + 4)) {
                        break;
                    }
                    drawBox(2, 74, 220, 172, 20);
                    drawText(HerbTable.names[1 + (fixid < 4 ? fixid : fixid - 7 + 4)], 160, 221, 17, 16312067);
                    break;
                case 1:
                    if (Bag.items[fixid] >= 0) {
                        drawBox(2, 74, 220, 172, 20);
                        drawText(HerbTable.names[Bag.items[fixid]], 160, 223, 17, 16312067);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 7; col++) {
                switch (tab) {
                    case 1:
                        if (row * 7 + col < Bag.count && HerbTable.stackable[Bag.items[row * 7 + col]]) {
                            drawNumber(GameCanvas2.fpSprite.getImage(55), Bag.amounts[row * 7 + col],
                                    94 + GameCanvas2.fpSprite.getImage(32).getWidth() / 2
                                    - digitCount(Bag.amounts[row * 7 + col], true) * (GameCanvas2.fpSprite.getImage(55).getWidth() / 10) + col * 22,
                                    85 + GameCanvas2.fpSprite.getImage(32).getHeight() / 2 - GameCanvas2.fpSprite.getImage(55).getHeight() + row * 21,
                                    GameCanvas2.fpSprite.getImage(55).getWidth() / 10, 0, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (menuOpen) {
            placeMenuAtCell(fixid / 7, fixid % 7, menuOptions.length);
            drawMenuBack();
            drawMenuFrame();
            for (int option = 0; option < menuOptions.length; option++) {
                drawMenuItem(option);
            }
        }
        if (confirmPrompt || noticePrompt) {
            GameCanvas2.updateDialog();
        }
        if (quantityPrompt && GameCanvas2.updateDialog()) {
            String name = HerbTable.names[tab == 0 ? 1 + (fixid < 4 ? fixid : fixid - 7 + 4) : (int) Bag.items[fixid]];
            int textX = (320 - Painter.font.stringWidth(name)) / 2 - 10;
            int textY = GameCanvas2.panelY - GameCanvas2.panelHeight + 20;
            Painter.graphics.drawImage(GameCanvas2.iconSprite.getImage(tab == 0 ? getFrame((byte) (1 + (fixid < 4 ? fixid : fixid - 7 + 4))) : getFrame(Bag.items[fixid])), textX, textY, 6);
            drawText(HerbTable.names[tab == 0 ? 1 + (fixid < 4 ? fixid : fixid - 7 + 4) : (int) Bag.items[fixid]],
                    textX + GameCanvas2.iconSprite.getImage(tab == 0 ? getFrame((byte) (1 + (fixid < 4 ? fixid : fixid - 7 + 4))) : getFrame(Bag.items[fixid])).getWidth() + 1, textY - 9, 20, 12445945);
            int boxY = GameCanvas2.panelY - 10;
            Painter.graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 160, boxY, 3);
            drawCountBar(160, boxY, GameCanvas2.fpSprite.getImage(32).getWidth() + GameCanvas2.fpSprite.getImage(2).getWidth() + 2);
            drawNumber(GameCanvas2.fpSprite.getImage(57), DialogScreen.number, 153, boxY - 3, 7, 0, true);
            drawTag(GameCanvas2.panelX + 4, GameCanvas2.panelY + GameCanvas2.panelHeight - 3, 36);
            drawTagRight(320 - GameCanvas2.panelX - 4, GameCanvas2.panelY + GameCanvas2.panelHeight - 3, 40);
        }
    }

    // Draws text clipped to maxWidth; when scroll is set, overlong text slides back and forth
    private static void drawScrollingText(String text, int x, int y, int anchor, int color, int maxWidth, boolean scroll) {
        if ((anchor & 4) != 4 && (anchor & 1) != 1 && (anchor & 8) != 8) {
            return;
        }
        if (text == null) {
            return;
        }
        if (text.length() < 1) {
            return;
        }
        if ((textWidth = Painter.font.stringWidth(text)) > maxWidth) {
            if (!text.equals(DialogScreen.scrollText) && scroll) {
                DialogScreen.scrollText = text;
                scrollStep = 0;
                scrollBack = false;
            }
            int clipOffset = 0;
            int textOffset = 0;
            if ((anchor & 8) == 8) {
                textOffset = (clipOffset = -maxWidth) + textWidth;
            } else if ((anchor & 1) == 1) {
                textOffset = (clipOffset = -maxWidth / 2) + textWidth / 2;
            }
            Painter.graphics.setClip(x + clipOffset, (anchor & 0x10) == 16 ? y : y - 18 - 2, maxWidth, 22);
            drawText(text, x - (scroll ? scrollStep << 1 : 0) + textOffset, y, anchor, color);
            Painter.graphics.setClip(0, 0, 320, 240);
            if (scroll) {
                if (scrollBack) {
                    if (--scrollStep < 0) {
                        scrollBack = !scrollBack;
                        return;
                    }
                } else if (++scrollStep << 1 > textWidth - maxWidth) {
                    scrollBack = !scrollBack;
                }
            }
            return;
        }
        drawText(text, x, y, anchor, color);
    }

    private static void drawLockedSlot(int row) {
        Painter.graphics.drawImage(GameCanvas2.fpSprite.getImage(40), 94, 95 + row * 21, 3);
        drawLockedText(114, 104 - GameCanvas2.fpSprite.getImage(23).getHeight() + row * 21, fixid == row);
    }

    private void drawShopScreen(Graphics graphics) {
        update(true);
        drawBox(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawTitle(19, 30);
        drawScrollBar(fixid, 234, 78, 102, 4, false);
        drawMoney(player.money, 94, 61);
        int price = 0;
        switch (tab) {
            case 0:
            case 1:
                if (!isPurchased(fixid + (tab << 2)) && !isAvailable((byte) (9 + (tab << 2) + fixid))) {
                    break;
                }
                price = HerbTable.costs[9 + (tab << 2) + fixid] * (discounted ? 3 : 10) / 10;
                break;
            case 2:
            case 3:
            case 4:
                if (!isTierUnlocked((byte) (fixid + 1)) && equipLevels[tab - 2] < fixid + 1) {
                    break;
                }
                price = tierPrices[fixid] * (discounted ? 3 : 10) / 10;
                break;
            default:
                break;
        }
        if (price > 0) {
            drawPrice(price, 236 - (digitCount(price, true) - 2 < 0 ? 0 : digitCount(price, true) - 2) * 7, 61);
        }
        for (int slot = 0; slot < 4; slot++) {
            graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 94, 95 + slot * 21, 3);
        }
        for (int slot = 0; slot < 4; slot++) {
            switch (tab) {
                case 0:
                case 1:
                    if (!isPurchased(slot + (tab << 2)) && !isAvailable((byte) (9 + (tab << 2) + slot))) {
                        drawLockedSlot(slot);
                        break;
                    }
                    graphics.drawImage(GameCanvas2.iconSprite.getImage(getFrame((byte) (9 + (tab << 2) + slot))), 94, 95 + slot * 21, 3);
                    drawScrollingText(new StringBuffer().append(HerbTable.names[9 + (tab << 2) + slot])
                            .append(isPurchased(slot + (tab << 2)) ? "\uff08\u552e\u7f44\uff09" : "").toString(), 114, 104 + slot * 21,
                            36, fixid == slot ? 16777215 : 9673129, 105, fixid == slot);
                    break;
                case 2:
                case 3:
                case 4:
                    {
                        if (!isTierUnlocked((byte) (slot + 1)) && equipLevels[tab - 2] < slot + 1) {
                            drawLockedSlot(slot);
                            break;
                        }
                        byte tier = -1;
                        if (slot > 0) {
                            tier = (byte) (21 + 3 * (tab - 2) + slot - 1);
                        }
                        graphics.drawImage(GameCanvas2.iconSprite.composeImage(0 + (tab - 2), tier), 94, 95 + slot * 21, 3);
                        drawScrollingText(new StringBuffer().append("\u94c1\u94dc\u94f6\u91d1".substring(slot, slot + 1)).append(equipNames[tab - 2])
                                .append(equipLevels[tab - 2] >= slot + 1
                                ? slot == 0 ? "\uff08\u5df2\u6709\uff09" : "\uff08\u5df2\u5347\u7ea7\uff09" : "")
                                .toString(), 114, 104 + slot * 21, 36, fixid == slot ? 16777215 : 9673129, 105, fixid == slot);
                        break;
                    }
                default:
                    break;
            }
        }
        drawCursor(94, 95 + 21 * fixid);
        if (menuOpen) {
            placeMenuAtCell((byte) fixid, 0, menuOptions.length);
            drawMenuBack();
            drawMenuFrame();
            for (int option = 0; option < menuOptions.length; option++) {
                drawMenuItem(option);
            }
        }
        if (confirmPrompt || noticePrompt || upgradePrompt) {
            GameCanvas2.updateDialog();
        }
    }

    private void drawMenuScreen() {
        update(true);
        placeMenu(130, 120, menuOptions.length);
        drawMenuBack();
        drawMenuFrame();
        for (int option = 0; option < menuOptions.length; option++) {
            drawMenuItem(option);
        }
    }

    private void drawDialogOnly() {
        update(true);
        GameCanvas2.updateDialog();
    }
}
