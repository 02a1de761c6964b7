package core;

import javax.microedition.m3g.Image2D;

/**
 * Interface for loading M3G images from any specified path.
 */
public interface ImageLoader
{
    /**
     * Load an image object.
     * 
     * @param path The path to the image
     * @return The loaded image
     */
    public Image2D loadImage(String path);
}
