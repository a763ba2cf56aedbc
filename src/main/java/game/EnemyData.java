package game;

/** Names of the enemy kinds that defeat goals of tasks count. */
public class EnemyData {
    public static String[] names = {"野狼", "毒蛇", "山贼", "黑熊"};
}
