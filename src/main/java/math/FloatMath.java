/*
 * Float versions of abs, min, max and square root, plus sine and cosine that take degrees and
 * convert them to radians before calling Math.
 */
package math;

/**
 * Float helpers. Angles are in degrees.
 */
public class FloatMath
{
   public static float abs (float value)
   {
      // -0.0f is not below 0.0f, so it comes back unchanged as -0.0f.
      return value < 0.0f ? -value : value;
   }

   public static float min (float a, float b)
   {
      return a < b ? a : b;
   }

   public static int min (int a, int b)
   {
      return a < b ? a : b;
   }

   public static float max (float a, float b)
   {
      return a > b ? a : b;
   }

   public static float sqrt (float value)
   {
      return (float) Math.sqrt (value);
   }

   public static float sin (float degrees)
   {
      return (float) Math.sin (Math.toRadians (degrees));
   }

   public static float cos (float degrees)
   {
      return (float) Math.cos (Math.toRadians (degrees));
   }
}
