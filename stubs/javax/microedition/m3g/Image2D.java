/*
 * Stand-in for JSR 184 (M3G), which no registry serves: only the members this project calls.
 * It renders nothing; setters keep their values.
 */
package javax.microedition.m3g;

public class Image2D {
    public static final int RGB = 99;

    private int format;
    private Object image;

    public Image2D(int format, Object image) {
        this.format = format;
        this.image = image;
    }
}
