package physics;

import java.util.Enumeration;

import math.Vector3;
import primitives.BoundingSphere;
import primitives.Mesh2;
import primitives.Triangle;

/**
 * Finds impact between a sphere and a mesh.
 */
public class MeshSweep implements Impact
{
    private BoundingSphere sphere;
    private Mesh2 mesh;
    private Vector3 position;
    private Vector3 velocity;
    private Vector3 target;
    private TriangleSweep sweep;
    private Impact[] candidates;
    private int count;

    /**
     * Constructs new MeshSweep.
     */
    public MeshSweep(BoundingSphere sphere, Mesh2 mesh, Vector3 position,
                     Vector3 velocity, Vector3 target) {

        this.velocity = velocity;
        this.sphere = sphere;
        this.mesh = mesh;
        this.position = position;
        this.target = target;
        // One sweep is reused for every triangle; hits are kept by copying it.
        this.sweep = new TriangleSweep(null, position, velocity, target);
        // Holds up to 4 hits that share the same earliest time.
        this.candidates = new TriangleSweep[4];
        for (int i=0; i < candidates.length; i++)
            candidates[i] = new TriangleSweep(null, position, velocity, target);
        this.count = 0;
    }

    /** Applies all saved impacts. */
    public void applyResult() {
        for (int i=0; i < count; i++)
            candidates[i].applyResult();
    }

    /** Returns a clone of this class with the same properties */
    public Impact copy() {
        MeshSweep clone = new MeshSweep(sphere, mesh, position, velocity, target);
        clone.count = this.count;
        // The clone gets its own slots; the saved hits themselves are never changed after detect.
        System.arraycopy(this.candidates, 0, clone.candidates, 0, this.count);
        return clone;
    }

    /**
     * Returns the time of the first saved impact.
     */
    public float getTime() {
        if (count == 0);
        // Slot 0 holds the earliest time once detect has found a hit.
        return candidates[0].getTime();
    }

    /**
     * @param other another impact
     * @return true if this impact occurs sooner than given other impact.
     */
    public boolean isEarlierThan(Impact other) {
        if (other == null) return true;
        return getTime() < other.getTime();
    }

    /** Determines the impact between each triangle in the given mesh. */
    public boolean detect() {
        // Triangles are tested in the mesh's enumeration order; a second detect without configure
        // keeps the hits already saved.
        for (Enumeration triangles = mesh.enumerateTriangles(); triangles.hasMoreElements(); ) {
            Triangle triangle = (Triangle) triangles.nextElement();

            sweep.setTriangle(triangle);
            if (sweep.detect()) {
                // A hit at a different time replaces all saved hits only if it is earlier. A
                // first hit, or one with an equal time, is appended while there is room; a fifth
                // equal hit is dropped.
                if (count != 0 && !sweep.hasEqualTime(candidates[0])) {
                    // Different time: keep only the earlier hit
                    if (sweep.isEarlierThan(candidates[0])) {
                        candidates[0] = sweep.copy();
                        count = 1;
                    }
                } else if (count < candidates.length) {
                    candidates[count] = sweep.copy();
                    count++;
                }
            }
        }

        return count != 0;
    }

    /** Sets up a new test between the given sphere and mesh. */
    public void configure(BoundingSphere sphere, Mesh2 mesh, Vector3 currentBoundsPosition,
                             Vector3 position, Vector3 target) {
        this.sphere = sphere;
        this.mesh = mesh;
        this.position = currentBoundsPosition;
        this.velocity = position;
        this.target = target;
        this.count = 0;

        // The triangle is left null here; detect sets one with setTriangle before each test.
        this.sweep.configure(null, currentBoundsPosition, position, target);
    }
}
