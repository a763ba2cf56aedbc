// Stand-in for the QQ community client (the real client and its server can't be had):
// what the client calls back on the game's community screen (game.LeaderboardScreen).
package core.engine.net;

public interface ScreenListener {
    // action 2: score upload, 3: ranking, 4: Q-coin payment; bError true means the request failed
    public void onResult(int action, boolean bError, String result);

    // the community screen was closed; buttonIndex 0: back to the game
    public void onDismiss(int buttonIndex);
}
