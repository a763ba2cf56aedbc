package game;
import app.hero.Hero2;
import app.hero.Inventory;
import app.hero.NameTable;
import engine.gfx.canvas.GameCanvas2;
import engine.gfx.filter.ImageFilter;
import app.level.LevelMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen {
	private int bestScore = 0;
	
	public static final String[] colorNames;

	private static int cursorAlt;
	
	private static int cursorY;
	
	public static boolean confirmExit = false;
	
	private static int cachedIndex;
	private static int animFrame2;
	private static int animTick;
	private static Image[] frameImages;
	
	private static int[][] activeLayoutA;
	private static int[][] activeLayoutB;
	
	public static byte[] levels;
	private static byte[] bonusBytes;
	public static int rewardCount;
	public static int subMenuCurrentValue;

	public static boolean canceled = false;
	
	private static int bonus2;
	private static int bonusIndex;
	private static int bonusLeft;
	
	public static int state;
	public static boolean showList = false;
	private static byte[] items;
	public static int cursor = 0;
	public static int pendingAction = -1;
	public static boolean saveSlot = false;
	private static int rewardC = 0;
	private static int gold;
	private static int cursorIndex = 0;
	private static int dialogLine = 0;
	private static int dialogCount = 0;
	private static int dialogMax = 0;
	public static boolean escaped;

	private static int[] cooldowns;
	public static int selectedSkillType;
	public static boolean enabled = false;

	
	public static boolean listOpen = false;
	
	private static int blinkTick = 0;
	public static Hero2[] itemSlots = new Hero2[30];
	private static int tabIndex = 0;
	public static boolean refresh = true;
	// bit set of unlocked entries, see setFlag / isFlagSet
	private static int flags = 0x00000001;

	
	public static int focusedRow = -1;
	public static int focusIndex = -1;
	private static int cursorX;
	
	
	public LevelMap renderer;



	public static boolean active2;
	public static boolean autoPlay;
	public static boolean closingFlag;
	private static int frameHeight;

	public static boolean busy;
	
	public static int frame;
	
	public static boolean fading;
	public static boolean fading2;


	public static void drawSlotIcons(int kind, int y) {
		boolean blink = (((++blinkTick) / 2) % 3) == 0;
		GameCanvas2.graphics.drawImage(GameContext.uiImages.get(87), 160, y, 24);
		GameCanvas2.drawMirrored(GameContext.uiImages.get(87), 160, y, 20);
		if ((kind >= 10) && (kind <= 15)) {
			for(int i = 0; i < 6; ++i) {
				GameCanvas2.graphics.drawImage(GameContext.uiImages.getTinted(70 + i, (byte)(i == DialogScreen.state - 10 ? blink ? 0 : -1 : 127)), 98 + i * 23, y + 5, 20);
			}
		} else if ((kind >= 2) && (kind <= 8)) {
			GameCanvas2.graphics.drawImage(GameContext.uiImages.get(88 + kind), 160, y + 5, 17);
		} else if (kind == 16) {
			for(int i = 0; i < 2; ++i) {
				GameCanvas2.graphics.drawImage(GameContext.iconImages.getTinted(26 + i, (byte)(i == DialogScreen.tabIndex ? blink ? 0 : -1 : 127)), 98 + i * 23, y + 5, 20);
			}
        } else if (kind == 17) {
			for (int i = 0; i < 3; ++i) {
				GameCanvas2.graphics.drawImage(GameContext.iconImages.getTinted(57, (byte) (DialogScreen.tabIndex == i ? blink ? 0 : -1 : 127)), 98 + i * 23, y + 5, 20);
			}
			GameCanvas2.graphics.drawImage(GameContext.iconImages.getTinted(35, (byte) (DialogScreen.tabIndex == 0 ? blink ? 0 : -1 : 127)), 98 + (GameContext.iconImages.get(57).getWidth()) + 3, y + 5, 24);
			GameCanvas2.graphics.drawImage(GameContext.iconImages.getTinted(36, (byte) (DialogScreen.tabIndex == 1 ? blink ? 0 : -1 : 127)), 98 + (GameContext.iconImages.get(57).getWidth()) + 23 + 3, y + 5, 24);
		}else if (kind == 18) {
			for (int i = 0; i < 2; ++i) {
				GameCanvas2.graphics.drawImage(GameContext.iconImages.getTinted(28 + i, (byte) (DialogScreen.tabIndex == i ? blink ? 0 : -1 : 127)), 98 + i * 23, y + 5, 20);
			}
		} else if (kind == 19) {
			for (int i = 0; i < 5; ++i) {
				GameCanvas2.graphics.drawImage(GameContext.iconImages.getTinted(30 + i, (byte) (DialogScreen.tabIndex == i ? blink ? 0 : -1 : 127)), 98 + i * 23 + (i == 0 ? 2 : (i == 1 ? -1 : (i == 3 ? 1 : 0))), y + 5 + (i == 4 ? 1 : 0), 20);
			}
		}
	}

	private void drawMainMenu() {
		update(true);
		tileTranslucentImage(0, 0, 0, 320, 240);
		drawPanel(74, 56, 172, 154, (int)(-1), true);
		drawSlotIcons(15, 30);
		
		for(int i = 0; i < 6; ++i) {
			GameContext.uiImages.get(26);
			int width = GameContext.uiImages.current.getWidth();
			int height = GameContext.uiImages.current.getHeight() / 2;
			if (DialogScreen.cursor == i) {
				GameCanvas2.drawClipped(GameContext.uiImages.current, (320 - width) / 2, 62 + ConstTable.rowHeight * i, 0, 0, width, height);
			} else {
				GameCanvas2.drawClipped(GameContext.uiImages.current, (320 - width) / 2, 62 + ConstTable.rowHeight * i, 0, height, width, height);
			}
			GameContext.uiImages.getTinted(76, (byte)(i == DialogScreen.cursor ? 0 : -1));
			GameCanvas2.drawClipped(GameContext.uiImages.current, (320 - GameContext.uiImages.current.getWidth()) / 2, 65 + ConstTable.rowHeight * i, 0, GameContext.uiImages.current.getHeight() / 6 * i, GameContext.uiImages.current.getWidth(), GameContext.uiImages.current.getHeight() / 6);
		}
		
		if (DialogScreen.confirmExit || DialogScreen.canceled) {
			GameContext.drawPrompt();
		}

	}
	
	private static void setListY() {
		gold = dialogCount + 5 + 7 - 6;
	}
	
	private static void drawListRow(int row) {
		int selected = cursorIndex == row ? 1 : 0;
		int x = dialogLine + 16;
		GameCanvas2.drawClipped(GameContext.uiImages.getTinted(59, (byte)(selected != 0 ? 20 : -1)), x, gold, 0, 12 * items[row], 320, 12);
		gold += 14;
	}
	
	private static void setFlag(int bit) {
		flags |= 1 << bit;
	}
	
	private static boolean isFlagSet(int bit) {
		if (((flags >> bit) & 0x00000001) > 0)
			return true;
		else {
			return false;
		}
	}
	
	private static void drawCursor() {
		GameCanvas2.graphics.drawImage(GameContext.uiImages.get(27), dialogLine + 30, dialogCount + 5 + 7 + 14 * cursorIndex, Graphics.HCENTER | Graphics.VCENTER);
		GameCanvas2.drawMirrored(GameContext.uiImages.get(25), dialogLine + 2, dialogCount + 5 + 7 + 14 * cursorIndex, Graphics.VCENTER | Graphics.LEFT);
	}

	
	private static void showPopup(int row, int col, int rows) {
		dialogMax = rows * 14 + 10;
		int width = GameContext.uiImages.get(32).getWidth();
		dialogLine = 94 + col * 22 + width / 2;
		if (dialogLine + 60 >= 241) {
			dialogLine = 94 + col * 22 - width / 2 - 60 - 5;
		}
		if (dialogLine + 60 >= 315) {
			dialogLine = 255;
		}
		dialogCount = 85 + row * 21 - dialogMax / 2;
		if (dialogCount <= 76) {
			dialogCount = 76;
		} else if (dialogCount + dialogMax >= 180) {
			dialogCount = 180 - dialogMax;
		}
		drawFramedBox(1, dialogLine, dialogCount, 60, dialogMax, 5, 5820641);
	}
	
	private static void showPopupAt(int x, int y, int rows) {
		dialogMax = rows * 14 + 10;
		dialogLine = x;
		if (dialogLine + 60 >= 241) {
			dialogLine = 181;
		}
		if (dialogLine + 60 >= 315) {
			dialogLine = 255;
		}
		dialogCount = y;
		if (dialogCount <= 66) {
			dialogCount = 66;
		} else if (dialogCount + dialogMax >= 180) {
			dialogCount = 180 - dialogMax;
		}
		drawFramedBox(1, dialogLine, dialogCount, 60, dialogMax, 5, 5820641);
	}
	
	private static void drawAnimatedIcon(int x, int y) {
		GameContext.uiImages.get(33);
		if (bonusIndex < 0 || frameHeight < 0) {
			bonusIndex = GameContext.uiImages.current.getWidth() / 3;
			frameHeight = GameContext.uiImages.current.getHeight();
		}
		GameCanvas2.drawClipped(GameContext.uiImages.current, x - bonusIndex / 2, y - frameHeight / 2, bonus2 * bonusIndex, 0, bonusIndex, frameHeight);
		// frames play forth and back: 0, 1, 2, 2, 1, 0
		switch (bonusLeft = ++bonusLeft % 6) {
		case 0:
			bonus2 = 0;
			break;
		case 1:
			bonus2 = 1;
			break;
		case 2:
			bonus2 = 2;
			break;
		case 3:
			bonus2 = 2;
			break;
		case 4:
			bonus2 = 1;
			break;
		case 5:
			bonus2 = 0;
			break;
		}
	}
	
	private static void initList() {
		items = new byte[1];
		items[0] = 0x00;
	}
	
	private static void appendItem(byte item) {
		bonusBytes = new byte[items.length + 1];
		for(int i = 0; i < items.length; ++i) {
			bonusBytes[i] = items[i];
		}
		bonusBytes[bonusBytes.length - 1] = item;
		items = bonusBytes;
	}
	private static boolean hasFeature() {
		
		if (Inventory.getValue(5, true) == 1)
			return true;
		else
			return false;
	}
	private static boolean hasName(byte index) {
		if (NameTable.names[index] == null)
			return false;
		if (NameTable.names[index].length() > 0)
			return true;
		else
			return false;
	}
	
	private static void drawTripleBar(int x, int y, boolean on) {
		GameContext.uiImages.getTinted(23, on ? (byte)0 : (byte)127);
		for(int i = 0; i < 3; ++i)
			GameCanvas2.drawClipped(GameContext.uiImages.current, x + (GameContext.uiImages.current.getWidth() / 3) * i, y, 0, 0, GameContext.uiImages.current.getWidth() / 3, GameContext.uiImages.current.getHeight());
	}
	
	private void drawSlotList() {
		update(true);
		tileTranslucentImage(0, 0, 0, 320, 240);
		drawPanel(74, 56, 172, 154, (int)(-1), true);
		drawSlotIcons(13, 30);
		
		for(int i = 0; i < 3; ++i) {
			GameCanvas2.graphics.drawImage(GameContext.uiImages.get(11), 82, 60 + i * 42, 20);
			GameCanvas2.drawClipped(GameContext.uiImages.get(12), 83, 60 + i * 42, (GameContext.uiImages.current.getWidth() / 3) * i, 0, GameContext.uiImages.current.getWidth() / 3, 240);
			GameCanvas2.drawClipped(GameContext.uiImages.get(10), 102, 62 + i * 42, 0, (GameContext.uiImages.current.getHeight() / 3) * i, GameContext.uiImages.current.getWidth(), GameContext.uiImages.current.getHeight() / 3);
			GameCanvas2.graphics.drawImage(GameContext.uiImages.get(32), 115, 87 + i * 42, Graphics.VCENTER | Graphics.HCENTER);
			if (DialogScreen.levels[i] > 0) {
				byte imageIndex = -1;
				if (DialogScreen.levels[i] > 1) {
					imageIndex = (byte)(0x15 + i * 0x3 + DialogScreen.levels[i] - 2);
				}
				GameCanvas2.graphics.drawImage(GameContext.iconImages.getTinted(i + 0x0, imageIndex), 115, 87 + i * 42, Graphics.HCENTER | Graphics.VCENTER);
				// tier prefix: iron, copper, silver, gold
				drawLabel(("铁铜银金".substring(DialogScreen.levels[i] - 1, DialogScreen.levels[i]))+ colorNames[i], 130, 96 + i * 42, 0x24, cursor == i ? 0xffffff : 0x9399a9);
				int value = DialogScreen.cooldowns[i];
				int max = DialogScreen.levels[i] == 1 ? 8 : (DialogScreen.levels[i] == 2 ? 24 : (DialogScreen.levels[i] == 3 ? 40 : 80));
				int rowY = 62 + i * 42;
				int rightEdge = 236;
				int iconX = rightEdge - (countDigits(value, true) + countDigits(max, true) + 1) * 7 - GameContext.uiImages.get(15).getWidth();
				GameCanvas2.graphics.drawImage(GameContext.uiImages.get(15), iconX - 1, rowY - 1, 20);
				int digitX = iconX + GameContext.uiImages.get(15).getWidth();
				drawNumber(GameContext.uiImages.get(57),value, digitX, rowY, 7, 0, false);
				int slashX = digitX + countDigits(value, true) * 7;
				GameCanvas2.drawClipped(GameContext.uiImages.getTinted(57, (byte) 68), slashX, rowY, 70, 0, 7, 7);
				slashX += 7;
				drawNumber(GameContext.uiImages.getTinted(57, (byte) 68), max, slashX, rowY, 7, 0, false);

				
			} else {
				GameCanvas2.graphics.drawImage(GameContext.uiImages.get(40), 115, 87 + i * 42, Graphics.VCENTER | Graphics.HCENTER);
				drawTripleBar(130, 96 - GameContext.uiImages.get(23).getHeight() + i * 42, cursor == i);
			}
		}
		
		if (DialogScreen.cursor >= 0)
			drawAnimatedIcon(115, 87 + 42 * DialogScreen.cursor);
		
		if (DialogScreen.showList) {
			showPopupAt(125, 77 + 42 * DialogScreen.cursor, items.length);
			drawCursor();
			setListY();
			for(int i = 0; i < items.length; ++i)
				drawListRow(i);
		}
		
		if (DialogScreen.busy)
			GameContext.drawPrompt();

	}
	
	private static void setLevel(byte index, byte level) {
		levels[index] = level;
		resetCooldown(index);
	}
	
	public static byte getLevel(byte index) {
		return levels[index];
	}
	
	public static int getCooldown(byte index) {
		return cooldowns[index];
	}
	
	public static int getProgress(byte index) {
		return (levelToTicks(levels[index]) - cooldowns[index]) * 50 * 200 / 100;
	}
	
	private static int levelToTicks(byte level) {
		switch (level) {
		case 1: return 8;
		case 2: return 24;
		case 3: return 40;
		case 4: return 80;
		}
		return 0;
	}
	
	public static void tickCooldown(byte index) {
		if (cooldowns[index] > 0)
			--cooldowns[index];
	}
	
	public static void resetCooldown(byte index) {
		switch (levels[index]) {
		case 1: cooldowns[index] = 8; break;
		case 2: cooldowns[index] = 24; break;
		case 3: cooldowns[index] = 40; break;
		case 4: cooldowns[index] = 80; break;
		}
	}
	
	private void drawNameList() {
		update(true);
		tileTranslucentImage(0, 0, 0, 320, 240);
		drawPanel(0, 35, 320, 205, (int)(-1), true);
		drawSlotIcons(6, 8);
		drawSlider(GameContext.scrollTop, 307, 45, 165, (GameContext.messageLines.length - 8) < 0 ? 0 : GameContext.messageLines.length - 8 + 1, false);
		for(int index = GameContext.scrollTop; index < 8 + GameContext.scrollTop; ++index) {
			if (index >= GameContext.messageLines.length)
				break;
			drawMarkedText(GameContext.messageLines[index], 25, 45 + 19 * (index - GameContext.scrollTop), 0xcbd4ff, 20, (byte)2);
		}

	}
	
	private static void setCursorPos(int index) {
		cursorX = activeLayoutA[index][0];
		cursorY = activeLayoutA[index][1];
	}
	
	private void paintBoard(Graphics graphics) {
		if (findHotspot() > -1 && findHotspot() < GameContext.getCounter(7)) {
			if (cachedIndex != findHotspot()) {
				cachedIndex = findHotspot();
				if (findHotspot() >= 0) {
					for(int i = 0; i < frameImages.length; ++i) {
						frameImages[i] = ImageFilter.fade(GameContext.mapImages.getTinted(0 + findHotspot(), (byte)0), 100 * (3 - i) / 3);
					}
				}
			}
		}
		
		graphics.drawImage(GameContext.mapImages.get(15), 160, 120, Graphics.HCENTER | Graphics.VCENTER);
		for(int i = 0; i < GameContext.getCounter(7); ++i) {
			if (i > 14)
				break;
			graphics.drawImage(GameContext.mapImages.get(i + 0), activeLayoutA[i][0], activeLayoutA[i][1], Graphics.HCENTER | Graphics.VCENTER);
			if (findHotspot() == i) {
				switch((animFrame2 %= 8)) {
				case 0: graphics.drawImage(frameImages[0], activeLayoutA[i][0], activeLayoutA[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				case 1: graphics.drawImage(frameImages[1], activeLayoutA[i][0], activeLayoutA[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				case 2: graphics.drawImage(frameImages[2], activeLayoutA[i][0], activeLayoutA[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				case 5: graphics.drawImage(frameImages[2], activeLayoutA[i][0], activeLayoutA[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				case 6: graphics.drawImage(frameImages[1], activeLayoutA[i][0], activeLayoutA[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				case 7: graphics.drawImage(frameImages[0], activeLayoutA[i][0], activeLayoutA[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				}
			}
		}
		
		for(int i = 0; i < activeLayoutB.length; ++i) {
			GameCanvas2.drawClipped(GameContext.mapImages.get(20), activeLayoutB[i][0], activeLayoutB[i][1], GameContext.mapImages.get(20).getWidth() / 4 * ((cursorAlt / 4 + i) % 4), 0, GameContext.mapImages.get(20).getWidth() / 4, GameContext.mapImages.get(20).getHeight());
		}
		
		if (DialogScreen.fading && (DialogScreen.animTick / 4) <= 3)
			graphics.drawImage(GameContext.mapImages.get(16 + DialogScreen.animTick / 4), activeLayoutA[findHotspot()][0], activeLayoutA[findHotspot()][1], Graphics.HCENTER | Graphics.VCENTER);
		
		// the marker bobs only while no key is held
		graphics.drawImage(GameContext.uiImages.get(29), cursorX, cursorY - 10 + ((GameCanvas2.pressedKey != 0x0fffffff) ? 0 : (cursorAlt % 5)), Graphics.HCENTER | Graphics.BOTTOM);
		if (findHotspot() > -1 && findHotspot() < GameContext.getCounter(7)) {
			drawTitleBar(3, findHotspot());
		}
		graphics.drawRegion(GameContext.uiImages.get(99), 0, 0, 28, 13, 0, 7, 20, 20);
		bestScore = Math.max(1, bestScore);
		GameContext.drawString((bestScore - 1) * 0x4b0 + "", 37, 16, 20, 0xffff00, 0);
		
		drawIconA(0, 240, 36);
		drawIconB(320, 240, 40);
		
		++cursorAlt;
		++animFrame2;
	}
	
	public static void drawSplitImage(int x, int y, int gap) {
		GameContext.uiImages.get(2);
		int half = GameContext.uiImages.current.getWidth() / 2;
		int height = GameContext.uiImages.current.getHeight();
		GameCanvas2.drawClipped(GameContext.uiImages.current, x - gap / 2 - rewardC / 2 % 3, y - height / 2, 0, 0, half, height);
		GameCanvas2.drawClipped(GameContext.uiImages.current, x + gap / 2 - half + rewardC / 2 % 3, y - height / 2, half, 0, half, height);
		++rewardC;
	}
	
	private void drawSubMenu() {
		update(true);
		tileTranslucentImage(0, 0, 0, 320, 240);
		drawPanel(74, 56, 172, 154, (int)(-1), true);
		drawSlotIcons(DialogScreen.tabIndex == 0 ? 16 : 16, 30);
		
		drawSlider(DialogScreen.cursor < 0 ? 0 : DialogScreen.cursor, 234, 68, 112, 4, false);
		for(int i = 0; i < 4; ++i) {
			GameCanvas2.graphics.drawImage(GameContext.uiImages.get(32), 94, 85 + i * 21, Graphics.VCENTER | Graphics.HCENTER);
			if (isFlagSet2(i + (DialogScreen.tabIndex == 0 ? 0 : 4)))
				GameCanvas2.graphics.drawImage(GameContext.iconImages.get(i + 38 + (DialogScreen.tabIndex == 0 ? 0 : 4)), 94, 85 + i * 21, Graphics.VCENTER | Graphics.HCENTER);
			else
				GameCanvas2.graphics.drawImage(GameContext.uiImages.get(40), 94, 85 + i * 21, Graphics.VCENTER | Graphics.HCENTER);
			if (isFlagSet2(i + (DialogScreen.tabIndex == 0 ? 0 : 4)))
				drawScrollingText(NameTable.titles[i + 1 + (DialogScreen.tabIndex == 0 ? 0 : 4)], 119, 94 + i * 21, 0x24, DialogScreen.cursor == i ? 0xffffff : 0x9399a9, 100, DialogScreen.cursor == i);
			else
				drawTripleBar(119, 94 - GameContext.uiImages.get(23).getHeight() + i * 21, DialogScreen.cursor == i);
		}
		
		drawAnimatedIcon(94, 85 + 21 * DialogScreen.cursor);
	}
	
	private static void drawTypeIcon(int x, int y, byte type) {
		int height = GameContext.uiImages.get(102).getHeight();
		switch(NameTable.categoryOf(type)) {
		case 6: 
			GameCanvas2.drawClipped(GameContext.uiImages.get(8), x - GameContext.uiImages.get(8).getWidth() / 2, y, 0, height * (type - 17), 320, height);
			break;
		case 7: 
			GameCanvas2.drawClipped(GameContext.uiImages.get(17), x - GameContext.uiImages.get(17).getWidth() / 2, y, 0, height * (type - 29), 320, height);
			break;
		}
	}
	
	private static void drawTypeLabel(int x, int y, byte type) {
		switch(NameTable.categoryOf(type)) {
		case 6:
			GameCanvas2.graphics.drawImage(GameContext.iconImages.get(type + 3 - 17), x, 161, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 7:
			GameCanvas2.graphics.drawImage(GameContext.iconImages.get(type + 15 - 29), x, 161, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
	}
	private void drawValueBar(int centerX, int y, int value, int value2) {
		GameContext.uiImages.get(54);
		int cell = GameContext.uiImages.current.getWidth() / 11;
		int startX = centerX - cell / 2 - (cell % 2 == 1 ? 1 : 0) - (cell + 1) * countDigits(value, true);
		drawNumber(GameContext.uiImages.current, value, startX, y, cell, 1, false);
		int midX = startX + (cell + 1) * countDigits(value, true);
		GameCanvas2.drawClipped(GameContext.uiImages.current, midX, y, cell * 10, 0, cell, 240);
		drawNumber(GameContext.uiImages.current, value2, midX + (cell + 1), y, cell, 1, false);
		
	}
}
