package game;

import engine.base.core.DialogStyle;
import engine.base.core.GameCanvas2;
import app.hero.Bag;
import app.hero.Hero2;
import app.hero.Inventory;
import app.hero.Stats;

public final class DialogScreen {
   public static byte mode = 0;
   public static int focusIndex = -1;
   public static Hero2 player;
   public static Hero2 partner;
   static int menuIndex;
   public static boolean enabled = true;
   public static int cursor;
   public static int scrollX;
   public static int scrollY;
   public static int buyCount;
   public static int pendingAction = -1;
   private static int flags = 1;
   public static boolean active2;
   public static boolean paused2;
   public static boolean ready;
   private static boolean confirmShown;
   public static boolean autoPlay;
   public static int frameCounter2;
   private static boolean bannerVisible;
   private static boolean storyFlag;
   private static boolean questFlag;
   public static boolean archiveUnlocked;
   private static boolean entrustUnlocked;
   public static boolean bagOpen;
   public static boolean cookingUnlocked;
   public static boolean craftOpen;
   public static boolean detailOpen;
   private static boolean bonusFlag;
   private static int extraCount = 0;
   private static byte[][] classMatrix = new byte[][]{{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
   public static byte[] slots = new byte[6];
   public static byte armor;
   public static int armorType;
   private static int itemCount;
   private static int atkBase;
   private static int chapterIndex;
   private static String chapterText;
   private static String titleText;
   public static int saveSlot;
   private static int[] cooldowns;
   public static byte[] levels;
   public static boolean bagFull;
   public static boolean busy;
   public static boolean awaitingInput;
   public static boolean closeRequested;
   public static boolean finished;
   private static int tabWidth;
   private static int buttonY;
   public static String message;
   private int pressCount = 0;
   public static int accumulator;
   private static final int[] playerPos;
   private static final int[] partnerPos;
   private static final int[] firstActorPos;
   private static final int[] secondActorPos;
   public static int[] amounts;
   private static int slotIndex;
   public int attempts = 0;
   private int bestScore = 0;
   private static int animFrame;
   static boolean flagCheck;
   static boolean flagConfirm;
   static int checkCount;
   static boolean backPressed;
   static boolean autoRepeat;
   private static int repeatValue;
   private static long startTime;
   private static int[] elapsedParts;

   private void drawChoiceTwo() {
      this.update(true);
      this.tileTranslucentImage(0, 0, 0, 320, 240);
      this.drawPanel(74, 56, 172, 154, -1, true);
      drawSidePanel(1, 160, tabWidth);

      for(int i = 0; i < 2; ++i) {
         GameContext.itemSlots.loadImage(26);
         int w = GameContext.itemSlots.image.getWidth();
         int h = GameContext.itemSlots.image.getHeight() / 2;
         if (cursor == i) {
            GameCanvas2.drawRegion(GameContext.itemSlots.image, (320 - w) / 2, tabWidth + Layout.rowHeight * i, 0, 0, w, h);
         } else {
            GameCanvas2.drawRegion(GameContext.itemSlots.image, (320 - w) / 2, tabWidth + Layout.rowHeight * i, 0, h, w, h);
         }

         GameContext.itemSlots.loadVariant(53, (byte)(i == cursor ? 0 : -1));
         GameCanvas2.drawRegion(GameContext.itemSlots.image, (320 - GameContext.itemSlots.image.getWidth()) / 2, buttonY + Layout.rowHeight * i, 0, GameContext.itemSlots.image.getHeight() / 7 * i, GameContext.itemSlots.image.getWidth(), GameContext.itemSlots.image.getHeight() / 7);
      }

      if (flagCheck || flagConfirm) {
         if (GameContext.updateDialog()) {
            drawSidePanel(1, 160, GameContext.panelY - GameContext.panelHeight);
         }

      }
   }

   private static void drawSidePanel(int col, int x, int y) {
      GameCanvas2.drawRegion(GameContext.hfSprite.loadImage(1), 140, y - GameContext.hfSprite.loadImage(1).getHeight(), col * 40, 0, 40, 240);
   }

   private void drawListMenu() {
      this.update(true);
      this.tileTranslucentImage(0, 0, 0, 320, 240);
      this.drawPanel(74, 56, 172, 154, -1, true);
      int drawY = 75 + (menuIndex == 0 && pendingAction == 3 ? -10 : 0);
      int i = GameContext.listScroll;

      while(i < 5 + GameContext.listScroll && i < GameContext.textLines.length) {
         this.drawMarkedText(GameContext.textLines[i], 84, drawY + 19 * (i - GameContext.listScroll), 13358335, 20, (byte)2);
         ++i;
      }

      drawSlider(GameContext.listScroll, 236, 66, 124, GameContext.textLines.length - 5 < 0 ? 0 : GameContext.textLines.length - 5 + 1, false);
      if (backPressed) {
         GameContext.updateDialog();
      } else if (autoRepeat && GameContext.updateDialog()) {
         drawSidePanel(repeatValue, 160, GameContext.panelY - GameContext.panelHeight);
      }

   }

   public final void applyReward() {
      switch(menuIndex) {
      case 0:
         switch(pendingAction) {
         case 0:
            player.gold += 10000;
            switch(Bag.find((byte)2, 10)) {
            case -1:
               Bag.add((byte)2, 10);
               break;
            case 2:
               Bag.add((byte)2, 35 - Bag.count((byte)2));
            }

            GameContext.textLines = wrapText("发送成功，已获得10000金币，请您立即存档，以免丢失！", '|', 142);
            break;
         case 1:
            ready = true;
            GameContext.textLines = wrapText("发送成功，解锁双倍经验功能成功，已自动存档，请勿担心丢失。", '|', 142);
            break;
         case 2:
            player.level += 2;
            if (player.level > 70) {
               player.level = 70;
            }

            player.maxHp = Stats.computeMaxHp(player);
            player.maxMp = Stats.computeMaxMp(player);
            GameContext.textLines = wrapText(new StringBuffer("发送成功，已提升两个等级，请您立即存档，以免丢失！" + (player.level != 30 && player.level != 31 && player.level != 60 && player.level != 61 ? (player.level == 70 ? "恭喜你达到最高等级70级。" : "") : "恭喜你实力大增，游戏中部分消费价格也有所提高哦。")).toString(), '|', 142);
            break;
         case 3:
            confirmShown = true;
            GameContext.textLines = wrapText("发送成功，解锁三折优惠功能成功，已自动存档，请勿担心丢失。", '|', 142);
         }

         this.saveSettings(true);
         return;
      case 1:
      case 2:
      case 3:
         player.gold += 10000;
         GameContext.textLines = wrapText("发送成功，已获得10000金币，请您立即存档，以免丢失！", '|', 142);
         return;
      case 4:
         player.gold += 999;
         player.maxHp = Stats.computeMaxHp(player);
         player.maxMp = Stats.computeMaxMp(player);
         active2 = true;
         this.saveSettings(true);
         GameContext.textLines = wrapText("开启所有剧情和关卡成功，已自动存档，请勿担心丢失。商店功能开启，按右软键进入。", '|', 142);
         return;
      case 5:
         player.gold += 999;
         paused2 = true;
         this.saveSettings(true);
         GameContext.textLines = wrapText("发送成功，解除大雄的#等级限制#成功，已自动存档，请勿担心丢失。商店中#直升两级#功能已开启，助你快速升到70级", '|', 142);
      default:
      }
   }

   private void DrawlayoutInfo() {
      switch(frameCounter2) {
      case 0:
         this.drawTextAt("短信支付", 160, 105, 17, checkCount == 0 ? 16711680 : 13358335);
         this.drawTextAt("Q币支付", 160, 135, 17, checkCount == 1 ? 16711680 : 13358335);
         return;
      case 1:
         this.drawTextAt("短信发送中", 160, 120, 17, 13358335);
         return;
      case 2:
         int drawY = 75 + (menuIndex == 0 && pendingAction == 3 ? -10 : 0);
         int i = GameContext.listScroll;

         while(i < 5 + GameContext.listScroll && i < GameContext.textLines.length) {
            this.drawMarkedText(GameContext.textLines[i], 84, drawY + 19 * (i - GameContext.listScroll), 13358335, 20, (byte)2);
            ++i;
         }

         drawSlider(GameContext.listScroll, 236, 66, 124, GameContext.textLines.length - 5 < 0 ? 0 : GameContext.textLines.length - 5 + 1, false);
         return;
      case 3:
         this.drawTextAt("发送失败，重试？", 160, 120, 17, 13358335);
         return;
      case 4:
         this.drawTextAt("已成功发送一条，", 160, 105, 17, 13358335);
         this.drawTextAt("还需要发送一条。", 160, 135, 17, 13358335);
         return;
      case 5:
         // the waiting text is shown for the first six frames, then the result
         if (this.pressCount < 6) {
            this.drawTextAt("==Q币支付==", 160, 90, 17, 13358335);
            this.drawTextAt("联网中，请稍后！", 160, 120, 17, 13358335);
         } else {
            this.drawTextAt("==Q币支付==", 160, 90, 17, 13358335);
            this.drawTextAt("" + (message.equals("") ? "支付异常，" : message), 160, 120, 17, 13358335);
            this.drawTextAt("是否重试？", 160, 140, 17, 13358335);
         }

         ++this.pressCount;
         break;
      default:
      }

   }

   private void drawMenuOptions() {
      this.update(true);
      this.tileTranslucentImage(0, 0, 0, 320, 240);
      this.drawPanel(74, 56, 172, 154, -1, true);

      for(int i = 0; i < (paused2 ? 4 : 3) + (!enabled && !paused2 ? 1 : 0); ++i) {
         GameContext.itemSlots.loadImage(26);
         int w = GameContext.itemSlots.image.getWidth();
         int h = GameContext.itemSlots.image.getHeight() / 2;
         if (cursor == i) {
            GameCanvas2.drawRegion(GameContext.itemSlots.image, (320 - w) / 2, 72 + Layout.rowHeight * i, 0, 0, w, h);
         } else {
            GameCanvas2.drawRegion(GameContext.itemSlots.image, (320 - w) / 2, 72 + Layout.rowHeight * i, 0, h, w, h);
         }

         GameContext.itemSlots.loadVariant(53, (byte)(i == cursor ? 0 : -1));
         GameCanvas2.drawRegion(GameContext.itemSlots.image, (320 - GameContext.itemSlots.image.getWidth()) / 2, 75 + Layout.rowHeight * i, 0, GameContext.itemSlots.image.getHeight() / 7 * (i + (!paused2 && i > 1 ? 3 : 2)), GameContext.itemSlots.image.getWidth(), GameContext.itemSlots.image.getHeight() / 7);
      }

   }

   public static void drawSlider(int position, int x, int y, int length, int steps, boolean flag) {
      ++accumulator;
      accumulator %= 6;
      GameContext.itemSlots.loadImage(101);
      GameCanvas2.graphics.setColor(6016990);
      GameCanvas2.graphics.drawLine(x, y + 5, x, y + length - 5);
      if (steps == 0) {
         steps = 1;
      }

      GameCanvas2.graphics.drawImage(GameContext.itemSlots.image, x, y + 5 + (length - 10) * position / ((steps > 1 ? steps : 2) - 1), 3);
   }

   private void initLayout() {
      GameContext.keepCache = true;
      GameContext.preloadSprites();
      scrollY = 0;
      scrollX = 0;
      player.setState((byte)0);
      player.setAction((byte)3);
      player.setPosition(playerPos[0] + 30, playerPos[1] - 75);
      partner.setState((byte)0);
      partner.setFacing(player.x);
      partner.setPosition(partnerPos[0] + 30, partnerPos[1] - 75);
      partner.setMode(2);
      GameContext.spawnActor((byte)28, (byte)3, firstActorPos[0] + 30, firstActorPos[1] - 75);
      GameContext.spawnActor((byte)25, (byte)2, secondActorPos[0] + 30, secondActorPos[1] - 75);
      this.enterScreen(74, false);
   }

   private void loadChapter(int chapter) {
      chapterIndex = chapter;

      try {
         titleText = (new DialogStyle(GameContext.textSprite.open(6))).getString(chapter << 1);
         GameContext.textSprite.close();
         chapterText = (new DialogStyle(GameContext.textSprite.open(6))).getString((chapter << 1) + 1);
         GameContext.textSprite.close();
      } catch (Exception e) {
         // texts that fail to load are skipped
      }

      GameContext.keepCache = true;
      itemCount = 0;
      byte[] result = DialogStyle.layout(chapterText, 270, 6);
      atkBase = result[0];
   }

   public static void loadScores(int index) {
      amounts[0] = GameCanvas2.readInt(37748, index);
      amounts[1] = GameCanvas2.readInt(37940, index);
      amounts[2] = GameCanvas2.readInt(38132, index);
   }

   public final void saveAll() {
      GameCanvas2.writeInt(1, 1, 0);
      GameCanvas2.writeInt(1, 38321, saveSlot);
      GameCanvas2.writeInt(mode, 34865, saveSlot);

      for(int i = 0; i < slots.length; ++i) {
         slotIndex = i + saveSlot * slots.length;
         GameCanvas2.writeInt(slots[i], 34913, slotIndex);
      }

      GameCanvas2.writeInt(bannerVisible ? 1 : 0, 35201, saveSlot);
      GameCanvas2.writeInt(storyFlag ? 1 : 0, 35249, saveSlot);
      GameCanvas2.writeInt(questFlag ? 1 : 0, 35297, saveSlot);
      GameCanvas2.writeInt(archiveUnlocked ? 1 : 0, 35345, saveSlot);
      GameCanvas2.writeInt(entrustUnlocked ? 1 : 0, 35393, saveSlot);
      GameCanvas2.writeInt(bagOpen ? 1 : 0, 35441, saveSlot);
      GameCanvas2.writeInt(cookingUnlocked ? 1 : 0, 35489, saveSlot);
      GameCanvas2.writeInt(craftOpen ? 1 : 0, 35537, saveSlot);
      GameCanvas2.writeInt(bonusFlag ? 1 : 0, 35585, saveSlot);
      GameCanvas2.writeInt(extraCount, 35636, saveSlot);

      for(int i = 0; i < cooldowns.length; ++i) {
         slotIndex = i + saveSlot * cooldowns.length;
         GameCanvas2.writeInt(cooldowns[i], 35828, slotIndex);
         GameCanvas2.writeInt(levels[i], 36401, slotIndex);
      }

      GameCanvas2.writeInt(GameContext.getSlot(6), 36548, saveSlot);
      GameCanvas2.writeInt(GameContext.getSlot(7), 36740, saveSlot);
      Bag.save();
      Inventory.save();
      player.save();
      GameCanvas2.writeInt(elapsedParts[0], 37748, saveSlot);
      GameCanvas2.writeInt(elapsedParts[1], 37940, saveSlot);
      GameCanvas2.writeInt(elapsedParts[2], 38132, saveSlot);
      GameCanvas2.writeInt(flags, 38372, saveSlot);
      GameCanvas2.writeInt(autoPlay ? 1 : 0, 38561, saveSlot);
      this.saveSettings(false);
      GameCanvas2.commit();
      loadSavedTime();
      startTime = System.currentTimeMillis();
      adjustStartTime();
   }

   public final void saveSettings(boolean flush) {
      GameCanvas2.writeInt(enabled ? 1 : 0, 38641, 0);
      GameCanvas2.writeInt(active2 ? 1 : 0, 38609, 0);
      GameCanvas2.writeInt(paused2 ? 1 : 0, 38625, 0);
      GameCanvas2.writeInt(ready ? 1 : 0, 38657, 0);
      GameCanvas2.writeInt(confirmShown ? 1 : 0, 38673, 0);
      GameCanvas2.writeInt(this.attempts, 38689, 0);
      GameCanvas2.writeInt(this.bestScore, 38708, 0);
      if (flush) {
         GameCanvas2.commit();
      }

   }

   public static void loadSettings() {
      active2 = GameCanvas2.readInt(38609, 0) > 0;
      paused2 = GameCanvas2.readInt(38625, 0) > 0;
      ready = GameCanvas2.readInt(38657, 0) > 0;
      confirmShown = GameCanvas2.readInt(38673, 0) > 0;
   }

   public final void loadAll() {
      mode = (byte)GameCanvas2.readInt(34865, saveSlot);

      for(int i = 0; i < slots.length; ++i) {
         slotIndex = i + saveSlot * slots.length;
         slots[i] = (byte)GameCanvas2.readInt(34913, slotIndex);
      }

      bannerVisible = GameCanvas2.readInt(35201, saveSlot) > 0;
      storyFlag = GameCanvas2.readInt(35249, saveSlot) > 0;
      questFlag = GameCanvas2.readInt(35297, saveSlot) > 0;
      archiveUnlocked = GameCanvas2.readInt(35345, saveSlot) > 0;
      entrustUnlocked = GameCanvas2.readInt(35393, saveSlot) > 0;
      bagOpen = GameCanvas2.readInt(35441, saveSlot) > 0;
      cookingUnlocked = GameCanvas2.readInt(35489, saveSlot) > 0;
      craftOpen = GameCanvas2.readInt(35537, saveSlot) > 0;
      bonusFlag = GameCanvas2.readInt(35585, saveSlot) > 0;
      extraCount = GameCanvas2.readInt(35636, saveSlot);

      for(int i = 0; i < cooldowns.length; ++i) {
         slotIndex = i + saveSlot * cooldowns.length;
         cooldowns[i] = GameCanvas2.readInt(35828, slotIndex);
         levels[i] = (byte)GameCanvas2.readInt(36401, slotIndex);
      }

      GameContext.setSlot(6, GameCanvas2.readInt(36548, saveSlot));
      GameContext.setSlot(7, GameCanvas2.readInt(36740, saveSlot));
      Bag.load();
      Inventory.load();
      player.load();
      flags = GameCanvas2.readInt(38372, saveSlot) == 0 ? 1 : GameCanvas2.readInt(38372, saveSlot);
      autoPlay = GameCanvas2.readInt(38561, saveSlot) > 0;
      active2 = GameCanvas2.readInt(38609, 0) > 0;
      enabled = GameCanvas2.readInt(38641, 0) > 0;
      paused2 = GameCanvas2.readInt(38625, 0) > 0;
      ready = GameCanvas2.readInt(38657, 0) > 0;
      confirmShown = GameCanvas2.readInt(38673, 0) > 0;
      this.attempts = GameCanvas2.readInt(38689, 0);
      this.bestScore = GameCanvas2.readInt(38708, 0);
      if (archiveUnlocked && Inventory.getState(3, true) != 1) {
         archiveUnlocked = false;
      }

      loadSavedTime();
   }

   public static void drawCounter(byte count, int x, int y, boolean big, boolean blink) {
      if (count != 0) {
         GameContext.itemSlots.loadVariant(big ? 24 : 23, (byte)(blink && animFrame < 4 ? 0 : -1));
         GameCanvas2.drawRegion(GameContext.itemSlots.image, x - GameContext.itemSlots.image.getWidth() / 3 / 2, y - GameContext.itemSlots.image.getHeight(), GameContext.itemSlots.image.getWidth() / 3 * (count - 1), 0, GameContext.itemSlots.image.getWidth() / 3, GameContext.itemSlots.image.getHeight());
         animFrame = ++animFrame % 8;
      }
   }
}
