/*
 * Triangle of three points in a nine-float array with per-vertex normals, plus a plane built from
 * its corners. Callers that change vertices must call computePlane again.
 */
package primitives;

import math.DistanceCalc;

public class Triangle
{
   public Plane plane;
   public float[] vertices;
   public float[] normals;
   public float[] uvs;

   // vertices holds at least three points (nine floats)
   public Triangle(float[] vertices, float[] normals)
   {
      // Keeps the caller's arrays, so Mesh2 edits them in place through these fields.
      this.vertices = vertices;
      this.normals = normals;
      this.uvs = null;

      this.edges = null;
      computePlane();
   }

   public void getNormal (float normal[]) { plane.getNormal(normal); }
   public Plane getPlane() { return plane; };
   /**
    * Built from the first corner's edges to the third and second corners, passed through
    * DistanceCalc's shared static state, so the difference, set and cross calls must stay in this
    * order.
    */
   void computePlane()
   {
      DistanceCalc.difference (
         vertices[6], vertices[7], vertices[8],
         vertices[0], vertices[1], vertices[2]);
      float dax = DistanceCalc.x;
      float day = DistanceCalc.y;
      float daz = DistanceCalc.z;

      DistanceCalc.difference (
         vertices[3], vertices[4], vertices[5],
         vertices[0], vertices[1], vertices[2]);
      DistanceCalc.set (dax, day, daz);
      DistanceCalc.cross();

      plane = new Plane (
         DistanceCalc.x,
         DistanceCalc.y,
         DistanceCalc.z,
         vertices[0], vertices[1], vertices[2]);
   }
   
   public Edge[] edges;
}
