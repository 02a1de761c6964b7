/*
 * Camera contract the renderer uses for position, orientation and projection.
 */
package midatro;

import math.Vector3;

public interface Camera2 {
	public abstract Vector3 getUp();
	public abstract Vector3 getPosition();
	public abstract void setPerspective(float fovy, float aspectRatio, float zNear, float zFar);
	public abstract void setPosition(Vector3 position);
	public abstract void lookAt(Vector3 position, Vector3 target);
}
