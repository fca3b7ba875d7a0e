/**
 * The loaded font, title image and sprite pages.
 */
class Resources implements PageLoader {

    static GlyphSheet fontSheet;
    static BitmapFont font;
    static ImageData image;
    static SpriteSheet[] sheets = new SpriteSheet[16];

    public void loadPage(int page) {
        // Pages run 0 to 15. A missing file stores null.
        sheets[page] = SpriteSheet.load("/" + page + ".spr", false);
    }
}
