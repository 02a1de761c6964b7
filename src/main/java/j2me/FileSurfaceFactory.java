/*
 * Builds each surface by loading the named image through ImageSurface's file constructor.
 */
package j2me;

import midatro.Surface;
import midatro.SurfaceFactory;

import java.io.IOException;

public class FileSurfaceFactory implements SurfaceFactory {
    public Surface createSurface(String filename) throws IOException {
        return new ImageSurface(filename);
    }
}
