/*
 * Box held as public minimum and maximum corner vectors.
 */
package primitives;

import math.Vector3;

public class Bounds
{
   public Vector3 min, max;
   
   public Bounds()
   {
      min = new Vector3();
      max = new Vector3();
   }
}
