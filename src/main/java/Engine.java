/*
 * Holds the shared screen Surface, the camera, the screen size, tile and spacing settings, and a
 * sprite selection. selectSprite stores a sheet and a base frame that drawSprite later reads.
 * drawSprite draws frame selectedIndex plus the given offset from Resources.sheets onto screen,
 * unmirrored, so screen must be set and the selection made first. createImage decodes the given
 * bytes, or else reads the named class resource and closes it.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Shared state and helpers: resources, the screen, the camera and the selected sprite.
 */
class Engine {

    static int tileWidth = 16;
    static int tileHeight = 16;
    static int glyphSpacing = 1;
    static int charSpacing = 0;
    static int cameraX;
    static int cameraY;
    static int screenWidth;
    static int screenHeight;
    static Surface screen;
    private static int selectedSheet;
    private static int selectedIndex;
    boolean visible;

    static InputStream openStream(String name) {
        return Engine.class.getResourceAsStream(name);
    }

    // little-endian, unsigned
    static int readShort(InputStream is) throws IOException {
        // Java evaluates the left read first, so the bytes 0x34 then 0x12 give 0x1234.
        return (is.read() & 255) | (is.read() & 255) << 8;
    }

    // decodes data when it is given, else the named resource
    static Image createImage(String name, byte[] data) throws IOException {
        if (data != null) {
            return Image.createImage(data, 0, data.length);
        }
        InputStream is = openStream(name);
        try {
            return Image.createImage(is);
        } finally {
            is.close();
        }
    }

    static void selectSprite(int sheet, int index) {
        selectedSheet = sheet;
        selectedIndex = index;
    }

    static void drawSprite(boolean blend, int frame, int x, int y) {
        SpriteSheet ss = Resources.sheets[selectedSheet];
        if (ss != null) {
            ss.drawFrame(screen, x, y, selectedIndex + frame, 0, blend);
        }
    }
}
