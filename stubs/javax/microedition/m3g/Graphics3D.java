/*
 * Stand-in for JSR 184 (M3G), which no registry serves: only the members this project calls.
 * It renders nothing; setters keep their values.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;
    private Object target;
    private Camera camera;
    private Transform cameraTransform;
    private int lightCount;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    /** Fills the bound Graphics' clip with the background colour. */
    public void clear(Background background) {
        if (target instanceof Graphics) {
            Graphics g = (Graphics) target;
            g.setColor(background == null ? 0 : background.getColor());
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        }
    }

    public int addLight(Light light, Transform transform) {
        return lightCount++;
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        this.cameraTransform = transform;
    }

    /** Draws nothing. */
    public void render(Mesh mesh, Transform transform) {
    }
}
