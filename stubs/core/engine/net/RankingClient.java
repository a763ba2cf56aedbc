// Stand-in for the QQ community client (the real client and its server can't be had): it hands the game's
// requests (ranking, score upload, Q-coin payment) to the community server stand-in on this machine
// (CommunityServer, no network) and calls the answers back on the game's screen.
package core.engine.net;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class RankingClient {
    public CommunityServer sdk;
    private ScreenListener listener;
    private boolean rankingRequested;

    public RankingClient(MIDlet midlet, Display display, Displayable displayable, int leftKey, int rightKey, int width, int height, ScreenListener listener, int gameId, int channel, String title) {
        this.listener = listener;
        this.sdk = new CommunityServer(midlet, listener);
    }

    public void startRanking() {
        rankingRequested = true;
    }

    // answers the ranking asked for by startRanking, once
    public void loadRanking() {
        if (!rankingRequested) {
            return;
        }
        rankingRequested = false;
        listener.onResult(3, false, sdk.ranking());
    }

    // Q-coin payment of the offer on screen
    public void pay() {
        if (sdk.charge()) {
            listener.onResult(4, false, "");
        } else {
            listener.onResult(4, true, "\u652f\u4ed8\u672a\u5b8c\u6210\uff0c");
        }
    }

    public void close() {
        listener.onDismiss(0);
    }

    public void dismiss() {
        rankingRequested = false;
        sdk.closeStore();
    }
}
