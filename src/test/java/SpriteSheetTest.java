/*
 * Tests SpriteSheet loading, drawing, measuring and colour blending on small SPRT and BMP files
 * built by TestFiles. Palette colour n times 0x111111 reads as the digit n, so a frame's palette
 * base plus a run value picks the digit shown. The scale is static, so its test restores 100, 0 at
 * the end.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SpriteSheetTest {

    static final int[] PALETTE = {0x111111, 0x222222, 0x333333, 0x444444, 0x555555, 0x666666};
    // {row count, palette base, width}
    static final int[][] FRAMES = {{2, 1, 8}, {3, 1, 4}, {1, 0, 5}};
    static final int[][] ROWS = {
        // skip 1, literal 1 2, literal 3 0 1 with 0 transparent, fill 4
        {0x01, 0x42, 1, 2, 0x83, 3, 0, 1, 0xC2, 4},
        {0xC8, 2},
        // no ink
        {0x04},
        {0x01, 0x01, 0x42, 0, 3},
        {0x01, 0xC3, 1},
        {0x05},
    };

    static SpriteSheet sheet(int offsetFormat) throws Exception {
        return SpriteSheet.load(TestFiles.put("sheet" + offsetFormat + ".spr", TestFiles.sprt(offsetFormat, PALETTE, FRAMES, ROWS)), false);
    }

    @Test
    void loadsAndDrawsEachRunTypeWithTheFramesPaletteBase() throws Exception {
        // Format 0 writes 2-byte row offsets and format 1 writes 3-byte ones, and both must draw
        // alike.
        for (int offsetFormat = 0; offsetFormat < 2; offsetFormat++) {
            SpriteSheet ss = sheet(offsetFormat);
            Surface s = new Surface(9, 5);
            ss.drawFrame(s, 1, 0, 0, 0, false);
            // blend draws as well
            ss.drawFrame(s, 0, 2, 1, 0, true);
            // Frame 0, drawn at 1,0, has base 1, so value 1 reads palette[2], the digit 3. Its row
            // 0 gives 3 and 4 at columns 2 and 3, 5 at column 4, a gap for the transparent 0, then
            // 3 at column 6 and the fill 6 at columns 7 and 8. In frame 1 the plain literal 0
            // draws as palette[1], the digit 2.
            assertEquals("..345.366/.44444444/........./..25...../.333.....", TestFiles.rows(s));
        }
    }

    @Test
    void drawFrameClipsEachEdgeAndMirrors() throws Exception {
        SpriteSheet ss = sheet(0);
        Surface s = new Surface(8, 2);
        s.clipLeft = 2;
        s.clipRight = 6;
        ss.drawFrame(s, 0, 0, 0, 0, false);
        assertEquals("..45.3../..4444..", TestFiles.rows(s));

        s = new Surface(8, 3);
        ss.drawFrame(s, 0, -1, 0, 0, false);
        s.clipBottom = 2;
        ss.drawFrame(s, 0, 1, 0, 0, false);
        assertEquals("44444444/.345.366/........", TestFiles.rows(s));

        s = new Surface(8, 2);
        // Flag 3 flips both ways with 8,2 as the far corner, so the last row lands on top and row
        // 0 reads right to left, with offset o at column 7 minus o.
        ss.drawFrame(s, 8, 2, 0, 3, false);
        assertEquals("44444444/663.543.", TestFiles.rows(s));

        s = new Surface(8, 2);
        // Flag 1 flips only across, sending offset o to column 9 minus o, so offsets 0 and 1 fall
        // past the right edge.
        ss.drawFrame(s, 10, 0, 0, 1, false);
        assertEquals("..663.54/..444444", TestFiles.rows(s));
    }

    @Test
    void setScaleWeighsBlendColor() throws Exception {
        try {
            SpriteSheet.setScale(50, 50);
            assertTrue(SpriteSheet.scaled);
            // Each channel is weighed by the two percentages: red 200 and 100 give 150, and green
            // 255 and 5 give 130.
            assertEquals(0x968200, SpriteSheet.blendColor(0xC8FF00, 0x640500));

            // a scaled frame goes through blendColor, clipped as an unscaled one
            Surface blended = new Surface(8, 2);
            Surface plain = new Surface(8, 2);
            blended.clipLeft = plain.clipLeft = 2;
            sheet(0).drawFrame(blended, 0, 0, 0, 0, false);
            SpriteSheet.setScale(100, 0);
            assertFalse(SpriteSheet.scaled);
            sheet(0).drawFrame(plain, 0, 0, 0, 0, false);
            SpriteSheet.setScale(50, 50);
            for (int i = 0; i < plain.pixels.length; i++) {
                assertEquals(SpriteSheet.blendColor(plain.pixels[i], 0), blended.pixels[i]);
            }

            SpriteSheet.setScale(100, 100);
            // A channel sum above 255 stops at 255, and a negative one stops at 0.
            assertEquals(0xFFFFFF, SpriteSheet.blendColor(0xFFFFFF, 0x808080));
            SpriteSheet.setScale(-100, 0);
            assertEquals(0, SpriteSheet.blendColor(0x808080, 0));
        } finally {
            SpriteSheet.setScale(100, 0);
        }
    }

    @Test
    void loadGivesEmptySheetForUnknownTagAndNullForMissingOrShortFile() throws Exception {
        // A tag other than SPRT gives a sheet with no palette or pixels, while a missing resource
        // or a file cut after the first byte of the palette count gives null.
        SpriteSheet unknown = SpriteSheet.load(TestFiles.put("unknown.spr", new byte[] {'X', 'Y', 'Z', 'W', 0}), false);
        assertNull(unknown.palette);
        assertNull(unknown.pixels);
        assertNull(SpriteSheet.load("/missing.spr", false));
        byte[] whole = TestFiles.sprt(0, PALETTE, FRAMES, ROWS);
        assertNull(SpriteSheet.load(TestFiles.put("short.spr", Arrays.copyOf(whole, 6)), false));
    }

    @Test
    void measuresTheInkOfAFrame() throws Exception {
        SpriteSheet ss = sheet(0);
        // rows 3 and 4 start after 2 and 1 transparent columns; row 2 has no ink
        assertEquals(1, ss.getInkLeft(1));
        assertEquals(3, ss.getInkWidth(1));
        assertEquals(3, ss.getExtent(1));
        assertEquals(5, ss.getInkLeft(2));
        // With no ink, frame 2 reports its width, 5, as its ink left.
        assertEquals(0, ss.getInkWidth(2));
        for (int frame : new int[] {-1, 3}) {
            assertEquals(0, ss.getInkLeft(frame));
            assertEquals(0, ss.getInkWidth(frame));
            assertEquals(0, ss.getExtent(frame));
        }
    }

    @Test
    void drawsTilesOfABitmap() throws Exception {
        Engine.tileWidth = 2;
        Engine.tileHeight = 2;
        try {
            SpriteSheet ss = SpriteSheet.load(TestFiles.put("tiles.bmp", TestFiles.bmp(6, 2, new int[] {0x111111, 0xFF00FF, 0x333333},
                    0, 0, 2, 0, 0, 0,
                    0, 0, 1, 2, 0, 0)), true);
            assertEquals(3, ss.getTileCount());
            Surface s = new Surface(6, 2);
            Arrays.fill(s.pixels, 0x444444);
            // The fourth argument is the tile and the fifth the flip: tile 1 is the 2 by 2 block
            // at columns 2 and 3, drawn plain, then mirrored across, then flipped down.
            ss.drawTile(s, 0, 0, 1, 0, false);
            ss.drawTile(s, 2, 0, 1, 1, false);
            ss.drawTile(s, 4, 0, 1, 2, false);
            // magenta keeps the 4 beneath
            assertEquals("311343/433431", TestFiles.rows(s));
        } finally {
            Engine.tileWidth = 16;
            Engine.tileHeight = 16;
        }
    }
}
