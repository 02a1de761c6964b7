/*
 * Stand-in for JSR 184 (M3G), which no registry serves: only the members this project calls.
 * It renders nothing; setters keep their values.
 */
package javax.microedition.m3g;

public class Light {
    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;

    private boolean enabled = true;
    private int mode = DIRECTIONAL;
    private float[] attenuation = {1, 0, 0};
    private float intensity = 1.0f;

    public void setRenderingEnable(boolean enable) {
        enabled = enable;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAttenuation(float constant, float linear, float quadratic) {
        attenuation = new float[] {constant, linear, quadratic};
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
