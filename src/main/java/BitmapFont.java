/**
 * Measures and draws single-byte text from a glyph sheet, where byte b uses glyph b - 32 offset by
 * baseIndex, bytes below 33 all use glyph 0, and each glyph is an upper frame plus a lower frame
 * 224 frames further on. The constructor stores each glyph's advance as the span covered by the
 * ink of both frames plus Engine.glyphSpacing, then gives glyphs 0 and 128 two thirds of the 'A'
 * advance. drawText and getTextWidth add Engine.charSpacing to these advances and stop at count or
 * a zero byte, so without boldMode a measured width equals how far drawText moves x. getLineHeight
 * scales the 'A' extent by 10/8, so 16 gives 20.
 */
class BitmapFont {

    byte[] advances;
    int baseIndex;

    BitmapFont(GlyphSheet glyphs, int baseIndex) {
        this.baseIndex = baseIndex;
        advances = new byte[224];
        // each glyph has an upper part and a lower part 224 entries further on
        for (int i = 1; i < 224; i++) {
            int idx = i + baseIndex;
            int topStart = glyphs.getInkLeft(idx);
            int bottomStart = glyphs.getInkLeft(idx + 224);
            int topEnd = topStart + glyphs.getInkWidth(idx);
            int bottomEnd = bottomStart + glyphs.getInkWidth(idx + 224);
            if (bottomStart == bottomEnd) {
                advances[i] = (byte)(topEnd - topStart + Engine.glyphSpacing);
            } else {
                int left = topStart < bottomStart ? topStart : bottomStart;
                int right = topEnd > bottomEnd ? topEnd : bottomEnd;
                advances[i] = (byte)(right - left + Engine.glyphSpacing);
            }
        }
        advances[128] = advances[0] = (byte)(advances[33] * 2 / 3 + Engine.glyphSpacing);
    }

    int glyphIndex(int ch) {
        int b = ch & 255;
        int idx = b - 32;
        if (b < 32) {
            idx = 0;
        }
        return idx;
    }

    int drawText(Surface dest, byte[] text, int start, int count, int x, int y, boolean boldMode) {
        int kerning = Engine.charSpacing;
        int shift = -getGlyphEdge(text[start] & 255);
        int end = start + count;
        for (int i = start; i < end && text[i] != 0; i++) {
            int idx = glyphIndex(text[i]);
            int tile = idx + baseIndex;
            if (Resources.fontSheet.getInkWidth(tile) != 0) {
                Resources.fontSheet.draw(dest, tile, x + shift, y, false);
                Resources.fontSheet.draw(dest, tile + 224, x + shift, y, false);
            }
            x += (boldMode ? advances[16] : advances[idx]) + kerning;
        }
        return x;
    }

    int getTextWidth(byte[] text, int start, int count) {
        int kerning = Engine.charSpacing;
        int width = 0;
        int end;
        if (count < 0) {
            end = text.length;
        } else {
            end = start + count;
        }
        for (int i = start; i < end && text[i] != 0; i++) {
            int idx = glyphIndex(text[i]);
            width += advances[idx] + kerning;
        }
        return width;
    }

    int getGlyphEdge(int ch) {
        int idx = glyphIndex(ch);
        if (idx == 0) {
            return Resources.fontSheet.getInkLeft(baseIndex + glyphIndex(65));
        }
        int top = Resources.fontSheet.getInkLeft(baseIndex + idx);
        int bottom = Resources.fontSheet.getInkLeft(baseIndex + idx + 224);
        return top < bottom ? top : bottom;
    }

    int getAdvance(int ch) {
        return advances[glyphIndex(ch)] + Engine.charSpacing;
    }

    int getLineHeight() {
        return Resources.fontSheet.getExtent(baseIndex + 65 - 32) * 10 >> 3;
    }
}
