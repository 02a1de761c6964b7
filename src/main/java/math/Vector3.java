package math;

/**
 * A 3D vector. Instance methods change this vector in place; the static ones return a new vector
 * and leave their arguments as they are.
 */
public class Vector3
{
   private float x, y, z;

   public Vector3()
   {
   }

   public Vector3 (float x, float y, float z)
   {
      set (x, y, z);
   }

   public Vector3 (Vector3 v)
   {
      set (v);
   }

   public float getX() { return x; }
   public float getY() { return y; }
   public float getZ() { return z; }

   public void set (float x, float y, float z)
   {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public void set (Vector3 v)
   {
      set (v.x, v.y, v.z);
   }

   public void add (Vector3 v)
   {
      set (x + v.x, y + v.y, z + v.z);
   }

   public void subtract (Vector3 v)
   {
      set (x - v.x, y - v.y, z - v.z);
   }

   /**
    * Moves this point by the given offset.
    */
   public void translate (Vector3 offset)
   {
      add (offset);
   }

   public void scale (float s)
   {
      set (x * s, y * s, z * s);
   }

   public float length()
   {
      return FloatMath.sqrt (x * x + y * y + z * z);
   }

   public static Vector3 add (Vector3 a, Vector3 b)
   {
      return new Vector3 (a.x + b.x, a.y + b.y, a.z + b.z);
   }

   public static Vector3 subtract (Vector3 a, Vector3 b)
   {
      return new Vector3 (a.x - b.x, a.y - b.y, a.z - b.z);
   }

   public static Vector3 scale (Vector3 v, float s)
   {
      return new Vector3 (v.x * s, v.y * s, v.z * s);
   }

   public static Vector3 multiply (Vector3 v, float s)
   {
      return scale (v, s);
   }

   /**
    * The vector raised by dy along Y.
    */
   public static Vector3 offsetY (Vector3 v, float dy)
   {
      return new Vector3 (v.x, v.y + dy, v.z);
   }
}
