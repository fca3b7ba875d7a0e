/**
 * Holds a sprite's bounds in world coordinates, its source position and frame, and draws it using
 * state inherited from Engine. draw returns early when visible is false or the bounds lie wholly
 * outside the camera rectangle from cameraX, cameraY to cameraX + screenWidth, cameraY +
 * screenHeight. Otherwise it selects sheet and index and draws frame at srcX, srcY shifted by the
 * camera.
 */
class Sprite extends Engine {

    public short left;
    public short right;
    public short top;
    public short bottom;
    public short srcX;
    public short srcY;
    public short frame;
    public int flags;
    public short sheet;
    public short index;
    public boolean flipped;

    Sprite(short left, short right, short top, short bottom, short srcX, short srcY, short frame, int flags) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.srcX = srcX;
        this.srcY = srcY;
        this.frame = frame;
        this.flags = flags;
    }

    public void draw() {
        if (!visible) {
            return;
        }
        // skip sprites that lie completely outside the visible area
        if (left > cameraX + screenWidth) {
            return;
        }
        if (top > cameraY + screenHeight) {
            return;
        }
        if (right < cameraX) {
            return;
        }
        if (bottom < cameraY) {
            return;
        }
        selectSprite(sheet, index);
        drawSprite(false, frame, srcX - cameraX, srcY - cameraY);
    }
}
