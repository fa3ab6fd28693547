/*
 * Runs against the one shown GameCanvas that Phone starts, so every test shares its MapView,
 * thread and static fields. showTextBox and showTextBoxAt return only once their box closes, so
 * open calls them on a new thread and waits in Phone.settle until the box is painted. Each test
 * then presses keys through the emulator and reads MapView fields and painted pixels.
 * closeAnyDialog sets dialogClosing and waits up to 40 sleeps for state 0, so a box left open does
 * not carry into the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The started game: its first map, its keys and its dialog boxes, on the canvas MicroEmulator
 * shows.
 */
public class GameTest {
    private final GameCanvas canvas = Phone.canvas();
    private final MapView view = canvas.mapView;

    @After
    public void closeAnyDialog() {
        view.dialogClosing = 1;
        for (int wait = 0; view.state != 0 && wait < 40; wait++) {
            MapView.sleep(50);
        }
    }

    @Test
    public void startShowsMapZeroWithTheHeroAnimatesAndHandsKeysOn() {
        assertEquals(GameData.start_map, view.currentMap);
        assertEquals(11, view.layerCols[0]);
        assertEquals(14, view.layerRows[0]);
        assertEquals(1, view.scriptCount);
        assertTrue(view.scripts[0] instanceof ScriptTrack);
        assertNotNull(view.music.player);
        Image screen = Phone.screen();
        canvas.paint(screen.getGraphics());
        assertEquals(0x287828, Phone.pixel(screen, 0, 0));
        assertEquals(0xC82828, Phone.pixel(screen, 80, 92));
        assertEquals(0xC82828, Phone.pixel(screen, 95, 115));
        assertEquals(0x287828, Phone.pixel(screen, 96, 92));
        // frame grows only in run's loop, so a larger value after the sleep shows the thread is
        // animating.
        int frame = GameCanvas.frame;
        MapView.sleep(300);
        assertTrue(GameCanvas.frame > frame);
        Phone.press(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(8, view.keyAction);
    }

    @Test
    public void keysMapToGameActionsAndRawCodes() {
        // Each row pairs a key code with the keyAction that handleKey latches for it. Direction
        // and fire codes come from getKeyCode, and '1' latches 0.
        int[][] keys = {
            {canvas.getKeyCode(Canvas.UP), 2}, {canvas.getKeyCode(Canvas.LEFT), 4},
            {canvas.getKeyCode(Canvas.RIGHT), 6}, {canvas.getKeyCode(Canvas.DOWN), 8},
            {canvas.getKeyCode(Canvas.FIRE), 5}, {-7, 3}, {-6, 10}, {'0', 13}, {'7', 14}, {'1', 0}
        };
        for (int k = 0; k < keys.length; k++) {
            view.handleKey(keys[k][0]);
            assertEquals("key " + keys[k][0], keys[k][1], view.keyAction);
        }
    }

    private Thread open(final String text, final boolean at, final int pendingState) {
        Thread box = new Thread() {
            public void run() {
                if (at) {
                    view.showTextBoxAt(text, 1, 2, 2, pendingState);
                } else {
                    view.showTextBox(text, 3, 1, pendingState);
                }
            }
        };
        box.start();
        Phone.settle(view);
        return box;
    }

    @Test
    public void textBoxWrapsWholeWordsPagesOnFireThenCloses() throws Exception {
        StringBuffer words = new StringBuffer();
        for (int k = 0; k < 30; k++) {
            words.append("word").append((char) ('a' + k % 10)).append(' ');
        }
        String text = words.toString();
        Thread box = open(text, false, 2);
        assertEquals(2, view.state);
        assertEquals(11, view.boxX);
        assertEquals(154, view.boxWidth);
        // The 3 passed to showTextBox gives three lines of fontHeight + 4, plus 8.
        assertEquals(3 * (view.fontHeight + 4) + 8, view.boxHeight);
        assertEquals(0, canvas.busy);
        Image screen = Phone.screen();
        canvas.paint(screen.getGraphics());
        assertEquals(1347, Phone.pixel(screen, 0, view.boxY + 2));
        int line = view.fontHeight;
        assertEquals(16 * line, Phone.count(screen, 0, view.boxY + 5, 16, line, 1347));
        assertTrue(Phone.count(screen, 16, view.boxY + 5, 100, line, 1347) < 100 * line);
        // textPos marks where the first page ended; it must sit at a space so that no word is
        // split between pages.
        int shown = view.textPos;
        assertTrue(shown > 0 && shown < text.length());
        assertTrue(text.charAt(shown) == ' ' || text.charAt(shown - 1) == ' ');
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        // FIRE leaves only the unshown rest in dialogText and clears the latched key.
        assertEquals(text.substring(shown), view.dialogText);
        assertEquals(0, view.keyAction);
        // Each FIRE shows one more page; ten presses bound the wait.
        for (int page = 0; box.isAlive() && page < 10; page++) {
            Phone.settle(view);
            Phone.press(canvas.getKeyCode(Canvas.FIRE));
        }
        box.join(2000);
        assertFalse(box.isAlive());
        assertEquals(0, view.state);
        assertNull(view.dialogText);
        assertEquals(1, canvas.busy);
    }

    @Test
    public void textBoxAtClosedByTheLeftSoftKeyFromStateThreeSetsTheMenu() throws Exception {
        canvas.menuState = 9;
        canvas.menuCursor = 0;
        GameCanvas.menuFlags = 0;
        Thread box = open("Hello", true, 3);
        // Two lines on a 209-pixel screen make the box 2 * (fontHeight + 4) + 8 tall, with its top
        // a further 16 pixels up.
        assertEquals(30, view.boxX);
        assertEquals(176, view.boxWidth);
        assertEquals(209 - 2 * (view.fontHeight + 4) - 8 - 16, view.boxY);
        // "Hello" fits on one page, so textPos is already its length, 5.
        assertEquals(1, view.pageIndex);
        assertEquals(5, view.textPos);
        // Key -6 latches as 10 and closes a box whose pending state is 3, setting the menu fields
        // checked below.
        Phone.press(-6);
        box.join(2000);
        assertFalse(box.isAlive());
        assertEquals(0, view.state);
        assertEquals(4192, GameCanvas.menuFlags);
        assertEquals(0, canvas.menuState);
        assertEquals(3, canvas.menuCursor);
    }
}
