/*
 * Starts the game once in start, then drives it only through its canvas and menu commands and
 * checks its static and instance fields after each step. Helpers press and hold keys with sleeps,
 * poll conditions against a deadline, fire soft-key commands found by reflection and read private
 * fields. All tests share one MIDlet, one record store and the game's static state, so order
 * matters. a05 resumes the save a04 leaves, and a07 reads the score a02 wrote. The b* tests set
 * fields directly and call game methods, and z10 picks Exit from the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Minigolf3D run by its frame in MicroEmulator's headless launcher, keys and commands sent to its
 * canvas as a user would press them. The a* tests follow jobs 1 to 9 in order, the b* tests the
 * rules the jobs rest on, and z10 exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Minigolf3DTest {
    /**
     * Set once in start and used by every test, so no test gets a fresh game.
     */
    private static Minigolf3D m;
    private static GameMIDlet.FrameCanvas canvas;
    /**
     * The key code the canvas gives the FIRE game action, looked up once and reused for every fire
     * press.
     */
    private static int fire;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The MIDlet may not be current when this returns, so start polls for it for up to 10 s
        // before casting.
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "Minigolf3D" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Minigolf3D, 10000);
        m = (Minigolf3D) MIDletBridge.getCurrentMIDlet();
        // All later input goes to this canvas, so the tests assume the game keeps using it.
        canvas = m.gameCanvas;
        fire = canvas.getKeyCode(Canvas.FIRE);
    }

    /**
     * Checks the condition before the deadline, so a condition that is already true passes at once
     * even with a zero timeout. It polls every 20 ms and fails with "timed out" when the time runs
     * out.
     */
    private static void waitFor(BooleanSupplier done, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The 80 ms pause after the release spaces consecutive key events apart, so two presses are
     * not merged.
     */
    private static void hold(int keyCode, long ms) throws Exception {
        canvas.keyPressed(keyCode);
        Thread.sleep(ms);
        canvas.keyReleased(keyCode);
        Thread.sleep(80);
    }

    /**
     * A 50 ms hold, so each press takes about 130 ms in all.
     */
    private static void press(int keyCode) throws Exception {
        hold(keyCode, 50);
    }

    private static void pressAction(int action) throws Exception {
        press(canvas.getKeyCode(action));
    }

    /** Presses the soft key of the canvas's command with this label. */
    private static void command(String label) throws Exception {
        // getCommands is not public on Displayable, so it is fetched by reflection. The first
        // command whose label matches is the one that fires.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(canvas)) {
            if (((Command) c).getLabel().equals(label)) {
                // Calls the canvas's own command handler as a soft-key press would, then waits 150
                // ms for the game to react.
                canvas.commandAction((Command) c, canvas);
                Thread.sleep(150);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Moves the menu selection to the row with this text and picks it. */
    private static void choose(String row) throws Exception {
        // Waits up to 5 s, since the wanted menu may still be coming up when choose is called.
        waitFor(() -> m.mode == GameMIDlet.MENU && java.util.Arrays.asList(TextPanel.rows).contains(row), 5000);
        int index = java.util.Arrays.asList(TextPanel.rows).indexOf(row);
        // This loop has no timeout of its own. It ends only when DOWN presses bring
        // Storage.selection to the row's index.
        while (Storage.selection != index) {
            pressAction(Canvas.DOWN);
        }
        press(fire);
    }

    /** In play holds fire 2.5 s, enough to hole the ball, and waits for the hole to end. */
    private static void shoot() throws Exception {
        // Waits for state 3, holds fire for 2.5 s, then waits up to 10 s for the state to leave 3.
        waitFor(() -> Minigolf3D.state == 3, 3000);
        hold(fire, 2500);
        waitFor(() -> Minigolf3D.state != 3, 10000);
    }

    /** Taps fire until the stroke count grows. */
    private static void tap() throws Exception {
        int before = Minigolf3D.strokes;
        long end = System.currentTimeMillis() + 10000;
        // Stops as soon as the stroke count changes, or without a stroke once the state leaves 3.
        // It fails with "no stroke" after 10 s.
        while (Minigolf3D.strokes == before && Minigolf3D.state == 3) {
            assertTrue("no stroke", System.currentTimeMillis() < end);
            hold(fire, 60);
            Thread.sleep(300);
        }
    }

    /** Plays on (fire through texts, full shots) until done. */
    private static void playUntil(BooleanSupplier done) throws Exception {
        // The condition is checked before any input, so playUntil(state == 3) returns without
        // shooting when the state is already 3. The loop gives up after five minutes.
        long end = System.currentTimeMillis() + 300000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (Minigolf3D.state == 3) {
                shoot();
            } else {
                press(fire);
                Thread.sleep(100);
            }
        }
    }

    private static Field declared(Object owner, String name) throws ReflectiveOperationException {
        // A Class owner means a static field of that class. Any other owner means a field of its
        // runtime class. Either way, only fields declared in that exact class are found.
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object field(Object owner, String name) {
        try {
            return declared(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so field can be called inside the BooleanSupplier lambdas given
            // to waitFor, which cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Record 1 of "HoF" holds a header string followed by five name and score pairs, as b4 reads
     * it. Skipping the header and the first name leaves the top score.
     */
    private static int topScore() throws Exception {
        DataInputStream in = Storage.openInput("HoF", 1);
        in.readUTF();
        in.readUTF();
        return in.readInt();
    }

    @Test
    public void a01StartSplashKeysThenMenuWithMusic() throws Exception {
        assertEquals(GameMIDlet.SPLASH, m.mode);
        // The loop below presses KEY_NUM1 three times. splashPhase steps 0 → 1 → 2 and ends at -1,
        // which is followed by the menu.
        waitFor(() -> (Integer) field(m, "splashPhase") == 0, 5000);
        long begin = System.currentTimeMillis();
        for (int phase = 1; phase <= 3; phase++) {
            press(Canvas.KEY_NUM1);
            final int next = phase == 3 ? -1 : phase;
            waitFor(() -> (Integer) field(m, "splashPhase") == next, 1000);
        }
        waitFor(() -> m.mode == GameMIDlet.MENU, 1000);
        // All three skips and the change to the menu must take under 2 s.
        assertTrue(System.currentTimeMillis() - begin < 2000);
        assertEquals("Minigolf 3D", TextPanel.title);
        assertArrayEquals(new String[] { "Tournament", "Practice", "Sound: on", "High scores", "Exit" }, TextPanel.rows);
        // With sound on the player reports 124. a06 sees -1 once sound is off.
        assertEquals(124, m.soundPlayer.playing);
    }

    @Test
    public void a02TournamentOfTwoOverNineHolesToTheHighScores() throws Exception {
        choose("Tournament");
        choose("Players: 2");
        // Each player's pick is two RIGHT presses then fire, which gives the slots 2 and 3 checked
        // below.
        waitFor(() -> Minigolf3D.state == 7, 5000);
        pressAction(Canvas.RIGHT);
        pressAction(Canvas.RIGHT);
        press(fire);
        waitFor(() -> m.selectedCount == 1 && !m.slotPicked, 2000);
        // The frame that ends the flash clears the keys after slotPicked turns false.
        Thread.sleep(100);
        pressAction(Canvas.RIGHT);
        pressAction(Canvas.RIGHT);
        press(fire);
        waitFor(() -> Minigolf3D.state == 11, 3000);
        assertArrayEquals(new byte[] { 2, 3 }, Minigolf3D.playerSlots);
        assertEquals("Player 1, your turn.", TextBox.lastText);
        playUntil(() -> Minigolf3D.state == 11 && Minigolf3D.playerIndex == 1);
        assertEquals("Player 2, your turn.", TextBox.lastText);
        // Row 1 is hole 1 and column 2 holds the first player's strokes, so one full shot holed
        // the ball.
        assertEquals(1, Minigolf3D.scoreTable[1][2]);
        playUntil(() -> Minigolf3D.state == 15);
        assertEquals(1, Minigolf3D.scoreTable[1][3]);
        // Columns 4 and 5 belong to the two slots no player chose, and they hold strokes even
        // though no input was sent for them.
        assertTrue(Minigolf3D.scoreTable[1][4] > 0 && Minigolf3D.scoreTable[1][5] > 0);
        playUntil(() -> Minigolf3D.state == 16);
        assertEquals(9, Minigolf3D.holeNumber);
        // Row 0, columns 6 and 7 hold the two players' point totals. The higher one must reach
        // rank 1 in the high-score table.
        int best = Math.max(Minigolf3D.scoreTable[0][6], Minigolf3D.scoreTable[0][7]);
        press(fire);
        waitFor(() -> TextBox.lastText.startsWith("High score!"), 2000);
        assertEquals("High score! " + best + " points, rank 1.", TextBox.lastText);
        press(fire);
        waitFor(() -> m.mode == GameMIDlet.MENU, 3000);
        assertEquals(best, topScore());
        // A finished tournament leaves no save record.
        assertNull(Minigolf3D.readRecord("saveData"));
    }

    @Test
    public void a03PracticeOfOneHole() throws Exception {
        choose("Practice");
        choose("Hole 3");
        // Practice sets the chosen hole number and a single player slot.
        waitFor(() -> Minigolf3D.state == 9, 5000);
        assertEquals(3, Minigolf3D.holeNumber);
        assertEquals(1, Minigolf3D.playerSlots.length);
        assertTrue(TextBox.lastText.endsWith("Hole 3 of 9."));
        playUntil(() -> Minigolf3D.state == 5);
        assertEquals(1, Minigolf3D.strokes);
        playUntil(() -> m.mode == GameMIDlet.MENU);
        // Practice also records strokes in row 3, column 2, the same layout a tournament uses.
        assertEquals(1, Minigolf3D.scoreTable[3][2 + 0]);
        assertEquals(1, Config.getValue(22));
    }

    @Test
    public void a04BackInPlaySavesTheGame() throws Exception {
        choose("Practice");
        choose("Hole 2");
        // Returns at state 3 without a shot, because playUntil checks its condition first.
        playUntil(() -> Minigolf3D.state == 3);
        tap();
        // The tap's stroke has to be over, with the state back at 3, before Back is pressed.
        waitFor(() -> Minigolf3D.state == 3, 1000);
        command("Back");
        waitFor(() -> m.mode == GameMIDlet.MENU, 3000);
        byte[] save = Minigolf3D.readRecord("saveData");
        // save[1] holds the hole number. save[14] holds 2, the gameMode a05 sees after Continue.
        assertEquals(2, save[1]);
        assertEquals(2, save[14]);
        assertNotNull(Minigolf3D.readRecord("saveData3d"));
        assertEquals("Continue", TextPanel.rows[0]);
    }

    @Test
    public void a05ContinueResumesTheSavedGame() throws Exception {
        // These values are overwritten on purpose, so the checks below pass only if Continue
        // restores them from the save.
        Minigolf3D.holeNumber = 7;
        Minigolf3D.strokes = 0;
        choose("Continue");
        // strokes 1 is the tap made in a04.
        waitFor(() -> Minigolf3D.state == 3 && Minigolf3D.strokes == 1, 5000);
        assertEquals(2, Minigolf3D.holeNumber);
        assertEquals(2, Minigolf3D.gameMode);
        // Resuming the game deletes the save record.
        assertNull(Minigolf3D.readRecord("saveData"));
        command("Back");
        waitFor(() -> m.mode == GameMIDlet.MENU, 3000);
    }

    @Test
    public void a06SoundOffAndOn() throws Exception {
        choose("Sound: on");
        // Config value 16 turns to 1 when sound goes off and back to 0 when it comes on again.
        waitFor(() -> Config.getValue(16) == 1, 2000);
        assertEquals(-1, m.soundPlayer.playing);
        choose("Sound: off");
        waitFor(() -> Config.getValue(16) == 0, 2000);
        assertEquals(124, m.soundPlayer.playing);
    }

    @Test
    public void a07HighScoresTableAndReset() throws Exception {
        choose("High scores");
        waitFor(() -> "High scores".equals(TextPanel.title) && TextPanel.lines != null, 2000);
        assertEquals(5, TextPanel.lines.length);
        assertTrue(TextPanel.lines[0].startsWith("1. "));
        // Still holds the tournament score a02 wrote, which is above 100.
        assertTrue(topScore() > 100);
        command("Reset");
        waitFor(() -> "Reset scores".equals(TextPanel.title), 2000);
        assertEquals("Reset the high scores to their defaults?", String.join(" ", TextPanel.lines));
        command("OK");
        waitFor(() -> "High scores".equals(TextPanel.title), 2000);
        // After the reset, the top score is 100.
        assertEquals(100, topScore());
        command("Back");
        waitFor(() -> "Minigolf 3D".equals(TextPanel.title), 2000);
    }

    @Test
    public void a08CheatCodeStarAndPound() throws Exception {
        choose("Practice");
        choose("Hole 1");
        playUntil(() -> Minigolf3D.state == 3);
        for (int key : new int[] { 7, 8, 6, 3, 2, 6, 4, 6 }) {
            // Digit key codes run in order from KEY_NUM0, so KEY_NUM0 + key gives each digit in
            // the sequence.
            press(Canvas.KEY_NUM0 + key);
        }
        waitFor(() -> Minigolf3D.state == 9, 2000);
        assertTrue(TextBox.lastText.endsWith("Cheats on! In play, * restarts the hole and # ends it."));
        playUntil(() -> Minigolf3D.state == 3);
        tap();
        press(Canvas.KEY_STAR);
        playUntil(() -> Minigolf3D.state == 3);
        // After the star press, the stroke count is back to 0.
        assertEquals(0, Minigolf3D.strokes);
        press(Canvas.KEY_POUND);
        // After the pound press, the state reaches 5 with perfectMode set and the stroke count at
        // 4.
        waitFor(() -> Minigolf3D.state == 5, 2000);
        assertTrue(Minigolf3D.perfectMode);
        assertEquals(4, Minigolf3D.strokes);
        command("Back");
        waitFor(() -> m.mode == GameMIDlet.MENU, 3000);
        assertNull(Minigolf3D.readRecord("saveData"));
    }

    @Test
    public void a09OverTenStrokesEndsTheTournamentHole() throws Exception {
        choose("Tournament");
        choose("Players: 1");
        playUntil(() -> Minigolf3D.state == 3);
        // Aimed away from the goal, so that no tap holes the ball.
        hold(canvas.getKeyCode(Canvas.LEFT), 2000);
        // In play each press of fire starts aiming, which shows the power bar.
        waitFor(() -> Minigolf3D.hasStarted == 0, 1000);
        // Held fire fills the power bar with the engine's charge, and the shot empties it.
        canvas.keyPressed(fire);
        // Holding fire makes powerPercent rise, and it must keep rising while fire is held.
        waitFor(() -> Minigolf3D.powerPercent > 0, 1000);
        int charged = Minigolf3D.powerPercent;
        waitFor(() -> Minigolf3D.powerPercent > charged, 1000);
        canvas.keyReleased(fire);
        // After the release, powerPercent must drop back to 0.
        waitFor(() -> Minigolf3D.powerPercent == 0, 1000);
        for (int shot = 0; shot < 2; shot++) {
            canvas.keyPressed(fire);
            // Each press must set aimingActive and stateStartTime inside keyPressed itself, before
            // any frame has run.
            assertTrue((Boolean) field(Minigolf3D.class, "aimingActive") && Minigolf3D.stateStartTime != 0);
            canvas.keyReleased(fire);
            Thread.sleep(300);
        }
        while (Minigolf3D.strokes < 11) {
            tap();
        }
        waitFor(() -> Minigolf3D.state == 5, 10000);
        assertTrue(TextBox.lastText.endsWith("11 strokes or more. The hole is over."));
        // With 11 strokes the hole is over, and the first player's points for hole 1 are 0.
        assertEquals(0, Minigolf3D.scoreTable[1][6]);
        command("Back");
        waitFor(() -> m.mode == GameMIDlet.MENU, 3000);
    }

    @Test
    public void b1ComputeScoresPointsAndPage() throws Exception {
        // Rows per page is the grid height divided by the line height, capped at 10. For example,
        // with 7 rows per page hole 8 falls on page (8 - 1) / 7 = 1.
        int rowsPerPage = Math.min(Minigolf3D.gridAreaHeight / Minigolf3D.lineHeight, 10);
        Minigolf3D.gameMode = 1;
        Minigolf3D.playerSlots = new byte[] { 2, 0 };
        Minigolf3D.scoreTable = new int[10][10];
        Minigolf3D.holeNumber = 8;
        Minigolf3D.parValue = 3;
        Minigolf3D.playerIndex = 0;
        Minigolf3D.strokes = 1;
        m.computeScores();
        // One stroke on a par-3 hole gives 200 points in column 6 + playerIndex.
        assertEquals(200, Minigolf3D.scoreTable[8][6]);
        assertEquals((8 - 1) / rowsPerPage, Minigolf3D.pageIndex);
        Minigolf3D.playerIndex = 1;
        Minigolf3D.strokes = 11;
        m.computeScores();
        assertEquals(0, Minigolf3D.scoreTable[8][7]);
        // After both tournament players, the par total in row 0, column 1 is 3, and the practice
        // call below adds 3 more.
        assertEquals(3, Minigolf3D.scoreTable[0][1]);
        assertArrayEquals(new int[] { 200, 0 }, new int[] { Minigolf3D.scoreTable[0][6], Minigolf3D.scoreTable[0][7] });
        for (int slot = 2; slot < 4; slot++) {
            int strokes = Minigolf3D.scoreTable[8][2 + slot];
            assertTrue(strokes >= 2 && strokes <= 5);
            // The points come from scoreValues[4 + strokes - par]. With par 3, 2 strokes read
            // index 3 and 5 strokes read index 6.
            assertEquals(Minigolf3D.scoreValues[4 + strokes - 3], Minigolf3D.scoreTable[8][6 + slot]);
        }
        Minigolf3D.gameMode = 2;
        Minigolf3D.playerIndex = 0;
        Minigolf3D.holeNumber = 4;
        Minigolf3D.strokes = 5;
        m.computeScores();
        // In practice, strokes are added to the running total in row 0, 1 + 5, but the hole's
        // points column stays 0.
        assertEquals(1 + 5, Minigolf3D.scoreTable[0][2]);
        assertEquals(3 + 3, Minigolf3D.scoreTable[0][1]);
        assertEquals(0, Minigolf3D.scoreTable[4][6]);
    }

    @Test
    public void b2HoleOrderPutsChosenGolfersFirst() {
        Minigolf3D.playerSlots = new byte[] { 2 };
        // The chosen slots come first in the order they were chosen, then the other slots in
        // ascending order. So {3, 1} gives 3, 1, 0, 2.
        assertArrayEquals(new int[] { 2, 0, 1, 3 }, new int[] { m.getSlotOrder(0), m.getSlotOrder(1), m.getSlotOrder(2), m.getSlotOrder(3) });
        Minigolf3D.playerSlots = new byte[] { 3, 1 };
        assertArrayEquals(new int[] { 3, 1, 0, 2 }, new int[] { m.getSlotOrder(0), m.getSlotOrder(1), m.getSlotOrder(2), m.getSlotOrder(3) });
    }

    @Test
    public void b3SaveLayoutIsReadBackByStartNewGame() throws Exception {
        byte[] data = new byte[300];
        data[0] = 1;
        data[1] = 6;
        data[3] = 2;
        data[13] = 1;
        data[14] = 1;
        data[15] = 2;
        data[20] = 3;
        data[21] = 0;
        // Cell (row 6, column 7) = 300, little-endian at 30 + (7 + 6 * 10) * 2.
        data[30 + 67 * 2] = (byte) 300;
        data[31 + 67 * 2] = (byte) (300 >> 8);
        Minigolf3D.writeRecord("saveData", data);
        // The second record is the game object's own saveState output, got by reflection.
        Minigolf3D.writeRecord("saveData3d", (byte[]) field(Minigolf3D.class, "game").getClass()
                .getMethod("saveState").invoke(field(Minigolf3D.class, "game")));
        m.loadSavedData();
        m.startNewGame();
        m.gameCanvas.hideCommand((Command) field(m, "startCommand"));
        assertEquals(6, Minigolf3D.holeNumber);
        // With this record, the game loads hole 6, player 1, gameMode 1 and slots {3, 0}.
        assertEquals(1, Minigolf3D.playerIndex);
        assertEquals(1, Minigolf3D.gameMode);
        assertArrayEquals(new byte[] { 3, 0 }, Minigolf3D.playerSlots);
        assertEquals(300, Minigolf3D.scoreTable[6][7]);
        assertEquals(3, Minigolf3D.state);
    }

    @Test
    public void b4HighScoresInsertAndRank() throws Exception {
        // Deleting the store makes init start from the default table, whose top score is 100 as
        // a07 shows.
        RecordStore.deleteRecordStore("HoF");
        m.highScores.init(m, m.menuController, m.gameCanvas);
        for (int score = 500; score >= 200; score -= 100) {
            // computeRank also stores the score. 500, 400, 300 and 200 each rank just below the
            // higher ones already in the table.
            assertEquals((600 - score) / 100, m.highScores.computeRank(0, score));
        }
        assertEquals(3, m.highScores.computeRank(0, 350));
        // 150 ranks 6th, behind five higher scores, so it falls outside the five stored rows.
        assertEquals(6, m.highScores.computeRank(0, 150));
        // A second 300 ranks 5th, below the 300 already there, so equal scores keep the earlier
        // entry ahead.
        assertEquals(5, m.highScores.computeRank(0, 300));
        DataInputStream in = Storage.openInput("HoF", 1);
        in.readUTF();
        int[] scores = new int[5];
        for (int n = 0; n < 5; n++) {
            in.readUTF();
            scores[n] = in.readInt();
        }
        assertArrayEquals(new int[] { 500, 400, 350, 300, 300 }, scores);
    }

    @Test
    public void b5TextBoxPagesAndLineBreaks() {
        javax.microedition.lcdui.Font font = Minigolf3D.font;
        String text = "one two three four five six seven eight nine ten eleven twelve";
        // Two lines inside a 1 px border and 3 px padding.
        TextBox.open(0, 0, 100, 2 * font.getHeight() + 8, 0, 1, 0);
        TextBox.setText(text);
        String[][] pages = TextBox.wrap(text, 2, 100 - 8, font);
        assertTrue(pages.length > 1);
        StringBuffer joined = new StringBuffer();
        for (String[] page : pages) {
            for (String line : page) {
                if (line != null) {
                    assertTrue(font.stringWidth(line) <= 92);
                    joined.append(joined.length() == 0 ? "" : " ").append(line);
                }
            }
        }
        // Joining the lines with single spaces gives back the text, so wrap breaks only at spaces
        // and drops them.
        assertEquals(text, joined.toString());
        for (int page = 1; page < pages.length; page++) {
            assertTrue(!TextBox.isAtEnd());
            TextBox.scroll(1);
        }
        TextBox.scroll(1);
        // isAtEnd turns true only after one more scroll past the pages-1 scrolls, and scroll(-1)
        // clears it again.
        assertTrue(TextBox.isAtEnd());
        TextBox.scroll(-1);
        assertTrue(!TextBox.isAtEnd());
        TextBox.close();
        // The Java literal holds a backslash and n, not a newline, and wrap breaks lines there.
        // Three lines on two-line pages leave null in the last slot.
        assertArrayEquals(new String[][] { { "a", "b" }, { "c", null } }, TextBox.wrap("a\\nb\\nc", 2, 100, font));
    }

    @Test
    public void b6TheWinnerIsTheLeaderWhicheverTallyPageWasShownLast() throws Exception {
        // Two tally pages; the last one shown left its own best slot, 3.
        Minigolf3D.playerSlots = new byte[] { 1 };
        Minigolf3D.scoreTable = new int[10][10];
        Minigolf3D.scoreTable[0][6] = 500;
        Minigolf3D.scoreTable[0][8] = 200;
        Minigolf3D.scoreTable[0][9] = 300;
        Minigolf3D.holeNumber = 9;
        Minigolf3D.tallyCounting = false;
        Minigolf3D.pageIndex = 1;
        declared(m, "pageCount").setInt(m, 2);
        declared(m, "bestSlot").setInt(m, 3);
        declared(m, "selectPressed").setBoolean(m, true);
        Minigolf3D.state = 15;
        m.update(0, 1000);
        assertEquals(16, Minigolf3D.state);
        // The leader has 500 points in column 6, the first position of the slot order, so the
        // winner is getSlotOrder(0) = 1 and the stale bestSlot 3 is ignored.
        assertEquals(m.getSlotOrder(0), field(m, "splashSpriteId"));
    }

    @Test
    public void z10ExitEndsTheMidlet() throws Exception {
        choose("Exit");
        // Passes once MicroEmulator no longer reports this MIDlet as current.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != m, 5000);
    }
}
