/*
 * Plane stored as a normal and offset; distanceTo returns n·p plus offset, zero on the plane and
 * scaled by the normal's length.
 */
package primitives;

import math.DistanceCalc;

public class Plane
{
   public Plane (float nx, float ny, float nz, float x, float y, float z)
   {
      setFromPoints (nx, ny, nz, x, y, z);
   }

   public float distanceTo (float x, float y, float z)
   {
      return DistanceCalc.dot (normalX, normalY, normalZ, x, y, z) + this.offset;
   }

   public void getNormal (float normal[])
   {
      normal[0] = this.normalX;
      normal[1] = this.normalY;
      normal[2] = this.normalZ;
   }

   public void setFromPoints (float nx, float ny, float nz, float x, float y, float z)
   {
      // The offset is −n·p so the given point lies on the plane: normal (0,1,0) through (0,2,0)
      // gives offset −2.
      this.offset = -DistanceCalc.dot (nx, ny, nz, x, y, z);
      this.normalX = nx;
      this.normalY = ny;
      this.normalZ = nz;
   }

   private float offset;
   private float normalX;
   private float normalY;
   private float normalZ;
}
