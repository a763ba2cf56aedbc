/*
 * Keeps the task log in static state shared by the whole game. Each task has a state in mainStates
 * or agencyStates, and its goal progress lives in TaskTable's goalDone and killCounts arrays. The
 * hand is taskIds, whose slot also tells which tables a task uses: 0 main, 1 to 3 agency.
 * acceptTask clears a task's progress and puts it in the hand; countKill and countTalk advance
 * goals of tasks in hand; tick finishes the tasks the scripts flagged, paying gold and experience
 * and offering the next main task. taskCount is recounted after each change to the hand, and save
 * and load mirror each other per save slot.
 */
package app.hero;

import game.DialogScreen;
import game.GameCanvas2;
import game.TaskReward;
import game.TaskTable;

/**
 * The task log: the state of every main and agency task (0 not offered, 1 finished, 2 accepted, 3 offered)
 * and the tasks in hand: taskIds[0] the main task, taskIds[1..3] up to three agency tasks (-1 = none).
 */
public class Inventory {
    /**
     * Agency tasks stay packed from slot 1: acceptTask fills the first free slot, and finishTask
     * shifts later ones left.
     */
    public static byte[] taskIds = {-1, -1, -1, -1};
    public static int taskCount;
    /**
     * These lists and counts are filled only by refresh; until its first call for a state, that
     * state's list is null.
     */
    public static byte[] openIds;
    public static int openCount;
    public static byte[] acceptedIds;
    public static int acceptedCount;
    public static byte[] finishedIds;
    public static int finishedCount;
    // finished main tasks, finished agency tasks
    public static int[] progress = new int[2];
    /**
     * Only reset, save and load touch these steps here.
     */
    public static int stage13Step;
    public static int stage14Step;
    /**
     * One state per main task, sized by the main goal table so that each index has goals.
     */
    private static byte[] mainStates = new byte[TaskTable.goalTypes.length];
    // the agency ids the game names run up to 70
    private static byte[] agencyStates = new byte[71];

    static {
        // Until load runs, the log is that of a new game.
        reset();
    }

    // the log of a new game: the first main task and every agency task offered, none in hand
    public static void reset() {
        for (int i = 0; i < mainStates.length; i++) {
            mainStates[i] = 0;
        }
        mainStates[0] = 3;
        for (int i = 0; i < agencyStates.length; i++) {
            // Only indices below the size of the agency goal table are offered; the rest up to 70
            // stay 0.
            agencyStates[i] = (byte) (i < TaskTable.agencyGoalTypes.length ? 3 : 0);
        }
        for (int i = 0; i < 4; i++) {
            taskIds[i] = -1;
        }
        progress[0] = 0;
        progress[1] = 0;
        stage13Step = 0;
        stage14Step = 0;
        countTasks();
    }

    /**
     * A negative id reads as state 0, so an empty hand slot (-1) can be passed directly to
     * needsKill, countTalk and the other checks.
     */
    public static int stateOf(int task, boolean agency) {
        if (task < 0) {
            return 0;
        }
        return agency ? agencyStates[task] : mainStates[task];
    }

    public static int findQuest(int task) {
        for (int i = 0; i < taskIds.length; i++) {
            if (taskIds[i] == task) {
                return i;
            }
        }
        return -1;
    }

    // the main task slot whose client is this NPC kind
    public static byte slotFor(int kind) {
        for (byte i = 0; i < TaskTable.clients.length; i++) {
            if (TaskTable.clients[i] == kind) {
                return i;
            }
        }
        return -1;
    }

    // 0 can accept, 1 fee not enough, 2 three agency tasks in hand, 3 accepted already
    public static int checkAccept(int task, boolean agency, boolean free) {
        // The checks run in this order, so "accepted already" beats a full hand and a short purse.
        // Since the hand is packed, a filled slot 3 means three agency tasks are in hand. Main
        // tasks skip the hand check because they replace slot 0.
        if (stateOf(task, agency) == 2) {
            return 3;
        }
        if (agency && taskIds[3] >= 0) {
            return 2;
        }
        if (!free && DialogScreen.player.gold < TaskReward.getAgencyFee(task, agency)) {
            return 1;
        }
        return 0;
    }

    /**
     * Call checkAccept first: with no free agency slot, the task is still marked accepted but
     * never enters the hand.
     */
    public static void acceptTask(int task, boolean agency) {
        byte[] done = agency ? TaskTable.agencyGoalDone[task] : TaskTable.goalDone[task];
        int[] kills = agency ? TaskTable.agencyKillCounts[task] : TaskTable.killCounts[task];
        for (int i = 0; i < done.length; i++) {
            done[i] = 0;
            kills[i] = 0;
        }
        if (agency) {
            agencyStates[task] = 2;
            for (int i = 1; i < 4; i++) {
                if (taskIds[i] < 0) {
                    taskIds[i] = (byte) task;
                    break;
                }
            }
        } else {
            mainStates[task] = 2;
            taskIds[0] = (byte) task;
        }
        countTasks();
    }

    // pays the reward of a task and takes it out of the hand
    public static void finishTask(int task, boolean agency) {
        // Finishing an agency task closes the gap, e.g. a hand of main, 5, 9, 12 finishing 9
        // becomes main, 5, 12, -1.
        if (agency) {
            agencyStates[task] = 1;
            progress[1]++;
            for (int i = 1; i < 4; i++) {
                if (taskIds[i] == task) {
                    for (int j = i; j < 3; j++) {
                        taskIds[j] = taskIds[j + 1];
                    }
                    taskIds[3] = -1;
                    break;
                }
            }
        } else {
            mainStates[task] = 1;
            progress[0]++;
            taskIds[0] = -1;
            // Finishing a main task offers the next one, unless it was the last.
            if (task + 1 < mainStates.length) {
                mainStates[task + 1] = 3;
            }
        }
        // The reward is paid after the state changes; the cast requires the player to be a Hero.
        DialogScreen.player.gold += TaskReward.getMoney(task, agency);
        ((Hero) DialogScreen.player).gainExp(TaskReward.getExp(task, agency));
        countTasks();
    }

    private static void countTasks() {
        taskCount = 0;
        for (int i = 0; i < 4; i++) {
            if (taskIds[i] >= 0) {
                taskCount++;
            }
        }
    }

    public static boolean isComplete(int task, boolean agency) {
        if (task < 0) {
            return false;
        }
        // Goal types are 1 talk, 2 carry items and 3 defeat enemies. Type 2 is checked against the
        // bag at this moment, not recorded, so selling items can undo it. Any other type, or a
        // task with no goals, counts as met.
        byte[] types = agency ? TaskTable.agencyGoalTypes[task] : TaskTable.goalTypes[task];
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case 1:
                    if ((agency ? TaskTable.agencyGoalDone[task][i] : TaskTable.goalDone[task][i]) == 0) {
                        return false;
                    }
                    break;
                case 2:
                    if (Bag.count(agency ? TaskTable.agencyGoalTargets[task][i] : TaskTable.goalTargets[task][i])
                            < (agency ? TaskTable.agencyGoalCounts[task][i] : TaskTable.goalCounts[task][i])) {
                        return false;
                    }
                    break;
                case 3:
                    if ((agency ? TaskTable.agencyKillCounts[task][i] : TaskTable.killCounts[task][i])
                            < (agency ? TaskTable.agencyGoalCounts[task][i] : TaskTable.goalCounts[task][i])) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    // the goal of this type and target in a task, -1 if none
    private static int goalOf(int type, int target, int task, boolean agency) {
        if (task < 0) {
            return -1;
        }
        byte[] types = agency ? TaskTable.agencyGoalTypes[task] : TaskTable.goalTypes[task];
        byte[] targets = agency ? TaskTable.agencyGoalTargets[task] : TaskTable.goalTargets[task];
        for (int i = 0; i < types.length; i++) {
            // A defeat goal with a negative target matches every enemy; other types need an exact
            // target.
            if (types[i] == type && (targets[i] == target || type == 3 && targets[i] < 0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A missing goal needs 0, so callers can compare counts without checking for a goal first.
     */
    public static int requiredCount(byte type, byte target, int task, boolean agency) {
        int goal = goalOf(type, target, task, agency);
        if (goal < 0) {
            return 0;
        }
        return agency ? TaskTable.agencyGoalCounts[task][goal] : TaskTable.goalCounts[task][goal];
    }

    public static int killCount(byte enemy, int task, boolean agency) {
        int goal = goalOf(3, enemy, task, agency);
        if (goal < 0) {
            return 0;
        }
        return agency ? TaskTable.agencyKillCounts[task][goal] : TaskTable.killCounts[task][goal];
    }

    // the enemy a defeat goal names, -1 when any enemy counts
    public static int targetIndex(byte enemy, int task, boolean agency) {
        int goal = goalOf(3, enemy, task, agency);
        if (goal < 0) {
            return -1;
        }
        return agency ? TaskTable.agencyGoalTargets[task][goal] : TaskTable.goalTargets[task][goal];
    }

    // whether a task in hand asks for this item; with all false only while more are still wanted
    public static boolean needsItem(byte item, int task, boolean agency, boolean all) {
        if (stateOf(task, agency) != 2 || goalOf(2, item, task, agency) < 0) {
            return false;
        }
        // With all false, a goal of 5 and 3 in the bag answers true; at 5 in the bag it answers
        // false.
        return all || Bag.count(item) < requiredCount((byte) 2, item, task, agency);
    }

    public static boolean needsKill(byte enemy, int task, boolean agency, boolean all) {
        if (stateOf(task, agency) != 2 || goalOf(3, enemy, task, agency) < 0) {
            return false;
        }
        return all || killCount(enemy, task, agency) < requiredCount((byte) 3, enemy, task, agency);
    }

    // an enemy of this kind was defeated: the defeat goals of the tasks in hand count it
    public static void countKill(byte enemy) {
        for (int i = 0; i < 4; i++) {
            // Slot 0 uses the main tables and slots 1 to 3 the agency tables. Empty slots fail
            // needsKill through stateOf; a full goal stops counting.
            if (needsKill(enemy, taskIds[i], i > 0, false)) {
                int goal = goalOf(3, enemy, taskIds[i], i > 0);
                if (i > 0) {
                    TaskTable.agencyKillCounts[taskIds[i]][goal]++;
                } else {
                    TaskTable.killCounts[taskIds[i]][goal]++;
                }
            }
        }
    }

    // the player talked to an NPC of this kind: the talk goals of the tasks in hand that name it are done
    public static void countTalk(byte kind) {
        for (int i = 0; i < 4; i++) {
            int goal = goalOf(1, kind, taskIds[i], i > 0);
            // Only accepted tasks count the talk; an offered task naming this NPC is left as it
            // is.
            if (goal >= 0 && stateOf(taskIds[i], i > 0) == 2) {
                if (i > 0) {
                    TaskTable.agencyGoalDone[taskIds[i]][goal] = 1;
                } else {
                    TaskTable.goalDone[taskIds[i]][goal] = 1;
                }
            }
        }
    }

    // what the client of a main task says: goals met, still pending, task offered
    public static boolean isReady(int slot, boolean agency) {
        // Delegates to isComplete; the slot is used as a task id.
        return isComplete(slot, agency);
    }

    public static int readyTextId(int slot) {
        return TaskTable.readyTexts[slot];
    }

    public static int pendingTextId(int slot) {
        return TaskTable.pendingTexts[slot];
    }

    public static int offerTextId(int slot) {
        return TaskTable.offerTexts[slot];
    }

    // lists the agency tasks in one state (3 offered, 2 accepted, 1 finished)
    public static void refresh(byte state) {
        // The array is sized by the agency goal table; only its first n entries are valid, and the
        // rest stay 0.
        byte[] ids = new byte[TaskTable.agencyGoalTypes.length];
        int n = 0;
        for (int i = 0; i < ids.length; i++) {
            if (agencyStates[i] == state) {
                ids[n++] = (byte) i;
            }
        }
        switch (state) {
            case 1:
                finishedIds = ids;
                finishedCount = n;
                break;
            case 2:
                acceptedIds = ids;
                acceptedCount = n;
                break;
            case 3:
                openIds = ids;
                openCount = n;
                break;
        }
    }

    // finishes the tasks whose completion the scripts announced
    public static void tick() {
        // The flag is cleared even when no main task is in hand; a completedTask of -1 means none.
        if (DialogScreen.mainTaskCompleted) {
            DialogScreen.mainTaskCompleted = false;
            if (taskIds[0] >= 0) {
                finishTask(taskIds[0], false);
            }
        }
        if (DialogScreen.completedTask >= 0) {
            finishTask(DialogScreen.completedTask, true);
            DialogScreen.completedTask = -1;
        }
    }

    /**
     * Each table is written under its own key, with an offset per save slot. Goal entries use
     * i*3+j plus slot*60, so they stay distinct only while a task has at most three goals and a
     * table at most twenty tasks.
     */
    public static void save() {
        int slot = DialogScreen.saveSlot;
        for (int i = 0; i < mainStates.length; i++) {
            GameCanvas2.writeInt(mainStates[i], 3841, i + slot * mainStates.length);
            for (int j = 0; j < TaskTable.goalTypes[i].length; j++) {
                GameCanvas2.writeInt(TaskTable.goalDone[i][j], 4161, i * 3 + j + slot * 60);
                GameCanvas2.writeInt(TaskTable.killCounts[i][j], 7042, i * 3 + j + slot * 60);
            }
        }
        for (int i = 0; i < agencyStates.length; i++) {
            GameCanvas2.writeInt(agencyStates[i], 12801, i + slot * agencyStates.length);
        }
        for (int i = 0; i < TaskTable.agencyGoalTypes.length; i++) {
            for (int j = 0; j < TaskTable.agencyGoalTypes[i].length; j++) {
                GameCanvas2.writeInt(TaskTable.agencyGoalDone[i][j], 16321, i * 3 + j + slot * 60);
                GameCanvas2.writeInt(TaskTable.agencyKillCounts[i][j], 19202, i * 3 + j + slot * 60);
            }
        }
        for (int i = 0; i < 4; i++) {
            GameCanvas2.writeInt(taskIds[i], 24961, i + slot * 4);
        }
        GameCanvas2.writeInt(progress[0], 25156, slot);
        GameCanvas2.writeInt(progress[1], 25348, slot);
        GameCanvas2.writeInt(stage13Step, 25537, slot);
        GameCanvas2.writeInt(stage14Step, 25601, slot);
    }

    /**
     * States and ids are read back as bytes without checks; the recount keeps taskCount in step
     * with the loaded hand.
     */
    public static void load() {
        int slot = DialogScreen.saveSlot;
        for (int i = 0; i < mainStates.length; i++) {
            mainStates[i] = (byte) GameCanvas2.readInt(3841, i + slot * mainStates.length);
            for (int j = 0; j < TaskTable.goalTypes[i].length; j++) {
                TaskTable.goalDone[i][j] = (byte) GameCanvas2.readInt(4161, i * 3 + j + slot * 60);
                TaskTable.killCounts[i][j] = GameCanvas2.readInt(7042, i * 3 + j + slot * 60);
            }
        }
        for (int i = 0; i < agencyStates.length; i++) {
            agencyStates[i] = (byte) GameCanvas2.readInt(12801, i + slot * agencyStates.length);
        }
        for (int i = 0; i < TaskTable.agencyGoalTypes.length; i++) {
            for (int j = 0; j < TaskTable.agencyGoalTypes[i].length; j++) {
                TaskTable.agencyGoalDone[i][j] = (byte) GameCanvas2.readInt(16321, i * 3 + j + slot * 60);
                TaskTable.agencyKillCounts[i][j] = GameCanvas2.readInt(19202, i * 3 + j + slot * 60);
            }
        }
        for (int i = 0; i < 4; i++) {
            taskIds[i] = (byte) GameCanvas2.readInt(24961, i + slot * 4);
        }
        progress[0] = GameCanvas2.readInt(25156, slot);
        progress[1] = GameCanvas2.readInt(25348, slot);
        stage13Step = GameCanvas2.readInt(25537, slot);
        stage14Step = GameCanvas2.readInt(25601, slot);
        countTasks();
    }
}
