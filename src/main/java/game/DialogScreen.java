package game;

import anim.Animator;
import app.hero.Bag;
import app.hero.Device;
import app.hero.HerbTable;
import app.hero.Hero2;
import app.hero.Hero;
import app.hero.IconSet;
import app.hero.ImageSet;
import app.hero.Inventory;
import app.hero.Item;
import app.hero.Npc;
import app.hero.SpriteSet;
import app.hero.Stats;
import app.level.LevelMap;
import data.res.ResourcePack;
import engine.core.ui.DialogStyle;
import engine.lib.image.ImageFilter;
import game.EnemyData;
import game.MapData;
import game.TaskReward;
import game.TaskTable;
import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import model.ShopData;

public final class DialogScreen {
    public static byte screenState = 0;
    public static int previousState = -1;
    public static int pendingState = -1;
    public static int lastKey = -1;
    private int heldKey = -1;
    public static GameCanvas2 canvas;
    public GameCanvas2 painter;
    public static Hero2 player;
    private static Image panelImage;
    public static boolean paused;
    static int menuIndex;
    public static boolean soundEnabled = true;
    public static boolean menuOpen;
    public static int taskIndex;
    private static boolean shopOpen;
    public static int targetId = -1;
    public static int frameCounter;
    public static boolean inBattle;
    public static int dialogId = -1;
    private static int pageCount = 1;
    public static boolean showTip;
    public static boolean showMap;
    public static boolean showBag;
    public static boolean bagOpen;
    public static boolean showTask;
    public static int tipTimer;
    public static boolean visible = true;
    private static int animFrame;
    private boolean animDone;
    private byte animType;
    private int animX;
    private int animY;
    private int animTimer;
    private byte animDirection;
    private Animator animator;
    private int PAGE_SIZE;
    private int pageStart;
    private int pageLine = 0;
    private int pageOffset = 0;
    private byte[] pageData = null;
    private String pageText = null;
    private DialogStyle pageSplitter;
    private static boolean loading;
    private static boolean loaded;
    private static boolean saving;
    public static boolean gameOver;
    private static boolean confirmShown;
    public static boolean confirmed;
    public static boolean cancelled;
    public static boolean levelUp;
    public static boolean skillLearned;
    private static boolean effectPlaying;
    private static boolean effectDone;
    private static int effectFrame;
    public static boolean fadeIn;
    public static boolean fadeOut;
    public static boolean shaking;
    public static int shakeX;
    public static int shakeY;
    private static boolean hintShown;
    public static boolean talkActive;
    public static boolean talkWaiting;
    public static int talkNpc;
    public static boolean autoSave;
    private static int autoSaveTimer;
    public static boolean returningToTown;
    private static String messageText;
    public static boolean messageQueued;
    private static int[] messageArgs = new int[4];
    private static int messageTimer;
    private static int professionIndex = 0;
    private static byte[][] recipeIngredients = {{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    private static byte[][] recipeIngredientAmounts = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
    private static byte[][] gearRecipeIngredients = {{29, 30, 31, 8}, {29, 30, 32, 9}, {29, 30, 33, 10}, {29, 30, 34, 11}};
    private static byte[] gearRecipeIngredientAmounts = {1, 1, 1, 1};
    public static int[] slotCounts = {6, 6, 6, 6, 6, 6};
    public static byte[] slotStates = new byte[6];
    private static Image[] slotImages = null;
    private static int slotSelected = -1;
    private static int slotHover = -1;
    public static byte gatherType;
    public static int gatherTimer;
    public static boolean gathering;
    public static boolean closeDialog;
    public static boolean weaponLost;
    public static boolean gatherFailed;
    public static boolean teleportPlayer;
    public static boolean teleporting;
    public static int teleportTarget;
    private static int toolIndex;
    private static int toolLevel = 1;
    private static int toolExp;
    private static int toolTimer;
    public static boolean toolBroken;
    public static int listTop;
    private int listIndex;
    private boolean listScrolling;
    public static int listSize;
    private static int tabIndex = 0;
    private int itemIndex;
    private int itemTop;
    private static int shopTab;
    private static int buyAmount = 1;
    private static int buyPrice;
    private static int buyTotal;
    private static int sellPrice;
    private static int rowHeight = GameCanvas2.fontHeight + 5;
    private static int rowCount;
    private static String titleText;
    private static String infoText;
    private static int infoTimer;
    public static int listRowY;
    private static int goldShown;
    public static boolean goldChanged;
    private static int inputIndex;
    private static String inputText = "";
    private static boolean inputActive;
    public static int taskCount;
    private static int taskTop;
    public static byte[] taskIds;
    private static int[][] mapPoints;
    private static int[][] mapNodes;
    private static final int[][] mapMarkers;
    private static int[][] mapMarkerPositions;
    private static int mapCursor;
    private static int mapTarget;
    private static Image[] toolImages;
    private static int toolCursor;
    private static int[] toolUses;
    public static byte[] levels;
    public static final String[] TOOL_NAMES;
    private static String[] levelNames;
    private static String[] skillNames;
    private static int[] toolPrices;
    private static byte[] gatherItems;
    private static byte[] gatherRates;
    private static int gatherIndex;
    private static int gatherTarget;
    private static int gatherPrevious;
    private static int gatherCount;
    public static boolean helpShown;
    public static boolean settingsShown;
    public static boolean saveShown;
    public static boolean loadShown;
    public static boolean exitShown;
    private static int settingsIndex;
    private static int volume;
    public static boolean vibrate;
    private static int helpPage;
    private static int helpPages;
    public static int saveSlot;
    private static int loadSlot;
    private boolean blink;
    public static String statusText;
    public static boolean statusShown;
    private boolean firstDraw = true;
    private int columns = 4;
    private int column = 0;
    private int rowIndex;
    private int rowTop;
    private static int taskTab;
    private static int taskListIndex;
    private static int taskListTop;
    private static final String[] TASK_TAB_NAMES;
    private static int taskSelection;
    private static int taskPanelX;
    private static int taskPanelY;
    private static int taskPanelLines;
    public static String smsText;
    private int payIndex = 0;
    public static int payState;
    private static final int[] BUTTON_OK;
    private static final int[] BUTTON_BACK;
    private static final int[] BUTTON_BUY;
    private static final int[] BUTTON_CANCEL;
    private static boolean payPending;
    private static boolean payDone;
    public static int[] payCounts;
    private static int payTimer;
    public static int scrollY = 0;
    private int scrollMax = 0;
    private static int noticeIndex;
    private static Vector notices;
    public static boolean noticeShown;
    private int zoom = 1;
    private int zoomTimer = 0;
    public static int flashTimer;
    private static int flashColor;
    static boolean questDone;
    static boolean questFailed;
    static int questReward;
    static boolean questPopup;
    public static int popupHeight;
    public static int popupY;
    static boolean popupClosing;
    private static int popupTimer;
    private static String popupText;
    private static int popupLines;
    public static boolean rewardShown;
    public static boolean rewardTaken;
    private static int rewardItem;
    private static int rewardLimit;
    public static int rewardCount;
    private static int rewardTimer;
    public static boolean rewardPending;
    private int infoWidth;
    private int infoHeight;
    private String[] startPtStr = new String[0];
    // markup characters used in dialog text and their colours
    private static String[] markChars;
    private static int[] markColors;
    private Vector textQueue = new Vector<>();
    private static Image[] markImages;
    public static int hoverIndex;
    public static boolean hoverShown;
    private static long startTime;
    private static long lastTime;
    private static long pauseTime;
    private static long playTime;
    private static int[] tapX;
    private static int[] tapY;

    static {
        int[][] mapPointsSmall = {{152, 125}, {116, 167}, {78, 139}, {25, 155}, {37, 202}, {87, 234}, {142, 216}, {184, 179},
                {200, 135}, {180, 82}, {216, 50}, {152, 66}, {118, 97}, {72, 83}, {45, 44}};
        mapPoints = new int[][]{{194, 105}, {149, 132}, {96, 116}, {35, 126}, {53, 157}, {132, 192}, {183, 175}, {220, 156},
                {247, 120}, {240, 74}, {278, 34}, {200, 47}, {164, 75}, {92, 55}, {57, 25}};
        int[][] mapMarkersSmall = {{85, 20}, {25, 109}, {190, 220}, {130, 269}};
        mapMarkers = new int[][]{{10, 63}, {147, 9}, {204, 221}, {286, 87}};
        toolImages = new Image[3];
        toolUses = new int[]{0, 0, 0};
        levels = new byte[]{0, 0, 0};
        TOOL_NAMES = new String[]{"\u836f\u9504", "\u65a7\u5934", "\u8019"};
        levelNames = new String[]{"\u521d\u7ea7", "\u4e2d\u7ea7", "\u9ad8\u7ea7", "\u7279\u7ea7"};
        skillNames = new String[]{"\u6316\u836f", "\u4f10\u6728", "\u91c7\u6458"};
        toolPrices = new int[]{0, 2000, 4000, 10000};
        gatherTarget = -1;
        gatherPrevious = -1;
        String[] menuLabels = {"\u5b58\u50a8\u8bb0\u5f55", "\u8f7d\u5165\u8fdb\u5ea6", "\u6e38\u620f\u8bbe\u7f6e",
                "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355", "QQ\u793e\u533a"};
        TASK_TAB_NAMES = new String[]{"\u53ef\u9886\u4efb\u52a1", "\u5df2\u9886\u4efb\u52a1", "\u5df2\u5b8c\u6210\u4efb\u52a1"};
        taskPanelX = 72 + (GameCanvas2.inset << 1);
        taskPanelY = 75 + (GameCanvas2.inset << 1);
        smsText = "";
        String[] payLabels = {"\u89e3\u9501\u5f53\u524d", "\u89e3\u9501\u5168\u90e8", "\u8d2d\u4e70\u91d1\u5e01",
                "\u53cc\u500d\u7ecf\u9a8c", "\u76f4\u5347\u4e24\u7ea7", "\u4e09\u6298\u4f18\u60e0",
                "\u89e3\u9501\u7b49\u7ea7"};
        BUTTON_OK = new int[]{90, 262};
        BUTTON_BACK = new int[]{70, 262};
        BUTTON_BUY = new int[]{124, 210};
        BUTTON_CANCEL = new int[]{176, 247};
        payCounts = new int[3];
        notices = null;
        popupHeight = 48;
        rewardItem = -1;
        rewardLimit = 99;
        rewardPending = false;
        markChars = new String[]{"@", "#", "$"};
        markColors = new int[]{16580608, 379139, 16092426};
        markImages = new Image[3];
        hoverIndex = -1;
        tapX = new int[3];
        tapY = new int[3];
    }

    public DialogScreen(GameCanvas2 canvas) {
        DialogScreen.canvas = canvas;
        // the player and the state of an earlier game go; state 3 makes the new one
        player = null;
        state = 0;
        pausedMs = 0;
        // a region's points count once, whatever game unlocks it
        bestScore = GameCanvas2.readInt(38708, 0);
        startTimer();
        setState(3);
        Calendar.getInstance();
    }

    // Builds the description of a task and puts its lines into the canvas.
    private static void showTaskInfo(byte task, boolean agency, boolean showProgress, boolean showFee) {
        GameCanvas2.scrollLine = 0;
        String location = "\u5730\u70b9|";
        String result;
        if (!agency) {
            String locationLine = new StringBuffer().append(location).append("#").append(MapData.locationNames[TaskTable.locations[task]]).append("#").toString();
            String clientLabel = new StringBuffer().append(locationLine).append("||\u59d4\u6258\u4eba|$").toString();
            String clientLine = new StringBuffer().append(clientLabel).append(GameCanvas2.taskTexts.getText(task * 4 + 1)).toString();
            String descLabel = new StringBuffer().append(clientLine).append("$||\u63cf\u8ff0|").toString();
            String descLine = new StringBuffer().append(descLabel).append(GameCanvas2.taskTexts.getText(task * 4 + 2)).toString();
            String taskLabel = new StringBuffer().append(descLine).append("||\u4efb\u52a1|").toString();
            String body = new StringBuffer().append(taskLabel).append(GameCanvas2.taskTexts.getText(task * 4 + 3)).toString();
            if (showProgress) {
                body = new StringBuffer().append(body).append("||\u5b8c\u6210\u5ea6").toString();
                for (int goal = 0; goal < TaskTable.goalTypes[task].length; goal++) {
                    if (TaskTable.goalTypes[task][goal] == 1) {
                        if (TaskTable.goalDone[task][goal] == 0) {
                            body = new StringBuffer().append(body).append("|\u672a\u5b8c\u6210").toString();
                        } else {
                            body = new StringBuffer().append(body).append("|\u5df2\u5b8c\u6210").toString();
                        }
                    } else {
                        switch (TaskTable.goalTypes[task][goal]) {
                            case 2:
                                body = new StringBuffer().append(body).append("|#").append(HerbTable.names[TaskTable.goalTargets[task][goal]])
                                        .append("#\uff1a").append(Bag.count(TaskTable.goalTargets[task][goal])).append("/")
                                        .append(TaskTable.goalCounts[task][goal]).toString();
                                break;
                            case 3:
                                if (TaskTable.goalTargets[task][goal] < 0) {
                                    body = new StringBuffer().append(body).append("|@\u654c\u4eba@\uff1a")
                                            .append(TaskTable.killCounts[task][goal]).append("/").append(TaskTable.goalCounts[task][goal]).toString();
                                    break;
                                }
                                body = new StringBuffer().append(body).append("|@").append(EnemyData.names[TaskTable.goalTargets[task][goal]])
                                        .append("@\uff1a").append(TaskTable.killCounts[task][goal]).append("/").append(TaskTable.goalCounts[task][goal])
                                        .toString();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            result = new StringBuffer().append(body).append("||\u5956\u52b1|\u91d1\u94b1\uff1a").append(TaskReward.getMoney(task, false))
                    .append("|\u7ecf\u9a8c\uff1a").append(TaskReward.getExp(task, false)).toString();
        } else {
            String locationLine = new StringBuffer().append(location).append("#").append(MapData.locationNames[TaskTable.agencyLocations[task]]).append("#").toString();
            String clientLabel = new StringBuffer().append(locationLine).append("||\u59d4\u6258\u4eba|$").toString();
            String clientLine = new StringBuffer().append(clientLabel).append(GameCanvas2.agencyTaskTexts.getText(task * 4 + 1)).toString();
            String descLabel = new StringBuffer().append(clientLine).append("$||\u63cf\u8ff0|").toString();
            String descLine = new StringBuffer().append(descLabel).append(GameCanvas2.agencyTaskTexts.getText(task * 4 + 2)).toString();
            String taskLabel = new StringBuffer().append(descLine).append("||\u4efb\u52a1|").toString();
            String body = new StringBuffer().append(taskLabel).append(GameCanvas2.agencyTaskTexts.getText(task * 4 + 3)).toString();
            if (showProgress) {
                body = new StringBuffer().append(body).append("||\u5b8c\u6210\u5ea6").toString();
                for (int goal = 0; goal < TaskTable.agencyGoalTypes[task].length; goal++) {
                    if (TaskTable.agencyGoalTypes[task][goal] == 1) {
                        if (TaskTable.agencyGoalDone[task][goal] == 0) {
                            body = new StringBuffer().append(body).append("|\u672a\u5b8c\u6210").toString();
                        } else {
                            body = new StringBuffer().append(body).append("|\u5df2\u5b8c\u6210").toString();
                        }
                    } else {
                        switch (TaskTable.agencyGoalTypes[task][goal]) {
                            case 2:
                                body = new StringBuffer().append(body).append("|#").append(HerbTable.names[TaskTable.agencyGoalTargets[task][goal]])
                                        .append("#\uff1a").append(Bag.count(TaskTable.agencyGoalTargets[task][goal])).append("/")
                                        .append(TaskTable.agencyGoalCounts[task][goal]).toString();
                                break;
                            case 3:
                                if (TaskTable.agencyGoalTargets[task][goal] < 0) {
                                    body = new StringBuffer().append(body).append("|@\u654c\u4eba@\uff1a")
                                            .append(TaskTable.agencyKillCounts[task][goal]).append("/").append(TaskTable.agencyGoalCounts[task][goal]).toString();
                                    break;
                                }
                                body = new StringBuffer().append(body).append("|@").append(EnemyData.names[TaskTable.agencyGoalTargets[task][goal]])
                                        .append("@\uff1a").append(TaskTable.agencyKillCounts[task][goal]).append("/").append(TaskTable.agencyGoalCounts[task][goal])
                                        .toString();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            if (showFee) {
                body = new StringBuffer().append(body).append("||\u4e2d\u4ecb\u91d1:").append(TaskReward.getAgencyFee(task, true))
                        .toString();
            }
            result = new StringBuffer().append(body).append("||\u5956\u52b1|\u91d1\u94b1\uff1a").append(TaskReward.getMoney(task, true))
                    .append("|\u7ecf\u9a8c\uff1a").append(TaskReward.getExp(task, true)).toString();
        }
        GameCanvas2.messageLines = wrapText(result, '|', 270);
    }

    public static int state;
    public static int markerIndex = -1;
    private int nextState = -1;
    public static Hero2 partner;
    private static Image shadeImage;
    private static boolean mapVisited;
    public static int cursor = 0;
    public static int focusIndex = -1;
    public static int counter;
    public static int selectionInfo;
    public static boolean toggled;
    public static boolean waiting;
    public static int returnCode;
    public boolean active = true;
    private DialogStyle dialogStyle;
    private static boolean shop2Bonus;
    private static boolean shop6Bonus;
    private static boolean shop19Bonus;
    public static boolean pendingNotice;
    public static boolean bannerShown;
    private static String bannerText;
    private static Image[] fadeImages = null;
    public static byte targetIndex;
    public static int selection;
    private static int worldPage = 1;
    public static boolean hasProgress;
    private static int worldOffset;
    private int lastSelection;
    private static String introTitle;
    private static String introText;
    private static int fadeTimer;
    public static boolean fading;
    public static byte[] shopList;
    private static int[][] INITIAL_OFFSETS;
    public static int[][] offsets;
    private static int[][] INITIAL_FRAMES;
    private static int[][] frames;
    private static Image[] mapImages;
    private static int listMode;
    private static String unlockMessage;
    public static boolean sleeping;
    private boolean transitionEnabled = true;
    private static int savedCursor;
    public int smsSent = 0;
    public static int pendingAmount;
    private static long introStartTime;

    public final void applyStateChange() {
        if (nextState < 0) {
            return;
        }
        previousState = state;
        state = nextState;
        nextState = -1;
        // a disabled transition swallows exactly one change
        if (!transitionEnabled) {
            transitionEnabled = true;
            return;
        }
        // clean up the state being left
        switch (previousState) {
            case 1:
                if (bannerShown) {
                    bannerShown = false;
                    bannerText = "";
                }
                break;
            case 17:
                if (GameCanvas2.worldPack != null) {
                    GameCanvas2.worldPack.close();
                    GameCanvas2.worldPack = null;
                }
                for (int i = 0; i < mapImages.length; i++) {
                    if (mapImages[i] != null) {
                        mapImages[i] = null;
                    }
                }
                break;
            case 29:
            case 34:
                if (state != 29 && state != 34) {
                    this.dialogStyle = null;
                    GameCanvas2.startMusic(5, 0);
                }
                break;
            case 30:
                introTitle = null;
                introText = null;
                GameCanvas2.stopMusic();
                break;
            case 42:
                if (state == 1) {
                    boolean allComplete;
                    if (Inventory.taskCount <= 0) {
                        int quest = 0;
                        while (true) {
                            if (quest >= 70) {
                                Inventory.stateOf(70, true);
                                allComplete = true;
                                break;
                            }
                            if (Inventory.stateOf(quest, true) != 1) {
                                allComplete = false;
                                break;
                            }
                            quest++;
                        }
                    } else {
                        allComplete = false;
                    }
                    if (allComplete) {
                        this.setState(68);
                        break;
                    }
                    if (pendingNotice) {
                        this.setState(87);
                        pendingNotice = false;
                    }
                }
                break;
            case 47:
                sleeping = false;
                break;
            case 64:
                returnCode = 1;
                break;
            default:
                break;
        }
        // set up the state being entered
        enter: switch (state) {
            case 1:
                if (previousState == 62 || previousState == 64 && menuIndex != 0) {
                    GameCanvas2.resumeMusic();
                }
                if (shadeImage == null) {
                    shadeImage = ImageFilter.withAlpha(GameCanvas2.images.getImage(50), "Nokia".equals("sonyericsson") ? 80 : 56);
                }
                if (fadeImages == null) {
                    fadeImages = new Image[3];
                    for (int i = 0; i < fadeImages.length; i++) {
                        fadeImages[i] = ImageFilter.withAlpha(GameCanvas2.images.getTinted(62, (byte) 0), 100 * (i + 1) / 3);
                    }
                    return;
                }
                break;
            case 2:
                loadTranslucentImage(0, 0, 40);
                loadTranslucentImage(1, 528441, 75);
                return;
            case 3:
                {
                    GameCanvas2.preload(22);
                    GameCanvas2.preload(8);
                    GameCanvas2.preload(5);
                    frames = INITIAL_FRAMES;
                    offsets = INITIAL_OFFSETS;
                    player = new Hero(this, 144, 144, (byte) 2);
                    partner = new SpriteSet(this, 48, 96, (byte) 2);
                    actors = new Hero2[30];
                    actorCount = 0;
                    actors[actorCount++] = player;
                    actors[actorCount++] = partner;
                    reset();
                    // a game begins in the village, at the gate the world map leads back to
                    GameCanvas2.enterLevel(0, 500, 275, (byte) 2, true);
                    setState(1);
                    startAnimator(0);
                    // a new game (not one being loaded) plays the opening scene
                    if (GameCanvas2.pendingLoad < 0) {
                        playScene(0, true);
                    }
                    return;
                }
            case 10:
                loadTranslucentImage(0, 0, 40);
                cursor = 0;
                return;
            case 11:
                cursor = -1;
                loadTranslucentImage(2, 6476, 68);
                loadTranslucentImage(1, 526649, 70);
                loadTranslucentImage(0, 0, 40);
                return;
            case 12:
                loadTranslucentImage(1, 526649, 70);
                loadTranslucentImage(0, 0, 40);
                if (previousState == 65) {
                    cursor = savedCursor;
                    return;
                }
                cursor = -1;
                lastSelection = -1;
                return;
            case 13:
                loadTranslucentImage(1, 526649, 70);
                loadTranslucentImage(0, 0, 40);
                cursor = -1;
                return;
            case 14:
                GameCanvas2.compactInventory();
                loadTranslucentImage(1, 526649, 70);
                loadTranslucentImage(0, 0, 40);
                if (previousState != 16) {
                    cursor = -1;
                    return;
                }
                break;
            case 15:
                cursor = previousState == 60 ? 3 : 0;
                loadTranslucentImage(0, 0, 40);
                loadTranslucentImage(1, 526649, 70);
                if (previousState == 15) {
                    GameCanvas2.resumeMusic();
                    return;
                }
                break;
            case 16:
                {
                    returnState = previousState;
                    byte task;
                    boolean agency;
                    boolean showProgress;
                    boolean showFee;
                    switch (previousState) {
                        case 14:
                            task = Inventory.taskIds[cursor + (Inventory.taskIds[0] < 0 ? 1 : 0)];
                            agency = cursor != 0 || Inventory.taskIds[cursor] < 0;
                            showProgress = true;
                            showFee = false;
                            break;
                        case 42:
                            task = itemIds[cursor];
                            agency = true;
                            showProgress = tabIndex == 1;
                            if (tabIndex == 0) {
                                showFee = true;
                                break;
                            }
                            showFee = false;
                            break;
                        default:
                            return;
                    }
                    showTaskInfo(task, agency, showProgress, showFee);
                    return;
                }
            case 17:
                mapVisited = true;
                GameCanvas2.startMusic(1, 0);
                cachedIndex = -1;
                for (int i = 14; i >= 0; i--) {
                    if (isRegionOpen((byte) i)) {
                        setCursorPos(i);
                        break;
                    }
                }
                worldPage = 1;
                worldOffset = 0;
                for (int i = 14; i > 0; i--) {
                    if (i == GameCanvas2.getSlot(1)) {
                        setCursorPos(i);
                        hasProgress = true;
                        break;
                    }
                }
                try {
                    if (GameCanvas2.worldPack == null) {
                        (GameCanvas2.worldPack = new ResourcePack("wld", 21, 42)).load();
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 18:
                loadTranslucentImage(1, 526649, 70);
                loadTranslucentImage(0, 0, 40);
                cursor = 0;
                tabIndex = 1;
                return;
            case 19:
                loadTranslucentImage(2, 6476, 68);
                loadTranslucentImage(1, 526649, 70);
                loadTranslucentImage(0, 0, 40);
                number = cookableCount(recipeIndex);
                return;
            case 29:
                Hero.interactCooldown = 10;
                return;
            case 30:
                GameCanvas2.introLines = GameCanvas2.textBank.getText(23);
                introStartTime = System.currentTimeMillis();
                fading = true;
                loadTranslucentImage(2, 0, 90);
                loadTranslucentImage(1, 0, 70);
                loadTranslucentImage(0, 0, 40);
                loadChapter(0);
                GameCanvas2.startMusic(1, 0);
                return;
            case 36:
                loadTranslucentImage(2, 0, 90);
                loadTranslucentImage(1, 0, 70);
                loadTranslucentImage(0, 0, 40);
                fadeTimer = 0;
                return;
            case 42:
                tabIndex = 0;
                if (previousState != 16) {
                    loadTranslucentImage(2, 6476, 68);
                    loadTranslucentImage(1, 526649, 70);
                    loadTranslucentImage(0, 0, 40);
                    cursor = 0;
                    GameCanvas2.compactInventory();
                    for (int i = 0; i < Inventory.taskIds.length; i++) {
                        if (Inventory.isComplete((int) Inventory.taskIds[i], i > 0)) {
                            tabIndex = 1;
                            break;
                        }
                    }
                }
                loadQuestList();
                return;
            case 43:
                loadTranslucentImage(2, 6476, 68);
                loadTranslucentImage(1, 526649, 70);
                loadTranslucentImage(0, 0, 40);
                cursor = 0;
                tabIndex = 0;
                return;
            case 44:
                loadTranslucentImage(2, 6476, 68);
                loadTranslucentImage(1, 526649, 70);
                loadTranslucentImage(0, 0, 40);
                cursor = -1;
                return;
            case 45:
                {
                    loadTranslucentImage(2, 6476, 68);
                    loadTranslucentImage(1, 526649, 70);
                    loadTranslucentImage(0, 0, 40);
                    cursorIndex = 1;
                    initList();
                    if (GameCanvas2.isTaskTalkTarget(targetIndex)) {
                        appendItem((byte) 13);
                        break;
                    }
                    boolean notListed = true;
                    for (byte slot = 0; slot <= 12; slot++) {
                        if (Inventory.slotFor(targetIndex) == slot) {
                            notListed = false;
                        }
                    }
                    if (notListed && targetIndex != 15) {
                        appendItem((byte) 13);
                    }
                    // stock entries that stay hidden until their unlock flag is set are skipped
                    for (int i = 0; i < ShopData.stock[targetIndex].length; i++) {
                        switch (targetIndex) {
                            case 2:
                                if (ShopData.stock[targetIndex][i] == 17 && !shop2Bonus) {
                                    continue;
                                }
                                break;
                            case 5:
                                if (ShopData.stock[targetIndex][i] == 4 && !bagOpen) {
                                    continue;
                                }
                                break;
                            case 6:
                                if (ShopData.stock[targetIndex][i] == 17 && !shop6Bonus) {
                                    continue;
                                }
                                break;
                            case 16:
                                if (!craftOpen) {
                                    switch (ShopData.stock[targetIndex][i]) {
                                        case 4:
                                        case 5:
                                            continue;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 19:
                                if (ShopData.stock[targetIndex][i] == 17 && !shop19Bonus) {
                                    continue;
                                }
                                break;
                            default:
                                switch (ShopData.stock[targetIndex][i]) {
                                    case 6:
                                        if (cookingUnlocked) {
                                            break;
                                        }
                                        continue;
                                    case 15:
                                        if (!archiveUnlocked) {
                                            continue;
                                        }
                                        break;
                                    case 16:
                                        if (!entrustUnlocked) {
                                            continue;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                        appendItem(ShopData.stock[targetIndex][i]);
                    }
                    if (targetIndex != 15) {
                        switch (ShopData.getStage(targetIndex)) {
                            case 1:
                            case 2:
                            case 3:
                                if (targetIndex == 0 && ShopData.getStage(targetIndex) == 2) {
                                    break;
                                }
                                appendItem((byte) 14);
                                break;
                            default:
                                break;
                        }
                    } else {
                        boolean agencyListed = false;
                        if (entrustUnlocked) {
                            for (int i = 0; i < items.length; i++) {
                                if (items[i] == 16) {
                                    agencyListed = true;
                                    break;
                                }
                            }
                        }
                        if (!agencyListed && entrustUnlocked) {
                            appendItem((byte) 16);
                        }
                        if (Inventory.stateOf(4, true) == 2) {
                            appendItem((byte) 14);
                        }
                        appendItem((byte) 13);
                    }
                    for (int i = 0; i < items.length; i++) {
                        if (items[i] == 14) {
                            cursorIndex = i;
                            break enter;
                        }
                    }
                    return;
                }
            case 47:
                sleeping = true;
                loadTranslucentImage(2, 0, 90);
                loadTranslucentImage(1, 0, 70);
                loadTranslucentImage(0, 0, 40);
                fadeStep = 0;
                fading = true;
                GameCanvas2.showDialog(120, 140, 0, "\u8fc7\u4e86\u4e00\u591c\u2026\u2026", 1, false, 11);
                return;
            case 48:
                unlockMessage = "";
                for (byte id = 9; id <= 16; id++) {
                    if (Bag.has(id)) {
                        unlockDish(id - 9);
                        Bag.remove(id, 1);
                        unlockMessage = new StringBuffer().append(unlockMessage).append("\u5931\u53bb#").append(HerbTable.names[id]).append("#,#")
                                .append(HerbTable.names[id - 8]).append("#\u6599\u7406\u5df2\u89e3\u9501\uff01").toString();
                        break;
                    }
                }
                GameCanvas2.showDialog(120, 159, 0, unlockMessage, 1, false, 11);
                return;
            case 51:
                GameCanvas2.showDialog(120, 140, 0,
                        new StringBuffer().append("\u9700\u8981#").append(player.level >= 60 ? 1200 : player.level >= 30 ? 800 : 400)
                        .append("#\u4e2a\u91d1\u5e01\uff0cHP/SP\u5c06\u5168\u6062\u590d\uff0c\u662f\u5426\u4f4f\u5bbf\uff1f")
                        .toString(), 2, false, 11);
                return;
            case 60:
                returnState = previousState;
                GameCanvas2.scrollLine = 0;
                GameCanvas2.topic = 0;
                GameCanvas2.reloadHelpText();
                return;
            case 61:
            case 66:
            case 67:
                pendingFlag = 0;
                break;
            case 62:
                loadTranslucentImage(0, 0, 40);
                cursor = 0;
                GameCanvas2.listScroll = 0;
                return;
            case 63:
                GameCanvas2.listScroll = 0;
                loadTranslucentImage(0, 0, 40);
                switch (menuIndex) {
                    case 0:
                        switch (pendingAction) {
                            case 0:
                                {
                                    StringBuffer buffer = new StringBuffer()
                                            .append("#\u8d2d\u4e7010000\u91d1\u5e01\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c#\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                                    GameCanvas2.textLines = wrapText(buffer.append("").toString(), '|', 142);
                                    break;
                                }
                            case 1:
                                {
                                    StringBuffer buffer = new StringBuffer()
                                            .append("#\u5347\u7ea7\u592a\u6162\uff1f\u4e0d\u6015\uff0c\u5f00\u542f\u53cc\u500d\u7ecf\u9a8c\uff0c\u53ea\u9700\u5f00\u901a\u4e00\u6b21\uff0c#\u652f\u4ed8\u4fe1\u606f\u8d391\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                                    GameCanvas2.textLines = wrapText(buffer.append("").toString(), '|', 142);
                                    break;
                                }
                            case 2:
                                {
                                    StringBuffer buffer = new StringBuffer()
                                            .append("#\u4e0d\u6253\u602a\u4e5f\u80fd\u5347\u7ea7\uff1f\u5f53\u7136\uff0c\u5f00\u542f\u76f4\u5347\u4e24\u7ea7\uff0c#\u53ea\u9700\u4fe1\u606f\u8d391\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                                    GameCanvas2.textLines = wrapText(buffer.append("").toString(), '|', 142);
                                    break;
                                }
                            case 3:
                                {
                                    StringBuffer buffer = new StringBuffer()
                                            .append("#\u91d1\u5e01\u4e0d\u591f\u7528\uff1f\u5f00\u542f\u4e09\u6298\u4f18\u60e0\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u5546\u4eba\u6240\u6709\u5546\u54c1\u7684\u91d1\u5e01\u6d88\u8d39\u6253\u4e09\u6298\uff0c#\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                                    GameCanvas2.textLines = wrapText(buffer.append("").toString(), '|', 142);
                                    break;
                                }
                            default:
                                GameCanvas2.textLines = wrapText("\u5546\u5e97\u8d44\u8d39\u521d\u59cb\u5316\u5931\u8d25", '|', 142);
                                break;
                        }
                        break enter;
                    case 1:
                    case 2:
                    case 3:
                        {
                            StringBuffer buffer = new StringBuffer()
                                    .append("#\u91d1\u5e01\u4e0d\u8db3\uff0c\u7acb\u5373\u62e5\u670910000\u91d1\u5e01\uff0c#\u53ea\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                            GameCanvas2.textLines = wrapText(buffer.append("").toString(), '|', 142);
                            break enter;
                        }
                    case 4:
                        {
                            new StringBuffer().append("\u6216\u652f\u4ed8")
                                    .append(new StringBuffer().append("").append(2 - smsSent << 1).toString())
                                    .append("Q\u5e01").toString();
                            StringBuffer buffer = new StringBuffer()
                                    .append("#\u5f00\u542f\u6240\u6709\u5267\u60c5\u548c\u5173\u5361\uff0c#\u53ea\u97004\u5143\uff0c\u8d60\u9001999\u4e2a\u91d1\u5e01\uff0c\u8fd8\u9700\u53d1\u9001")
                                    .append("").append(2 - smsSent)
                                    .append("\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                            GameCanvas2.textLines = wrapText(buffer.append("").toString(), '|', 142);
                            break enter;
                        }
                    case 5:
                        {
                            StringBuffer buffer = new StringBuffer()
                                    .append("#\u89e3\u9664\u5927\u96c4\u7684\u6210\u957f\u9650\u5236\uff0c\u51b2\u51fb70\u7b49\u7ea7\u4e0a\u9650\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u5e76\u8d60\u90011999\u4e2a\u91d1\u5e01\uff0c\u82e5\u4e0d\u89e3\u9664\u5c06\u4e0d\u80fd\u83b7\u5f97\u7ecf\u9a8c\u63d0\u5347\u3002#\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09");
                            GameCanvas2.textLines = wrapText(buffer.append("").toString(), '|', 142);
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 64:
                loadTranslucentImage(0, 0, 40);
                return;
            case 65:
                loadTranslucentImage(0, 0, 40);
                cursor = 0;
                return;
            default:
                break;
        }
    }

    public static byte mode = 0;
    public LevelMap renderer;

    public static int actorCount;
    public static int itemCount;
    public static ImageSet[] drops = new ImageSet[30];
    public static int dropCount;
    public static boolean fallNoticePending;
    public static boolean enabled = true;

    private static boolean bossPending = false;
    private static boolean detailShown = false;
    public static int screenFlashColor = -1;
    private static Hero2 swapActor;

    public static int scrollX;
    public static int number;
    private static int flags = 1;

    public static boolean active2 = false;
    public static boolean paused2 = false;

    public static boolean ready = true;
    public static boolean autoPlay;
    public static int frameCounter2;

    private int questState;
    private boolean flagAnimating;
    public static byte direction = -1;
    private int anchorX2;
    private int anchorY;
    private int anchorSize;
    private byte direction2;
    private int entryIndex;
    private int entryNumber;
    private int pageFirstLine = 0;
    private int pageTextOffset = 0;
    private byte[] wrappedLengths = null;
    private String dialogText = null;
    private DialogStyle dialog;
    private static boolean pickingUnlocked;
    private static boolean flagB;
    private static boolean flagC;
    public static boolean archiveUnlocked;
    public static boolean entrustUnlocked;
    public static boolean cookingUnlocked;
    public static boolean craftOpen;
    public static boolean extraUnlocked;
    private static boolean flagE;
    private static boolean flagF;
    private static int flagCount;
    public static boolean detailOpen;
    public static boolean failed;
    public static int bonus;
    public static int gemCount;
    private static boolean flagG;
    public static boolean canAdvance;
    public static boolean achieveOpen;
    public static int blinkTimer;
    private static int returnFlashTicks;
    public static boolean dialogPending;
    private static String message2;
    private static int[] costs = new int[4];
    private static int lastResult;
    private static int unlockedDishes = 0;
    public static int[] charges = {6, 6, 6, 6, 6, 6};
    public static byte[] slots = new byte[6];
    private static Image[] bannerImages = null;
    public static int lastUsedSlot;
    public static boolean blockingDialog;
    public static boolean errorShown;
    public static boolean closingFlag;
    public static boolean bankOpen;
    public static boolean escaped;
    public static int frame;
    private static int cursorSpeedTick;
    private static int cursorSpeed = 1;
    private static int cursorX;
    private static int cursorY;
    private static int animTick;
    private int scrollTop;
    private static boolean animating;
    private int blinkTimer2;
    private static int difficulty2;
    private int digitCount;
    private int digitsLeft;
    private static int segmentColor;
    private static int battleMode = 1;
    private static int chapterLineCount;
    private static int chapterIndex;
    private static String chapterText;
    private static int fadeStep;
    private static int rankIndex;
    private static String nameText = "";
    private static boolean nameSet;
    public static int listStart;
    public static byte[] itemIds;
    private static int glowFrame;
    private static int mapTick;
    private static Image[] frameImages;
    private static int cachedIndex;
    public static String[] labels;
    private static int cursorFrame;
    private static int cursorFrameWidth;
    private static int frameHeight;
    private static int cursorFrameTick;
    public static boolean bagFull;
    public static boolean busy;
    public static boolean awaitingInput;
    public static boolean closeRequested;
    private static int cursorIndex = 0;
    public static boolean overlayShown;
    private static int listBoxX = 0;
    private static int listBoxY = 0;
    private static int listBoxHeight = 0;
    public static boolean panning;
    private static String dialogText2;
    public static boolean busy2;
    private int panSpeed = 4;
    private int panSteps = 0;
    private int panStepX;
    private int panStepY;
    private static boolean flagI;
    private int bestScore = 0;
    public static boolean canInteract;
    public static boolean pendingRedraw;
    public static int animMax;
    public static int anchorX;
    private static int fieldTicks;
    public static boolean autoMode;
    private int actionCode;
    private int sceneAfterText;
    public static int completedTask = -1;
    public static boolean mainTaskCompleted;

    public final void reset() {
        anchorX = animMax;
        if (renderer != null) {
            LevelMap.resetBossState();
        }
        IconSet.clear();
        GameCanvas2.setSlot(1, 0);
        GameCanvas2.setSlot(3, 0);
        GameCanvas2.setSlot(4, 0);
        resetCounters();
        player.reset();
        partner.reset();
        if (drops == null) {
            drops = new ImageSet[30];
        } else {
            for (int i = 0; i < 30; i++) {
                if (drops[i] != null) {
                    drops[i] = null;
                }
            }
        }
        canInteract = false;
        detailShown = false;
        screenFlashColor = -1;
        bossPending = true;
        completedTask = -1;
        mainTaskCompleted = false;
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
        fallNoticePending = false;
        entryIndex = 0;
        entryNumber = 0;
        pageFirstLine = 0;
        pageTextOffset = 0;
        wrappedLengths = null;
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
        pickingUnlocked = false;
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
        returningToTown = false;
        returnFlashTicks = 0;
        dialogPending = false;
        message2 = null;
        costs = new int[4];
        lastResult = 0;
        unlockedDishes = 0;
        for (int i = 0; i < charges.length; i++) {
            charges[i] = 6;
        }
        slots = new byte[6];
        // a new game starts with an empty bag and a new task log
        while (Bag.count > 0) {
            Bag.remove(Bag.items[0], Bag.amounts[0]);
        }
        Inventory.reset();
        if (bannerImages != null) {
            for (int i = 0; i < bannerImages.length; i++) {
                bannerImages[i] = null;
            }
            bannerImages = null;
        }
        targetIndex = -1;
        lastUsedSlot = -1;
        blockingDialog = false;
        errorShown = false;
        closingFlag = false;
        bankOpen = false;
        escaped = false;
        frame = 0;
        cursorSpeedTick = 0;
        cursorSpeed = 1;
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
        digitCount = 0;
        digitsLeft = 0;
        segmentColor = 0;
        battleMode = 1;
        frameCounter = 0;
        itemCount = 0;
        chapterLineCount = 0;
        chapterIndex = 0;
        chapterText = null;
        titleText = null;
        fadeStep = 0;
        fadeStep = 0;
        fading = false;
        rankIndex = 0;
        nameText = "";
        nameSet = false;
        listStart = 0;
        listSize = 0;
        itemIds = null;
        glowFrame = 0;
        mapTick = 0;
        if (frameImages != null) {
            for (int i = 0; i < frameImages.length; i++) {
                frameImages[i] = null;
            }
        } else {
            frameImages = new Image[3];
        }
        cachedIndex = 0;
        for (int i = 0; i < toolUses.length; i++) {
            toolUses[i] = 0;
            levels[i] = 0;
        }
        cursorFrame = 0;
        frameHeight = -1;
        cursorFrameWidth = -1;
        cursorFrameTick = 0;
        bagFull = false;
        busy = false;
        awaitingInput = false;
        closeRequested = false;
        listRowY = 0;
        cursorIndex = 0;
        overlayShown = false;
        listBoxHeight = 0;
        listBoxY = 0;
        listBoxX = 0;
        tabIndex = 0;
        panning = false;
        dialogText2 = null;
        busy2 = false;
    }

    // asks for a state change; applyStateChange makes it at the start of the next update
    public final void setState(int value) {
        nextState = value;
    }

    public final void update() {
        if (closeDialog) {
            closeDialog = false;
            dialogClosed();
        }
        applyStateChange();
        tick();
        switch (state) {
            case 1:
                clampCamera();
                if (panning && this.panSteps > 0) {
                    scrollX += panStepX;
                    scrollY += panStepY;
                    if (scrollX < 0) {
                        scrollX = 0;
                    }
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                    this.panSteps--;
                    if (this.panSteps <= 0) {
                        animator.resume();
                    }
                }
                // Order sprites by vertical position
                if (actors != null) {
                    for (int i = 0; i < actorCount - 1; i++) {
                        for (int j = i + 1; j < actorCount; j++) {
                            if (actors[i].posY > actors[j].posY) {
                                swapActor = actors[i];
                                actors[i] = actors[j];
                                actors[j] = swapActor;
                            }
                        }
                    }
                }
                if (actors != null) {
                    for (int i = 0; i < actorCount; i++) {
                        actors[i].animate();
                    }
                }
                Item.animPhase = (Item.animPhase + 1) % 4;
                Inventory.tick();
                GameCanvas2.tick();
                if (anchorX < animMax) {
                    anchorX++;
                    return;
                }
                return;
            default:
                return;
        }
    }

    private static void tickDrops() {
        if (!Device.isDungeon()) {
            return;
        }
        if (dropCount > 0) {
            for (int i = 0; i < dropCount; i++) {
                drops[i].update();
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
        GameCanvas2.fadeLevel = GameCanvas2.fadeLevel <= 32 ? GameCanvas2.fadeLevel + 1 : GameCanvas2.fadeLevel;
    }

    public final void tick() {
        Hero2.globalTick++;
        switch (state) {
            case 1:
                if (actors != null) {
                    for (int i = 0; i < actorCount; i++) {
                        actors[i].updateLogic();
                    }
                    for (int i = 0; i < actorCount; i++) {
                        actors[i].updateMotion();
                    }
                }
                if (actors != null) {
                    for (int i = 0; i < actorCount; i++) {
                        actors[i].checkCollision();
                    }
                }
                player.processInput();
                if (flagAnimating) {
                    questState++;
                    if (questState > 25) {
                        questState = 0;
                        flagAnimating = false;
                    }
                }
                for (int i = 0; i < charges.length; i++) {
                    if (charges[i] < 6) {
                        charges[i] = charges[i] + 1;
                    }
                }
                // the hero fell (applyItemEffect): his fall played, he wakes at home with HP/SP full and hears of his loss
                if (GameCanvas2.needsReload && player.hurtFrame == 6) {
                    GameCanvas2.needsReload = false;
                    GameCanvas2.enterLevel(0, 500, 275, (byte) 2, true);
                    player.hp = Stats.maxHp(player);
                    player.mp = Stats.maxMp(player);
                    fallNoticePending = true;
                    GameCanvas2.screenMode = 6;
                }
                if (player.hp > 0 && fallNoticePending && !Device.isDungeon() && GameCanvas2.screenMode == 6) {
                    fallNoticePending = false;
                    dialogPending = true;
                    GameCanvas2.showDialog(120, 140, 0, "经验损失10%", 1, false, 11);
                    ((Hero) player).loseExp();
                }
                if (!autoMode && bossPending && !autoPlay && GameCanvas2.getSlot(1) == 14 && GameCanvas2.currentNode == GameCanvas2.mapSlots - 1) {
                    bossPending = false;
                    GameCanvas2.menuChoice = 1;
                    GameCanvas2.showDialog(120, 159, 0, "终极BOSS非常强大，是否购买#超级宝剑电光号#与之一战，需要10000个金币", 2, false, 11);
                    setState(67);
                }
                fieldTicks++;
                if (player.state != 2) {
                    player.actionTicks++;
                }
                ((Hero) player).tickCooldowns();
                if (player.queuedSkill != -1) {
                    player.castSkill(player.queuedSkill);
                }
                player.updateBuffs();
                if (player.state == 1 || player.state == 0) {
                    player.regenerate(false);
                }
                if (active2 && payCounts[0] <= 0 && player.hp <= 0 && player.state != 3 && player.state != 5) {
                    GameCanvas2.menuChoice = 1;
                    int reviveCost = player.level >= 60 ? 1500 : player.level >= 30 ? 1000 : 500;
                    GameCanvas2.showDialog(120, 159, 0, new StringBuffer().append("需要").append(reviveCost).append("个金币，是否原地复活，HP/SP全恢复").toString(), 2, false, 11);
                    setState(61);
                }
                renderer.onExit();
                tickDrops();
                if (isReadyToAdvance()) {
                    if (!autoMode) {
                        blinkTimer++;
                    }
                    if (blinkTimer > 80) {
                        blinkTimer = 0;
                        achieveOpen = false;
                        returningToTown = true;
                    }
                }
                if (returningToTown) {
                    returnFlashTicks++;
                    if (returnFlashTicks % 3 == 0) {
                        screenFlashColor = 16777215;
                    }
                    if (returnFlashTicks > 6) {
                        returningToTown = false;
                        returnFlashTicks = 0;
                        GameCanvas2.enterLevel(0, 500, 275, (byte) 2, true);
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
                        mapBusy = false;
                        System.out.println(new StringBuffer().append("QQscore========").append(bestScore).append("   GSPlay.get_Var(X.Pub_var_total_unlock_maps)===").append(GameCanvas2.getSlot(7)).toString());
                        if (GameCanvas2.getSlot(7) > bestScore) {
                            bestScore = Math.max(GameCanvas2.getSlot(7), bestScore);
                            saveSettings(true);
                            GameCanvas2.refresh();
                            GameCanvas2.scoreBoard.showUpload((bestScore - 1) * 1200);
                            System.out.println(new StringBuffer().append("QQscore========").append(bestScore).append("   GSPlay.get_Var(X.Pub_var_total_unlock_maps)===").append(GameCanvas2.getSlot(7)).toString());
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
                if (fading) {
                    if (fadeStep / 4 <= 2) {
                        fadeStep++;
                        return;
                    }
                    return;
                }
                fadeStep--;
                if (fadeStep <= 0) {
                    setState(1);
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
        panning = false;
    }

    public final void move(int dir, int steps) {
        panning = true;
        this.panSteps = steps;
        switch (dir) {
            case 0:
                panStepX = 0;
                panStepY = -panSpeed;
                break;
            case 1:
                panStepX = 0;
                panStepY = panSpeed;
                break;
            case 2:
                panStepX = -panSpeed;
                panStepY = 0;
                break;
            case 3:
                panStepX = panSpeed;
                panStepY = 0;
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
                for (int t = 0; t < (length / image.getWidth()) + 1; t++) {
                    GameCanvas2.drawFlippedVertical(image, x + (image.getWidth() * t), y, 20);
                }
                break;
            case 2:
                GameCanvas2.graphics.setClip(x, y, image.getHeight(), length);
                for (int t = 0; t < (length / image.getWidth()) + 1; t++) {
                    GameCanvas2.drawTransformed(image, x, y + (image.getWidth() * t), 20, 6);
                }
                break;
            case 3:
                GameCanvas2.graphics.setClip(x, y, image.getHeight(), length);
                for (int t = 0; t < (length / image.getWidth()) + 1; t++) {
                    GameCanvas2.drawTransformed(image, x, y + (image.getWidth() * t), 20, 5);
                }
                break;
        }
        GameCanvas2.graphics.setClip(0, 0, 320, 240);
    }

    public static void drawIconA(int x, int y, int anchor) {
        GameCanvas2.graphics.drawImage(GameCanvas2.images.getImage(58), x, y, 36);
    }

    public static void drawIconB(int x, int y, int anchor) {
        GameCanvas2.graphics.drawImage(GameCanvas2.images.getImage(3), x, y, 40);
    }

    public static void drawPanel(int x, int y, int w, int h, int shadeId, boolean drawCorners) {
        if (shadeId < 0) {
            GameCanvas2.graphics.setColor(528441);
            GameCanvas2.graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        } else {
            tileTranslucentImage(shadeId, x + 2, y + 2, w - 4, h - 4);
        }
        Image topEdge = GameCanvas2.images.getImage(65);
        drawTiled(topEdge, x + 5, y, w - 10, (byte) 0);
        Image leftEdge = GameCanvas2.images.getImage(65);
        drawTiled(leftEdge, x, y + 5, h - 10, (byte) 2);
        Image rightEdge = GameCanvas2.images.getImage(65);
        drawTiled(rightEdge, (x + w) - GameCanvas2.images.getImage(65).getHeight(), y + 5, h - 10, (byte) 3);
        Image bottomEdge = GameCanvas2.images.getImage(13);
        int bottomEdgeY = (y + h) - GameCanvas2.images.getImage(13).getHeight();
        int bottomEdgeWidth = w - 20;
        int bottomEdgeX = x + 5;
        int tileWidth = bottomEdge.getWidth() - 8;
        GameCanvas2.graphics.setClip(bottomEdgeX, bottomEdgeY, bottomEdgeWidth, bottomEdge.getHeight());
        for (int bi = 0; bi < (bottomEdgeWidth / tileWidth) + 1; bi++) {
            GameCanvas2.drawRegion(bottomEdge, bottomEdgeX + (bi * tileWidth), bottomEdgeY, 8, 0, 100, 100);
        }
        GameCanvas2.graphics.setClip(0, 0, 320, 240);
        GameCanvas2.graphics.drawImage(GameCanvas2.images.getImage(14), x, y, 20);
        GameCanvas2.drawMirrored(GameCanvas2.images.getImage(14), x + w, y, 24);
        GameCanvas2.graphics.drawImage(GameCanvas2.images.getImage(13), x, y + h, 36);
        GameCanvas2.drawMirrored(GameCanvas2.images.getImage(13), x + w, y + h, 40);
        if (drawCorners) {
            drawIconA(x + 4, (y + h) - 3, 36);
            drawIconB((x + w) - 4, (y + h) - 3, 40);
        }
        GameCanvas2.graphics.drawImage(GameCanvas2.images.getImage(16), x + w / 2, (y + h) - 1, 33);
    }

	

	
	
	
	
	
	private static byte[] grownItems;
	public static int subMenuCurrentValue;

	
	
    public static boolean showList = false;
    private static byte[] items;
    public static int pendingAction = -1;
	private static int splitTick = 0;

	public static int selectedSkillType;

	
	public static boolean listOpen = false;
	
	private static int blinkTick = 0;
	public static boolean refresh = true;
	// bit set of unlocked entries, see setFlag / isFlagSet

	
	
	




	
	


	public static void drawSlotIcons(int kind, int y) {
		boolean blink = (((++blinkTick) / 2) % 3) == 0;
		GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(87), 160, y, 24);
		GameCanvas2.drawMirrored(GameCanvas2.uiImages.getImage(87), 160, y, 20);
		if ((kind >= 10) && (kind <= 15)) {
			for(int i = 0; i < 6; ++i) {
				GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getTinted(70 + i, (byte)(i == DialogScreen.state - 10 ? blink ? 0 : -1 : 127)), 98 + i * 23, y + 5, 20);
			}
		} else if ((kind >= 2) && (kind <= 8)) {
			GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(88 + kind), 160, y + 5, 17);
		} else if (kind == 16) {
			for(int i = 0; i < 2; ++i) {
				GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getTinted(26 + i, (byte)(i == DialogScreen.tabIndex ? blink ? 0 : -1 : 127)), 98 + i * 23, y + 5, 20);
			}
        } else if (kind == 17) {
			for (int i = 0; i < 3; ++i) {
				GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getTinted(57, (byte) (DialogScreen.tabIndex == i ? blink ? 0 : -1 : 127)), 98 + i * 23, y + 5, 20);
			}
			GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getTinted(35, (byte) (DialogScreen.tabIndex == 0 ? blink ? 0 : -1 : 127)), 98 + (GameCanvas2.iconImages.getImage(57).getWidth()) + 3, y + 5, 24);
			GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getTinted(36, (byte) (DialogScreen.tabIndex == 1 ? blink ? 0 : -1 : 127)), 98 + (GameCanvas2.iconImages.getImage(57).getWidth()) + 23 + 3, y + 5, 24);
		}else if (kind == 18) {
			for (int i = 0; i < 2; ++i) {
				GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getTinted(28 + i, (byte) (DialogScreen.tabIndex == i ? blink ? 0 : -1 : 127)), 98 + i * 23, y + 5, 20);
			}
		} else if (kind == 19) {
			for (int i = 0; i < 5; ++i) {
				GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getTinted(30 + i, (byte) (DialogScreen.tabIndex == i ? blink ? 0 : -1 : 127)), 98 + i * 23 + (i == 0 ? 2 : (i == 1 ? -1 : (i == 3 ? 1 : 0))), y + 5 + (i == 4 ? 1 : 0), 20);
			}
		}
	}

	private void drawMainMenu() {
		update(true);
		tileTranslucentImage(0, 0, 0, 320, 240);
		drawPanel(74, 56, 172, 154, -1, true);
		drawSlotIcons(15, 30);
		
		for(int i = 0; i < 6; ++i) {
			GameCanvas2.uiImages.getImage(26);
			int width = GameCanvas2.uiImages.image.getWidth();
			int height = GameCanvas2.uiImages.image.getHeight() / 2;
			if (DialogScreen.cursor == i) {
				GameCanvas2.drawRegion(GameCanvas2.uiImages.image, (320 - width) / 2, 62 + rowHeight * i, 0, 0, width, height);
			} else {
				GameCanvas2.drawRegion(GameCanvas2.uiImages.image, (320 - width) / 2, 62 + rowHeight * i, 0, height, width, height);
			}
			GameCanvas2.uiImages.getTinted(76, (byte)(i == DialogScreen.cursor ? 0 : -1));
			GameCanvas2.drawRegion(GameCanvas2.uiImages.image, (320 - GameCanvas2.uiImages.image.getWidth()) / 2, 65 + rowHeight * i, 0, GameCanvas2.uiImages.image.getHeight() / 6 * i, GameCanvas2.uiImages.image.getWidth(), GameCanvas2.uiImages.image.getHeight() / 6);
		}
		
		if (exitConfirmOpen || saveBlockedShown) {
			GameCanvas2.updateDialog();
		}

	}
	
	private static void setListY() {
		listRowY = listBoxY + 5 + 7 - 6;
	}
	
	private static void drawListRow(int row) {
		int selected = cursorIndex == row ? 1 : 0;
		int x = listBoxX + 16;
		GameCanvas2.drawRegion(GameCanvas2.uiImages.getTinted(59, (byte)(selected != 0 ? 20 : -1)), x, listRowY, 0, 12 * items[row], 320, 12);
		listRowY += 14;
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
		GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(27), listBoxX + 30, listBoxY + 5 + 7 + 14 * cursorIndex, Graphics.HCENTER | Graphics.VCENTER);
		GameCanvas2.drawMirrored(GameCanvas2.uiImages.getImage(25), listBoxX + 2, listBoxY + 5 + 7 + 14 * cursorIndex, Graphics.VCENTER | Graphics.LEFT);
	}

	
	private static void showPopup(int row, int col, int rows) {
		listBoxHeight = rows * 14 + 10;
		int width = GameCanvas2.uiImages.getImage(32).getWidth();
		listBoxX = 94 + col * 22 + width / 2;
		if (listBoxX + 60 >= 241) {
			listBoxX = 94 + col * 22 - width / 2 - 60 - 5;
		}
		if (listBoxX + 60 >= 315) {
			listBoxX = 255;
		}
		listBoxY = 85 + row * 21 - listBoxHeight / 2;
		if (listBoxY <= 76) {
			listBoxY = 76;
		} else if (listBoxY + listBoxHeight >= 180) {
			listBoxY = 180 - listBoxHeight;
		}
		drawFramedBox(1, listBoxX, listBoxY, 60, listBoxHeight, 5, 5820641);
	}
	
	private static void showPopupAt(int x, int y, int rows) {
		listBoxHeight = rows * 14 + 10;
		listBoxX = x;
		if (listBoxX + 60 >= 241) {
			listBoxX = 181;
		}
		if (listBoxX + 60 >= 315) {
			listBoxX = 255;
		}
		listBoxY = y;
		if (listBoxY <= 66) {
			listBoxY = 66;
		} else if (listBoxY + listBoxHeight >= 180) {
			listBoxY = 180 - listBoxHeight;
		}
		drawFramedBox(1, listBoxX, listBoxY, 60, listBoxHeight, 5, 5820641);
	}
	
	private static void drawAnimatedIcon(int x, int y) {
		GameCanvas2.uiImages.getImage(33);
		if (cursorFrameWidth < 0 || frameHeight < 0) {
			cursorFrameWidth = GameCanvas2.uiImages.image.getWidth() / 3;
			frameHeight = GameCanvas2.uiImages.image.getHeight();
		}
		GameCanvas2.drawRegion(GameCanvas2.uiImages.image, x - cursorFrameWidth / 2, y - frameHeight / 2, cursorFrame * cursorFrameWidth, 0, cursorFrameWidth, frameHeight);
		// frames play forth and back: 0, 1, 2, 2, 1, 0
		switch (cursorFrameTick = ++cursorFrameTick % 6) {
		case 0:
			cursorFrame = 0;
			break;
		case 1:
			cursorFrame = 1;
			break;
		case 2:
			cursorFrame = 2;
			break;
		case 3:
			cursorFrame = 2;
			break;
		case 4:
			cursorFrame = 1;
			break;
		case 5:
			cursorFrame = 0;
			break;
		}
	}
	
	private static void initList() {
		items = new byte[1];
		items[0] = 0x00;
	}
	
	private static void appendItem(byte item) {
		grownItems = new byte[items.length + 1];
		for(int i = 0; i < items.length; ++i) {
			grownItems[i] = items[i];
		}
		grownItems[grownItems.length - 1] = item;
		items = grownItems;
	}
	private static boolean hasFeature() {
		
		if (Inventory.stateOf(5, true) == 1)
			return true;
		else
			return false;
	}
	private static boolean hasName(byte index) {
		if (HerbTable.names[index] == null)
			return false;
		if (HerbTable.names[index].length() > 0)
			return true;
		else
			return false;
	}
	
	private static void drawTripleBar(int x, int y, boolean on) {
		GameCanvas2.uiImages.getTinted(23, on ? (byte)0 : (byte)127);
		for(int i = 0; i < 3; ++i)
			GameCanvas2.drawRegion(GameCanvas2.uiImages.image, x + (GameCanvas2.uiImages.image.getWidth() / 3) * i, y, 0, 0, GameCanvas2.uiImages.image.getWidth() / 3, GameCanvas2.uiImages.image.getHeight());
	}
	
	private void drawSlotList() {
		update(true);
		tileTranslucentImage(0, 0, 0, 320, 240);
		drawPanel(74, 56, 172, 154, -1, true);
		drawSlotIcons(13, 30);
		
		for(int i = 0; i < 3; ++i) {
			GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(11), 82, 60 + i * 42, 20);
			GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(12), 83, 60 + i * 42, (GameCanvas2.uiImages.image.getWidth() / 3) * i, 0, GameCanvas2.uiImages.image.getWidth() / 3, 240);
			GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(10), 102, 62 + i * 42, 0, (GameCanvas2.uiImages.image.getHeight() / 3) * i, GameCanvas2.uiImages.image.getWidth(), GameCanvas2.uiImages.image.getHeight() / 3);
			GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(32), 115, 87 + i * 42, Graphics.VCENTER | Graphics.HCENTER);
			if (DialogScreen.levels[i] > 0) {
				byte imageIndex = -1;
				if (DialogScreen.levels[i] > 1) {
					imageIndex = (byte)(0x15 + i * 0x3 + DialogScreen.levels[i] - 2);
				}
				GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getTinted(i + 0x0, imageIndex), 115, 87 + i * 42, Graphics.HCENTER | Graphics.VCENTER);
				// tier prefix: iron, copper, silver, gold
				drawTextAt(("铁铜银金".substring(DialogScreen.levels[i] - 1, DialogScreen.levels[i]))+ TOOL_NAMES[i], 130, 96 + i * 42, 0x24, cursor == i ? 0xffffff : 0x9399a9);
				int value = DialogScreen.toolUses[i];
				int max = DialogScreen.levels[i] == 1 ? 8 : (DialogScreen.levels[i] == 2 ? 24 : (DialogScreen.levels[i] == 3 ? 40 : 80));
				int rowY = 62 + i * 42;
				int rightEdge = 236;
				int iconX = rightEdge - (countDigits(value, true) + countDigits(max, true) + 1) * 7 - GameCanvas2.uiImages.getImage(15).getWidth();
				GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(15), iconX - 1, rowY - 1, 20);
				int digitX = iconX + GameCanvas2.uiImages.getImage(15).getWidth();
				drawNumber(GameCanvas2.uiImages.getImage(57),value, digitX, rowY, 7, 0, false);
				int slashX = digitX + countDigits(value, true) * 7;
				GameCanvas2.drawRegion(GameCanvas2.uiImages.getTinted(57, (byte) 68), slashX, rowY, 70, 0, 7, 7);
				slashX += 7;
				drawNumber(GameCanvas2.uiImages.getTinted(57, (byte) 68), max, slashX, rowY, 7, 0, false);

				
			} else {
				GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(40), 115, 87 + i * 42, Graphics.VCENTER | Graphics.HCENTER);
				drawTripleBar(130, 96 - GameCanvas2.uiImages.getImage(23).getHeight() + i * 42, cursor == i);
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
			GameCanvas2.updateDialog();

	}
	
	private static void setLevel(byte index, byte level) {
		levels[index] = level;
		restoreUses(index);
	}
	
	public static byte getLevel(byte index) {
		return levels[index];
	}
	
	public static int getUsesLeft(byte index) {
		return toolUses[index];
	}
	
	public static int repairCost(byte index) {
		return (maxUses(levels[index]) - toolUses[index]) * 50 * 200 / 100;
	}
	
	private static int maxUses(byte level) {
		switch (level) {
		case 1: return 8;
		case 2: return 24;
		case 3: return 40;
		case 4: return 80;
		}
		return 0;
	}
	
	public static void wearTool(byte index) {
		if (toolUses[index] > 0)
			--toolUses[index];
	}
	
	public static void restoreUses(byte index) {
		switch (levels[index]) {
		case 1: toolUses[index] = 8; break;
		case 2: toolUses[index] = 24; break;
		case 3: toolUses[index] = 40; break;
		case 4: toolUses[index] = 80; break;
		}
	}
	
	private void drawNameList() {
		update(true);
		tileTranslucentImage(0, 0, 0, 320, 240);
		drawPanel(0, 35, 320, 205, -1, true);
		drawSlotIcons(6, 8);
		drawSlider(GameCanvas2.scrollLine, 307, 45, 165, (GameCanvas2.messageLines.length - 8) < 0 ? 0 : GameCanvas2.messageLines.length - 8 + 1, false);
		for(int index = GameCanvas2.scrollLine; index < 8 + GameCanvas2.scrollLine; ++index) {
			if (index >= GameCanvas2.messageLines.length)
				break;
			drawMarkedText(GameCanvas2.messageLines[index], 25, 45 + 19 * (index - GameCanvas2.scrollLine), 0xcbd4ff, 20, (byte)2);
		}

	}
	
	private static void setCursorPos(int index) {
		cursorX = mapPoints[index][0];
		cursorY = mapPoints[index][1];
	}
	
	private void paintBoard(Graphics graphics) {
		if (findHotspot() > -1 && findHotspot() < GameCanvas2.getSlot(7)) {
			if (cachedIndex != findHotspot()) {
				cachedIndex = findHotspot();
				if (findHotspot() >= 0) {
					for(int i = 0; i < frameImages.length; ++i) {
						frameImages[i] = ImageFilter.withAlpha(GameCanvas2.mapImages.getTinted(0 + findHotspot(), (byte)0), 100 * (3 - i) / 3);
					}
				}
			}
		}
		
		graphics.drawImage(GameCanvas2.mapImages.getImage(15), 160, 120, Graphics.HCENTER | Graphics.VCENTER);
		for(int i = 0; i < GameCanvas2.getSlot(7); ++i) {
			if (i > 14)
				break;
			graphics.drawImage(GameCanvas2.mapImages.getImage(i + 0), mapPoints[i][0], mapPoints[i][1], Graphics.HCENTER | Graphics.VCENTER);
			if (findHotspot() == i) {
				switch((glowFrame %= 8)) {
				case 0: graphics.drawImage(frameImages[0], mapPoints[i][0], mapPoints[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				case 1: graphics.drawImage(frameImages[1], mapPoints[i][0], mapPoints[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				case 2: graphics.drawImage(frameImages[2], mapPoints[i][0], mapPoints[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				case 5: graphics.drawImage(frameImages[2], mapPoints[i][0], mapPoints[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				case 6: graphics.drawImage(frameImages[1], mapPoints[i][0], mapPoints[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				case 7: graphics.drawImage(frameImages[0], mapPoints[i][0], mapPoints[i][1], Graphics.HCENTER | Graphics.VCENTER); break;
				}
			}
		}
		
		for(int i = 0; i < mapMarkers.length; ++i) {
			GameCanvas2.drawRegion(GameCanvas2.mapImages.getImage(20), mapMarkers[i][0], mapMarkers[i][1], GameCanvas2.mapImages.getImage(20).getWidth() / 4 * ((mapTick / 4 + i) % 4), 0, GameCanvas2.mapImages.getImage(20).getWidth() / 4, GameCanvas2.mapImages.getImage(20).getHeight());
		}
		
		if (DialogScreen.fading && (DialogScreen.animTick / 4) <= 3)
			graphics.drawImage(GameCanvas2.mapImages.getImage(16 + DialogScreen.animTick / 4), mapPoints[findHotspot()][0], mapPoints[findHotspot()][1], Graphics.HCENTER | Graphics.VCENTER);
		
		// the marker bobs only while no key is held
		graphics.drawImage(GameCanvas2.uiImages.getImage(29), cursorX, cursorY - 10 + ((GameCanvas2.pressedKey != GameCanvas2.NO_KEY) ? 0 : (mapTick % 5)), Graphics.HCENTER | Graphics.BOTTOM);
		if (findHotspot() > -1 && findHotspot() < GameCanvas2.getSlot(7)) {
			drawTitleBar(3, findHotspot());
		}
		graphics.drawRegion(GameCanvas2.uiImages.getImage(99), 0, 0, 28, 13, 0, 7, 20, 20);
		bestScore = Math.max(1, bestScore);
		GameCanvas2.drawString((bestScore - 1) * 0x4b0 + "", 37, 16, 20, 0xffff00, 0);
		
		drawIconA(0, 240, 36);
		drawIconB(320, 240, 40);
		
		++mapTick;
		++glowFrame;
	}
	
	public static void drawSplitImage(int x, int y, int gap) {
		GameCanvas2.uiImages.getImage(2);
		int half = GameCanvas2.uiImages.image.getWidth() / 2;
		int height = GameCanvas2.uiImages.image.getHeight();
		GameCanvas2.drawRegion(GameCanvas2.uiImages.image, x - gap / 2 - splitTick / 2 % 3, y - height / 2, 0, 0, half, height);
		GameCanvas2.drawRegion(GameCanvas2.uiImages.image, x + gap / 2 - half + splitTick / 2 % 3, y - height / 2, half, 0, half, height);
		++splitTick;
	}
	
	private void drawSubMenu() {
		update(true);
		tileTranslucentImage(0, 0, 0, 320, 240);
		drawPanel(74, 56, 172, 154, -1, true);
		drawSlotIcons(DialogScreen.tabIndex == 0 ? 16 : 16, 30);
		
		drawSlider(DialogScreen.cursor < 0 ? 0 : DialogScreen.cursor, 234, 68, 112, 4, false);
		for(int i = 0; i < 4; ++i) {
			GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(32), 94, 85 + i * 21, Graphics.VCENTER | Graphics.HCENTER);
			if (isDishUnlocked(i + (DialogScreen.tabIndex == 0 ? 0 : 4)))
				GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getImage(i + 38 + (DialogScreen.tabIndex == 0 ? 0 : 4)), 94, 85 + i * 21, Graphics.VCENTER | Graphics.HCENTER);
			else
				GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(40), 94, 85 + i * 21, Graphics.VCENTER | Graphics.HCENTER);
			if (isDishUnlocked(i + (DialogScreen.tabIndex == 0 ? 0 : 4)))
				drawScrollingText(HerbTable.names[i + 1 + (DialogScreen.tabIndex == 0 ? 0 : 4)], 119, 94 + i * 21, 0x24, DialogScreen.cursor == i ? 0xffffff : 0x9399a9, 100, DialogScreen.cursor == i);
			else
				drawTripleBar(119, 94 - GameCanvas2.uiImages.getImage(23).getHeight() + i * 21, DialogScreen.cursor == i);
		}
		
		drawAnimatedIcon(94, 85 + 21 * DialogScreen.cursor);
	}
	
	private static void drawTypeIcon(int x, int y, byte type) {
		int height = GameCanvas2.uiImages.getImage(102).getHeight();
		switch(HerbTable.categoryOf(type)) {
		case 6: 
			GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(8), x - GameCanvas2.uiImages.getImage(8).getWidth() / 2, y, 0, height * (type - 17), 320, height);
			break;
		case 7: 
			GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(17), x - GameCanvas2.uiImages.getImage(17).getWidth() / 2, y, 0, height * (type - 29), 320, height);
			break;
		}
	}
	
	private static void drawTypeLabel(int x, int y, byte type) {
		switch(HerbTable.categoryOf(type)) {
		case 6:
			GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getImage(type + 3 - 17), x, 161, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 7:
			GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getImage(type + 15 - 29), x, 161, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
	}
	private void drawValueBar(int centerX, int y, int value, int value2) {
		GameCanvas2.uiImages.getImage(54);
		int cell = GameCanvas2.uiImages.image.getWidth() / 11;
		int startX = centerX - cell / 2 - (cell % 2 == 1 ? 1 : 0) - (cell + 1) * countDigits(value, true);
		drawNumber(GameCanvas2.uiImages.image, value, startX, y, cell, 1, false);
		int midX = startX + (cell + 1) * countDigits(value, true);
		GameCanvas2.drawRegion(GameCanvas2.uiImages.image, midX, y, cell * 10, 0, cell, 240);
		drawNumber(GameCanvas2.uiImages.image, value2, midX + (cell + 1), y, cell, 1, false);
		
	}

    public static byte screenMode = 0;
    public static int prevScreen;
    public static int selectedItem = -1;
    public static boolean closing;
    public static boolean opening;
    // Ingredient item ids for each herb recipe
    private static byte[][] herbRecipes = {{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    private static byte[][] herbRecipeAmounts = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
    // Ingredient item ids for each equipment recipe; the last column is the equipment kind
    private static byte[][] equipRecipes = {{29, 30, 31, 8}, {29, 30, 32, 9}, {29, 30, 33, 10}, {29, 30, 34, 11}};
    private static byte[] equipRecipeAmounts = {1, 1, 1, 1};
    public static boolean cookMessageOpen;
    public static int recipeIndex;
    private static int scrollStep;
    private static String scrollText = "";
    private static boolean scrollBack;
    private static int textWidth;

    private void drawSynthesisDialog(Graphics graphics) {
        update(true);
        tileTranslucentImage(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        graphics.drawImage(GameCanvas2.iconSprite.getImage(38 + recipeIndex), 95, 72, 3);
        drawTextAt(HerbTable.names[1 + recipeIndex], 95 + GameCanvas2.iconSprite.getImage(38 + recipeIndex).getWidth() / 2 + 1, 63, 20, 12445945);
        GameCanvas2.graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 115, 100, 3);
        drawSplitImage(115, 100, GameCanvas2.fpSprite.getImage(32).getWidth() + GameCanvas2.fpSprite.getImage(2).getWidth() + 2);
        drawNumber(GameCanvas2.fpSprite.getImage(57), number, 108, 97, 7, 0, true);
        GameCanvas2.drawRegion(GameCanvas2.fpSprite.getImage(11), 82, 120, 0, 0, 320, GameCanvas2.fpSprite.getImage(11).getHeight() - 10);
        GameCanvas2.graphics.setClip(82, 120, 320, 53);
        int tileCount = (63 - (GameCanvas2.fpSprite.getImage(11).getHeight() - 10) - 10) / 10 + 1;
        for (int tile = 0; tile < tileCount; tile++) {
            GameCanvas2.drawRegion(GameCanvas2.fpSprite.getImage(11), 82, 120 + (GameCanvas2.fpSprite.getImage(11).getHeight() - 10) + tile * 10, 0,
                    GameCanvas2.fpSprite.getImage(11).getHeight() - 20, 320, 10);
        }
        GameCanvas2.graphics.setClip(0, 0, 320, 240);
        GameCanvas2.drawRegion(GameCanvas2.fpSprite.getImage(11), 82, 173, 0, GameCanvas2.fpSprite.getImage(11).getHeight() - 10, 320, 10);
        graphics.drawImage(GameCanvas2.fpSprite.getImage(102), 92, 122, 20);
        int labelHeight = GameCanvas2.fpSprite.getImage(102).getHeight();
        if (recipeIndex < 4) {
            for (int slot = 0; slot < 3; slot++) {
                graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 105 + slot * 40, 161, 3);
                drawTypeLabel(105 + slot * 40, 161, herbRecipes[recipeIndex][slot]);
                drawTypeIcon(105 + slot * 40, 160 - GameCanvas2.fpSprite.getImage(32).getHeight() / 2 - labelHeight, herbRecipes[recipeIndex][slot]);
                drawAmount(105 + slot * 40, 161 + GameCanvas2.fpSprite.getImage(32).getHeight() / 2 + 1, number * herbRecipeAmounts[recipeIndex][slot], Bag.colorOf(herbRecipes[recipeIndex][slot]));
            }
        } else {
            for (int slot = 0; slot < 4; slot++) {
                graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 105 + slot * 40, 161, 3);
                if (slot < 3) {
                    drawTypeLabel(105 + slot * 40, 161, equipRecipes[recipeIndex - 4][slot]);
                    drawTypeIcon(105 + slot * 40, 160 - GameCanvas2.fpSprite.getImage(32).getHeight() / 2 - labelHeight, equipRecipes[recipeIndex - 4][slot]);
                    drawAmount(105 + slot * 40, 161 + GameCanvas2.fpSprite.getImage(32).getHeight() / 2 + 1, number * equipRecipeAmounts[slot], Bag.colorOf(equipRecipes[recipeIndex - 4][slot]));
                } else {
                    byte product = equipRecipes[recipeIndex - 4][3];
                    switch (product) {
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            GameCanvas2.graphics.drawImage(GameCanvas2.iconSprite.getImage(product + 21 - 8), 225, 161, 3);
                            break;
                        default:
                            break;
                    }
                    int labelY = 160 - GameCanvas2.fpSprite.getImage(32).getHeight() / 2 - labelHeight;
                    byte productKind = equipRecipes[recipeIndex - 4][3];
                    int rowHeight = GameCanvas2.fpSprite.getImage(102).getHeight();
                    switch (productKind) {
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            GameCanvas2.drawRegion(GameCanvas2.fpSprite.getImage(52), 225 - GameCanvas2.fpSprite.getImage(52).getWidth() / 2, labelY, 0, rowHeight * (productKind - 8),
                                    320, rowHeight);
                            break;
                        default:
                            break;
                    }
                    drawAmount(225, 161 + GameCanvas2.fpSprite.getImage(32).getHeight() / 2 + 1, number * equipRecipeAmounts[3], Bag.categoryColorOf(equipRecipes[recipeIndex - 4][3]));
                }
            }
        }
        if (cookMessageOpen) {
            GameCanvas2.updateDialog();
        }
    }

    // Highlight bar behind the selected row, drawn twice with the second half mirrored
    private static void drawSelectionBar(int top) {
        GameCanvas2.graphics.setClip(107, 64 + 22 * (cursor - top), GameCanvas2.fpSprite.getImage(28).getWidth() << 1, 20);
        GameCanvas2.graphics.drawImage(GameCanvas2.fpSprite.getImage(28), 107, 74 + 22 * (cursor - top), 6);
        GameCanvas2.drawMirrored(GameCanvas2.fpSprite.getImage(28), 107 + GameCanvas2.fpSprite.image.getWidth(), 74 + 22 * (cursor - top), 6);
        GameCanvas2.graphics.setClip(0, 0, 320, 240);
    }

    private void drawQuestList() {
        update(true);
        tileTranslucentImage(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawSlotIcons(17, 30);
        drawSlider(cursor < 0 ? 0 : cursor, 234, 68, 112, tabIndex == 0 ? Inventory.openCount : tabIndex == 1 ? Inventory.acceptedCount : Inventory.finishedCount, false);
        if (listSize <= 0) {
            drawTextAt("\u6682\u65e0\u4efb\u52a1", 160, 100, 17, 16777215);
        } else {
            drawSelectionBar(DialogScreen.listTop);
            for (int row = DialogScreen.listTop; row < DialogScreen.listTop + 5 && row < listSize; row++) {
                int icon;
                drawTaskStatus((byte) (icon = tabIndex == 0 ? 3 : tabIndex == 2 ? 1 : Inventory.isComplete((int) itemIds[row], true) ? 1 : 2), 82,
                        74 + 22 * (row - DialogScreen.listTop), false, tabIndex == 1 && icon == 1);
                GameCanvas2.graphics.drawImage(GameCanvas2.fpSprite.getImage(82), 95, 74 + 22 * (row - DialogScreen.listTop), 3);
                drawScrollingText(GameCanvas2.agencyTaskTexts.getText(4 * itemIds[row]), 107 + (cursor == row ? 10 : 0), 65 + 22 * (row - DialogScreen.listTop), 20,
                        cursor == row ? 16777215 : 5105387, 100, cursor == row);
            }
        }
        tileTranslucentImage(2, 74, 220, 172, 20);
        drawTextAt(TASK_TAB_NAMES[tabIndex], 160, 221, 17, 16312067);
        if (showList) {
            showPopupAt(427, 74 + 22 * (cursor - DialogScreen.listTop) - 9, items.length);
            drawCursor();
            setListY();
            for (int option = 0; option < items.length; option++) {
                drawListRow(option);
            }
        }
        if (storageConfirmOpen || warningOpen || noticeShown || messageOpen) {
            GameCanvas2.updateDialog();
        }
    }

    private void drawBagScreen(Graphics graphics) {
        update(true);
        tileTranslucentImage(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawSlotIcons(18, 30);
        drawRankBadge(player.gold, 94, 61);
        if (cursor >= 0) {
            switch (tabIndex) {
                case 0:
                    {
                        if (cursor >= 4 && (cursor >= 11 || cursor < 7) || !isDishUnlocked(cursor < 4 ? cursor : cursor - 7 + 4)) {
                            break;
                        }
                        int price = HerbTable.prices[1 + (cursor < 4 ? cursor : cursor - 7 + 4)] * (confirmShown ? 3 : 10) / 10 * (awaitingInput ? DialogScreen.number : 1);
                        drawBadge(price, 236 - (countDigits(price, true) - 2 < 0 ? 0 : countDigits(price, true) - 2) * 7, 61);
                        break;
                    }
                case 1:
                    if (cursor < Bag.count && HerbTable.sellPrices[Bag.items[cursor]] > 0) {
                        int price = HerbTable.sellPrices[Bag.items[cursor]] * (awaitingInput ? DialogScreen.number : 1);
                        drawBadge(price, 236 - (countDigits(price, true) - 2 < 0 ? 0 : countDigits(price, true) - 2) * 7, 61);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 7; col++) {
                graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 94 + col * 22, 85 + row * 21, 3);
                switch (tabIndex) {
                    case 0:
                        if (row * 7 + col >= 4 && (row != 1 || col >= 4) || !isDishUnlocked(row * 7 + col < 4 ? row * 7 + col : col + 4)) {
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
        if (cursor >= 0) {
            drawAnimatedIcon(94 + 22 * (cursor % 7), 85 + 21 * (cursor / 7));
            switch (tabIndex) {
                case 0:
                    if (cursor >= 4 && (cursor >= 11 || cursor < 7) || !isDishUnlocked(cursor < 4 ? cursor : cursor - 7 + 4)) {
                        break;
                    }
                    tileTranslucentImage(2, 74, 220, 172, 20);
                    drawTextAt(HerbTable.names[1 + (cursor < 4 ? cursor : cursor - 7 + 4)], 160, 221, 17, 16312067);
                    break;
                case 1:
                    if (Bag.items[cursor] >= 0) {
                        tileTranslucentImage(2, 74, 220, 172, 20);
                        drawTextAt(HerbTable.names[Bag.items[cursor]], 160, 223, 17, 16312067);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 7; col++) {
                switch (tabIndex) {
                    case 1:
                        if (row * 7 + col < Bag.count && HerbTable.stackable[Bag.items[row * 7 + col]]) {
                            drawNumber(GameCanvas2.fpSprite.getImage(55), Bag.amounts[row * 7 + col],
                                    94 + GameCanvas2.fpSprite.getImage(32).getWidth() / 2
                                    - countDigits(Bag.amounts[row * 7 + col], true) * (GameCanvas2.fpSprite.getImage(55).getWidth() / 10) + col * 22,
                                    85 + GameCanvas2.fpSprite.getImage(32).getHeight() / 2 - GameCanvas2.fpSprite.getImage(55).getHeight() + row * 21,
                                    GameCanvas2.fpSprite.getImage(55).getWidth() / 10, 0, false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (showList) {
            showPopup(cursor / 7, cursor % 7, items.length);
            drawCursor();
            setListY();
            for (int option = 0; option < items.length; option++) {
                drawListRow(option);
            }
        }
        if (closeRequested || busy) {
            GameCanvas2.updateDialog();
        }
        if (awaitingInput && GameCanvas2.updateDialog()) {
            String name = HerbTable.names[tabIndex == 0 ? 1 + (cursor < 4 ? cursor : cursor - 7 + 4) : (int) Bag.items[cursor]];
            int textX = (320 - GameCanvas2.font.stringWidth(name)) / 2 - 10;
            int textY = GameCanvas2.panelY - GameCanvas2.panelHeight + 20;
            GameCanvas2.graphics.drawImage(GameCanvas2.iconSprite.getImage(tabIndex == 0 ? getFrame((byte) (1 + (cursor < 4 ? cursor : cursor - 7 + 4))) : getFrame(Bag.items[cursor])), textX, textY, 6);
            drawTextAt(HerbTable.names[tabIndex == 0 ? 1 + (cursor < 4 ? cursor : cursor - 7 + 4) : (int) Bag.items[cursor]],
                    textX + GameCanvas2.iconSprite.getImage(tabIndex == 0 ? getFrame((byte) (1 + (cursor < 4 ? cursor : cursor - 7 + 4))) : getFrame(Bag.items[cursor])).getWidth() + 1, textY - 9, 20, 12445945);
            int boxY = GameCanvas2.panelY - 10;
            GameCanvas2.graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 160, boxY, 3);
            drawSplitImage(160, boxY, GameCanvas2.fpSprite.getImage(32).getWidth() + GameCanvas2.fpSprite.getImage(2).getWidth() + 2);
            drawNumber(GameCanvas2.fpSprite.getImage(57), DialogScreen.number, 153, boxY - 3, 7, 0, true);
            drawIconA(GameCanvas2.panelX + 4, GameCanvas2.panelY + GameCanvas2.panelHeight - 3, 36);
            drawIconB(320 - GameCanvas2.panelX - 4, GameCanvas2.panelY + GameCanvas2.panelHeight - 3, 40);
        }
    }

    // Draws text clipped to maxWidth; when scroll is set, overlong text slides back and forth
    private static void drawScrollingText(String text, int x, int y, int anchor, int color, int maxWidth, boolean scroll) {
        if ((anchor & Graphics.LEFT) != Graphics.LEFT && (anchor & Graphics.HCENTER) != Graphics.HCENTER && (anchor & Graphics.RIGHT) != Graphics.RIGHT) {
            return;
        }
        if (text == null) {
            return;
        }
        if (text.length() < 1) {
            return;
        }
        if ((textWidth = GameCanvas2.font.stringWidth(text)) > maxWidth) {
            if (!text.equals(DialogScreen.scrollText) && scroll) {
                DialogScreen.scrollText = text;
                scrollStep = 0;
                scrollBack = false;
            }
            int clipOffset = 0;
            int textOffset = 0;
            if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                textOffset = (clipOffset = -maxWidth) + textWidth;
            } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                textOffset = (clipOffset = -maxWidth / 2) + textWidth / 2;
            }
            GameCanvas2.graphics.setClip(x + clipOffset, (anchor & Graphics.TOP) == Graphics.TOP ? y : y - 18 - 2, maxWidth, 22);
            drawTextAt(text, x - (scroll ? scrollStep << 1 : 0) + textOffset, y, anchor, color);
            GameCanvas2.graphics.setClip(0, 0, 320, 240);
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
        drawTextAt(text, x, y, anchor, color);
    }

    private static void drawLockedSlot(int row) {
        GameCanvas2.graphics.drawImage(GameCanvas2.fpSprite.getImage(40), 94, 95 + row * 21, 3);
        drawTripleBar(114, 104 - GameCanvas2.fpSprite.getImage(23).getHeight() + row * 21, cursor == row);
    }

    private void drawShopScreen(Graphics graphics) {
        update(true);
        tileTranslucentImage(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawSlotIcons(19, 30);
        drawSlider(cursor, 234, 78, 102, 4, false);
        drawRankBadge(player.gold, 94, 61);
        int price = 0;
        switch (tabIndex) {
            case 0:
            case 1:
                if (!isDishUnlocked(cursor + (tabIndex << 2)) && !isRecipeOnSale((byte) (9 + (tabIndex << 2) + cursor))) {
                    break;
                }
                price = HerbTable.prices[9 + (tabIndex << 2) + cursor] * (confirmShown ? 3 : 10) / 10;
                break;
            case 2:
            case 3:
            case 4:
                if (!canUpgradeTo((byte) (cursor + 1)) && levels[tabIndex - 2] < cursor + 1) {
                    break;
                }
                price = toolPrices[cursor] * (confirmShown ? 3 : 10) / 10;
                break;
            default:
                break;
        }
        if (price > 0) {
            drawBadge(price, 236 - (countDigits(price, true) - 2 < 0 ? 0 : countDigits(price, true) - 2) * 7, 61);
        }
        for (int slot = 0; slot < 4; slot++) {
            graphics.drawImage(GameCanvas2.fpSprite.getImage(32), 94, 95 + slot * 21, 3);
        }
        for (int slot = 0; slot < 4; slot++) {
            switch (tabIndex) {
                case 0:
                case 1:
                    if (!isDishUnlocked(slot + (tabIndex << 2)) && !isRecipeOnSale((byte) (9 + (tabIndex << 2) + slot))) {
                        drawLockedSlot(slot);
                        break;
                    }
                    graphics.drawImage(GameCanvas2.iconSprite.getImage(getFrame((byte) (9 + (tabIndex << 2) + slot))), 94, 95 + slot * 21, 3);
                    drawScrollingText(new StringBuffer().append(HerbTable.names[9 + (tabIndex << 2) + slot])
                            .append(isDishUnlocked(slot + (tabIndex << 2)) ? "\uff08\u552e\u7f44\uff09" : "").toString(), 114, 104 + slot * 21,
                            36, cursor == slot ? 16777215 : 9673129, 105, cursor == slot);
                    break;
                case 2:
                case 3:
                case 4:
                    {
                        if (!canUpgradeTo((byte) (slot + 1)) && levels[tabIndex - 2] < slot + 1) {
                            drawLockedSlot(slot);
                            break;
                        }
                        byte tier = -1;
                        if (slot > 0) {
                            tier = (byte) (21 + 3 * (tabIndex - 2) + slot - 1);
                        }
                        graphics.drawImage(GameCanvas2.iconSprite.getTinted(0 + (tabIndex - 2), tier), 94, 95 + slot * 21, 3);
                        drawScrollingText(new StringBuffer().append("\u94c1\u94dc\u94f6\u91d1".substring(slot, slot + 1)).append(TOOL_NAMES[tabIndex - 2])
                                .append(levels[tabIndex - 2] >= slot + 1
                                ? slot == 0 ? "\uff08\u5df2\u6709\uff09" : "\uff08\u5df2\u5347\u7ea7\uff09" : "")
                                .toString(), 114, 104 + slot * 21, 36, cursor == slot ? 16777215 : 9673129, 105, cursor == slot);
                        break;
                    }
                default:
                    break;
            }
        }
        drawAnimatedIcon(94, 95 + 21 * cursor);
        if (showList) {
            showPopup((byte) cursor, 0, items.length);
            drawCursor();
            setListY();
            for (int option = 0; option < items.length; option++) {
                drawListRow(option);
            }
        }
        if (closeRequested || busy || finished) {
            GameCanvas2.updateDialog();
        }
    }

    private void drawMenuScreen() {
        update(true);
        showPopupAt(130, 120, items.length);
        drawCursor();
        setListY();
        for (int option = 0; option < items.length; option++) {
            drawListRow(option);
        }
    }

    private void drawDialogOnly() {
        update(true);
        GameCanvas2.updateDialog();
    }

   private static boolean loggingUnlocked;
   private static boolean herbDiggingUnlocked;
   private static boolean bonusFlag;
   private static byte[][] classMatrix = new byte[][]{{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    public static boolean finished;
   private static int tabWidth;
   private static int buttonY;
    public static String message;
    private int pressCount = 0;
    public static int accumulator;
    public static int[] slotPlayTime;
   private static int slotIndex;
    public int attempts = 0;
    private static boolean flagCheck;
    private static boolean flagConfirm;
    private static int checkCount;
    private static boolean backPressed;
    private static boolean autoRepeat;
    private static int repeatValue;
   private static int[] elapsedParts;

   private void drawChoiceTwo() {
      this.update(true);
      this.tileTranslucentImage(0, 0, 0, 320, 240);
      this.drawPanel(74, 56, 172, 154, -1, true);
      drawSidePanel(1, 160, tabWidth);

      for(int i = 0; i < 2; ++i) {
         GameCanvas2.itemSlots.getImage(26);
         int w = GameCanvas2.itemSlots.image.getWidth();
         int h = GameCanvas2.itemSlots.image.getHeight() / 2;
         if (cursor == i) {
            GameCanvas2.drawRegion(GameCanvas2.itemSlots.image, (320 - w) / 2, tabWidth + rowHeight * i, 0, 0, w, h);
         } else {
            GameCanvas2.drawRegion(GameCanvas2.itemSlots.image, (320 - w) / 2, tabWidth + rowHeight * i, 0, h, w, h);
         }

         GameCanvas2.itemSlots.getTinted(53, (byte)(i == cursor ? 0 : -1));
         GameCanvas2.drawRegion(GameCanvas2.itemSlots.image, (320 - GameCanvas2.itemSlots.image.getWidth()) / 2, buttonY + rowHeight * i, 0, GameCanvas2.itemSlots.image.getHeight() / 7 * i, GameCanvas2.itemSlots.image.getWidth(), GameCanvas2.itemSlots.image.getHeight() / 7);
      }

      if (flagCheck || flagConfirm) {
         if (GameCanvas2.updateDialog()) {
            drawSidePanel(1, 160, GameCanvas2.panelY - GameCanvas2.panelHeight);
         }

      }
   }

   private static void drawSidePanel(int col, int x, int y) {
      GameCanvas2.drawRegion(GameCanvas2.hfSprite.getImage(1), 140, y - GameCanvas2.hfSprite.getImage(1).getHeight(), col * 40, 0, 40, 240);
   }

   private void drawListMenu() {
      this.update(true);
      this.tileTranslucentImage(0, 0, 0, 320, 240);
      this.drawPanel(74, 56, 172, 154, -1, true);
      int drawY = 75 + (menuIndex == 0 && pendingAction == 3 ? -10 : 0);
      int i = GameCanvas2.listScroll;

      while(i < 5 + GameCanvas2.listScroll && i < GameCanvas2.textLines.length) {
         this.drawMarkedText(GameCanvas2.textLines[i], 84, drawY + 19 * (i - GameCanvas2.listScroll), 13358335, 20, (byte)2);
         ++i;
      }

      drawSlider(GameCanvas2.listScroll, 236, 66, 124, GameCanvas2.textLines.length - 5 < 0 ? 0 : GameCanvas2.textLines.length - 5 + 1, false);
      if (backPressed) {
         GameCanvas2.updateDialog();
      } else if (autoRepeat && GameCanvas2.updateDialog()) {
         drawSidePanel(repeatValue, 160, GameCanvas2.panelY - GameCanvas2.panelHeight);
      }

   }

   public final void applyReward() {
      switch(menuIndex) {
      case 0:
         switch(pendingAction) {
         case 0:
            player.gold += 10000;
            switch(Bag.checkAdd((byte)2, 10)) {
            case -1:
               Bag.add((byte)2, 10);
               break;
            case 2:
               Bag.add((byte)2, 35 - Bag.count((byte)2));
            }

            GameCanvas2.textLines = wrapText("发送成功，已获得10000金币，请您立即存档，以免丢失！", '|', 142);
            break;
         case 1:
            ready = true;
            GameCanvas2.textLines = wrapText("发送成功，解锁双倍经验功能成功，已自动存档，请勿担心丢失。", '|', 142);
            break;
         case 2:
            player.level += 2;
            if (player.level > 70) {
               player.level = 70;
            }

            player.maxHp = Stats.computeMaxHp(player);
            player.maxMp = Stats.computeMaxMp(player);
            GameCanvas2.textLines = wrapText(new StringBuffer("发送成功，已提升两个等级，请您立即存档，以免丢失！" + (player.level != 30 && player.level != 31 && player.level != 60 && player.level != 61 ? (player.level == 70 ? "恭喜你达到最高等级70级。" : "") : "恭喜你实力大增，游戏中部分消费价格也有所提高哦。")).toString(), '|', 142);
            break;
         case 3:
            confirmShown = true;
            GameCanvas2.textLines = wrapText("发送成功，解锁三折优惠功能成功，已自动存档，请勿担心丢失。", '|', 142);
         }

         this.saveSettings(true);
         return;
      case 1:
      case 2:
      case 3:
         player.gold += 10000;
         GameCanvas2.textLines = wrapText("发送成功，已获得10000金币，请您立即存档，以免丢失！", '|', 142);
         return;
      case 4:
         player.gold += 999;
         player.maxHp = Stats.computeMaxHp(player);
         player.maxMp = Stats.computeMaxMp(player);
         active2 = true;
         this.saveSettings(true);
         GameCanvas2.textLines = wrapText("开启所有剧情和关卡成功，已自动存档，请勿担心丢失。商店功能开启，按右软键进入。", '|', 142);
         return;
      case 5:
         player.gold += 999;
         paused2 = true;
         this.saveSettings(true);
         GameCanvas2.textLines = wrapText("发送成功，解除大雄的#等级限制#成功，已自动存档，请勿担心丢失。商店中#直升两级#功能已开启，助你快速升到70级", '|', 142);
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
         int i = GameCanvas2.listScroll;

         while(i < 5 + GameCanvas2.listScroll && i < GameCanvas2.textLines.length) {
            this.drawMarkedText(GameCanvas2.textLines[i], 84, drawY + 19 * (i - GameCanvas2.listScroll), 13358335, 20, (byte)2);
            ++i;
         }

         drawSlider(GameCanvas2.listScroll, 236, 66, 124, GameCanvas2.textLines.length - 5 < 0 ? 0 : GameCanvas2.textLines.length - 5 + 1, false);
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
         GameCanvas2.itemSlots.getImage(26);
         int w = GameCanvas2.itemSlots.image.getWidth();
         int h = GameCanvas2.itemSlots.image.getHeight() / 2;
         if (cursor == i) {
            GameCanvas2.drawRegion(GameCanvas2.itemSlots.image, (320 - w) / 2, 72 + rowHeight * i, 0, 0, w, h);
         } else {
            GameCanvas2.drawRegion(GameCanvas2.itemSlots.image, (320 - w) / 2, 72 + rowHeight * i, 0, h, w, h);
         }

         GameCanvas2.itemSlots.getTinted(53, (byte)(i == cursor ? 0 : -1));
         GameCanvas2.drawRegion(GameCanvas2.itemSlots.image, (320 - GameCanvas2.itemSlots.image.getWidth()) / 2, 75 + rowHeight * i, 0, GameCanvas2.itemSlots.image.getHeight() / 7 * (i + (!paused2 && i > 1 ? 3 : 2)), GameCanvas2.itemSlots.image.getWidth(), GameCanvas2.itemSlots.image.getHeight() / 7);
      }

   }

   public static void drawSlider(int position, int x, int y, int length, int steps, boolean flag) {
      ++accumulator;
      accumulator %= 6;
      GameCanvas2.itemSlots.getImage(101);
      GameCanvas2.graphics.setColor(6016990);
      GameCanvas2.graphics.drawLine(x, y + 5, x, y + length - 5);
      if (steps == 0) {
         steps = 1;
      }

      GameCanvas2.graphics.drawImage(GameCanvas2.itemSlots.image, x, y + 5 + (length - 10) * position / ((steps > 1 ? steps : 2) - 1), 3);
   }

   private void initLayout() {
      GameCanvas2.keepCache = true;
      GameCanvas2.loadBgSprites();
      scrollY = 0;
      scrollX = 0;
      player.setState((byte)0);
      player.setState((byte)3);
      player.setPosition(cardPosA[0] + 30, cardPosA[1] - 75);
      partner.setState((byte)0);
      partner.setFacing(player.facing);
      partner.setPosition(cardPosB[0] + 30, cardPosB[1] - 75);
      partner.setMode(2);
      GameCanvas2.spawnActor((byte)28, (byte)3, cardPosC[0] + 30, cardPosC[1] - 75);
      GameCanvas2.spawnActor((byte)25, (byte)2, cardPosD[0] + 30, cardPosD[1] - 75);
      this.playScene(74, false);
   }

   private void loadChapter(int chapter) {
      chapterIndex = chapter;

      try {
         titleText = (new DialogStyle(GameCanvas2.textSprite.openEntry(6))).getEntry(chapter << 1);
         GameCanvas2.textSprite.close();
         chapterText = (new DialogStyle(GameCanvas2.textSprite.openEntry(6))).getEntry((chapter << 1) + 1);
         GameCanvas2.textSprite.close();
      } catch (Exception e) {
         // texts that fail to load are skipped
      }

      GameCanvas2.keepCache = true;
      itemCount = 0;
      chapterLineCount = DialogStyle.wrapLines(chapterText, 270, 6)[0];
   }

   public static void loadSlotPlayTime(int index) {
      slotPlayTime[0] = GameCanvas2.readInt(37748, index);
      slotPlayTime[1] = GameCanvas2.readInt(37940, index);
      slotPlayTime[2] = GameCanvas2.readInt(38132, index);
   }

   public final void saveAll() {
      GameCanvas2.writeInt(1, 1, 0);
      GameCanvas2.writeInt(1, 38321, saveSlot);
      GameCanvas2.writeInt(mode, 34865, saveSlot);

      for(int i = 0; i < slots.length; ++i) {
         slotIndex = i + saveSlot * slots.length;
         GameCanvas2.writeInt(slots[i], 34913, slotIndex);
      }

      GameCanvas2.writeInt(pickingUnlocked ? 1 : 0, 35201, saveSlot);
      GameCanvas2.writeInt(loggingUnlocked ? 1 : 0, 35249, saveSlot);
      GameCanvas2.writeInt(herbDiggingUnlocked ? 1 : 0, 35297, saveSlot);
      GameCanvas2.writeInt(archiveUnlocked ? 1 : 0, 35345, saveSlot);
      GameCanvas2.writeInt(entrustUnlocked ? 1 : 0, 35393, saveSlot);
      GameCanvas2.writeInt(bagOpen ? 1 : 0, 35441, saveSlot);
      GameCanvas2.writeInt(cookingUnlocked ? 1 : 0, 35489, saveSlot);
      GameCanvas2.writeInt(craftOpen ? 1 : 0, 35537, saveSlot);
      GameCanvas2.writeInt(bonusFlag ? 1 : 0, 35585, saveSlot);
      GameCanvas2.writeInt(unlockedDishes, 35636, saveSlot);

      for(int i = 0; i < toolUses.length; ++i) {
         slotIndex = i + saveSlot * toolUses.length;
         GameCanvas2.writeInt(toolUses[i], 35828, slotIndex);
         GameCanvas2.writeInt(levels[i], 36401, slotIndex);
      }

      GameCanvas2.writeInt(GameCanvas2.getSlot(6), 36548, saveSlot);
      GameCanvas2.writeInt(GameCanvas2.getSlot(7), 36740, saveSlot);
      Bag.save();
      Inventory.save();
      ((Hero) player).saveState();
      markEnd();
      computeElapsed();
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

      pickingUnlocked = GameCanvas2.readInt(35201, saveSlot) > 0;
      loggingUnlocked = GameCanvas2.readInt(35249, saveSlot) > 0;
      herbDiggingUnlocked = GameCanvas2.readInt(35297, saveSlot) > 0;
      shop2Bonus = pickingUnlocked;
      shop6Bonus = loggingUnlocked;
      shop19Bonus = herbDiggingUnlocked;
      archiveUnlocked = GameCanvas2.readInt(35345, saveSlot) > 0;
      entrustUnlocked = GameCanvas2.readInt(35393, saveSlot) > 0;
      bagOpen = GameCanvas2.readInt(35441, saveSlot) > 0;
      cookingUnlocked = GameCanvas2.readInt(35489, saveSlot) > 0;
      craftOpen = GameCanvas2.readInt(35537, saveSlot) > 0;
      bonusFlag = GameCanvas2.readInt(35585, saveSlot) > 0;
      unlockedDishes = GameCanvas2.readInt(35636, saveSlot);

      for(int i = 0; i < toolUses.length; ++i) {
         slotIndex = i + saveSlot * toolUses.length;
         toolUses[i] = GameCanvas2.readInt(35828, slotIndex);
         levels[i] = (byte)GameCanvas2.readInt(36401, slotIndex);
      }

      GameCanvas2.setSlot(6, GameCanvas2.readInt(36548, saveSlot));
      GameCanvas2.setSlot(7, GameCanvas2.readInt(36740, saveSlot));
      Bag.load();
      Inventory.load();
      ((Hero) player).loadState();
      flags = GameCanvas2.readInt(38372, saveSlot) == 0 ? 1 : GameCanvas2.readInt(38372, saveSlot);
      autoPlay = GameCanvas2.readInt(38561, saveSlot) > 0;
      active2 = GameCanvas2.readInt(38609, 0) > 0;
      enabled = GameCanvas2.readInt(38641, 0) > 0;
      paused2 = GameCanvas2.readInt(38625, 0) > 0;
      ready = GameCanvas2.readInt(38657, 0) > 0;
      confirmShown = GameCanvas2.readInt(38673, 0) > 0;
      this.attempts = GameCanvas2.readInt(38689, 0);
      this.bestScore = GameCanvas2.readInt(38708, 0);
      if (archiveUnlocked && Inventory.stateOf(3, true) != 1) {
         archiveUnlocked = false;
      }

      loadSavedTime();
      startTimer();
      adjustStartTime();
   }

   public static void drawTaskStatus(byte status, int x, int y, boolean big, boolean blink) {
      if (status != 0) {
         GameCanvas2.itemSlots.getTinted(big ? 24 : 23, (byte)(blink && animFrame < 4 ? 0 : -1));
         GameCanvas2.drawRegion(GameCanvas2.itemSlots.image, x - GameCanvas2.itemSlots.image.getWidth() / 3 / 2, y - GameCanvas2.itemSlots.image.getHeight(), GameCanvas2.itemSlots.image.getWidth() / 3 * (status - 1), 0, GameCanvas2.itemSlots.image.getWidth() / 3, GameCanvas2.itemSlots.image.getHeight());
         animFrame = ++animFrame % 8;
      }
   }

    private static Image iconImage;
    public static int selectedCraftIdx = -1;
    public static boolean bankConfirmPending;

    public static boolean bankDepositMode;
    public static boolean displaySelectedIdx;
    private static final int[] cardPosA;
    private static final int[] cardPosB;
    private static final int[] cardPosC;
    private static final int[] cardPosD;
    private static Vector lineBuffer;
    private int uiStage = 1;
    private int uiStageTicks = 0;
    private static int rowY;
    private static int rowWidth;

    private void drawTaskList() {
        GameCanvas2.beginOverlay();
        this.update(true);
        tileTranslucentImage(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawSlotIcons(14, 30);
        drawSlider(cursor < 0 ? 0 : cursor, 234, 68, 112, Inventory.taskCount, false);
        if (Inventory.taskCount <= 0) {
            drawTextAt("\u6682\u65e0\u4efb\u52a1", 160, 100, 17, 16777215);
            return;
        }
        if (cursor >= 0) {
            drawSelectionBar(0);
        }
        for (int idx = Inventory.taskIds[0] < 0 ? 1 : 0; idx < Inventory.taskCount + (Inventory.taskIds[0] < 0 ? 1 : 0); ++idx) {
            drawTaskStatus(idx == 0 ? (Inventory.isComplete((int) Inventory.taskIds[idx], false) ? (byte) 1 : (byte) 2) : (Inventory.isComplete((int) Inventory.taskIds[idx], true) ? (byte) 1 : (byte) 2), 82, 74 + 22 * (idx - (Inventory.taskIds[0] < 0 ? 1 : 0)), false, false);
            GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(81 + (idx > 0 ? 1 : 0)), 95, 74 + 22 * (idx - (Inventory.taskIds[0] < 0 ? 1 : 0)), 3);
            if (idx == 0) {
                drawScrollingText(GameCanvas2.taskTexts.getText(4 * Inventory.taskIds[idx]), 107 + (cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0) ? 10 : 0), 65 + 22 * (idx - (Inventory.taskIds[0] < 0 ? 1 : 0)), 20, cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0) ? 16777215 : 5105387, 100, cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0));
                continue;
            }
            drawScrollingText(GameCanvas2.agencyTaskTexts.getText(4 * Inventory.taskIds[idx]), 107 + (cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0) ? 10 : 0), 65 + 22 * (idx - (Inventory.taskIds[0] < 0 ? 1 : 0)), 20, cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0) ? 16777215 : 5105387, 100, cursor == idx - (Inventory.taskIds[0] < 0 ? 1 : 0));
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

    private void drawBadge(int value, int x, int y) {
        drawNumber(GameCanvas2.uiImages.getTinted(42, (byte) 30), value, x - countDigits(value, true) * 7, 67, 7, 0, false);
        GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(49), x - 1 - GameCanvas2.uiImages.getImage(49).getWidth() - countDigits(value, true) * 7, 61, 20);
    }

    private static void drawRankBadge(int value, int x, int y) {
        drawNumber(GameCanvas2.uiImages.getTinted(42, (byte) 30), value, 94, 67, 7, 0, false);
        GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(49), 93 - GameCanvas2.uiImages.getImage(49).getWidth(), 61, 20);
    }

    public static void drawRoundBar(int x, int y, int w, int height, int pad, int borderColor, int fillColor) {
        GameCanvas2.graphics.setColor(fillColor);
        GameCanvas2.graphics.fillRoundRect(x, y, 4, height, 0, 0);
        GameCanvas2.graphics.setColor(borderColor);
        GameCanvas2.graphics.drawRoundRect(x, y, 4, height, 0, 0);
    }

    private static boolean isMenuState() {
        if (GameCanvas2.currentScene == 3 || GameCanvas2.currentScene == 16 || DialogScreen.state == 60)
            return true;
        return false;
    }

    public static void drawMarkedText(String text, int x, int y, int color, int anchor, byte style) {
        int savedColor = color;
        segmentColor = color;
        for (int pos = 0; pos < text.length(); ++pos) {
            int found = 0;
            String piece = text.substring(pos, pos + 1);
            int idx = 0;
            color = savedColor;
            String target = piece;
            while (idx < markChars.length) {
                if (target.equals(markChars[idx])) {
                    // a marker switches to its own color; the same marker again switches back
                    if (!isMenuState() || !markChars[idx].equals("#") && !markChars[idx].equals("@")) {
                        if (segmentColor == markColors[idx])
                            segmentColor = color;
                        else segmentColor = markColors[idx];
                        found = 1;
                    }
                    break;
                }
                ++idx;
            }
            if (found != 0) continue;
            if (pos == text.length() - 1) {
                drawOutlinedText(GameCanvas2.graphics, text.substring(pos, pos + 1), x, y, 20, segmentColor, 4011857, style);
                break;
            }
            int next = pos + 1;
            while (next < text.length()) {
                boolean matched = false;
                int k = 0;
                while (k < markChars.length) {
                    matched = text.substring(next, next + 1).equals(markChars[k]);
                    if (matched || next == text.length() - 1) {
                        found = 1;
                        drawOutlinedText(GameCanvas2.graphics, text.substring(pos, next), x, y, 20, segmentColor, 4011857, style);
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
        GameCanvas2.listScroll = 0;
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
                while (k < markChars.length) {
                    if (String.valueOf(charAt).equals(markChars[k])) {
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
                if (countMarkers(lines[length]) % 2 == 1 && (!isMenuState() || !markChars[lastMarkerIndex(lines[length])].equals("#") && !markChars[lastMarkerIndex(lines[length])].equals("@"))) {
                    lines[length] = new StringBuffer().append(lines[length]).append(markChars[lastMarkerIndex(lines[length])]).toString();
                    if (length < lines.length - 1)
                        lines[length + 1] = new StringBuffer().append(markChars[lastMarkerIndex(lines[length])]).append(lines[length + 1]).toString();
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
        this.digitCount = 0;
        this.digitsLeft = Math.abs(value);
        while (this.digitsLeft > 0) {
            this.digitsLeft /= 10;
            ++this.digitCount;
        }
        if (this.digitCount == 0) {
            return 1;
        }
        return this.digitCount;
    }

    private static void drawWrappedText(String text, int x, int y, int width, int height, int lineHeight, int color) {
        GameCanvas2.graphics.setColor(color);
        // first entry holds the line count, the others the length of each line
        byte[] lineLengths = DialogStyle.wrapLines(text, 270, 6);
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
        actors[findCardOfKind((byte) 26)].setFacing((byte) 2);
        actors[findCardOfKind((byte) 27)].setFacing((byte) 3);
        actors[findCardOfKind((byte) 25)].setFacing((byte) 2);
        actors[findCardOfKind((byte) 26)].setPosition(cardPosC[defaultAnim] + 15 + 30, cardPosD[1] - 75);
        actors[findCardOfKind((byte) 27)].setPosition(cardPosC[defaultAnim] - 15 + 30, cardPosD[1] - 75);
        actors[findCardOfKind((byte) 25)].setPosition(cardPosD[defaultAnim] + 30, cardPosD[1] - 75);
        try {
            GameCanvas2.titleImages = new ResourcePack("ttl", 29, 29);
            GameCanvas2.titleImages.load();
        } catch (Exception e) {
        }
        GameCanvas2.overlayImage = GameCanvas2.titleImages.getImage(23);
        GameCanvas2.releaseTitleImages();
        canInteract = true;
    }

    public final void update(boolean redraw) {
        this.renderer.render(0, 0, false);
        if (this.uiStage >= 3 && screenFlashColor != -1) {
            GameCanvas2.fillScreen(screenFlashColor);
            screenFlashColor = -1;
        }
        if (this.uiStage >= 4) {
            int idx = 0;
            while (idx < actorCount) {
                actors[idx].think();
                ++idx;
            }
            if (Device.isHighQuality() && dropCount > 0) {
                idx = 0;
                while (idx < dropCount) {
                    drops[idx].update();
                    ++idx;
                }
            }
        }
        if (Device.isHighQuality() && dropCount > 0) {
            int idx = 0;
            while (idx < dropCount) {
                drops[idx].drawBack();
                ++idx;
            }
        }
        int idx = 0;
        while (idx < actorCount) {
            actors[idx].move();
            ++idx;
        }
        if (this.uiStage >= 5) {
            idx = 0;
            while (idx < actorCount) {
                if (actors[idx].state != 2 && actors[idx].state != 5)
                    actors[idx].act();
                ++idx;
            }
        }
        if (Device.isHighQuality() && dropCount > 0) {
            idx = 0;
            while (idx < dropCount) {
                drops[idx].drawFront();
                ++idx;
            }
        }
        idx = 0;
        while (idx < actorCount) {
            actors[idx].draw();
            ++idx;
        }
        partner.drawLate();
        this.renderer.render(0, 0, true);
        DialogScreen alias = this;
        if (alias.renderer.specialCount != 0 && Device.isHighQuality()) {
            idx = 0;
            while (idx < actorCount) {
                actors[idx].drawTop();
                ++idx;
            }
        }
        ((Hero) player).drawAura();
        ((Hero) player).drawComboBar();
        // the interface parts appear one stage at a time, a stage every 11 frames
        if (this.uiStage >= 4) {
            if (!GameCanvas2.overlayShown && !canInteract) {
                drawTitleBar(0, GameCanvas2.getSlot(1));
                if (this.uiStage >= 5 && !detailOpen) {
                    alias = this;
                    alias.initHeight();
                    alias.drawStatusFrame(3, rowY);
                    GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(18), 1, rowY + 35, 36);
                    idx = 1 + GameCanvas2.uiImages.getImage(18).getWidth() + 1;
                    int statY = rowY;
                    GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(42), idx, statY, 70, 0, 320, 240);
                    alias.drawNumber(GameCanvas2.uiImages.getImage(42), player.level, idx + 14, statY, 7, 1, false);
                    alias.drawHpRow(idx + 2, statY, false, false);
                    alias.drawMpRow(idx - 1, statY + 11, false, false);
                    idx = 0;
                    if (partner.buffActive && IconSet.buffLevels[partner.buffType] > 0) {
                        GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getImage(46 + partner.buffType), 0, 65, 20);
                        idx += GameCanvas2.iconImages.getImage(46 + partner.buffType).getWidth();
                        alias.drawNumber(GameCanvas2.uiImages.getImage(57), partner.buffTime / 8, idx, 65 + GameCanvas2.iconImages.getImage(46 + partner.buffType).getHeight() / 2 - GameCanvas2.uiImages.getImage(57).getHeight() / 2, GameCanvas2.uiImages.getImage(57).getWidth() / 11, 0, false);
                        idx += 7 * alias.countDigits(partner.buffTime / 8, true);
                    }
                    int buffIcon = 0;
                    int buffTimeLeft = 0;
                    int buff = 1;
                    while (buff <= 3) {
                        if (player.hasBuff(buff)) {
                            switch (buff) {
                                case 1:
                                    buffIcon = 48;
                                    buffTimeLeft = player.attackBoostTime / 8;
                                    break;
                                case 2:
                                    buffIcon = 49;
                                    buffTimeLeft = player.defenseBoostTime / 8;
                                    break;
                                case 3:
                                    buffIcon = 53;
                                    buffTimeLeft = player.speedBoostTime / 8;
                                    break;
                                default:
                                    break;
                            }
                            GameCanvas2.graphics.drawImage(GameCanvas2.iconImages.getImage(buffIcon), idx, 65, 20);
                            idx += GameCanvas2.iconImages.getImage(buffIcon).getWidth();
                            alias.drawNumber(GameCanvas2.uiImages.getImage(57), buffTimeLeft, idx, 65 + GameCanvas2.iconImages.getImage(buffIcon).getHeight() / 2 - GameCanvas2.uiImages.getImage(57).getHeight() / 2, GameCanvas2.uiImages.getImage(57).getWidth() / 11, 0, false);
                            idx += 7 * alias.countDigits(buffTimeLeft, true);
                        }
                        ++buff;
                    }
                }
                if (this.uiStage >= 6 && !detailOpen && Device.isHighQuality() && this.flagAnimating) {
                    alias = this;
                    alias.initHeight();
                    alias.drawStatusFrame(320 - rowWidth, DialogScreen.rowY);
                    if (GameCanvas2.portraitImages != null) {
                        GameCanvas2.graphics.drawImage(GameCanvas2.portraitImages.getTinted(0 + alias.direction, alias.direction2), 320 - rowWidth + 1, DialogScreen.rowY, 20);
                    }
                    int portraitWidth = GameCanvas2.portraitImages == null ? 0 : GameCanvas2.portraitImages.getImage(0).getWidth();
                    idx = 320 - rowWidth + portraitWidth + 6;
                    int infoY = DialogScreen.rowY;
                    GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(42), idx, infoY, 70, 0, 320, 240);
                    alias.drawNumber(GameCanvas2.uiImages.getImage(42), alias.anchorSize, idx + 14, infoY, 7, 1, false);
                    alias.drawBar(GameCanvas2.uiImages.getImage(20), idx + 5, infoY + 4, alias.anchorX2, alias.anchorY, 34);
                    int barY = DialogScreen.rowY + (iconImage == null ? 35 : iconImage.getHeight());
                    GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(51), idx, barY - GameCanvas2.uiImages.getImage(51).getHeight() / 16, 0, GameCanvas2.uiImages.getImage(51).getHeight() / 16 * alias.direction, 320, GameCanvas2.uiImages.getImage(51).getHeight() / 16);
                }
                if (this.uiStage >= 7) {
                    this.drawSlots(true);
                }
                if (!detailOpen) {
                    GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(34), 320, GameCanvas2.uiImages.getImage(45).getHeight(), 24);
                    GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(48), 0, 240, 36);
                    if (player.level < 70) {
                        GameCanvas2.drawGauge(player.exp, player.level * player.level * 20, 20, 235, 280, (byte) 0);
                    }
                    if (this.uiStage >= 8) {
                        GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(64), 320, 240, 40);
                    }
                    if (this.uiStage >= 9 && dialogPending) {
                        GameCanvas2.updateDialog();
                    }
                    if (this.uiStage >= 10 && DialogScreen.isReadyToAdvance()) {
                        GameCanvas2.drawGauge(DialogScreen.blinkTimer, 80, 40, 206, 240, (byte) 2);
                        drawOutlinedText(GameCanvas2.graphics, "\u5373\u5c06\u56de\u57ce", 160, 205, 17 | 16, DialogScreen.blinkTimer % 2 == 0 ? 16577026 : 16777215, DialogScreen.blinkTimer % 2 == 0 ? 6685442 : 1906329, (byte) 3);
                    }
                }
            }
        }
        if (this.uiStage >= 2 && fading) {
            if (fadeStep < 3) {
                tileTranslucentImage(DialogScreen.fadeStep, 0, 0, 320, 240);
            } else {
                GameCanvas2.fillScreen(0);
            }
        }
        ++this.uiStageTicks;
        if (this.uiStageTicks > 10) {
            ++this.uiStage;
            this.uiStageTicks = 0;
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


    public static boolean dragging;
    // Price discount: pay 3/10 instead of the full price.
    public static boolean justPressed;
    private int tick = 0;
    public static boolean anyLost;
    private static int cameraOffsetY;
    private boolean cameraLocked;
    private static int pendingSelection;

    public int animStep = 0;
    private static int holdTicks;
    static boolean exitRequested;
    public static int openAnim;
    static boolean refreshNeeded;

    public final void clampCamera() {
        if (GameCanvas2.keepCache || canInteract || cameraLocked) {
            return;
        }
        scrollX = player.posX - 160;
        scrollY = (player.posY - 120) - player.elevation - (detailShown ? cameraOffsetY : 0);
        // Clamp against the right/bottom edges of the loaded region.
        if (scrollX > renderer.viewWidth - 320) {
            scrollX = renderer.viewWidth - 320;
        }
        if (scrollY > renderer.viewHeight - 240) {
            scrollY = detailShown ? renderer.viewHeight - 240 : (renderer.viewHeight - 240) - cameraOffsetY;
        }
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = detailShown ? -cameraOffsetY : 0;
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
            setState(65);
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
            GameCanvas2.showDialog(120, 130, 30, (new StringBuffer()).append(levelNames[levels[cursor] - 1]).append(skillNames[cursor]).append("工具，单次采集量").append((1 + levels[cursor]) - 1).append("-").append((3 + levels[cursor]) - 1).append("个").toString(), 1, false, 11);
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
        GameCanvas2.playSound(10, false);
    }

    private static int findHotspot() {
        for (int i = 0; i < mapPoints.length; i++) {
            if (isInside(cursorX, cursorY, mapPoints[i][0] - 15, mapPoints[i][1] - 20, 30, 40)) {
                return i;
            }
        }

        return -1;
    }

    private static void accelerateCursor() {
        if (++cursorSpeedTick > 0) {
            cursorSpeedTick = 0;
            cursorSpeed++;
        }
    }

    private void confirmHotspot() {
        GameCanvas2.playSound(10, false);
        if (findHotspot() >= 0 && findHotspot() < GameCanvas2.getSlot(7)) {
            GameCanvas2.enterLevel(0 + findHotspot(), 500, 275, (byte) 3, true);
            setState(1);
        }
    }

    // the last room of the newest region's field is cleared: the world map opens on the next region and plays its unlock
    public final void openNextRegion() {
        GameCanvas2.setSlot(1, GameCanvas2.getSlot(7));
        fading = true;
        mapBusy = true;
        animTick = 0;
        setState(17);
    }

    public static void loadQuestList() {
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

    private void handleQuestAction() {
        showList = false;
        switch (cursorIndex) {
        case 0:
            showList = false;
            break;

        case 1:
            setState(16);
            break;

        case 2:
            switch (tabIndex) {
            default:
                break;

            case 0:
                switch (Inventory.checkAccept(itemIds[cursor], true, false)) {// 判断中介费是否不足
                case 0:
                    storageConfirmOpen = true;
                    GameCanvas2.menuChoice = 1;
                    GameCanvas2.showDialog(120, 159, 0, (new StringBuffer()).append("  需花费#").append(TaskReward.getAgencyFee(itemIds[cursor], true)).append("#金币，是否接受#").append(GameCanvas2.agencyTaskTexts.getText(4 * itemIds[cursor])).append("#？").toString(), 2, false, 11);
                    break;
                case 1:
                    GameCanvas2.showDialog(120, 140, 0, "中介金不足！", 1, false, 11);
                    warningOpen = true;
                    break;

                case 2:
                    GameCanvas2.showDialog(120, 140, 0, "任务已满！", 1, false, 11);
                    warningOpen = true;
                    break;

                case 3:
                    GameCanvas2.showDialog(120, 140, 0, "任务已领！", 1, false, 11);
                    warningOpen = true;
                    break;

                }
                break;
            case 1:
                String msg = "失去";
                for (int i = 0; i < TaskTable.agencyGoalTypes[itemIds[cursor]].length; i++) {
                    if (TaskTable.agencyGoalTypes[itemIds[cursor]][i] == 2) {
                        msg = (new StringBuffer()).append(msg).append(TaskTable.agencyGoalCounts[itemIds[cursor]][i]).append("个#").append(HerbTable.names[TaskTable.agencyGoalTargets[itemIds[cursor]][i]]).append("#，").toString();
                        noticeShown = true;
                    }
                }

                if (noticeShown) {
                    GameCanvas2.showDialog(120, 159, 0, msg.substring(0, msg.length() - 2), 1, false, 11);
                } else {
                    GameCanvas2.showDialog(120, 159, 0, (new StringBuffer()).append("完成#").append(GameCanvas2.agencyTaskTexts.getText(4 * itemIds[cursor])).append("#|获得经验：#").append(TaskReward.getExp(itemIds[cursor], true)).append("#|获得金币：#").append(TaskReward.getMoney(itemIds[cursor], true)).append("#").toString(), 1, false, 16);
                    messageOpen = true;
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
                GameCanvas2.showDialog(120, 159, 0, HerbTable.descriptions[Bag.items[cursor]], 1, false, 11);
                break;
            }
            break;
        case 4:
            number = 1;
            awaitingInput = true;
            GameCanvas2.showDialog(125, 159, 50, null, 0, false, 11);
            break;

        case 5:
            number = Bag.count(Bag.items[cursor]);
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
                if ((cursor < 4 || cursor < 11 && cursor >= 7) && isDishUnlocked(cursor < 4 ? cursor : (cursor - 7) + 4)) {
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
                if (Bag.items[cursor] >= 0) {
                    showList = true;
                    cursorIndex = 0;
                    initList();
                    if (hasName(Bag.items[cursor])) {
                        appendItem((byte) 3);
                        cursorIndex = 1;
                    }
                    if (HerbTable.sellPrices[Bag.items[cursor]] > 0) {
                        appendItem((byte) 5);
                    }
                }
                break;
            }
        }
    }

    private void handleBagScreen() {
        if (closeRequested) {
            switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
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
            switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
            default:
                break;

            case -6:
            case -5:
            case 53: // '5'
            case 103: // 'g'
                awaitingInput = false;
                closeRequested = true;
                if (number == 0) {
                    GameCanvas2.closeDialog();
                    break;
                }
                switch (tabIndex) {
                default:
                    break;
                case 0:
                    if ((number * HerbTable.prices[1 + (cursor < 4 ? cursor : (cursor - 7) + 4)] * (confirmShown ? 3 : 10)) / 10 > player.gold) {
                        GameCanvas2.showDialog(125, 159, 50, "金币不足！", 1, false, 11);
                        break;
                    }
                    switch (Bag.checkAdd((byte) (1 + (cursor < 4 ? cursor : (cursor - 7) + 4)), number)) {
                    default:
                        GameCanvas2.showDialog(125, 159, 50, "该物品不能再拿了！", 1, false, 11);
                        break;

                    case -3:
                        GameCanvas2.showDialog(125, 159, 50, "背包已满，请清理背包！", 1, false, 11);
                        break;

                    case -1:
                        payForItem((byte) (1 + (cursor < 4 ? cursor : (cursor - 7) + 4)), number);
                        GameCanvas2.showDialog(125, 159, 50, "购买成功！", 1, false, 16);
                        break;
                    }
                    break;

                case 1:
                    awaitingInput = false;
                    closeRequested = true;
                    byte itemId = Bag.items[cursor];
                    int count = number;
                    player.gold += (HerbTable.sellPrices[itemId] * count);
                    Bag.remove(itemId, count);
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
            switch (GameCanvas2.identity(GameCanvas2.heldKey)) {
            default:
                break;

            case -4:
            case 54: // '6'
            case 104: // 'h'
                if (++holdTicks > 5) {
                    number += 3;
                } else if (holdTicks % 2 == 0) {
                    number++;
                }
                switch (tabIndex) {
                case 0:
                    if (number > 99) {
                        number = 99;
                        return;
                    }
                    return;
                case 1:
                    if (number > Bag.count(Bag.items[cursor])) {
                        number = Bag.count(Bag.items[cursor]);
                    }
                    return;
                default:
                    return;
                }

            case -3:
            case 52: // '4'
            case 102: // 'f'
                if (++holdTicks > 5) {
                    number -= 3;
                } else if (holdTicks % 2 == 0) {
                    number--;
                }
                if (number < 0) {
                    number = 0;
                    return;
                }
                break;

            case GameCanvas2.NO_KEY:
                holdTicks = 0;
                return;
            }
            return;
        }
        if (busy) {
            switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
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
            switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
            default:
                break;

            case -2:
            case 56: // '8'
            case 98: // 'b'
                cursorIndex = GameCanvas2.next(cursorIndex, items.length, true);
                GameCanvas2.playSound(10, false);
                break;

            case -1:
            case 50: // '2'
            case 116: // 't'
                cursorIndex = GameCanvas2.previous(cursorIndex, items.length, true);
                GameCanvas2.playSound(10, false);
                break;

            case -7:
                showList = false;
                GameCanvas2.playSound(10, false);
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
            if (GameCanvas2.identity(GameCanvas2.pressedKey) - 1001 != cursor) {
                cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
            } else {
                activateSlot();
            }
        }
        if (GameCanvas2.identity(GameCanvas2.pressedKey) >= 1101 && GameCanvas2.identity(GameCanvas2.pressedKey) <= 1102 && GameCanvas2.identity(GameCanvas2.pressedKey) - 1101 != tabIndex) {
            tabIndex = GameCanvas2.identity(GameCanvas2.pressedKey) - 1101;
            cursor = 0;
        }
        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
        default:
            break;

        case -7:
            if (cursor < 0) {
                setState(1);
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
                tabIndex = GameCanvas2.next(tabIndex, 2, true);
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
                tabIndex = GameCanvas2.previous(tabIndex, 2, true);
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
            GameCanvas2.playSound(9, true);
            break;

        case -1:
        case 50: // '2'
        case 116: // 't'
            if (cursor >= 0) {
                cursor -= 7;
            }
            GameCanvas2.playSound(9, true);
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
                if (isDishUnlocked(cursor + (tabIndex << 2) - 1)) {
                    if (isRecipeOnSale((byte) (9 + cursor))) {
                        switch (Bag.checkAdd((byte) (9 + cursor), 1)) {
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
                if (isDishUnlocked(cursor + (tabIndex << 2) - 1)) {
                    if (isRecipeOnSale((byte) (13 + cursor))) {
                        switch (Bag.checkAdd((byte) (13 + cursor), 1)) {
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
                    if (((toolPrices[(cursor)] * (confirmShown ? 3 : 10)) / 10) > player.gold) {
                        GameCanvas2.showDialog(120, 80, 0, "金币不足！", 1, false, 11);
                    } else {
                        setLevel((byte) (tabIndex - 2), (byte) (cursor + 1));
                        player.gold -= toolPrices[(cursor)] * (confirmShown ? 3 : 10) / 10;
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
                GameCanvas2.showDialog(120, 80, 0, (new StringBuffer()).append("升级为").append(levelNames[cursor]).append(skillNames[(tabIndex - 2)]).append("工具，单次采集量").append(1 + cursor).append("-").append(3 + cursor).append("个，耐久度：").append(durability).toString(), 1, false, 11);
                break;
            }
            break;

        case 4:
        case 19:
            finished = true;
            GameCanvas2.menuChoice = 1;
            GameCanvas2.showDialog(120, 80, 0, (new StringBuffer()).append("需花费").append((((tabIndex > 1 ? toolPrices[(cursor)] : HerbTable.prices[tabIndex == 0 ? 9 + cursor : 13 + cursor]) * (confirmShown ? 3 : 10)) / 10)).append("金币").toString(), 2, false, 11);
            break;

        }
    }







    public static int readyTimer;


	private void handleMenuSelect()
	{
		showList = true;
		cursorIndex = 1;
		initList();
		switch(tabIndex)
		{
		default:
			break;

		case 0: // '\0'
			if(isDishUnlocked(cursor))
			{
				if(hasName((byte)(9 + cursor)))
				{
					appendItem((byte)3);
					return;
				}
			} else
			if(isRecipeOnSale((byte)(9 + cursor)))
			{
				appendItem((byte)4);
				if(hasName((byte)(9 + cursor)))
				{
					appendItem((byte)3);
					return;
				}
			} else
			{
				showList = false;
				cursorIndex = 0;
				return;
			}
			break;

		case 1: // '\001'
			if(isDishUnlocked(4 + cursor))
			{
				if(hasName((byte)(13 + cursor)))
				{
					appendItem((byte)3);
					return;
				}
			} else
			if(isRecipeOnSale((byte)(13 + cursor)))
			{
				appendItem((byte)4);
				if(hasName((byte)(13 + cursor)))
				{
					appendItem((byte)3);
					return;
				}
			} else
			{
				showList = false;
				cursorIndex = 0;
				return;
			}
			break;

		case 2: // '\002'
			if(levels[0] >= cursor + 1)
			{
				appendItem((byte)3);
				return;
			}
			if(canUpgradeTo((byte)(cursor + 1)))
			{
				appendItem((byte)19);
				appendItem((byte)3);
				return;
			} else
			{
				showList = false;
				cursorIndex = 0;
				return;
			}

		case 3: // '\003'
			if(levels[1] >= cursor + 1)
			{
				appendItem((byte)3);
				return;
			}
			if(canUpgradeTo((byte)(cursor + 1)))
			{
				appendItem((byte)19);
				appendItem((byte)3);
				return;
			} else
			{
				showList = false;
				cursorIndex = 0;
				return;
			}

		case 4: // '\004'
			if(levels[2] >= cursor + 1)
			{
				appendItem((byte)3);
				return;
			}
			if(canUpgradeTo((byte)(cursor + 1)))
			{
				appendItem((byte)19);
				appendItem((byte)3);
				return;
			} else
			{
				showList = false;
				cursorIndex = 0;
				return;
			}
		}
	}

	private void handleForgeInput()
	{
		if(finished)
		{
			GameCanvas2.handleDialogKeys(2, false, true);
			return;
		}
		if(busy || closeRequested)
		{
			switch(GameCanvas2.identity(GameCanvas2.pressedKey))
			{
			case -7: 
			case -6: 
			case -5: 
			case 53: // '5'
			case 103: // 'g'
				GameCanvas2.closeDialog();
				return;
			}
			return;
		}
		if(showList)
		{
			if(checkMenuState() == 2)
				showUpgradePrompt();
			switch(GameCanvas2.identity(GameCanvas2.pressedKey))
			{
			case -7: // '\uFFF9'
				showList = false;
				GameCanvas2.playSound(10, false);
				return;

			case -6: // '\uFFFA'
			case -5: // '\uFFFB'
			case 53: // '5'
			case 103: // 'g'
				showUpgradePrompt();
				return;

			case -2: // '\uFFFE'
			case 56: // '8'
			case 98: // 'b'
				cursorIndex = GameCanvas2.next(cursorIndex, items.length, true);
				GameCanvas2.playSound(9, false);
				break;

			case -1: // '\uFFFF'
			case 50: // '2'
			case 116: // 't'
				cursorIndex = GameCanvas2.previous(cursorIndex, items.length, true);
				GameCanvas2.playSound(9, false);
				return;
			}
			return;
		}
		// codes from 1001 pick a row directly, a second pick of the same row selects it
		if(isNumericKey())
		{
			if(cursor != GameCanvas2.identity(GameCanvas2.pressedKey) - 1001)
			{
				cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
				GameCanvas2.playSound(9, true);
			} else
			{
				handleMenuSelect();
			}
		}
		// codes 1101 to 1106 pick a tab directly
		if(GameCanvas2.identity(GameCanvas2.pressedKey) >= 1101 && GameCanvas2.identity(GameCanvas2.pressedKey) <= 1106 && tabIndex != GameCanvas2.identity(GameCanvas2.pressedKey) - 1101)
		{
			tabIndex = GameCanvas2.identity(GameCanvas2.pressedKey) - 1101;
			cursor = 0;
		}
		switch(GameCanvas2.identity(GameCanvas2.pressedKey))
		{
		case -7: 
			setState(1);
			return;

		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
		case 53: // '5'
		case 103: // 'g'
			handleMenuSelect();
			break;

		case 54: // '6'
		case 104: // 'h'
			cursor = 0;
			tabIndex = GameCanvas2.next(tabIndex, 5, true);
			return;

		case 52: // '4'
		case 102: // 'f'
			cursor = 0;
			tabIndex = GameCanvas2.previous(tabIndex, 5, true);
			return;

		case -4: // '\uFFFC'
			cursor = 0;
			tabIndex = GameCanvas2.next(tabIndex, 5, true);
			return;

		case -3: // '\uFFFD'
			cursor = 0;
			tabIndex = GameCanvas2.previous(tabIndex, 5, true);
			return;

		case -2: // '\uFFFE'
		case 56: // '8'
		case 98: // 'b'
			cursor = GameCanvas2.next(cursor, 4, true);
			return;

		case -1: // '\uFFFF'
		case 50: // '2'
		case 116: // 't'
			cursor = GameCanvas2.previous(cursor, 4, true);
			return;
		}
	}


	private void runVillagerOption()
	{
		switch(items[cursorIndex])
		{
		default:
			return;

		case 0: // '\0'
			setState(1);
			return;

		case 4: // '\004'
			switch(targetIndex)
			{
			case 5: // '\005'
				setState(43);
				break;

			case 16: // '\020'
				tabIndex = 0;
				setState(44);
				break;
			}
			return;

		case 5: // '\005'
			tabIndex = 1;
			setState(44);
			return;

		case 6: // '\006'
			if(hasTool())
			{
				setState(48);
				return;
			} else
			{
				setState(18);
				return;
			}

		case 13: // '\r'
			actors[findCardOfKind(targetIndex)].activate();
			return;

		case 14: // '\016'
			Inventory.countTalk(targetIndex);
			switch(targetIndex)
			{
			case 0: // '\0'
				for(int i = 0; i <= 4; i++)
					if(Inventory.stateOf(i, true) == 3)
					{
						showText(77 + (i << 1), true);
						return;
					}

				break;

			case 1: // '\001'
				showText(84, true);
				break;

			case 2: // '\002'
				showText(78, true);
				break;

			case 3: // '\003'
				showText(62, true);
				break;

			case 5: // '\005'
				showText(88, true);
				break;

			case 6: // '\006'
				showText(80, true);
				break;

			case 9: // '\t'
				showText(89, true);
				break;

			case 15: // '\017'
				showText(86, true);
				break;

			case 16: // '\020'
				showText(90, true);
				break;

			case 19: // '\023'
				if(Inventory.progress[0] == 0)
					showText(4, true);
				else
					showText(82, true);
				break;

			default:
				switch(Inventory.stateOf(Inventory.slotFor(targetIndex), false))
				{
				case 2: // '\002'
					if(Inventory.isReady(Inventory.slotFor(targetIndex), false))
						showText(Inventory.readyTextId(Inventory.slotFor(targetIndex)), true);
					else
						showText(Inventory.pendingTextId(Inventory.slotFor(targetIndex)), true);
					break;

				case 3: // '\003'
					showText(Inventory.offerTextId(Inventory.slotFor(targetIndex)), true);
					break;
				}
				break;
			}
			return;

		case 15: // '\017'
			setState(51);
			return;

		case 16: // '\020'
			setState(42);
			return;

		case 17: // '\021'
			switch(targetIndex)
			{
			case 2: // '\002'
				if(toolUses[2] < maxUses(levels[2]))
					if(levels[2] > 0)
					{
						if(player.gold >= repairCost((byte)2))
						{
							GameCanvas2.showDialog(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(repairCost((byte)2)).append("#\u4E2A\u91D1\u5E01\uFF0C\u662F\u5426\u4FEE\u7406\uFF1F").toString(), 2, false, 11);
							setState(49);
							return;
						} else
						{
							GameCanvas2.showDialog(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(repairCost((byte)2)).append("#\u4E2A\u91D1\u5E01\uFF0C\u4FEE\u7406\u8D39\u4E0D\u8DB3\uFF01").toString(), 1, false, 11);
							break;
						}
					} else
					{
						GameCanvas2.showDialog(120, 159, 0, "\u6682\u65E0\u5DE5\u5177\uFF0C\u4E0D\u53EF\u4FEE\u7406\uFF01", 1, false, 11);
						break;
					}
				else
					GameCanvas2.showDialog(120, 159, 0, "\u6682\u65F6\u4E0D\u9700\u8981\u4fee\u7406", 1, false, 11);
				break;

			case 6: // '\006'
				if(toolUses[1] < maxUses(levels[1]))
					if(levels[1] > 0)
					{
						if(player.gold >= repairCost((byte)1))
						{
							GameCanvas2.showDialog(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(repairCost((byte)1)).append("#\u4E2A\u91D1\u5E01\uFF0C\u662F\u5426\u4FEE\u7406\uFF1F").toString(), 2, false, 11);
							setState(49);
							return;
						} else
						{
							GameCanvas2.showDialog(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(repairCost((byte)1)).append("#\u4E2A\u91D1\u5E01\uFF0C\u4FEE\u7406\u8D39\u4E0D\u8DB3\uFF01").toString(), 1, false, 11);
							break;
						}
					} else
					{
						GameCanvas2.showDialog(120, 159, 0, "\u6682\u65E0\u5DE5\u5177\uFF0C\u4E0D\u53EF\u4FEE\u7406\uFF01", 1, false, 11);
						break;
					}
				else
					GameCanvas2.showDialog(120, 159, 0, "\u6682\u65F6\u4E0D\u9700\u8981\u4fee\u7406", 1, false, 11);
				break;

			case 19: // '\023'
				if(toolUses[0] < maxUses(levels[0]))
					if(levels[0] > 0)
					{
						if(player.gold >= repairCost((byte)0))
						{
							GameCanvas2.showDialog(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(repairCost((byte)0)).append("#\u4E2A\u91D1\u5E01\uFF0C\u662F\u5426\u4FEE\u7406\uFF1F").toString(), 2, false, 11);
							setState(49);
							return;
						} else
						{
							GameCanvas2.showDialog(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(repairCost((byte)0)).append("#\u4E2A\u91D1\u5E01\uFF0C\u4FEE\u7406\u8D39\u4E0D\u8DB3\uFF01").toString(), 1, false, 11);
							break;
						}
					} else
					{
						GameCanvas2.showDialog(120, 159, 0, "\u6682\u65E0\u5DE5\u5177\uFF0C\u4E0D\u53EF\u4FEE\u7406\uFF01", 1, false, 11);
						break;
					}
				else
					GameCanvas2.showDialog(120, 159, 0, "\u6682\u65F6\u4E0D\u9700\u8981\u4fee\u7406", 1, false, 11);
				break;
			}
			setState(46);
			return;
		}
	}

	// -1: no row code, 1: moved to another row, 2: the current row was picked again
	private static int checkMenuState()
	{
		if(isNumericKey())
		{
			if(cursorIndex != GameCanvas2.identity(GameCanvas2.pressedKey) - 1001)
			{
				cursorIndex = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
				GameCanvas2.playSound(9, false);
				return 1;
			} else
			{
				return 2;
			}
		} else
		{
			return -1;
		}
	}

	public static boolean hasTool()
	{
		for(byte slot = 9; slot <= 16; slot++)
			if(Bag.has(slot))
				return true;

		return false;
	}


	private static void loadPlayerStats()
	{
		switch(GameCanvas2.identity(GameCanvas2.pressedKey))
		{
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
		case 53: // '5'
		case 103: // 'g'
			player.attackStat = Stats.computeAttack(player);
			player.defenseStat = Stats.computeDefense(player);
			GameCanvas2.closeDialog();
			break;
		}
	}

	private void syncMenuPage()
	{
		if(GameCanvas2.identity(GameCanvas2.pressedKey) >= 1101 && GameCanvas2.identity(GameCanvas2.pressedKey) <= 1106 && state != 10 + (GameCanvas2.identity(GameCanvas2.pressedKey) - 1101))
		{
			setState(10 + (GameCanvas2.identity(GameCanvas2.pressedKey) - 1101));
			GameCanvas2.playSound(9, true);
		}
	}


    public static int menuOrigin = -1;
    private int returnState = -1;
    private int lastState = -1;
    public static Hero2[] actors = new Hero2[30];
    private static Hero2 selectedActor;
    private boolean moving;
    private byte facing;
    public static boolean menuLocked;
    public static boolean abortFlag;
    // 料理所需材料及数量
    private static byte[][] recipeItems = {{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    private static byte[][] recipeAmounts = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
    private static byte[][] specialRecipeItems = {{29, 30, 31, 8}, {29, 30, 32, 9}, {29, 30, 33, 10}, {29, 30, 34, 11}};
    private static byte[] specialRecipeAmounts = {1, 1, 1, 1};
    public static boolean warningOpen;
    public static boolean messageOpen;
    public static boolean storageConfirmOpen;
    public static boolean mapBusy;
    private static int holdCounter;
    static boolean activeFlag;
    static boolean confirmFlag;
    public static int selectedSlot;
    public static boolean exitConfirmOpen;
    public static boolean saveBlockedShown;
    public static boolean inputLocked;

    // 根据当前状态分发按键输入
    public final void handleInput() {
        handled: switch (state) {
            case 1:
                {
                    if (dialogPending && GameCanvas2.mode == 1) {
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas2.closeDialog();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    if (GameCanvas2.layerCount(4) <= 0 && !inputLocked) {
                        if (isNumericKey()) {
                            this.useSlotItem(GameCanvas2.identity(GameCanvas2.pressedKey) - 1001);
                        }
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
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
                                        GameCanvas2.playSound(10, false);
                                        this.setState(10);
                                    }
                                    break;
                                }
                            case -5:
                            case 53:
                            case 103:
                                if (!isPlayerBusy()) {
                                    ((Hero) player).collectItems(true);
                                    if ((targetIndex = ((Hero) player).findNearbyNpc()) >= 0) {
                                        ((Npc) actors[actorIndex(targetIndex)]).interact();
                                        this.setState(45);
                                        break handled;
                                    }
                                    if (player.findGatherSpot(true) >= 0) {
                                        switch (player.findGatherSpot(false)) {
                                            case 4:
                                                dialogPending = true;
                                                GameCanvas2.showDialog(120, 159, 0,
                                                        "\u5de5\u5177\u8010\u4e45\u5ea6\u4e0d\u8db3\uff0c\u56de\u6751\u65f6\u8bf7\u4fee\u7406\u3002",
                                                        0, true, 11);
                                                break handled;
                                            case 5:
                                                break;
                                            default:
                                                ((Hero) player).approachGatherSpot();
                                                player.setState((byte) 25);
                                                break handled;
                                        }
                                    }
                                    break;
                                }
                                return;
                            case 35:
                            case 106:
                                this.useSlotItem(5);
                                break;
                            case 42:
                            case 117:
                                this.useSlotItem(4);
                                break;
                            case 48:
                            case 109:
                                if (!menuLocked) {
                                    GameCanvas2.playSound(10, false);
                                    this.setState(2);
                                }
                                break handled;
                            case 49:
                            case 114:
                                this.useSlotItem(0);
                                break;
                            case 51:
                            case 121:
                                this.useSlotItem(1);
                                break;
                            case 55:
                            case 118:
                                this.useSlotItem(2);
                                break;
                            case 57:
                            case 110:
                                this.useSlotItem(3);
                                break;
                            default:
                                break;
                        }
                        switch (GameCanvas2.identity(GameCanvas2.heldKey)) {
                            case -5:
                            case 53:
                            case 103:
                                if (Device.isDungeon() && !isPlayerBusy()) {
                                    if (player.state != 1 && player.state != 0) {
                                        if (player.state == 2 && !player.comboQueued) {
                                            int i = 1;
                                            while (true) {
                                                if (i >= Hero.comboFrames.length) {
                                                    break handled;
                                                }
                                                if (player.attackFrame >= Hero.comboFrames[i - 1] && player.attackFrame < Hero.comboFrames[i] && player.attackFrame > 1) {
                                                    player.comboQueued = true;
                                                    break;
                                                }
                                                i++;
                                            }
                                        }
                                        break;
                                    }
                                    player.prepareSwing();
                                    player.setState((byte) 2);
                                    break handled;
                                }
                                break;
                            case -4:
                            case 54:
                            case 104:
                                if (!isPlayerBusy()) {
                                    player.setAction((byte) 3);
                                    break handled;
                                }
                                break;
                            case -3:
                            case 52:
                            case 102:
                                if (!isPlayerBusy()) {
                                    player.setAction((byte) 2);
                                    break handled;
                                }
                                break;
                            case -2:
                            case 56:
                            case 98:
                                if (!isPlayerBusy()) {
                                    player.setAction((byte) 1);
                                    break handled;
                                }
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (!isPlayerBusy()) {
                                    player.setAction((byte) 0);
                                    break handled;
                                }
                                break;
                            default:
                                switch (player.state) {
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
                                        if (player.state != 0) {
                                            player.setState((byte) 0);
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
                    switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                        case -7:
                        case -6:
                        case -5:
                        case 48:
                        case 53:
                        case 103:
                        case 109:
                            this.setState(1);
                            GameCanvas2.playSound(10, false);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 10:
                {
                    switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                        case -7:
                        case -6:
                            {
                                this.setState(1);
                                GameCanvas2.playSound(10, false);
                                break handled;
                            }
                        case -4:
                        case 54:
                        case 104:
                            this.setState(11);
                            GameCanvas2.playSound(9, true);
                            break handled;
                        case -3:
                        case 52:
                        case 102:
                            this.setState(15);
                            GameCanvas2.playSound(9, true);
                            break;
                        default:
                            break;
                    }
                    this.syncMenuPage();
                    return;
                }
            case 11:
                {
                    if (blockingDialog) {
                        GameCanvas2.handleDialogKeys(2, true, true);
                        break;
                    }
                    if (bagFull) {
                        GameCanvas2.handleDialogKeys(6, true, true);
                        break;
                    }
                    if (busy) {
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas2.closeDialog();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    if (showList) {
                        if (checkMenuState() == 2) {
                            handleItemUse();
                        }
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                                GameCanvas2.playSound(10, false);
                                showList = false;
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
                                GameCanvas2.playSound(9, false);
                                cursorIndex = GameCanvas2.next(cursorIndex, items.length, true);
                                break handled;
                            case -1:
                            case 50:
                            case 116:
                                GameCanvas2.playSound(9, false);
                                cursorIndex = GameCanvas2.previous(cursorIndex, items.length, true);
                                break;
                            default:
                                break handled;
                        }
                    } else if (isNumericKey()) {
                        if (cursor == GameCanvas2.identity(GameCanvas2.pressedKey) - 1001) {
                            this.useSelectedItem();
                            break;
                        }
                        cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
                        GameCanvas2.playSound(9, true);
                    } else {
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                                if (cursor < 0) {
                                    this.setState(1);
                                    return;
                                }
                                cursor = -1;
                                GameCanvas2.playSound(9, true);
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
                                GameCanvas2.playSound(9, true);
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
                                GameCanvas2.playSound(9, true);
                                break;
                            case -2:
                            case 56:
                            case 98:
                                if (cursor < 0) {
                                    cursor = 0;
                                } else if ((cursor += 7) >= 35) {
                                    cursor %= 7;
                                }
                                GameCanvas2.playSound(9, true);
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (cursor >= 0) {
                                    cursor -= 7;
                                }
                                GameCanvas2.playSound(9, true);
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
                    if (bagFull) {
                        GameCanvas2.handleDialogKeys(6, true, true);
                        break;
                    }
                    if (busy) {
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas2.closeDialog();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    if (showList) {
                        if (checkMenuState() == 2) {
                            switch (cursorIndex) {
                                case 0:
                                    showList = false;
                                    break;
                                default:
                                    this.showActionPrompt();
                                    break;
                            }
                        }
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                                GameCanvas2.playSound(10, false);
                                showList = false;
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
                                cursorIndex = GameCanvas2.next(cursorIndex, items.length, true);
                                GameCanvas2.playSound(9, false);
                                break handled;
                            case -1:
                            case 50:
                            case 116:
                                cursorIndex = GameCanvas2.previous(cursorIndex, items.length, true);
                                GameCanvas2.playSound(9, false);
                                break;
                            default:
                                break handled;
                        }
                    } else {
                        if (isNumericKey()) {
                            cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
                            if (this.scrollTop < 0) {
                                this.scrollTop = 0;
                            }
                            GameCanvas2.playSound(9, true);
                        }
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                                if (cursor < 0) {
                                    this.returnToMain();
                                    break;
                                }
                                cursor = -1;
                                GameCanvas2.playSound(9, true);
                                break;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                if (cursor < 0) {
                                    cursor = 0;
                                    this.scrollTop = 0;
                                } else {
                                    showList = true;
                                    cursorIndex = 1;
                                    initList();
                                    appendItem(isFlagSet(cursor) ? (byte) 12 : (byte) 20);
                                    appendItem((byte) 3);
                                }
                                GameCanvas2.playSound(9, true);
                                break;
                            case -4:
                            case 54:
                            case 104:
                                this.setState(13);
                                GameCanvas2.playSound(9, true);
                                break;
                            case -3:
                            case 52:
                            case 102:
                                this.setState(11);
                                GameCanvas2.playSound(9, true);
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
                                GameCanvas2.playSound(9, true);
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (cursor >= 0 && --cursor < this.scrollTop) {
                                    this.scrollTop--;
                                }
                                GameCanvas2.playSound(9, true);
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
                    if (busy) {
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas2.closeDialog();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    if (showList) {
                        if (checkMenuState() == 2) {
                            switch (cursorIndex) {
                                case 0:
                                    showList = false;
                                    break;
                                case 1:
                                    showToolPrompt();
                                    break;
                                default:
                                    break;
                            }
                        }
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                                GameCanvas2.playSound(10, false);
                                showList = false;
                                break;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                showToolPrompt();
                                break;
                            case -2:
                            case 56:
                            case 98:
                                GameCanvas2.playSound(10, false);
                                cursorIndex = GameCanvas2.next(cursorIndex, items.length, true);
                                break handled;
                            case -1:
                            case 50:
                            case 116:
                                GameCanvas2.playSound(10, false);
                                cursorIndex = GameCanvas2.previous(cursorIndex, items.length, true);
                                break;
                            default:
                                break handled;
                        }
                    } else {
                        if (isNumericKey()) {
                            if (cursor == GameCanvas2.identity(GameCanvas2.pressedKey) - 1001) {
                                this.selectItem();
                            } else {
                                cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
                                GameCanvas2.playSound(9, true);
                            }
                        }
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                                GameCanvas2.playSound(10, false);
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
                                this.selectItem();
                                break;
                            case -4:
                            case 54:
                            case 104:
                                this.setState(14);
                                GameCanvas2.playSound(9, true);
                                break;
                            case -3:
                            case 52:
                            case 102:
                                this.setState(12);
                                GameCanvas2.playSound(9, true);
                                break;
                            case -2:
                            case 56:
                            case 98:
                                cursor = ++cursor % 3;
                                GameCanvas2.playSound(9, true);
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (cursor >= 0) {
                                    cursor--;
                                }
                                GameCanvas2.playSound(9, false);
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
                    if (showList) {
                        switch (checkMenuState()) {
                            case 2:
                                this.hideTextPanel();
                                break;
                            default:
                                break;
                        }
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                                GameCanvas2.playSound(9, false);
                                showList = false;
                                break;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                this.hideTextPanel();
                                break;
                            case -2:
                            case 56:
                            case 98:
                                cursorIndex = GameCanvas2.next(cursorIndex, items.length, true);
                                GameCanvas2.playSound(10, false);
                                break handled;
                            case -1:
                            case 50:
                            case 116:
                                cursorIndex = GameCanvas2.previous(cursorIndex, items.length, true);
                                GameCanvas2.playSound(10, false);
                                break;
                            default:
                                break handled;
                        }
                    } else {
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                                GameCanvas2.playSound(10, false);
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
                                GameCanvas2.playSound(10, false);
                                if (cursor < 0) {
                                    cursor = 0;
                                    break;
                                }
                                showList = true;
                                cursorIndex = 1;
                                initList();
                                appendItem((byte) 1);
                                break;
                            case -4:
                            case 54:
                            case 104:
                                this.setState(15);
                                GameCanvas2.playSound(9, true);
                                break;
                            case -3:
                            case 52:
                            case 102:
                                this.setState(13);
                                GameCanvas2.playSound(9, true);
                                break;
                            case -2:
                            case 56:
                            case 98:
                                if (Inventory.taskCount > 0) {
                                    if (cursor < 0) {
                                        cursor = 0;
                                    } else {
                                        cursor = ++cursor % Inventory.taskCount;
                                    }
                                }
                                GameCanvas2.playSound(9, true);
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (Inventory.taskCount > 0 && cursor >= 0) {
                                    cursor--;
                                }
                                GameCanvas2.playSound(9, true);
                                break;
                            case 1001:
                            case 1002:
                            case 1003:
                            case 1004:
                                cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
                                GameCanvas2.playSound(9, true);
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
                        GameCanvas2.handleDialogKeys(2, true, true);
                        break;
                    }
                    if (saveBlockedShown) {
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas2.closeDialog();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                        case -7:
                            GameCanvas2.playSound(10, false);
                            this.setState(1);
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            switch (cursor) {
                                case 0:
                                    if (Device.isDungeon()) {
                                        saveBlockedShown = true;
                                        GameCanvas2.showDialog(120, 159, 0,
                                                "\u6218\u6597\u65f6\u65e0\u6cd5\u5b58\u6863\uff0c\u8bf7\u8fd4\u56de\u6843\u6e90\u6751\u540e\u5b58\u6863",
                                                1, false, 11);
                                        break;
                                    }
                                    menuOrigin = 2;
                                    GameCanvas2.openScreen(14);
                                    break;
                                case 1:
                                    menuOrigin = 2;
                                    GameCanvas2.openScreen(15);
                                    break;
                                case 2:
                                    GameCanvas2.openScreen(9);
                                    break;
                                case 3:
                                    this.setState(60);
                                    break;
                                case 4:
                                    exitConfirmOpen = true;
                                    GameCanvas2.showDialog(120, 159, 0, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 2, false, 11);
                                    break;
                                case 5:
                                    GameCanvas2.scoreBoard.showRanking(1);
                                    break;
                                default:
                                    break;
                            }
                            GameCanvas2.playSound(10, false);
                            break;
                        case -4:
                        case 54:
                        case 104:
                            this.setState(10);
                            GameCanvas2.playSound(9, true);
                            break;
                        case -3:
                        case 52:
                        case 102:
                            this.setState(14);
                            GameCanvas2.playSound(9, true);
                            break;
                        case -2:
                        case 56:
                        case 98:
                            cursor = GameCanvas2.next(cursor, 6, true);
                            GameCanvas2.playSound(9, true);
                            break;
                        case -1:
                        case 50:
                        case 116:
                            cursor = GameCanvas2.previous(cursor, 6, true);
                            GameCanvas2.playSound(9, true);
                            break;
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1005:
                        case 1006:
                        case 1007:
                            cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
                            GameCanvas2.playSound(9, true);
                            break;
                        default:
                            break;
                    }
                    this.syncMenuPage();
                    return;
                }
            case 16:
                {
                    switch (GameCanvas2.identity(GameCanvas2.heldKey)) {
                        case -2:
                        case 56:
                        case 98:
                            if (GameCanvas2.scrollLine + 8 < GameCanvas2.messageLines.length) {
                                GameCanvas2.scrollLine++;
                            }
                            break;
                        case -1:
                        case 50:
                        case 116:
                            if (GameCanvas2.scrollLine > 0) {
                                GameCanvas2.scrollLine--;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                        case -7:
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            this.setState(this.returnState);
                            GameCanvas2.playSound(10, false);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 17:
                {
                    if (!mapBusy) {
                        if (GameCanvas2.identity(GameCanvas2.pressedKey) >= 1001 && GameCanvas2.identity(GameCanvas2.pressedKey) <= 1020) {
                            if (findHotspot() == GameCanvas2.identity(GameCanvas2.pressedKey) - 1001) {
                                this.confirmHotspot();
                            } else {
                                cursorX = mapPoints[GameCanvas2.identity(GameCanvas2.pressedKey) - 1001][0];
                                cursorY = mapPoints[GameCanvas2.identity(GameCanvas2.pressedKey) - 1001][1];
                            }
                        }
                        switch (GameCanvas2.identity(GameCanvas2.heldKey)) {
                            case -4:
                            case 54:
                            case 104:
                                cursorX += cursorSpeed;
                                accelerateCursor();
                                if (cursorX > 310) {
                                    cursorX = 310;
                                }
                                break;
                            case -3:
                            case 52:
                            case 102:
                                cursorX -= cursorSpeed;
                                accelerateCursor();
                                if (cursorX < 10) {
                                    cursorX = 10;
                                }
                                break;
                            case -2:
                            case 56:
                            case 98:
                                cursorY += cursorSpeed;
                                accelerateCursor();
                                if (cursorY > 240) {
                                    cursorY = 240;
                                }
                                break;
                            case -1:
                            case 50:
                            case 116:
                                cursorY -= cursorSpeed;
                                accelerateCursor();
                                if (cursorY < 30) {
                                    cursorY = 30;
                                }
                                break;
                            default:
                                cursorSpeedTick = 0;
                                cursorSpeed = 3;
                                break;
                        }
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                                GameCanvas2.playSound(10, false);
                                GameCanvas2.enterLevel(0, 500, 275, (byte) 2, true);
                                this.setState(1);
                                break;
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                this.confirmHotspot();
                                break handled;
                            default:
                                break;
                        }
                    }
                    return;
                }
            case 18:
                {
                    switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                        case -7:
                            GameCanvas2.playSound(10, false);
                            this.setState(1);
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            GameCanvas2.playSound(10, false);
                            if (isDishUnlocked(recipeIndex = (tabIndex << 2) + cursor)) {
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
                            GameCanvas2.playSound(9, false);
                            break handled;
                        case -2:
                        case 56:
                        case 98:
                            GameCanvas2.playSound(9, false);
                            cursor = GameCanvas2.next(cursor, 4, true);
                            break handled;
                        case -1:
                        case 50:
                        case 116:
                            GameCanvas2.playSound(9, false);
                            cursor = GameCanvas2.previous(cursor, 4, true);
                            break handled;
                        case 1001:
                        case 1002:
                        case 1003:
                        case 1004:
                            GameCanvas2.playSound(9, false);
                            cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
                            break handled;
                        case 1101:
                        case 1102:
                            if (tabIndex != GameCanvas2.identity(GameCanvas2.pressedKey) - 1101) {
                                tabIndex = GameCanvas2.identity(GameCanvas2.pressedKey) - 1101;
                                cursor = 0;
                                GameCanvas2.playSound(9, false);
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
                        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                            case -7:
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                {
                                    GameCanvas2.closeDialog();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                    switch (GameCanvas2.identity(GameCanvas2.heldKey)) {
                        case -4:
                        case 54:
                        case 104:
                            holdCounter++;
                            if (number < cookableCount(recipeIndex) && (holdCounter % 2 == 0 || holdCounter > 8)) {
                                number++;
                            }
                            break;
                        case -3:
                        case 52:
                        case 102:
                            holdCounter++;
                            if (number > 0 && (holdCounter % 2 == 0 || holdCounter > 8)) {
                                number--;
                            }
                            break;
                        case GameCanvas2.NO_KEY:
                            holdCounter = 0;
                            break;
                        default:
                            break;
                    }
                    byte dishId = (byte) (1 + recipeIndex);
                    switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                        case -7:
                            this.setState(18);
                            GameCanvas2.playSound(10, false);
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            if (number > 0) {
                                switch (Bag.checkAdd(dishId, number)) {
                                    case -3:
                                    case -2:
                                        cookMessageOpen = true;
                                        GameCanvas2.showDialog(120, 159, 0,
                                                "\u80cc\u5305\u5df2\u6ee1\uff0c\u8bf7\u6e05\u7406\u80cc\u5305\uff01", 1,
                                                false, 11);
                                        break;
                                    case -1:
                                        {
                                            Bag.add((byte) (1 + recipeIndex), number);
                                            if (recipeIndex < 4) {
                                                for (int i = 0; i < 3; i++) {
                                                    Bag.remove(recipeItems[recipeIndex][i], number * recipeAmounts[recipeIndex][i]);
                                                }
                                            } else {
                                                for (int i = 0; i < 3; i++) {
                                                    Bag.remove(specialRecipeItems[recipeIndex - 4][i], number * specialRecipeAmounts[i]);
                                                }
                                                Bag.removeMaterial(specialRecipeItems[recipeIndex - 4][3], number * specialRecipeAmounts[3]);
                                            }
                                            cookMessageOpen = true;
                                            GameCanvas2.showDialog(120, 159, 0,
                                                    new StringBuffer()
                                                    .append("\u6599\u7406\u6210\u529f\uff0c\u5f97\u5230").append(number)
                                                    .append("\u4e2a").append(HerbTable.names[1 + recipeIndex]).toString(), 1, false, 16);
                                            // no more dishes than the bag still holds ingredients for
                                            if (number > cookableCount(recipeIndex)) {
                                                number = cookableCount(recipeIndex);
                                            }
                                            break;
                                        }
                                    default:
                                        cookMessageOpen = true;
                                        GameCanvas2.showDialog(120, 159, 0,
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
                refreshCooldown();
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
                            GameCanvas2.handleDialogKeys(2, true, true);
                            break;
                        }
                        if (showList) {
                            if (checkMenuState() == 2) {
                                this.handleQuestAction();
                            }
                            switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                                case -7:
                                    GameCanvas2.playSound(10, false);
                                    showList = false;
                                    break;
                                case -6:
                                case -5:
                                case 53:
                                case 103:
                                    this.handleQuestAction();
                                    break;
                                case -2:
                                case 56:
                                case 98:
                                    GameCanvas2.playSound(9, false);
                                    cursorIndex = GameCanvas2.next(cursorIndex, items.length, true);
                                    break handled;
                                case -1:
                                case 50:
                                case 116:
                                    GameCanvas2.playSound(9, false);
                                    cursorIndex = GameCanvas2.previous(cursorIndex, items.length, true);
                                    break;
                                default:
                                    break handled;
                            }
                        } else {
                            if (isNumericKey()) {
                                cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
                                GameCanvas2.playSound(9, false);
                            }
                            switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                                case -7:
                                    GameCanvas2.playSound(10, false);
                                    this.setState(1);
                                    break handled;
                                case -6:
                                case -5:
                                case 53:
                                case 103:
                                    GameCanvas2.playSound(10, false);
                                    if (listSize > 0) {
                                        showList = true;
                                        cursorIndex = 1;
                                        initList();
                                        appendItem((byte) 1);
                                        switch (tabIndex) {
                                            case 0:
                                                appendItem((byte) 2);
                                                break handled;
                                            case 1:
                                                if (Inventory.isComplete(itemIds[cursor], true)) {
                                                    appendItem((byte) 18);
                                                    cursorIndex = items.length - 1;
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
                                    GameCanvas2.playSound(9, false);
                                    cursor = 0;
                                    listTop = 0;
                                    tabIndex = GameCanvas2.next(tabIndex, 3, true);
                                    loadQuestList();
                                    break handled;
                                case -3:
                                case 52:
                                case 102:
                                    GameCanvas2.playSound(9, false);
                                    cursor = 0;
                                    listTop = 0;
                                    tabIndex = GameCanvas2.previous(tabIndex, 3, true);
                                    loadQuestList();
                                    break handled;
                                case -2:
                                case 56:
                                case 98:
                                    GameCanvas2.playSound(9, false);
                                    switch (tabIndex) {
                                        case 0:
                                            cursor = GameCanvas2.next(cursor, Inventory.openCount, false);
                                            break;
                                        case 1:
                                            cursor = GameCanvas2.next(cursor, Inventory.acceptedCount, false);
                                            break;
                                        case 2:
                                            cursor = GameCanvas2.next(cursor, Inventory.finishedCount, false);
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
                                    GameCanvas2.playSound(9, false);
                                    switch (tabIndex) {
                                        case 0:
                                            cursor = GameCanvas2.previous(cursor, Inventory.openCount, false);
                                            break;
                                        case 1:
                                            cursor = GameCanvas2.previous(cursor, Inventory.acceptedCount, false);
                                            break;
                                        case 2:
                                            cursor = GameCanvas2.previous(cursor, Inventory.finishedCount, false);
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
                                    if (tabIndex != GameCanvas2.identity(GameCanvas2.pressedKey) - 1101) {
                                        GameCanvas2.playSound(9, false);
                                        cursor = 0;
                                        listTop = 0;
                                        tabIndex = GameCanvas2.identity(GameCanvas2.pressedKey) - 1101;
                                        loadQuestList();
                                        break handled;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    }
                    switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                        case -7:
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            {
                                GameCanvas2.closeDialog();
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
                handleBagScreen();
                return;
            case 45:
                {
                    switch (checkMenuState()) {
                        case 2:
                            this.runVillagerOption();
                            GameCanvas2.playSound(10, false);
                            break;
                        default:
                            break;
                    }
                    switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                        case -7:
                            GameCanvas2.playSound(10, false);
                            this.setState(1);
                            break handled;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            this.runVillagerOption();
                            GameCanvas2.playSound(10, false);
                            break;
                        case -2:
                        case 56:
                        case 98:
                            cursorIndex = GameCanvas2.next(cursorIndex, items.length, true);
                            GameCanvas2.playSound(9, false);
                            break handled;
                        case -1:
                        case 50:
                        case 116:
                            cursorIndex = GameCanvas2.previous(cursorIndex, items.length, true);
                            GameCanvas2.playSound(9, false);
                            break handled;
                        default:
                            break;
                    }
                    return;
                }
            case 46:
                switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                    case -6:
                    case -5:
                    case 53:
                    case 103:
                        {
                            GameCanvas2.closeDialog();
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 47:
                handleInnNightKeys();
                return;
            case 48:
                switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                    case -6:
                    case -5:
                    case 53:
                    case 103:
                        {
                            GameCanvas2.closeDialog();
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 49:
                GameCanvas2.handleDialogKeys(2, false, true);
                return;
            case 51:
                GameCanvas2.handleDialogKeys(2, false, true);
                return;
            case 52:
                switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                    case -7:
                    case -6:
                    case -5:
                    case 53:
                    case 103:
                        {
                            GameCanvas2.closeDialog();
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 60:
                {
                    switch (GameCanvas2.identity(GameCanvas2.heldKey)) {
                        case -2:
                        case 56:
                        case 98:
                            if (GameCanvas2.scrollLine + 8 < GameCanvas2.messageLines.length) {
                                GameCanvas2.scrollLine++;
                            }
                            break;
                        case -1:
                        case 50:
                        case 116:
                            if (GameCanvas2.scrollLine > 0) {
                                GameCanvas2.scrollLine--;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                        case -7:
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            GameCanvas2.playSound(10, false);
                            this.setState(this.returnState);
                            break;
                        case -4:
                        case 54:
                        case 104:
                            GameCanvas2.scrollLine = 0;
                            GameCanvas2.topic = GameCanvas2.next(GameCanvas2.topic, GameCanvas2.topics.length, true);
                            GameCanvas2.reloadHelpText();
                            break handled;
                        case -3:
                        case 52:
                        case 102:
                            GameCanvas2.scrollLine = 0;
                            GameCanvas2.topic = GameCanvas2.previous(GameCanvas2.topic, GameCanvas2.topics.length, true);
                            GameCanvas2.reloadHelpText();
                            break handled;
                        default:
                            break;
                    }
                    return;
                }
            case 61:
                idleCountTick();
                return;
            case 62:
                handleSelectionKeys();
                return;
            case 63:
                handleActionKeys();
                return;
            case 64:
                {
                    handleStateKeys();
                    return;
                }
            case 65:
                handleMenuKeys();
                return;
            case 66:
                idleTick();
                return;
            case 67:
                idleTickAlt();
                break;
            default:
                break;
        }
    }

    private int animationCycle = -1;
    private int animationFrame = -1;

    private static String sideTitle;
    private static int pendingFlag;
    private String[] lines = new String[0];

    private static void idleTick() {
        if (autoRepeat) {
            switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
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
            GameCanvas2.handleDialogKeys(2, false, true);
        }
    }

    private static void idleTickAlt() {
        if (autoRepeat) {
            switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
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
            GameCanvas2.handleDialogKeys(2, false, true);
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
                    setState(63);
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
                setState(63);
                return;
        }
    }

    private void handleMenuKeys() {
        if (flagConfirm) {
            GameCanvas2.handleDialogKeys(2, true, true);
        } else if (flagCheck) {
            switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
                case -6:
                case -5:
                case 53:
                case 103:
                    break;
                default: return;
            }
            GameCanvas2.closeDialog();
        } else {
            switch (GameCanvas2.pressedKey) {
                case -2:
                case 56:
                case 98:
                    cursor = GameCanvas2.next(cursor, 2, true);
                    return;
                case -1:
                case 50:
                case 116:
                    cursor = GameCanvas2.previous(cursor, 2, true);
                    return;
                case -7:
                    setState(12);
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
                    cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
                    return;
            }
        }
    }

    private void enterConfirmState() {
        checkCount = 0;
        setState(64);
        canvas.getClass();
        frameCounter2 = 1;
        canvas.getClass();
        GameCanvas2.purchaseItem();
    }

    private void handleActionKeys() {
        if (!backPressed && !autoRepeat) {
            switch (GameCanvas2.pressedKey) {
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
                            setState(62);
                            return;
                        case 1:
                            applyItemEffect();
                            return;
                        case 2:
                            setState(12);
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
                                setState(62);
                                return;
                            }
                    }
                default: return;
            }
        }
        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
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
            switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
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
                switch (GameCanvas2.pressedKey) {
                    case -7:
                        setState(63);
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
                switch (GameCanvas2.pressedKey) {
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
                                setState(62);
                                return true;
                            case 1:
                                buyWithCoins();
                                return true;
                            case 2:
                                setState(12);
                                return true;
                            case 3:
                                buySuperSword();
                                return true;
                            case 4:
                            case 5:
                                setState(1);
                                return true;
                            default:
                                return true;
                        }
                }
                return true;
            case 3:
            case 5:
                switch (GameCanvas2.pressedKey) {
                    case -6:
                        setState(63);
                        return true;
                    case -7:
                        switch (menuIndex) {
                            case 0:
                                setState(62);
                                return true;
                            case 1:
                                applyItemEffect();
                                return true;
                            case 2:
                                setState(12);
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
                switch (GameCanvas2.pressedKey) {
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
        setState(1);
        anchorX = 0;
    }

    public final void buySuperSword() {
        player.gold -= 10000;
        autoPlay = true;
        dialogPending = true;
        GameCanvas2.showDialog(70, 159, 0, 
                "\u6210\u529f\u8d2d\u4e70#\u8d85\u7ea7\u5b9d\u5251\u7535\u5149\u53f7#\uff0c\u91d1\u5e01-10000", 0, true, 11);
        setState(1);
    }

    public final void applyItemEffect() {
        setState(1);
        player.setState((byte) 3);
        GameCanvas2.playSound(7, false);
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
        repeatValue = GameCanvas2.random(0, 5);
        DialogStyle style = null;
        try {
            switch (menuIndex) {
                case 3:
                    style = new DialogStyle(GameCanvas2.textSprite.openEntry(11));
                    break;
                case 4:
                    style = new DialogStyle(GameCanvas2.textSprite.openEntry(9));
                    break;
                case 5:
                    style = new DialogStyle(GameCanvas2.textSprite.openEntry(10));
                    break;
            }
            GameCanvas2.textSprite.close();
            sideTitle = style.getEntry(repeatValue);
            style.close();
        } catch (Exception e) {}
    }

    private void handleSelectionKeys() {
        switch (GameCanvas2.pressedKey) {
            case -2:
            case 56:
            case 98:
                cursor = GameCanvas2.next(cursor, (paused2 ? 4 : 3) + (enabled ? 0 : paused2 ? 0 : 1), true);
                return;
            case -1:
            case 50:
            case 116:
                cursor = GameCanvas2.previous(cursor, (paused2 ? 4 : 3) + (enabled ? 0 : paused2 ? 0 : 1), true);
                return;
            case -7:
                setState(1);
                return;
            case -6:
            case -5:
            case 53:
            case 103:
                int act = !paused2 && cursor > 1 ? cursor + 1 : cursor;
                pendingAction = act;
                int mode = cursor == 3 && !paused2 ? 5 : 0;
                menuIndex = mode;
                setState(63);
                return;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
                cursor = GameCanvas2.identity(GameCanvas2.pressedKey) - 1001;
                return;
        }
    }

    private static void idleCountTick() {
        if (++pendingFlag < 15) {
            return;
        }
        GameCanvas2.handleDialogKeys(2, false, true);
    }

    private static void checkPendingKey() {
        if (GameCanvas2.filterKey(GameCanvas2.identity(GameCanvas2.pressedKey)) == 48) {
            GameCanvas2.closeDialog();
        }
    }

    private static void refreshCooldown() {
        if (fadeStep > 12 && GameCanvas2.identity(GameCanvas2.pressedKey) != GameCanvas2.NO_KEY) {
            GameCanvas2.freeAllSprites();
            GameCanvas2.queueScene(2);
        }
    }

    private static void handleConfirmKey() {
        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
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
        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
            case -6:
            case -5:
            case 53:
            case 103:
                for (int i = 1; i <= 2; i++) {
                    if (pageFirstLine + i < wrappedLengths[0]) {
                        pageTextOffset += wrappedLengths[pageFirstLine + i];
                    }
                }
                pageFirstLine += 2;
                if (pageFirstLine >= wrappedLengths[0]) {
                    entryIndex++;
                    if (entryIndex < dialog.count) {
                        // the first two characters of an entry hold a number, the rest is the text
                        dialogText = dialog.getEntry(entryIndex).substring(2);
                        entryNumber = Integer.parseInt(dialog.getEntry(entryIndex).substring(0, 2));
                        pageTextOffset = 0;
                        wrappedLengths = DialogStyle.wrapLines(dialogText, 280, 1);
                        pageFirstLine = 0;
                        lines = new String[wrappedLengths[0]];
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
            setState(1);
            // a story text that a scene of its number follows (its speaker's task given or handed in) plays it
            if (sceneAfterText > 0 && new ResourcePack("scn", 0, 0).getText(sceneAfterText).length() > 0) {
                playScene(sceneAfterText, true);
            }
        }
    }

    private void hideTextPanel() {
        GameCanvas2.playSound(9, false);
        showList = false;
        switch (cursorIndex) {
            case 1:
                setState(16);
                break;
            case 0:
                showList = false;
                break;
        }
    }

    private void useSelectedItem() {
        if (cursor < 0) {
            cursor = 0;
        } else if (cursor >= 0 && Bag.items[cursor] >= 0) {
            byte type = Bag.items[cursor];
            initList();
            switch (HerbTable.categoryOf(type)) {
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
        GameCanvas2.playSound(9, true);
    }

    private static void handleItemUse() {
        showList = false;
        switch (items[cursorIndex]) {
            case 3:
                busy = true;
                GameCanvas2.showDialog(120, 140, 0, 
                        HerbTable.descriptions[Bag.items[cursor]], 1, false, 11);
                return;
            case 10:
                ((Hero) player).tryUseItem(Bag.items[cursor]);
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
        if (GameCanvas2.identity(GameCanvas2.pressedKey) >= 1001 && GameCanvas2.identity(GameCanvas2.pressedKey) <= 1035) {
            return true;
        }
        return false;
    }

    private void returnToMain() {
        setState(1);
    }

    private void useSlotItem(int slot) {
        if (isPlayerBusy()) return;
        if (!confirmed) return;
        if (slots[slot] == 0) return;
        lastUsedSlot = slot;
        switch (slots[slot] >> 4) {
            case 1:
                if (player.useBagItem((byte) (slots[slot] & 0xf))) return;
                break;
            case 2:
                player.useGadget((byte) (slots[slot] & 0xf));
                break;
            default:
                return;
        }
    }

    public static void startGathering() {
        player.setFacing(player.facing == 2 ? (byte) 3 : (byte) 2);
        switch (GameCanvas2.mapFlags[GameCanvas2.currentNode] >> 2 * Hero2.cellIndex & 3) {
            default: break;
            case 1: player.setState((byte) 21); break;
            case 2: player.setState((byte) 22); break;
            case 3: player.setState((byte) 23); break;
        }
        GameCanvas2.clearCellFlag(Hero2.cellIndex);
    }

    private static boolean isPlayerBusy() {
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
        switch (player.state) {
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
            rowY = GameCanvas2.fpSprite.getImage(45).getHeight() + 18;
        }
    }

    private static void drawStatusFrame(int x, int y) {
        if (iconImage != null) {
            if (rowWidth >= iconImage.getWidth()) {
                GameCanvas2.graphics.drawImage(iconImage, x, y, 
                        Graphics.TOP | Graphics.LEFT);
                return;
            }
        }
        GameCanvas2.tileImage(GameCanvas2.splashImage, x, y, rowWidth, 35);
    }



	public static int[] slotCooldowns = new int[] {6, 6, 6, 6, 6, 6};
	private static int slotCellWidth = -1;
	private static int slotCellHeight = -1;
	private int bobTicks;
	private Vector memoryBallast = new Vector();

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

	private void drawHpRow(int x, int y, boolean withFrame, boolean showMax) {
		if(withFrame) {
			GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(21), x - 1, y + 5 - 1, 20);
		}

		drawBar(GameCanvas2.uiImages.getImage(20), x, y + 5, player.hp, Stats.maxHp(player), 34);
		int digitW = GameCanvas2.uiImages.getImage(57).getWidth() / 11;
		if(showMax) {
			int numX = x + 59 - countDigits(player.hp, true) * digitW - countDigits(Stats.maxHp(player), true) * digitW - digitW;
			drawNumber(GameCanvas2.uiImages.getImage(57), canContinue()?1:player.hp, numX, y, GameCanvas2.uiImages.getImage(57).getWidth() / 11, 0, false);
			int slashX = numX + countDigits(player.hp, true) * digitW;
			GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(57), slashX, y, digitW * 10, 0, digitW, 240);
			drawNumber(GameCanvas2.uiImages.getImage(57), Stats.maxHp(player), slashX + digitW, y, GameCanvas2.uiImages.getImage(57).getWidth() / 11, 0, false);
			return;
		}

		int numX = x + 59 - countDigits(player.hp, true) * digitW;
		drawNumber(GameCanvas2.uiImages.getImage(57), canContinue()?1:player.hp, numX, y, GameCanvas2.uiImages.getImage(57).getWidth() / 11, 0, false);
	}

	private void drawMpRow(int x, int y, boolean withFrame, boolean showMax) {
		if(withFrame) {
			GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(69), x - 1, y + 5 - 1, 20);
		}

		drawBar(GameCanvas2.uiImages.getImage(68), x, y + 5, player.mp, Stats.maxMp(player), 37);
		int digitW = GameCanvas2.uiImages.getImage(57).getWidth() / 11;
		if(showMax) {
			int numX = x + 59 - 3 - countDigits(player.mp, true) * digitW - countDigits(Stats.maxMp(player), true) * digitW - digitW;
			drawNumber(GameCanvas2.uiImages.getImage(57), player.mp, numX, y, GameCanvas2.uiImages.getImage(57).getWidth() / 11, 0, false);
			int slashX = numX + countDigits(player.mp, true) * digitW;
			GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(57), slashX, y, digitW * 10, 0, digitW, 240);
			drawNumber(GameCanvas2.uiImages.getImage(57), Stats.maxMp(player), slashX + digitW, y, GameCanvas2.uiImages.getImage(57).getWidth() / 11, 0, false);
			return;
		}

		int numX = x + 54 - 3 - countDigits(player.mp, true) * digitW;
		drawNumber(GameCanvas2.uiImages.getImage(57), player.mp, numX, y, GameCanvas2.uiImages.getImage(57).getWidth() / 11, 0, false);
	}

	public static boolean isReadyToAdvance() {
		if(!canAdvance && achieveOpen && GameCanvas2.stateStack[GameCanvas2.stateDepth - 1] == 2 && !autoMode && !dialogPending) {
			++readyTimer;
			if(readyTimer > 5) {
				readyTimer = 0;
				canAdvance = true;
			}
		}

		return achieveOpen && GameCanvas2.stateStack[GameCanvas2.stateDepth - 1] == 2 && canAdvance;
	}

	private static boolean isCoolingDown(int slot) {
		return slots[slot] >> 4 == 2 && IconSet.cooldowns[slots[slot] & 15] > 0;
	}

	private static int cooldownPercent(int slot) {
		return isCoolingDown(slot)?IconSet.cooldowns[slots[slot] & 15] * 100 / (IconSet.durations[slots[slot] & 15] << 3):0;
	}

	private static int cooldownShadeBottom(int slot) {
		if(cooldownPercent(slot) > 0) {
			measureSlotCell();
			return 212 + slotCellHeight * cooldownPercent(slot) / 100;
		} else {
			return 0;
		}
	}

	private static void measureSlotCell() {
		if(slotCellWidth < 0 || slotCellHeight < 0) {
			slotCellWidth = GameCanvas2.uiImages.getImage(62).getWidth();
			slotCellHeight = GameCanvas2.uiImages.getImage(62).getHeight();
		}

	}

	private void drawSlots(boolean isCombat) {
		if(pickingUnlocked) {
			measureSlotCell();

			for(int i = 0; i < 6; ++i) {
				GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(62), 82 + i * 26, !isCombat?107:212, 20);
				if(isCombat && isCoolingDown(i)) {
					GameCanvas2.graphics.setClip(82 + i * 26, 212, slotCellWidth, cooldownShadeBottom(i) - 212);
					GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getTinted(62, (byte)127), 82 + i * 26, !isCombat?107:212, 20);
					GameCanvas2.graphics.setClip(0, 0, 320, 240);
				}

				if(!isCombat && i == selectedSlot) {
					drawAnimatedIcon(82 + slotCellWidth / 2 + i * 26, 107 + slotCellHeight / 2 + 1);
				}

				if(slots[i] != 0) {
					switch(slots[i] >> 4) {
						case 1:
							GameCanvas2.graphics.drawImage(GameCanvas2.itemImages.getImage(37 + (slots[i] & 15)), 82 + slotCellWidth / 2 + i * 26, (!isCombat?107:212) - 2 + slotCellHeight, 33);
							drawNumber(GameCanvas2.uiImages.getImage(55), Bag.count((byte)(slots[i] & 15)), 80 + slotCellWidth - countDigits(Bag.count((byte)(slots[i] & 15)), true) * (GameCanvas2.uiImages.getImage(55).getWidth() / 10) + i * 26, (!isCombat?107:212) - 1 - GameCanvas2.uiImages.getImage(55).getHeight() + slotCellHeight, GameCanvas2.uiImages.getImage(55).getWidth() / 10, 0, false);
							break;
						case 2:
							GameCanvas2.graphics.drawImage(GameCanvas2.itemImages.getImage(46 + (slots[i] & 15)), 82 + slotCellWidth / 2 + i * 26, (!isCombat?107:212) + slotCellHeight - 2, 33);
							if(isCombat && isCoolingDown(i)) {
								GameCanvas2.graphics.setClip(82 + i * 26, 212, slotCellWidth, cooldownShadeBottom(i) - 212);
								GameCanvas2.graphics.drawImage(GameCanvas2.itemImages.getTinted(46 + (slots[i] & 15), (byte)127), 82 + slotCellWidth / 2 + i * 26, (!isCombat?107:212) + slotCellHeight - 2, 33);
								GameCanvas2.graphics.setClip(0, 0, 320, 240);
							}
							break;
						default:
							break;
					}
				}

				GameCanvas2.drawRegion(GameCanvas2.uiImages.getTinted(0, isCombat && isCoolingDown(i)?(byte)127:(byte)-1), 84 + i * 26, !isCombat?109:214, i * 7, 0, 7, 7);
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

		if(GameCanvas2.getSlot(3) == 1) {
			this.setState(1);
		}

	}

	public final void pauseAnimator() {
		animator.pause();
	}

	public final void resumeAnimator() {
		animator.resume();
	}

	public final void playScene(int action, boolean autoGame) {
		this.actionCode = action;
		GameCanvas2.setSlot(3, 1);
		animator.setAction(this.actionCode);
		animator.resume();
		autoMode = true;
		if(autoGame) {
			animator.play();
		}

	}

	private void drawBackground(boolean instant) {
		int i;
		GameCanvas2.graphics.setClip(2, 240 - GameCanvas2.uiImages.getImage(77).getHeight() + 3, 318, 240);
		for(i = 0; i < (320 - (GameCanvas2.uiImages.getImage(77).getWidth() << 1)) / 2 + 1; ++i) {
			GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(79), 2 + GameCanvas2.uiImages.getImage(79).getWidth() * i, 240 - GameCanvas2.uiImages.getImage(77).getHeight() + 3, 20);
		}

		GameCanvas2.graphics.setClip(0, 0, 320, 240);
		// makes image 77 the pack's image used below
		GameCanvas2.uiImages.getImage(77);
		GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.image, 0, 240, 36);
		GameCanvas2.drawMirrored(GameCanvas2.uiImages.image, 320, 240, 40);
		GameCanvas2.graphics.setClip(0, 240 - GameCanvas2.uiImages.image.getHeight(), 320 - GameCanvas2.uiImages.image.getWidth(), 240);

		for(i = 0; i < (320 - (GameCanvas2.uiImages.image.getWidth() << 1)) / 2 + 1; ++i) {
			GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(78), GameCanvas2.uiImages.getImage(77).getWidth() + GameCanvas2.uiImages.getImage(78).getWidth() * i, 240, 36);
		}

		GameCanvas2.graphics.setClip(0, 0, 320, 240);
		GameCanvas2.drawFrame(GameCanvas2.uiImages.getImage(100), 1, 233 + bobTicks / 3 % 2, 20, 5);
		++bobTicks;
	}

	public final void loadStoryText(int index) {
		try {
			this.dialog = new DialogStyle(GameCanvas2.storyReader.openEntry(index));
			GameCanvas2.storyReader.close();
		} catch (Exception e) {
		}

		this.initPages();
	}

	public final void loadTipText(int index) {
		try {
			this.dialog = new DialogStyle(GameCanvas2.tipReader.openEntry(index));
			GameCanvas2.tipReader.close();
		} catch (Exception e) {
		}

		this.initPages();
	}

	private void initPages() {
		this.pageFirstLine = 0;
		this.pageTextOffset = 0;
		this.entryIndex = 0;
		this.dialogText = this.dialog.getEntry(this.pageTextOffset).substring(2);
		this.wrappedLengths = DialogStyle.wrapLines(this.dialogText, 280, 1);
		this.lines = new String[this.wrappedLengths[0]];
		this.splitLines();
		this.entryNumber = Integer.parseInt(this.dialog.getEntry(this.entryIndex).substring(0, 2));
	}

	private void drawTwoLines() {
		for(int i = 0; i < 2 && this.pageFirstLine + i < this.wrappedLengths[0]; ++i) {
			drawMarkedText(this.lines[this.pageFirstLine + i], 20, 192 + i * 19, 16777215, 20, (byte)1);
		}

	}

	private static int indexOfMarker(String text) {
		for(int i = 0; i < markChars.length; ++i) {
			if(text.equals(markChars[i])) {
				return i;
			}
		}

		return -1;
	}

	private static int countMarkers(String text) {
		int count = 0;

		for(int i = 0; i < text.length(); ++i) {
			if(indexOfMarker(text.substring(i, i + 1)) > -1) {
				++count;
			}
		}

		return count;
	}

	private static int lastMarkerIndex(String text) {
		for(int i = text.length() - 1; i >= 0; --i) {
			if(indexOfMarker(text.substring(i, i + 1)) > -1) {
				return indexOfMarker(text.substring(i, i + 1));
			}
		}

		return -1;
	}

	private void splitLines() {
		int start = 0;
		int length = this.dialogText.length();

		for(int i = 0; i < this.wrappedLengths[0]; ++i) {
			if(i == 0) {
				start = this.pageTextOffset;
			} else {
				start += this.wrappedLengths[i];
			}

			int end;
			if(i + 1 >= this.wrappedLengths[0]) {
				end = length;
			} else {
				end = start + this.wrappedLengths[i + 1];
			}

			this.lines[i] = this.dialogText.substring(start, end);
		}

		// an odd marker count means a marker pair spans two lines: close it here and reopen it on the next line
		for(int i = 0; i < this.lines.length; ++i) {
			if(countMarkers(this.lines[i]) % 2 == 1) {
				this.lines[i] = new StringBuffer().append(this.lines[i]).append(markChars[lastMarkerIndex(this.lines[i])]).toString();
				if(i < this.lines.length - 1) {
					this.lines[i + 1] = (new StringBuffer()).append(markChars[lastMarkerIndex(this.lines[i])]).append(this.lines[i + 1]).toString();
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

		return (int)res;
	}

	public static void removeUnitsOfType(byte objType) {
		if(actors != null) {
			for(int i = 0; i < actors.length; ++i) {
				if(actors[i] != null && actors[i].type == objType) {
					actors[i].release();
					actors[i] = null;
					--actorCount;
				}
			}

			// compact the remaining entries towards the front
			for(int i = 0; i < actors.length; ++i) {
				if(actors[i] == null) {
					for(int j = i + 1; j < actors.length; ++j) {
						if(i != j && actors[j] != null) {
							actors[i] = actors[j];
							actors[j] = null;
							break;
						}
					}
				}
			}
		}

	}

	public static void loadTranslucentImage(int id, int color, int alpha) {
		if(id >= markImages.length) {
			return;
		}

		markImages[id] = ImageFilter.createTranslucent(30, 30, color, color, alpha, true);
	}

	protected static void tileTranslucentImage(int id, int x, int y, int width, int height) {
		if(id >= markImages.length) {
			return;
		}

		if(markImages[id] == null) {
			(new StringBuffer()).append("半透明图片").append(id).append("=null").toString();
			return;
		}

		GameCanvas2.graphics.setClip(x, y, width, height);
		int cols = width / markImages[id].getWidth();
		if(cols * markImages[id].getWidth() < width) {
			++cols;
		}

		int rows = height / markImages[id].getHeight();
		if(rows * markImages[id].getHeight() < height) {
			++rows;
		}

		for(int i = 0; i <= cols; ++i) {
			for(int j = 0; j <= rows; ++j) {
				GameCanvas2.graphics.drawImage(markImages[id], x + markImages[id].getWidth() * i, y + markImages[id].getHeight() * j, 20);
			}
		}

		GameCanvas2.graphics.setClip(0, 0, 320, 240);
	}

	public static int findCardOfKind(byte cardType) {
		for(int i = 0; i < actorCount; ++i) {
			if(actors[i].type == 3 && actors[i].kind == cardType) {
				return i;
			}
		}

		return -1;
	}

	private static void drawTitleBar(int y, int iconIndex) {
		GameCanvas2.fillArea(GameCanvas2.backdrop, 0, y, 320, GameCanvas2.uiImages.getImage(45).getHeight());
		GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(45), 0, y, 20);
		GameCanvas2.drawMirrored(GameCanvas2.uiImages.getImage(45), 320, y, 24);
		if(iconIndex >= 0) {
			GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(44), (320 - GameCanvas2.uiImages.getImage(44).getWidth()) / 2, y, 1, iconIndex * 13, 320, 13);
		}

	}

	private static void drawFramedBox(int imageId, int viewX, int viewY, int width, int height, int arc, int lineColor) {
		tileTranslucentImage(1, viewX, viewY, 60, height);
		GameCanvas2.graphics.setColor(lineColor);
		GameCanvas2.graphics.drawRoundRect(viewX, viewY, 59, height, 5, 5);
	}

	private static void unlockDish(int flagIdx) {
		unlockedDishes |= 1 << flagIdx;
	}

	private static boolean isDishUnlocked(int flagIdx) {
		if(flagIdx < 8 && flagIdx >= 0) {
			return (unlockedDishes >> flagIdx & 1) > 0;
		} else {
			return false;
		}
	}

	private static boolean isRecipeOnSale(byte itemID) {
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

	private static boolean canUpgradeTo(byte itemID) {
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
		GameCanvas2.setSlot(6, 0);
		GameCanvas2.setSlot(7, 0);
		addCounterBit((byte)0);
	}

	public static void addCounterBit(byte bitIdx) {
		GameCanvas2.setSlot(6, GameCanvas2.getSlot(6) | 1 << bitIdx);
		GameCanvas2.setSlot(7, GameCanvas2.getSlot(7) + 1);
	}

	public static boolean isBitSet(byte bitIdx) {
		return (GameCanvas2.getSlot(6) >> bitIdx & 1) > 0;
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


	public static int currentIndex = -1;
	
	

	private static boolean fadeEnabled, fadeRunning;


	
	private static boolean defaultsApplied;
	

	// -- Recipe requirements --
	// -- 配方需求 --
	/** Item ids required by recipes 0..3 */
	private static byte[][] dishIngredients = {
		{ 17, 18, 19 }, { 20, 21, 22 }, { 23, 24, 25 }, { 26, 27, 28 }
	};
	/** Divisors for the amounts of dishIngredients */
	private static byte[][] dishIngredientAmounts = {
		{ 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 }
	};
	/** Item ids required by recipes 4 and up; the last column is counted with Bag.categoryCount */
	private static byte[][] specialDishIngredients = {
		{ 29, 30, 31,  8 }, { 29, 30, 32,  9 },
		{ 29, 30, 33, 10 }, { 29, 30, 34, 11 }
	};
	/** Divisor per column of specialDishIngredients */
	private static byte[] specialDishIngredientAmounts = { 1, 1, 1, 1 };
	/** Reset to 0 by initDefaults */
	public static int[] limits = { 6, 6, 6, 6, 6, 6 };


	private static long endTime, elapsedMs, pausedMs;
	private static int[] savedTime;

	/** Fills costs for the given recipe and caches the result of minValue */
	public static int cookableCount(int recipe) { // 材料够做几份
		if (recipe < 4) {
			costs[3] = 999;
			costs[0] = Bag.count(dishIngredients[recipe][0]) / dishIngredientAmounts[recipe][0];
			costs[1] = Bag.count(dishIngredients[recipe][1]) / dishIngredientAmounts[recipe][1];
			costs[2] = Bag.count(dishIngredients[recipe][2]) / dishIngredientAmounts[recipe][2];
			int r = minValue(costs);
			lastResult = r;
			return r;
		}
		recipe -= 4; // 减少
		costs[0] = Bag.count(specialDishIngredients[recipe][0]) / specialDishIngredientAmounts[0];
		costs[1] = Bag.count(specialDishIngredients[recipe][1]) / specialDishIngredientAmounts[1];
		costs[2] = Bag.count(specialDishIngredients[recipe][2]) / specialDishIngredientAmounts[2];
		costs[3] = Bag.categoryCount(specialDishIngredients[recipe][3]) / specialDishIngredientAmounts[3];
		int r = minValue(costs);
		lastResult = r;
		return r;
	}

	public static void compactEntries() { // 紧凑条目
		boolean hasGap = false;
		for (int i = 0; i < drops.length && drops[i] != null; i++) { // 遍历
			if (drops[i].mode == 1 && drops[i].state == 0) {
				hasGap = true;
				if (i == 0) {
					continue;
				}
				drops[0] = drops[i];
			}
			drops[i] = null;
		}
		dropCount = hasGap ? 1 : 0;
	}

	public static void addEntry(int x, int y, byte kind, int id, byte flags) { // 添加条目
		drops[dropCount] = new ImageSet(x, y, kind, id, flags);
		dropCount++;
	}

	public static void removeEntry(int id) { // 移除条目
		int index = -1;
		for (int i = 0; i < dropCount; i++) { // 遍历
			if (drops[i].id == id) {
				index = i;
				break;
			}
		}
		if (index >= 0 && drops[index] != null && dropCount > index) {
			for (int i = index; i < dropCount - 1; i++) { // 遍历
				drops[i] = drops[i + 1];
			}
			drops[dropCount - 1] = null;
			dropCount--;
		}
	}

	public static void showResultMessage(byte type, int itemId, int amount) {
		GameCanvas2.loadBgSprites();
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
					message += "“#" + GameCanvas2.agencyTaskTexts.getText(4 * Inventory.taskIds[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "#" + HerbTable.names[itemId] + "#：" + Bag.count((byte) itemId) + "/" + Inventory.requiredCount((byte) 2, (byte) itemId, Inventory.taskIds[findMatchingIndex(type, (byte) itemId)], true) + "|";
				} else {
					message += "“#" + GameCanvas2.taskTexts.getText(4 * Inventory.taskIds[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "#" + HerbTable.names[itemId] + "#：" + Bag.count((byte) itemId) + "/" + Inventory.requiredCount((byte) 2, (byte) itemId, Inventory.taskIds[findMatchingIndex(type, (byte) itemId)], false) + "|";
				}
			}
			break;
		case 4: // '\004'
			if (findMatchingIndex(type, (byte) itemId) >= 0) {
				if (findMatchingIndex(type, (byte) itemId) > 0) {
					message += "“#" + GameCanvas2.agencyTaskTexts.getText(4 * Inventory.taskIds[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "@" + (Inventory.targetIndex((byte) itemId, Inventory.taskIds[findMatchingIndex(type, (byte) itemId)], true) >= 0 ? HerbTable.names[itemId] : "怪物") + "@：" + Inventory.killCount((byte) itemId, Inventory.taskIds[findMatchingIndex(type, (byte) itemId)], true) + "/" + Inventory.requiredCount((byte) 3, (byte) itemId, Inventory.taskIds[findMatchingIndex(type, (byte) itemId)], true) + "|";
				} else {
					message += "“#" + GameCanvas2.taskTexts.getText(4 * Inventory.taskIds[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "@" + (Inventory.targetIndex((byte) itemId, Inventory.taskIds[findMatchingIndex(type, (byte) itemId)], false) >= 0 ? HerbTable.names[itemId] : "怪物") + "@：" + Inventory.killCount((byte) itemId, Inventory.taskIds[findMatchingIndex(type, (byte) itemId)], false) + "/" + Inventory.requiredCount((byte) 3, (byte) itemId, Inventory.taskIds[findMatchingIndex(type, (byte) itemId)], true) + "|";
				}
			}
			break;
		case 5: // '\005'
			if (findMatchingIndex(type, (byte) itemId) >= 0) {
				if (findMatchingIndex(type, (byte) itemId) > 0) {
					message += "“#" + GameCanvas2.agencyTaskTexts.getText(4 * Inventory.taskIds[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "#" + HerbTable.names[itemId] + "#：" + Bag.count((byte) itemId) + "/" + Inventory.requiredCount((byte) 2, (byte) itemId, Inventory.taskIds[findMatchingIndex(type, (byte) itemId)], true) + "|";
				} else {
					message += "“#" + GameCanvas2.taskTexts.getText(4 * Inventory.taskIds[findMatchingIndex(type, (byte) itemId)]) + "#”|" + "#" + HerbTable.names[itemId] + "#：" + Bag.count((byte) itemId) + "/" + Inventory.requiredCount((byte) 2, (byte) itemId, Inventory.taskIds[findMatchingIndex(type, (byte) itemId)], false) + "|";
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
			for (int i = 0; i < Inventory.taskIds.length; i++) { // 遍历
				if (Inventory.needsKill(itemId, Inventory.taskIds[i], i > 0, true)) {
					return (byte) i;
				}
			}
			break;
		case 3: // '\003'
		case 5: // '\005'
			for (int i = 0; i < Inventory.taskIds.length; i++) { // 遍历
				if (Inventory.needsItem(itemId, Inventory.taskIds[i], i > 0, true)) {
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
		GameCanvas2.showDialog(70, 159, 0, message, 0, true, 16);
	}

	// -- Message Flush --
	// -- 消息清空 --
	public static void flushMessage() {
		message.length();
		dialogPending = true;
		if (message.substring(message.length() - 1).equals("|")) {
			message = message.substring(0, message.length() - 1);
		}
		GameCanvas2.showDialog(70, 159, 0, message, abortFlag ? 1 : 0, !abortFlag, -1);
		abortFlag = false;
	}

	public static void clearMessage() { // 清除消息
		message = "";
	}

	public final void showItemLost(byte itemId) {
		Bag.remove(itemId, 1);
		GameCanvas2.showDialog(120, 159, 0, "失去#" + HerbTable.names[itemId] + "#", 1, false, 11);
		setState(34);
		animator.advance();
	}

	public final void showItemObtained(byte itemId) {
		Bag.add(itemId, 1);
		GameCanvas2.showDialog(120, 159, 0, "得到：|#" + HerbTable.names[itemId] + "#", 1, false, 11);
		setState(34);
		animator.advance();
	}

	public final void showTaskAccepted(byte taskId) {
		Inventory.acceptTask(taskId, false);
		GameCanvas2.loadBgSprites();
		GameCanvas2.showDialog(120, 159, 0, "接受#" + GameCanvas2.taskTexts.getText(taskId * 4) + "#任务", 1, false, 11);
		setState(34);
		animator.advance();
	}

	public final void showRecipeAccepted(byte taskId) {
		Inventory.acceptTask(taskId, true);
		GameCanvas2.loadBgSprites();
		GameCanvas2.showDialog(120, 159, 0, "接受#" + GameCanvas2.agencyTaskTexts.getText(taskId * 4) + "#任务", 1, false, 11);
		setState(34);
		animator.advance();
	}

	public static void removeObjectsOfType(byte kind) {
		if (kind == 5) { // 等于
			return;
		}
		if (actors != null) {
			for (int i = 0; i < actors.length; i++) { // 遍历
				if (actors[i] != null && actors[i].type == 3 && actors[i].kind == kind) { // 匹配
					actors[i].release();
					actors[i] = null;
					actorCount--;
				}
			}
			for (int i = 0; i < actors.length; i++) { // 遍历
				if (actors[i] == null) {
					for (int j = i + 1; j < actors.length; j++) { // 遍历
						if (i != j && actors[j] != null) {
							actors[i] = actors[j];
							actors[j] = null;
							break;
						}
					}
				}
			}
		}
	}

	public final void showTaskCompleted() {
		mainTaskCompleted = true;
		GameCanvas2.loadBgSprites();
		GameCanvas2.showDialog(120, 159, 0, "完成#" + GameCanvas2.taskTexts.getText(4 * Inventory.taskIds[0]) + "#|获得经验：#" + TaskReward.getExp(Inventory.taskIds[0], false) + "#|获得金币：#" + TaskReward.getMoney(Inventory.taskIds[0], false) + "#", 1, false, 16);
		setState(34);
		animator.advance();
	}

	public final void showCompletedTask(byte taskId) {
		completedTask = taskId;
		GameCanvas2.loadBgSprites();
		GameCanvas2.showDialog(120, 159, 0, "完成#" + GameCanvas2.agencyTaskTexts.getText(taskId * 4) + "#|获得经验：#" + TaskReward.getExp(taskId, true) + "#|获得金币：#" + TaskReward.getMoney(taskId, true) + "#", 1, false, 16);
		setState(34);
		animator.advance();
	}

	public static void setObjectValue(byte kind, byte value) {
		if (findCardOfKind(kind) > -1) { // 大于
			actors[findCardOfKind(kind)].setValue(value);
		}
	}

	public static void setObjectAmount(byte kind, int amount) {
		if (findCardOfKind(kind) > -1) { // 大于
			actors[findCardOfKind(kind)].setAmount(amount);
		}
	}

	public static void setObjectLevel(byte kind, byte level) {
		if (findCardOfKind(kind) > -1) { // 大于
			actors[findCardOfKind(kind)].setLevel(level);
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
		GameCanvas2.keepCache = false;
		GameCanvas2.enterLevel(1, 141, 240, (byte) 3, true);
		for (int i = 0; i < 4; i++) { // 遍历
			GameCanvas2.mapReachable[i] = false;
		}
		GameCanvas2.overlayImage = null;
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
		GameCanvas2.showDialog(120, 159, 0, "得到：|#" + HerbTable.names[itemId] + "#X" + amount, 1, false, 11);
		setState(34);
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

	public static void setEnemiesValue(byte value) {
		if (actors != null) {
			for (int i = 0; i < actors.length; i++) { // 遍历
				if (actors[i] != null && !Hero.isIncapacitated(actors[i]) && actors[i].type == 2) {
					actors[i].setValue(value);
				}
			}
		}
	}

	public static void setEnemiesLevel(byte level) {
		if (actors != null) {
			for (int i = 0; i < actors.length; i++) { // 遍历
				if (actors[i] != null && !Hero.isIncapacitated(actors[i]) && actors[i].type == 2) {
					actors[i].setLevel(level);
				}
			}
		}
	}

	public static void setEnemiesAmount(int amount) {
		if (actors != null) {
			for (int i = 0; i < actors.length; i++) { // 遍历
				if (actors[i] != null && !Hero.isIncapacitated(actors[i]) && actors[i].type == 2) {
					actors[i].setAmount(amount);
				}
			}
		}
	}

	public final void unlockFeature(byte feature) {
		switch (feature) {
		case 0: // '\0'
			pickingUnlocked = true;
			shop2Bonus = true; // the smith mends the rake
			GameCanvas2.showDialog(120, 159, 0, "#采摘#功能开放", 1, false, 16);
			break;
		case 1: // '\001'
			loggingUnlocked = true;
			shop6Bonus = true; // the woodman mends the axe
			GameCanvas2.showDialog(120, 159, 0, "#伐木#功能开放", 1, false, 16);
			break;
		case 2: // '\002'
			herbDiggingUnlocked = true;
			shop19Bonus = true; // the herbalist mends the hoe
			GameCanvas2.showDialog(120, 159, 0, "#挖掘药草#功能开放", 1, false, 16);
			break;
		case 3: // '\003'
			archiveUnlocked = true;
			GameCanvas2.showDialog(120, 159, 0, "#存档#功能开放", 1, false, 16);
			break;
		case 4: // '\004'
			entrustUnlocked = true;
			GameCanvas2.showDialog(120, 159, 0, "#委托所#功能开放", 1, false, 16);
			break;
		case 5: // '\005'
			bagOpen = true;
			GameCanvas2.showDialog(120, 159, 0, "#旅行商人#的服务开放", 1, false, 16);
			break;
		case 6: // '\006'
			cookingUnlocked = true;
			GameCanvas2.showDialog(120, 159, 0, "料理师傅的#料理#功能开放", 1, false, 16);
			break;
		case 7: // '\007'
			craftOpen = true;
			GameCanvas2.showDialog(120, 159, 0, "#商铺买卖#功能开放", 1, false, 16);
			break;
		}
		setState(34);
		animator.advance();
	}

	public final void showGiftReceived(byte giftId) {
		setLevel(giftId, (byte) 1);
		GameCanvas2.showDialog(120, 159, 0, "获赠#" + "\u94c1\u94dc\u94f6\u91d1".substring(levels[giftId] - 1, levels[giftId]) + TOOL_NAMES[giftId] + "#", 1, false, 11);
		setState(34);
		animator.advance();
	}

	public static void addDefaultObject() {
		if (findCardOfKind((byte) 7) < 0) { // 小于
			GameCanvas2.spawnActor((byte) 7, (byte) 2, 454, 260);
		}
	}

	public final void showDishUnlocked(int dish) {
		unlockDish(dish);
		GameCanvas2.showDialog(120, 159, 0, "#" + HerbTable.names[dish + 1] + "#料理已解锁", 1, false, 16);
		setState(34);
		animator.advance();
	}

	public static void setObjectFlag(byte kind, boolean flag) {
		if (findCardOfKind(kind) >= 0) { // 大于或等于
			actors[findCardOfKind(kind)].flag = flag;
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
		savedTime[0] = GameCanvas2.readInt(37748, saveSlot);
		savedTime[1] = GameCanvas2.readInt(37940, saveSlot);
		savedTime[2] = GameCanvas2.readInt(38132, saveSlot);
		pausedMs = (savedTime[0] * 60 * 60 + savedTime[1] * 60 + savedTime[2]) * 1000;
	}

	public static void shiftStartTime(long offset) { // 位移开始时间
		startTime += offset;
	}

    // ---- actors and level ----
    public static boolean dialogOpen; // a message box holds the actors (set by showDialog, cleared by closeDialog)
    public static boolean transitionActive; // a stage change is fading in or out
    public static boolean cheatMode;
    public static boolean questItemPickedUp; // the quest item of the last room was picked up
    public static boolean onEntrance; // the player stands on the village entrance he came in by
    public static int flashLength = 16; // ticks the player blinks after a hit (flashTimer counts up to it)
    // rooms of a stage lie four a row: exits 0 and 1 lead a row on or back, 2 and 3 a room on or back
    private static final int[] ROOM_STEPS = {4, -4, 1, -1};

    public static void setMenuIndex(int index) {
        menuIndex = index;
    }

    public static void setShake(int amount) {
        shakeX = amount;
    }

    // the actor list of a stage starts with the player and the partner
    public static void resetActors() {
        // the list is kept sorted by depth: the player and the partner may stand anywhere in it
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null && actors[i] != player && actors[i] != partner) {
                actors[i].release();
            }
            actors[i] = null;
        }
        actors[0] = player;
        actors[1] = partner;
        actorCount = 2;
        compactEntries(); // of the things lying about only those that stay over a room change (mode 1) go along
        if (!Device.isDungeon()) {
            for (int i = 0; i < VILLAGERS.length; i++) {
                GameCanvas2.spawnActor((byte) VILLAGERS[i][0], (byte) 1, VILLAGERS[i][1], VILLAGERS[i][2]);
            }
        }
    }

    // the village folk: kind (what they offer, see ShopData), foot position before their houses
    // (every kind of ShopData lives here: the clients of the tasks and the ones they send the player to among them)
    private static final short[][] VILLAGERS = {{0, 96, 140}, {5, 468, 140}, {15, 120, 320}, {16, 300, 250},
            {1, 168, 140}, {2, 240, 140}, {3, 552, 140}, {4, 624, 140}, {6, 60, 200}, {7, 156, 200}, {8, 252, 200},
            {9, 444, 200}, {10, 540, 200}, {11, 636, 200}, {12, 216, 300}, {13, 420, 300}, {14, 612, 300},
            {17, 240, 400}, {18, 456, 400}, {19, 600, 400}};

    // monsters of a field: a few, of the stage's level, on free ground
    public static void spawnEnemies() {
        if (!Device.isDungeon()) {
            return;
        }
        LevelMap map = player.world.renderer;
        int count = 2 + GameCanvas2.getSlot(1) / 5;
        for (int i = 0; i < count && actorCount < actors.length; i++) {
            Hero2 enemy = new Hero2(player.world, 0, 0, (byte) 2);
            enemy.type = 2;
            enemy.faction = 2;
            // the kinds the defeat goals count (EnemyData), two or more a stage, in turn from the stage on
            enemy.kind = (byte) ((GameCanvas2.getSlot(1) + 2 + i) % EnemyData.names.length);
            enemy.baseAnimation = 440;
            do {
                enemy.posX = GameCanvas2.random(48, map.viewWidth - 48);
                enemy.posY = GameCanvas2.random(96, map.viewHeight - 24);
            } while (enemy.isBlocked(Hero2.toRow(enemy.posY), Hero2.toCol(enemy.posX))
                    || Math.abs(enemy.posX - player.posX) < 100 && Math.abs(enemy.posY - player.posY) < 100);
            enemy.setLevel((byte) (GameCanvas2.getSlot(1) * 5 - 4));
            actors[actorCount++] = enemy;
        }
    }

    // index in actors of the NPC the player talks to
    public static int actorIndex(int interactType) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].faction == 3 && actors[i].interactType == interactType) {
                return i;
            }
        }
        return -1;
    }

    // a monster the player struck down leaves experience and coins
    public final void registerHit(Hero2 victim) {
        if (victim.hp > 0) {
            return;
        }
        ((Hero) player).gainExp(Stats.expReward(victim));
        Inventory.countKill(victim.kind);
        addEntry(victim.posX, victim.posY, (byte) 0, Stats.goldReward(victim), (byte) 0);
    }

    // through exit dir into the next room of the stage; out of the village onto the world map, out of the last room home
    public static void loadRoom(byte dir, int x, int y) {
        if (!Device.isDungeon()) {
            player.world.setState(17);
            return;
        }
        int next = GameCanvas2.indexOfLevel(GameCanvas2.mapIds[GameCanvas2.currentNode] + ROOM_STEPS[dir]);
        if (next < 0) {
            onEntrance = true;
            GameCanvas2.enterLevel(0, x, y, player.facing, true);
            return;
        }
        GameCanvas2.currentNode = next;
        if (GameCanvas2.mapVisited[next] == 0) {
            GameCanvas2.mapVisited[next] = 1;
        }
        player.world.renderer.loadLevel();
        player.setPosition(x, y);
        partner.setPosition(x, y);
        resetActors();
        spawnEnemies();
    }

    // ---- items, shops, tasks ----

    // regions of the world map open so far, counted from the village
    private static boolean isRegionOpen(byte region) {
        return region < GameCanvas2.getSlot(7);
    }

    // state 42, a box of the agency closed (GameCanvas2.menuChoice 0 = yes): the fee is paid and the task taken,
    // or the items of a handed-in task go and then its reward is paid
    private static void agencyDialogClosed() {
        byte task = itemIds[cursor];
        warningOpen = false;
        if (storageConfirmOpen) {
            storageConfirmOpen = false;
            if (GameCanvas2.menuChoice == 0) {
                player.gold -= TaskReward.getAgencyFee(task, true);
                Inventory.acceptTask(task, true);
            }
        } else if (noticeShown) {
            noticeShown = false;
            for (int i = 0; i < TaskTable.agencyGoalTypes[task].length; i++) {
                if (TaskTable.agencyGoalTypes[task][i] == 2) {
                    Bag.remove(TaskTable.agencyGoalTargets[task][i], TaskTable.agencyGoalCounts[task][i]);
                }
            }
            messageOpen = true;
            GameCanvas2.showDialog(120, 159, 0, new StringBuffer().append("完成#").append(GameCanvas2.agencyTaskTexts.getText(4 * task))
                    .append("#|获得经验：#").append(TaskReward.getExp(task, true)).append("#|获得金币：#")
                    .append(TaskReward.getMoney(task, true)).append("#").toString(), 1, false, 16);
            return;
        } else if (messageOpen) {
            messageOpen = false;
            Inventory.finishTask(task, true);
            cursor = 0;
        }
        loadQuestList();
    }

    // state 51, the inn's box closed: yes pays the night, HP and SP are filled and the night (state 47) begins
    private void innDialogClosed() {
        int price = player.level >= 60 ? 1200 : player.level >= 30 ? 800 : 400;
        if (GameCanvas2.menuChoice != 0) {
            setState(1);
        } else if (player.gold < price) {
            GameCanvas2.showDialog(120, 159, 0, "金币不足！", 1, false, 11);
            setState(46);
        } else {
            player.gold -= price;
            player.hp = Stats.maxHp(player);
            player.mp = Stats.maxMp(player);
            setState(47);
        }
    }

    static {
        slotPlayTime = new int[3];
        elapsedParts = new int[3];
        savedTime = new int[3];
        mapImages = new Image[15];
        // where the closing scene stands the player, the partner and the two villagers
        cardPosA = new int[]{240, 307};
        cardPosB = new int[]{220, 307};
        cardPosC = new int[]{280, 290};
        cardPosD = new int[]{300, 307};
    }

    // draws the screen of the current state; the world (map and actors) lies under the menus
    public final void paint() {
        switch (state) {
            case 1:
                update(true);
                return;
            case 2:
                update(true);
                tileTranslucentImage(0, 0, 0, 320, 240);
                drawSlots(false);
                return;
            case 3:
                return;
            case 10:
                drawStatusTab();
                return;
            case 11:
                drawBagTab();
                return;
            case 12:
                drawGadgetTab();
                return;
            case 13:
                drawSlotList();
                return;
            case 14:
                drawTaskList();
                return;
            case 15:
                drawMainMenu();
                return;
            case 16:
            case 60:
                drawNameList();
                return;
            case 17:
                paintBoard(GameCanvas2.graphics);
                return;
            case 18:
                drawSubMenu();
                return;
            case 19:
                drawSynthesisDialog(GameCanvas2.graphics);
                return;
            case 29:
                update(true);
                drawBackground(false);
                drawTwoLines();
                return;
            case 42:
                drawQuestList();
                return;
            case 43:
                drawShopScreen(GameCanvas2.graphics);
                return;
            case 44:
                drawBagScreen(GameCanvas2.graphics);
                return;
            case 45:
                drawMenuScreen();
                return;
            case 62:
                drawMenuOptions();
                return;
            case 63:
                drawListMenu();
                return;
            case 64:
                update(true);
                tileTranslucentImage(0, 0, 0, 320, 240);
                drawPanel(74, 56, 172, 154, -1, true);
                DrawlayoutInfo();
                return;
            case 65:
                drawChoiceTwo();
                return;
            default:
                drawDialogOnly();
                return;
        }
    }

    // the status page of the in-game menu (state 10): gold, level, HP, SP, experience and play time
    private void drawStatusTab() {
        update(true);
        tileTranslucentImage(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawSlotIcons(10, 30);
        drawRankBadge(player.gold, 94, 61);
        GameCanvas2.drawRegion(GameCanvas2.uiImages.getImage(42), 94, 90, 70, 0, 320, 240);
        drawNumber(GameCanvas2.uiImages.getImage(42), player.level, 108, 90, 7, 1, false);
        drawHpRow(94, 108, true, true);
        drawMpRow(94, 128, true, true);
        if (player.level < 70) {
            GameCanvas2.drawGauge(player.exp, player.level * player.level * 20, 94, 160, 132, (byte) 0);
        }
        markEnd();
        computeElapsed();
        drawTextAt(new StringBuffer().append("\u6e38\u620f\u65f6\u95f4 ").append(elapsedParts[0]).append(elapsedParts[1] < 10 ? ":0" : ":")
                .append(elapsedParts[1]).append(elapsedParts[2] < 10 ? ":0" : ":").append(elapsedParts[2]).toString(), 160, 180, 17, 13358335);
    }

    // the bag page of the in-game menu (state 11): seven by five cells of what the bag holds
    private void drawBagTab() {
        update(true);
        tileTranslucentImage(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawSlotIcons(11, 30);
        drawRankBadge(player.gold, 94, 61);
        Image digits = GameCanvas2.uiImages.getImage(55);
        for (int cell = 0; cell < 35; cell++) {
            int x = 94 + cell % 7 * 22;
            int y = 85 + cell / 7 * 21;
            GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(32), x, y, 3);
            if (Bag.items[cell] >= 0) {
                GameCanvas2.graphics.drawImage(GameCanvas2.iconSprite.getImage(getFrame(Bag.items[cell])), x, y, 3);
                if (HerbTable.stackable[Bag.items[cell]]) {
                    drawNumber(digits, Bag.amounts[cell], x + 10 - countDigits(Bag.amounts[cell], true) * (digits.getWidth() / 10),
                            y + 10 - digits.getHeight(), digits.getWidth() / 10, 0, false);
                }
            }
        }
        if (cursor >= 0) {
            drawAnimatedIcon(94 + cursor % 7 * 22, 85 + cursor / 7 * 21);
            if (Bag.items[cursor] >= 0) {
                tileTranslucentImage(2, 74, 220, 172, 20);
                drawTextAt(HerbTable.names[Bag.items[cursor]], 160, 221, 17, 16312067);
            }
        }
        if (showList) {
            showPopup(cursor / 7, cursor % 7, items.length);
            drawCursor();
            setListY();
            for (int option = 0; option < items.length; option++) {
                drawListRow(option);
            }
        }
        if (busy || blockingDialog) {
            GameCanvas2.updateDialog();
        } else if (bagFull && GameCanvas2.updateDialog()) {
            selectedSlot = GameCanvas2.menuChoice;
            drawSlots(false);
        }
    }

    // the gadget page of the in-game menu (state 12): eleven gadgets, five rows in view, the locked ones barred
    private void drawGadgetTab() {
        update(true);
        tileTranslucentImage(0, 0, 0, 320, 240);
        drawPanel(74, 56, 172, 154, -1, true);
        drawSlotIcons(12, 30);
        drawSlider(cursor < 0 ? 0 : cursor, 234, 68, 112, 11, false);
        for (int row = scrollTop; row < scrollTop + 5 && row < 11; row++) {
            int y = 85 + (row - scrollTop) * 21;
            GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(32), 94, y, 3);
            if (isFlagSet(row)) {
                GameCanvas2.graphics.drawImage(GameCanvas2.itemImages.getImage(46 + row), 94, y, 3);
                drawScrollingText(IconSet.names[row], 119, y + 9, 36, cursor == row ? 16777215 : 9673129, 100, cursor == row);
            } else {
                GameCanvas2.graphics.drawImage(GameCanvas2.uiImages.getImage(40), 94, y, 3);
                drawTripleBar(119, y + 9 - GameCanvas2.uiImages.getImage(23).getHeight(), cursor == row);
            }
        }
        if (cursor >= 0) {
            drawAnimatedIcon(94, 85 + (cursor - scrollTop) * 21);
        }
        if (showList) {
            showPopup(cursor - scrollTop, 0, items.length);
            drawCursor();
            setListY();
            for (int option = 0; option < items.length; option++) {
                drawListRow(option);
            }
        }
        if (busy) {
            GameCanvas2.updateDialog();
        } else if (bagFull && GameCanvas2.updateDialog()) {
            selectedSlot = GameCanvas2.menuChoice;
            drawSlots(false);
        }
    }

    // an NPC's words: the story (or tip) text of that number, two lines a page in state 29
    public final void showText(int textId, boolean story) {
        sceneAfterText = story ? textId : 0;
        if (story) {
            loadStoryText(textId);
        } else {
            loadTipText(textId);
        }
        setState(29);
    }

    // the night at the inn (state 47): a key closes the message and the fade runs back to the village
    private static void handleInnNightKeys() {
        switch (GameCanvas2.identity(GameCanvas2.pressedKey)) {
            case -6:
            case -5:
            case 53:
            case 103:
                GameCanvas2.closeDialog();
                fading = false;
                break;
            default:
                break;
        }
    }

    // a box of the canvas closed (GameCanvas2.closeDialog sets closeDialog, menuChoice 0 is yes):
    // the state that opened it takes the answer, and the flags of the open boxes go down
    private void dialogClosed() {
        switch (state) {
            case 11:
                if (blockingDialog && GameCanvas2.menuChoice == 0) {
                    Bag.remove(Bag.items[cursor], Bag.amounts[cursor]);
                } else if (bagFull && GameCanvas2.menuChoice >= 0) {
                    setSlot(GameCanvas2.menuChoice, (byte) 1, Bag.items[cursor]);
                }
                break;
            case 12:
                if (bagFull && GameCanvas2.menuChoice >= 0) {
                    setSlot(GameCanvas2.menuChoice, (byte) 2, cursor);
                }
                break;
            case 15:
                if (exitConfirmOpen && GameCanvas2.menuChoice == 0) {
                    GameCanvas2.queueScene(0);
                }
                break;
            case 34:
                if (autoMode) {
                    animator.onDialogEnd();
                } else {
                    setState(1);
                }
                break;
            case 42:
                agencyDialogClosed();
                break;
            case 43:
                if (finished && GameCanvas2.menuChoice == 0) {
                    finished = false;
                    purchaseSelected();
                    return;
                }
                break;
            case 46:
            case 48:
                setState(1);
                break;
            case 49:
                // the tool of the smith (2), the woodman (6) or the herbalist (19) is mended for its price
                if (GameCanvas2.menuChoice == 0) {
                    byte tool = (byte) (targetIndex == 2 ? 2 : targetIndex == 6 ? 1 : 0);
                    player.gold -= repairCost(tool);
                    restoreUses(tool);
                }
                setState(1);
                break;
            case 51:
                innDialogClosed();
                break;
            case 61:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
                paymentBoxClosed();
                break;
            default:
                break;
        }
        dialogPending = false;
        busy = false;
        closeRequested = false;
        bagFull = false;
        blockingDialog = false;
        finished = false;
        exitConfirmOpen = false;
        saveBlockedShown = false;
        cookMessageOpen = false;
    }

    // how many of an ingredient a recipe takes, under its cell, in the colour the bag gives it
    private static void drawAmount(int x, int y, int amount, int color) {
        drawTextAt(String.valueOf(amount), x, y, 17, color);
    }

    // a box of the paid screens closed: 65 unlock with gold, 63 the offer, 64 paying, 66 the level-cap question,
    // 61 revive and 67 super sword for gold (short of gold: the 10000-gold offer; no: as when that offer is turned down)
    private void paymentBoxClosed() {
        switch (state) {
            case 61:
            case 67:
                if (!autoRepeat) {
                    menuIndex = state == 61 ? 1 : 3;
                    if (GameCanvas2.menuChoice != 0) {
                        if (state == 61) {
                            applyItemEffect();
                        } else {
                            showResult();
                        }
                    } else if (player.gold < (state == 67 ? 10000 : player.level >= 60 ? 1500 : player.level >= 30 ? 1000 : 500)) {
                        setState(63);
                    } else if (state == 61) {
                        buyWithCoins();
                    } else {
                        buySuperSword();
                    }
                    return;
                }
                break;
            case 65:
                if (flagConfirm) {
                    flagConfirm = false;
                    if (GameCanvas2.menuChoice == 0) {
                        buyUnlock();
                    }
                } else {
                    flagCheck = false;
                }
                return;
            case 66:
                if (!autoRepeat) {
                    menuIndex = 5;
                    if (GameCanvas2.menuChoice == 0) {
                        setState(63);
                    } else {
                        skipAndShowResult();
                    }
                    return;
                }
                break;
        }
        backPressed = false;
        // the tip shown when an offer is turned down leads back to the game
        if (autoRepeat) {
            autoRepeat = false;
            setState(1);
        }
    }
}
