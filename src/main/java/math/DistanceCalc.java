package math;

import primitives.Plane;

/**
 * Static scratch vector maths. Results travel in the shared fields: difference, accumulate,
 * average and cross() work on x, y, z; the other vector results go to resultX, resultY, resultZ.
 */
public class DistanceCalc
{
   public static float x, y, z;
   public static float resultX, resultY, resultZ;

   private static float squaredDistance;

   /** x, y, z = a - b. */
   public static void difference (float ax, float ay, float az, float bx, float by, float bz)
   {
      x = ax - bx;
      y = ay - by;
      z = az - bz;
   }

   public static void accumulate (float px, float py, float pz)
   {
      x += px;
      y += py;
      z += pz;
   }

   public static void average (int count)
   {
      x /= count;
      y /= count;
      z /= count;
   }

   public static float lengthSquared()
   {
      return lengthSquared (x, y, z);
   }

   public static float lengthSquared (float vx, float vy, float vz)
   {
      return vx * vx + vy * vy + vz * vz;
   }

   public static float dot (float ax, float ay, float az, float bx, float by, float bz)
   {
      return ax * bx + ay * by + az * bz;
   }

   /** Keeps the squared distance between a and b for getSquaredDistance. */
   public static void computeDistance (float ax, float ay, float az, float bx, float by, float bz)
   {
      squaredDistance = lengthSquared (ax - bx, ay - by, az - bz);
   }

   public static float getSquaredDistance()
   {
      return squaredDistance;
   }

   /** Sets the second operand of cross(). */
   public static void set (float vx, float vy, float vz)
   {
      resultX = vx;
      resultY = vy;
      resultZ = vz;
   }

   /** x, y, z become the unit vector of (x, y, z) × the vector given to set. */
   public static void cross()
   {
      cross (x, y, z, resultX, resultY, resultZ);
      normalizeResult();
      x = resultX;
      y = resultY;
      z = resultZ;
   }

   /** result = a × b. */
   public static void cross (float ax, float ay, float az, float bx, float by, float bz)
   {
      resultX = ay * bz - az * by;
      resultY = az * bx - ax * bz;
      resultZ = ax * by - ay * bx;
   }

   /** result = a - b. */
   public static void subtract (float ax, float ay, float az, float bx, float by, float bz)
   {
      resultX = ax - bx;
      resultY = ay - by;
      resultZ = az - bz;
   }

   /** result = v · s. */
   public static void scale (float vx, float vy, float vz, float s)
   {
      resultX = vx * s;
      resultY = vy * s;
      resultZ = vz * s;
   }

   /** result = v / |v|. */
   public static void normalize (float vx, float vy, float vz)
   {
      scale (vx, vy, vz, 1.0f / FloatMath.sqrt (lengthSquared (vx, vy, vz)));
   }

   public static void normalizeResult()
   {
      normalize (resultX, resultY, resultZ);
   }

   public static void divide (float d)
   {
      resultX /= d;
      resultY /= d;
      resultZ /= d;
   }

   public static void subtractFromResult (float vx, float vy, float vz)
   {
      resultX -= vx;
      resultY -= vy;
      resultZ -= vz;
   }

   /** result = the part of d that lies along the plane whose normal is n. */
   public static void projectVector (float dx, float dy, float dz, float nx, float ny, float nz)
   {
      float along = dot (dx, dy, dz, nx, ny, nz) / lengthSquared (nx, ny, nz);
      resultX = dx - nx * along;
      resultY = dy - ny * along;
      resultZ = dz - nz * along;
   }

   /** result = the point moved along the plane's normal onto the plane. */
   public static void projectPoint (float px, float py, float pz, Plane plane)
   {
      float[] normal = new float[3];
      plane.getNormal (normal);
      float distance = plane.distanceTo (px, py, pz) / lengthSquared (normal[0], normal[1], normal[2]);
      resultX = px - normal[0] * distance;
      resultY = py - normal[1] * distance;
      resultZ = pz - normal[2] * distance;
   }

   /** result = a short step (0.01) along v, which callers subtract to step back. */
   public static void shift (float vx, float vy, float vz)
   {
      normalize (vx, vy, vz);
      scale (resultX, resultY, resultZ, 0.01f);
   }
}
