/*
 * Tests a sphere against an axis-aligned rectangle in the X–Z plane and ignores Y. configure turns
 * the rectangle's edges into four offsets and keeps the X and Z of the velocity. detect checks the
 * sphere's circle against the rectangle at the start center and again at the center moved by that
 * velocity. Time is always 0, the contact always counts as earlier, and applying it changes
 * nothing.
 */
package physics;

import math.DistanceCalc;
import math.Vector3;
import primitives.BoundingSphere;
import primitives.Bounds2D;

/**
 * A fixed impact between a sphere and a rectangular 2d volume.
 */
public class SphereBoxContact implements Impact
{
    /**
     * Edge offsets in the order -minX, maxX, -minZ, maxZ, as the dot products in configure work
     * out.
     */
    private float[] planes;
    private BoundingSphere sphere;
    private Bounds2D bounds;
    private float velocityZ, velocityX;

    public SphereBoxContact(BoundingSphere sphere, Bounds2D bounds, Vector3 velocity) {
        // Allocated before configure because configure writes into it.
        planes = new float[4];
        configure(sphere, bounds, velocity);
    }

    public void applyResult() {
    }

    public Impact copy() {
        return new SphereBoxContact(sphere, bounds, new Vector3(velocityX, 0.0f, velocityZ));
    }

    public float getTime() {
        return 0.0f;
    }

    public boolean isEarlierThan(Impact other) {
        return true;
    }

    public boolean detect() {
        float cx = sphere.getCenter().getX();
        float cz = sphere.getCenter().getZ();
        float r = sphere.getRadius();

        if (containsPoint(cx, cz, r)) return true;
        if (containsPoint(cx+velocityX, cz+velocityZ, r)) return true;
        return false;
    }

    public void configure(BoundingSphere sphere, Bounds2D volume, Vector3 velocity) {
        this.bounds = volume;
        this.sphere = sphere;
        // A null velocity or null bounds keeps the values left by the previous configure.
        if (velocity != null) {
            this.velocityX = velocity.getX();
            this.velocityZ = velocity.getZ();
        }

        if (bounds != null) {
            planes[0] = -DistanceCalc.dot(1, 0, 0, bounds.minX, 0, bounds.minZ);
            planes[1] = -DistanceCalc.dot(-1, 0, 0, bounds.maxX, 0, bounds.maxZ);
            planes[2] = -DistanceCalc.dot(0, 0, 1, bounds.minX, 0, bounds.minZ);
            planes[3] = -DistanceCalc.dot(0, 0, -1, bounds.maxX, 0, bounds.maxZ);
        }
    }

    private boolean containsPoint(float cx, float cz, float r) {
        // Each test rejects a center lying r or more outside one edge. With minX 0 and r 2, cx
        // -1.5 passes because -1.5 > -2, while cx -2 fails.
        if (cx + planes[0] <= -r) return false;
        if (planes[1] - cx <= -r) return false;
        if (cz + planes[2] <= -r) return false;
        if (planes[3] - cz <= -r) return false;
        return true;
    }
}
