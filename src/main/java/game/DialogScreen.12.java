package game;

import anim.Animator;
import engine.base.gfx.ImageFilter;
import engine.base.ui.DialogStyle;
import engine.base.ui.GameCanvas2;
import app.hero.Bag;
import app.hero.Hero2;
import app.hero.IconSet;
import app.hero.Stats;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class DialogScreen {

	public static int pendingAction = -1;
	public static Hero2 player;
	public static Hero2[] itemSlots = new Hero2[30];
	public static int itemCount;
	public static int focusIndex = -1;
	public static boolean errorShown;
	public static boolean autoPlay;
	public static boolean active2;
	public static boolean paused2;
	public static int frameCounter2;
	public boolean visible = true;
	private Animator animator;
	private int npcId;
	private int npcLevel;
	private int hitCount = 0;
	private int keyRepeat = 0;
	private byte[] dialogBytes = null;
	private String dialogText = null;
	private DialogStyle dialog;
	private static boolean flagB;
	private static boolean flagC;
	private static boolean flagG;
	public static boolean archiveUnlocked;
	public static boolean bagOpen;
	private static boolean bannerVisible;
	public static boolean canAdvance;
	public static boolean achieveOpen;
	public static boolean dialogPending;
	private static int extraCount = 0;
	public static int[] slotCooldowns = new int[] {6, 6, 6, 6, 6, 6};
	public static byte[] slots = new byte[6];
	private static Image[] bannerImages = null;
	private static int gaugeWidth = -1;
	private static int gaugeHeight = -1;
	public static boolean ready;
	public static int readyTimer;
	public static boolean autoMode;
	private int actionCode;
	private int subCount;
	private String[] lines = new String[0];
	private static String[] markers;
	private Vector memoryBallast = new Vector();
	private static Image[] markerImages;

	private static void drawBar(Image image, int x, int y, int value, int max, int maxSlant) {
		int barWidth = image.getWidth() - 4 - 1;
		int filledW = value * barWidth / max;
		int emptyW = barWidth - filledW;
		GameCanvas2.graphics.drawImage(image, x, y, 20);
		GameCanvas2.graphics.setColor(0);

		// black out the empty part with slanted lines from the right
		for(int i = 0; i < (emptyW <= maxSlant?emptyW:maxSlant); ++i) {
			GameCanvas2.graphics.drawLine(x + image.getWidth() - 1 - i, y + 1, x + image.getWidth() - 4 - i, y + image.getHeight() - 2);
		}

		if(emptyW > maxSlant) {
			GameCanvas2.graphics.drawLine(x + image.getWidth() - 4 - maxSlant, y + image.getHeight() - 2, x + 1 + (filledW < 0?0:filledW), y + image.getHeight() - 2);
		}

	}

	private void drawStatRow(int x, int y, boolean withFrame, boolean showMax) {
		if(withFrame) {
			GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(21), x - 1, y + 5 - 1, 20);
		}

		drawBar(GameContext.uiImages.getImage(20), x, y + 5, player.hp, Stats.maxHp(player), 34);
		int digitW = GameContext.uiImages.getImage(57).getWidth() / 11;
		if(showMax) {
			int numX = x + 59 - countDigits(player.hp, true) * digitW - countDigits(Stats.maxHp(player), true) * digitW - digitW;
			drawNumber(GameContext.uiImages.getImage(57), canContinue()?1:player.hp, numX, y, GameContext.uiImages.getImage(57).getWidth() / 11, 0, false);
			int slashX = numX + countDigits(player.hp, true) * digitW;
			GameCanvas2.drawRegion(GameContext.uiImages.getImage(57), slashX, y, digitW * 10, 0, digitW, 240);
			drawNumber(GameContext.uiImages.getImage(57), Stats.maxHp(player), slashX + digitW, y, GameContext.uiImages.getImage(57).getWidth() / 11, 0, false);
			return;
		}

		int numX = x + 59 - countDigits(player.hp, true) * digitW;
		drawNumber(GameContext.uiImages.getImage(57), canContinue()?1:player.hp, numX, y, GameContext.uiImages.getImage(57).getWidth() / 11, 0, false);
	}

	private void drawDefenseRow(int x, int y, boolean withFrame, boolean showMax) {
		if(withFrame) {
			GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(69), x - 1, y + 5 - 1, 20);
		}

		drawBar(GameContext.uiImages.getImage(68), x, y + 5, player.mp, Stats.maxMp(player), 37);
		int digitW = GameContext.uiImages.getImage(57).getWidth() / 11;
		if(showMax) {
			int numX = x + 59 - 3 - countDigits(player.mp, true) * digitW - countDigits(Stats.maxMp(player), true) * digitW - digitW;
			drawNumber(GameContext.uiImages.getImage(57), player.mp, numX, y, GameContext.uiImages.getImage(57).getWidth() / 11, 0, false);
			int slashX = numX + countDigits(player.mp, true) * digitW;
			GameCanvas2.drawRegion(GameContext.uiImages.getImage(57), slashX, y, digitW * 10, 0, digitW, 240);
			drawNumber(GameContext.uiImages.getImage(57), Stats.maxMp(player), slashX + digitW, y, GameContext.uiImages.getImage(57).getWidth() / 11, 0, false);
			return;
		}

		int numX = x + 54 - 3 - countDigits(player.mp, true) * digitW;
		drawNumber(GameContext.uiImages.getImage(57), player.mp, numX, y, GameContext.uiImages.getImage(57).getWidth() / 11, 0, false);
	}

	public static boolean isReadyToAdvance() {
		if(!canAdvance && achieveOpen && GameContext.stateStack[GameContext.stateDepth - 1] == 2 && !autoMode && !dialogPending) {
			++readyTimer;
			if(readyTimer > 5) {
				readyTimer = 0;
				canAdvance = true;
			}
		}

		return achieveOpen && GameContext.stateStack[GameContext.stateDepth - 1] == 2 && canAdvance;
	}

	private static boolean hasLevelBar(int slot) {
		return slots[slot] >> 4 == 2 && IconSet.cooldowns[slots[slot] & 15] > 0;
	}

	private static int levelPercent(int slot) {
		return hasLevelBar(slot)?IconSet.cooldowns[slots[slot] & 15] * 100 / (IconSet.durations[slots[slot] & 15] << 3):0;
	}

	private static int levelBarY(int slot) {
		if(levelPercent(slot) > 0) {
			loadGaugeImages();
			return 212 + gaugeHeight * levelPercent(slot) / 100;
		} else {
			return 0;
		}
	}

	private static void loadGaugeImages() {
		if(gaugeWidth < 0 || gaugeHeight < 0) {
			gaugeWidth = GameContext.uiImages.getImage(62).getWidth();
			gaugeHeight = GameContext.uiImages.getImage(62).getHeight();
		}

	}

	private void drawSlots(boolean isCombat) {
		if(bannerVisible) {
			loadGaugeImages();

			for(int i = 0; i < 6; ++i) {
				GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(62), 82 + i * 26, !isCombat?107:212, 20);
				if(isCombat && hasLevelBar(i)) {
					GameCanvas2.graphics.setClip(82 + i * 26, 212, gaugeWidth, levelBarY(i) - 212);
					GameCanvas2.graphics.drawImage(GameContext.uiImages.getShadedImage(62, (byte)127), 82 + i * 26, !isCombat?107:212, 20);
					GameCanvas2.graphics.setClip(0, 0, 320, 240);
				}

				if(!isCombat && i == GameContext.selectedSlot) {
					drawAnimatedIcon(82 + gaugeWidth / 2 + i * 26, 107 + gaugeHeight / 2 + 1);
				}

				if(slots[i] != 0) {
					switch(slots[i] >> 4) {
						case 1:
							GameCanvas2.graphics.drawImage(GameContext.itemImages.getImage(37 + (slots[i] & 15)), 82 + gaugeWidth / 2 + i * 26, (!isCombat?107:212) - 2 + gaugeHeight, 33);
							drawNumber(GameContext.uiImages.getImage(55), Bag.count((byte)(slots[i] & 15)), 80 + gaugeWidth - countDigits(Bag.count((byte)(slots[i] & 15)), true) * (GameContext.uiImages.getImage(55).getWidth() / 10) + i * 26, (!isCombat?107:212) - 1 - GameContext.uiImages.getImage(55).getHeight() + gaugeHeight, GameContext.uiImages.getImage(55).getWidth() / 10, 0, false);
							break;
						case 2:
							GameCanvas2.graphics.drawImage(GameContext.itemImages.getImage(46 + (slots[i] & 15)), 82 + gaugeWidth / 2 + i * 26, (!isCombat?107:212) + gaugeHeight - 2, 33);
							if(isCombat && hasLevelBar(i)) {
								GameCanvas2.graphics.setClip(82 + i * 26, 212, gaugeWidth, levelBarY(i) - 212);
								GameCanvas2.graphics.drawImage(GameContext.itemImages.getShadedImage(46 + (slots[i] & 15), (byte)127), 82 + gaugeWidth / 2 + i * 26, (!isCombat?107:212) + gaugeHeight - 2, 33);
								GameCanvas2.graphics.setClip(0, 0, 320, 240);
							}
							break;
						default:
							break;
					}
				}

				GameCanvas2.drawRegion(GameContext.uiImages.getShadedImage(0, isCombat && hasLevelBar(i)?(byte)127:(byte)-1), 84 + i * 26, !isCombat?109:214, i * 7, 0, 7, 7);
				if(isCombat && slotCooldowns[i] < 6) {
					int frame = slotCooldowns[i];
					switch(slotCooldowns[i]) {
						case 3:
							frame = 2;
							break;
						case 4:
							frame = 1;
							break;
						case 5:
							frame = 0;
							break;
						default:
							break;
					}

					if(bannerImages != null) {
						GameCanvas2.graphics.drawImage(bannerImages[frame], 82 + i * 26, 212, 20);
					}
				}
			}
		}

	}

	public static void setSlot(int slot, byte type, int value) {
		for(int i = 0; i < slots.length; ++i) {
			if(slots[i] >> 4 == type && (slots[i] & 15) == value) {
				slots[i] = 0;
			}
		}

		slots[slot] = 0;
		slots[slot] = (byte)(value | type << 4);
	}

	public static boolean intersects(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		if(x1 + width1 >= x2 && x2 + width2 >= x1 && y1 + height1 >= y2 && y2 + height2 >= y1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean rollChance(int percent) {
		return GameCanvas2.random(0, 99) < percent;
	}

	public final void finishAnimator() {
		if(autoMode) {
			animator.play();
		}

	}

	public final void startAnimator(int loopType) {
		if(animator == null) {
			animator = new Animator(this);
		}

		animator.start(0);
	}

	public final void stopScreen() {
		autoMode = false;
		if(animator != null) {
			animator.pause();
		}

		if(GameContext.getRecord(3) == 1) {
			this.setValue(1);
		}

	}

	public final void pauseAnimator() {
		animator.pause();
	}

	public final void resumeAnimator() {
		animator.resume();
	}

	public final void enterScreen(int action, boolean autoGame) {
		this.actionCode = action;
		GameContext.setRecord(3, 1);
		animator.setAction(this.actionCode);
		animator.resume();
		autoMode = true;
		if(autoGame) {
			animator.play();
		}

	}

	private void drawBackground(boolean instant) {
		int i;
		GameCanvas2.graphics.setClip(2, 240 - GameContext.uiImages.getImage(77).getHeight() + 3, 318, 240);
		for(i = 0; i < (320 - (GameContext.uiImages.getImage(77).getWidth() << 1)) / 2 + 1; ++i) {
			GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(79), 2 + GameContext.uiImages.getImage(79).getWidth() * i, 240 - GameContext.uiImages.getImage(77).getHeight() + 3, 20);
		}

		GameCanvas2.graphics.setClip(0, 0, 320, 240);
		// makes image 77 the lastImage used below
		GameContext.uiImages.getImage(77);
		GameCanvas2.graphics.drawImage(GameContext.uiImages.lastImage, 0, 240, 36);
		GameCanvas2.drawMirrored(GameContext.uiImages.lastImage, 320, 240, 40);
		GameCanvas2.graphics.setClip(0, 240 - GameContext.uiImages.lastImage.getHeight(), 320 - GameContext.uiImages.lastImage.getWidth(), 240);

		for(i = 0; i < (320 - (GameContext.uiImages.lastImage.getWidth() << 1)) / 2 + 1; ++i) {
			GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(78), GameContext.uiImages.getImage(77).getWidth() + GameContext.uiImages.getImage(78).getWidth() * i, 240, 36);
		}

		GameCanvas2.graphics.setClip(0, 0, 320, 240);
		GameCanvas2.drawFrame(GameContext.uiImages.getImage(100), 1, 233 + subCount / 3 % 2, 20, 5);
		++subCount;
	}

	public final void loadStoryText(int index) {
		try {
			this.dialog = new DialogStyle(GameContext.storyReader.read(index));
			GameContext.storyReader.close();
		} catch (Exception e) {
		}

		this.initPages();
	}

	public final void loadTipText(int index) {
		try {
			this.dialog = new DialogStyle(GameContext.tipReader.read(index));
			GameContext.tipReader.close();
		} catch (Exception e) {
		}

		this.initPages();
	}

	private void initPages() {
		this.hitCount = 0;
		this.keyRepeat = 0;
		this.npcId = 0;
		this.dialogText = this.dialog.getEntry(this.keyRepeat).substring(2);
		this.dialogBytes = DialogStyle.wrap(this.dialogText, 280, 1);
		this.lines = new String[this.dialogBytes[0]];
		this.splitLines();
		this.npcLevel = Integer.parseInt(this.dialog.getEntry(this.npcId).substring(0, 2));
	}

	private void drawTwoLines() {
		for(int i = 0; i < 2 && this.hitCount + i < this.dialogBytes[0]; ++i) {
			drawMarkedText(this.lines[this.hitCount + i], 20, 192 + i * 19, 16777215, 20, (byte)1);
		}

	}

	private static int indexOfChar(String text) {
		for(int i = 0; i < markers.length; ++i) {
			if(text.equals(markers[i])) {
				return i;
			}
		}

		return -1;
	}

	private static int countKnownChars(String text) {
		int count = 0;

		for(int i = 0; i < text.length(); ++i) {
			if(indexOfChar(text.substring(i, i + 1)) > -1) {
				++count;
			}
		}

		return count;
	}

	private static int lastKnownCharIndex(String text) {
		for(int i = text.length() - 1; i >= 0; --i) {
			if(indexOfChar(text.substring(i, i + 1)) > -1) {
				return indexOfChar(text.substring(i, i + 1));
			}
		}

		return -1;
	}

	private void splitLines() {
		int start = 0;
		int length = this.dialogText.length();

		for(int i = 0; i < this.dialogBytes[0]; ++i) {
			if(i == 0) {
				start = this.keyRepeat;
			} else {
				start += this.dialogBytes[i];
			}

			int end;
			if(i + 1 >= this.dialogBytes[0]) {
				end = length;
			} else {
				end = start + this.dialogBytes[i + 1];
			}

			this.lines[i] = this.dialogText.substring(start, end);
		}

		// an odd marker count means a marker pair spans two lines: close it here and reopen it on the next line
		for(int i = 0; i < this.lines.length; ++i) {
			if(countKnownChars(this.lines[i]) % 2 == 1) {
				this.lines[i] = new StringBuffer().append(this.lines[i]).append(markers[lastKnownCharIndex(this.lines[i])]).toString();
				if(i < this.lines.length - 1) {
					this.lines[i + 1] = (new StringBuffer()).append(markers[lastKnownCharIndex(this.lines[i])]).append(this.lines[i + 1]).toString();
				}
			}
		}

	}

	public final void preallocateMemory(long targetMemory) {
		long mark;
		for(mark = Runtime.getRuntime().totalMemory(); mark < targetMemory; mark = Runtime.getRuntime().totalMemory()) {
			this.memoryBallast.addElement(new byte[10240]);
		}

	}

	public static final long isqrt(long y) {
		long x = y << 20;
		long remainder = 0L;
		long res = 0L;

		for(int i = 0; i < 32; ++i) {
			res <<= 1;
			remainder = (remainder << 2) + (x >>> 62);
			x <<= 2;
			long testdiv;
			if((testdiv = (res << 1) + 1L) <= remainder) {
				remainder -= testdiv;
				++res;
			}
		}

		return (long)((int)res);
	}

	public static void removeUnitsOfType(byte objType) {
		if(itemSlots != null) {
			for(int i = 0; i < itemSlots.length; ++i) {
				if(itemSlots[i] != null && itemSlots[i].type == objType) {
					itemSlots[i].dispose();
					itemSlots[i] = null;
					--itemCount;
				}
			}

			// compact the remaining entries towards the front
			for(int i = 0; i < itemSlots.length; ++i) {
				if(itemSlots[i] == null) {
					for(int j = i + 1; j < itemSlots.length; ++j) {
						if(i != j && itemSlots[j] != null) {
							itemSlots[i] = itemSlots[j];
							itemSlots[j] = null;
							break;
						}
					}
				}
			}
		}

	}

	public static void loadTranslucentImage(int id, int size, int alpha) {
		if(id >= markerImages.length) {
			return;
		}

		markerImages[id] = ImageFilter.createTranslucent(30, 30, size, size, alpha, true);
	}

	protected static void tileTranslucentImage(int id, int x, int y, int width, int height) {
		if(id >= markerImages.length) {
			return;
		}

		if(markerImages[id] == null) {
			(new StringBuffer()).append("半透明图片").append(id).append("=null").toString();
			return;
		}

		GameCanvas2.graphics.setClip(x, y, width, height);
		int cols = width / markerImages[id].getWidth();
		if(cols * markerImages[id].getWidth() < width) {
			++cols;
		}

		int rows = height / markerImages[id].getHeight();
		if(rows * markerImages[id].getHeight() < height) {
			++rows;
		}

		for(int i = 0; i <= cols; ++i) {
			for(int j = 0; j <= rows; ++j) {
				GameCanvas2.graphics.drawImage(markerImages[id], x + markerImages[id].getWidth() * i, y + markerImages[id].getHeight() * j, 20);
			}
		}

		GameCanvas2.graphics.setClip(0, 0, 320, 240);
	}

	public static int findCardOfKind(byte cardType) {
		for(int i = 0; i < itemCount; ++i) {
			if(itemSlots[i].type == 3 && itemSlots[i].kind == cardType) {
				return i;
			}
		}

		return -1;
	}

	private static void drawTitleBar(int y, int iconIndex) {
		GameContext.fillArea(GameContext.backdrop, 0, y, 320, GameContext.uiImages.getImage(45).getHeight());
		GameCanvas2.graphics.drawImage(GameContext.uiImages.getImage(45), 0, y, 20);
		GameCanvas2.drawMirrored(GameContext.uiImages.getImage(45), 320, y, 24);
		if(iconIndex >= 0) {
			GameCanvas2.drawRegion(GameContext.uiImages.getImage(44), (320 - GameContext.uiImages.getImage(44).getWidth()) / 2, y, 1, iconIndex * 13, 320, 13);
		}

	}

	private static void drawPanel(int subEventIndex, int viewX, int viewY, int itemCount, int height, int sunToDraw, int lineColor) {
		tileTranslucentImage(1, viewX, viewY, 60, height);
		GameCanvas2.graphics.setColor(lineColor);
		GameCanvas2.graphics.drawRoundRect(viewX, viewY, 59, height, 5, 5);
	}

	private static void setFlag2(int flagIdx) {
		extraCount |= 1 << flagIdx;
	}

	private static boolean isFlagSet2(int flagIdx) {
		if(flagIdx < 8 && flagIdx >= 0) {
			return (extraCount >> flagIdx & 1) > 0;
		} else {
			return false;
		}
	}

	private static boolean hasKeyItem(byte itemID) {
		switch(itemID) {
			case 9:
			case 13:
				return false;
			case 10:
			case 14:
				return isBitSet((byte)0);
			case 11:
			case 15:
				return isBitSet((byte)3);
			case 12:
			case 16:
				return isBitSet((byte)6);
			default:
				return false;
		}
	}

	private static boolean hasQuestItem(byte itemID) {
		switch(itemID) {
			case 1:
				return false;
			case 2:
				return isBitSet((byte)0);
			case 3:
				return isBitSet((byte)3);
			case 4:
				return isBitSet((byte)6);
			default:
				return false;
		}
	}

	public static void resetCounters() {
		GameContext.setRecord(6, 0);
		GameContext.setRecord(7, 0);
		addCounterBit((byte)0);
	}

	private static void addCounterBit(byte bitIdx) {
		GameContext.setRecord(6, GameContext.getRecord(6) | 1 << bitIdx);
		GameContext.setRecord(7, GameContext.getRecord(7) + 1);
	}

	public static boolean isBitSet(byte bitIdx) {
		return (GameContext.getRecord(6) >> bitIdx & 1) > 0;
	}

	private static int minValue(int[] list) {
		if(list == null) {
			return -1;
		} else if(list.length <= 1) {
			return -1;
		} else {
			int min = list[0];

			for(int i = 1; i < list.length; ++i) {
				if(list[i] < min) {
					min = list[i];
				}
			}

			return min;
		}
	}
}
