package m3g;

import midatro.Camera2;

import javax.microedition.m3g.Camera;

import math.MatrixUtils;
import math.Vector3;

/**
 * Camera class that implements the Camera2 interface for the Game Engine.
 */
public class M3gCamera implements Camera2 {
	/**
	 * Package-private so M3gRenderer can reach the M3G node directly.
	 */
	Camera camera;
	private Vector3 position = new Vector3();
	/**
	 * Changed only by lookAt.
	 */
	private Vector3 up = new Vector3();

	/**
     * Constructs a new instance of the M3gCamera class.
     */
	public M3gCamera() {
		camera = new Camera();
	}

	/**
     * Returns the up vector of the camera.
     * @return the up vector of the camera
     */
	public Vector3 getUp() {
		return up;
	}

	/**
     * Returns the position of the camera.
     * @return the position of the camera
     */
	public Vector3 getPosition() {
		// Reads the node translation on each call. The same Vector3 is returned and is overwritten
		// by the next call or by lookAt.
		float[] data = new float[3];
		camera.getTranslation(data);
		position.set(data[0], data[1], data[2]);
		return position;
	}

	/**
     * Sets the perspective projection of the camera.
     * @param fovy the vertical field of view
     * @param aspectRatio the aspect ratio of the viewport
     * @param near the distance to the near clipping plane
     * @param far the distance to the far clipping plane
     */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		camera.setPerspective(fovy, aspectRatio, near, far);
	}

	/**
     * Sets the position of the camera.
     * @param pos the position of the camera
     */
	public void setPosition(Vector3 pos) {
		// Changes only the node translation, leaving the transform set by lookAt in place.
		camera.setTranslation(pos.getX(), pos.getY(), pos.getZ());
	}

	/**
     * Sets the camera transform from its current position and the given view direction.
     * @param upDirection the vector stored as the up vector
     * @param direction the direction to look in, from the camera's position
     */
	public void lookAt(Vector3 upDirection, Vector3 direction) {
		up.set(upDirection);
		float[] data = new float[3];
		// Position comes from the node translation, so setPosition must be called first for it to
		// take effect.
		camera.getTranslation(data);
		position.set(data[0], data[1], data[2]);
		camera.setTransform(MatrixUtils.lookAt(position, Vector3.add(position, direction)));
	}
}
