/*
 * Abstract contract for a playable level: loading from a path, per-layer drawing, start and end
 * points, layer heights, collision tiles and point tests. getHeightAt and onUpdate have empty
 * defaults, and two static checks classify tile IDs by fixed ranges.
 */
package core;

import math.Vector3;
import primitives.Mesh2;

public abstract class Level
{
    public abstract void loadLevel(String levelPath);

    public abstract void update(int layer);

    public void onUpdate()
    {
    }

    public abstract Vector3 getStartPosition();

    public abstract Vector3 getEndPosition();

    public abstract void setLayerHeight(int layer, float height);

    public abstract Mesh2[][] getTiles();

    public abstract boolean containsPoint(Vector3 point);

    public float getHeightAt(float x, float z)
    {
        return 0;
    }

    /**
     * Is the tile a start marker tile?
     * 
     * @param tileID
     *        The tile's ID
     * @return True for IDs 48 to 52
     */
    protected static boolean isStartTile(int tileID)
    {
        if (tileID >= 48 && tileID <= 52)
            return true;

        return false;
    }

    /**
     * True only for IDs 78 and 79.
     */
    protected static boolean isGoalTile(int tileID)
    {
        if (tileID >= 0x4E && tileID <= 0x4F)
            return true;

        return false;
    }
}
