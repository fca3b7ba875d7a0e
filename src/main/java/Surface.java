/**
 * A block of RGB pixels with a clip rectangle; right and bottom are exclusive.
 */
class Surface {

    int[] pixels;
    int stride;
    int clipLeft;
    int clipTop;
    int clipRight;
    int clipBottom;

    Surface(int width, int height) {
        // Pixel x, y is at y * stride + x. The clip starts as the whole surface.
        pixels = new int[width * height];
        stride = width;
        clipRight = width;
        clipBottom = height;
    }
}
