import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The menu controller: the main menu and its two choosers as TextPanel lists, and the screen
 * mode (list or page of text) that up and down act on for every menu screen.
 */
public class GameView implements Screen {
    private static final int CONTINUE = 0;
    private static final int TOURNAMENT = 1;
    private static final int PRACTICE = 2;
    private static final int SOUND = 3;
    private static final int HIGH_SCORES = 4;
    private static final int EXIT = 5;
    /**
     * The lists: the main menu, players 1 to 4, holes 1 to 9.
     */
    private static final int MAIN = 0;
    private static final int PLAYERS = 1;
    private static final int HOLES = 2;
    private GameMIDlet app;
    private int mode;
    private int rows;
    private int list;
    private int[] items;
    private boolean chosen = false;
    private boolean back = false;
    private Command backCmd;

    public GameView(GameMIDlet midlet) {
        this.app = midlet;
        TextPanel.width = midlet.screenWidth;
        TextPanel.height = midlet.screenHeight;
        this.backCmd = new Command(ResourceReader.getText(7), Command.BACK, 1);
    }

    /**
     * Shows the main menu: reason 0 at the start, 1 after a game ended, 2 after a pause.
     */
    public void open(int reason) {
        showMain(CONTINUE);
        this.app.screen = this;
        this.app.mode = GameMIDlet.MENU;
    }

    /**
     * Shows the main menu with the row of item selected.
     */
    private void showMain(int item) {
        this.list = MAIN;
        this.app.gameCanvas.hideCommand(this.backCmd);
        // Continue is offered only while there is a save (Config 22 = 0).
        int first = Config.getValue(22) == 0 ? CONTINUE : TOURNAMENT;
        this.items = new int[EXIT - first + 1];
        setMenu(0, this.items.length);
        TextPanel.setLayout(this.items.length, null, 17, 0, 0, Math.max(item - first, 0), -1, -1);
        for (int n = 0; n < this.items.length; n++) {
            this.items[n] = first + n;
            int textId = 8 + this.items[n];
            if (this.items[n] == SOUND) {
                textId = 11 + Config.getValue(16);
            } else if (this.items[n] > SOUND) {
                textId++;
            }
            TextPanel.setRow(n, null, ResourceReader.getText(textId), 0);
        }
    }

    /**
     * A chooser of count numbered rows, each row the text rowId with its number.
     */
    private void showChooser(int which, int titleId, int rowId, int count) {
        this.list = which;
        setMenu(0, count);
        TextPanel.setLayout(count, null, titleId, 0, 0, 0, -1, -1);
        for (int n = 0; n < count; n++) {
            TextPanel.setRow(n, null, ResourceReader.getTextWithArgs(rowId, new String[] { "" + (n + 1) }), 0);
        }
        this.app.gameCanvas.showCommand(this.backCmd, null);
    }

    /**
     * mode 0 is a list of rows rows, mode 1 a page of text.
     */
    public void setMenu(int mode, int rows) {
        this.mode = mode;
        this.rows = rows;
    }

    /**
     * Runs the row chosen since the last tick.
     */
    public void onTick(int unused, int now) {
        if (this.back) {
            this.back = false;
            showMain(this.list == PLAYERS ? TOURNAMENT : PRACTICE);
        }
        if (!this.chosen) {
            return;
        }
        this.chosen = false;
        int row = Storage.selection;
        if (this.list == PLAYERS) {
            newGame(1, 1, row + 1);
        } else if (this.list == HOLES) {
            newGame(2, row + 1, 1);
        } else {
            runItem(this.items[row]);
        }
    }

    private void runItem(int item) {
        switch (item) {
            case CONTINUE:
                // A pause in this session left the game in the record stores only.
                this.app.loadSavedData();
                Config.setValue(23, 1);
                this.app.play();
                break;
            case TOURNAMENT:
                showChooser(PLAYERS, 9, 15, 4);
                break;
            case PRACTICE:
                showChooser(HOLES, 10, 16, 9);
                break;
            case SOUND:
                Config.setValue(16, 1 - Config.getValue(16));
                this.app.updateSound();
                showMain(SOUND);
                break;
            case HIGH_SCORES:
                this.app.screen = this.app.highScores;
                this.app.highScores.showLevels();
                break;
            case EXIT:
                this.app.exit();
                break;
        }
    }

    private void newGame(int gameMode, int hole, int players) {
        this.app.gameCanvas.hideCommand(this.backCmd);
        Config.setValue(26, gameMode);
        Config.setValue(27, 1);
        Config.setValue(30, hole);
        Config.setValue(40, players);
        Config.setValue(23, 0);
        this.app.play();
    }

    /**
     * Up and down move the selection in a list or scroll a page of text.
     */
    public void onKey(int keyCode, int gameAction) {
        int direction = 0;
        if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            direction = -1;
        } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            direction = 1;
        }
        if (this.mode == 1) {
            TextPanel.scroll(direction);
        } else if (this.rows > 0) {
            Storage.selection = (Storage.selection + direction + this.rows) % this.rows;
        }
    }

    /**
     * 2 goes back to the main menu.
     */
    public void runAction(int action) {
        if (action == 2) {
            open(0);
        }
    }

    public void update(int unused, int now) {
        onTick(unused, now);
    }

    public void paint(Graphics g, boolean refresh) {
        TextPanel.draw(g);
    }

    public void dispatchPending() {
    }

    public void onKeyPressed(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            this.chosen = true;
        } else {
            onKey(keyCode, gameAction);
        }
    }

    public void onKeyReleased(int keyCode, int gameAction) {
    }

    public void onPointerEvent(int x, int y) {
    }

    public void onCommand(Command command) {
        if (command == this.backCmd) {
            this.back = true;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
