/*
 * Surface backed by an MIDP Image. One constructor makes a blank image of a given size, and the
 * other loads one through the shared resource reader. Every draw anchors the image at the
 * top-left.
 */
package j2me;

import core.GameContext;
import midatro.Surface;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageSurface implements Surface {
    private Image image;

    public ImageSurface(int width, int height) {
        image = Image.createImage(width, height);
    }

    public ImageSurface(String filename) throws IOException {
        image = (Image) GameContext.getResourceReader().readImage(filename);
    }

    public void draw(Object upcastGraphics, int x, int y) {
        ((Graphics) upcastGraphics).drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Converts corner coordinates to a size: x1 of 10 and x2 of 30 copy a region 20 pixels wide,
     * drawn untransformed at x, y.
     */
    public void drawRegion(Object upcastGraphics, int x, int y, int x1, int y1, int x2, int y2) {
        ((Graphics) upcastGraphics).drawRegion(image, x1, y1, x2 - x1, y2 - y1, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public Object getGraphics() {
        return image.getGraphics();
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
