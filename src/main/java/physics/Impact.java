package physics;

/**
 * A possible collision found by detect, which applyResult then resolves.
 */
public interface Impact
{
    /** Returns a copy that keeps this impact's result. */
    public Impact copy();

    /** The time of the impact, as a fraction of the step. */
    public float getTime();

    /** True if this impact comes before the other; a null other always loses. */
    public boolean isEarlierThan(Impact other);

    /** Looks for the impact and returns true if there is one. */
    public boolean detect();

    /** Applies the impact's result to the colliding body. */
    public void applyResult();
}
