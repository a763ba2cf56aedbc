package engine.core.ui;

import game.GameCanvas2;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/*
 * Text of the dialogs: a table of strings read from a UTF-8 text (one entry a line),
 * and the wrapping of a text to a pixel width and its splitting on a separator.
 */
public final class DialogStyle {
    // the color markers of the dialog texts take no room on a line
    private static final String MARKERS = "#@$";

    public int count;
    private String[] entries;

    public DialogStyle(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        String text = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            lines.addElement(text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end));
            start = end + 1;
        }
        count = lines.size();
        entries = new String[count];
        lines.copyInto(entries);
    }

    public String getEntry(int index) {
        return entries[index];
    }

    public void close() {
        entries = null;
        count = 0;
    }

    /*
     * Wraps text to lines no wider than width - gap pixels in the canvas font.
     * Returns the line count in [0] and the length of line i in [i + 1].
     */
    public static byte[] wrapLines(String text, int width, int gap) {
        Vector lengths = new Vector();
        int lineStart = 0;
        int lineWidth = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            char c = text.charAt(pos);
            if (MARKERS.indexOf(c) >= 0) {
                continue;
            }
            int w = GameCanvas2.font.charWidth(c);
            if (lineWidth + w > width - gap && pos > lineStart) {
                lengths.addElement(new Integer(pos - lineStart));
                lineStart = pos;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        lengths.addElement(new Integer(text.length() - lineStart));
        byte[] result = new byte[lengths.size() + 1];
        result[0] = (byte) lengths.size();
        for (int i = 0; i < lengths.size(); i++) {
            result[i + 1] = (byte) ((Integer) lengths.elementAt(i)).intValue();
        }
        return result;
    }

    // splits text on each occurrence of separator
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
