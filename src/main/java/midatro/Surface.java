package midatro;

/**
 * Interface for surfaces that can be used as render targets.
 */
public interface Surface {
    /**
     * Draws the surface at the given position using the specified graphics context.
     * 
     * @param graphics the graphics context
     * @param x        the x-coordinate of the top-left corner
     * @param y        the y-coordinate of the top-left corner
     */
    public void draw(Object graphics, int x, int y);

    /**
     * Draws a region of the surface.
     * 
     * @param graphics the graphics context
     * @param x        the x-coordinate of the top-left corner of the region
     * @param y        the y-coordinate of the top-left corner of the region
     * @param x1       the left boundary of the region
     * @param y1       the top boundary of the region
     * @param x2       the right boundary of the region
     * @param y2       the bottom boundary of the region
     */
    public void drawRegion(Object graphics, int x, int y, int x1, int y1, int x2, int y2);

    /**
     * Returns the graphics context for this surface.
     * 
     * @return the graphics context
     */
    public Object getGraphics();

    /**
     * Returns the width of the surface.
     * 
     * @return the width
     */
    public int getWidth();

    /**
     * Returns the height of the surface.
     * 
     * @return the height
     */
    public int getHeight();
}
