/**
 * Measures and draws the glyph frames of a font. getTop and getHeight give a frame's horizontal
 * ink span, getExtent its row count.
 */
interface GlyphSheet {

    int getTop(int frame);

    int getHeight(int frame);

    int getExtent(int frame);

    void draw(Surface dest, int frame, int x, int y, boolean blend);
}
