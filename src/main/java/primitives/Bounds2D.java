/*
 * Rectangle in the X–Z plane given by its minimum and maximum X and Z.
 */
package primitives;

public class Bounds2D
{
   public float minX, minZ, maxX, maxZ;
   
   public Bounds2D (float minX, float minZ, float maxX, float maxZ)
   {
      this.minX = minX;
      this.minZ = minZ;
      this.maxX = maxX;
      this.maxZ = maxZ;
   }
}
