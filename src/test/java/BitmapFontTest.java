import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BitmapFontTest {

    @Test
    void measuresAndDrawsText() throws Exception {
        // 'A' is one part, 4 rows of ".fff."; 'B' has an upper part "..ff" and a lower ".fffff"
        int[][] frames = new int[448][3];
        frames['A' - 32] = new int[] {4, 0, 5};
        frames['B' - 32] = new int[] {1, 0, 4};
        frames['B' - 32 + 224] = new int[] {1, 0, 6};
        // Skip 1, fill 3 with palette index 0, skip 1.
        int[] a = {0x01, 0xC3, 0, 0x01};
        int[][] rows = {a, a, a, a, {0x02, 0xC2, 0}, {0x01, 0xC5, 0}};
        Resources.fontSheet = SpriteSheet.load(TestFiles.put("testfont.spr", TestFiles.sprt(0, new int[] {0xFFFFFF}, frames, rows)), false);
        BitmapFont font = new BitmapFont(Resources.fontSheet, 0);

        // ink span plus glyphSpacing 1; the space is two thirds of 'A' plus 1
        assertEquals(5, font.getAdvance('A'));
        assertEquals(6, font.getAdvance('B'));
        assertEquals(4, font.getAdvance(' '));
        byte[] text = "AB A\0B".getBytes();
        assertEquals(11, font.getTextWidth(text, 0, 2));
        // Length -1 runs to the zero byte: B, space and A give 6 + 4 + 5.
        assertEquals(15, font.getTextWidth(text, 1, -1));
        assertEquals(5, font.getLineHeight());

        // every glyph is shifted left by the first one's edge, here 1
        Surface s = new Surface(12, 2);
        // B's advance is 6, so A, shifted left 1, inks columns 6 to 8.
        assertEquals(11, font.drawText(s, "BA".getBytes(), 0, 2, 0, 0, false));
        assertEquals("fffff.fff.../......fff...", TestFiles.rows(s));
        // bold gives each glyph the advance of '0', which is empty here
        assertEquals(2, font.drawText(s, "BA".getBytes(), 0, 2, 0, 0, true));
    }
}
