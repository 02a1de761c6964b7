package math;

/**
 * Real roots of a·t² + b·t + c = 0.
 */
public class QuadraticSolver
{
   private float a, b, c;
   private float[] roots;

   public QuadraticSolver (float a, float b, float c)
   {
      this.a = a;
      this.b = b;
      this.c = c;
   }

   public void solve()
   {
      if (a == 0.0f)
      {
         // Not quadratic: one root when b is not 0, else none.
         roots = (b == 0.0f) ? new float[0] : new float[] { -c / b };
         return;
      }
      float discriminant = b * b - 4.0f * a * c;
      if (discriminant < 0.0f)
         roots = new float[0];
      else if (discriminant == 0.0f)
         roots = new float[] { -b / (2.0f * a) };
      else
      {
         float root = FloatMath.sqrt (discriminant);
         roots = new float[] { (-b - root) / (2.0f * a), (-b + root) / (2.0f * a) };
      }
   }

   /**
    * The real roots found by solve; empty when there are none, null before solve.
    */
   public float[] getRoots()
   {
      return roots;
   }
}
