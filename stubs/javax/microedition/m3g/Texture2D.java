/*
 * Stand-in for JSR 184 (M3G), which no registry serves: only the members this project calls.
 * It renders nothing; setters keep their values.
 */
package javax.microedition.m3g;

public class Texture2D {
    private Image2D image;

    public Texture2D(Image2D image) {
        this.image = image;
    }
}
