/*
 * Builds triangles from flat vertex and normal arrays, nine floats each, and keeps a min/max box,
 * an X–Z rectangle and a bounding sphere in step with them. setPosition shifts all of these by the
 * change from the last position. rotate turns points and normals about Y and rebuilds the box and
 * sphere. Several steps pass values through DistanceCalc's static fields, so those calls must not
 * interleave.
 */
package primitives;

import java.util.Enumeration;

import math.DistanceCalc;
import math.FloatMath;
import math.Vector3;

public class Mesh2
{
   /**
    * Position last applied by setPosition, starting at the origin; each move is taken relative to
    * it.
    */
   private Vector3 offset = new Vector3();
   private Bounds bounds;
   private Triangle[] triangles;
   private BoundingSphere boundingSphere;

   public Mesh2 (float[] vertices, float[] normals)
   {
      // Integer division drops leftover floats: 20 floats give two triangles. normals needs at
      // least as many floats as the vertices used.
      this.triangles = new Triangle[vertices.length / 9];

      int vi = 0, ni = 0;
      for (int i=0; i<this.triangles.length; ++i)
      {
         // Each triangle gets fresh arrays, so later edits to the caller's arrays do not reach the
         // mesh.
         float[] triangleVertices = new float[] {
            vertices[vi++], vertices[vi++], vertices[vi++],
            vertices[vi++], vertices[vi++], vertices[vi++],
            vertices[vi++], vertices[vi++], vertices[vi++] };
         float[] triangleNormals = new float[] {
            normals[ni++], normals[ni++], normals[ni++],
            normals[ni++], normals[ni++], normals[ni++],
            normals[ni++], normals[ni++], normals[ni++] };

         triangles[i] = new Triangle (triangleVertices, triangleNormals);
      }

      // Both must run here, since setPosition shifts the bounds, box and sphere in place.
      computeBounds();
      updateBoundingSphere();
   }
   
   private void computeBounds()
   {
      float minX, minY, minZ, maxX, maxY, maxZ;
      // Any coordinate in range beats these start values; with no triangles the bounds stay
      // inverted at ±1e20.
      minX = minY = minZ = 1.0e20f;
      maxX = maxY = maxZ = -1.0e20f;
      for (int i=0; i<triangles.length; ++i)
      {
         Triangle t = triangles[i];
         for (int j=0; j<t.vertices.length; j += 3)
         {
            minX = FloatMath.min (t.vertices[j+0], minX);
            minY = FloatMath.min (t.vertices[j+1], minY);
            minZ = FloatMath.min (t.vertices[j+2], minZ);
            maxX = FloatMath.max (t.vertices[j+0], maxX);
            maxY = FloatMath.max (t.vertices[j+1], maxY);
            maxZ = FloatMath.max (t.vertices[j+2], maxZ);
         }
      }
      
      bounds = new Bounds();
      bounds.min = new Vector3 (minX, minY, minZ);
      bounds.max = new Vector3 (maxX, maxY, maxZ);
      box = new Bounds2D (minX, minZ, maxX, maxZ);
   }
   
   private Bounds2D box;
   public Bounds getBounds() { return this.bounds; }
   public Bounds2D getBox() { return this.box; }
   
   public Enumeration enumerateTriangles()
   {
      return new Enumeration()
      {
         // nextElement has no end check, so calling it past the end throws
         // ArrayIndexOutOfBoundsException.
         private final Triangle[] array = triangles;
         private int index = 0;
         public boolean hasMoreElements() { return index < array.length; }
         public Object nextElement() { return array[index++]; }
      };
   }
   
   /**
    * Moves vertex coordinates only; planes, bounds, box, sphere and offset keep their old values,
    * unlike setPosition.
    */
   public void translate (Vector3 tv)
   {
      for (int i=0; i<triangles.length; ++i)
      {
         for (int j=0; j<triangles[i].vertices.length; j += 3)
         {
            triangles[i].vertices[0+j] += tv.getX();
            triangles[i].vertices[1+j] += tv.getY();
            triangles[i].vertices[2+j] += tv.getZ();
         }
      }
   }
   
   public void setPosition (Vector3 position)
   {
      // Shifts the sphere centre by position minus the previous offset: offset (1,0,0) and
      // position (3,0,0) move it by (2,0,0).
      Vector3 offsetBsC = new Vector3 (this.boundingSphere.getCenter());
      offsetBsC.subtract (this.offset);
      offsetBsC.add (position);
      this.boundingSphere = new BoundingSphere (offsetBsC, boundingSphere.getRadius());

      for (int i=0; i<triangles.length; ++i)
      {
         Triangle t = triangles[i];

         for (int j=0; j<triangles[i].vertices.length; j += 3)
         {
            t.vertices[0+j] += position.getX() - this.offset.getX();
            t.vertices[1+j] += position.getY() - this.offset.getY();
            t.vertices[2+j] += position.getZ() - this.offset.getZ();
         }
         // The plane's offset comes from a vertex, so it is rebuilt after each shift.
         t.computePlane();
      }
      box.minX += position.getX() - this.offset.getX();
      box.minZ += position.getZ() - this.offset.getZ();
      box.maxX += position.getX() - this.offset.getX();
      box.maxZ += position.getZ() - this.offset.getZ();
      Vector3 move = Vector3.subtract (position, this.offset);
      bounds.min.translate (move);
      bounds.max.translate (move);

      // Keeps the caller's vector itself, so changing it afterwards alters the base of the next
      // move.
      offset = position;
   }

   /**
    * Rotates about the Y axis through the origin, not the mesh centre, rebuilding each triangle's
    * plane, then rebuilds the bounds and the sphere.
    */
   public void rotate (float degrees)
   {
      for (int i=0; i<triangles.length; ++i)
      {
         for (int j=0; j<triangles[i].vertices.length; j += 3)
         {
            Vector3 v = rotatePoint (
               new Vector3 (triangles[i].vertices[0+j], triangles[i].vertices[1+j], triangles[i].vertices[2+j]), degrees);
            triangles[i].vertices[0+j] = v.getX();
            triangles[i].vertices[1+j] = v.getY();
            triangles[i].vertices[2+j] = v.getZ();
         }
         // The plane uses vertices alone, so it can be rebuilt before the normals turn.
         triangles[i].computePlane();
         
         for (int j=0; j<triangles[i].normals.length; j += 3)
         {
            Vector3 v = rotatePoint (
               new Vector3 (triangles[i].normals[0+j], triangles[i].normals[1+j], triangles[i].normals[2+j]), degrees);
            triangles[i].normals[0+j] = v.getX();
            triangles[i].normals[1+j] = v.getY();
            triangles[i].normals[2+j] = v.getZ();
         }
      }
      computeBounds();
      updateBoundingSphere();
   }

   /**
    * The centre is built from every vertex in DistanceCalc's static fields, hence the zeroing
    * first; the radius is the largest distance from it. With no triangles the radius stays -1.
    */
   private void updateBoundingSphere()
   {
      Vector3 center = new Vector3();
      float radius = -1.0f;

      if (this.triangles.length > 0)
      {
         DistanceCalc.x = 0.0f;
         DistanceCalc.y = 0.0f;
         DistanceCalc.z = 0.0f;
         for (int i=0; i<triangles.length; ++i)
         {
            for (int j=0; j<triangles[i].vertices.length; j += 3)
            {
               DistanceCalc.accumulate (
                  triangles[i].vertices[j+0],
                  triangles[i].vertices[j+1],
                  triangles[i].vertices[j+2]);
            }
         }
         // Three points per triangle, matching the nine floats each gets in the constructor.
         DistanceCalc.average (this.triangles.length*3);

         center = new Vector3 (
            DistanceCalc.x,
            DistanceCalc.y,
            DistanceCalc.z);

         for (int i=0; i<triangles.length; ++i)
         {
            for (int j=0; j<triangles[i].vertices.length; j += 3)
            {
               DistanceCalc.difference (
                  this.triangles[i].vertices[j+0],
                  this.triangles[i].vertices[j+1],
                  this.triangles[i].vertices[j+2],
                  center.getX(), center.getY(), center.getZ());
               
               // Reads the difference just stored in DistanceCalc; radius holds squared values
               // until the square root.
               float d = DistanceCalc.lengthSquared();
               if (d > radius)
                  radius = d;
            }
         }
         // A farthest squared distance of 4 gives 2.01.
         radius = FloatMath.sqrt (radius) + 0.01f;
      }

      this.boundingSphere = new BoundingSphere (center, radius);
   }

   /**
    * Turns a point about the Y axis, keeping Y; 90 takes (1,0,0) to (0,0,-1), matching the general
    * formula with s=1, c=0.
    */
   private static Vector3 rotatePoint (Vector3 pointIn, float degrees)
   {
      float x, y = pointIn.getY(), z;

      if (0.0f == degrees)
      {
         x = pointIn.getX();
         z = pointIn.getZ();
      }
      else if (90.0f == degrees)
      {
         x = pointIn.getZ();
         z = -pointIn.getX();
      }
      else if (180.0f == degrees)
      {
         x = -pointIn.getX();
         z = -pointIn.getZ();
      }
      else if (270.0f == degrees)
      {
         x = -pointIn.getZ();
         z = pointIn.getX();
      }
      else
      {
         float s = FloatMath.sin (degrees);
         float c = FloatMath.cos (degrees);
         x = pointIn.getX() * c + pointIn.getZ() * s;
         z = pointIn.getZ() * c - pointIn.getX() * s;
      }

      return new Vector3 (x, y, z);
   }
   
}
