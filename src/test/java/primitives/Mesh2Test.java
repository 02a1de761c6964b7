package primitives;

import static org.junit.Assert.assertEquals;

import math.Vector3;

import org.junit.Test;

public class Mesh2Test
{
    /** A 100x20 strip on the ground from x 0..100 and z 0..20, facing up. */
    private static Mesh2 strip()
    {
        float[] v = { 0, 0, 0,  0, 0, 20,  100, 0, 20,
                      0, 0, 0,  100, 0, 20,  100, 0, 0 };
        return new Mesh2(v, (float[]) v.clone());
    }

    @Test
    public void rotateTurnsTheBoundsAboutTheYAxis()
    {
        Mesh2 mesh = strip();
        mesh.rotate(90);
        // (x, z) becomes (z, -x)
        assertEquals(0.0f, mesh.getBounds().min.getX(), 0.001f);
        assertEquals(20.0f, mesh.getBounds().max.getX(), 0.001f);
        assertEquals(-100.0f, mesh.getBounds().min.getZ(), 0.001f);
        assertEquals(0.0f, mesh.getBounds().max.getZ(), 0.001f);
        assertEquals(-100.0f, mesh.getBox().minZ, 0.001f);

        // a wall across x = 50 facing -x turns to face +z across z = -50
        float[] w = { 50, -100, -100,  50, -100, 100,  50, 100, 100 };
        Mesh2 wall = new Mesh2(w, (float[]) w.clone());
        wall.rotate(90);
        Triangle t = (Triangle) wall.enumerateTriangles().nextElement();
        assertEquals(6.0f, t.getPlane().distanceTo(0, 0, -44), 0.001f);
    }

    @Test
    public void setPositionMovesByTheChangeOfPositionAndRebuildsThePlanes()
    {
        Mesh2 mesh = strip();
        mesh.setPosition(new Vector3(10, 5, 0));
        mesh.setPosition(new Vector3(30, 5, 0));
        assertEquals(30.0f, mesh.getBox().minX, 0.001f);
        assertEquals(130.0f, mesh.getBox().maxX, 0.001f);
        assertEquals(30.0f, mesh.getBounds().min.getX(), 0.001f);
        assertEquals(5.0f, mesh.getBounds().max.getY(), 0.001f);

        // the plane follows the moved triangle, with a unit normal facing up
        Triangle t = (Triangle) mesh.enumerateTriangles().nextElement();
        assertEquals(6.0f, t.getPlane().distanceTo(50, 11, 10), 0.001f);
        assertEquals(0.0f, t.getPlane().distanceTo(80, 5, 10), 0.001f);
    }
}
