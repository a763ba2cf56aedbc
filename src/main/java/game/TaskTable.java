package game;

/**
 * The tasks: main (story) tasks and agency tasks taken at the agency for a fee.
 * Goal types: 1 talk to an NPC kind, 2 bring items (HerbTable ids), 3 defeat enemies (EnemyData ids, -1 any).
 * goalDone and killCounts are the progress of the talk and defeat goals.
 */
public class TaskTable {
    // main tasks
    public static byte[][] goalTypes = {{1}, {2}, {3}, {2, 2}, {3}, {2}};
    /**
     * Each row lines up with the goalTypes row of the same task, so every target is read by the
     * type at its position and the rows must keep the same lengths.
     */
    public static byte[][] goalTargets = {{7}, {17}, {0}, {29, 35}, {-1}, {4}};
    public static int[][] goalCounts = {{1}, {5}, {5}, {3, 3}, {10}, {1}};
    /**
     * Progress rows start at zero and keep the shape of the goal rows: task 3 has two goals, so it
     * has two counters.
     */
    public static byte[][] goalDone = {{0}, {0}, {0}, {0, 0}, {0}, {0}};
    public static int[][] killCounts = {{0}, {0}, {0}, {0, 0}, {0}, {0}};
    public static byte[] locations = {0, 1, 2, 3, 5, 8};
    // NPC kind that gives each main task, and its talk texts (accepted, goals met, offered)
    public static byte[] clients = {4, 7, 8, 10, 11, 12};
    /**
     * These three tables share the task index with clients. Task 0 uses texts 91, 92 and 93, and
     * each later task is three higher.
     */
    public static int[] pendingTexts = {91, 94, 97, 100, 103, 106};
    public static int[] readyTexts = {92, 95, 98, 101, 104, 107};
    public static int[] offerTexts = {93, 96, 99, 102, 105, 108};

    // agency tasks
    public static byte[][] agencyGoalTypes = {{1}, {2}, {3}, {2}, {2}, {3}, {1}, {2}, {3}, {2, 2}};
    /**
     * Task 5 defeats -1, so any enemy counts toward its 8. Task 9 asks for two item kinds, 3 of
     * one and 2 of the other.
     */
    public static byte[][] agencyGoalTargets = {{13}, {18}, {1}, {1}, {30}, {-1}, {14}, {39}, {2}, {23, 26}};
    public static int[][] agencyGoalCounts = {{1}, {5}, {5}, {3}, {4}, {8}, {1}, {5}, {10}, {3, 2}};
    public static byte[][] agencyGoalDone = {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0, 0}};
    public static int[][] agencyKillCounts = {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0, 0}};
    public static byte[] agencyLocations = {0, 1, 2, 0, 3, 4, 0, 6, 7, 9};
}
