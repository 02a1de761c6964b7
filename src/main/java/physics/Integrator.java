package physics;

import math.Vector3;

/**
 * Computes acceleration and velocity for a given inverse-mass and vector
 * force.
 */
class Integrator
{
    public Vector3 displacement;
    public Vector3 velocity;
    public float inverseMass;
    private Vector3 force;

    /**
     * Creates Integrator with the given inverse-mass and velocity.
     */
    public Integrator(float inverseMass, Vector3 velocity) {
        // The given velocity object is kept and changed in place by integrate.
        this.velocity = velocity;

        displacement = new Vector3();
        force = new Vector3();

        this.inverseMass = inverseMass;
    }

    /**
     * Applies the given force to this acceleration.
     */
    public void addForce(Vector3 force) {
        this.force.add(force);
    }

    /**
     * Applies this integrators accumulation of forces over a period of time,
     * given in milliseconds.
     */
    public void integrate(final float deltaTime) {
        // deltaTime is in milliseconds; 16 ms becomes 0.016 s.
        float t = deltaTime / 1000.f;

        // a = f/m
        // v1' = v0 + a*t
        velocity.add(Vector3.multiply(Vector3.multiply(force, inverseMass), t));

        // d = v1*t
        displacement = Vector3.multiply(velocity, t);

        // Forces last for one step only and must be applied again before each integrate.
        force = new Vector3();
    }

    /**
     * Resets velocity, displacement, and force accumulation.
     */
    public void reset() {
        displacement = new Vector3();
        velocity = new Vector3();
        force = new Vector3();
    }
}
