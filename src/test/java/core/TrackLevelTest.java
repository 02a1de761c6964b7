/*
 * Loads course 0's hole files through TrackLevel with the resource and scene loaders the engine
 * uses. It then checks the start and goal markers, the collision mesh of each cell, the height
 * across a sloped tile, the reach of a special zone, and what is left when a level has no file.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import j2me.JavaResourceLoader;
import m3g.MeshLoader;
import math.Vector3;
import primitives.Mesh2;

import org.junit.Before;
import org.junit.Test;

/**
 * Levels of the shipped course read as GameEngine reads them.
 */
public class TrackLevelTest
{
    /**
     * The loaders, extension and scale are GameContext settings, and they must be set before
     * loadLevel reads anything.
     */
    @Before
    public void setUp()
    {
        GameContext.setResourceReader(new JavaResourceLoader());
        GameContext.setSceneLoader(new MeshLoader());
        GameContext.setFileExtension(".msdumpb");
        GameContext.setWorldScale(1.0f);
    }

    private static TrackLevel load(int hole)
    {
        TrackLevel level = new TrackLevel();
        // Layer 1 gets height 40 before loading, and the slope test depends on that height.
        level.setLayerHeight(1, 40.0f);
        level.loadLevel(GameContext.getDataPath() + "levels/course0/hole" + hole + ".lvl");
        return level;
    }

    @Test
    public void markersAreFoundOnTheStartAndGoalTiles()
    {
        TrackLevel level = load(0);
        Vector3 start = level.getStartPosition();
        Vector3 goal = level.getEndPosition();
        assertEquals(400.0f, start.getX(), 0.0f);
        assertEquals(100.0f, start.getZ(), 0.0f);
        assertEquals(400.0f, goal.getX(), 0.0f);
        assertEquals(700.0f, goal.getZ(), 0.0f);

        // one collision mesh per track tile, placed on its cell
        Mesh2 startTile = level.getTiles()[0][4 + 1 * 10];
        assertNotNull(startTile);
        // Cells are 100 units wide, so column 4, row 1 spans x 350 to 450 and z 50 to 150, centred
        // on the start marker.
        assertEquals(350.0f, startTile.getBox().minX, 0.01f);
        assertEquals(150.0f, startTile.getBox().maxZ, 0.01f);
    }

    @Test
    public void aSlopedTileRisesFromItsLayerAcrossTheTile()
    {
        // hole 4: start on layer 1 (height 40) at row 1, then a slope down to layer 0 at row 2
        TrackLevel level = load(4);
        assertEquals(40.0f, level.getHeightAt(500, 100), 0.01f);
        // Row 2 spans z 150 to 250 and falls from 40 to 0. z 160 is a tenth of the way down,
        // giving 40 - 4 = 36, and z 200 is halfway, giving 20.
        assertEquals(36.0f, level.getHeightAt(500, 160), 0.01f);
        assertEquals(20.0f, level.getHeightAt(500, 200), 0.01f);
        assertEquals(0.0f, level.getHeightAt(500, 300), 0.01f);
    }

    @Test
    public void aSpecialZoneContainsPointsNearItsTileCentreOnly()
    {
        // hole 2: zone tile 55 (radius 30) at column 3, row 4
        TrackLevel level = load(2);
        assertTrue(level.containsPoint(new Vector3(300, 6, 400)));
        // (320, 410) lies about 22.4 from the centre (300, 400), inside radius 30, while (340,
        // 400) is 40 away and outside.
        assertTrue(level.containsPoint(new Vector3(320, 6, 410)));
        assertFalse(level.containsPoint(new Vector3(340, 6, 400)));
        assertFalse(level.containsPoint(new Vector3(300, 6, 500)));
    }

    @Test
    public void aMissingLevelFileLeavesAnEmptyLevel()
    {
        // There is no file for hole 99, and loadLevel returns without throwing, leaving zero
        // markers and no tiles.
        TrackLevel level = load(99);
        assertEquals(0.0f, level.getStartPosition().getX(), 0.0f);
        assertEquals(0.0f, level.getEndPosition().getZ(), 0.0f);
        assertNull(level.getTiles()[0][0]);
    }
}
