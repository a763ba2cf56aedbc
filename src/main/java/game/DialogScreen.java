package game;

import anim.Animator;
import engine.core.gfx.Painter;
import engine.core.ui.DialogStyle;
import engine.core.ui.GameCanvas2;
import game.EnemyData;
import app.hero.Hero2;
import app.hero.Inventory;
import game.ItemData;
import game.MapData;
import game.Sprite;
import game.TaskReward;
import game.TaskTable;

import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class DialogScreen {
    public static byte screenState = 0;
    public static int previousState;
    public static int pendingState = -1;
    private int lastKey = -1;
    private int heldKey = -1;
    public static GameCanvas canvas;
    public Painter painter;
    public static Hero2 player;
    public static Hero2 companion;
    public static Hero2[] buyItems = new Hero2[30];
    public static int buyItemCount;
    private static Image panelImage;
    public static Sprite[] sprites = new Sprite[30];
    public static int spriteCount;
    public static boolean paused;
    static int menuIndex;
    public static boolean soundEnabled = true;
    private static boolean menuOpen;
    public static int taskIndex;
    private static boolean shopOpen;
    public static int targetId = -1;
    private static Hero2 selectedHero;
    public static int cameraX;
    public static int cameraY;
    public static int frameCounter;
    public static boolean inBattle;
    public static int dialogId = -1;
    private static int pageCount = 1;
    public static boolean showTip;
    public static boolean showMap;
    public static boolean showBag;
    private static boolean bagOpen;
    public static boolean showTask;
    public static int tipTimer;
    public boolean visible = true;
    private int animFrame;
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
    public static boolean messageShown;
    private static String messageText;
    public static boolean messageQueued;
    private static int[] messageArgs = new int[4];
    private static int messageTimer;
    private static int professionIndex = 0;
    private static byte[][] HAS_DIED_TASKS = {{17, 18, 19}, {20, 21, 22}, {23, 24, 25}, {26, 27, 28}};
    private static byte[][] ALL_DICE_UPDATED_TASKS = {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}};
    private static byte[][] PROFESSION_MISSION_DATA = {{29, 30, 31, 8}, {29, 30, 32, 9}, {29, 30, 33, 10}, {29, 30, 34, 11}};
    private static byte[] PROFESSION_TASK_TABLE = {1, 1, 1, 1};
    public static int[] slotCounts = {6, 6, 6, 6, 6, 6};
    public static byte[] slotStates = new byte[6];
    private static Image[] slotImages = null;
    private static int slotSelected = -1;
    private static int slotHover = -1;
    public static byte gatherType;
    public static int gatherTimer;
    public static boolean gathering;
    public static boolean closeDialog;
    public static boolean wuqi_diu;
    public static boolean gatherFailed;
    public static boolean teleportPlayer;
    public static boolean teleporting;
    public static int teleportTarget;
    private static int toolIndex;
    private static int toolLevel = 1;
    private static int toolExp;
    private static int toolTimer;
    public static boolean toolBroken;
    private static int listTop;
    private int listIndex;
    private boolean listScrolling;
    private int listSize;
    private static int tabIndex;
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
    public static int gold;
    private static int goldShown;
    public static boolean goldChanged;
    private static int inputIndex;
    private static String inputText = "";
    private static boolean inputActive;
    public static int taskCount;
    private static int taskTop;
    public static byte[] taskIds;
    private static final int[][] mapPoints;
    private static int[][] mapNodes;
    private static final int[][] mapMarkers;
    private static int[][] mapMarkerPositions;
    private static int mapCursor;
    private static int mapTarget;
    private static Image[] toolImages;
    private static int toolCursor;
    private static int[] toolExps;
    public static byte[] toolLevels;
    public static final String[] TOOL_NAMES;
    private static String[] levelNames;
    private static String[] skillNames;
    private static int[] levelExps;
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
    private static int saveSlot;
    private static int loadSlot;
    private boolean blink;
    private static String statusText;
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
    public int scrollY = 0;
    private int scrollMax = 0;
    private static int noticeIndex;
    private static Vector notices;
    public static boolean noticeShown;
    private int zoom = 1;
    private int zoomTimer = 0;
    private static int flashTimer;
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
        toolExps = new int[]{0, 0, 0};
        toolLevels = new byte[]{0, 0, 0};
        TOOL_NAMES = new String[]{"\u836f\u9504", "\u65a7\u5934", "\u8019"};
        levelNames = new String[]{"\u521d\u7ea7", "\u4e2d\u7ea7", "\u9ad8\u7ea7", "\u7279\u7ea7"};
        skillNames = new String[]{"\u6316\u836f", "\u4f10\u6728", "\u91c7\u6458"};
        levelExps = new int[]{0, 2000, 4000, 10000};
        gatherTarget = -1;
        gatherPrevious = -1;
        String[] menuLabels = {"\u5b58\u50a8\u8bb0\u5f55", "\u8f7d\u5165\u8fdb\u5ea6", "\u6e38\u620f\u8bbe\u7f6e",
                "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355", "QQ\u793e\u533a"};
        TASK_TAB_NAMES = new String[]{"\u53ef\u9886\u4efb\u52a1", "\u5df2\u9886\u4efb\u52a1", "\u5df2\u5b8c\u6210\u4efb\u52a1"};
        taskPanelX = 72 + (Screen.inset << 1);
        taskPanelY = 75 + (Screen.inset << 1);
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

    public DialogScreen(GameCanvas canvas) {
        DialogScreen.canvas = canvas;
        setState(3);
        Calendar.getInstance();
    }

    // Builds the description of a task and puts its lines into the canvas.
    private static void showTaskInfo(byte task, boolean agency, boolean showProgress, boolean showFee) {
        GameCanvas.textScroll = 0;
        String location = "\u5730\u70b9|";
        String result;
        if (!agency) {
            String locationLine = new StringBuffer().append(location).append("#").append(MapData.locationNames[TaskTable.locations[task]]).append("#").toString();
            String clientLabel = new StringBuffer().append(locationLine).append("||\u59d4\u6258\u4eba|$").toString();
            String clientLine = new StringBuffer().append(clientLabel).append(GameCanvas.taskTexts.get(task * 4 + 1)).toString();
            String descLabel = new StringBuffer().append(clientLine).append("$||\u63cf\u8ff0|").toString();
            String descLine = new StringBuffer().append(descLabel).append(GameCanvas.taskTexts.get(task * 4 + 2)).toString();
            String taskLabel = new StringBuffer().append(descLine).append("||\u4efb\u52a1|").toString();
            String body = new StringBuffer().append(taskLabel).append(GameCanvas.taskTexts.get(task * 4 + 3)).toString();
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
                                body = new StringBuffer().append(body).append("|#").append(ItemData.names[TaskTable.goalTargets[task][goal]])
                                        .append("#\uff1a").append(Inventory.count(TaskTable.goalTargets[task][goal])).append("/")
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
            String clientLine = new StringBuffer().append(clientLabel).append(GameCanvas.agencyTaskTexts.get(task * 4 + 1)).toString();
            String descLabel = new StringBuffer().append(clientLine).append("$||\u63cf\u8ff0|").toString();
            String descLine = new StringBuffer().append(descLabel).append(GameCanvas.agencyTaskTexts.get(task * 4 + 2)).toString();
            String taskLabel = new StringBuffer().append(descLine).append("||\u4efb\u52a1|").toString();
            String body = new StringBuffer().append(taskLabel).append(GameCanvas.agencyTaskTexts.get(task * 4 + 3)).toString();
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
                                body = new StringBuffer().append(body).append("|#").append(ItemData.names[TaskTable.agencyGoalTargets[task][goal]])
                                        .append("#\uff1a").append(Inventory.count(TaskTable.agencyGoalTargets[task][goal])).append("/")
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
                body = new StringBuffer().append(body).append("||\u4e2d\u4ecb\u91d1:").append(TaskReward.getAgencyFee(taskIds[taskIndex], true))
                        .toString();
            }
            result = new StringBuffer().append(body).append("||\u5956\u52b1|\u91d1\u94b1\uff1a").append(TaskReward.getMoney(task, true))
                    .append("|\u7ecf\u9a8c\uff1a").append(TaskReward.getExp(task, true)).toString();
        }
        GameCanvas.textLines = wrapText(result, '|', 270);
    }
}
