/*
 * Keeps a five-place high score table for each level column, stores it in the record store "HoF",
 * and runs the screens that list levels, show a table, confirm a reset and ask for a name. Callers
 * request a screen by setting the state field through showLevels or computeRank. update treats any
 * nonzero state as a pending transition: it rebuilds the text panel and commands in
 * refreshCommands, then clears state to 0. Commands and keys either copy nextState into state or
 * set goBackPending, and update resolves goBackPending through goBack using lastState. An exit is
 * reported by setting action, which dispatchPending passes to the view once.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScoreScreen implements Screen, CommandListener {
    /**
     * Requested screen: 0 means nothing is pending, 1 is the reset prompt, 2 a score table, 4 the
     * table after computeRank, 5 the level list and 6 name entry, while -1 and -2 leave through
     * action.
     */
    private int state;
    /**
     * Column of scores and nameTexts being shown or updated, one column per entry of ids.
     */
    private int slot;
    private Display display;
    /**
     * Indexed [row][column]. Rows 0 to 4 are the listed places, highest first. Row 5 receives the
     * entry pushed off the list and is never saved.
     */
    private String[][] nameTexts = null;
    private int[][] scores = null;
    private String name;
    private int score;
    private int rank;
    private GameMIDlet app;
    private GameView view;
    /**
     * Set by OK commands and by select in the level list; the next update runs goBack instead of
     * ticking the view.
     */
    private boolean goBackPending;
    private Command[] cmd;
    /**
     * Screen last built by refreshCommands, kept after state returns to 0 so goBack and
     * onKeyPressed know what is showing.
     */
    private int lastState;
    /**
     * 1 or 2 once the screen has asked to exit through state -1 or -2; it is cleared after
     * dispatchPending hands it to the view.
     */
    private int action = 0;
    private static CommandHandler cmds;
    /**
     * Where a BACK or CANCEL command leads from the current screen.
     */
    private int nextState;
    /**
     * True from computeRank until the next buildScoreText, which adds the rank heading only while
     * it is set.
     */
    private static boolean newScore = false;
    private static boolean init = false;
    /**
     * Level text ids from loadLevels; their count fixes the number of columns in both tables.
     */
    private static int[] ids;
    private TextField nameText;
    private Form enterName;
    private static Command okCmd = null;
    private static Command backCmd = null;
    private static Command resetCmd = null;

    /**
     * Walks up from fifth place, moving each beaten entry down one row, and stores the score just
     * below the first entry it does not beat, so ties go below. With 500,400,300,200,100 and 350,
     * rows 4 to 2 move down, 350 lands in row 2 and 100 ends in row 5. A score that does not beat
     * row 4 goes to row 5 and is not listed.
     */
    private void insertScore(int score, String name) {
        boolean wasSet = false;
        for (int i = 4; i >= 0; i--) {
            if (score > this.scores[i][this.slot] && !wasSet) {
                this.scores[i + 1][this.slot] = this.scores[i][this.slot];
                this.nameTexts[i + 1][this.slot] = this.nameTexts[i][this.slot];
                // Beating row 0 leaves no higher place, so the new entry takes the top.
                if (i == 0) {
                    this.scores[i][this.slot] = score;
                    this.nameTexts[i][this.slot] = name;
                    wasSet = true;
                }
            }
            if (score <= this.scores[i][this.slot] && !wasSet) {
                this.scores[i + 1][this.slot] = score;
                this.nameTexts[i + 1][this.slot] = name;
                wasSet = true;
            }
        }
        // Every insert rewrites the whole store.
        saveScores();
    }

    /**
     * Deleting the store makes init seed fresh defaults; if the delete fails, init loads the old
     * scores again.
     */
    private void resetScores() {
        try {
            RecordStore.deleteRecordStore("HoF");
        } catch (Exception exception) {
        }
        init(this.app, this.view, cmds);
    }

    /**
     * Writes the name, then, for each column, its five rows as a UTF name followed by an int
     * score. loadScores must read in exactly this order. Row 5 is not written.
     */
    private void saveScores() {
        try {
            DataOutputStream os = Storage.openOutput("HoF", 1);
            os.writeUTF(this.name);
            for (int m = 0; m < ids.length; m++) {
                for (int n = 0; n < 5; n++) {
                    os.writeUTF(this.nameTexts[n][m]);
                    os.writeInt(this.scores[n][m]);
                }
            }
            os.close();
            Storage.closeStreams();
        } catch (Exception exception) {
        }
    }

    /**
     * A failure part way leaves the entries read so far loaded and the rest at their previous
     * values.
     */
    private void loadScores() {
        try {
            DataInputStream is = Storage.openInput("HoF", 1);
            this.name = is.readUTF();
            for (int m = 0; m < ids.length; m++) {
                for (int n = 0; n < 5; n++) {
                    this.nameTexts[n][m] = is.readUTF();
                    this.scores[n][m] = is.readInt();
                }
            }
            is.close();
            Storage.closeStreams();
        } catch (Exception exception) {
        }
    }

    // Formats the score after the pattern: letters pad with leading zeros, other characters are inserted
    private static String formatScore(int score) {
        char[] pattern = "S".toCharArray();
        int inserted = 0;
        String digits = Integer.toString(score);
        StringBuffer strBuf = new StringBuffer(digits);
        for (int i = pattern.length - 1; i >= 0; i--) {
            if ((pattern[i] >= 'a' && pattern[i] <= 'z') || (pattern[i] >= 'A' && pattern[i] <= 'Z')) {
                // Positions are counted from the right. With the one-letter pattern that count is
                // 0, so no zero is added and 1234 yields "1234".
                if (pattern.length - i - 1 > strBuf.length()) {
                    strBuf.insert(0, "0");
                    inserted++;
                }
            } else {
                inserted++;
                strBuf.insert(digits.length() - (pattern.length - i - 1), pattern[i]);
            }
        }
        return strBuf.toString();
    }

    /**
     * Heads the table with text 89 and the rank when the last computeRank placed the score, or
     * text 90 and 5 when it did not. It then lists five rows as "place. name score", with a
     * backslash-n sequence between rows but none after the last.
     */
    private String buildScoreText() {
        StringBuffer sb = new StringBuffer();
        if (this.rank <= 5 && newScore) {
            sb.append(ResourceReader.getText(89));
            sb.append(this.rank).append("\\n");
        } else if (newScore) {
            sb.append(ResourceReader.getText(90));
            sb.append(5).append("\\n");
        }
        for (int n = 0; n < 5; n++) {
            sb.append(n + 1).append(". ").append(this.nameTexts[n][this.slot]).append(" ")
                    .append(formatScore(this.scores[n][this.slot]));
            if (n < 4) {
                sb.append("\\n");
            }
        }
        // Clearing here shows the heading only on the first display after a new score.
        newScore = false;
        //  Display string
        return sb.toString();
    }

    /**
     * Must run before the other methods, because it sizes both tables from the level count. It
     * then loads the saved store, or, when opening the store yields no stream, seeds every column
     * with five blank names scoring 100 and saves them.
     */
    public void init(GameMIDlet midlet, GameView view, CommandHandler handler) {
        cmds = handler;
        this.app = midlet;
        this.view = view;
        this.display = Display.getDisplay(midlet);
        ids = this.app.loadLevels();
        this.nameTexts = new String[6][ids.length];
        this.scores = new int[6][ids.length];
        try {
            DataInputStream is = Storage.openInput("HoF", 1);
            if (is != null) {
                is.close();
                Storage.closeStreams();
                loadScores();
            } else {
                Storage.closeStreams();
                this.name = " ";
                int startScore = 100;
                for (int m = 0; m < ids.length; m++) {
                    for (int n = 0; n < 5; n++) {
                        this.nameTexts[n][m] = " ";
                        this.scores[n][m] = startScore;
                    }
                }
                saveScores();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * The level list appears on the next update, or the only table if there is a single level.
     */
    public void showLevels() {
        newScore = false;
        this.state = 5;
    }

    /**
     * rank is 6 minus the number of listed scores beaten, so with 500,400,300,200,100 a score of
     * 350 gives 3. Only a score above the fifth entry is inserted, with a blank name. level must
     * be a valid column.
     */
    public int computeRank(int level, int score) {
        newScore = true;
        this.rank = 6;
        this.score = score;
        this.slot = level;
        // The rank is counted against the rows before insertScore changes them.
        if (this.score > this.scores[4][level]) {
            for (int n = 4; n >= 0; n--) {
                if (score > this.scores[n][this.slot]) {
                    this.rank--;
                }
            }
            insertScore(this.score, " ");
            this.state = 4;
        } else {
            this.state = 4;
        }
        return this.rank;
    }

    public void onResume() {
    }

    /**
     * Hides the previous commands, builds the panel and command pair for the current state,
     * records lastState and shows the new commands. Only update calls it, and only while state is
     * nonzero.
     */
    private void refreshCommands() {
        if (this.cmd != null) {
            for (int i = 0; i < this.cmd.length; i++) {
                cmds.hideCommand(this.cmd[i]);
            }
            this.cmd = null;
        }
        if (this.state == 5) {
            if (ids.length != 1) {
                int count = ids.length;
                this.view.setMenu(0, count);
                TextPanel.setLayout(count, null, 94, 0, 0, 0, -1, -1);
                for (int n = 0; n < ids.length; n++) {
                    TextPanel.setRow(n, null, ResourceReader.getText(ids[n]), 0);
                }
                this.nextState = -2;
                okCmd = new Command(ResourceReader.getText(5), Command.OK, 1);
                backCmd = new Command(ResourceReader.getText(7), Command.BACK, 1);
                this.cmd = new Command[2];
                this.cmd[0] = okCmd;
                this.cmd[1] = backCmd;
            } else {
                // With one level the list is skipped, and a nested call builds the only column as
                // state 2.
                this.slot = 0;
                this.state = 2;
                refreshCommands();
            }
        } else if (this.state == 1) {
            this.view.setMenu(1, 1);
            TextPanel.setLayout(null, 95, 0, 0, 0, -1, -1);
            TextPanel.setText(ResourceReader.getText(98));
            okCmd = new Command(ResourceReader.getText(6), Command.OK, 1);
            backCmd = new Command(ResourceReader.getText(7), Command.BACK, 1);
            this.cmd = new Command[2];
            this.cmd[0] = okCmd;
            this.cmd[1] = backCmd;
            // In the reset prompt OK sets goBackPending; goBack, with lastState 1, then resets the
            // scores.
            this.nextState = 2;
        } else {
            if (this.state == 2) {
                this.nextState = -2;
                this.view.setMenu(1, 1);
                TextPanel.setLayout(null, ids[this.slot], 0, 0, 0, -1, -1);
                TextPanel.setText(buildScoreText());
                backCmd = new Command(ResourceReader.getText(7), Command.BACK, 1);
                resetCmd = new Command(ResourceReader.getText(93), Command.OK, 1);
                this.cmd = new Command[2];
                this.cmd[0] = resetCmd;
                this.cmd[1] = backCmd;
            } else {
                if (this.state == 4) {
                    this.nextState = -2;
                    this.view.setMenu(1, 1);
                    TextPanel.setLayout(null, ids[this.slot], 0, 0, 0, -1, -1);
                    TextPanel.setText(buildScoreText());
                    resetCmd = new Command(ResourceReader.getText(93), Command.OK, 1);
                    // Typed BACK, so it leaves by nextState, while resetCmd (OK) goes through
                    // goBack to the reset prompt.
                    okCmd = new Command(ResourceReader.getText(6), Command.BACK, 1);
                    this.cmd = new Command[2];
                    this.cmd[0] = resetCmd;
                    this.cmd[1] = okCmd;
                } else {
                    if (this.state == 6) {
                        // Name entry replaces the canvas with a Form whose OK command goes to
                        // commandAction.
                        this.enterName = new Form(ResourceReader.getText(96));
                        this.nameText =
                                new TextField(ResourceReader.getText(97), this.name, 10, TextField.ANY);
                        this.enterName.append(this.nameText);
                        okCmd = new Command(ResourceReader.getText(6), Command.OK, 1);
                        this.enterName.addCommand(okCmd);
                        this.enterName.setCommandListener(this);
                        cmds.setBusy(false);
                        this.display.setCurrent(this.enterName);
                    }
                }
            }
        }
        // From a table, BACK returns to the level list when there are several levels; otherwise it
        // leaves the screen through state -2.
        if (this.state == 2) {
            if (ids.length != 1) {
                this.nextState = 5;
            } else {
                this.nextState = -2;
            }
        }
        // Exit states become an action for dispatchPending instead of a screen.
        if (this.state == -2) this.action = 2;
        if (this.state == -1) this.action = 1;
        this.lastState = this.state;
        if (this.cmd != null) {
            for (int i = 0; i < this.cmd.length; i++) {
                cmds.showCommand(this.cmd[i], null);
            }
        }
    }

    /**
     * Picks the next screen from lastState. A table leads to the reset prompt. The level list
     * opens the column at Storage.selection. The reset prompt, or any other state, resets the
     * scores and shows the table of the current slot.
     */
    public void goBack() {
        int oldIndex = Storage.selection;
        switch (this.lastState) {
            case 2:
            case 4:
                this.state = 1;
                break;
            case 5:
                this.slot = oldIndex;
                this.state = 2;
                break;
            default:
                //  Reset scores
                resetScores();
                this.state = 2;
                break;
        }
    }

    public void onPause() {
    }

    public void commandAction(Command command, Displayable disp) {
    }

    @Override
    public void update(int unused, int now) {
        // Commands are rebuilt once per transition; state 0 keeps the current screen.
        if (this.state != 0) {
            refreshCommands();
            this.state = 0;
        }
        if (this.goBackPending) {
            goBack();
            this.goBackPending = false;
        } else
            this.view.onTick(unused, now);
    }

    @Override
    public void paint(Graphics g, boolean refresh) {
        TextPanel.draw(g);
    }

    @Override
    public void dispatchPending() {
        if (this.action != 0) {
            this.view.runAction(this.action);
            this.action = 0;
        }
    }

    @Override
    public void onKeyPressed(int scanCode, int mappedKey) {
        // Select acts only in the level list and does nothing elsewhere; every other key goes to
        // the view.
        if (scanCode == Canvas.KEY_NUM5 || mappedKey == Canvas.FIRE) {
            if (this.lastState == 5) {
                this.goBackPending = true;
            }
        } else {
            this.view.onKey(scanCode, mappedKey);
        }
    }

    public void onKeyReleased(int scanCode, int mappedKey) {
    }

    public void onPointerEvent(int x, int y) {
    }

    /**
     * Ignores commands outside the current pair. BACK or CANCEL takes nextState, which the next
     * update applies; OK defers to goBack.
     */
    public void onCommand(Command event) {
        for (int i = 0; i < this.cmd.length; i++) {
            if (event == this.cmd[i]) {
                if (event.getCommandType() == Command.BACK || event.getCommandType() == Command.CANCEL) {
                    this.state = this.nextState;
                } else if (event.getCommandType() == Command.OK) {
                    this.goBackPending = true;
                }
            }
        }
    }
}
