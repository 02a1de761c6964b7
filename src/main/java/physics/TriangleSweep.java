/*
 * Sweeps a sphere of radius 6 along one velocity step against a single triangle and records where
 * it stops and how its velocity and target offset are redirected. The owner calls configure with
 * the shared position, velocity and target vectors, then calls setTriangle and detect for each
 * triangle. detect first pushes an overlapping sphere out, then tests a point offset from the
 * center against the triangle's plane, and for vertical triangles falls back to the corners.
 * Results collect in hit, and applyResult writes them back into the same shared vectors, so every
 * copy acts on those vectors too.
 */
package physics;

import math.DistanceCalc;
import math.FloatMath;
import math.Vector3;
import primitives.Triangle;

/**
 * Calculates the impact between a sphere moving with linear velocity
 * and a triangle.
 */
public class TriangleSweep implements Impact
{
    /**
     * Components cached from the three vectors; detect reads only these, and pushOut changes the
     * position copy.
     */
    private float velocityX;
    private float velocityY;
    private float velocityZ;
    private float normalX;
    private float normalY;
    private float normalZ;
    private float positionX;
    private float positionY;
    private float positionZ;
    private float targetX;
    private float targetY;
    private float targetZ;
    /**
     * Result of the latest detect; time runs from 0 at the start to 1 for the full step, and 1
     * also means no earlier hit.
     */
    private SweepState hit = new SweepState();
    private Triangle triangle;
    private Vector3 velocity;
    private Vector3 position;
    private Vector3 targetOffset;

    /**
     * A null argument leaves the matching cached components at zero, and a null triangle leaves
     * the normal at zero until setTriangle runs.
     */
    public TriangleSweep(Triangle triangle, Vector3 position,
            Vector3 velocity, Vector3 targetOffset) {

        this.triangle = triangle;
        this.velocity = velocity;
        this.targetOffset = targetOffset;
        this.position = position;
        if (velocity != null) {
            velocityX = velocity.getX();
            velocityY = velocity.getY();
            velocityZ = velocity.getZ();
        }
        if (triangle != null) {
            float[] normal = new float[3];
            triangle.getNormal(normal);
            normalX = normal[0];
            normalY = normal[1];
            normalZ = normal[2];
        }
        if (position != null) {
            positionX = position.getX();
            positionY = position.getY();
            positionZ = position.getZ();
        }
        if (targetOffset != null) {
            targetX = targetOffset.getX();
            targetY = targetOffset.getY();
            targetZ = targetOffset.getZ();
        }
    }

    public void applyResult() {
        // Writes the stored hit into the shared vectors, which the constructor and configure hold
        // by reference.
        targetOffset.set(hit.targetX, hit.targetY, hit.targetZ);
        position.set(hit.positionX, hit.positionY, hit.positionZ);
        velocity.set(hit.velocityX, hit.velocityY, hit.velocityZ);
    }

    public Impact copy() {
        // The cached start values, including any pushOut shift, go back into the shared vectors
        // first so the new instance caches the same start; the copy points at those same vectors
        // and recomputes the normal from the triangle.
        position.set(positionX, positionY, positionZ);
        velocity.set(velocityX, velocityY, velocityZ);
        targetOffset.set(targetX, targetY, targetZ);
        TriangleSweep copy = new TriangleSweep(triangle, position, velocity, targetOffset);
        copy.hit.velocityX = hit.velocityX;
        copy.hit.velocityY = hit.velocityY;
        copy.hit.velocityZ = hit.velocityZ;
        copy.hit.positionX = hit.positionX;
        copy.hit.positionY = hit.positionY;
        copy.hit.positionZ = hit.positionZ;
        copy.hit.targetX = hit.targetX;
        copy.hit.targetY = hit.targetY;
        copy.hit.targetZ = hit.targetZ;
        copy.hit.time = hit.time;
        return copy;
    }

    public float getTime() {
        return hit.time;
    }

    public boolean isEarlierThan(Impact other) {
        if (other == null) return true;
        return getTime() < other.getTime();
    }

    /**
     * Exact float equality, so hits from different triangles match only when their computed times
     * are identical.
     */
    public boolean hasEqualTime(Impact other) {
        if (other == null) return false;
        return getTime() == other.getTime();
    }

    public boolean detect() {
        // Set before any test so that every early return leaves time at 1.
        hit.time = 1.0f;
        // May move the cached and shared position before anything else reads it.
        pushOut();

        // A step along the normal cannot hit the front face; a zero step or one parallel to the
        // plane passes this test.
        if (DistanceCalc.dot(velocityX, velocityY, velocityZ, normalX, normalY, normalZ) > 0.0f) return false;

        // p is the start center moved 6 normal lengths against the normal, the same radius used by
        // pushOut and sweepVertices.
        DistanceCalc.scale(normalX, normalY, normalZ, 6.0f);
        float pX = positionX - DistanceCalc.resultX;
        float pY = positionY - DistanceCalc.resultY;
        float pZ = positionZ - DistanceCalc.resultZ;

        // end is where p ends after the full velocity.
        float endX = pX + velocityX;
        float endY = pY + velocityY;
        float endZ = pZ + velocityZ;
        // Each plane distance counts as above when > 0.01, below when < -0.01, and on the plane in
        // between.
        float endDistance = triangle.getPlane().distanceTo(endX, endY, endZ);
        if (isAbovePlane(endDistance)) {
            return false;
        } else if (isBelowPlane(endDistance)) {
            // With the end below, a start also below never crosses, and a start above crosses and
            // goes to resolveHit. A start on the plane with p inside the triangle is a resting
            // contact at time 0. A failed resolveHit falls through to the corner test.
            float startDistance = triangle.getPlane().distanceTo(pX, pY, pZ);
            if (isBelowPlane(startDistance)) {
                return false;
            } else if (isAbovePlane(startDistance)) {
                if (resolveHit(pX, pY, pZ, endX, endY, endZ, endDistance, startDistance))
                    return true;
            } else if (SweepTests.isPointInTriangle(triangle, pX, pY, pZ)) {
                hit.time = 0.0f;
                // The center stays where it is, and ContactShading reshapes both velocity and
                // target offset with p as the contact point.
                hit.positionX = positionX; hit.positionY = positionY; hit.positionZ = positionZ;

                ContactShading.shade(positionX, positionY, positionZ,
                        velocityX, velocityY, velocityZ,
                        normalX, normalY, normalZ,
                        pX, pY, pZ);
                hit.velocityX = ContactShading.resultX;
                hit.velocityY = ContactShading.resultY;
                hit.velocityZ = ContactShading.resultZ;

                ContactShading.shade(positionX, positionY, positionZ,
                        targetX, targetY, targetZ,
                        normalX, normalY, normalZ,
                        pX, pY, pZ);
                hit.targetX = ContactShading.resultX;
                hit.targetY = ContactShading.resultY;
                hit.targetZ = ContactShading.resultZ;
                return true;
            }
        } else {
            // With the end on the plane, only a start that is also on the plane and whose distance
            // strictly decreases can hit.
            float startDistance = triangle.getPlane().distanceTo(pX, pY, pZ);
            if (isAbovePlane(startDistance) || isBelowPlane(startDistance)) {
                return false;
            } else if (endDistance >= startDistance) {
                return false;
            } else if (SweepTests.isPointInTriangle(triangle, positionX, positionY, positionZ)) {
                hit.time = 0.0f;
                hit.positionX = positionX;
                hit.positionY = positionY;
                hit.positionZ = positionZ;

                ContactShading.shade(positionX, positionY, positionZ,
                        velocityX, velocityY, velocityZ,
                        normalX, normalY, normalZ,
                        pX, pY, pZ);
                hit.velocityX = ContactShading.resultX;
                hit.velocityY = ContactShading.resultY;
                hit.velocityZ = ContactShading.resultZ;

                ContactShading.shade(positionX, positionY, positionZ,
                        targetX, targetY, targetZ,
                        normalX, normalY, normalZ,
                        pX, pY, pZ);
                hit.targetX = ContactShading.resultX;
                hit.targetY = ContactShading.resultY;
                hit.targetZ = ContactShading.resultZ;
                return true;
            }
        }

        // No face hit; try the vertices of vertical triangles
        hit.time = 1.0f;
        // Corners are tried only for vertical triangles, whose normal has |Y| of at most 0.00001.
        return (FloatMath.abs(normalY) <= 0.00001f && sweepVertices());
    }

    /**
     * Treats each corner as a sphere of radius 6 and finds when the moving center first reaches
     * it. A corner at the origin, center (-10,0,0) and velocity (8,0,0) give roots 0.5 and 2, so
     * the hit is at 0.5 with the center at (-6,0,0).
     */
    private boolean sweepVertices() {
        boolean isCollided = false;

        for (int i=0; i < 3; i++) {
            float vX = triangle.vertices[i*3 + 0];
            float vY = triangle.vertices[i*3 + 1];
            float vZ = triangle.vertices[i*3 + 2];

            boolean isIntersecting = SweepTests.intersectSweptSphere(vX, vY, vZ,
                    6.0f, positionX, positionY, positionZ,
                    velocityX, velocityY, velocityZ);
            if (isIntersecting) {
                // A hit counts only from 0 up to, but not including, the current time, so the
                // earliest corner wins and a hit at exactly 1 is dropped.
                if (SweepTests.hitTime < 0 || SweepTests.hitTime > 1) {
                    continue;
                } else if (SweepTests.hitTime >= hit.time) {
                    continue;
                }

                isCollided = true;
                hit.time = SweepTests.hitTime;
                hit.positionX = positionX + velocityX*hit.time;
                hit.positionY = positionY + velocityY*hit.time;
                hit.positionZ = positionZ + velocityZ*hit.time;

                // The corner is the contact point, and Y of both results is zeroed so the response
                // stays horizontal.
                ContactShading.shade(positionX, positionY, positionZ,
                        velocityX, velocityY, velocityZ,
                        normalX, normalY, normalZ,
                        vX, vY, vZ);
                hit.velocityX = ContactShading.resultX;
                hit.velocityY = 0.0f;
                hit.velocityZ = ContactShading.resultZ;

                ContactShading.shade(positionX, positionY, positionZ,
                        targetX, targetY, targetZ,
                        normalX, normalY, normalZ,
                        vX, vY, vZ);
                hit.targetX = ContactShading.resultX;
                hit.targetY = 0.0f;
                hit.targetZ = ContactShading.resultZ;
            }
        }

        return isCollided;
    }

    /**
     * Together with isAbovePlane, this leaves a band of 0.01 on each side that counts as on the
     * plane.
     */
    private static boolean isBelowPlane(float value) {
        return value < -0.01f;
    }

    private static boolean isAbovePlane(float value) {
        return value > 0.01f;
    }

    /**
     * Runs only after detect found p going from above to below the plane, so startDistance -
     * endDistance exceeds 0.02 and the division never divides by zero.
     */
    private boolean resolveHit(float pX, float pY, float pZ, float endX, float endY, float endZ,
                               float endDistance, float startDistance) {
        // Returns false without touching hit when sweepSphereTriangle rejects the path of p.
        if (SweepTests.sweepSphereTriangle(triangle, pX, pY, pZ, endX, endY, endZ)) {
            float centerEndX = positionX + velocityX;
            float centerEndY = positionY + velocityY;
            float centerEndZ = positionZ + velocityZ;
            // The center and p move in parallel, so the plane distances of p give the crossing
            // fraction for the center too.
            float distanceTraveled = startDistance - endDistance;

            // Interpolate the point along the movement where the plane
            // distance reaches zero.
            DistanceCalc.subtract(centerEndX*startDistance, centerEndY*startDistance, centerEndZ*startDistance,
                    positionX*endDistance, positionY*endDistance, positionZ*endDistance);
            // The result is (centerEnd*start - position*end)/(start - end). Start distance 4, end
            // distance -2 and center X going from 0 to 12 give (48 + 0)/6 = 8, two thirds of the
            // way.
            DistanceCalc.divide(distanceTraveled);
            hit.positionX = DistanceCalc.resultX;
            hit.positionY = DistanceCalc.resultY;
            hit.positionZ = DistanceCalc.resultZ;

            // Step the hit position back by a shift derived from the velocity.
            DistanceCalc.shift(velocityX, velocityY, velocityZ);
            float shiftX = DistanceCalc.resultX;
            float shiftY = DistanceCalc.resultY;
            float shiftZ = DistanceCalc.resultZ;
            float shiftLength = DistanceCalc.dot(shiftX, shiftY, shiftZ, shiftX, shiftY, shiftZ);
            float velocityLength = DistanceCalc.dot(velocityX, velocityY, velocityZ, velocityX, velocityY, velocityZ);
            // Both values are squared lengths, so comparing them compares the lengths.
            if (shiftLength > velocityLength) {
                // The shift is longer than the movement, so keep the
                // start position.
                hit.positionX = positionX;
                hit.positionY = positionY;
                hit.positionZ = positionZ;
            } else {
                hit.positionX -= shiftX;
                hit.positionY -= shiftY;
                hit.positionZ -= shiftZ;
            }

            float dX = endX - pX;
            float dY = endY - pY;
            float dZ = endZ - pZ;
            float dX1 = hit.positionX - positionX;
            float dY1 = hit.positionY - positionY;
            float dZ1 = hit.positionZ - positionZ;
            float moveLengthSquared = DistanceCalc.dot(dX, dY, dZ, dX, dY, dZ);
            if (moveLengthSquared != 0.0f) {
                float dLengthSquared = DistanceCalc.dot(dX1, dY1, dZ1, dX1, dY1, dZ1);
                // The time is the fraction of the step moved. Moving 3 of a 12-unit step gives
                // sqrt(9/144) = 0.25. end − p equals the velocity, so a zero velocity gives time
                // 0.
                hit.time = FloatMath.sqrt(dLengthSquared/moveLengthSquared);
            } else {
                hit.time = 0.0f;
            }

            // The contact point passed to ContactShading is the stepped-back center moved 6 normal
            // lengths against the normal.
            DistanceCalc.scale(normalX, normalY, normalZ, 6.0f);
            dX = hit.positionX - DistanceCalc.resultX;
            dY = hit.positionY - DistanceCalc.resultY;
            dZ = hit.positionZ - DistanceCalc.resultZ;
            ContactShading.shade(positionX, positionY, positionZ,
                    velocityX, velocityY, velocityZ,
                    normalX, normalY, normalZ,
                    dX, dY, dZ);
            hit.velocityX = ContactShading.resultX;
            hit.velocityY = ContactShading.resultY;
            hit.velocityZ = ContactShading.resultZ;

            ContactShading.shade(positionX, positionY, positionZ,
                    targetX, targetY, targetZ,
                    normalX, normalY, normalZ,
                    dX, dY, dZ);
            hit.targetX = ContactShading.resultX;
            hit.targetY = ContactShading.resultY;
            hit.targetZ = ContactShading.resultZ;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Caches values the same way as the constructor but does not reset hit. MeshSweep passes a
     * null triangle, so the normal keeps its old value until setTriangle runs.
     */
    public void configure(Triangle triangle, Vector3 position, Vector3 velocity,
            Vector3 targetOffset) {

        this.triangle = triangle;
        this.velocity = velocity;
        this.targetOffset = targetOffset;
        this.position = position;
        if (velocity != null) {
            velocityX = velocity.getX();
            velocityY = velocity.getY();
            velocityZ = velocity.getZ();
        }
        if (triangle != null) {
            float[] normal = new float[3];
            triangle.getNormal(normal);
            normalX = normal[0];
            normalY = normal[1];
            normalZ = normal[2];
        }
        if (position != null) {
            positionX = position.getX();
            positionY = position.getY();
            positionZ = position.getZ();
        }
        if (targetOffset != null) {
            targetX = targetOffset.getX();
            targetY = targetOffset.getY();
            targetZ = targetOffset.getZ();
        }
    }

    /**
     * Must run before detect for each triangle, and the triangle must not be null because its
     * normal is read at once.
     */
    public void setTriangle(Triangle triangle) {
        this.triangle = triangle;

        // Reset the stored hit
        hit.velocityX = 0.0f;
        hit.velocityY = 0.0f;
        hit.velocityZ = 0.0f;

        float[] normal = new float[3];
        this.triangle.getNormal(normal);
        normalX = normal[0];
        normalY = normal[1];
        normalZ = normal[2];

        hit.positionX = 0.0f; hit.positionY = 0.0f; hit.positionZ = 0.0f;
        hit.targetX = 0.0f; hit.targetY = 0.0f; hit.targetZ = 0.0f;
        // Time 1 marks that no hit has been found yet.
        hit.time = 1.0f;
    }

    private void pushOut() {
        // Push the sphere out if it lies within its radius of the triangle
        boolean isUpdated = false;
        // The absolute distance is used, so a center within 6 on either side is pushed along the
        // normal.
        float dP = triangle.getPlane().distanceTo(positionX, positionY, positionZ);
        dP = FloatMath.abs(dP);

        if (dP < 6.0f) {
            DistanceCalc.scale(normalX, normalY, normalZ, 6.0f);
            float pX = positionX - DistanceCalc.resultX;
            float pY = positionY - DistanceCalc.resultY;
            float pZ = positionZ - DistanceCalc.resultZ;

            // Moves the center by 1.01 times the gap to the radius. For a unit normal and a center
            // 4 in front of the plane, it moves 2.02 and ends about 6.02 away.
            if (SweepTests.isPointInTriangle(triangle, pX, pY, pZ)) {
                positionX += normalX * (6.0f-dP) * 1.01f;
                positionY += normalY * (6.0f-dP) * 1.01f;
                positionZ += normalZ * (6.0f-dP) * 1.01f;
                isUpdated = true;
            }
        }

        // The shared position is written only when the center moved, so callers see the pushed-out
        // center even when detect finds no hit.
        if (isUpdated) {
            position.set(positionX, positionY, positionZ);
        }
    }


    /**
     * Holds one hit: the stopped center, the reshaped velocity and target offset, and the time.
     */
    private class SweepState
    {
        public float velocityX;
        public float velocityY;
        public float velocityZ;
        public float positionX;
        public float positionY;
        public float positionZ;
        public float targetX;
        public float targetY;
        public float targetZ;
        public float time;

        private SweepState() {
        }
    }
}
