package midatro;

import math.Vector3;

/**
 * Interface for renderable 3D objects.
 */
public interface Renderable {
    /**
     * Enables or disables material support for this object.
     * 
     * @param value true to enable materials, false to disable
     */
    public void setMaterialEnabled(boolean value);

    /**
     * Enables or disables highlight for this object.
     * 
     * @param value   true to enable highlight, false to disable
     * @param opacity the opacity of the highlight (0.0 to 1.0)
     */
    public void setHighlight(boolean value, float opacity);

    /**
     * Sets the shading mode (smooth or flat) for this object.
     * 
     * @param mode 1 for flat shading, any other value for smooth shading
     */
    public void setShadingMode(int mode);

    /**
     * Renders the object.
     */
    public void render();

    /**
     * Rotates the object by a specified angle around a given axis.
     * 
     * @param axis  the rotation axis
     * @param angle the rotation angle in degrees
     */
    public void rotateBy(Vector3 axis, float angle);

    /**
     * Scales the object uniformly.
     * 
     * @param scale the uniform scale factor
     */
    public void scaleUniformly(float scale);

    /**
     * Sets the object's rotation to a specified angle around a given axis.
     * 
     * @param axis  the rotation axis
     * @param angle the rotation angle in degrees
     */
    public void setRotation(Vector3 axis, float angle);

    /**
     * Sets the object's scale components.
     * 
     * @param x the scale factor for the X-axis
     * @param y the scale factor for the Y-axis
     * @param z the scale factor for the Z-axis
     */
    public void setScale(float x, float y, float z);

    /**
     * Sets the object's position to a specified vector.
     * 
     * @param position the position vector
     */
    public void setPosition(Vector3 position);

    /**
     * Sets the opacity of the object.
     * 
     * @param alpha the opacity (0.0 to 1.0)
     */
    public void setAlpha(float alpha);
}
