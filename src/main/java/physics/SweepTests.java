package physics;

import math.DistanceCalc;
import math.FloatMath;
import primitives.Triangle;

/**
 * Useful tests needed when doing moving intersection tests.
 */
public class SweepTests
{
    /**
     * Output of intersectSweptSphere, valid only after it returns true.
     */
    public static float hitTime;
    private static float[] triangleNormal = new float[3];

    public static boolean intersectSweptSphere(float p1X, float p1Y, float p1Z,
                                               float r, float p2X, float p2Y, float p2Z,
                                               float v0X, float v0Y, float v0Z)
    {
        // Quadratic coefficients and discriminant
        float a = DistanceCalc.dot(v0X, v0Y, v0Z, v0X, v0Y, v0Z);

        float dX = p2X - p1X;
        float dY = p2Y - p1Y;
        float dZ = p2Z - p1Z;
        float b = 2.0f*DistanceCalc.dot(v0X, v0Y, v0Z, dX, dY, dZ);
        // This solves |d + v·t|² = r² with d = p2 − p1, and c holds the discriminant. For p1 at
        // the origin, r 6, p2 (−10,0,0) and v (20,0,0): a = 400, b = −400, c = 57600, and the
        // roots are 0.2 and 0.8.
        float c = b*b - 4.0f*a*(DistanceCalc.dot(dX, dY, dZ, dX, dY, dZ) - r*r);

        // No real solution: the path misses the sphere.
        if (c < 0.0f) return false;

        // Zero velocity, nothing is swept
        float d = 2.0f*a;
        // A zero velocity sweeps nothing.
        if (d == 0.0f) return false;

        if (c == 0.0f) {
            // One real solution.
            hitTime = -b/d;
        } else {
            // Two real solutions; the smaller one is taken.
            c = FloatMath.sqrt(c);
            float t0 = (-b - c)/d;
            float t1 = (-b + c)/d;
            // The smaller root is the first contact. It is negative when the spheres already
            // overlap, and callers filter it to [0,1].
            if (t0 < t1) {
                hitTime = t0;
            } else {
                hitTime = t1;
            }
        }

        return true;
    }

    /** Tests if point is inside triangle. */
    public static boolean isPointInTriangle(Triangle triangle, float p1X, float p1Y, float p1Z) {
        // triangleNormal is a shared static buffer.
        triangle.getNormal(triangleNormal);

        // Vertices relative to the point.
        float aX = triangle.vertices[0] - p1X;
        float aY = triangle.vertices[1] - p1Y;
        float aZ = triangle.vertices[2] - p1Z;
        float bX = triangle.vertices[3] - p1X;
        float bY = triangle.vertices[4] - p1Y;
        float bZ = triangle.vertices[5] - p1Z;
        float cX = triangle.vertices[6] - p1X;
        float cY = triangle.vertices[7] - p1Y;
        float cZ = triangle.vertices[8] - p1Z;

        // The point is inside if every edge's cross product faces along
        // the triangle normal.
        float dX;
        float dY;
        float dZ;

        // A point exactly on an edge (dot 0) counts as inside. A point off the plane is judged by
        // its projection along the normal, because a component along the normal leaves each triple
        // product unchanged. The winding must agree with the normal.
        DistanceCalc.cross(aX, aY, aZ, bX, bY, bZ);
        dX = DistanceCalc.resultX;
        dY = DistanceCalc.resultY;
        dZ = DistanceCalc.resultZ;
        if (DistanceCalc.dot(dX, dY, dZ, triangleNormal[0], triangleNormal[1], triangleNormal[2]) < 0.0f)
            return false;

        DistanceCalc.cross(bX, bY, bZ, cX, cY, cZ);
        dX = DistanceCalc.resultX;
        dY = DistanceCalc.resultY;
        dZ = DistanceCalc.resultZ;
        if (DistanceCalc.dot(dX, dY, dZ, triangleNormal[0], triangleNormal[1], triangleNormal[2]) < 0.0f)
            return false;

        DistanceCalc.cross(cX, cY, cZ, aX, aY, aZ);
        dX = DistanceCalc.resultX;
        dY = DistanceCalc.resultY;
        dZ = DistanceCalc.resultZ;
        if (DistanceCalc.dot(dX, dY, dZ, triangleNormal[0], triangleNormal[1], triangleNormal[2]) < 0.0f)
            return false;

        return true;
    }

    /** Tests if sphere will intersect triangle on course of velocity. */
    public static boolean sweepSphereTriangle(Triangle triangle, float pX, float pY,
                                              float pZ, float pX1, float pY1, float pZ1) {
        // Normalized sweep direction
        DistanceCalc.subtract(pX1, pY1, pZ1, pX, pY, pZ);
        // Only the start point and the direction are used, not the length of the sweep.
        DistanceCalc.normalizeResult();
        float vZ = DistanceCalc.resultZ;
        float vX = DistanceCalc.resultX;
        float vY = DistanceCalc.resultY;

        // Normalized edge from the first to the third vertex
        DistanceCalc.normalize(triangle.vertices[6]-triangle.vertices[0],
                triangle.vertices[7]-triangle.vertices[1],
                triangle.vertices[8]-triangle.vertices[2]);
        // w is the unit edge from vertex 0 to vertex 2.
        float wX = DistanceCalc.resultX;
        float wY = DistanceCalc.resultY;
        float wZ = DistanceCalc.resultZ;

        // Length of the first edge projected onto that edge
        float eX = triangle.vertices[3]-triangle.vertices[0];
        float eY = triangle.vertices[4]-triangle.vertices[1];
        float eZ = triangle.vertices[5]-triangle.vertices[2];
        // For v0 (0,0,0), v1 (4,0,3) and v2 (10,0,0), w is (1,0,0) and d is 4.
        float d = FloatMath.abs(DistanceCalc.dot(eX, eY, eZ, wX, wY, wZ));

        // Start point projected onto the edge
        float aX = pX - triangle.vertices[0];
        float aY = pY - triangle.vertices[1];
        float aZ = pZ - triangle.vertices[2];
        float aX0 = DistanceCalc.dot(aX, aY, aZ, wX, wY, wZ);

        // Starts outside the span [0, d] along w are rejected, with a tolerance of 0.0001.
        if (aX0 < -0.0001f) return false;
        if (aX0 > d+0.0001f) return false;

        // Sweep direction against the start point and the first edge
        DistanceCalc.cross(aX, aY, aZ, eX, eY, eZ);
        // The sweep direction is measured against the normal of the plane through the start point
        // and the first edge.
        float sweepDistance = DistanceCalc.dot(vX, vY, vZ, DistanceCalc.resultX, DistanceCalc.resultY, DistanceCalc.resultZ);
        if (sweepDistance < -0.0001f) return false;
        if (aX0+sweepDistance > d+0.0001f) return false;

        return true;
    }
}
