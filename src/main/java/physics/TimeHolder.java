package physics;

/**
 * Holds the time that detect sets and getTime returns.
 */
class TimeHolder
{
   private final MovingImpact owner;
   public float time;

   TimeHolder (MovingImpact owner)
   {
      this.owner = owner;
   }
}
