package math;

import javax.microedition.m3g.Transform;

/**
 * Builds M3G transforms.
 */
public class MatrixUtils
{
   /**
    * A camera transform that turns a camera at eye to look at target, with Y up. An M3G camera
    * looks down its own -Z axis, so the columns are right, up and back; the camera node keeps its
    * own translation to eye, so none is added here.
    */
   public static Transform lookAt (Vector3 eye, Vector3 target)
   {
      DistanceCalc.normalize (eye.getX() - target.getX(), eye.getY() - target.getY(), eye.getZ() - target.getZ());
      float bx = DistanceCalc.resultX, by = DistanceCalc.resultY, bz = DistanceCalc.resultZ;
      // right = up × back, then up = back × right
      DistanceCalc.cross (0.0f, 1.0f, 0.0f, bx, by, bz);
      DistanceCalc.normalizeResult();
      float rx = DistanceCalc.resultX, ry = DistanceCalc.resultY, rz = DistanceCalc.resultZ;
      DistanceCalc.cross (bx, by, bz, rx, ry, rz);

      Transform transform = new Transform();
      transform.set (new float[] {
         rx, DistanceCalc.resultX, bx, 0,
         ry, DistanceCalc.resultY, by, 0,
         rz, DistanceCalc.resultZ, bz, 0,
         0, 0, 0, 1 });
      return transform;
   }
}
