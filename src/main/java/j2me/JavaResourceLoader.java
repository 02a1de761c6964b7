package j2me;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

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
     * Resolves the location as a class resource relative to this class. Returns null when there
     * is no such resource.
     */
    public DataInputStream openStream(String location) {
        System.out.println("_" + location);
        InputStream stream = this.getClass().getResourceAsStream(location);
        return (stream == null) ? null : new DataInputStream(stream);
    }
}
