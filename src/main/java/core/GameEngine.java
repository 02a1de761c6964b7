package core;

import controller.TicTacToeBoard;
import m3g.M3gCamera;
import m3g.M3gRenderer;
import math.FloatMath;
import math.Vector3;
import midatro.Surface;
import physics.Particle;
import physics.PhysicsWorld;
import primitives.Mesh2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The 3D minigolf engine: one hole of a course at a time, a ball shot by the keys and moved by
 * the physics world over the level's tiles.
 */
public class GameEngine
{
    /**
     * Par of each hole, per course.
     */
    private static final int[][] PARS = { { 2, 2, 3, 2, 3, 3, 3, 2, 3 } };

    /**
     * Small enough that the fall a ball lying on a tile makes in one step stays below the
     * particle's sleep threshold, so the ball comes to rest.
     */
    private static final Vector3 GRAVITY = new Vector3(0, -30.0f, 0);
    private static final Vector3 UP = new Vector3(0, 1, 0);

    /**
     * The aim turns 90 degrees a second, a full charge takes 1.5 seconds and a full shot pushes
     * with this force for one physics step.
     */
    private static final float TURN_SPEED = 0.09f;
    private static final float CHARGE_SPEED = 1.0f / 1500.0f;
    private static final float MAX_PUSH = 180000.0f;

    /**
     * Within this distance (on X and Z) of the goal the ball is holed.
     */
    private static final float GOAL_RADIUS = 15.0f;

    /**
     * A ball this far below the track has left it.
     */
    private static final float FALL_DEPTH = 20.0f;

    private TicTacToeBoard keys;
    private Surface target;
    private int screenId;

    private M3gRenderer renderer;
    private M3gCamera camera;

    private TrackLevel level;
    private PhysicsWorld world;
    private GolfBallEntity ball;

    private int course;
    private int hole;
    private int slot;
    private int strokes;
    private float aim;
    private float power;
    private boolean charging;
    private boolean finished;
    private Vector3 strokeStart;

    public GameEngine(TicTacToeBoard keys, Surface target, int screenId, int width, int height)
    {
        this.keys = keys;
        this.target = target;
        this.screenId = screenId;

        GameContext.setFileExtension(".msdumpb");
        GameContext.setWorldScale(1.0f);

        renderer = new M3gRenderer();
        renderer.setLightingEnabled(true);
        camera = new M3gCamera();
        camera.setPerspective(60.0f, (float) width / height, 1.0f, 2000.0f);
    }

    /**
     * Loads a hole's level and puts its track tiles into a new physics world.
     */
    public void loadCourse(int course, int hole)
    {
        this.course = course;
        this.hole = hole;

        level = new TrackLevel();
        level.setLayerHeight(1, 40.0f);
        level.loadLevel(GameContext.getDataPath() + "levels/course" + course + "/hole" + hole + ".lvl");

        world = new PhysicsWorld();
        Mesh2[][] tiles = level.getTiles();
        for (int layer = 0; layer < tiles.length; layer++)
        {
            for (int i = 0; i < tiles[layer].length; i++)
            {
                if (tiles[layer][i] != null)
                    world.addBody(new Particle(new Vector3(), 0.0f, tiles[layer][i]));
            }
        }
        ball = null;
    }

    /**
     * Puts a new ball on the level's start for the golfer in the given slot.
     */
    public void startHole(int slot)
    {
        this.slot = slot;
        if (ball != null)
            world.removeBody(world.getBodyCount() - 1);

        Vector3 start = level.getStartPosition();
        strokeStart = new Vector3(start.getX(),
                level.getHeightAt(start.getX(), start.getZ()) + GameContext.getHeightOffset(), start.getZ());
        try
        {
            ball = new GolfBallEntity(this, world, level, new Vector3(strokeStart), 0.0f);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        Vector3 goal = level.getEndPosition();
        aim = (float) Math.toDegrees(Math.atan2(goal.getZ() - start.getZ(), goal.getX() - start.getX()));
        strokes = 0;
        power = 0.0f;
        charging = false;
        finished = false;
        keys.reset();
    }

    public void keyPressed(int keyCode, int gameAction)
    {
        keys.cycleForward(keyCode);
    }

    public void keyReleased(int keyCode, int gameAction)
    {
        keys.cycleBackward(keyCode);
    }

    /**
     * One step of play. The step is 1000 / fps ms long whatever now says.
     */
    public void update(int fps, int now)
    {
        float dt = 1000.0f / fps;
        boolean released = keys.takeFirstMark(TicTacToeBoard.CENTER);

        if (!finished && ball.isResting())
        {
            if (isHeld(TicTacToeBoard.MIDDLE_LEFT))
                aim -= TURN_SPEED * dt;
            if (isHeld(TicTacToeBoard.MIDDLE_RIGHT))
                aim += TURN_SPEED * dt;
            if (isHeld(TicTacToeBoard.CENTER))
            {
                charging = true;
                power = FloatMath.min(power + CHARGE_SPEED * dt, 1.0f);
            }
            if (released && charging)
                shoot();
        }

        Vector3 before = ball.getPosition();
        world.applyForce(GRAVITY);
        world.step(dt);
        ball.update();
        Vector3 after = ball.getPosition();

        if (!finished && passesGoal(before, after))
        {
            finished = true;
            ball.freeze();
        }
        else if (after.getY() < -FALL_DEPTH)
        {
            ball.freeze();
            ball.setPosition(strokeStart);
        }
    }

    private boolean isHeld(int cell)
    {
        return keys.isFirstMark(cell) || keys.isSecondMark(cell);
    }

    private void shoot()
    {
        strokeStart = ball.getPosition();
        float push = power * MAX_PUSH;
        ball.applyImpulse(new Vector3(FloatMath.cos(aim) * push, 0, FloatMath.sin(aim) * push));
        strokes++;
        power = 0.0f;
        charging = false;
    }

    /**
     * True if the ball's path from before to after comes within GOAL_RADIUS of the goal on X
     * and Z.
     */
    private boolean passesGoal(Vector3 before, Vector3 after)
    {
        Vector3 goal = level.getEndPosition();
        float dx = after.getX() - before.getX();
        float dz = after.getZ() - before.getZ();
        float gx = goal.getX() - before.getX();
        float gz = goal.getZ() - before.getZ();
        float lengthSquared = dx * dx + dz * dz;
        float t = (lengthSquared == 0.0f) ? 0.0f : (gx * dx + gz * dz) / lengthSquared;
        t = FloatMath.max(0.0f, FloatMath.min(t, 1.0f));
        float ex = gx - t * dx;
        float ez = gz - t * dz;
        return ex * ex + ez * ez <= GOAL_RADIUS * GOAL_RADIUS;
    }

    /**
     * Draws the level and the ball, seen from behind the ball along the aim, into the target
     * surface, and the surface onto the graphics.
     */
    public void render(int width, int height, Object graphics)
    {
        Vector3 position = ball.getPosition();
        Vector3 eye = new Vector3(position.getX() - FloatMath.cos(aim) * 150.0f,
                position.getY() + 80.0f, position.getZ() - FloatMath.sin(aim) * 150.0f);
        camera.setPosition(eye);
        // M3gCamera takes the up vector, then the direction to look in.
        camera.lookAt(UP, Vector3.subtract(position, eye));

        renderer.bindTarget(target.getGraphics(), screenId, 0);
        renderer.clear();
        renderer.setCamera(camera);
        for (int layer = 0; layer < 5; layer++)
            level.update(layer);
        level.onUpdate();
        ball.renderShadow();
        ball.renderBall();
        renderer.releaseTarget();
        renderer.endFrame();

        target.draw(graphics, 0, 0);
    }

    public int getStrokes()
    {
        return strokes;
    }

    public float getPower()
    {
        return power;
    }

    public int getPar()
    {
        return PARS[course][hole];
    }

    public boolean isHoleFinished()
    {
        return finished;
    }

    public boolean isBallStopped()
    {
        return ball.isResting();
    }

    /**
     * The hole, the slot, the strokes and where the ball lies.
     */
    public byte[] saveState()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            out.writeInt(course);
            out.writeInt(hole);
            out.writeInt(slot);
            out.writeInt(strokes);
            out.writeFloat(aim);
            Vector3 position = ball.getPosition();
            out.writeFloat(position.getX());
            out.writeFloat(position.getY());
            out.writeFloat(position.getZ());
            out.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return bytes.toByteArray();
    }

    /**
     * Brings back what saveState wrote; called after loadCourse.
     */
    public void restoreState(byte[] state)
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(state));
        try
        {
            int savedCourse = in.readInt();
            int savedHole = in.readInt();
            if (savedCourse != course || savedHole != hole)
                loadCourse(savedCourse, savedHole);
            startHole(in.readInt());
            strokes = in.readInt();
            aim = in.readFloat();
            strokeStart = new Vector3(in.readFloat(), in.readFloat(), in.readFloat());
            ball.setPosition(strokeStart);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
}
