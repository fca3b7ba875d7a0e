/**
 * Calls loader.loadPage(page) on a separate thread once the thread is started.
 */
class PageLoaderThread extends Thread {

    private int page;
    private PageLoader loader;

    public PageLoaderThread(int page, PageLoader loader) {
        this.page = page;
        this.loader = loader;
    }

    public void run() {
        loader.loadPage(page);
    }
}
