package controller;

/**
 * This class represents a simple grid of cells.
 * 
 */
public class CellGrid
{
    /**
     * Each byte is one cell state. Callers read only 0 and 2 as marks, and 3 as the empty state.
     */
    private byte[] cells;
    /*
     * Each cell holds one of the states 0 to 3.
     * 3 is the initial state.
     */

    /**
     * Constructor.
     * 
     * @param cellCount How many cells
     */
    public CellGrid(int cellCount)
    {
        cells = new byte[cellCount];

        // A new grid starts with every cell in state 3, the same state reset() restores.
        for (int i = 0; i < cellCount; i++)
            cells[i] = 3;
    }

    /**
     * Resets all the cells to 3.
     */
    public void reset()
    {
        for (int i = 0; i < cells.length; i++)
            cells[i] = 3;
    }

    /**
     * Is the cell second type?
     * 
     * @param col The cell's column
     * @return True if second
     */
    public boolean isSecondMark(int col)
    {
        // Indices out of range are not an error here; they always read as unmarked.
        if (isValidIndex(col))
            return cells[col] == 2;

        return false;
    }

    /**
     * Is the cell first type?
     * 
     * @param col The cell's column
     * @return True if first
     */
    public boolean isFirstMark(int col)
    {
        if (isValidIndex(col))
            return cells[col] == 0;

        return false;
    }

    /**
     * Sets the cell back to state 3 if it is in state 1.
     * 
     * @param index The cell's column
     * @return True if the cell was in state 1
     */
    public boolean takeFirstMark(int index)
    {
        if (isValidIndex(index))
        {
            // The old state is captured before the write so the return value reports what was
            // there.
            boolean wasFirst = cells[index] == 1;
            if (cells[index] == 1)
                cells[index] = 3;
            return wasFirst;
        }
        return false;
    }

    /**
     * Cycles through the cell types from first to second.
     * 
     * @param index The cell's column
     */
    public void cycleForward(int index)
    {
        // The index is resolved before validation, so a subclass remap is range-checked too.
        index = resolveIndex(index);
        if (isValidIndex(index))
        {
            // From 1 or 3 a cell becomes 0; from 0 or 2 it becomes 2. Two calls from empty
            // therefore go 3 -> 0 -> 2.
            if (cells[index] == 1 || cells[index] == 3)
                cells[index] = 0;
            else if (cells[index] == 0 || cells[index] == 2)
                cells[index] = 2;
        }
    }

    /**
     * Resolves the index of a cell.
     * 
     * @param index The index to resolve
     * @return The resolved index
     */
    protected int resolveIndex(int index)
    {
        // Identity by default. Subclasses override this to map a caller's index onto a cell.
        return index;
    }

    /**
     * Cycles through the cell types from second to first.
     * 
     * @param index The cell's column
     */
    public void cycleBackward(int index)
    {
        index = resolveIndex(index);

        if (isValidIndex(index))
        {
            // From 0 or 2 a cell becomes 1; from 1 or 3 it becomes 3. Two calls from a mark
            // therefore go 0 -> 1 -> 3.
            if (cells[index] == 0 || cells[index] == 2)
                cells[index] = 1;
            else if (cells[index] == 1 || cells[index] == 3)
                cells[index] = 3;
        }
    }

    /**
     * Is the column within the grid?
     * 
     * @param col The cell column
     * @return True if valid
     */
    private boolean isValidIndex(int col)
    {
        return (col >= 0 && col < cells.length);
    }
}
