/*
 * Checks ImageData.drawClipped against hand-built images: a paletted BMP drawn partly off the
 * Surface, a BMP whose magenta entry is left undrawn, and a PNG with partial alpha.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageDataTest {

    @Test
    void drawsAPalettedBitmapClipped() throws Exception {
        ImageData image = ImageData.loadImage(TestFiles.put("plain.bmp", TestFiles.bmp(3, 2, new int[] {0x111111, 0x222222},
                0, 1, 0,
                1, 1, 0)));
        Surface s = new Surface(3, 2);
        // At -1,1 the top image row lands on the bottom row with its first column clipped, giving
        // 2 then 1; at 2,-1 only the first pixel of the bottom image row lands, at the top right.
        image.drawClipped(s, -1, 1);
        image.drawClipped(s, 2, -1);
        assertEquals("..2/21.", TestFiles.rows(s));
    }

    @Test
    void leavesMagentaOfABitmapUndrawn() throws Exception {
        ImageData image = ImageData.loadImage(TestFiles.put("keyed.bmp", TestFiles.bmp(2, 1, new int[] {0x111111, 0xFF00FF}, 1, 0)));
        Surface s = new Surface(2, 1);
        Arrays.fill(s.pixels, 0x444444);
        image.drawClipped(s, 0, 0);
        assertEquals("41", TestFiles.rows(s));
    }

    @Test
    void drawsOnlyOpaquePixelsOfAPng() throws Exception {
        // Image needs a MicroEmulator device in place before it can decode the PNG bytes.
        TestFiles.startDevice();
        BufferedImage argb = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
        argb.setRGB(0, 0, 0xFF123456);
        // The half-alpha and zero-alpha pixels both leave the 0x444444 fill, so only fully opaque
        // pixels draw.
        argb.setRGB(1, 0, 0x80FFFFFF);
        argb.setRGB(2, 0, 0x00FFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(argb, "png", png);
        ImageData image = ImageData.loadImage(TestFiles.put("alpha.png", png.toByteArray()));
        Surface s = new Surface(3, 1);
        Arrays.fill(s.pixels, 0x444444);
        image.drawClipped(s, 0, 0);
        assertArrayEquals(new int[] {0xFF123456, 0x444444, 0x444444}, s.pixels);
    }
}
