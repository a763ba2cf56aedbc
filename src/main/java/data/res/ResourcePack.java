package data.res;

import engine.core.ui.DialogStyle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/*
 * A pack of images and data read from the jar. The pack "name" is the folder /name/:
 * /name/index.txt holds one line per entry, the path in the jar of that entry's file
 * (a PNG image or a data file; entries may share one file, and the entries past the
 * last line share the last line's file), and /name/text.txt holds
 * the pack's texts, one per line. A pack of texts only has no index.txt: its entry i is
 * line i of text.txt, whose own lines are parted by '^'. Decoded images are kept in a small cache.
 */
public final class ResourcePack {
    // tint colors of setTintedFrame, by color index
    private static final int[] TINT_COLORS = {0x000000, 0xff4040, 0x4080ff, 0x40ff40, 0xffffff, 0xffd040};

    // the image last got from the pack
    public Image image;

    private String name;
    private int count;
    private DialogStyle paths;
    private DialogStyle texts;
    private int[] cachedIds;
    private Image[] cached;
    private Hashtable variants = new Hashtable();
    private DataInputStream entry;

    public ResourcePack(String name, int count, int cacheSize) {
        this.name = name;
        this.count = count;
        cachedIds = new int[cacheSize];
        cached = new Image[cacheSize];
        for (int i = 0; i < cacheSize; i++) {
            cachedIds[i] = -1;
        }
    }

    // decodes the first entries into the cache
    public void load() throws IOException {
        for (int i = 0; i < count && i < cached.length; i++) {
            decode(i);
        }
    }

    private String pathOf(int id) throws IOException {
        if (paths == null) {
            paths = new DialogStyle(getClass().getResourceAsStream("/" + name + "/index.txt"));
        }
        return paths.getEntry(id < paths.count ? id : paths.count - 1);
    }

    private Image decode(int id) {
        int slot = cached.length > 0 ? id % cached.length : -1;
        if (slot >= 0 && cachedIds[slot] == id) {
            return cached[slot];
        }
        Image img = null;
        try {
            img = Image.createImage(getClass().getResourceAsStream(pathOf(id)));
        } catch (IOException e) {
            new StringBuffer().append("no image ").append(name).append(" ").append(id).toString();
        }
        if (slot >= 0) {
            cachedIds[slot] = id;
            cached[slot] = img;
        }
        return img;
    }

    // the id-th image of the pack
    public Image getImage(int id) {
        return image = decode(id);
    }

    public int frameWidth(int id) {
        return decode(id).getWidth();
    }

    public int frameHeight(int id) {
        return decode(id).getHeight();
    }

    /*
     * The id-th image in a palette variant: -1 is the image as it is; 0 lightens it and
     * higher values up to 127 turn it to an ever darker grey (127: dimmed, not selectable).
     */
    public Image getTinted(int id, byte tint) {
        if (tint < 0) {
            return getImage(id);
        }
        Integer key = new Integer(id << 16 | tint);
        image = (Image) variants.get(key);
        if (image == null) {
            Image src = decode(id);
            int w = src.getWidth();
            int h = src.getHeight();
            int[] rgb = new int[w * h];
            src.getRGB(rgb, 0, w, 0, 0, w, h);
            for (int i = 0; i < rgb.length; i++) {
                int p = rgb[i];
                int grey = (((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 151 + (p & 0xff) * 28) >> 9;
                int out = p & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (p >> shift) & 0xff;
                    int light = c + ((255 - c) >> 1);
                    out |= (light + (grey - light) * tint / 127) << shift;
                }
                rgb[i] = out;
            }
            image = Image.createRGBImage(rgb, w, h, true);
            variants.put(key, image);
        }
        return image;
    }

    // the id-th image laid over with a flat tint color at level percent, to draw over the plain frame
    public void setTintedFrame(int id, byte color, int level) {
        Integer key = new Integer(id << 16 | 0x8000 | color << 7 | level);
        image = (Image) variants.get(key);
        if (image == null) {
            Image src = decode(id);
            int w = src.getWidth();
            int h = src.getHeight();
            int[] rgb = new int[w * h];
            src.getRGB(rgb, 0, w, 0, 0, w, h);
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = ((rgb[i] >>> 24) * level / 100) << 24 | TINT_COLORS[color];
            }
            image = Image.createRGBImage(rgb, w, h, true);
            variants.put(key, image);
        }
    }

    // opens the id-th entry as a data stream; close() closes it
    public DataInputStream openEntry(int id) throws IOException {
        if (entry != null) {
            entry.close();
        }
        InputStream in = getClass().getResourceAsStream("/" + name + "/index.txt");
        if (in == null) {
            in = new ByteArrayInputStream(getText(id).replace('^', '\n').getBytes("UTF-8"));
        } else {
            in.close();
            in = getClass().getResourceAsStream(pathOf(id));
        }
        return entry = new DataInputStream(in);
    }

    // the id-th text of the pack
    public String getText(int id) {
        try {
            if (texts == null) {
                texts = new DialogStyle(getClass().getResourceAsStream("/" + name + "/text.txt"));
            }
            return texts.getEntry(id);
        } catch (IOException e) {
            return "";
        }
    }

    // closes the open entry and lets go of the decoded images; they are read again when asked for
    public void close() {
        try {
            if (entry != null) {
                entry.close();
            }
        } catch (IOException e) {
        }
        entry = null;
        for (int i = 0; i < cached.length; i++) {
            cachedIds[i] = -1;
            cached[i] = null;
        }
        variants.clear();
        image = null;
    }
}
