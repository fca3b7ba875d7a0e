/*
 * Boots Game through MicroEmulator's headless host on its own thread, after nulling the shared
 * statics so that values left by other tests cannot pass. It then polls for up to ten seconds
 * until the first pixel is painted, and checks that pixel, the font and page 0.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;
import org.microemu.app.Headless;

class GameTest {

    @Test
    void startsInTheHostAndPaints() throws Exception {
        Engine.screen = null;
        Resources.font = null;
        Resources.sheets[0] = null;
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "Game"});
            }
        };
        host.start();
        // a paint clears the screen, then draws the title's one opaque black pixel at 0,0
        for (int i = 0; i < 100 && (Engine.screen == null || Engine.screen.pixels[0] == 0); i++) {
            Thread.sleep(100);
        }
        assertEquals(0xFF000000, Engine.screen.pixels[0]);
        assertNotNull(Resources.font);
        assertNotNull(Resources.sheets[0]);
    }
}
