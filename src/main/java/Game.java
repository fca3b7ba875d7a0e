/*
 * Runs a small demo in the MIDlet host. The first startApp sizes a shared Surface to the
 * full-screen canvas and loads the font sheet and title image. It then starts a thread loading
 * page 0 into Resources, places a visible sprite at the screen centre and starts run, which
 * requests a repaint every 50 ms until interrupted. Each paint rebuilds the whole Surface and
 * copies it to the Graphics, and the arrow keys shift the camera by 8.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: loads the font, the title image and page 0, shows one sprite and
 * repaints about 20 times a second; the arrow keys move the camera.
 */
public class Game extends MIDlet implements Runnable {

    private Sprite sprite;

    private Canvas canvas = new Canvas() {
        protected void paint(Graphics g) {
            Surface screen = Engine.screen;
            // The Surface persists between paints, so it is zeroed first; otherwise earlier frames
            // would show through transparent parts.
            for (int i = 0; i < screen.pixels.length; i++) {
                screen.pixels[i] = 0;
            }
            Resources.image.drawClipped(screen, 0, 0);
            sprite.draw();
            byte[] text = (Engine.cameraX + " " + Engine.cameraY).getBytes();
            Resources.font.drawText(screen, text, 0, text.length, 0, 0, false);
            g.drawRGB(screen.pixels, 0, screen.stride, 0, 0, Engine.screenWidth, Engine.screenHeight, false);
        }

        protected void keyPressed(int keyCode) {
            switch (getGameAction(keyCode)) {
                case LEFT:
                    Engine.cameraX -= 8;
                    break;
                case RIGHT:
                    Engine.cameraX += 8;
                    break;
                case UP:
                    Engine.cameraY -= 8;
                    break;
                case DOWN:
                    Engine.cameraY += 8;
                    break;
            }
        }
    };

    protected void startApp() {
        // startApp can run again after a pause, and a null sprite marks the first call, so later
        // calls only show the canvas again.
        if (sprite == null) {
            // full screen: the host's drawRGB ignores the offset of a canvas under its status bar
            canvas.setFullScreenMode(true);
            Engine.screenWidth = canvas.getWidth();
            Engine.screenHeight = canvas.getHeight();
            Engine.screen = new Surface(Engine.screenWidth, Engine.screenHeight);
            Resources.fontSheet = SpriteSheet.load("/font.spr", false);
            Resources.font = new BitmapFont(Resources.fontSheet, 0);
            Resources.image = ImageData.loadImage("/title.png");
            new PageLoaderThread(0, new Resources()).start();
            short x = (short)(Engine.screenWidth / 2);
            short y = (short)(Engine.screenHeight / 2);
            // The box is 32 by 32 around the centre: a 240 by 320 screen gives x 120 and y 160,
            // with the box spanning 104 to 136 across and 144 to 176 down.
            sprite = new Sprite((short)(x - 16), (short)(x + 16), (short)(y - 16), (short)(y + 16), x, y, (short)0, 0);
            sprite.visible = true;
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void run() {
        while (true) {
            canvas.repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
