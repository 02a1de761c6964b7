/*
 * Runs the whole application on one thread: run plays the splash until updateSplash returns false,
 * swaps the title images for the game's resources, opens the menu, then loops, each pass updating
 * either the current Screen or the GameHandler, painting one frame through the canvas and
 * dispatching what that pass queued. The mode field, switched by play and GameView.open, decides
 * where painting, keys, pointer events and commands go.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's frame. One thread runs the splash, then the menu (the current Screen over paintIdle)
 * or the game (the GameHandler), one update and one painted frame at a time. Keys, commands and
 * pointer events go to the Screen in menu mode and to the handler in game mode.
 */
public abstract class GameMIDlet extends MIDlet implements Runnable {
    /**
     * Every canvas callback branches on these three values of mode.
     */
    static final int SPLASH = 0;
    static final int MENU = 1;
    static final int GAME = 2;
    /**
     * About 60 frames a second.
     */
    private static final int FRAME_TIME = 16;
    protected int screenWidth;
    protected int screenHeight;
    protected SoundPlayer soundPlayer;
    protected FrameCanvas gameCanvas;
    protected GameView menuController;
    protected HighScoreScreen highScores;
    /**
     * SPLASH, MENU or GAME.
     */
    int mode = SPLASH;
    /**
     * The screen shown in menu mode.
     */
    Screen screen;
    private GameHandler handler;
    /**
     * Null until the first startApp; later startApp calls resume instead of starting a second
     * loop.
     */
    private Thread thread = null;
    /**
     * Cleared by destroyApp; both loops in run test it each pass, so the thread ends after its
     * current frame.
     */
    private boolean running = false;
    /**
     * now() counts milliseconds from here; the int cast wraps after about 24.8 days (2^31 ms).
     */
    private long startTime;

    protected GameMIDlet() {
        // Must come first: GameView's constructor reads text 7 for its Back command.
        ResourceReader.init();
        // The subclass must implement GameHandler itself, or this cast throws ClassCastException
        // during construction.
        this.handler = (GameHandler) this;
        this.gameCanvas = new FrameCanvas();
        // Read before GameView is built, since its constructor copies them into TextPanel.
        this.screenWidth = this.gameCanvas.getWidth();
        this.screenHeight = this.gameCanvas.getHeight();
        this.soundPlayer = new SoundPlayer();
        this.menuController = new GameView(this);
        this.screen = this.menuController;
        this.highScores = new HighScoreScreen();
        this.highScores.init(this, this.menuController, this.gameCanvas);
    }

    protected abstract void onShow();

    protected abstract void initResources();

    protected abstract void enterMenu();

    protected abstract void onExit();

    protected abstract void onResume();

    protected abstract void loadSavedData();

    protected abstract void loadTitleImages();

    protected abstract void releaseTitleImages();

    protected abstract boolean updateSplash(int unused, int now);

    protected abstract void paintSplash(Graphics graphics);

    protected abstract void updateSound();

    protected abstract void handlePointer(int x, int y);

    protected abstract void paintIdle(Graphics graphics);

    /**
     * Paints one frame now.
     */
    protected void updateLoadingBar() {
        // serviceRepaints blocks until paint has run, so each frame is fully painted before
        // frame() measures the time left.
        this.gameCanvas.repaint();
        this.gameCanvas.serviceRepaints();
    }

    /**
     * The text ids of the high-score tables: one table.
     */
    public int[] loadLevels() {
        return new int[] { 91 };
    }

    /**
     * Leaves the menu for the game.
     */
    void play() {
        this.mode = GAME;
        this.handler.startGame();
    }

    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void startApp() {
        // First call: show the canvas and start the loop; later calls come back from pauseApp.
        if (this.thread == null) {
            this.running = true;
            Display.getDisplay(this).setCurrent(this.gameCanvas);
            this.thread = new Thread(this);
            this.thread.start();
            return;
        }
        if (this.mode == GAME) {
            onResume();
        } else {
            this.screen.onResume();
        }
        Display.getDisplay(this).setCurrent(this.gameCanvas);
    }

    /**
     * A game is left the way the Back command leaves it, at the next frame.
     */
    public void pauseApp() {
        if (this.mode == GAME) {
            onExit();
        } else {
            this.screen.onPause();
        }
    }

    public void destroyApp(boolean unconditional) {
        this.running = false;
        this.soundPlayer.stopAll();
    }

    private int now() {
        return (int) (System.currentTimeMillis() - this.startTime);
    }

    public void run() {
        this.startTime = System.currentTimeMillis();
        loadTitleImages();
        // Each splash pass gets the milliseconds since run began; a false return ends the splash.
        while (this.running && updateSplash(0, now())) {
            frame();
        }
        releaseTitleImages();
        initResources();
        enterMenu();
        // open(0) sets mode to MENU, so the loop below starts in menu mode.
        this.menuController.open(0);
        while (this.running) {
            try {
                if (this.mode == GAME) {
                    this.handler.update(0, now());
                    frame();
                    this.handler.processPendingAction();
                } else {
                    // Kept in a local because update may switch the screen (GameView.runItem sets
                    // the high-score screen), and dispatchPending must go to the screen that was
                    // updated.
                    Screen shown = this.screen;
                    shown.update(0, now());
                    frame();
                    shown.dispatchPending();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Paints a frame and waits out the rest of the frame's time.
     */
    private void frame() {
        long begin = System.currentTimeMillis();
        updateLoadingBar();
        // If painting took 10 ms, the thread sleeps 6; if it took 20, left is -4 and it sleeps 1,
        // so the thread always yields.
        long left = FRAME_TIME - (System.currentTimeMillis() - begin);
        try {
            Thread.sleep(left > 1 ? left : 1);
        } catch (InterruptedException exception) {
        }
    }

    /**
     * The canvas everything is painted on.
     */
    class FrameCanvas extends Canvas implements CommandHandler, CommandListener {
        /**
         * Set through setBusy; drops key presses, repeats and releases, but not pointer events or
         * commands.
         */
        private boolean busy = false;

        FrameCanvas() {
            setCommandListener(this);
        }

        protected void paint(Graphics g) {
            if (mode == SPLASH) {
                paintSplash(g);
            } else if (mode == GAME) {
                handler.paint(g, false);
            } else {
                paintIdle(g);
                // The flag forces a full panel repaint for this one frame only, then is cleared.
                screen.paint(g, Config.redrawRequested);
                Config.redrawRequested = false;
            }
        }

        protected void showNotify() {
            onShow();
        }

        protected void keyPressed(int keyCode) {
            if (this.busy) {
                return;
            }
            // Any mode but MENU, SPLASH included, takes the else branch and reaches the handler.
            if (mode == MENU) {
                screen.onKeyPressed(keyCode, getGameAction(keyCode));
            } else {
                handler.keyPressed(keyCode, getGameAction(keyCode));
            }
        }

        /**
         * Repeats reach only the game; the menu never sees them.
         */
        protected void keyRepeated(int keyCode) {
            if (mode == GAME && !this.busy) {
                handler.keyRepeated(keyCode, getGameAction(keyCode));
            }
        }

        protected void keyReleased(int keyCode) {
            if (this.busy) {
                return;
            }
            if (mode == MENU) {
                screen.onKeyReleased(keyCode, getGameAction(keyCode));
            } else {
                handler.keyReleased(keyCode, getGameAction(keyCode));
            }
        }

        /**
         * Pointer events in SPLASH mode are dropped.
         */
        protected void pointerPressed(int x, int y) {
            if (mode == MENU) {
                screen.onPointerEvent(x, y);
            } else if (mode == GAME) {
                handlePointer(x, y);
            }
        }

        public void commandAction(Command command, Displayable displayable) {
            if (mode == MENU) {
                screen.onCommand(command);
            } else if (mode == GAME) {
                handler.commandAction(command);
            }
        }

        /**
         * The image is not used: MIDP commands carry none.
         */
        public void showCommand(Command command, Image image) {
            addCommand(command);
        }

        public void hideCommand(Command command) {
            removeCommand(command);
        }

        public void setBusy(boolean busy) {
            this.busy = busy;
        }
    }
}
