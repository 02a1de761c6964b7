/*
 * Stand-in for JSR 184 (M3G), which no registry serves: only the members this project calls.
 * It renders nothing; setters keep their values.
 */
package javax.microedition.m3g;

public class Camera {
    private float tx, ty, tz;
    private Transform transform = new Transform();
    private float[] perspective = new float[4];

    public void getTranslation(float[] xyz) {
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    public void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        perspective = new float[] {fovy, aspectRatio, near, far};
    }

    public void setTransform(Transform transform) {
        this.transform = (transform == null) ? new Transform() : new Transform(transform);
    }

    /** The translation followed by the transform that was set. */
    public void getCompositeTransform(Transform composite) {
        composite.set(new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
        composite.postMultiply(transform);
    }
}
