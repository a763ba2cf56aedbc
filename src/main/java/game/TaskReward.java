/*
 * Looks up rewards by task index, with the agency flag choosing between two table sets: six main
 * entries or ten agency entries. Main tasks carry no fee, so getAgencyFee returns 0 for any index
 * when the flag is false.
 */
package game;

/** Money, experience and agency fee of each task (main and agency, as in TaskTable). */
public class TaskReward {
    private static int[] money = {100, 200, 300, 500, 800, 1200};
    private static int[] exp = {50, 100, 200, 300, 500, 800};
    private static int[] agencyMoney = {100, 150, 150, 200, 250, 300, 300, 400, 500, 800};
    private static int[] agencyExp = {60, 80, 100, 120, 150, 200, 200, 250, 300, 500};
    private static int[] agencyFees = {20, 30, 30, 50, 50, 80, 80, 100, 120, 150};

    public static int getMoney(int task, boolean agency) {
        return agency ? agencyMoney[task] : money[task];
    }

    public static int getExp(int task, boolean agency) {
        return agency ? agencyExp[task] : exp[task];
    }

    public static int getAgencyFee(int task, boolean agency) {
        return agency ? agencyFees[task] : 0;
    }
}
