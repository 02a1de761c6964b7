package physics;

import math.Vector3;
import primitives.BoundingSphere;
import primitives.Bounds2D;
import primitives.Mesh2;

/**
 * A particle encapsulates a set of physical properties building
 * a model for simple movement of a discrete object.
 */
public class Particle {
    private Vector3 position;
    private Integrator integrator;
    private Object[] states;

    private float damping = 0.95f;

    private int currentIndex = 0;
    private int sleepCounter = 0;
    private boolean sleeping = true;

    /** Impact instances shared by all particles and reused for every test. */
    private static MovingImpact sphereSphereContact = new MovingImpact(null,
            null, null);
    /**
     * Every collideWith call returns one of these same instances, so an Impact has to be copied
     * before the next call on any particle if it is to be kept.
     */
    private static MeshSweep meshSweep = new MeshSweep(null, null, null,
            null, null);
    private static SphereBoxContact sphereBoxContact = new SphereBoxContact(null, null, null);

    /**
     * Constructs a new particle with the given position, inverse
     * mass (inverse mass of zero for immovable objects), and the collision state.
     */
    public Particle(Vector3 initialPosition,
                    float inverseMass,
                    Object boundingState) {

        // A single state is wrapped in a one-element array, so the initial currentIndex of 0 is
        // always valid.
        states = new Object[]{boundingState};
        position = initialPosition;
        integrator = new Integrator(inverseMass, new Vector3());

        // If the inverse mass is 0 it's immovable
        sleeping = inverseMass == 0.0f;
    }

    /**
     * Constructs a new particle with the given position, inverse
     * mass (inverse mass of zero for immovable objects), and the collision states.
     */
    public Particle(Vector3 initialPosition,
                    float inverseMass,
                    Object[] boundingState) {

        // The array is kept as given and must hold at least one state, because currentState reads
        // index 0 until setCurrentIndex changes it.
        states = boundingState;
        position = initialPosition;
        integrator = new Integrator(inverseMass, new Vector3());

        // If the inverse mass is 0 it's immovable
        sleeping = inverseMass == 0.0f;
    }

    /** Applies a force to this particle. */
    public void applyForce(final Vector3 force) {
        // Immovable particles ignore all forces and stay asleep.
        if (integrator.inverseMass == 0) return;

        // A sleeping particle wakes only for a force with a nonzero X or Z part, so a force along
        // Y alone is dropped while it sleeps.
        if (!sleeping || force.getX() != 0 || force.getZ() != 0) {
            integrator.addForce(force);
            sleeping = false;
        }
    }

    /** Returns the number of bounding-states for this particle. */
    public int getStateCount() {
        return states.length;
    }

    /** Returns the particle's position. */
    public Vector3 getPosition() {
        return position;
    }

    /** Advances particle under it's current acceleration, and velocity. */
    public void advance(final float deltaTime) {
        if (sleeping) return;

        // Damping is applied after integration to both the displacement and the velocity; at the
        // default 0.95 each step keeps 95% of each.
        integrator.integrate(deltaTime);
        integrator.displacement.scale(damping);
        integrator.velocity.scale(damping);

        // With deltaTime in milliseconds, a displacement of 0.001 over 16 ms gives 0.001*1000/256
        // ≈ 0.0039, below the 0.035 threshold.
        float d = integrator.displacement.length()*1000.f / (deltaTime*deltaTime);
        if (d < 0.035f) {

            // The counter is compared before it is incremented, so sleep happens on the seventh
            // slow step in a row; sleep() leaves the counter as it is, so after waking one slow
            // step is enough unless a fast step resets it first.
            if (sleepCounter++ > 5) sleep();
        } else {
            sleepCounter = 0;
        }
    }

    /**
     * Sets up the impact between this particle's current state and the
     * other particle's, or returns null if the pair is not supported.
     */
    public Impact collideWith(Particle other) {
        // Only a sphere state on this side can collide; any other pair returns null. The
        // integrator's displacement vector is passed as it is now, and integrate replaces that
        // object on every step.
        Object myState = currentState();
        if (myState instanceof BoundingSphere) {
            Object otherState = other.currentState();
            if (otherState instanceof Bounds2D) {
                sphereBoxContact.configure((BoundingSphere) myState,
                        (Bounds2D) otherState, integrator.displacement);
                return sphereBoxContact;
            } else if (otherState instanceof BoundingSphere) {
                sphereSphereContact.setup((BoundingSphere) myState,
                        (BoundingSphere) otherState, integrator.displacement);
                return sphereSphereContact;
            } else if (otherState instanceof Mesh2) {
                meshSweep.configure((BoundingSphere) myState,
                        (Mesh2) otherState, position, integrator.displacement,
                        integrator.velocity);
                return meshSweep;
            }
        }
        return null;
    }

    /** Returns true if this particle is not moving. */
    public boolean isSleeping() {
        return sleeping;
    }

    /** Adds the current displacement to the particle's position. */
    public void commitPosition() {
        if (!sleeping) {
            // The position vector is changed in place, so a holder of the Vector3 given to the
            // constructor sees the move.
            position.add(integrator.displacement);
        }
    }

    /** Resets the integrator and puts the particle to sleep. */
    public void sleep() {
        integrator.reset();
        sleeping = true;
    }

    /** Sets the index of the bounding-state currently being displayed. */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;

        // An index past the end is clamped to the last state.
        if (currentIndex >= getStateCount())
            currentIndex = getStateCount() - 1;
    }

    /** Sets linear damping. */
    public void setDamping(float damping) {
        this.damping = damping;
    }

    /** Translates this particle's position by the given vector. */
    public void translate(Vector3 translation) {
        position.translate(translation);
    }

    private Object currentState() {
        return states[currentIndex];
    }

}
