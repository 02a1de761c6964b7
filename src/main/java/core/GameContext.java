package core;

import midatro.ModelLoader;
import midatro.SurfaceFactory;
import resourcereader.ResourceReader;

/**
 * Static class with information common to the whole game.
 */
public class GameContext
{
    /**
     * All game-wide state is held in plain static fields. Getters return whatever was last set, so
     * anything not yet set reads as null.
     */
    private static Object userData = null;
    private static ImageLoader imageLoader = null;
    private static SurfaceFactory surfaceFactory = null;
    private static ModelLoader sceneLoader = null;
    
    //the path to the data directory
    private static String dataPath = "/data/";
    /**
     * Default mesh folder until setMeshFolder replaces it.
     */
    private static String meshFolder = "m3g/";
    /**
     * Null until setFileExtension is called. Paths concatenated before then contain the text
     * "null" in place of the extension.
     */
    private static String fileExtension;
    private static ResourceReader resourceReader = null;
    /**
     * Defaults to 0.0f, so positions scaled before setWorldScale collapse to the origin.
     */
    private static float worldScale;
    /**
     * Defaults to 0.0f until setHeightOffset is called.
     */
    private static float heightOffset;

    /**
     * Returns the path to the engine's data directory.
     * 
     * @return The path
     */
    public static String getDataPath()
    {
        return dataPath;
    }

    /**
     * Get the image loader.
     * @return The image loader
     */
    public static ImageLoader getImageLoader()
    {
        // Returns null until setImageLoader has been called.
        return imageLoader;
    }

    /**
     * Set the game's image loader.
     * @param imageLoader The image loader
     */
    public static void setImageLoader(ImageLoader imageLoader)
    {
        GameContext.imageLoader = imageLoader;
    }

    /**
     * Set game's resource reader.
     * @param value The resource reader
     */
    public static void setResourceReader(ResourceReader value)
    {
        GameContext.resourceReader = value;
    }

    /**
     * Get the game's resource reader.
     * @return The resource reader
     */
    public static ResourceReader getResourceReader()
    {
        return resourceReader;
    }

    /**
     * Get the sceneloader.
     * @return The sceneloader
     */
    public static ModelLoader getSceneLoader()
    {
        // Returns null until setSceneLoader is called. Callers that build models dereference it
        // without checking.
        return sceneLoader;
    }

    /**
     * Set the game's scene loader.
     * @param value  The sceneloader
     */
    public static void setSceneLoader(ModelLoader value)
    {
        GameContext.sceneLoader = value;
    }

    /**
     * Get the file extension used to load models.
     * @return The file extension
     */
    public static String getFileExtension()
    {
        return fileExtension;
    }

    /**
     * Set the game's default file extension.
     * @param value The extension
     */
    public static void setFileExtension(String value)
    {
        GameContext.fileExtension = value;
    }

    /**
     * Get world's scale value.
     * @return The scale
     */
    public static float getWorldScale()
    {
        return worldScale;
    }

    /**
     * Set the scale to use in the game's world.
     * @param value The scale
     */
    public static void setWorldScale(float value)
    {
        GameContext.worldScale = value;
    }

    /**
     * Get the game's surface factory.
     * @return The surface factory
     */
    public static SurfaceFactory getSurfaceFactory()
    {
        return surfaceFactory;
    }

    /**
     * Set the game's surface factory.
     * @param value The surface factory
     */
    public static void setSurfaceFactory(SurfaceFactory value)
    {
        GameContext.surfaceFactory = value;
    }

    /**
     * Get the in-game height offset setting.
     * @return The offset as float
     */
    public static float getHeightOffset()
    {
        return heightOffset;
    }

    /**
     * Set the in-game height offset setting.
     * @param value The offset as float
     */
    public static void setHeightOffset(float value)
    {
        GameContext.heightOffset = value;
    }

    /**
     * Get the in-game mesh folder name.
     * @return The folder name
     */
    public static String getMeshFolder()
    {
        return meshFolder;
    }

    /**
     * Set the in-game mesh folder name.
     * @param value The folder name
     */
    public static void setMeshFolder(String value)
    {
        meshFolder = value;
    }

    /**
     * Get the engine's general-purpose user data.
     * @return The object stored
     */
    public static Object getUserData()
    {
        return userData;
    }

    /**
     * Set the engine's general-purpose user data.
     * @param value The object to store
     */
    public static void setUserData(Object value)
    {
        GameContext.userData = value;
    }
}
