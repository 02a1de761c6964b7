/*
 * Sphere given by a centre and radius; the default is radius 0 at a new Vector3.
 */
package primitives;

import math.Vector3;

public class BoundingSphere
{
   private Vector3 center;
   private float radius;
   
   public BoundingSphere()
   {
      this.center = new Vector3();
      this.radius = 0.0f;
   }
   
   public BoundingSphere (Vector3 center, float radius)
   {
      // Keeps the given vector itself, so later changes to it move the sphere.
      this.center = center;
      this.radius = radius;
   }

   public Vector3 getCenter() { return this.center; }
   public float getRadius() { return this.radius; }
}
