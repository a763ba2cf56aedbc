// Stand-in for the QQ community server (the real client and its server can't be had). It runs on this machine,
// inside the game: it keeps the uploaded scores in memory and in the record store "qqrank", answers the ranking
// from them, highest first, and is the billing service for Q-coin and SMS payments, which answers unpaid.
package core.engine.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CommunityServer {
    // the billing's answer: unpaid; only a test sets it (the game never calls setPaid)
    private static boolean paid;
    private int purchases;

    private ScreenListener listener;
    private UserInfo user;
    private RecordStore store;
    // nicknames and their scores, highest score first
    private Vector names;
    private Vector scores;
    // how often the game asked for each kind of data (1001, 1002)
    private Hashtable requests = new Hashtable();

    public CommunityServer(MIDlet midlet, ScreenListener listener) {
        this.listener = listener;
        // the player's QQ nickname is a setting of the game (JAD/manifest "QQ-Nickname"); without it he plays as a guest
        String nickname = midlet == null ? null : midlet.getAppProperty("QQ-Nickname");
        this.user = nickname == null ? new UserInfo("\u6e38\u5ba2", 0) : new UserInfo(nickname, 1);
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    // one payment: true when paid
    public boolean charge() {
        if (paid) {
            purchases++;
        }
        return paid;
    }

    public boolean hasPurchase() {
        return purchases > 0;
    }

    public UserInfo getUserInfo() {
        return user;
    }

    public void requestData(int kind) {
        Integer key = new Integer(kind);
        Integer count = (Integer) requests.get(key);
        requests.put(key, new Integer(count == null ? 1 : count.intValue() + 1));
    }

    public void uploadScore(int score, String extra) {
        load();
        int i = names.indexOf(user.nickname);
        if (i >= 0) {
            // the community keeps each player's best score
            score = Math.max(score, ((Integer) scores.elementAt(i)).intValue());
            names.removeElementAt(i);
            scores.removeElementAt(i);
        }
        int rank = 0;
        while (rank < scores.size() && ((Integer) scores.elementAt(rank)).intValue() >= score) {
            rank++;
        }
        names.insertElementAt(user.nickname, rank);
        scores.insertElementAt(new Integer(score), rank);
        save();
        listener.onResult(2, false, new StringBuffer().append("\u79ef\u5206\u4e0a\u4f20\u6210\u529f\uff01").append(user.nickname)
                .append("\u7684\u79ef\u5206\u4e3a\uff1a").append(score).append("\uff0c\u6392\u540d\u7b2c").append(rank + 1)
                .append("\u540d\u3002").toString());
    }

    // the ranking as "score|nickname" rows joined by "|#|", highest first; null while no one has uploaded
    public String ranking() {
        load();
        if (names.size() == 0) {
            return null;
        }
        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                rows.append("|#|");
            }
            rows.append(scores.elementAt(i)).append('|').append(names.elementAt(i));
        }
        return rows.toString();
    }

    // the scores live in memory; the record store keeps them from one run to the next
    private void load() {
        if (names != null) {
            return;
        }
        names = new Vector();
        scores = new Vector();
        try {
            store = RecordStore.openRecordStore("qqrank", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int n = in.readInt(); n > 0; n--) {
                    names.addElement(in.readUTF());
                    scores.addElement(new Integer(in.readInt()));
                }
                in.close();
            }
        } catch (Exception e) {
        }
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(names.size());
            for (int i = 0; i < names.size(); i++) {
                out.writeUTF((String) names.elementAt(i));
                out.writeInt(((Integer) scores.elementAt(i)).intValue());
            }
            out.close();
            byte[] data = bytes.toByteArray();
            if (store == null) {
                store = RecordStore.openRecordStore("qqrank", true);
            }
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        }
    }

    public void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        store = null;
    }
}
