/*
 * Adapts Renderer calls to the M3G Graphics3D singleton. Targets are bound and released directly,
 * and clearing uses one Background whose colour can change. Two lights are registered once here
 * and later adjusted in place rather than added again.
 */
package m3g;

import midatro.Camera2;
import midatro.Renderer;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;

/**
 * Renderer implementation that uses Java's Mobile 3D Graphics (M3G) API to render graphics.
 */
public class M3gRenderer implements Renderer {
	private Background background;
	private Light ambientLight;
	private Light keyLight;
	private Graphics3D graphics3D;

	/**
     * Creates a new M3gRenderer instance.
     */
	public M3gRenderer() {
		graphics3D = Graphics3D.getInstance();
		background = new Background();
		// 0xff in 0xRRGGBB is pure blue until setBackgroundColor replaces it.
		background.setColor(0xff);

		keyLight = new Light();
		keyLight.setRenderingEnable(true);
		keyLight.setMode(Light.DIRECTIONAL);
		keyLight.setAttenuation(1.0f, 0.0f, 0.0f);
		keyLight.setIntensity(0.4f);

		ambientLight = new Light();
		// Starts at 0.15, while setLightingEnabled(true) later sets 0.3.
		ambientLight.setIntensity(0.15f);

		ambientLight.setMode(Light.AMBIENT);

		Transform lightPose = new Transform();
		lightPose.postRotate(355, 0, 1, 0);
		lightPose.postRotate(-30, 1, 0, 0);
		graphics3D.addLight(keyLight, lightPose);
		// Both lights share one pose; only the directional key light uses its orientation.
		graphics3D.addLight(ambientLight, lightPose);
	}

	public void bindTarget(Object buffer, int screenId, int flags) {
		graphics3D.bindTarget(buffer);
	}

	public void clear() {
		graphics3D.clear(background);
	}

	public void setLightingEnabled(boolean value) {
		if (value) {
			keyLight.setRenderingEnable(true);
			ambientLight.setIntensity(0.3f);
		} else {
			keyLight.setRenderingEnable(false);
			// With the key light off, full ambient light shades every face evenly.
			ambientLight.setIntensity(1.0f);
		}
	}

	public void releaseTarget() {
		graphics3D.releaseTarget();
	}

	public void endFrame() {
	}

	public void setBackgroundColor(int rgb) {
		background.setColor(rgb);
	}

	public void setCamera(Camera2 camera) {
		M3gCamera m3gCamera = (M3gCamera) camera;
		Transform transform = new Transform();
		// The camera node's composite transform becomes its placement; a Camera2 that is not an
		// M3gCamera fails the cast.
		m3gCamera.camera.getCompositeTransform(transform);
		graphics3D.setCamera(m3gCamera.camera, transform);
	}
}
