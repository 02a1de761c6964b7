package controller;

/**
 * A tic-tac-toe matrix that respects 2 players
 * (first and second mark.)
 */
public class TicTacToeBoard extends CellGrid
{
    // cell position constants
    public static int NO_MOVE = -1;
    public static int TOP_LEFT = 0;
    public static int TOP_CENTER = 1;
    public static int TOP_RIGHT = 2;
    public static int MIDDLE_LEFT = 3;
    public static int CENTER = 4;
    public static int MIDDLE_RIGHT = 5;
    public static int BOTTOM_LEFT = 6;
    public static int BOTTOM_CENTER = 7;
    public static int BOTTOM_RIGHT = 8;
    public static int CELL_COUNT = 9;

    /**
     * Constructor.
     */
    public TicTacToeBoard()
    {
        // Cells are indexed row-major, 3 per row (index = row * 3 + col), so CELL_COUNT gives a
        // 3x3 board.
        super(CELL_COUNT);
    }
}
