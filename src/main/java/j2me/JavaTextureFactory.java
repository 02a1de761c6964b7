/*
 * Loads images through the shared resource reader and wraps them as RGB Image2D objects for M3G
 * textures.
 */
package j2me;

import core.GameContext;
import core.ImageLoader;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

public class JavaTextureFactory implements ImageLoader {
    private Image readImage(String filename) {
        try {
            return (Image) GameContext.getResourceReader().readImage(filename);
        } catch (Exception e) {
            // Any failure, including a failed cast, yields null.
            return null;
        }
    }

    public Image2D loadImage(String filename) {
        return new Image2D(Image2D.RGB, readImage(filename));
    }
}
