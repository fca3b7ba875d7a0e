/**
 * A callback that loads one numbered page of resources on request.
 */
interface PageLoader {

    void loadPage(int page);
}
