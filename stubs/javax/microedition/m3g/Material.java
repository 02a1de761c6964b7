/*
 * Stand-in for JSR 184 (M3G), which no registry serves: only the members this project calls.
 * It renders nothing; setters keep their values.
 */
package javax.microedition.m3g;

public class Material {
    public static final int DIFFUSE = 2048;

    private boolean vertexColorTracking;
    private int diffuse = 0xFFCCCCCC;

    public void setVertexColorTrackingEnable(boolean enable) {
        vertexColorTracking = enable;
    }

    public void setColor(int target, int argb) {
        if (target == DIFFUSE) {
            diffuse = argb;
        }
    }
}
