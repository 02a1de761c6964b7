/*
 * Runs the game on an MIDP canvas. The constructor installs the resource loader, builds the engine
 * over an offscreen image the size of the canvas, and calls loadCourse and startHole. Each tick
 * forces a paint, which advances the engine by the clock value, renders, moves on once the hole is
 * finished, and draws the stroke count and frame rate on top.
 */
package j2me;

import core.GameContext;
import core.GameEngine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import timing.SimpleValueSource;
import timing.ValueSource;

public class GameCanvas extends Canvas {
    private GameEngine engine;
    private ValueSource clock;
    private String fpsText = "0";
    private long lastFpsTime;
    private int holeIndex = 0;
    private int frameCount = 0;

    public GameCanvas() {
        GameContext.setResourceReader(new JavaResourceLoader());
        engine = new GameEngine(new CanvasKeyMapper(this), new ImageSurface(getWidth(), getHeight()), 0, this.getWidth(), this.getHeight());
        engine.loadCourse(0, 0);
        engine.startHole(0);
        clock = new SimpleValueSource(60);
        lastFpsTime = System.currentTimeMillis();
    }

    public void keyPressed(int key) {
        engine.keyPressed(key, getGameAction(key));
    }

    public void keyReleased(int key) {
        // Releasing GAME_B cycles to the next hole and is not passed to the engine.
        if (getGameAction(key) == GAME_B) {
            nextHole();
        } else {
            engine.keyReleased(key, getGameAction(key));
        }
    }

    public void paint(Graphics graphics) {
        // The clock's value is passed in each frame; the second argument is always 0 here.
        engine.update(clock.getValue(), 0);
        engine.render(getWidth(), getHeight(), graphics);

        if (engine.isHoleFinished()) {
            nextHole();
        }

        // Display the stroke count.
        graphics.setColor(0xffffff);
        graphics.drawString("Strokes: " + engine.getStrokes(), 8, 20, Graphics.LEFT | Graphics.TOP);

        // Update the FPS.
        if (frameCount % 10 == 0) {
            // frameCount grows in tick and is reset in updateFps, so this runs once every 10
            // frames.
            updateFps();
        }
        graphics.drawString("FPS: " + fpsText, 8, 40, Graphics.LEFT | Graphics.TOP);
    }

    public void tick() {
        frameCount++;
        this.repaint();
        // serviceRepaints waits for the pending paint, so the frame is drawn before tick returns.
        this.serviceRepaints();
    }

    private void nextHole() {
        holeIndex++;
        // The hole index cycles through 0 to 8.
        if (holeIndex == 9) {
            holeIndex = 0;
        }
        // Loads with the new index before calling startHole, the same order the constructor uses.
        engine.loadCourse(0, holeIndex);
        engine.startHole(0);
    }

    private void updateFps() {
        long delta = System.currentTimeMillis() - lastFpsTime;
        float fps = -1f;
        if (delta != 0) {
            // For example, 10 frames over 500 ms give 20; a zero interval leaves -1, which is
            // shown as "-1".
            fps = (float) (frameCount * 1000) / (float) delta;
        }
        fpsText = "" + (int) fps;
        lastFpsTime = System.currentTimeMillis();
        frameCount = 0;
    }
}
