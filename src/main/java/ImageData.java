/*
 * Loads an image into a pixel buffer and copies it into a Surface's clip rectangle. loadImage
 * checks the first two bytes: a "BM" file goes through SpriteSheet.load and keeps 8-bit indices
 * plus a palette, and anything else is decoded by Engine.createImage into ARGB ints. drawClipped
 * picks one of three copy loops from that choice: indexed with no magenta in the palette, indexed
 * with magenta skipped, or ARGB with an alpha test.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageData {

    private int width;
    private int height;
    private byte[] indices;
    private int[] pixels;
    private boolean hasTransparency;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns null only when an exception escapes; when SpriteSheet.load or Engine.createImage
     * gives null it returns an ImageData with zero width and height, which drawClipped draws
     * nothing for because drawWidth comes out at or below zero.
     */
    public static ImageData loadImage(String filename) {
        try {
            InputStream is = Engine.openStream(filename);
            int b1 = is.read();
            int b2 = is.read();
            // Only the two tag bytes are needed here, so the stream is closed and whichever loader
            // runs below opens the file again.
            is.close();
            ImageData data = new ImageData();
            // "BM" header: paletted bitmap
            if (b1 == 'B' && b2 == 'M') {
                SpriteSheet ss = SpriteSheet.load(filename, true);
                if (ss != null) {
                    data.width = ss.frameWidth;
                    data.height = ss.frameHeight;
                    // The image shares the sheet's index and palette arrays instead of copying
                    // them.
                    data.indices = ss.pixels;
                    data.pixels = ss.palette;
                    // magenta marks transparent pixels
                    for (int ti = 0; ti < data.pixels.length; ti++) {
                        if (data.pixels[ti] == 0xFF00FF) {
                            data.hasTransparency = true;
                            break;
                        }
                    }
                    return data;
                } else {
                    return data;
                }
            }
            Image image = Engine.createImage(filename, null);
            if (image == null) {
                return data;
            }
            data.width = image.getWidth();
            data.height = image.getHeight();
            // getRGB with scanlength width fills the array row by row, so pixel (x, y) sits at y *
            // width + x, the same layout drawClipped reads.
            data.pixels = new int[data.width * data.height];
            image.getRGB(data.pixels, 0, data.width, 0, 0, data.width, data.height);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Moves the top-left corner onto clipLeft and clipTop if it lies outside, shifting the source
     * origin by the same amount, then limits the copy both by the clip's right and bottom edges
     * and by the image size. Example: width 50 at destX 5 with clip 10 to 40 gives srcX 5, destX
     * 10 and drawWidth 30.
     */
    void drawClipped(Surface dest, int destX, int destY) {
        int srcX = 0;
        int srcY = 0;
        if (destX < dest.clipLeft) {
            srcX = dest.clipLeft - destX;
            destX = dest.clipLeft;
        }
        int drawWidth = dest.clipRight - destX;
        if (drawWidth + srcX > width) {
            drawWidth = width - srcX;
        }
        if (drawWidth <= 0) {
            return;
        }
        if (destY < dest.clipTop) {
            srcY = dest.clipTop - destY;
            destY = dest.clipTop;
        }
        int drawHeight = dest.clipBottom - destY;
        if (drawHeight + srcY > height) {
            drawHeight = height - srcY;
        }
        if (drawHeight <= 0) {
            return;
        }
        int[] dstPixels = dest.pixels;
        if (indices != null) {
            if (!hasTransparency) {
                for (int row = 0; row < drawHeight; row++) {
                    int srcOff = (row + srcY) * width + srcX;
                    int dstOff = (destY + row) * dest.stride + destX;
                    for (int col = 0; col < drawWidth; col++) {
                        dstPixels[dstOff++] = pixels[indices[srcOff++] & 255];
                    }
                }
            } else {
                for (int row = 0; row < drawHeight; row++) {
                    int srcOff = (row + srcY) * width + srcX;
                    int dstOff = (destY + row) * dest.stride + destX;
                    for (int col = 0; col < drawWidth; col++) {
                        int color = pixels[indices[srcOff++] & 255];
                        if (color != 0xFF00FF) {
                            dstPixels[dstOff] = color;
                        }
                        dstOff++;
                    }
                }
            }
        } else {
            for (int row = 0; row < drawHeight; row++) {
                int srcOff = (row + srcY) * width + srcX;
                int dstOff = (destY + row) * dest.stride + destX;
                for (int col = 0; col < drawWidth; col++) {
                    int color = pixels[srcOff++];
                    // only fully opaque pixels are drawn
                    if ((color & 0xFF000000) == 0xFF000000) {
                        dstPixels[dstOff] = color;
                    }
                    dstOff++;
                }
            }
        }
    }
}
