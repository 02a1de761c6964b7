package m3g;

import static org.junit.Assert.assertEquals;

import javax.microedition.m3g.Transform;

import math.Vector3;

import org.junit.Test;

/**
 * The camera is aimed as GameEngine.render aims it: from its position along a view direction.
 */
public class M3gCameraTest
{
    @Test
    public void lookAtPointsTheCameraAlongTheGivenDirection()
    {
        M3gCamera camera = new M3gCamera();
        camera.setPosition(new Vector3(100, 50, 0));
        camera.lookAt(new Vector3(0, 1, 0), new Vector3(1, 0, 0));

        Transform composite = new Transform();
        camera.camera.getCompositeTransform(composite);
        float[] m = new float[16];
        composite.get(m);
        // an M3G camera looks down its own -Z, so its Z axis (third column) points back along -x
        assertEquals(-1.0f, m[2], 0.0001f);
        assertEquals(0.0f, m[6], 0.0001f);
        assertEquals(0.0f, m[10], 0.0001f);
        assertEquals(100.0f, m[3], 0.0001f);
    }
}
