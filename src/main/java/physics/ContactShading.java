package physics;

import math.DistanceCalc;
import primitives.Plane;

/**
 * Computes the response vector of a contact.
 */
public class ContactShading
{
    /** Clients should use this as the shade result. */
    public static float red;
    public static float green;
    public static float blue;

    /**
     * Shade for the contact.
     *  */
    public static void shade(float pX, float pY, float pZ,
                             float dX, float dY, float dZ,
                             float nX, float nY, float nZ,
                             float vX, float vY, float vZ) {
        // Fills the top values first, and shade reads them afterwards.
        computeTint(pX, pY, pZ, dX, dY, dZ, nX, nY, nZ, vX, vY, vZ);

        // Side component from the vector and the normal
        DistanceCalc.projectVector(dX, dY, dZ, nX, nY, nZ);
        sideRed = DistanceCalc.resultX;
        sideGreen = DistanceCalc.resultY;
        sideBlue = DistanceCalc.resultZ;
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
        // 0.82 for a ceiling. Each call overwrites red, green and blue.
        red = (topRed*t + sideRed*t1)*s;
        green = (topGreen*t + sideGreen*t1)*s;
        blue = (topBlue*t + sideBlue*t1)*s;
    }

    private static void computeTint(float pX, float pY, float pZ,
                                    float dX, float dY, float dZ,
                                    float nX, float nY, float nZ,
                                    float vX, float vY, float vZ) {
        // A zero vector produces no top part.
        if (DistanceCalc.dot(dX, dY, dZ, dX, dY, dZ) == 0) {
            topRed = 0;
            topGreen = 0;
            topBlue = 0;
            return;
        }

        // Project the moved position onto the contact plane, relative to
        // the contact point
        scratchSegment.setFromPoints(nX, nY, nZ, vX, vY, vZ);
        // scratchSegment is one static Plane reused by every call.
        DistanceCalc.projectPoint(pX+dX, pY+dY, pZ+dZ, scratchSegment);
        DistanceCalc.subtractFromResult(vX, vY, vZ);
        float jX = DistanceCalc.resultX;
        float jY = DistanceCalc.resultY;
        float jZ = DistanceCalc.resultZ;

        topRed = jX;
        topGreen = jY;
        topBlue = jZ;
    }

    // Scratch values
    private static float sideRed;
    private static float sideGreen;
    private static float sideBlue;
    private static float topRed;
    private static float topGreen;
    private static float topBlue;
    private static Plane scratchSegment = new Plane(0, 1, 0, 0, 0, 0);
}
