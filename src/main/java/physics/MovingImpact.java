package physics;

import math.DistanceCalc;
import math.FloatMath;
import math.QuadraticSolver;
import math.Vector3;
import primitives.BoundingSphere;

/**
 * Impact between two bounding spheres moving at a fixed relative velocity.
 */
public class MovingImpact implements Impact
{
   private TimeHolder timeHolder = new TimeHolder(this);
   private BoundingSphere sphere0;
   private BoundingSphere sphere1;
   private float vx, vy, vz;

   MovingImpact (BoundingSphere sphere0, BoundingSphere sphere1, Vector3 relativeVelocity)
   {
      setup (sphere0, sphere1, relativeVelocity);
   }

   public void applyResult()
   {
   }

   /**
    * The copy shares both sphere objects but gets its own velocity vector.
    */
   public Impact copy()
   {
      return new MovingImpact(sphere0, sphere1, new Vector3(vx, vy, vz));
   }

   public float getTime()
   {
      return timeHolder.time;
   }

   /**
    * A null other impact always loses, and equal times are not earlier.
    */
   public boolean isEarlierThan (Impact otherImpact)
   {
      return (otherImpact == null) ? true : (getTime() < otherImpact.getTime());
   }

   /**
    * Returns true with time 0 when the spheres already touch or overlap, since c <= 0. Otherwise
    * the roots of a·t² + b·t + c = 0 are used, with u the first sphere's centre less the second's,
    * a = |v|² and b = 2·v·u. No root at or after 0 gives false.
    */
   public boolean detect()
   {
      Vector3 c1 = sphere1.getCenter();
      Vector3 c0 = sphere0.getCenter();
      DistanceCalc.difference (c0.getX(), c0.getY(), c0.getZ(), c1.getX(), c1.getY(), c1.getZ());
      float ux = DistanceCalc.x;
      float uy = DistanceCalc.y;
      float uz = DistanceCalc.z;
      float r1 = sphere1.getRadius();
      float r0 = sphere0.getRadius();
      float r = r0+r1;
      float c = DistanceCalc.lengthSquared (ux, uy, uz) - (r*r);
      if (c <= 0.0f)
      {
         timeHolder.time = 0.0f;
         return true;
      }

      float a = DistanceCalc.lengthSquared (vx, vy, vz);

      // solve for intersections with quadratic
      float b = 2.0f * DistanceCalc.dot (vx, vy, vz, ux, uy, uz);

      QuadraticSolver solver = new QuadraticSolver (a, b, c);
      solver.solve();
      float[] roots = solver.getRoots();
      if (roots == null || roots.length == 0)
         return false;

      // The earliest root that is not in the past; none means the spheres do not meet ahead.
      float tLeast = -1.0f;
      for (int i=0; i<roots.length; ++i)
         if (roots[i] >= 0.0f)
            tLeast = (tLeast < 0.0f) ? roots[i] : FloatMath.min (tLeast, roots[i]);
      if (tLeast < 0.0f)
         return false;
      timeHolder.time = tLeast;

      return true;
   }

   /**
    * A null velocity keeps the previous vx, vy, vz, which are 0 on a new object.
    */
   public void setup (BoundingSphere s0, BoundingSphere s1, Vector3 relativeVelocity)
   {
      sphere0 = s0;
      sphere1 = s1;
      if (relativeVelocity != null)
      {
         vx = relativeVelocity.getX();
         vy = relativeVelocity.getY();
         vz = relativeVelocity.getZ();
      }
   }
   
}
