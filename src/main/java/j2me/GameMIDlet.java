package j2me;

import core.GameContext;
import m3g.MeshLoader;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Runs GameCanvas.tick in a loop on its own thread while running is true.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    private static volatile Thread gameThread;
    private GameCanvas game;
    private Display display;
    private volatile boolean running = false;
    private boolean firstStart = true;

    public GameMIDlet() {
        GameContext.setSurfaceFactory(new FileSurfaceFactory());
        GameContext.setSceneLoader(new MeshLoader());
        GameContext.setImageLoader(new JavaTextureFactory());
        GameContext.setHeightOffset(6.0f);
        game = new GameCanvas();
        display = Display.getDisplay(this);
    }

    public void startApp() {
        // The canvas is made current only on the first start.
        if (firstStart) {
            display.setCurrent(game);
            firstStart = false;
        }
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void pauseApp() {
        // The loop stops while paused; startApp starts a new one.
        running = false;
    }

    public void destroyApp(boolean abandoned) {
        try {
            running = false;
            if (gameThread != null) {
                // Waits for the loop to finish its current tick after running is cleared, before
                // reporting destruction. The interrupt ends a wait in serviceRepaints, whose paint
                // cannot come while this runs on the event thread.
                gameThread.interrupt();
                gameThread.join();
            }
        } catch (Exception ex) {
        }
        notifyDestroyed();
    }

    public void run() {
        // A loop that a later startApp has replaced ends, so only one thread ticks.
        while (running && gameThread == Thread.currentThread()) {
            try {
                game.tick();
                // Yields so the UI and input threads get time between frames.
                Thread.yield();
            } catch (Exception e) {
            }
        }
    }
}
