/*
 * Keeps one GameCanvas for the whole run. The first canvas call starts MicroEmulator headless with
 * GameMIDlet, whose startApp builds the canvas, starts its thread and shows it; canvas then polls
 * the display until that canvas appears. The other helpers call canvas first so the emulator is up
 * before any Image is made. newGame builds a further GameCanvas that is never shown and has no
 * thread, so maps can be loaded into it without touching the shown game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator headless with GameMIDlet once for the whole test run, and reads what is
 * drawn.
 */
final class Phone {
    private static GameCanvas canvas;

    /** The canvas that the started GameMIDlet shows. */
    static synchronized GameCanvas canvas() {
        if (canvas == null) {
            // Set before Headless.main starts, so AWT opens no window.
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
            for (int wait = 0; canvas == null && wait < 100; wait++) {
                MapView.sleep(50);
                canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
        }
        return canvas;
    }

    /** The MapView of a new GameCanvas, set up as at the start: map 0 loaded, music 0 playing. */
    static MapView newGame() {
        canvas();
        return new GameCanvas().mapView;
    }

    /** A key as the phone delivers it to the shown canvas, given time to arrive. */
    static void press(int keyCode) {
        // Goes through the emulator's display, so the key reaches only the shown canvas, never one
        // from newGame; the sleep gives the key time to be handled.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MapView.sleep(200);
    }

    /** A white 176x209 image to draw on. */
    static Image screen() {
        canvas();
        return Image.createImage(176, 209);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; the mask drops alpha so colours compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    /** How many pixels of the w x h area at x, y have the colour rgb. */
    static int count(Image image, int x, int y, int w, int h, int rgb) {
        int n = 0;
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                if (pixel(image, x + i, y + j) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A strip of cells w x h, across when across is set, else down; cell k has colour colors[k]. */
    static Image strip(int w, int h, boolean across, int[] colors) {
        Image image = Image.createImage(across ? w * colors.length : w, across ? h : h * colors.length);
        Graphics g = image.getGraphics();
        for (int k = 0; k < colors.length; k++) {
            g.setColor(colors[k]);
            g.fillRect(across ? w * k : 0, across ? 0 : h * k, w, h);
        }
        return image;
    }

    /** Waits for the dialog of view to open, then for its pages to be painted. */
    static void settle(MapView view) {
        for (int wait = 0; view.dialogAnim != 5 && wait < 40; wait++) {
            MapView.sleep(50);
        }
        MapView.sleep(200);
    }
}
