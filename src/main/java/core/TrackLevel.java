/*
 * Holds a level laid out on a 10 by 10 grid of cells 100 units apart, in five layers: layers 0 and
 * 1 are track tiles with sprites, layers 2 and 3 keep IDs and rotations but no sprites, and layer
 * 4 is a list of props. loadLevel reads all five layers in order from one stream through
 * readLayer, sharing sprite caches, then findMarkers finds the start and goal cells. update draws
 * one layer per call and onUpdate draws the props that update skips. getHeightAt, containsPoint
 * and getTiles answer queries from the same tile ID and rotation arrays.
 */
package core;

import midatro.Renderable;
import importer.PrimitivesImporter;
import math.DistanceCalc;
import math.FloatMath;
import math.Vector3;
import primitives.Mesh2;

import java.io.DataInputStream;
import java.io.IOException;

public class TrackLevel extends Level
{
    /**
     * Indexed by a prop's kind byte; each name becomes a model file under the props folder, and
     * the length sizes the prop cache.
     */
    private static String[] PROP_NAMES = { "ball", 
        "bush", "chair", "palmtree", "sandcastle", "sunshade_01", 
        "sunshade_02", "towel_01", "towel_02", "windmill" 
        };

    /**
     * Layers 0 to 3 use 100 entries indexed row * 10 + col; layer 4 is indexed by prop kind
     * instead and is null when the level has no props.
     */
    private Renderable[][] tileSprites;

    /**
     * A value of -1 marks an empty cell.
     */
    private byte[][] tileIds;

    /**
     * Only the low two bits are read, each step being 90 degrees.
     */
    private byte[][] tileRotations;

    private PropSpawn[] props;

    /**
     * Base height of each layer, 0 until setLayerHeight sets it.
     */
    private float[] layerHeights = new float[5];

    /**
     * Both markers stay null until findMarkers runs.
     */
    private Vector3 goalPosition;
    private Vector3 startPosition;
    /**
     * Overwritten before each renderTile call by update and onUpdate.
     */
    private Vector3 scratchPosition;

    /**
     * Starts with five layers of 100 cells, all empty (-1) with rotation 0, so IDs never read from
     * a file stay empty.
     */
    public TrackLevel()
    {
        super();
        tileIds = new byte[5][];
        tileRotations = new byte[5][];
        tileSprites = new Renderable[5][];
        
        for (int i = 0; i < 5; i++)
        {
            tileIds[i] = new byte[100];
            tileRotations[i] = new byte[100];

            for (int j = 0; j < 100; j++)
            {
                tileIds[i][j] = -1;
                tileRotations[i][j] = 0;
            }
        }

        scratchPosition = new Vector3();
    }

    /**
     * Returns the kind of a tile.
     * @param tileID The tile's ID
     * @return 1 for sloped tiles, otherwise 0
     */
    private int getTileKind(int tileID)
    {
        // Ten IDs are kind 1, which getHeightAt treats as slopes; every other ID gives the flat
        // layer height.
        switch (tileID)
        {
        case 44:
        case 45:
        case 46:
        case 74:
        case 75:
        case 76:
        case 77:
        case 81:
        case 82:
        case 41:
            return 1;
        default:
            return 0;
        }
    }

    /**
     * The cell is found by shifting by 50 and dividing by 100, so cell c spans c*100-50 to
     * c*100+50. Example: x = 130 gives 180 / 100 = column 1 and z = -20 gives 30 / 100 = row 0,
     * index 1. The cast truncates toward zero, so x down to -149 still maps to column 0.
     */
    public float getHeightAt(float x, float z)
    {
        int col = (int) ((x + 50) / 100);
        int row = (int) ((z + 50) / 100);
        int index = row * 10 + col;

        // The index is only used after this check, so points off the grid report height 0.
        if (col > 9 || row > 9 || col < 0 || row < 0)
            return 0f;

        // Only layers 0 and 1 are consulted; layer 0 takes priority, and a cell empty in both has
        // height 0.
        int layer = 0;
        if (tileIds[0][index] != -1)
            layer = 0;
        else if (tileIds[1][index] != -1)
            layer = 1;
        else
            return 0f;

        switch (getTileKind(tileIds[layer][index]))
        {
        case 0:
            return layerHeights[layer];
        case 1:
            {
                // position within this tile
                float sx;
                // Brings the shifted coordinate down into the tile by subtracting 100 repeatedly;
                // x = 130 gives sx = 180, then 80.
                for (sx = x + 50; sx > 100; sx -= 100)
                {
                }
                float sz;
                for (sz = z + 50; sz > 100; sz -= 100)
                {
                }

                // The rotation's low two bits times 90 always yields 0, 90, 180 or 270.
                int angle = (90 * (tileRotations[layer][index] & 0x03));

                // The slope rises 40 units across the tile; at rotation 0, sz = 80 adds (100 - 80)
                // * 40 / 100 = 8 to the layer height. 180 reverses the slope along z, while 90 and
                // 270 use sx.
                if (angle == 0)
                    return layerHeights[layer] + (100 - FloatMath.abs(sz)) * 40 / 100;
                else if (angle == 180)
                    return layerHeights[layer] + FloatMath.abs(sz) * 40 / 100;
                else if (angle == 90)
                    return layerHeights[layer] + (100 - FloatMath.abs(sx)) * 40 / 100;
                else if (angle == 270)
                    return layerHeights[layer] + FloatMath.abs(sx) * 40 / 100;
            }
            break;
        default:
            return 0;
        }

        return 0f;
    }

    /**
     * Loads a fresh collision mesh from the track_tiles folder for each cell of layers 0 and 1
     * that has a sprite, on every call. Positions are in grid units without the world scale,
     * unlike drawn tiles. Cells without a sprite, or whose load fails, stay null.
     */
    public Mesh2[][] getTiles()
    {
        Mesh2[][] tiles = new Mesh2[2][100];

        for (int layer = 0; layer < 2; layer++)
        {
            // The layer is null before loadLevel has run.
            if (tileSprites[layer] != null)
            {
                for (int row = 0; row < 10; row++)
                {
                    for (int col = 0; col < 10; col++)
                    {
                        int index = col + row * 10;

                        if (tileSprites[layer][index] != null)
                        {
                            // The folder and extension here are fixed and do not follow the
                            // GameContext mesh folder or extension.
                            String path = GameContext.getDataPath() +
                                    "m3g/track_tiles/tile" + tileIds[layer][index] + ".msdumpb";
                            
                            try
                            {
                                tiles[layer][index] = PrimitivesImporter.loadPrimitives(path)[0];
                            }
                            catch (IOException ex)
                            {
                                // The cell is left without a collision mesh.
                                ex.printStackTrace();
                                continue;
                            }

                            float minX = tiles[layer][index].getBounds().min.getX();
                            float minZ = tiles[layer][index].getBounds().min.getZ();
                            float maxX = tiles[layer][index].getBounds().max.getX();
                            float maxZ = tiles[layer][index].getBounds().max.getZ();

                            // Moves the mesh so the centre of its X-Z bounds sits at the origin,
                            // so the rotation turns it about its own centre; bounds 0 to 100 in x
                            // give a shift of -50.
                            Vector3 tileTranslation = new Vector3(
                                    -(maxX + minX) / 2, 0, -(maxZ + minZ) / 2);
                            Vector3 tilePosition = new Vector3(col * 100, layerHeights[layer],
                                    row * 100);
                            int angle = (90 * (tileRotations[layer][index] & 0x03));

                            // Centring must come before rotating and placing, or the tile would
                            // swing around an off-centre point.
                            tiles[layer][index].translate(tileTranslation);
                            tiles[layer][index].rotate(angle);
                            tiles[layer][index].setPosition(tilePosition);
                        }
                    }
                }
            }
            else
                System.out.println("Null layer!");
        }

        return tiles;
    }

    /**
     * A null path does nothing. Otherwise layers 0 to 4 are read in order from one stream, and
     * markers are searched even after a read error.
     */
    public void loadLevel(String levelPath)
    {
        if (levelPath != null)
        {
            DataInputStream stream = null;
            try
            {
                // A null stream becomes an IOException so it takes the same error path as a failed
                // read.
                stream = GameContext.getResourceReader().openStream(levelPath);

                if (stream == null)
                    throw new IOException("Input stream is null!");

                Renderable[] loadedTiles = null;

                // load all layers
                for (int i = 0; i < 5; i++)
                {
                    switch (i)
                    {
                        // Indexed by tile ID, so IDs read on layers 0 and 1 must be below 83.
                        case 0:
                            // this is an array for caches used in order to
                            // load
                            // each sprite only once; layer 1 shares it
                            loadedTiles = new Renderable[83];
                            break;
                        // Layers 2 and 3 never load sprites, so they need no cache.
                        case 2:
                            loadedTiles = null;
                            break;
                        case 3:
                            loadedTiles = null;
                            break;

                        case 4:
                            // the final layer is a prop layer, which is made
                            // visible last
                            loadedTiles = new Renderable[PROP_NAMES.length];
                            // Indexed by prop kind, one slot per name in PROP_NAMES.
                            break;
                    }
                    readLayer(stream, loadedTiles, i);
                }
            }
            catch (IOException ex)
            {
                // A missing file or a read error is only reported. Markers are still searched in
                // whatever IDs were read before it.
                System.out.println("Error loading level file: " + levelPath);
            }
            finally
            {
                // The file is closed after a read error too.
                try
                {
                    if (stream != null)
                        stream.close();
                }
                catch (IOException ex)
                {
                }
            }

            // find the marker positions (start and end)
            findMarkers();
        }
    }

    /**
     * Layers 0 to 3 are 100 ID bytes then 100 rotation bytes, in row-major cell order. Layer 4 is
     * a 32-bit count followed by that many records of x, z, a kind byte and an angle. The stream
     * must already be past the previous layers.
     */
    private void readLayer(DataInputStream stream, Renderable[] layerCache, int layer)
        throws IOException
    {
        // track layers
        if (layer != 4)
        {
            // A new sprite array replaces any left from an earlier load.
            tileSprites[layer] = new Renderable[100];

            // load the tile indexes for this layer
            for (int i = 0; i < 100; i++)
            {
                // The unsigned byte is cast back to a signed byte, so a stored 255 becomes -1, the
                // empty marker.
                tileIds[layer][i] = (byte) stream.readUnsignedByte();

                // load tile meshes (only for layers 0 and 1)
                if (layer == 2 || layer == 3 || tileIds[layer][i] == -1)
                {
                    tileSprites[layer][i] = null;

                }
                else
                {
                    // Load the mesh
                    if (layerCache[tileIds[layer][i]] == null)
                    {
                        // Load a new sprite for each tile type
                        tileSprites[layer][i] = loadTile(layer, tileIds[layer][i]);

                        // Add the newly loaded tile to the cache
                        layerCache[tileIds[layer][i]] = tileSprites[layer][i];
                    }
                    else
                    {
                        // Simply set the sprite from the cache
                        tileSprites[layer][i] = layerCache[tileIds[layer][i]];
                    }
                }
            }

            // load the tile rotations
            for (int i = 0; i < 100; i++)
            {
                tileRotations[layer][i] = (byte) stream.readUnsignedByte();
            }

        }
        else
        {
            // props layer
            // load the props indexes for this layer

            props = null;
            // Cleared first so a level with a zero count draws no props left from an earlier load.
            tileSprites[layer] = null;

            int count = stream.readInt();

            if (count == 0)
                return;

            tileSprites[layer] = new Renderable[PROP_NAMES.length];

            props = new PropSpawn[count];

            for (int j = 0; j < props.length; j++)
            {
                // Stored as integers divided by 65535, so a raw 3276750 gives 50.0.
                float x = (stream.readInt()) / 65535.0f;
                float z = (stream.readInt()) / 65535.0f;
                // The kind indexes PROP_NAMES and the cache, so it must be below
                // PROP_NAMES.length.
                final byte kind = (byte) stream.readUnsignedByte();
                final float angle = (stream.readInt()) / 65535.0f;

                props[j] = new PropSpawn(x, z, kind, angle);

                // Check if the mesh cache contains the needed model
                if (layerCache[kind] == null)
                {
                    // Load the model anew
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(GameContext.getDataPath());
                    buffer.append(GameContext.getMeshFolder());
                    buffer.append("props/");
                    buffer.append(PROP_NAMES[kind]);
                    buffer.append(GameContext.getFileExtension());

                    // Each kind is loaded once and shared by every prop of that kind, and only the
                    // first load sets the highlight.
                    layerCache[kind] = GameContext.getSceneLoader().load(
                            buffer.toString())[0];
                    tileSprites[layer][kind] = layerCache[kind];
                    tileSprites[layer][kind].setHighlight(true, 0.5f);
                }
                else
                {
                    tileSprites[layer][kind] = layerCache[kind];
                }
            }
        }
    }

    /**
     * Scans layers 0 and 1 in row order; each match overwrites the last, so the last start or goal
     * tile found wins, and a level without one keeps the zero vector. A tile at column 3, row 2
     * gives (300, 0, 200) times the world scale.
     */
    public void findMarkers()
    {
        startPosition = new Vector3();
        goalPosition = new Vector3();

        for (int layer = 0; layer < 2; layer++)
        {
            for (int row = 0; row < 10; row++)
            {
                for (int col = 0; col < 10; col++)
                {
                    byte tileID = tileIds[layer][col + row * 10];

                    if (isStartTile(tileID))
                    {
                        startPosition = new Vector3(col * 100, 0, row * 100); 
                        startPosition.scale(GameContext.getWorldScale());
                    }
                    else if (isGoalTile(tileID))
                    {
                        goalPosition = new Vector3(col * 100, 0, row * 100);
                        goalPosition.scale(GameContext.getWorldScale());
                    }
                }
            }
        }
    }

    /**
     * layerID must be in 0 to 4.
     */
    public void setLayerHeight(int layerID, float height)
    {
        layerHeights[layerID] = height;
    }

    /**
     * The sprite is shared by every cell or prop with the same ID, so the rotation is undone after
     * drawing; otherwise rotations would pile up across draws.
     */
    public void renderTile(int layer, int id, Vector3 pos, float angle)
    {
        tileSprites[layer][id].setPosition(pos);
        tileSprites[layer][id].rotateBy(upVector, angle);
        tileSprites[layer][id].render();
        tileSprites[layer][id].rotateBy(upVector, -angle);
    }

    private static Vector3 upVector = new Vector3(0, 1, 0);

    /**
     * Layer 4 draws props except kinds 7 and 8, which onUpdate draws. Other layers draw each
     * non-null cell at its grid point and layer height, scaled by the world scale, so layers 2 and
     * 3 draw nothing.
     */
    public void update(int layer)
    {
        if (layer == 4)
        {
            if (props == null)
                return;
            for (int i = 0; i < props.length; i++)
            {
                if (isSpecialTile(props[i].kind) == false)
                {
                    // Props use their own x and z with the props layer height, all scaled by the
                    // world scale.
                    scratchPosition.set(props[i].x, layerHeights[layer], props[i].z);
                    scratchPosition.scale(GameContext.getWorldScale());
                    this.renderTile(layer, props[i].kind, scratchPosition, props[i].angle);
                }
            }
        }
        else
        {
            for (int y = 0; y < 10; y++)
                for (int x = 0; x < 10; x++)
                {
                    int id = x + y * 10;

                    if (tileSprites[layer][id] == null)
                        continue;

                    byte rotation = (byte) (tileRotations[layer][id] & 0x03);
                    scratchPosition.set(x * 100, layerHeights[layer], y * 100);
                    scratchPosition.scale(GameContext.getWorldScale());
                    // The rotation stays a 0 to 3 step here, so the angle is rotation * 90.
                    this.renderTile(layer, id, scratchPosition, rotation * 90);

                }
        }
    }

    /**
     * Draws only kinds 7 and 8, the ones update(4) skips; both calls are needed for every prop to
     * appear.
     */
    public void onUpdate()
    {
        if (props == null)
            return;
        for (int i = 0; i < props.length; i++)
        {
            if (isSpecialTile(props[i].kind))
            {
                scratchPosition.set(props[i].x, layerHeights[4], props[i].z);
                scratchPosition.scale(GameContext.getWorldScale());
                this.renderTile(4, props[i].kind, scratchPosition, props[i].angle);
            }
        }
    }

    /**
     * Kinds 7 and 8 are the two towel entries in PROP_NAMES.
     */
    private static boolean isSpecialTile(int kind)
    {
        if (kind == 7 || kind == 8)
            return true;

        return false;
    }

    public Vector3 getStartPosition()
    {
        return startPosition;
    }

    public Vector3 getEndPosition()
    {
        return goalPosition;
    }

    /**
     * True if the point lies within 30 units of the grid point of a tile with ID 55 or 61, or
     * within 40 units of one with ID 56, on layers 0 or 1. The distance is measured to col * 100,
     * the layer height and row * 100, without the world scale. GolfBallEntity picks its damping
     * from this result.
     */
    public boolean containsPoint(Vector3 position)
    {
        float x = position.getX();
        float y = position.getY();
        float z = position.getZ();

        for (int layer = 0; layer < 2; layer++)
        {
            for (int row = 0; row < 10; row++)
            {
                for (int col = 0; col < 10; col++)
                {
                    byte tileID = tileIds[layer][col + row * 10];

                    int squaredDistance;

                    switch (tileID)
                    {
                    case 55:
                    case 61:
                        squaredDistance = 30 * 30;
                        break;
                    case 56:
                        squaredDistance = 40 * 40;
                        break;

                    default:
                        continue;
                    }

                    // computeDistance stores its result, which getSquaredDistance reads back, so
                    // the two calls must stay in this order. Example: (300, h, 220) against column
                    // 3, row 2 at height h gives 400, within 900.
                    DistanceCalc.computeDistance(x, y, z, col * 100, layerHeights[layer], row * 100);
                    if (DistanceCalc.getSquaredDistance() <= squaredDistance)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Loads a tile sprite.
     * 
     * @param layer
     *        The layer to load the tile from
     * @param id
     *        The tile's ID
     * @return The loaded sprite
     * @throws IOException
     *         Loading error
     */
    private Renderable loadTile(int layer, int id) throws IOException
    {
        // -1 is the empty marker and has no model.
        if (id == -1)
            return null;

        String folder;

        // Layer 4 and any other layer have no tile folder and yield null.
        switch (layer)
        {
        case 0:
        case 1:
            folder = "track_tiles";
            break;
        case 2:
            folder = "island_tiles";
            break;
        case 3:
            folder = "shallow_tiles";
            break;
        default:
            return null;
        }

        Renderable sprite = null;

        // The naming scheme depends on the file extension; any extension other than these two
        // leaves the sprite null.
        if (GameContext.getFileExtension() == ".msdumpb")
        {
            StringBuffer buf = new StringBuffer();
            buf.append(GameContext.getDataPath());
            buf.append("m3g/");
            buf.append(folder);
            buf.append("/tile");
            buf.append(id);
            buf.append(GameContext.getFileExtension());
            
            sprite = GameContext.getSceneLoader().load(buf.toString())[0];
        }
        else if (GameContext.getFileExtension() == ".mbac")
        {
            // Files here are numbered from one with at least two digits: ID 4 gives "05" and ID 12
            // gives "13".
            int number = id + 1;
            StringBuffer buf = new StringBuffer();
            buf.append(GameContext.getDataPath());
            buf.append("mascotv3/");
            buf.append(folder);
            buf.append("/");
            if (number < 10)
            {
                buf.append("0");
                buf.append(number);
            }
            else
                buf.append(number);
            
            buf.append(GameContext.getFileExtension());

            sprite = GameContext.getSceneLoader().load(buf.toString())[0];
        }

        return sprite;
    }

    /**
     * A prop placed on the props layer.
     */
    private class PropSpawn
    {
        /**
         * Passed to renderTile as the rotation about the up axis.
         */
        public float angle;
        /**
         * x and z are level units, scaled by the world scale only when drawn.
         */
        public float x;
        public float z;
        public int kind;

        PropSpawn(float x, float z, int kind, float angle)
        {
            this.x = x;
            this.z = z;
            this.kind = kind;
            this.angle = angle;
        }
    }
}
