/**
 * Measures and draws the glyph frames of a font. getInkLeft and getInkWidth give a frame's
 * horizontal ink span, getExtent its row count.
 */
interface GlyphSheet {

    /**
     * SpriteSheet gives 0 for all three measures when a frame is outside the sheet.
     */
    int getInkLeft(int frame);

    int getInkWidth(int frame);

    int getExtent(int frame);

    void draw(Surface dest, int frame, int x, int y, boolean blend);
}
