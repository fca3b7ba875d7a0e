import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

/**
 * Builds the tests' small SPRT and BMP files, puts them on the classpath and sets up the host.
 */
class TestFiles {

    // writes data as the resource "/name" in the test classes folder
    static String put(String name, byte[] data) throws Exception {
        // The test classes folder is on the classpath, so the returned path opens with
        // getResourceAsStream.
        File dir = new File(TestFiles.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(data);
        out.close();
        return "/" + name;
    }

    // frames: {row count, palette base, width} each; rows: each row's runs, frame after frame
    static byte[] sprt(int offsetFormat, int[] palette, int[][] frames, int[][] rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("SPRT".getBytes(), 0, 4);
        out.write(offsetFormat);
        le(out, palette.length, 2);
        for (int c : palette) {
            // write keeps only the low byte, so colours go out as red, green, blue.
            out.write(c >> 16);
            out.write(c >> 8);
            out.write(c);
        }
        le(out, frames.length, 2);
        int row = 0;
        for (int[] frame : frames) {
            le(out, row, 2);
            le(out, frame[1], 2);
            out.write(frame[2]);
            row += frame[0];
        }
        // The closing entry is the total row count, 6 for SpriteSheetTest's frames, which start at
        // rows 0, 2 and 5.
        le(out, row, 2);
        le(out, 0, 3);
        int offset = 0;
        for (int[] runs : rows) {
            // Offsets count run bytes. SpriteSheetTest's rows give 0, 10, 12, 13, 18 and 21, and
            // 22 at the end.
            le(out, offset, offsetFormat == 1 ? 3 : 2);
            offset += runs.length;
        }
        le(out, offset, 3);
        for (int[] runs : rows) {
            for (int b : runs) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    // an 8-bit BMP of the given pixels, listed top-down
    static byte[] bmp(int width, int height, int[] palette, int... pixels) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("BM".getBytes(), 0, 2);
        le(out, 0, 16);
        le(out, width, 4);
        le(out, height, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        le(out, 0, 16);
        le(out, palette.length, 4);
        le(out, 0, 4);
        for (int c : palette) {
            // Little-endian 0x00RRGGBB writes blue, green, red, 0, which is the BMP palette order.
            le(out, c, 4);
        }
        // BMP stores rows bottom-up, so the last listed row goes first.
        for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                out.write(pixels[y * width + x]);
            }
            // Rows pad to a multiple of 4 bytes: width 3 adds 1, width 6 adds 2.
            le(out, 0, -width & 3);
        }
        return out.toByteArray();
    }

    static void le(ByteArrayOutputStream out, int value, int count) {
        for (int i = 0; i < count; i++) {
            out.write(value >> 8 * i);
        }
    }

    // rows split by '/', each colour n * 0x111111 as the hex digit n and 0 as '.'
    static String rows(Surface s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.pixels.length; i++) {
            if (i > 0 && i % s.stride == 0) {
                b.append('/');
            }
            b.append(s.pixels[i] == 0 ? '.' : Character.forDigit(s.pixels[i] / 0x111111, 16));
        }
        return b.toString();
    }

    // MicroEmulator's J2SE device with the default descriptor, so that Image decodes
    static void startDevice() {
        // Held in an array because the context's proxy must return the display, and the display is
        // built from that context.
        final J2SEDeviceDisplay[] display = new J2SEDeviceDisplay[1];
        final J2SEFontManager fonts = new J2SEFontManager();
        EmulatorContext context = (EmulatorContext)Proxy.newProxyInstance(TestFiles.class.getClassLoader(),
                new Class[] {EmulatorContext.class},
                (proxy, method, args) -> method.getName().equals("getDeviceDisplay") ? display[0]
                        : method.getName().equals("getDeviceFontManager") ? fonts : null);
        display[0] = new J2SEDeviceDisplay(context);
        J2SEDevice device = new J2SEDevice();
        DeviceFactory.setDevice(device);
        device.init(context, "org/microemu/device/default/device.xml");
    }
}
