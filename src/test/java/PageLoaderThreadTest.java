/*
 * Runs a page-0 PageLoaderThread, waits for it with join, and checks that Resources.sheets[0] was
 * filled.
 */
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class PageLoaderThreadTest {

    @Test
    void loadsPageZeroIntoResources() throws Exception {
        Resources.sheets[0] = null;
        Thread loader = new PageLoaderThread(0, new Resources());
        loader.start();
        loader.join();
        assertNotNull(Resources.sheets[0]);
    }
}
