package j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.GameEngine;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The engine MIDlet started by MicroEmulator's headless launcher. Its loop is stopped once it has
 * started, and the test paints the canvas itself, so that each paint is one engine step.
 */
public class GameMIDletTest
{
    private GameCanvas canvas;
    private Graphics graphics;

    private static Object field(Object owner, Class type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void frames(int count)
    {
        for (int i = 0; i < count; i++)
            canvas.paint(graphics);
    }

    private void hold(int gameAction, int count)
    {
        int key = canvas.getKeyCode(gameAction);
        canvas.keyPressed(key);
        frames(count);
        canvas.keyReleased(key);
        frames(1);
    }

    private int hole() throws Exception
    {
        return ((Integer) field(canvas, GameCanvas.class, "holeIndex")).intValue();
    }

    @Test
    public void playsTheHolesOfCourse0ByKeys() throws Exception
    {
        Headless.main(new String[] { "--appclassloader", "system", "j2me.GameMIDlet" });
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() == null; i++)
            Thread.sleep(10);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();

        // paused and resumed, the MIDlet runs one loop: the first one ends
        Thread first = (Thread) field(null, GameMIDlet.class, "gameThread");
        ((GameMIDlet) midlet).pauseApp();
        ((GameMIDlet) midlet).startApp();
        first.join(2000);
        assertFalse(first.isAlive());

        Field running = GameMIDlet.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(midlet, false);
        ((Thread) field(null, GameMIDlet.class, "gameThread")).join();
        graphics = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
        GameEngine engine = (GameEngine) field(canvas, GameCanvas.class, "engine");

        frames(30);
        assertTrue(engine.isBallStopped());

        // a short shot rolls, stops and is counted; the hole goes on
        hold(Canvas.FIRE, 10);
        assertEquals(1, engine.getStrokes());
        frames(600);
        assertTrue(engine.isBallStopped());
        assertEquals(0, hole());

        // turned a quarter left, a full shot leaves the track and the ball comes back
        hold(Canvas.LEFT, 60);
        hold(Canvas.FIRE, 90);
        frames(600);
        assertEquals(2, engine.getStrokes());
        assertEquals(0, hole());

        // turned back at the goal, a full shot holes the ball and hole 1 follows
        hold(Canvas.RIGHT, 60);
        hold(Canvas.FIRE, 90);
        frames(100);
        assertEquals(1, hole());
        assertEquals(0, engine.getStrokes());

        // releasing GAME_B moves on too, and after hole 8 comes hole 0
        for (int i = 2; i <= 9; i++)
        {
            hold(Canvas.GAME_B, 1);
            assertEquals(i % 9, hole());
        }
    }
}
