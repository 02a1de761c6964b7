/*
 * Drives PhysicsWorld with a flat ground quad and a ball of radius 6 and mass 1, applying gravity
 * of -30 before each step until the ball sleeps. It also checks which hit a MeshSweep keeps, that
 * a copied result stays independent, when two spheres meet, and how a move turns against a
 * ceiling.
 */
package physics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import math.Vector3;
import primitives.BoundingSphere;
import primitives.Mesh2;

import org.junit.Before;
import org.junit.Test;

/**
 * A ball particle of the engine's size swept against tile meshes under the engine's gravity.
 */
public class PhysicsWorldTest
{
    private static final float DT = 1000.0f / 60;

    private PhysicsWorld world;
    private Vector3 position;
    private Particle ball;

    /** Two triangles; the corners run counter-clockwise seen from the side the face looks to. */
    private static Mesh2 quad(float[] a, float[] b, float[] c, float[] d)
    {
        // Triangles a-b-c and a-c-d share the diagonal a-c, so both keep the winding of the
        // corners.
        float[] v = { a[0], a[1], a[2], b[0], b[1], b[2], c[0], c[1], c[2],
                      a[0], a[1], a[2], c[0], c[1], c[2], d[0], d[1], d[2] };
        return new Mesh2(v, (float[]) v.clone());
    }

    private static float[] p(float x, float y, float z)
    {
        return new float[] { x, y, z };
    }

    @Before
    public void setUp()
    {
        world = new PhysicsWorld();
        // Mass 0 keeps the ground still, and it spans x and z from -100 to 100 at y 0.
        world.addBody(new Particle(new Vector3(), 0.0f,
                quad(p(-100, 0, -100), p(-100, 0, 100), p(100, 0, 100), p(100, 0, -100))));
        position = new Vector3(0, 20, 0);
        // The sphere is built on the same Vector3 as the particle, so the tests read the ball's
        // place from position.
        ball = new Particle(position, 1.0f, new BoundingSphere(position, 6.0f));
        world.addBody(ball);
    }

    private void run()
    {
        for (int i = 0; i < 2000; i++)
        {
            // Gravity is applied again before every step, and the loop ends at the first sleeping
            // step or after 2000 steps.
            world.applyForce(new Vector3(0, -30.0f, 0));
            world.step(DT);
            if (ball.isSleeping())
                return;
        }
    }

    @Test
    public void aDroppedBallComesToRestOnAFlatTile()
    {
        run();
        assertTrue(ball.isSleeping());
        // The resting height equals the radius above the plane at y 0, and with no sideways force
        // x and z stay exactly 0.
        assertEquals(6.0f, position.getY(), 0.05f);
        assertEquals(0.0f, position.getX(), 0.0f);
        assertEquals(0.0f, position.getZ(), 0.0f);
    }

    @Test
    public void aBallRolledAtAWallStopsInFrontOfIt()
    {
        // a wall across x = 50 facing -x
        world.addBody(new Particle(new Vector3(), 0.0f,
                quad(p(50, -100, -100), p(50, -100, 100), p(50, 100, 100), p(50, 100, -100))));
        run();
        ball.applyForce(new Vector3(15000.0f, 0, 0));
        run();
        assertTrue(ball.isSleeping());
        // The centre stops at 50 - 6 = 44.
        assertEquals(44.0f, position.getX(), 0.5f);
        assertEquals(6.0f, position.getY(), 0.05f);
    }

    @Test
    public void aMeshSweepKeepsOnlyItsEarliestHitAndACopyKeepsItsOwn()
    {
        // the ball passes beside three upright faces and touches a corner of each: the first two
        // share the corner (10, 0, 5); the third, tested last, has its corner at x = 8, met first
        float[] v = { 10, 0, 5,  10, -20, 5,  10, 0, 50,
                      10, 0, 5,  10, -20, 25,  10, 0, 50,
                      8, 0, 5,  8, -20, 5,  8, 0, 50 };
        Mesh2 faces = new Mesh2(v, (float[]) v.clone());
        Vector3 at = new Vector3();
        MeshSweep sweep = new MeshSweep(null, null, null, null, null);
        sweep.configure(new BoundingSphere(at, 6.0f), faces, at, new Vector3(20, 0, 0), new Vector3(20, 0, 0));
        assertTrue(sweep.detect());
        Impact kept = sweep.copy();
        sweep.applyResult();
        // The sphere meets corner (8, 0, 5) when (8 - x)^2 + 25 = 36, so x = 8 - sqrt(11), about
        // 4.68, before the shared corner at 10 - sqrt(11).
        float touch = 8.0f - (float) Math.sqrt(11);
        assertEquals(touch, at.getX(), 0.01f);

        Vector3 other = new Vector3();
        // Reusing the sweep must leave the copy's time at 4.68 / 20, about 0.234.
        sweep.configure(new BoundingSphere(other, 6.0f), faces, other, new Vector3(30, 0, 0), new Vector3(30, 0, 0));
        assertTrue(sweep.detect());
        assertEquals(touch / 20.0f, kept.getTime(), 0.001f);
    }

    @Test
    public void approachingSpheresMeetAtTheEarliestTimeAheadAndPartingOnesNever()
    {
        BoundingSphere moving = new BoundingSphere(new Vector3(0, 0, 0), 1.0f);
        BoundingSphere still = new BoundingSphere(new Vector3(10, 0, 0), 1.0f);
        MovingImpact impact = new MovingImpact(moving, still, new Vector3(16, 0, 0));
        assertTrue(impact.detect());
        // Centres 10 apart touch at distance 2, after 8 of the 16 units, which gives 0.5.
        assertEquals(0.5f, impact.getTime(), 0.0001f);

        impact.setup(moving, still, new Vector3(-16, 0, 0));
        assertFalse(impact.detect());
    }

    @Test
    public void aCeilingTurnsTheMoveAlongItself()
    {
        // moving up and along x into a ceiling 6 above the centre
        ContactShading.shade(0, 0, 0, 10, 10, 0, 0, -1, 0, 0, 6, 0);
        // The upward part of the move is removed, leaving y at 0 and x at 8.2.
        assertEquals(8.2f, ContactShading.resultX, 0.001f);
        assertEquals(0.0f, ContactShading.resultY, 0.001f);
    }
}
