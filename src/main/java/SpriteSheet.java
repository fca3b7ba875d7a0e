/*
 * Loads an indexed image from either a run-length encoded "SPRT" file or an uncompressed 8-bit
 * "BM" bitmap and draws parts of it into a Surface. Both formats fill palette and pixels, but only
 * SPRT fills the per-frame row ranges, palette bases, widths and row start tables that drawFrame,
 * getInkLeft, getInkWidth and getExtent read. drawTile and getTileCount instead treat pixels as a
 * frameWidth-by-frameHeight grid of Engine-sized tiles. The blend weights and the scaled switch
 * are static, so one setScale call affects every sheet; while scaled is true, drawFrame passes
 * each run through decodeRun and blendColor instead of copying palette colours.
 */
import java.io.InputStream;

public class SpriteSheet implements GlyphSheet {

    public int frameWidth;
    public int frameHeight;
    private int paletteSize;
    private int tileCount;
    public int[] palette;
    public byte[] pixels;
    /**
     * Byte offset in pixels of each encoded row, indexed by row number counted across all frames;
     * with offsetFormat 1 intOffsets holds these as 24-bit values and this array stays null, so
     * readers test it to pick the table.
     */
    private short[] shortOffsets;
    private int[] intOffsets;
    /**
     * Frame f covers rows offsets[f] up to but not including offsets[f+1], so the table has one
     * entry more than tileCount and its last entry is the total row count.
     */
    private short[] offsets;
    private byte[] widths;
    /**
     * Added to every palette index decoded for a frame, so frames can use separate slices of one
     * palette; for example, base 32 with encoded index 5 reads palette[37].
     */
    private short[] paletteBases;
    /**
     * Blend weights out of 128, read by blendColor; being private and static, they change only
     * through setScale and apply to all sheets.
     */
    private static int sourceWeight = 100;
    private static int destWeight = 0;
    public static boolean scaled = false;

    private SpriteSheet() {
    }

    /**
     * Converts percentages to weights out of 128 for blendColor: 50 gives 64 and 100 gives 128.
     * scaled is false only for 100 and 0.
     */
    public static void setScale(int sourcePercent, int destPercent) {
        // Integer division truncates: 33 percent gives 4224 / 100 = 42, a little under a third of
        // 128.
        sourceWeight = sourcePercent * 128 / 100;
        destWeight = destPercent * 128 / 100;
        scaled = sourcePercent != 100 || destPercent != 0;
    }

    /**
     * Returns null when opening or reading throws; a file whose first bytes match neither tag
     * yields a sheet with every array left null.
     */
    static SpriteSheet load(String filename, boolean raw) {
        SpriteSheet ss = new SpriteSheet();
        InputStream is = null;
        try {
            is = Engine.openStream(filename);
            int tag0 = is.read();
            int tag1 = is.read();
            int tag2 = is.read();
            int tag3 = is.read();
            // "SPRT": run-length encoded sprite data
            if (tag0 == 'S' && tag1 == 'P' && tag2 == 'R' && tag3 == 'T') {
                // SPRT layout after the tag: one byte choosing the row offset width, a palette
                // count with RGB triples, a frame count, then frame count plus one records of row
                // start, palette base and width.
                int offsetFormat = is.read();
                ss.paletteSize = Engine.readShort(is);
                ss.palette = new int[ss.paletteSize];
                for (int i = 0; i < ss.paletteSize; i++) {
                    int r = is.read() & 255;
                    int g = is.read() & 255;
                    int b = is.read() & 255;
                    // Colours are packed as 0xRRGGBB with a zero top byte, the same form as the
                    // 0xFF00FF key that drawTile and ImageData compare against.
                    ss.palette[i] = (r << 16) + (g << 8) + b;
                }
                ss.tileCount = Engine.readShort(is);
                ss.offsets = new short[ss.tileCount + 1];
                ss.paletteBases = new short[ss.tileCount + 1];
                ss.widths = new byte[ss.tileCount + 1];
                for (int i = 0; i <= ss.tileCount; i++) {
                    ss.offsets[i] = (short)Engine.readShort(is);
                    ss.paletteBases[i] = (short)Engine.readShort(is);
                    ss.widths[i] = (byte)is.read();
                }
                short totalRows = ss.offsets[ss.tileCount];
                if (offsetFormat == 1) {
                    ss.intOffsets = new int[totalRows];
                    for (int i = 0; i < totalRows; i++) {
                        // Three little-endian bytes per row: 0x10, 0x02, 0x01 give 0x010210 =
                        // 66064.
                        ss.intOffsets[i] = is.read() & 255;
                        ss.intOffsets[i] = ss.intOffsets[i] + ((is.read() & 255) << 8);
                        ss.intOffsets[i] = ss.intOffsets[i] + ((is.read() & 255) << 16);
                    }
                } else {
                    ss.shortOffsets = new short[totalRows];
                    for (int i = 0; i < totalRows; i++) {
                        ss.shortOffsets[i] = (short)(is.read() & 255);
                        // Two little-endian bytes; values above 32767 wrap negative in the short,
                        // which is why every reader masks them with 65535.
                        ss.shortOffsets[i] = (short)(ss.shortOffsets[i] + ((is.read() & 255) << 8));
                    }
                }
                // A 24-bit count of run data bytes; with frameWidth set to 1 below, pixels gets
                // exactly that many bytes.
                ss.frameHeight = is.read() & 255;
                ss.frameHeight += (is.read() & 255) << 8;
                ss.frameHeight += (is.read() & 255) << 16;
                ss.frameWidth = 1;
                ss.pixels = new byte[ss.frameWidth * ss.frameHeight];
                for (int i = 0; i < ss.frameWidth * ss.frameHeight; i++) {
                    ss.pixels[i] = (byte)is.read();
                }
            } else if (tag0 == 'B' && tag1 == 'M') {
                // The four tag bytes are already consumed, so skipping 14 more puts the stream at
                // byte 18, the width field of the BMP info header.
                for (int i = 0; i < 14; i++) {
                    is.read();
                }
                // Only the low 16 bits of width and height are read; the two bytes skipped after
                // each are their high halves, and the next skip passes the plane count to reach
                // the bit count at byte 28.
                ss.frameWidth = Engine.readShort(is);
                is.read();
                is.read();
                ss.frameHeight = Engine.readShort(is);
                for (int i = 0; i < 4; i++) {
                    is.read();
                }
                short bitCount = (short)Engine.readShort(is);
                for (int i = 0; i < 16; i++) {
                    is.read();
                }
                // After the bit count and 16 skipped bytes the stream is at the colours-used
                // field; 0 there means a full 256-entry palette, and the 6-byte skip reaches the
                // colour table at byte 54.
                ss.paletteSize = Engine.readShort(is);
                if (ss.paletteSize == 0) {
                    ss.paletteSize = 256;
                }
                for (int i = 0; i < 6; i++) {
                    is.read();
                }
                ss.palette = new int[ss.paletteSize];
                for (int i = 0; i < ss.paletteSize; i++) {
                    // Each colour table entry is stored as blue, green, red, then an unused byte.
                    int b = is.read() & 255;
                    int g = is.read() & 255;
                    int r = is.read() & 255;
                    is.read();
                    ss.palette[i] = (r << 16) + (g << 8) + b;
                }
                ss.pixels = new byte[ss.frameWidth * ss.frameHeight];
                // bitmap rows are stored bottom-up and padded to 4 bytes
                for (int y = 0; y < ss.frameHeight; y++) {
                    int dstOffset = (ss.frameHeight - y - 1) * ss.frameWidth;
                    int x;
                    for (x = 0; x < ss.frameWidth; x++) {
                        ss.pixels[dstOffset++] = (byte)is.read();
                    }
                    // Example: width 10 rounds up to (10 + 3) & -4 = 12, so two padding bytes are
                    // discarded per row.
                    while (x < (ss.frameWidth + 3 & -4)) {
                        is.read();
                        x++;
                    }
                }
            }
            is.close();
            return ss;
        } catch (Exception e) {
            try {
                is.close();
            } catch (Exception closeError) {
                // a missing file has no stream to close
            }
            return null;
        }
    }

    int getTileCount() {
        // Counts grid cells by area; with 16 by 16 tiles, a 64 by 32 sheet gives 2048 / 256 = 8.
        return frameWidth * frameHeight / (Engine.tileWidth * Engine.tileHeight);
    }

    /**
     * Copies one tile from the grid, numbered left to right then top to bottom, and skips palette
     * colour 0xFF00FF. It does not consult dest's clip rectangle, so the caller must keep the
     * whole tile inside dest.pixels.
     */
    void drawTile(Surface dest, int destX, int destY, int tileIndex, int flags, boolean blend) {
        int width = Engine.tileWidth;
        int height = Engine.tileHeight;
        int columns = frameWidth / width;
        // Example: frameWidth 64 and 16-pixel tiles give 4 columns; tile 6 is row 1, column 2, so
        // srcOffset = 1*16*64 + 2*16 = 1056.
        int tileRow = tileIndex / columns;
        int tileCol = tileIndex % columns;
        int srcOffset = tileRow * height * frameWidth + tileCol * width;
        int[] dstPixels = dest.pixels;
        int dstStart = destX + dest.stride * destY;
        int stride = dest.stride;
        int xStep = 1;
        // Stops when the tile's first row would be at or past the sheet's last row.
        if (tileRow < 0 || tileRow * height >= frameHeight) {
            return;
        }
        // bit 0 mirrors horizontally, bit 1 vertically
        if ((flags & 1) != 0) {
            // Mirroring starts writing at the cell's right edge and steps left, while source
            // pixels are still read left to right.
            xStep = -1;
            dstStart += width - 1;
        }
        if ((flags & 2) != 0) {
            // With stride negated, source row r lands on destination row height - 1 - r of the
            // cell.
            dstStart += (height - 1) * stride;
            stride = -stride;
        }
        for (int row = 0; row < height; row++) {
            int dstOff = dstStart + row * stride;
            int srcOff = srcOffset + row * frameWidth;
            for (int col = 0; col < width; col++) {
                int color = palette[pixels[srcOff] & 255];
                if (color != 0xFF00FF) {
                    dstPixels[dstOff] = color;
                }
                srcOff++;
                dstOff += xStep;
            }
        }
    }

    // mixes source and destination using the weights set by setScale
    public static final int blendColor(int source, int dest) {
        // Red is shifted down 7 bits first, so multiplying by the weight puts it back in its own
        // position with no shift afterwards; green and blue are weighted in place and shifted down
        // after. Example with weights 64 and 64: reds 0xC8 and 0x64 give (0xC8 << 9) * 64 + (0x64
        // << 9) * 64 = 0x960000, red 150, the mean of 200 and 100.
        int r = ((source & 0xFF0000) >> 7) * sourceWeight + ((dest & 0xFF0000) >> 7) * destWeight;
        int g = (source & 0xFF00) * sourceWeight + (dest & 0xFF00) * destWeight >> 7;
        int b = (source & 255) * sourceWeight + (dest & 255) * destWeight >> 7;
        // Weights above 128 or below zero, from percentages outside 0 to 100, can push a channel
        // out of its byte; clamping keeps it there, and the final masks drop low bits left over in
        // red and green.
        if (r < 0) {
            r = 0;
        } else if (r > 0xFF0000) {
            r = 0xFF0000;
        }
        if (g < 0) {
            g = 0;
        } else if (g > 0xFF00) {
            g = 0xFF00;
        }
        if (b < 0) {
            b = 0;
        } else if (b > 255) {
            b = 255;
        }
        return r & 0xFF0000 | g & 0xFF00 | b & 255;
    }

    // run types: 0 = skip, 64 = literal, 128 = literal with transparent zero, 192 = fill
    private int decodeRun(int type, int length, int srcOff, int[] dst, int dstOff, int step, int paletteBase) {
        // Returns the source offset just past the run's data: one byte for a fill, length bytes
        // for a literal and none for a skip, so the caller can read the next run header. dstOff
        // moves by step per pixel only inside this method, so the caller advances its own copy; a
        // fill of 4 with step -1 at dstOff 20 writes 20, 19, 18 and 17.
        switch (type) {
            case 0:
                break;
            case 64:
                while (length-- != 0) {
                    dst[dstOff] = blendColor(palette[paletteBase + (pixels[srcOff++] & 255)], dst[dstOff]);
                    dstOff += step;
                }
                break;
            case 128:
                while (length-- != 0) {
                    int idx = pixels[srcOff++] & 255;
                    if (idx != 0) {
                        dst[dstOff] = blendColor(palette[paletteBase + idx], dst[dstOff]);
                    }
                    dstOff += step;
                }
                break;
            case 192:
                int fillColor = palette[paletteBase + (pixels[srcOff++] & 255)];
                while (length-- != 0) {
                    dst[dstOff] = blendColor(fillColor, dst[dstOff]);
                    dstOff += step;
                }
                break;
        }
        return srcOff;
    }

    /**
     * Each frame row is a chain of runs, each starting with a header byte whose bits 6 and 7 give
     * the type and bits 0 to 5 a length of 0 to 63 pixels. Clipping drops leftClip columns at the
     * start of each row and topClip rows at the start of the frame, then writes at most xClip
     * columns and yClip rows; flags bits 0 and 1 mirror as in drawTile.
     */
    void drawFrame(Surface dest, int destX, int destY, int frameIndex, int flags, boolean blend) {
        // tileCount stays 0 on a BM sheet, so this returns at once there.
        if (frameIndex < 0 || frameIndex >= tileCount) {
            return;
        }
        short rlePalette = paletteBases[frameIndex];
        int leftClip = 0;
        int topClip = 0;
        int xStep;
        int xClip;
        // Unflipped: columns left of clipLeft are dropped from the start of each row, and xClip is
        // the room up to clipRight.
        if ((flags & 1) == 0) {
            if (destX < dest.clipLeft) {
                leftClip = dest.clipLeft - destX;
                destX = dest.clipLeft;
            }
            xStep = 1;
            xClip = dest.clipRight - destX;
        } else {
            // Mirrored: destX is taken as one past the image's right edge and drawing goes left
            // from destX - 1, so the columns at or beyond clipRight come first in each row and are
            // dropped. Example: destX 105 with clipRight 100 gives leftClip 5 and a start at
            // column 99.
            destX--;
            if (destX >= dest.clipRight) {
                leftClip = destX - dest.clipRight + 1;
                destX = dest.clipRight - 1;
            }
            xStep = -1;
            xClip = destX - dest.clipLeft + 1;
        }
        // The drawn width never exceeds the frame width minus the dropped columns; width 20,
        // leftClip 5 and room 30 leave xClip 15.
        if (xClip + leftClip > (widths[frameIndex] & 255)) {
            xClip = (widths[frameIndex] & 255) - leftClip;
        }
        if (xClip <= 0) {
            return;
        }
        int yStep;
        int yClip;
        if ((flags & 2) == 0) {
            if (destY < dest.clipTop) {
                topClip = dest.clipTop - destY;
                destY = dest.clipTop;
            }
            yStep = 1;
            yClip = dest.clipBottom - destY;
        } else {
            // Vertical mirroring works the same way: the first source rows land lowest, so the
            // ones below clipBottom are dropped through topClip.
            destY--;
            if (destY >= dest.clipBottom) {
                topClip = destY - dest.clipBottom + 1;
                destY = dest.clipBottom - 1;
            }
            yStep = -1;
            yClip = destY - dest.clipTop + 1;
        }
        if (yClip <= 0) {
            return;
        }
        // Row numbers count across the whole sheet, so the first drawn row is the frame's start in
        // offsets plus the dropped rows.
        int startRow = offsets[frameIndex] + topClip;
        int endRow = offsets[frameIndex + 1];
        // If topClip exceeds the frame's height, rowCount goes negative and the row loop draws
        // nothing.
        int rowCount = endRow - startRow;
        if (rowCount > yClip) {
            rowCount = yClip;
        }
        int[] dstPixels = dest.pixels;
        for (int row = 0; row < rowCount; row++) {
            int srcOff = 0;
            if (shortOffsets != null) {
                srcOff = shortOffsets[startRow + row] & 65535;
            } else {
                srcOff = intOffsets[startRow + row];
            }
            int remaining = xClip;
            int skip = leftClip;
            // Recomputed for each row from destX and the current destY, and srcOff likewise
            // restarts from the row table, so a run cut short at xClip leaves nothing to carry
            // into the next row.
            int dstOff = destX + destY * dest.stride;
            // Unblended path: palette colours are stored directly, with no call to blendColor.
            if (!scaled) {
                // skip the clipped-off start of the row
                while (skip > 0) {
                    // pixels is signed, but the masks keep only bits 0 to 7, so header 0xC5, read
                    // as -59, still gives type 192 and length 5.
                    int b0 = pixels[srcOff++];
                    int type = b0 & 192;
                    int length = b0 & 63;
                    // The run straddles the clip edge: a literal's first skip index bytes are
                    // passed over, a fill keeps its one colour byte, and the rest of the run is
                    // drawn, capped by remaining. Example: skip 3 over a literal of 7 passes 3
                    // bytes and draws 4 pixels.
                    if (length > skip) {
                        length -= skip;
                        if (type == 64 || type == 128) srcOff += skip;
                        skip = 0;
                        if (length > remaining) length = remaining;
                        remaining -= length;
                        if (xStep > 0) {
                            switch (type) {
                                case 0:
                                    dstOff += length;
                                    break;
                                case 64:
                                    while (length-- != 0) {
                                        dstPixels[dstOff++] = palette[rlePalette + (pixels[srcOff++] & 255)];
                                    }
                                    break;
                                case 128:
                                    while (length-- != 0) {
                                        int idx = pixels[srcOff++] & 255;
                                        if (idx != 0) {
                                            dstPixels[dstOff] = palette[rlePalette + idx];
                                        }
                                        dstOff++;
                                    }
                                    break;
                                case 192:
                                    int fillColor = palette[rlePalette + (pixels[srcOff++] & 255)];
                                    while (length-- != 0) {
                                        dstPixels[dstOff++] = fillColor;
                                    }
                                    break;
                            }
                        } else {
                            switch (type) {
                                case 0:
                                    dstOff -= length;
                                    break;
                                case 64:
                                    while (length-- != 0) {
                                        dstPixels[dstOff--] = palette[rlePalette + (pixels[srcOff++] & 255)];
                                    }
                                    break;
                                case 128:
                                    while (length-- != 0) {
                                        int idx = pixels[srcOff++] & 255;
                                        if (idx != 0) {
                                            dstPixels[dstOff] = palette[rlePalette + idx];
                                        }
                                        dstOff--;
                                    }
                                    break;
                                case 192:
                                    int fillColor = palette[rlePalette + (pixels[srcOff++] & 255)];
                                    while (length-- != 0) {
                                        dstPixels[dstOff--] = fillColor;
                                    }
                                    break;
                            }
                        }
                    } else {
                        // The whole run lies in the dropped columns, so only its data bytes are
                        // passed over: one for a fill, length for a literal, none for a skip.
                        skip -= length;
                        if (type == 192) {
                            srcOff++;
                        } else if (type != 0) {
                            srcOff += length;
                        }
                    }
                }
                // Reads run headers until xClip columns are covered, so each row's runs must span
                // at least leftClip + xClip columns; a zero-length run costs a header and draws
                // nothing.
                while (remaining > 0) {
                    int b0 = pixels[srcOff++];
                    int type = b0 & 192;
                    int length = b0 & 63;
                    if (length > remaining) {
                        length = remaining;
                    }
                    remaining -= length;
                    if (xStep > 0) {
                        switch (type) {
                            case 0:
                                dstOff += length;
                                break;
                            case 64:
                                while (length-- != 0) {
                                    dstPixels[dstOff++] = palette[rlePalette + (pixels[srcOff++] & 255)];
                                }
                                break;
                            case 128:
                                while (length-- != 0) {
                                    int idx = pixels[srcOff++] & 255;
                                    if (idx != 0) {
                                        dstPixels[dstOff] = palette[rlePalette + idx];
                                    }
                                    dstOff++;
                                }
                                break;
                            case 192:
                                int fillColor = palette[rlePalette + (pixels[srcOff++] & 255)];
                                while (length-- != 0) {
                                    dstPixels[dstOff++] = fillColor;
                                }
                                break;
                        }
                    } else {
                        switch (type) {
                            case 0:
                                dstOff -= length;
                                break;
                            case 64:
                                while (length-- != 0) {
                                    dstPixels[dstOff--] = palette[rlePalette + (pixels[srcOff++] & 255)];
                                }
                                break;
                            case 128:
                                while (length-- != 0) {
                                    int idx = pixels[srcOff++] & 255;
                                    if (idx != 0) {
                                        dstPixels[dstOff] = palette[rlePalette + idx];
                                    }
                                    dstOff--;
                                }
                                break;
                            case 192:
                                int fillColor = palette[rlePalette + (pixels[srcOff++] & 255)];
                                while (length-- != 0) {
                                    dstPixels[dstOff--] = fillColor;
                                }
                                break;
                        }
                    }
                }
                // Moves to the next destination row, upward instead when mirrored vertically.
                destY += yStep;
            } else {
                // Same column dropping as the unblended path, except that the straddling run's
                // remainder goes through decodeRun.
                while (skip > 0) {
                    int b0 = pixels[srcOff++];
                    int type = b0 & 192;
                    int length = b0 & 63;
                    if (length > skip) {
                        length -= skip;
                        if (type == 64 || type == 128) srcOff += skip;
                        skip = 0;
                        if (length > remaining) length = remaining;
                        // decodeRun moves only its own copy of dstOff, so the caller advances
                        // dstOff by the run length itself.
                        srcOff = decodeRun(type, length, srcOff, dest.pixels, dstOff, xStep, rlePalette);
                        if (xStep > 0) {
                            dstOff += length;
                        } else {
                            dstOff -= length;
                        }
                        remaining -= length;
                    } else {
                        skip -= length;
                        if (type == 192) {
                            srcOff++;
                        } else if (type != 0) {
                            srcOff += length;
                        }
                    }
                }
                while (remaining > 0) {
                    int b0 = pixels[srcOff++];
                    int type = b0 & 192;
                    int length = b0 & 63;
                    if (length > remaining) {
                        length = remaining;
                    }
                    srcOff = decodeRun(type, length, srcOff, dest.pixels, dstOff, xStep, rlePalette);
                    if (xStep > 0) {
                        dstOff += length;
                    } else {
                        dstOff -= length;
                    }
                    remaining -= length;
                }
                destY += yStep;
            }
        }
    }

    /**
     * Counts the transparent columns before the frame's ink: the shortest run of leading skip
     * runs over the rows that have ink, or the frame's width when none has.
     */
    public int getInkLeft(int frame) {
        if (frame < 0 || frame >= tileCount) {
            return 0;
        }
        int width = widths[frame] & 255;
        int left = width;
        for (int row = offsets[frame]; row < offsets[frame + 1]; row++) {
            int srcOff = shortOffsets != null ? shortOffsets[row] & 65535 : intOffsets[row];
            int x = 0;
            // A header with type bits 0 is a skip run; skip runs are summed until ink or the frame
            // width is reached, so skip 3, skip 2, then a literal gives x = 5.
            while (x < width && (pixels[srcOff] & 192) == 0) {
                x += pixels[srcOff++] & 63;
            }
            if (x < left) {
                left = x;
            }
        }
        return left;
    }

    public int getInkWidth(int frame) {
        if (frame < 0 || frame >= tileCount) {
            return 0;
        }
        // Measures from the first inked column to the frame's right edge, not to the last inked
        // column. A frame with no ink gets 0 because getInkLeft then returns the full width, which
        // is how BitmapFont detects an empty lower glyph frame.
        return (widths[frame] & 255) - getInkLeft(frame);
    }

    public int getExtent(int frame) {
        if (frame < 0 || frame >= tileCount) {
            return 0;
        }
        // Frame height in rows, read from the row table.
        return offsets[frame + 1] - offsets[frame];
    }

    public void draw(Surface dest, int frame, int x, int y, boolean blend) {
        // Draws frame unmirrored (flags 0) with its top-left at x, y, clipped to dest's clip
        // rectangle.
        drawFrame(dest, x, y, frame, 0, blend);
    }
}
