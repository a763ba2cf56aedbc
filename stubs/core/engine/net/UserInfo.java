// Stand-in for the QQ community client (the real client and its server can't be had):
// the player as the community knows him.
package core.engine.net;

public class UserInfo {
    public String nickname;
    // 1: logged in with a QQ nickname, 0: guest
    public int status;

    public UserInfo(String nickname, int status) {
        this.nickname = nickname;
        this.status = status;
    }
}
