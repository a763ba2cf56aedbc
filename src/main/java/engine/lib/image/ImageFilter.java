package engine.lib.image;

import game.GameCanvas2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * Image helpers: translucent fills, images at a given opacity, and drawing of
 * images and sprite parts with the Sprite transforms on the canvas graphics.
 */
public final class ImageFilter {

    /*
     * A width x height image shaded from topColor to bottomColor (down the image when
     * vertical, else across), at alpha percent opacity.
     */
    public static Image createTranslucent(int width, int height, int topColor, int bottomColor, int alpha, boolean vertical) {
        int[] rgb = new int[width * height];
        int a = alpha * 255 / 100 << 24;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int step = vertical ? y : x;
                int steps = (vertical ? height : width) - 1;
                int color = 0;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int from = (topColor >> shift) & 0xff;
                    int to = (bottomColor >> shift) & 0xff;
                    color |= (steps > 0 ? from + (to - from) * step / steps : from) << shift;
                }
                rgb[y * width + x] = a | color;
            }
        }
        return Image.createRGBImage(rgb, width, height, true);
    }

    // a copy of image whose pixels keep alpha percent of their opacity
    public static Image withAlpha(Image image, int alpha) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = ((rgb[i] >>> 24) * alpha / 100) << 24 | (rgb[i] & 0xffffff);
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    // draws the whole image at x, y (top left) with a Sprite transform
    public static void drawTransformed(Image image, int x, int y, int transform) {
        GameCanvas2.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawRegion(Image part, int partX, int partY, int x, int y, int frameWidth, int frameHeight, int partTransform, int frameTransform) {
        drawRegion(part, partX, partY, x, y, frameWidth, frameHeight, partTransform, frameTransform, false);
    }

    /*
     * Draws one part of an animation frame: the part image sits at partX, partY in a
     * frameWidth x frameHeight frame drawn at x, y. A mirrored frame (Sprite.TRANS_MIRROR)
     * mirrors the part's place and, unless keepPart, the part itself.
     */
    public static void drawRegion(Image part, int partX, int partY, int x, int y, int frameWidth, int frameHeight, int partTransform, int frameTransform, boolean keepPart) {
        int w = part.getWidth();
        int h = part.getHeight();
        if (frameTransform == Sprite.TRANS_MIRROR) {
            partX = frameWidth - partX - (partTransform >= 4 ? h : w);
            if (!keepPart) {
                // mirroring after a transform: the rotations turn the other way
                partTransform = partTransform < 4 ? partTransform ^ 2 : partTransform ^ 1;
            }
        }
        GameCanvas2.graphics.drawRegion(part, 0, 0, w, h, partTransform, x + partX, y + partY, Graphics.TOP | Graphics.LEFT);
    }
}
