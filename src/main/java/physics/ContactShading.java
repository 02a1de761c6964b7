package physics;

import math.DistanceCalc;
import primitives.Plane;

/**
 * Computes the response vector of a contact.
 */
public class ContactShading
{
    /** Clients should use this as the shade result. */
    public static float resultX;
    public static float resultY;
    public static float resultZ;

    /**
     * Shade for the contact.
     *  */
    public static void shade(float pX, float pY, float pZ,
                             float dX, float dY, float dZ,
                             float nX, float nY, float nZ,
                             float vX, float vY, float vZ) {
        // Fills the top values first, and shade reads them afterwards.
        computeTop(pX, pY, pZ, dX, dY, dZ, nX, nY, nZ, vX, vY, vZ);

        // Side component from the vector and the normal
        DistanceCalc.projectVector(dX, dY, dZ, nX, nY, nZ);
        sideX = DistanceCalc.resultX;
        sideY = DistanceCalc.resultY;
        sideZ = DistanceCalc.resultZ;
        // The blend weight comes from how far the normal points up, clamped to 0..1. A floor
        // (0,1,0) gives 1.05, clamped to 1, so it uses only the top part; a wall with Y = 0 gives
        // 0.05, so it is mostly the side part; a ceiling gives 0, only the side part.
        float t = DistanceCalc.dot(nX, nY, nZ, 0.0f, 1.0f, 0.0f) + 0.05f;
        if (t > 1.0f) {
            t = 1.0f;
        } else if (t < 0.0f) {
            t = 0.0f;
        }
        float t1 = 1.0f - t;

        // Blend by how far the normal points up, then damp
        float s = 0.82f + 0.17000002f*t;

        // The damping s runs from 0.99 for a floor to 0.82 + 0.17 × 0.05 = 0.8285 for a wall and
        // 0.82 for a ceiling. Each call overwrites resultX, resultY and resultZ.
        resultX = (topX*t + sideX*t1)*s;
        resultY = (topY*t + sideY*t1)*s;
        resultZ = (topZ*t + sideZ*t1)*s;
    }

    private static void computeTop(float pX, float pY, float pZ,
                                   float dX, float dY, float dZ,
                                   float nX, float nY, float nZ,
                                   float vX, float vY, float vZ) {
        // A zero vector produces no top part.
        if (DistanceCalc.dot(dX, dY, dZ, dX, dY, dZ) == 0) {
            topX = 0;
            topY = 0;
            topZ = 0;
            return;
        }

        // Project the moved position onto the contact plane, relative to
        // the contact point
        scratchPlane.setFromPoints(nX, nY, nZ, vX, vY, vZ);
        // scratchPlane is one static Plane reused by every call.
        DistanceCalc.projectPoint(pX+dX, pY+dY, pZ+dZ, scratchPlane);
        DistanceCalc.subtractFromResult(vX, vY, vZ);
        topX = DistanceCalc.resultX;
        topY = DistanceCalc.resultY;
        topZ = DistanceCalc.resultZ;
    }

    // Scratch values
    private static float sideX;
    private static float sideY;
    private static float sideZ;
    private static float topX;
    private static float topY;
    private static float topZ;
    private static Plane scratchPlane = new Plane(0, 1, 0, 0, 0, 0);
}
