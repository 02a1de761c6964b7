package midatro;

/**
 * Interface for rendering graphics surfaces.
 */
public interface Renderer {
    /**
     * Binds a target surface to the renderer.
     * 
     * @param buffer   the buffer to use as the target
     * @param screenId the identifier of the screen
     * @param flags    the flags for binding the target surface
     */
    public void bindTarget(Object buffer, int screenId, int flags);

    /**
     * Clears the rendering surface.
     */
    public void clear();

    /**
     * Enables or disables lighting.
     * 
     * @param enable true to enable lighting, false to disable
     */
    public void setLightingEnabled(boolean enable);

    /**
     * Releases the currently bound target surface.
     */
    public void releaseTarget();

    /**
     * Sets the background color.
     * 
     * @param color the color to set as the background
     */
    public void setBackgroundColor(int color);

    /**
     * Sets the camera for rendering.
     * 
     * @param camera the camera to use
     */
    public void setCamera(Camera2 camera);

    /**
     * Marks the end of a frame.
     */
    public void endFrame();
}
