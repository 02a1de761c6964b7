/*
 * Keeps a list of particles and moves them through time steps. For each awake particle, step
 * advances it and then searches the other bodies for the earliest impact that holds in every time
 * state both share. It applies that impact and shrinks the time left, repeating until none is
 * found, 0.01 or less remains, or the cap stops it. It then commits the position. Bodies are
 * addressed by list index, so removeBody shifts the indices of later bodies.
 */
package physics;

import java.util.Vector;

import math.FloatMath;
import math.Vector3;

public class PhysicsWorld
{
   private Vector bodies;
   
   public PhysicsWorld()
   {
      bodies = new Vector();
   }
   
   public void addBody (Particle p)
   {
      bodies.addElement(p);
   }
   
   public void applyForce (Vector3 force)
   {
      for (int i=0; i<bodies.size(); ++i)
      {
         ((Particle)bodies.elementAt(i)).applyForce (force);
      }
   }
   
   public int getBodyCount()
   {
      return bodies.size();
   }
   
   public void removeBody (int index)
   {
      bodies.removeElementAt(index);
   }
   
   public void step (float dt)
   {
      for (int i=0; i<bodies.size(); ++i)
      {
         Particle p = (Particle)bodies.elementAt(i);
         
         if (!p.isSleeping())
         {
            float tRemaining = dt;
            
            p.advance (dt);
            
            final int MAX_COLLISIONS_PER_FRAME = 10;
            int collisions = 0;
            boolean resolved;
            do
            {
               Impact bestImpact = null;
         
               for (int j=0; j<bodies.size(); ++j)
               {
                  if (j != i)
                  {
                     Particle r = (Particle)bodies.elementAt(j);
               
                     Impact impact = null;
                     // Only states both particles have are compared, checked from the highest
                     // index down to 0.
                     int supportedTimeStateCount = FloatMath.min (p.getStateCount(), r.getStateCount());
                     for (int k=supportedTimeStateCount-1; k>=0; --k)
                     {
                        p.setCurrentIndex (k);
                        r.setCurrentIndex (k);
                        impact = p.collideWith (r);
                        if (impact == null)
                           break;
               
                        // With no best impact yet isEarlierThan returns true, so the first
                        // detected impact is accepted.
                        if (!impact.detect() || !impact.isEarlierThan (bestImpact))
                        {
                           impact = null;
                           break;
                        }
                     }

                     // only an impact that held for every shared time state counts
                     if (impact != null)
                        bestImpact = impact.copy();
                  }
               }
         
               if (bestImpact != null)
               {
                  bestImpact.applyResult();
                  // Removes the impact's fraction of the time left: 1.0 with time 0.25 leaves
                  // 0.75.
                  tRemaining -= tRemaining * bestImpact.getTime();
               }
         
               resolved = (bestImpact != null && tRemaining > 0.01f);
            }
            while (resolved && collisions++ < MAX_COLLISIONS_PER_FRAME);
            
            p.commitPosition();
         }
      }
   }
}
