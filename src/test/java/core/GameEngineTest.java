package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import controller.TicTacToeBoard;
import j2me.JavaResourceLoader;
import m3g.MeshLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * The engine's rules on hole 0 of course 0, set up as the MIDlets set it up. Key codes are cell
 * indices: a plain TicTacToeBoard maps them unchanged.
 */
public class GameEngineTest
{
    private TicTacToeBoard keys;
    private GameEngine engine;

    @Before
    public void setUp()
    {
        GameContext.setResourceReader(new JavaResourceLoader());
        GameContext.setSceneLoader(new MeshLoader());
        GameContext.setHeightOffset(6.0f);
        keys = new TicTacToeBoard();
        engine = new GameEngine(keys, null, 0, 176, 208);
        engine.loadCourse(0, 0);
        engine.startHole(1);
        settle();
    }

    private void step(int updates)
    {
        for (int i = 0; i < updates; i++)
            engine.update(60, 0);
    }

    /** Holds the key for some updates, then releases it and takes one update. */
    private void hold(int cell, int updates)
    {
        engine.keyPressed(cell, 0);
        step(updates);
        engine.keyReleased(cell, 0);
        step(1);
    }

    private void settle()
    {
        for (int i = 0; i < 3000 && !engine.isBallStopped(); i++)
            engine.update(60, 0);
    }

    /** The ball's position as saveState writes it: after course, hole, slot, strokes and aim. */
    private static float[] ballIn(byte[] state) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(state));
        in.skipBytes(20);
        return new float[] { in.readFloat(), in.readFloat(), in.readFloat() };
    }

    @Test
    public void aShotCountsAStrokeOnlyWhenFireIsReleased()
    {
        engine.keyPressed(TicTacToeBoard.CENTER, 0);
        step(60);
        assertEquals(0, engine.getStrokes());
        assertTrue(engine.isBallStopped());

        engine.keyReleased(TicTacToeBoard.CENTER, 0);
        step(1);
        assertEquals(1, engine.getStrokes());
        assertFalse(engine.isBallStopped());
    }

    @Test
    public void theBallComesToRestAlongTheAimAfterAShot() throws IOException
    {
        float startZ = ballIn(engine.saveState())[2];
        hold(TicTacToeBoard.CENTER, 20);
        assertFalse(engine.isBallStopped());

        settle();
        assertTrue(engine.isBallStopped());
        assertFalse(engine.isHoleFinished());
        // hole 0 runs along +z from its start to its goal
        assertTrue(ballIn(engine.saveState())[2] > startZ + 50);
    }

    @Test
    public void aBallThatLeavesTheTrackIsPutBackWhereItsStrokeBegan() throws IOException
    {
        float[] start = ballIn(engine.saveState());
        // a quarter turn points the aim off the side of the straight track
        hold(TicTacToeBoard.MIDDLE_RIGHT, 60);
        hold(TicTacToeBoard.CENTER, 90);
        float[] moving = ballIn(engine.saveState());
        assertTrue(moving[0] < start[0] - 10);

        settle();
        assertEquals(1, engine.getStrokes());
        assertFalse(engine.isHoleFinished());
        assertArrayEquals(start, ballIn(engine.saveState()), 0.001f);
    }

    @Test
    public void restoreStateBringsBackTheHoleSlotStrokesAndBall() throws IOException
    {
        hold(TicTacToeBoard.CENTER, 20);
        settle();
        byte[] saved = engine.saveState();

        GameEngine other = new GameEngine(new TicTacToeBoard(), null, 0, 176, 208);
        other.loadCourse(0, 3);
        other.restoreState(saved);

        assertEquals(1, other.getStrokes());
        assertEquals(engine.getPar(), other.getPar());
        assertArrayEquals(saved, other.saveState());
    }
}
