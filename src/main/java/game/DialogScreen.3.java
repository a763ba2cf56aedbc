package game;

import engine.core.gfx.DialogStyle;
import engine.core.gfx.GameCanvas2;
import app.level.LevelMap;
import app.hero.Device;
import app.hero.Hero2;
import app.hero.IconSet;
import app.hero.ImageSet;
import app.hero.Inventory;
import app.hero.Item;
import javax.microedition.lcdui.Image;
import logic.Animator;
import logic.Stock;

public final class DialogScreen {
    public static byte mode = 0;
    public static int state;
    public static int focusIndex = -1;
    private int index = -1;
    public LevelMap renderer;

    public static Hero2 player;
    public static Hero2 partner;
    public static Hero2[] itemSlots = new Hero2[30];
    public static int frameIndex;
    public static ImageSet[] effects = new ImageSet[30];
    public static int effectCount;
    public static boolean dirty;
    public static boolean enabled = true;

    private static boolean bossPending = false;
    private static boolean detailShown = false;
    public static int focusedRow = -1;
    private static Hero2 cachedItem;

    public static int scrollX;
    public static int scrollY;
    public static int buyCount;
    private static int flags = 1;

    public static boolean active2 = false;
    public static boolean paused2 = false;

    public static boolean ready;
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
    private static boolean bannerVisible;
    private static boolean flagB;
    private static boolean flagC;
    public static boolean archiveUnlocked;
    private static boolean entrustUnlocked;
    public static boolean bagOpen;
    public static boolean cookingUnlocked;
    public static boolean craftOpen;
    public static boolean extraUnlocked;
    private static boolean flagE;
    private static boolean flagF;
    private static int flagCount;
    public static boolean detailOpen;
    public static boolean confirmed;
    public static boolean failed;
    public static int bonus;
    public static int gemCount;
    private static boolean flagG;
    public static boolean canAdvance;
    public static boolean achieveOpen;
    public static int blinkTimer;
    public static boolean messageShown;
    private static int flagCounter;
    public static boolean dialogPending;
    private static String message2;
    private static int[] costs = new int[4];
    private static int lastResult;
    private static int extraCount = 0;
    public static int[] charges = {6, 6, 6, 6, 6, 6};
    public static byte[] slots = new byte[6];
    private static Image[] bannerImages = null;
    public static byte armor;
    public static int armorType;
    public static boolean blockingDialog;
    public static boolean toggled;
    public static boolean errorShown;
    public static boolean closingFlag;
    public static boolean bankOpen;
    public static boolean escaped;
    public static int frame;
    private static int dropRate;
    private static int difficulty = 1;
    private static int cursorX;
    private static int cursorY;
    public static boolean fading;
    private static int animTick;
    private int scrollTop;
    private boolean animating;
    private int blinkTimer2;
    private static int difficulty2;
    private int cursorX2;
    private int cursorY2;
    private static int battleTurn;
    private static int battleMode = 1;
    private static int frameCounter;
    private static int itemCount;
    private static int atkBase;
    private static int chapterIndex;
    private static String chapterText;
    private static String titleText;
    private static int fadeStep;
    private static int dailyCount;
    public static boolean fading2;
    private static int rankIndex;
    private static String nameText = "";
    private static boolean nameSet;
    public static int listStart;
    private static int listSize;
    public static byte[] itemIds;
    private static int animFrame2;
    private static int cursorAlt;
    private static Image[] frameImages;
    private static int cachedIndex;
    private static int[] cooldowns;
    public static byte[] levels;
    public static final String[] labels;
    private static int bonus2;
    private static int bonusIndex;
    private static int frameHeight;
    private static int bonusLeft;
    public static boolean bagFull;
    public static boolean busy;
    public static boolean awaitingInput;
    public static boolean closeRequested;
    private static int gold;
    private static int cursorIndex;
    public static boolean overlayShown;
    private static int dialogLine;
    private static int dialogCount;
    private static int dialogMax;
    private static int tabIndex;
    private boolean dialogFlag;
    private static String dialogText2;
    public static boolean busy2;
    private boolean stateChanged = true;
    private int battleSpeed = 4;
    private int battleRound = 0;
    private int battleMaxRound;
    private int battleSide;
    public static String statusText;
    private static boolean flagI;
    private int bestScore = 0;
    public static boolean canInteract;
    static boolean pendingRedraw;
    public static int animMax;
    public static int anchorX;
    private static int sideD;
    public static boolean autoMode;
    private int actionCode;
    public static int completedTask;
    public static boolean dirtyFlag;

    public final void reset() {
        anchorX = animMax;
        if (renderer != null) {
            LevelMap.resetBossState();
        }
        IconSet.clear();
        GameContext.setVar(1, 0);
        GameContext.setVar(3, 0);
        GameContext.setVar(4, 0);
        resetCounters();
        player.reset();
        partner.reset();
        if (effects == null) {
            effects = new ImageSet[30];
        } else {
            for (int i = 0; i < 30; i++) {
                if (effects[i] != null) {
                    effects[i] = null;
                }
            }
        }
        canInteract = false;
        detailShown = false;
        focusedRow = -1;
        bossPending = true;
        completedTask = -1;
        dirtyFlag = false;
        focusIndex = -1;
        flagI = false;
        visible = true;
        questState = 0;
        flagAnimating = false;
        direction = 0;
        anchorX2 = 0;
        anchorY = 0;
        anchorSize = 0;
        direction2 = 0;
        dirty = false;
        npcId = 0;
        npcLevel = 0;
        hitCount = 0;
        keyRepeat = 0;
        dialogBytes = null;
        dialogText = null;
        dialog = null;
        flags = 1;
        autoPlay = false;
        craftOpen = false;
        cookingUnlocked = false;
        bagOpen = false;
        entrustUnlocked = false;
        archiveUnlocked = false;
        flagC = false;
        flagB = false;
        bannerVisible = false;
        extraUnlocked = false;
        flagE = false;
        flagF = false;
        flagCount = 0;
        detailOpen = false;
        failed = true;
        confirmed = true;
        bonus = 0;
        gemCount = 0;
        flagG = false;
        canAdvance = false;
        achieveOpen = false;
        blinkTimer = 0;
        messageShown = false;
        flagCounter = 0;
        dialogPending = false;
        message2 = null;
        costs = new int[4];
        lastResult = 0;
        extraCount = 0;
        for (int i = 0; i < charges.length; i++) {
            charges[i] = 6;
        }
        slots = new byte[6];
        if (bannerImages != null) {
            for (int i = 0; i < bannerImages.length; i++) {
                bannerImages[i] = null;
            }
            bannerImages = null;
        }
        armor = -1;
        armorType = -1;
        blockingDialog = false;
        errorShown = false;
        closingFlag = false;
        bankOpen = false;
        escaped = false;
        frame = 0;
        dropRate = 0;
        difficulty = 1;
        cursorY = 0;
        cursorX = 0;
        fading = false;
        animTick = 0;
        scrollTop = 0;
        scrollY = 0;
        scrollX = 0;
        animating = false;
        blinkTimer2 = 0;
        difficulty2 = 0;
        cursorX2 = 0;
        cursorY2 = 0;
        battleTurn = 0;
        battleMode = 1;
        frameCounter = 0;
        itemCount = 0;
        atkBase = 0;
        chapterIndex = 0;
        chapterText = null;
        titleText = null;
        fadeStep = 0;
        dailyCount = 0;
        fading2 = false;
        rankIndex = 0;
        nameText = "";
        nameSet = false;
        listStart = 0;
        listSize = 0;
        itemIds = null;
        animFrame2 = 0;
        cursorAlt = 0;
        if (frameImages != null) {
            for (int i = 0; i < frameImages.length; i++) {
                frameImages[i] = null;
            }
        } else {
            frameImages = new Image[3];
        }
        cachedIndex = 0;
        for (int i = 0; i < cooldowns.length; i++) {
            cooldowns[i] = 0;
            levels[i] = 0;
        }
        bonus2 = 0;
        frameHeight = -1;
        bonusIndex = -1;
        bonusLeft = 0;
        bagFull = false;
        busy = false;
        awaitingInput = false;
        closeRequested = false;
        gold = 0;
        cursorIndex = 0;
        overlayShown = false;
        dialogMax = 0;
        dialogCount = 0;
        dialogLine = 0;
        tabIndex = 0;
        dialogFlag = false;
        dialogText2 = null;
        busy2 = false;
    }

    public final void setValue(int value) {
        stateChanged = true;
        this.index = value;
    }

    public final void update() {
        switch (state) {
            case 1:
                clampCamera();
                if (dialogFlag && this.battleRound > 0) {
                    scrollX += battleMaxRound;
                    scrollY += battleSide;
                    if (scrollX < 0) {
                        scrollX = 0;
                    }
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                    this.battleRound--;
                    if (this.battleRound <= 0) {
                        animator.resume();
                    }
                }
                // Order sprites by vertical position
                if (itemSlots != null) {
                    for (int i2 = 0; i2 < frameIndex - 1; i2++) {
                        for (int i3 = i2 + 1; i3 < frameIndex; i3++) {
                            if (itemSlots[i2].posY > itemSlots[i3].posY) {
                                cachedItem = itemSlots[i2];
                                itemSlots[i2] = itemSlots[i3];
                                itemSlots[i3] = cachedItem;
                            }
                        }
                    }
                }
                if (itemSlots != null) {
                    for (int i4 = 0; i4 < frameIndex; i4++) {
                        itemSlots[i4].animate();
                    }
                }
                Item.animPhase = (Item.animPhase + 1) % 4;
                Inventory.tick();
                GameContext.tick();
                if (anchorX < animMax) {
                    anchorX++;
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static void tickMonsters() {
        if (!Device.isActive()) {
            return;
        }
        if (effectCount > 0) {
            for (int i = 0; i < effectCount; i++) {
                effects[i].update();
            }
            // Pulse frame bounces between 0 and 2
            if (ImageSet.pulseReversed) {
                ImageSet.pulseFrame--;
                if (ImageSet.pulseFrame < 0) {
                    ImageSet.pulseFrame = 0;
                    ImageSet.pulseReversed = !ImageSet.pulseReversed;
                }
            } else {
                ImageSet.pulseFrame++;
                if (ImageSet.pulseFrame > 2) {
                    ImageSet.pulseFrame = 2;
                    ImageSet.pulseReversed = !ImageSet.pulseReversed;
                }
            }
        }
    }

    private static void tickCounter() {
        GameContext.fadeLevel = GameContext.fadeLevel <= 32 ? GameContext.fadeLevel + 1 : GameContext.fadeLevel;
    }

    public final void tick() {
        Hero2.globalTick++;
        switch (state) {
            case 1:
                if (itemSlots != null) {
                    for (int i = 0; i < frameIndex; i++) {
                        itemSlots[i].updateLogic();
                    }
                    for (int i2 = 0; i2 < frameIndex; i2++) {
                        itemSlots[i2].updateMotion();
                    }
                }
                if (itemSlots != null) {
                    for (int i3 = 0; i3 < frameIndex; i3++) {
                        itemSlots[i3].updateCollision();
                    }
                }
                player.handleInput();
                if (flagAnimating) {
                    questState++;
                    if (questState > 25) {
                        questState = 0;
                        flagAnimating = false;
                    }
                }
                for (int i4 = 0; i4 < charges.length; i4++) {
                    if (charges[i4] < 6) {
                        charges[i4] = charges[i4] + 1;
                    }
                }
                if (player.hp > 0 && dirty && !Device.isActive() && GameContext.screenMode == 6) {
                    dirty = false;
                    dialogPending = true;
                    GameContext.showMessage(120, 140, 0, "经验损失10%", 1, false, 11);
                    player.applyExperiencePenalty();
                }
                if (!autoMode && bossPending && !autoPlay && GameContext.getVar(1) == 14 && GameContext.stageIndex == GameContext.stageCount - 1) {
                    bossPending = false;
                    GameContext.dialogChoice = 1;
                    GameContext.showMessage(120, 159, 0, "终极BOSS非常强大，是否购买#超级宝剑电光号#与之一战，需要10000个金币", 2, false, 11);
                    setValue(67);
                }
                sideD++;
                if (player.action != 2) {
                    player.actionTicks++;
                }
                player.updateStatus();
                if (player.queuedSkill != -1) {
                    player.castSkill(player.queuedSkill);
                }
                player.updateBuffs();
                if (player.action == 1 || player.action == 0) {
                    player.regenerate(false);
                }
                if (active2 && Stock.counts[0] <= 0 && player.hp <= 0 && player.action != 3 && player.action != 5) {
                    GameContext.dialogChoice = 1;
                    int reviveCost = player.level >= 60 ? 1500 : player.level >= 30 ? 1000 : 500;
                    GameContext.showMessage(120, 159, 0, new StringBuffer().append("需要").append(reviveCost).append("个金币，是否原地复活，HP/SP全恢复").toString(), 2, false, 11);
                    setValue(61);
                }
                renderer.onExit();
                tickMonsters();
                if (isReadyToAdvance()) {
                    if (!autoMode) {
                        blinkTimer++;
                    }
                    if (blinkTimer > 80) {
                        blinkTimer = 0;
                        achieveOpen = false;
                        messageShown = true;
                    }
                }
                if (messageShown) {
                    flagCounter++;
                    if (flagCounter % 3 == 0) {
                        focusedRow = 16777215;
                    }
                    if (flagCounter > 6) {
                        messageShown = false;
                        flagCounter = 0;
                        GameContext.startEffect(0, 500, 275, (byte) 2, true);
                    }
                }
                if (animating) {
                    if (this.blinkTimer2 % 2 == 1) {
                        detailShown = true;
                    }
                    this.blinkTimer2++;
                }
                if (flagE) {
                    if (flagF) {
                        flagCount++;
                        if (flagCount > 4) {
                            flagF = !flagF;
                            switch (this.actionCode) {
                                case 73:
                                    initSprites();
                                    break;
                                case 76:
                                    player.setMode((byte) 0);
                                    player.setPose((byte) 3);
                                    player.setPosition(270, 232);
                                    partner.setMode((byte) 0);
                                    partner.standIdle();
                                    partner.setPosition(player.posX + (player.facing == 2 ? 20 : -20), player.posY);
                                    break;
                            }
                        }
                    } else {
                        flagCount--;
                        if (flagCount <= 0) {
                            flagE = false;
                            if (autoMode) {
                                animator.resume();
                            }
                        }
                    }
                }
                tickCounter();
                break;
            case 17:
                if (fading) {
                    if (++animTick == 16) {
                        addCounterBit((byte) findHotspot());
                    }
                    if (animTick > 20) {
                        fading = false;
                        System.out.println(new StringBuffer().append("QQscore========").append(bestScore).append("   GSPlay.get_Var(X.Pub_var_total_unlock_maps)===").append(GameContext.getVar(7)).toString());
                        if (GameContext.getVar(7) > bestScore) {
                            bestScore = Math.max(GameContext.getVar(7), bestScore);
                            saveSettings(true);
                            GameCanvas2.refresh();
                            GameContext.scoreBoard.submitScore((bestScore - 1) * 1200);
                            System.out.println(new StringBuffer().append("QQscore========").append(bestScore).append("   GSPlay.get_Var(X.Pub_var_total_unlock_maps)===").append(GameContext.getVar(7)).toString());
                            break;
                        }
                    }
                } else {
                    return;
                }
                break;
            case 29:
            case 34:
                tickCounter();
                break;
            case 47:
                if (fading2) {
                    if (dailyCount / 4 <= 2) {
                        dailyCount++;
                        return;
                    }
                    return;
                }
                dailyCount--;
                if (dailyCount <= 0) {
                    setValue(1);
                    if (autoMode) {
                        animator.resume();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void stopMove() {
        dialogFlag = false;
    }

    public final void move(int dir, int steps) {
        dialogFlag = true;
        this.battleRound = steps;
        switch (dir) {
            case 0:
                battleMaxRound = 0;
                battleSide = -battleSpeed;
                break;
            case 1:
                battleMaxRound = 0;
                battleSide = battleSpeed;
                break;
            case 2:
                battleMaxRound = -battleSpeed;
                battleSide = 0;
                break;
            case 3:
                battleMaxRound = battleSpeed;
                battleSide = 0;
                break;
        }
        animator.pause();
    }

    private static boolean canContinue() {
        if (!active2 && player.hp <= 0) {
            return true;
        }
        return false;
    }

    private static void drawTiled(Image image, int x, int y, int length, byte orientation) {
        switch (orientation) {
            case 0:
                GameCanvas2.graphics.setClip(x, y, length, image.getHeight());
                for (int t = 0; t < (length / image.getWidth()) + 1; t++) {
                    GameCanvas2.graphics.drawImage(image, x + (image.getWidth() * t), y, 20);
                }
                break;
            case 1:
                GameCanvas2.graphics.setClip(x, y, length, image.getHeight());
                for (int t2 = 0; t2 < (length / image.getWidth()) + 1; t2++) {
                    GameCanvas2.drawFlippedVertical(image, x + (image.getWidth() * t2), y, 20);
                }
                break;
            case 2:
                GameCanvas2.graphics.setClip(x, y, image.getHeight(), length);
                for (int t3 = 0; t3 < (length / image.getWidth()) + 1; t3++) {
                    GameCanvas2.drawRotated(image, x, y + (image.getWidth() * t3), 6);
                }
                break;
            case 3:
                GameCanvas2.graphics.setClip(x, y, image.getHeight(), length);
                for (int t4 = 0; t4 < (length / image.getWidth()) + 1; t4++) {
                    GameCanvas2.drawRotated(image, x, y + (image.getWidth() * t4), 5);
                }
                break;
        }
        GameCanvas2.graphics.setClip(0, 0, 320, 240);
    }

    public static void drawIconA(int x, int y, int anchor) {
        GameCanvas2.graphics.drawImage(GameContext.images.getImage(58), x, y, 36);
    }

    public static void drawIconB(int x, int y, int anchor) {
        GameCanvas2.graphics.drawImage(GameContext.images.getImage(3), x, y, 40);
    }

    public static void drawPanel(int x, int y, int w, int h, int color, boolean drawCorners) {
        if (color < 0) {
            GameCanvas2.graphics.setColor(528441);
            GameCanvas2.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        } else {
            tileTranslucentImage(color, x + 2, y + 2, w - 4, h - 4);
        }
        Image topEdge = GameContext.images.getImage(65);
        drawTiled(topEdge, x + 5, y, w - 10, (byte) 0);
        Image leftEdge = GameContext.images.getImage(65);
        drawTiled(leftEdge, x, y + 5, h - 10, (byte) 2);
        Image rightEdge = GameContext.images.getImage(65);
        drawTiled(rightEdge, (x + w) - GameContext.images.getImage(65).getHeight(), y + 5, h - 10, (byte) 3);
        Image bottomEdge = GameContext.images.getImage(13);
        int bottomEdgeY = (y + h) - GameContext.images.getImage(13).getHeight();
        int bottomEdgeWidth = w - 20;
        int bottomEdgeX = x + 5;
        Image bottomImg = bottomEdge;
        int tileWidth = bottomImg.getWidth() - 8;
        GameCanvas2.graphics.setClip(bottomEdgeX, bottomEdgeY, bottomEdgeWidth, bottomImg.getHeight());
        for (int bi = 0; bi < (bottomEdgeWidth / tileWidth) + 1; bi++) {
            GameCanvas2.drawPartial(bottomImg, bottomEdgeX + (bi * tileWidth), bottomEdgeY, 8, 0, 100, 100);
        }
        GameCanvas2.graphics.setClip(0, 0, 320, 240);
        GameCanvas2.graphics.drawImage(GameContext.images.getImage(14), x, y, 20);
        GameCanvas2.drawMirrored(GameContext.images.getImage(14), x + w, y, 24);
        GameCanvas2.graphics.drawImage(GameContext.images.getImage(13), x, y + h, 36);
        GameCanvas2.drawMirrored(GameContext.images.getImage(13), x + w, y + h, 40);
        if (drawCorners) {
            drawIconA(x + 4, (y + h) - 3, 36);
            drawIconB((x + w) - 4, (y + h) - 3, 40);
        }
        GameCanvas2.graphics.drawImage(GameContext.images.getImage(16), x + w / 2, (y + h) - 1, 33);
    }
}
