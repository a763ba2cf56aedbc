package game;

import anim.Animator;
import engine.core.data.SaveStore;
import app.level.LevelMap;
import game.Actor;
import app.hero.Bag;
import app.hero.HerbTable;
import app.hero.Hero;
import app.hero.ImageSet;
import app.hero.Inventory;
import game.NameTable;
import app.hero.Stats;

public final class DialogScreen {

	public static int currentIndex = -1;
	public LevelMap renderer;
	public static Actor player;
	public static Actor partner;
	public static Actor[] itemSlots = new Actor[30];
	public static int frameIndex;
	public static ImageSet[] effects = new ImageSet[30];
	public static int effectCount;
	public static boolean enabled = true;
	public static int cursor;
	public static int focusedRow = -1;
	public static int scrollX, scrollY;
	public static int buyCount;
	public static boolean paused, ready;

	private Animator animator;
	private static boolean bannerVisible, loggingUnlocked, diggingUnlocked;
	public static boolean archiveUnlocked;
	private static boolean entrustUnlocked;
	public static boolean bagOpen;
	public static boolean cookingUnlocked;
	public static boolean craftOpen;
	public static boolean extraUnlocked;
	private static boolean fadeEnabled, fadeRunning;
	private static int flagCount;

	public static boolean detailOpen, confirmed, failed;
	public static int bonus, gemCount;
	private static boolean defaultsApplied;
	public static boolean canAdvance;
	public static boolean achieveOpen;
	public static int blinkTimer;
	public static boolean messageShown, dialogPending;
	private static String message;
	public static boolean abortFlag;

	// -- Recipe requirements --
	// -- 配方需求 --
	private static int[] costs = new int[4];
	private static int lastResult;
	/** Item ids required by recipes 0..3 */
	private static byte[][] classMatrixA = {
		{ 17, 18, 19 }, { 20, 21, 22 }, { 23, 24, 25 }, { 26, 27, 28 }
	};
	/** Divisors for the amounts of classMatrixA */
	private static byte[][] classMatrixB = {
		{ 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 }
	};
	/** Item ids required by recipes 4 and up; the last column is counted with Bag.gearCount */
	private static byte[][] classMatrixC = {
		{ 29, 30, 31,  8 }, { 29, 30, 32,  9 },
		{ 29, 30, 33, 10 }, { 29, 30, 34, 11 }
	};
	/** Divisor per column of classMatrixC */
	private static byte[] classWeights = { 1, 1, 1, 1 };
	/** Reset to 0 by initDefaults */
	public static int[] limits = { 6, 6, 6, 6, 6, 6 };

	public static byte[] slots = new byte[6];
	public static byte armor;
	public static int armorType;
	public static int saveSlot;
	public static byte[] levels;
	public static final String[] colorNames;

	public static boolean autoMode, dirtyFlag;
	public static int completedTask;
	private static long startTime, endTime, elapsedMs, pausedMs;
	private static int[] elapsedParts, savedTime;

	/** Fills costs for the given recipe and caches the result of minValue */
	public static int computeCost(int recipe) { // 计算成本
		if (recipe < 4) {
			costs[3] = 999;
			costs[0] = Bag.itemCount(classMatrixA[recipe][0]) / classMatrixB[recipe][0];
			costs[1] = Bag.itemCount(classMatrixA[recipe][1]) / classMatrixB[recipe][1];
			costs[2] = Bag.itemCount(classMatrixA[recipe][2]) / classMatrixB[recipe][2];
			int r = minValue(costs);
			lastResult = r;
			return r;
		}
		recipe -= 4; // 减少
		costs[0] = Bag.itemCount(classMatrixC[recipe][0]) / classWeights[0];
		costs[1] = Bag.itemCount(classMatrixC[recipe][1]) / classWeights[1];
		costs[2] = Bag.itemCount(classMatrixC[recipe][2]) / classWeights[2];
		costs[3] = Bag.gearCount(classMatrixC[recipe][3]) / classWeights[3];
		int r = minValue(costs);
		lastResult = r;
		return r;
	}

	public static void compactEntries() { // 紧凑条目
		boolean hasGap = false;
		for (int i = 0; i < effects.length && effects[i] != null; i++) { // 遍历
			if (effects[i].mode == 1 && effects[i].state == 0) {
				hasGap = true;
				if (i == 0) {
					continue;
				}
				effects[0] = effects[i];
			}
			effects[i] = null;
		}
		effectCount = hasGap ? 1 : 0;
	}

	public static void addEntry(int x, int y, byte kind, int id, byte flags) { // 添加条目
		effects[effectCount] = new ImageSet(x, y, kind, id, flags);
		effectCount++;
	}

	public static void removeEntry(int id) { // 移除条目
		int index = -1;
		for (int i = 0; i < effectCount; i++) { // 遍历
			if (effects[i].id == id) {
				index = i;
				break;
			}
		}
		if (index >= 0 && effects[index] != null && effectCount > index) {
			for (int i = index; i < effectCount - 1; i++) { // 遍历
				effects[i] = effects[i + 1];
			}
			effects[effectCount - 1] = null;
			effectCount--;
		}
	}

	public static void showResultMessage(byte type, int itemId, int amount) {
		GameCanvas.loadBgSprites();
		switch (type) {
		default:
			break;
		case 1: // '\001'
			switch (itemId) {
			default:
				message += "#" + HerbTable.names[itemId] + "#数量已达上限！";
				break;
			case -3:
			case -2:
				message += "背包已满，请清理背包！";
				break;
			}
			break;
		case 2: // '\002'
			message += "获得金币：#" + amount + "#|";
			break;
		case 3: // '\003'
			if (findMatchingIndex(type, (byte) itemId) >= 0) {
				if (findMatchingIndex(type, (byte) itemId) > 0) {
					message += "“#" + GameCanvas.loadingSprite.getText(4 * Inventory.entries[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "#" + HerbTable.names[itemId] + "#：" + Bag.itemCount((byte) itemId) + "/" + Inventory.requiredCount((byte) 2, (byte) itemId, Inventory.entries[findMatchingIndex(type, (byte) itemId)], true) + "|";
				} else {
					message += "“#" + GameCanvas.secondarySprite.getText(4 * Inventory.entries[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "#" + HerbTable.names[itemId] + "#：" + Bag.itemCount((byte) itemId) + "/" + Inventory.requiredCount((byte) 2, (byte) itemId, Inventory.entries[findMatchingIndex(type, (byte) itemId)], false) + "|";
				}
			}
			break;
		case 4: // '\004'
			if (findMatchingIndex(type, (byte) itemId) >= 0) {
				if (findMatchingIndex(type, (byte) itemId) > 0) {
					message += "“#" + GameCanvas.loadingSprite.getText(4 * Inventory.entries[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "@" + (Inventory.targetIndex((byte) itemId, Inventory.entries[findMatchingIndex(type, (byte) itemId)], true) >= 0 ? NameTable.names[itemId] : "怪物") + "@：" + Inventory.killCount((byte) itemId, Inventory.entries[findMatchingIndex(type, (byte) itemId)], true) + "/" + Inventory.requiredCount((byte) 3, (byte) itemId, Inventory.entries[findMatchingIndex(type, (byte) itemId)], true) + "|";
				} else {
					message += "“#" + GameCanvas.secondarySprite.getText(4 * Inventory.entries[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "@" + (Inventory.targetIndex((byte) itemId, Inventory.entries[findMatchingIndex(type, (byte) itemId)], false) >= 0 ? NameTable.names[itemId] : "怪物") + "@：" + Inventory.killCount((byte) itemId, Inventory.entries[findMatchingIndex(type, (byte) itemId)], false) + "/" + Inventory.requiredCount((byte) 3, (byte) itemId, Inventory.entries[findMatchingIndex(type, (byte) itemId)], true) + "|";
				}
			}
			break;
		case 5: // '\005'
			byte index = findMatchingIndex(type, (byte) itemId);
			if (index >= 0) {
				if (findMatchingIndex(type, (byte) itemId) > 0) {
					message += "“#" + GameCanvas.loadingSprite.getText(4 * Inventory.entries[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "#" + HerbTable.names[itemId] + "#：" + Bag.itemCount((byte) itemId) + "/" + Inventory.requiredCount((byte) 2, (byte) itemId, Inventory.entries[findMatchingIndex(type, (byte) itemId)], true) + "|";
				} else {
					message += "“#" + GameCanvas.secondarySprite.getText(4 * Inventory.entries[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "#" + HerbTable.names[itemId] + "#：" + Bag.itemCount((byte) itemId) + "/" + Inventory.requiredCount((byte) 2, (byte) itemId, Inventory.entries[findMatchingIndex(type, (byte) itemId)], false) + "|";
				}
			} else {
				message += "采集#" + HerbTable.names[itemId] + "#X" + amount;
			}
			break;
		case 6: // '\006'
			message += "采集失败！";
			break;
		}
	}

	private static byte findMatchingIndex(byte type, byte itemId) {
		switch (type) {
		default:
			break;
		case 4: // '\004'
			for (int i = 0; i < Inventory.entries.length; i++) { // 遍历
				if (Inventory.needsKill(itemId, Inventory.entries[i], i > 0, true)) {
					return (byte) i;
				}
			}
			break;
		case 3: // '\003'
		case 5: // '\005'
			for (int i = 0; i < Inventory.entries.length; i++) { // 遍历
				if (Inventory.needsItem(itemId, Inventory.entries[i], i > 0, true)) {
					return (byte) i;
				}
			}
			break;
		}
		return -1;
	}

	// -- Level Up --
	// -- 升级 --
	public static void showLevelUp() {
		if (autoMode) { // 自动模式
			return;
		}
		message = "等级提升！"
				+ (player.level == 30 || player.level == 60 ? "恭喜你实力大增，游戏中部分消费价格也有所提高哦。"
						: player.level == 70 ? "恭喜你达到最高等级70级。" : "");
		dialogPending = true;
		GameCanvas.showDialog(70, 159, 0, message, 0, true, 16);
	}

	// -- Message Flush --
	// -- 消息清空 --
	public static void flushMessage() {
		message.length();
		dialogPending = true;
		if (message.substring(message.length() - 1).equals("|")) {
			message = message.substring(0, message.length() - 1);
		}
		GameCanvas.showDialog(70, 159, 0, message, abortFlag ? 1 : 0, !abortFlag, -1);
		abortFlag = false;
	}

	public static void clearMessage() { // 清除消息
		message = "";
	}

	public final void showItemLost(byte itemId) {
		Bag.remove(itemId, 1);
		GameCanvas.showDialog(120, 159, 0, "失去#" + HerbTable.names[itemId] + "#", 1, false, 11);
		setValue(34);
		animator.advance();
	}

	public final void showItemObtained(byte itemId) {
		Bag.add(itemId, 1);
		GameCanvas.showDialog(120, 159, 0, "得到：|#" + HerbTable.names[itemId] + "#", 1, false, 11);
		setValue(34);
		animator.advance();
	}

	public final void showTaskAccepted(byte taskId) {
		Inventory.acceptTask(taskId, false);
		GameCanvas.loadBgSprites();
		GameCanvas.showDialog(120, 159, 0, "接受#" + GameCanvas.secondarySprite.getText(taskId * 4) + "#任务", 1, false, 11);
		setValue(34);
		animator.advance();
	}

	public final void showRecipeAccepted(byte taskId) {
		Inventory.acceptTask(taskId, true);
		GameCanvas.loadBgSprites();
		GameCanvas.showDialog(120, 159, 0, "接受#" + GameCanvas.loadingSprite.getText(taskId * 4) + "#任务", 1, false, 11);
		setValue(34);
		animator.advance();
	}

	public static void removeObjectsOfType(byte kind) {
		if (kind == 5) { // 等于
			return;
		}
		if (itemSlots != null) {
			for (int i = 0; i < itemSlots.length; i++) { // 遍历
				if (itemSlots[i] != null && itemSlots[i].type == 3 && itemSlots[i].kind == kind) { // 匹配
					itemSlots[i].release();
					itemSlots[i] = null;
					frameIndex--;
				}
			}
			for (int i = 0; i < itemSlots.length; i++) { // 遍历
				if (itemSlots[i] == null) {
					for (int j = i + 1; j < itemSlots.length; j++) { // 遍历
						if (i != j && itemSlots[j] != null) {
							itemSlots[i] = itemSlots[j];
							itemSlots[j] = null;
							break;
						}
					}
				}
			}
		}
	}

	public final void showTaskCompleted() {
		dirtyFlag = true;
		GameCanvas.loadBgSprites();
		GameCanvas.showDialog(120, 159, 0, "完成#" + GameCanvas.secondarySprite.getText(4 * Inventory.entries[0]) + "#|获得经验：#" + Stats.expReward(Inventory.entries[0], false) + "#|获得金币：#" + Stats.goldReward(Inventory.entries[0], false) + "#", 1, false, 16);
		setValue(34);
		animator.advance();
	}

	public final void showCompletedTask(byte taskId) {
		completedTask = taskId;
		GameCanvas.loadBgSprites();
		GameCanvas.showDialog(120, 159, 0, "完成#" + GameCanvas.loadingSprite.getText(taskId * 4) + "#|获得经验：#" + Stats.expReward(taskId, true) + "#|获得金币：#" + Stats.goldReward(taskId, true) + "#", 1, false, 16);
		setValue(34);
		animator.advance();
	}

	public static void setObjectValue(byte kind, byte value) {
		if (findCardOfKind(kind) > -1) { // 大于
			itemSlots[findCardOfKind(kind)].setValue(value);
		}
	}

	public static void setObjectAmount(byte kind, int amount) {
		if (findCardOfKind(kind) > -1) { // 大于
			itemSlots[findCardOfKind(kind)].setAmount(amount);
		}
	}

	public static void setObjectLevel(byte kind, byte level) {
		if (findCardOfKind(kind) > -1) { // 大于
			itemSlots[findCardOfKind(kind)].setLevel(level);
		}
	}

	public static void requestRefresh() { // 请求刷新
		canAdvance = true;
	}

	public static void resetState() {
		bonus = 0;
		gemCount = 0;
		failed = false;
		confirmed = false;
		detailOpen = true;
		GameCanvas.keepCache = false;
		GameCanvas.enterLevel(1, 141, 240, (byte) 3, true);
		for (int i = 0; i < 4; i++) { // 遍历
			GameCanvas.mapReachable[i] = false;
		}
		GameCanvas.overlayImage = null;
	}

	public final void enableDisplay() {
		LevelMap.bossMode = true;
		animator.advance();
	}

	public final void notifyCompanion(byte level) {
		partner.setLevel(level);
		animator.advance();
	}

	public final void showItemAmountObtained(byte itemId, int amount) {
		Bag.add(itemId, amount);
		GameCanvas.showDialog(120, 159, 0, "得到：|#" + HerbTable.names[itemId] + "#X" + amount, 1, false, 11);
		setValue(34);
		animator.advance();
	}

	public static void markFinished() { // 标记结束
		confirmed = true;
	}

	public static void markFailed() { // 标记失败
		failed = true;
	}

	public static void initDefaults() {
		setSlot(0, (byte) 2, 0);
		setSlot(1, (byte) 2, 4);
		setSlot(2, (byte) 2, 5);
		setSlot(3, (byte) 2, 6);
		setSlot(4, (byte) 2, 8);
		setSlot(5, (byte) 2, 10);
		defaultsApplied = true;
		for (int i = 0; i < limits.length; i++) { // 遍历
			limits[i] = 0;
		}
		partner.setMode((byte) 0);
	}

	public final void initStats() {
		fadeRunning = true;
		fadeEnabled = true;
		flagCount = 0;
		loadTranslucentImage(2, 0, 90);
		loadTranslucentImage(1, 0, 70);
		loadTranslucentImage(0, 0, 40);
		animator.advance();
	}

	public static void updateActiveObjectsB(byte value) {
		if (itemSlots != null) {
			for (int i = 0; i < itemSlots.length; i++) { // 遍历
				if (itemSlots[i] != null && !Hero.isBlocking(itemSlots[i]) && itemSlots[i].type == 2) {
					itemSlots[i].setValue(value);
				}
			}
		}
	}

	public static void updateActiveObjectsA(byte level) {
		if (itemSlots != null) {
			for (int i = 0; i < itemSlots.length; i++) { // 遍历
				if (itemSlots[i] != null && !Hero.isBlocking(itemSlots[i]) && itemSlots[i].type == 2) {
					itemSlots[i].setLevel(level);
				}
			}
		}
	}

	public static void updateActiveObjectsInt(int amount) {
		if (itemSlots != null) {
			for (int i = 0; i < itemSlots.length; i++) { // 遍历
				if (itemSlots[i] != null && !Hero.isBlocking(itemSlots[i]) && itemSlots[i].type == 2) {
					itemSlots[i].setAmount(amount);
				}
			}
		}
	}

	public final void unlockFeature(byte feature) {
		switch (feature) {
		case 0: // '\0'
			bannerVisible = true;
			GameCanvas.showDialog(120, 159, 0, "#采摘#功能开放", 1, false, 16);
			break;
		case 1: // '\001'
			loggingUnlocked = true;
			GameCanvas.showDialog(120, 159, 0, "#伐木#功能开放", 1, false, 16);
			break;
		case 2: // '\002'
			diggingUnlocked = true;
			GameCanvas.showDialog(120, 159, 0, "#挖掘药草#功能开放", 1, false, 16);
			break;
		case 3: // '\003'
			archiveUnlocked = true;
			GameCanvas.showDialog(120, 159, 0, "#存档#功能开放", 1, false, 16);
			break;
		case 4: // '\004'
			entrustUnlocked = true;
			GameCanvas.showDialog(120, 159, 0, "#委托所#功能开放", 1, false, 16);
			break;
		case 5: // '\005'
			bagOpen = true;
			GameCanvas.showDialog(120, 159, 0, "#旅行商人#的服务开放", 1, false, 16);
			break;
		case 6: // '\006'
			cookingUnlocked = true;
			GameCanvas.showDialog(120, 159, 0, "料理师傅的#料理#功能开放", 1, false, 16);
			break;
		case 7: // '\007'
			craftOpen = true;
			GameCanvas.showDialog(120, 159, 0, "#商铺买卖#功能开放", 1, false, 16);
			break;
		}
		setValue(34);
		animator.advance();
	}

	public final void showGiftReceived(byte giftId) {
		setLevel(giftId, (byte) 1);
		GameCanvas.showDialog(120, 159, 0, "获赠#" + "\u94c1\u94dc\u94f6\u91d1".substring(levels[giftId] - 1, levels[giftId]) + colorNames[giftId] + "#", 1, false, 11);
		setValue(34);
		animator.advance();
	}

	public static void addDefaultObject() {
		if (findCardOfKind((byte) 7) < 0) { // 小于
			GameCanvas.spawnActor((byte) 7, (byte) 2, 454, 260);
		}
	}

	public final void showDishUnlocked(int dish) {
		unlockDish(dish);
		GameCanvas.showDialog(120, 159, 0, "#" + HerbTable.names[dish + 1] + "#料理已解锁", 1, false, 16);
		setValue(34);
		animator.advance();
	}

	public static void setObjectFlag(byte kind, boolean flag) {
		if (findCardOfKind(kind) >= 0) { // 大于或等于
			itemSlots[findCardOfKind(kind)].flag = flag;
		}
	}

	public static void setPlayerFlag(boolean flag) { // 玩家标记
		player.flag = flag;
	}

	public static void setCompanionFlag(boolean flag) { // 伙伴标记
		partner.flag = flag;
	}

	public static void startTimer() { // 启动计时器
		startTime = System.currentTimeMillis();
	}

	public static void markEnd() { // 标记结束
		endTime = System.currentTimeMillis();
	}

	public static void computeElapsed() { // 经过时间
		elapsedMs = endTime - startTime;
		elapsedParts[0] = (int) (elapsedMs / 1000L / 60L / 60L);
		elapsedParts[1] = (int) (elapsedMs / 1000L / 60L % 60L);
		elapsedParts[2] = (int) (elapsedMs / 1000L % 60L);
	}

	public static void adjustStartTime() { // 调整开始时间
		startTime -= pausedMs;
	}

	public static void loadSavedTime() { // 加载保存时间
		savedTime[0] = SaveStore.readInt(37748, saveSlot);
		savedTime[1] = SaveStore.readInt(37940, saveSlot);
		savedTime[2] = SaveStore.readInt(38132, saveSlot);
		pausedMs = (savedTime[0] * 60 * 60 + savedTime[1] * 60 + savedTime[2]) * 1000;
	}

	public static void shiftStartTime(long offset) { // 位移开始时间
		startTime += offset;
	}

}
