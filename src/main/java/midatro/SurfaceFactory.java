package midatro;

import java.io.IOException;

/**
 * Interface for surface factory.
 * 
 * This interface is used to create surfaces from image files.
 */
public interface SurfaceFactory {
    /**
     * Creates a surface from an image file.
     * 
     * @param filename the name of the image file
     * @return the surface created from the image file
     * @throws java.io.IOException if the file cannot be read
     */
    public Surface createSurface(String filename) throws IOException;
}
