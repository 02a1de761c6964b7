package core;

/**
 * Contract for a grid of per-cell flags addressed by x and y, with a raw byte array behind it
 * through getData and setData. Nothing here fixes how out-of-range coordinates are handled, or
 * what putValue stores for a given Object; implementations decide.
 */
public interface Grid
{
    /**
     * Sets the location of the marker.
     * 
     * @param x
     *            The new x value
     * @param y
     *            The new y value
     */
    void setMarker(int x, int y);

    /**
     * Removes an entry from the grid.
     * 
     * @param index
     *            The entry ID
     */
    void removeEntry(int index);

    /**
     * Return whether the grid is empty (all values set to false).
     * 
     * @return True if empty and vice versa
     */
    boolean isEmpty();

    /**
     * Resets the flag of a cell.
     * 
     * @param x
     *            The cell's x value
     * @param y
     *            The cell's y value
     */
    void clearCellFlag(int x, int y);

    /**
     * Sets the flag of a cell.
     * 
     * @param x
     *            The cell's x value
     * @param y
     *            The cell's y value
     */
    void setCellFlag(int x, int y);

    /**
     * Toggles the flag of a cell.
     * 
     * @param x
     *            The cell's x value
     * @param y
     *            The cell's y value
     */
    void toggleCell(int x, int y);

    /**
     * Writes a value as the cell's content.
     * 
     * @param x
     *            The cell's x value
     * @param y
     *            The cell's y value
     * @param value
     *            The value to write
     */
    void putValue(int x, int y, Object value);

    /**
     * Get the raw data array of this grid.
     */
    byte[] getData();

    /**
     * Set the raw data array.
     * @param data2 the array to set
     */
    void setData(byte[] data2);

    /**
     * Gets this grid's width.
     * @return The width
     */
    int getWidth();

    /**
     * Gets this grid's height.
     * @return The height
     */
    int getHeight();

    /**
     * Returns if this grid is ready.
     * 
     * @return True if ready.
     */
    boolean isReady();
}
