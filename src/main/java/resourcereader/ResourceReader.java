package resourcereader;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the engine's images and data files by location.
 */
public interface ResourceReader
{
    /**
     * Reads an image; the platform's image object is returned.
     */
    public Object readImage(String location) throws IOException;

    /**
     * Opens a data file for reading.
     */
    public DataInputStream openStream(String location) throws IOException;
}
