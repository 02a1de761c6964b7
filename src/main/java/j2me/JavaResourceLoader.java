package j2me;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import resourcereader.ResourceReader;

public class JavaResourceLoader implements ResourceReader {
    /**
     * Returns null when the image cannot be read. The failure is only logged.
     */
    public Object readImage(String location) {
        Image image = null;
        System.out.println("_" + location);
        try {
            image = Image.createImage(location);
        } catch (IOException e) {
            System.out.println("Failed to read image '" + location + "'");
        }
        return image;
    }

    /**
     * Resolves the location as a class resource relative to this class.
     */
    public DataInputStream openStream(String location) {
        System.out.println("_" + location);
        return new DataInputStream(this.getClass().getResourceAsStream(location));
    }
}
