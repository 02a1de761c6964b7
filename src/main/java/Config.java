/**
 * The settings table, one int per id, kept in memory. Ids in use: 16 sound (0 on, 1 off), 19
 * language, 22 no save to continue (1), 23 continue (1) or new game (0), 26 game mode (1
 * tournament, 2 practice), 27 course, 30 hole, 40 players.
 */
public class Config {
    /**
     * Set once the background behind a panel or box has been painted, so the panel is painted in
     * full; the frame passes it to Screen.paint and clears it.
     */
    public static boolean redrawRequested = false;
    /**
     * True while a TextBox is open over the view.
     */
    public static boolean overlayActive = false;
    private static int[] values = new int[50];

    public static int getValue(int id) {
        return values[id];
    }

    public static void setValue(int id, int value) {
        values[id] = value;
    }
}
