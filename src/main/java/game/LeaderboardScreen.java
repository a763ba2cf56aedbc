/*
 * Drives two community screens, a score ranking (id 60000) and a score upload (id 60001), on a
 * 320x240 canvas. showRanking or showUpload store the mode or the points and ask the panel to open
 * a screen. onCommand then sets the starting state and, for the ranking, starts the request
 * through RankingClient. paintScreen runs each frame, drawing the current state and reading keys,
 * while onResult takes replies and moves state or uploadState on. Both screens share the rows
 * array and the scroll offset, which drawRows and the ranking table page through nine or six rows
 * at a time.
 */
package game;

import core.engine.net.RankingClient;
import core.engine.net.ScreenListener;
import engine.core.ui.DialogStyle;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LeaderboardScreen implements ScreenListener {
    private ScreenHandler panel;
    public RankingClient controller;
    private String title;
    /**
     * Text lines currently shown by either screen, filled by splitRows or by splitting a ranking
     * reply on "|#|".
     */
    private String[] rows;
    /**
     * Wrap table from DialogStyle.wrapLines, kept after splitRows returns.
     */
    private byte[] rowLengths;
    /**
     * Index of the first visible row, shared by both screens and moved only while a scroll key is
     * held.
     */
    private int scroll;
    /**
     * Upload screen phase: 0 prompt, 1 uploading, 2 failure text with retry, 3 server reply.
     */
    private int uploadState;
    private int points;
    /**
     * Ranking screen phase: 1 loading, 2 table rows, 3 plain wrapped text; paintScreen draws
     * nothing for 0.
     */
    private int state;
    /**
     * Set by showRanking; 0 makes the right soft key reopen the panel, 1 makes it pause the panel.
     */
    private int mode;
    private String message;
    /**
     * Wrap table for message, in the same layout as rowLengths.
     */
    private byte[] messageLines;
    /**
     * Gates paintMessage; onResult sets it only after messageLines is built, so the paint never
     * reads a stale table.
     */
    public boolean messageReady;

    public LeaderboardScreen(MIDlet midlet, Display display, Displayable displayable, int width, int height, int x, int y, int appId, int clientId, ScreenHandler panel) {
        this.panel = null;
        this.controller = null;
        this.title = "";
        this.rows = null;
        this.rowLengths = null;
        this.scroll = 0;
        this.uploadState = 0;
        this.points = 0;
        this.state = 0;
        this.mode = 0;
        this.message = "";
        this.messageReady = false;
        // Passes this as the listener together with the key codes -6 and -7, which paintScreen
        // treats as the two soft keys; panel is assigned only after the client is built.
        this.controller = new RankingClient(midlet, display, displayable, -6, -7, 320, 240, this, 31, 0x40, this.title);
        this.panel = panel;
    }

    /**
     * Wraps text into rows at width 310 with a limit of 6, whatever maxWidth and maxLines hold.
     * Line i starts at the sum of the earlier lengths and the last line runs to the end of text.
     * Example: a table of [3,5,4,2] on a 12-character text gives rows 0..5, 5..9 and 9..12.
     */
    private void splitRows(String text, int maxWidth, int maxLines) {
        // rowLengths[0] is the line count, rowLengths[i + 1] the length of line i
        this.rowLengths = DialogStyle.wrapLines(text, 310, 6);
        int start = 0;
        this.rows = new String[this.rowLengths[0]];

        for (int i = 0; i < this.rowLengths[0]; ++i) {
            // Moves start past the previous line, whose length sits at index i.
            start = i == 0 ? 0 : start + this.rowLengths[i];
            int end = i + 1 >= this.rowLengths[0] ? text.length() : start + this.rowLengths[i + 1];
            // Clamps end so that a wrap table longer than the text cannot throw.
            this.rows[i] = text.substring(start, end >= text.length() ? text.length() : end);
        }
    }

    /**
     * Scrolls and paints rows as a nine-line page at 20-pixel spacing from y 55. Only fgColor and
     * bgColor are read; position and size are fixed in the code.
     */
    private void drawRows(int x, int y, int width, int height, int spacing, int fgColor, int bgColor) {
        switch (GameCanvas2.heldKey) {
            case -2:
            case 56:
                // Scrolls down only while a further row lies beyond the page, so the last page
                // stays full.
                if (this.scroll + 9 < this.rows.length) {
                    this.scroll = GameCanvas2.next(this.scroll, this.rows.length, false);
                }
                break;

            case -1:
            case 50:
                if (this.scroll > 0) {
                    this.scroll = GameCanvas2.previous(this.scroll, this.rows.length, false);
                }
        }

        int drawY = 55;
        // The scroll bar appears only when the rows do not fit on one page.
        if (9 < this.rows.length) {
            GameCanvas2.graphics.setColor(9546);
            GameCanvas2.graphics.drawRect(310, drawY, 2, 185);
            GameCanvas2.graphics.setColor(745597);
            GameCanvas2.graphics.fillRect(311, 55, 1, 185);
            GameCanvas2.graphics.setColor(4848122);
            // The thumb height is 9*185/length and its offset is scroll*185/length; with 18 rows,
            // scroll 9 gives a 92-pixel thumb at y 147.
            GameCanvas2.graphics.fillRect(311, 55 + this.scroll * 185 / this.rows.length, 1, 1665 / this.rows.length);
        }

        GameCanvas2.graphics.setColor(16777215);

        for (int i = this.scroll; i < this.scroll + 9 && i < this.rows.length; ++i) {
            DialogScreen.drawOutlinedText(GameCanvas2.graphics, this.rows[i], 160, drawY, 17, fgColor, bgColor, (byte) 0);
            drawY += 20;
        }
    }

    /**
     * States 0, 2 and 3 wrap message into rows. State 1 keeps the old rows, because paintScreen
     * draws its own uploading text in that state.
     */
    private void setUploadState(int uploadState, String message) {
        this.uploadState = uploadState;
        switch (uploadState) {
            case 0:
            case 2:
            case 3:
                this.splitRows(message, 310, 6);
            case 1:
            default:
                break;
        }
    }

    /**
     * State 2 splits the reply on "|#|" into table rows, state 3 wraps plain text, and state 1
     * leaves rows untouched. The rows are built before state is set, so the painter never sees the
     * new state with the old rows.
     */
    private void setRankState(int state, String message) {
        switch (state) {
            case 2:
                this.rows = DialogStyle.split(message, "|#|");
                break;
            case 3:
                this.splitRows(message, 310, 6);
        }

        this.state = state;
    }

    /**
     * Draws a server message centred on the screen until the right soft key clears it. With n
     * lines the top is (240-(20n-2))/2; for three lines that is (240-58)/2 = 91.
     */
    public final void paintMessage(Graphics g) {
        if (GameCanvas2.pressedKey == -7) {
            this.messageLines = null;
            this.messageReady = false;
            System.out.println("222222222222222222");
        }

        if (!this.messageReady) {
            return;
        }

        // Clears the panel before drawing so that the message draws over an empty screen.
        this.panel.reset();
        g.setColor(16777215);
        int drawY;
        if (this.message.length() > 0) {
            drawY = (240 - (20 * this.messageLines[0] - 2)) / 2;
            int start;
            if (this.messageLines[0] == 1) {
                DialogScreen.drawOutlinedText(GameCanvas2.graphics, this.message, 160, drawY, 17, 16777215, 16777215, (byte) 0);
            } else {
                start = 0;

                // Slices lines the same way as splitRows, placing each one 20 pixels below the
                // last.
                for (int i = 0; i < this.messageLines[0]; ++i) {
                    start = i == 0 ? 0 : start + this.messageLines[i];
                    int end = i + 1 >= this.messageLines[0] ? this.message.length() : start + this.messageLines[i + 1];
                    DialogScreen.drawOutlinedText(GameCanvas2.graphics, this.message.substring(start, end >= this.message.length() ? this.message.length() : end), 160, drawY + i * 20, 17, 16777215, 16777215, (byte) 0);
                }
            }
        }

    }

    public final void setVisible(boolean visible) {
        this.panel.setVisible(visible);
    }

    /**
     * Handles replies by action code: 1 and 6 carry a message, 2 an upload result, 3 a ranking and
     * 4 a payment outcome. The success flag picks the branch. When it is false, a ranking reply is
     * parsed as table rows, and when it is true the reply is shown as text.
     */
    public final void onResult(int action, boolean success, String result) {
        System.out.println("bError == " + success + "   result = " + result);
        if (success) {
            switch (action) {
                case 1:
                case 6:
                    this.message = result;
                    this.messageLines = DialogStyle.wrapLines(this.message, 310, 6);
                    this.messageReady = true;
                    break;
                case 2:
                    this.setUploadState(3, result);
                    break;
                case 3:
                    this.setRankState(3, result);
                    break;
                case 4:
                    // The payment failure text goes into rows, and the raw result also goes to
                    // DialogScreen with frameCounter2 set to 5.
                    this.splitRows("Q币支付失败：" + result, 310, 6);
                    DialogScreen.frameCounter2 = 5;
                    DialogScreen.message = result;
            }
        } else {
            switch (action) {
                case 2:
                    this.setUploadState(3, result);
                    break;
                case 3:
                    // Treats both a null reply and the literal text "null" as an empty ranking.
                    if (result == null || result.equals("null")) {
                        this.setRankState(3, "无排行榜数据");
                        return;
                    }

                    this.setRankState(2, result);
                    break;

                case 4:
                    this.panel.onResume();
            }
        }

    }

    /**
     * Puts a newly opened screen into its first state. The upload prompt embeds points, so
     * showUpload must store them before this runs.
     */
    public final void onCommand(int commandId) {
        switch (commandId) {
            case 60000:
                // Enters the loading state before the request starts, so the first paint shows the
                // loading text.
                this.setRankState(1, "");
                this.controller.startRanking();
                break;
            case 60001:
                this.setUploadState(0, "恭喜你解锁新场景，获得1200积分。当前积分为：" + this.points + "(积分规则：每次解锁新场景奖励1200积分，多个存档解锁同一场景只计分一次)，强烈推荐您免费上传积分，联网挑战其他玩家！");
        }

    }

    /**
     * Paints one frame of the given screen and acts on this frame's pressed key. Text anchors 17,
     * 24 and 20 match the Graphics values HCENTER|TOP, RIGHT|TOP and LEFT|TOP.
     */
    public final void paintScreen(int screenId, Graphics g) {
        switch (screenId) {
            case 60000:
                this.panel.reset();
                g.setColor(16711680);
                DialogScreen.drawOutlinedText(GameCanvas2.graphics, "积分排行榜", 160, 16, 17, 16777215, 16777215, (byte) 0);
                g.setColor(16777215);
                g.drawLine(0, 50, 320, 50);
                g.setColor(16777215);
                switch (this.state) {
                    case 1:
                        DialogScreen.drawOutlinedText(GameCanvas2.graphics, "正在获取积分...", 160, 55, 17, 16777215, 16777215, (byte) 0);
                        // Calls loadRanking on every frame for as long as the state stays at 1,
                        // until onResult moves it on.
                        this.controller.loadRanking();
                        break;
                    case 2:
                        if (this.rows.length > 0) {
                            int firstRow = this.scroll;
                            switch (GameCanvas2.heldKey) {
                                case -2:
                                case 56:
                                    // The table shows six rows from y 75, so scrolling stops once
                                    // six rows remain below firstRow.
                                    if (firstRow + 6 < this.rows.length) {
                                        firstRow = GameCanvas2.next(firstRow, this.rows.length, false);
                                    }
                                    break;
                                case -1:
                                case 50:
                                    if (firstRow > 0) {
                                        firstRow = GameCanvas2.previous(firstRow, this.rows.length, false);
                                    }
                            }

                            this.scroll = firstRow;
                            int drawY = 75;
                            if (6 < this.rows.length) {
                                GameCanvas2.graphics.setColor(9546);
                                GameCanvas2.graphics.drawRect(310, 75, 2, 132);
                                GameCanvas2.graphics.setColor(745597);
                                GameCanvas2.graphics.fillRect(311, 75, 1, 132);
                                GameCanvas2.graphics.setColor(4848122);
                                // The thumb height is 6*132/length; with 12 rows it is 66 pixels.
                                GameCanvas2.graphics.fillRect(311, drawY + this.scroll * 132 / this.rows.length, 1, 792 / this.rows.length);
                            }

                            GameCanvas2.graphics.setColor(16777215);
                            DialogScreen.drawOutlinedText(GameCanvas2.graphics, "排名", 20, 55, 17, 16777215, 16777215, (byte) 0);
                            DialogScreen.drawOutlinedText(GameCanvas2.graphics, "分数", 175, 55, 24, 16777215, 16777215, (byte) 0);
                            DialogScreen.drawOutlinedText(GameCanvas2.graphics, "QQ昵称", 185, 55, 20, 16777215, 16777215, (byte) 0);

                            for (int i = this.scroll; i < this.scroll + 6 && i < this.rows.length; ++i) {
                                // A table row is "score|nickname" split at the first bar. A row
                                // with no bar, or one that starts with a bar, is drawn whole after
                                // its rank number.
                                int index = this.rows[i].indexOf("|");
                                if (index <= 0) {
                                    DialogScreen.drawOutlinedText(GameCanvas2.graphics, (i + 1) + "." + this.rows[i].substring(0, this.rows[i].length()), 10, drawY, 20, 16777215, 16777215, (byte) 0);
                                } else {
                                    DialogScreen.drawOutlinedText(GameCanvas2.graphics, "" + (i + 1), 20, drawY, 17, 16777215, 16777215, (byte) 0);
                                    DialogScreen.drawOutlinedText(GameCanvas2.graphics, this.rows[i].substring(0, index), 175, drawY, 24, 16777215, 16777215, (byte) 0);
                                    DialogScreen.drawOutlinedText(GameCanvas2.graphics, this.rows[i].substring(index + 1, this.rows[i].length()), 185, drawY, 20, 16777215, 16777215, (byte) 0);
                                }

                                drawY += 20;
                            }
                        } else {
                            DialogScreen.drawOutlinedText(GameCanvas2.graphics, "无积分数据", 160, 55, 17, 16777215, 16777215, (byte) 0);
                        }
                        break;
                    case 3:
                        this.drawRows(160, 55, 310, 185, 17, 16777215, 16777215);
                }

                // The soft keys act only after loading ends, so a request in progress cannot be
                // left.
                if (this.state > 1) {
                    this.panel.setTitle("QQ社区");
                    this.panel.setMessage("返回");
                    switch (GameCanvas2.pressedKey) {
                        case -7:
                            if (this.mode == 0) {
                                this.panel.show();
                                return;
                            }

                            if (this.mode == 1) {
                                // Mode 1 pauses the panel, while any other mode besides 0 only
                                // breaks out.
                                this.panel.onPause();
                            }
                            break;
                        case -6:
                            this.controller.close();
                    }
                }
                break;
            case 60001:
                this.panel.reset();
                g.setColor(16777215);
                DialogScreen.drawOutlinedText(GameCanvas2.graphics, "上传积分", 160, 16, 17, 16777215, 16777215, (byte) 0);
                g.setColor(16777215);
                g.drawLine(0, 50, 320, 50);
                g.setColor(16777215);
                switch (this.uploadState) {
                    case 0:
                        this.drawRows(160, 55, 310, 185, 17, 16777215, 16777215);
                        this.panel.setTitle("上传");
                        this.panel.setMessage("取消");
                        switch (GameCanvas2.pressedKey) {
                            case -7:
                                this.panel.hide();
                                this.controller.sdk.requestData(1001);
                                break;
                            case -6:
                            case -5:
                                // Asks for data 1002 only when user info exists with status 1,
                                // then starts the upload whatever that check found.
                                if (this.controller.sdk.getUserInfo() != null && this.controller.sdk.getUserInfo().status == 1) {
                                    this.controller.sdk.requestData(1002);
                                }

                                this.setUploadState(1, "正在上传...");
                                this.controller.sdk.uploadScore(this.points, "");
                        }

                        return;
                    case 1:
                        DialogScreen.drawOutlinedText(GameCanvas2.graphics, "正在上传...", 160, 55, 17, 16777215, 16777215, (byte) 0);
                        // Shows the uploading text for one frame and then falls back to the
                        // failure text with a retry. A later onResult for action 2 replaces it
                        // with the server reply in state 3.
                        this.setUploadState(2, "积分上传失败！");
                        return;
                    case 2:
                        this.drawRows(160, 55, 310, 185, 17, 16777215, 16777215);
                        this.panel.setTitle("重新上传");
                        this.panel.setMessage("取消上传");
                        switch (GameCanvas2.pressedKey) {
                            case -7:
                                this.panel.hide();
                                this.controller.sdk.requestData(1001);
                                break;
                            case -6:
                                if (this.controller.sdk.getUserInfo() != null && this.controller.sdk.getUserInfo().status == 1) {
                                    this.controller.sdk.requestData(1002);
                                }

                                // Retry accepts only the left soft key, unlike the first prompt,
                                // which also accepts -5.
                                this.setUploadState(1, "");
                                this.controller.sdk.uploadScore(this.points, "");
                        }

                        return;
                    case 3:
                        this.drawRows(160, 55, 310, 185, 17, 16777215, 16777215);
                        this.panel.setTitle("更多挑战");
                        this.panel.setMessage("返回游戏");
                        switch (GameCanvas2.pressedKey) {
                            case -7:
                                this.panel.hide();
                                this.controller.sdk.requestData(1001);
                                break;
                            case -6:
                                this.controller.close();
                        }
                }
        }

    }

    /**
     * Dismisses the client first; button 0 then reshows the panel and button 1 pauses it.
     */
    public final void onDismiss(int buttonIndex) {
        this.controller.dismiss();
        if (buttonIndex == 0) {
            this.panel.show();
            this.setVisible(true);
        }

        if (buttonIndex == 1) {
            this.panel.onPause();
        }

    }

    /**
     * The mode must be stored before the screen opens, because paintScreen reads it on the right
     * soft key.
     */
    public final void showRanking(int mode) {
        this.mode = mode;
        this.panel.openCommunityScreen(60000);
    }

    public final void showUpload(int points) {
        this.points = points;
        this.panel.openCommunityScreen(60001);
    }
}
