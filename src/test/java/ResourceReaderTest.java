/*
 * Checks that ResourceReader returns whole entries from the packs r and l in any order of request:
 * rising indices, an index below the last one read, indices with the top bit set, and reads after
 * the streams are closed. Images are checked by the size in their PNG header, the tune by its MIDI
 * header and length, and texts by their exact wording.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The packs r and l read through ResourceReader: forward reads skip on the shared stream, reads
 * backwards reopen it, and entries kept in their own files come from those.
 */
public class ResourceReaderTest {
    @BeforeClass
    public static void init() {
        // Runs once for the class, before any read below.
        ResourceReader.init();
    }

    /** Width and height of a PNG, from its IHDR chunk. */
    private static int[] size(byte[] png) {
        // The IHDR width is in bytes 16 to 19 and the height in bytes 20 to 23, big-endian, after
        // the 8-byte signature and the chunk's length and type. Only the low two bytes of each are
        // read, so bytes 0x00 0x32 at 18 and 19 give 50.
        return new int[] { png[18] << 8 | png[19] & 0xff, png[22] << 8 | png[23] & 0xff };
    }

    @Test
    public void readsEntriesOfRForwardBackwardAndFromFiles() {
        assertArrayEquals(new int[] { 50, 50 }, size(ResourceReader.readBytes(1, "r")));
        assertArrayEquals(new int[] { 22, 20 }, size(ResourceReader.readBytes(17, "r")));
        // Index 0 after 17 makes the reader go back.
        assertArrayEquals(new int[] { 12, 36 }, size(ResourceReader.readBytes(0, "r")));
        assertArrayEquals(new int[] { 50, 50 }, size(ResourceReader.readBytes(4, "r")));
        assertArrayEquals(new int[] { 70, 10 }, size(ResourceReader.readBytes(0x8000000f, "r")));
        assertArrayEquals(new int[] { 40, 40 }, size(ResourceReader.readBytes(24, "r")));
        byte[] tune = ResourceReader.readBytes(128, "r");
        assertEquals("MThd", new String(tune, 0, 4));
        assertEquals(ResourceReader.getSize(128, "r"), tune.length);
        ResourceReader.closeStreams();
        // The read after closeStreams shows that the reader opens what it needs again.
        assertArrayEquals(new int[] { 16, 16 }, size(ResourceReader.readBytes(0x80000007, "r")));
    }

    @Test
    public void readsTextsOfLForwardBackwardAndWithArguments() {
        assertEquals(1, ResourceReader.count);
        assertEquals("Select", ResourceReader.getText(5));
        assertEquals("Back", ResourceReader.getText(7));
        // 6 after 7 is a backward read within l.
        assertEquals("OK", ResourceReader.getText(6));
        assertEquals("High scores", ResourceReader.getText(91));
        // Arguments fill the text's placeholders in order, so "2" and then "200" on the next line.
        assertEquals("Player 2, your turn.", ResourceReader.getTextWithArgs(76, new String[] { "2" }));
        assertEquals("2 under par: 200 points.", ResourceReader.getTextWithArgs(77, new String[] { "2", "200" }));
        assertEquals("Reset the high scores to their defaults?", ResourceReader.getText(98));
        assertArrayEquals(new String[] { "English" }, ResourceReader.readLanguages());
        assertEquals("Hole in one!", ResourceReader.getText(48));
    }
}
