package game;

import engine.view.draw.DialogStyle;
import engine.view.draw.GameCanvas2;
import app.level.LevelMap;
import app.hero.Device;
import app.hero.HerbTable;
import app.hero.Hero2;
import app.hero.IconSet;
import app.hero.ImageSet;
import app.hero.Inventory;
import res.pack.ImagePack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen {
    public static byte mode = 0;
    public static int state;
    public static int focusIndex = -1;
    public static GameContext game;
    public LevelMap renderer;
    public static Hero2 player;
    public static Hero2 partner;
    public static Hero2[] itemSlots = new Hero2[30];
    public static int frameIndex;
    private static Image iconImage;
    public static ImageSet[] effects = new ImageSet[30];
    public static int effectCount;
    public static int cursor;
    private static boolean detailShown;
    public static int focusedRow = -1;
    public static int scrollX;
    public static int scrollY;
    public static int buyCount;
    public static boolean craftOpen;
    public static int selectedCraftIdx = -1;
    public static boolean bankOpen;
    public static boolean escaped;
    private boolean flagAnimating;
    private byte direction;
    private int anchorX2;
    private int anchorY;
    private int anchorSize;
    private byte direction2;
    private String dialogText = null;
    public static boolean failed;
    public static boolean bankConfirmPending;
    private static boolean fading;
    private static int fadeStep;
    public static boolean detailOpen;
    public static boolean closeRequested;
    public static int blinkTimer;
    public static boolean dialogPending;
    private static byte[][] classMatrixA = {{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    public static boolean bankDepositMode;
    public static boolean finished;
    private boolean animating;
    private static int difficulty2;
    private int cursorX2;
    private int cursorY2;
    private static int battleTurn;
    private static byte[] items;
    public static boolean displaySelectedIdx;
    public static boolean archiveUnlocked;
    public static boolean showList;
    public static boolean busy2;
    public static String message;
    private static final int[] cardPosA;
    private static final int[] cardPosB;
    private static final int[] cardPosC;
    private static final int[] cardPosD;
    private static Vector lineBuffer;
    public static boolean canInteract;
    private int listPage = 1;
    private int listSub = 0;
    private static int rowY;
    private static int rowWidth;
    private static String[] markers;
    private static int[] markerColors;

    private void drawTaskList() {
        GameContext.beginOverlay();
        this.update(true);
        tileTranslucentImage(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawSlotIcons(14, 30);
        drawSlider(cursor < 0 ? 0 : cursor, 234, 68, 112, Inventory.taskCount, false);
        if (Inventory.activeTaskCount() <= 0) {
            drawTextAt("\u6682\u65e0\u4efb\u52a1", 160, 100, 17, 16777215);
            return;
        }
        if (cursor >= 0) {
            drawHighlight(0);
        }
        for (int idx = Inventory.taskIds[0] < 0 ? 1 : 0; idx < Inventory.taskCount + (Inventory.taskIds[0] < 0 ? 1 : 0); ++idx) {
            drawCounter(idx == 0 ? (Inventory.isTaskDone((int) Inventory.taskIds[idx], false) ? (byte) 1 : (byte) 2) : (Inventory.isTaskDone((int) Inventory.taskIds[idx], true) ? (byte) 1 : (byte) 2), 82, 74 + 22 * (idx - (Inventory.taskIds[0] < 0 ? 1 : 0)), false, false);
            GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(81 + (idx > 0 ? 1 : 0)), 95, 74 + 22 * (idx - (Inventory.taskIds[0] < 0 ? 1 : 0)), 3);
            if (idx == 0) {
                drawClippedText(GameContext.mainQuestText.getText(4 * Inventory.taskIds[idx]), 107 + (cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0) ? 10 : 0), 65 + 22 * (idx - (Inventory.taskIds[0] < 0 ? 1 : 0)), 20, cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0) ? 16777215 : 5105387, 100, cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0));
                continue;
            }
            drawClippedText(GameContext.sideQuestText.getText(4 * Inventory.taskIds[idx]), 107 + (cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0) ? 10 : 0), 65 + 22 * (idx - (Inventory.taskIds[0] < 0 ? 1 : 0)), 20, cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0) ? 16777215 : 5105387, 100, cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0));
        }
        if (showList) {
            showPopupAt(427, 74 + 22 * cursor - 9, items.length);
            drawCursor();
            setListY();
            for (int idx = 0; idx < items.length; ++idx) {
                drawListRow(idx);
            }
        }
    }

    private static int getFrame(byte type) {
        switch (HerbTable.categoryOf(type)) {
            case 1:
                return type + 37;
            case 3:
                return type + 37;
            case 2:
                return type + 37;
            case 4:
                return 25;
            case 5:
                return 25;
            case 6:
                return type + 3 - 17;
            case 7:
                return type + 15 - 29;
            case 8:
                return 21 + (type - 35) / 4;
            case 12:
                return 57;
            case 10:
                return 21 + (type - 35) / 4;
            case 9:
                return 21 + (type - 35) / 4;
            default:
                return 57;
            case 11:
                return 21 + (type - 35) / 4;
            case 13:
                return 57;
        }
    }

    private void drawBadge(int x, int y, int extra) {
        drawNumber(GameContext.uiImages.getFrameImage(42, (byte) 30), x, y - countDigits(x, true) * 7, 67, 7, 0, false);
        GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(49), y - 1 - GameContext.uiImages.getImage(49).getWidth() - countDigits(x, true) * 7, 61, 20);
    }

    private static void drawRankBadge(int x, int y, int extra) {
        drawNumber(GameContext.uiImages.getFrameImage(42, (byte) 30), x, 94, 67, 7, 0, false);
        GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(49), 93 - GameContext.uiImages.getImage(49).getWidth(), 61, 20);
    }

    public static void drawRoundBar(int x, int y, int w, int height, int pad, int borderColor, int fillColor) {
        GameCanvas2.graphics.setColor(fillColor);
        GameCanvas2.graphics.fillRoundRect(x, y, 4, height, 0, 0);
        GameCanvas2.graphics.setColor(borderColor);
        GameCanvas2.graphics.drawRoundRect(x, y, 4, height, 0, 0);
    }

    private static boolean isMenuState() {
        if (GameContext.screenId == 3 || GameContext.screenId == 16 || DialogScreen.state == 60)
            return true;
        return false;
    }

    public static void drawMarkedText(String text, int x, int y, int color, int maxWidth, byte aid) {
        int savedColor = color;
        battleTurn = color;
        for (int pos = 0; pos < text.length(); ++pos) {
            int found = 0;
            String piece = text.substring(pos, pos + 1);
            int idx = 0;
            color = savedColor;
            String target = piece;
            while (idx < markers.length) {
                if (target.equals(markers[idx])) {
                    // a marker switches to its own color; the same marker again switches back
                    if (!isMenuState() || !markers[idx].equals("#") && !markers[idx].equals("@")) {
                        if (battleTurn == markerColors[idx])
                            battleTurn = color;
                        else battleTurn = markerColors[idx];
                        found = 1;
                    }
                    break;
                }
                ++idx;
            }
            if (found != 0) continue;
            if (pos == text.length() - 1) {
                drawOutlinedText(GameCanvas2.graphics, text.substring(pos, pos + 1), x, y, 20, battleTurn, 4011857, aid);
                break;
            }
            int next = pos + 1;
            while (next < text.length()) {
                boolean matched = false;
                int k = 0;
                while (k < markers.length) {
                    matched = text.substring(next, next + 1).equals(markers[k]);
                    if (matched || next == text.length() - 1) {
                        found = 1;
                        drawOutlinedText(GameCanvas2.graphics, text.substring(pos, next), x, y, 20, battleTurn, 4011857, aid);
                        String seg = text.substring(pos, next);
                        x += GameCanvas2.font.stringWidth(seg);
                        pos = next - 1;
                        break;
                    }
                    ++k;
                }
                if (found != 0)
                    break;
                ++next;
            }
        }
    }

    public static int textWidth(String text) {
        return GameCanvas2.font.stringWidth(text);
    }

    public static String[] wrapText(String text, char separator, int maxWidth) {
        int length;
        GameContext.textScroll = 0;
        int pos = 0;
        int lineStart = 0;
        int lineWidth = 0;
        length = text.length();
        if (lineBuffer == null)
            lineBuffer = new Vector();
        lineBuffer.removeAllElements();
        while (true) {
            while (pos < length) {
                char charAt = text.charAt(pos);
                boolean isMarker = false;
                int k = 0;
                while (k < markers.length) {
                    if (String.valueOf(charAt).equals(markers[k])) {
                        isMarker = true;
                        break;
                    }
                    ++k;
                }
                if (!isMarker) {
                    lineWidth += GameCanvas2.font.charWidth(charAt);
                }
                if (charAt == '|' || charAt == '\n') {
                    lineBuffer.addElement(text.substring(lineStart, pos));
                    lineWidth = 0;
                    ++pos;
                    lineStart = pos;
                    continue;
                }
                if (lineWidth > maxWidth) {
                    lineBuffer.addElement(text.substring(lineStart, pos));
                    lineWidth = GameCanvas2.font.charWidth(charAt);
                    lineStart = pos++;
                    continue;
                }
                ++pos;
            }
            lineBuffer.addElement(text.substring(lineStart, pos));
            String[] lines = new String[length = lineBuffer.size()];
            for (int j = 0; j < length; ++j)
                lines[j] = (String) lineBuffer.elementAt(j);
            // a line left with an open marker gets it closed and reopened on the next line
            length = 0;
            while (length < lines.length) {
                if (countKnownChars(lines[length]) % 2 == 1 && (!isMenuState() || !markers[lastKnownCharIndex(lines[length])].equals("#") && !markers[lastKnownCharIndex(lines[length])].equals("@"))) {
                    lines[length] = new StringBuffer().append(lines[length]).append(markers[lastKnownCharIndex(lines[length])]).toString();
                    if (length < lines.length - 1)
                        lines[length + 1] = new StringBuffer().append(markers[lastKnownCharIndex(lines[length])]).append(lines[length + 1]).toString();
                }
                ++length;
            }
            lineBuffer.removeAllElements();
            lineBuffer = null;
            System.gc();
            return lines;
        }
    }

    public static void drawTextAt(String text, int x, int y, int anchor, int color) {
        GameCanvas2.graphics.setColor(color);
        GameCanvas2.graphics.drawString(text, x, y, anchor);
    }

    public static void drawNumber(Image image, int value, int x, int y, int digitWidth, int gap, boolean pad) {
        if (value < 0) value = 0;
        String digits = new StringBuffer().append(pad && value < 10 ? "0" : "").append(value).toString();
        for (int idx = 0; idx < digits.length(); ++idx) {
            GameCanvas2.drawRegion(image, x, y, Integer.parseInt(new StringBuffer().append(digits.charAt(idx)).append("").toString()) * digitWidth, 0, digitWidth, image.getHeight());
            x += digitWidth + gap;
        }
    }

    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int textColor, int outlineColor, byte style) {
        graphics.setColor(outlineColor);
        if (style == 3) {
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x, y - 1, anchor);
        }
        if (style == 3 || style == 1) {
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x, y + 1, anchor);
        }
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    public static boolean isInside(int px, int py, int x, int y, int w, int h) {
        if (px < x || px > x + w || py < y || py > y + h) return false;
        return true;
    }

    public final int countDigits(int value, boolean pad) {
        if (value < 0)
            value = 0;
        this.cursorX2 = 0;
        this.cursorY2 = Math.abs(value);
        while (this.cursorY2 > 0) {
            this.cursorY2 /= 10;
            ++this.cursorX2;
        }
        if (this.cursorX2 == 0) {
            return 1;
        }
        return this.cursorX2;
    }

    private static void drawWrappedText(String text, int x, int y, int width, int height, int lineHeight, int color) {
        GameCanvas2.graphics.setColor(color);
        // first entry holds the line count, the others the length of each line
        byte[] lineLengths = DialogStyle.splitLines(text, 270, 6);
        int offset = 0;
        for (int line = 1, lineY = y; line <= lineLengths[0]; ++line) {
            GameCanvas2.graphics.drawSubstring(text, offset, lineLengths[line], 25, lineY, 20);
            lineY += lineHeight;
            offset += lineLengths[line];
        }
    }

    private static void initSprites() {
        int defaultAnim = 0;
        scrollY = 0;
        scrollX = 0;
        player.setAnimation((byte) defaultAnim);
        player.setPose((byte) 3);
        player.setPosition(cardPosA[defaultAnim] + 30, cardPosA[1] - 75);
        partner.setAnimation((byte) defaultAnim);
        partner.setFacing(player.facing);
        partner.setPosition(cardPosB[defaultAnim] + 30, cardPosB[1] - 75);
        partner.setSpeed(2);
        itemSlots[findCardOfKind((byte) 26)].setFacing((byte) 2);
        itemSlots[findCardOfKind((byte) 27)].setFacing((byte) 3);
        itemSlots[findCardOfKind((byte) 25)].setFacing((byte) 2);
        itemSlots[findCardOfKind((byte) 26)].setPosition(cardPosC[defaultAnim] + 15 + 30, cardPosD[1] - 75);
        itemSlots[findCardOfKind((byte) 27)].setPosition(cardPosC[defaultAnim] - 15 + 30, cardPosD[1] - 75);
        itemSlots[findCardOfKind((byte) 25)].setPosition(cardPosD[defaultAnim] + 30, cardPosD[1] - 75);
        try {
            GameContext.titleImages = new ImagePack("ttl", 29, 29);
            GameContext.titleImages.load();
        } catch (Exception e) {
        }
        GameContext.titleImage = GameContext.titleImages.getImage(23);
        GameContext.setupTitle();
        canInteract = true;
    }

    public final void update(boolean redraw) {
        this.renderer.render(0, 0, false);
        if (this.listPage >= 3 && focusedRow != -1) {
            GameCanvas2.fillScreen(focusedRow);
            focusedRow = -1;
        }
        if (this.listPage >= 4) {
            int idx = 0;
            while (idx < frameIndex) {
                itemSlots[idx].think();
                ++idx;
            }
            if (Device.isHighQuality() && effectCount > 0) {
                idx = 0;
                while (idx < effectCount) {
                    effects[idx].update();
                    ++idx;
                }
            }
        }
        if (Device.isHighQuality() && effectCount > 0) {
            int idx = 0;
            while (idx < effectCount) {
                effects[idx].drawBack();
                ++idx;
            }
        }
        int idx = 0;
        while (idx < frameIndex) {
            itemSlots[idx].move();
            ++idx;
        }
        if (this.listPage >= 5) {
            idx = 0;
            while (idx < frameIndex) {
                if (itemSlots[idx].state != 2 && itemSlots[idx].state != 5)
                    itemSlots[idx].act();
                ++idx;
            }
        }
        if (Device.isHighQuality() && effectCount > 0) {
            idx = 0;
            while (idx < effectCount) {
                effects[idx].drawFront();
                ++idx;
            }
        }
        idx = 0;
        while (idx < frameIndex) {
            itemSlots[idx].draw();
            ++idx;
        }
        partner.drawLate();
        this.renderer.render(0, 0, true);
        DialogScreen alias = this;
        if (alias.renderer.specialCount != 0 && Device.isHighQuality()) {
            idx = 0;
            while (idx < frameIndex) {
                itemSlots[idx].drawTop();
                ++idx;
            }
        }
        player.drawBody();
        player.drawEffects();
        // the interface parts appear one stage at a time, a stage every 11 frames
        if (this.listPage >= 4) {
            if (!GameContext.overlayShown && !canInteract) {
                drawTitleBar(0, GameContext.barHeight(1));
                if (this.listPage >= 5 && !detailOpen) {
                    alias = this;
                    alias.initHeight();
                    alias.drawStatusFrame(3, rowY);
                    GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(18), 1, rowY + 35, 36);
                    idx = 1 + GameContext.uiImages.getImage(18).getWidth() + 1;
                    int statY = rowY;
                    GameCanvas2.drawRegion(GameContext.uiImages.getImage(42), idx, statY, 70, 0, 320, 240);
                    alias.drawNumber(GameContext.uiImages.getImage(42), player.level, idx + 14, statY, 7, 1, false);
                    alias.drawStatRow(idx + 2, statY, false, false);
                    alias.drawDefenseRow(idx - 1, statY + 11, false, false);
                    idx = 0;
                    if (partner.buffActive && IconSet.buffLevels[partner.buffType] > 0) {
                        GameCanvas2.graphics.drawImage(GameContext.iconImages.getImage(46 + partner.buffType), 0, 65, 20);
                        idx += GameContext.iconImages.getImage(46 + partner.buffType).getWidth();
                        alias.drawNumber(GameContext.uiImages.getImage(57), partner.buffTime / 8, idx, 65 + GameContext.iconImages.getImage(46 + partner.buffType).getHeight() / 2 - GameContext.uiImages.getImage(57).getHeight() / 2, GameContext.uiImages.getImage(57).getWidth() / 11, 0, false);
                        idx += 7 * alias.countDigits(partner.buffTime / 8, true);
                    }
                    int statValue = 0;
                    int statKind = 0;
                    int statIdx = 1;
                    while (statIdx <= 3) {
                        if (player.hasBuff(statIdx)) {
                            switch (statIdx) {
                                case 1:
                                    statValue = 48;
                                    statKind = player.attackBoostTime / 8;
                                    break;
                                case 2:
                                    statValue = 49;
                                    statKind = player.defenseBoostTime / 8;
                                    break;
                                case 3:
                                    statValue = 53;
                                    statKind = player.speedBoostTime / 8;
                                    break;
                                default:
                                    break;
                            }
                            GameCanvas2.graphics.drawImage(GameContext.iconImages.getImage(statValue), idx, 65, 20);
                            idx += GameContext.iconImages.getImage(statValue).getWidth();
                            alias.drawNumber(GameContext.uiImages.getImage(57), statKind, idx, 65 + GameContext.iconImages.getImage(statValue).getHeight() / 2 - GameContext.uiImages.getImage(57).getHeight() / 2, GameContext.uiImages.getImage(57).getWidth() / 11, 0, false);
                            idx += 7 * alias.countDigits(statKind, true);
                        }
                        ++statIdx;
                    }
                }
                if (this.listPage >= 6 && !detailOpen && Device.isHighQuality() && this.flagAnimating) {
                    alias = this;
                    alias.initHeight();
                    alias.drawStatusFrame(320 - rowWidth, DialogScreen.rowY);
                    if (GameContext.portraitImages != null) {
                        GameCanvas2.graphics.drawImage(GameContext.portraitImages.getFrameImage(0 + alias.direction, alias.direction2), 320 - rowWidth + 1, DialogScreen.rowY, 20);
                    }
                    int portraitWidth = GameContext.portraitImages == null ? 0 : GameContext.portraitImages.getImage(0).getWidth();
                    idx = 320 - rowWidth + portraitWidth + 6;
                    int infoY = DialogScreen.rowY;
                    GameCanvas2.drawRegion(GameContext.uiImages.getImage(42), idx, infoY, 70, 0, 320, 240);
                    alias.drawNumber(GameContext.uiImages.getImage(42), alias.anchorSize, idx + 14, infoY, 7, 1, false);
                    alias.drawBar(GameContext.uiImages.getImage(20), idx + 5, infoY + 4, alias.anchorX2, alias.anchorY, 34);
                    int barY = DialogScreen.rowY + (iconImage == null ? 35 : iconImage.getHeight());
                    GameCanvas2.drawRegion(GameContext.uiImages.getImage(51), idx, barY - GameContext.uiImages.getImage(51).getHeight() / 16, 0, GameContext.uiImages.getImage(51).getHeight() / 16 * alias.direction, 320, GameContext.uiImages.getImage(51).getHeight() / 16);
                }
                if (this.listPage >= 7) {
                    this.drawSlots(true);
                }
                if (!detailOpen) {
                    GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(34), 320, GameContext.uiImages.getImage(45).getHeight(), 24);
                    GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(48), 0, 240, 36);
                    if (player.level < 70) {
                        GameContext.drawGauge(player.exp, player.level * player.level * 20, 20, 235, 280, (byte) 0);
                    }
                    if (this.listPage >= 8) {
                        GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(64), 320, 240, 40);
                    }
                    if (this.listPage >= 9 && dialogPending) {
                        GameContext.drawHint();
                    }
                    if (this.listPage >= 10 && DialogScreen.isReadyToAdvance()) {
                        GameContext.drawGauge(DialogScreen.blinkTimer, 80, 40, 206, 240, (byte) 2);
                        drawOutlinedText(GameCanvas2.graphics, "\u5373\u5c06\u56de\u57ce", 160, 205, 17 | 16, DialogScreen.blinkTimer % 2 == 0 ? 16577026 : 16777215, DialogScreen.blinkTimer % 2 == 0 ? 6685442 : 1906329, (byte) 3);
                    }
                }
            }
        }
        if (this.listPage >= 2 && fading) {
            if (fadeStep < 3) {
                tileTranslucentImage(DialogScreen.fadeStep, 0, 0, 320, 240);
            } else {
                GameCanvas2.fillScreen(0);
            }
        }
        ++this.listSub;
        if (this.listSub > 10) {
            ++this.listPage;
            this.listSub = 0;
        }
    }

    public static void setPendingId(int difficulty) {
        if (detailShown == true)
            return;
        detailShown = true;
        DialogScreen.difficulty2 = difficulty;
    }

    public final void startAnimation() {
        this.animating = true;
    }

    public final void stopAnimation() {
        this.animating = false;
    }
}
