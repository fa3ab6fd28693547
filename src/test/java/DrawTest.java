/*
 * Draws through MapView onto a blank 176x209 Phone.screen image and checks single pixels or counts
 * of one colour, so each test fixes exact positions. Maps come from Records and load into a new
 * game after its start map; spriteMap adds the NPC1 set that Records.saveNpcSet describes.
 * Phone.pixel drops alpha, so untouched pixels read WHITE and a fill with colour 0 reads 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Tiles, sprites, menu widgets, the drawing helpers and the text measure, read back as pixels.
 */
public class DrawTest {
    private static final int WHITE = 0xFFFFFF;
    private static final int RED = 0xFF0000;
    private static final int BLUE = 0x0000FF;
    private static final int GREEN = 0x00FF00;
    private static final int YELLOW = 0xFFFF00;

    @Test
    public void drawTilesDrawsEachCellFromItsImageAtTheCamera() throws Exception {
        // Tile 1 draws cell 1 of images[0], which is BLUE, and tile -1 draws nothing.
        MapView view = Records.map(2, 1, new short[] {0x0001, -1}, null, 0).loadInNewGame(7);
        view.images[0] = Phone.strip(16, 16, true, new int[] {RED, BLUE});
        // cameraX 4 moves the first 16-pixel tile to x -4, so it covers columns 0 to 11 and column
        // 12 already belongs to the empty second tile.
        view.cameraX = 4;
        Image screen = Phone.screen();
        view.drawTiles(screen.getGraphics(), 0);
        assertEquals(BLUE, Phone.pixel(screen, 0, 0));
        assertEquals(BLUE, Phone.pixel(screen, 11, 15));
        assertEquals(WHITE, Phone.pixel(screen, 12, 0));
        assertEquals(WHITE, Phone.pixel(screen, 0, 16));
    }

    /** The map's one sprite, a type-2 record at 48,16, on sprite set 2 in track 2. */
    private MapView spriteMap() throws Exception {
        Records.saveNpcSet();
        Records map = Records.map(1, 1, null, null, 1);
        // A type-2 record with key 31104 set to 10. The player and set 1 fill tracks 0 and 1, so
        // this record becomes track 2.
        map.s(2).header(48, 16, 1).intProp(31104, 10);
        return map.loadInNewGame(8);
    }

    @Test
    public void spriteActionsSelectStepAndGiveTheFramesBoxes() throws Exception {
        MapView view = spriteMap();
        Track track = view.scripts[2];
        view.selectAction(2, GameData.ACT_xzou);
        assertEquals(0, track.actionSlot);
        assertEquals(3, track.frameCount);
        // Frame 0's part box 2,3-6,9 at the track's 48,16 gives 50, 19, width 6 - 2 = 4 and height
        // 9 - 3 = 6; its other box 0,0-10,12 gives 48, 16, 10, 12.
        assertArrayEquals(new int[] {50, 19, 4, 6}, view.getHitBox(2));
        assertArrayEquals(new int[] {48, 16, 10, 12}, view.getOtherBox(2));
        // Step 1 is frame 1, which has no boxes, so both getters return null there. The advance
        // onto step 2, the last of three, returns true, and the advance after that wraps to step
        // 0.
        assertFalse(view.advanceAction(2));
        assertNull(view.getHitBox(2));
        assertNull(view.getOtherBox(2));
        assertTrue(view.advanceAction(2));
        assertFalse(view.advanceAction(2));
        assertEquals(0, track.frameStep);
        view.advanceAction(2);
        view.selectActionIfChanged(2, GameData.ACT_xzou);
        assertEquals(1, track.frameStep);
        // A different action resets the step to 0 and takes its own slot, 1 for kan_z.
        view.selectActionIfChanged(2, GameData.ACT_kan_z);
        assertEquals(1, track.actionSlot);
        assertEquals(0, track.frameStep);
        assertFalse(view.advanceAction(2));
        // An unknown action name is action 0, and an action the set lacks plays slot 0.
        view.selectAction(2, GameData.ACT_none);
        assertEquals(2, track.actionSlot);
        view.selectAction(2, GameData.ACT_siw_y);
        assertEquals(0, track.actionSlot);
    }

    @Test
    public void drawSpriteDrawsEachPartFromItsPiece() throws Exception {
        MapView view = spriteMap();
        view.tileSets[view.tileSetIds[2]] = Phone.strip(8, 8, true, new int[] {RED, BLUE});
        Image screen = Phone.screen();
        // Step 0 of slot 0 is frame 0. Its offset 1,2 puts the origin at 21,32, and it draws piece
        // 1, the strip's right 8x8 cell in BLUE, leaving the pixels just left, right and below it
        // white.
        view.drawSprite(screen.getGraphics(), 20, 30, 2, 0, 0);
        assertEquals(64, Phone.count(screen, 21, 32, 8, 8, BLUE));
        assertEquals(WHITE, Phone.pixel(screen, 20, 32));
        assertEquals(WHITE, Phone.pixel(screen, 29, 32));
        assertEquals(WHITE, Phone.pixel(screen, 21, 40));
    }

    @Test
    public void menuWidgetsDrawPanelsAndTexts() throws Exception {
        MapView view = Records.map(1, 1, null, null, 0).loadInNewGame(16);
        int panel = view.canvas.panelColor;
        Image screen = Phone.screen();
        Graphics g = screen.getGraphics();
        MapView.fillScreen(g, 0);
        // The panel reaches 5 pixels past the label's box on each side, from 15,15 to 84,44, while
        // 85,45 keeps the screen fill 0.
        view.drawLabel(g, "Save", 20, 20, 60, 20, WHITE);
        assertEquals(panel, Phone.pixel(screen, 15, 15));
        assertEquals(panel, Phone.pixel(screen, 84, 44));
        assertEquals(0, Phone.pixel(screen, 85, 45));
        assertTrue(Phone.count(screen, 20, 20, 60, 20, WHITE) > 0);

        g.setClip(0, 0, 176, 209);
        view.drawChoices(g, new byte[] {0, 1}, (byte) 1, 20, 80, 0, RED, YELLOW);
        // w is the width of dialogueLines[16][0] plus 4, and h is two lines of fontHeight + 2 plus
        // 4; the panel keeps the same 5-pixel margin. The first choice draws GREEN, the selected
        // second choice draws the last colour, YELLOW, and RED appears one row higher around it.
        int w = view.font.stringWidth(GameData.dialogueLines[16][0]) + 4;
        int h = 4 + (view.fontHeight + 2) * 2;
        assertEquals(panel, Phone.pixel(screen, 15, 75));
        assertEquals(panel, Phone.pixel(screen, 15 + w + 9, 75 + h + 9));
        assertEquals(0, Phone.pixel(screen, 15 + w + 10, 75));
        int line = view.fontHeight + 2;
        assertTrue(Phone.count(screen, 15, 82, w + 10, line - 2, GREEN) > 0);
        assertEquals(0, Phone.count(screen, 15, 82 + line, w + 10, line - 2, GREEN));
        assertTrue(Phone.count(screen, 15, 82 + line, w + 10, line - 2, YELLOW) > 0);
        assertTrue(Phone.count(screen, 15, 81 + line, w + 10, line, RED) > 0);
    }

    @Test
    public void fillsAndClippedImagesLeaveTheirClip() {
        MapView view = Phone.canvas().mapView;
        Image screen = Phone.screen();
        Graphics g = screen.getGraphics();
        MapView.fillScreen(g, 0);
        assertEquals(0, Phone.pixel(screen, 175, 208));
        MapView.fillRect(g, RED, 10, 10, 5, 5);
        assertEquals(5, g.getClipWidth());
        assertEquals(25, Phone.count(screen, 9, 9, 7, 7, RED));
        MapView.drawImageClipped(g, 40, 0, Phone.strip(8, 8, true, new int[] {RED, BLUE}), 8, 0, 8, 8);
        assertEquals(64, Phone.count(screen, 40, 0, 9, 9, BLUE));
        // A null image draws nothing but still leaves the clip 4 wide.
        MapView.drawImageClipped(g, 60, 0, null, 0, 0, 4, 4);
        assertEquals(4, g.getClipWidth());
        // Nine cells of a 48x48 image, colours 1 to 9 row by row.
        Image nine = Image.createImage(48, 48);
        Graphics n = nine.getGraphics();
        for (int k = 0; k < 9; k++) {
            n.setColor(k + 1);
            n.fillRect(k % 3 * 16, k / 3 * 16, 16, 16);
        }
        // The 40-pixel square takes the 16-pixel corner cells and 8 pixels of the middle cells: x
        // 100-115 is colour 1, 116-123 is colour 2 and 124-139 is colour 3, and 116,116 falls in
        // centre cell 5. Afterwards the clip is the full 176 width again.
        view.fillTiled(g, nine, 100, 100, 40, 40);
        assertEquals(1, Phone.pixel(screen, 100, 100));
        assertEquals(2, Phone.pixel(screen, 123, 100));
        assertEquals(3, Phone.pixel(screen, 124, 100));
        assertEquals(5, Phone.pixel(screen, 116, 116));
        assertEquals(7, Phone.pixel(screen, 100, 139));
        assertEquals(9, Phone.pixel(screen, 139, 139));
        assertEquals(176, g.getClipWidth());
    }

    @Test
    public void numbersAndWipesDrawTheirGlyphsAndLines() {
        MapView view = Phone.canvas().mapView;
        int[] digits = new int[10];
        for (int d = 0; d < 10; d++) {
            digits[d] = d + 1;
        }
        Image screen = Phone.screen();
        Graphics g = screen.getGraphics();
        // 305 is drawn right to left from x 50, one 6-pixel glyph per digit: 5 at 50, 0 at 44, 3
        // at 38, and nothing at 37. Glyph d has colour d + 1.
        view.drawNumber(g, Phone.strip(6, 8, true, digits), 305, 50, 0);
        assertEquals(6, Phone.pixel(screen, 50, 0));
        assertEquals(1, Phone.pixel(screen, 44, 0));
        assertEquals(4, Phone.pixel(screen, 38, 7));
        assertEquals(WHITE, Phone.pixel(screen, 37, 0));
        view.drawNumber(g, Phone.strip(6, 8, true, digits), 0, 50, 20);
        assertEquals(1, Phone.pixel(screen, 50, 20));
        view.drawNumber(g, Phone.strip(6, 8, true, digits), -3, 50, 30);
        assertEquals(WHITE, Phone.pixel(screen, 50, 30));
        view.drawNumberString(g, Phone.strip(6, 8, false, digits), "2,7,5", 10, 50, 6, 8, 6, 1);
        assertEquals(3, Phone.pixel(screen, 10, 50));
        assertEquals(8, Phone.pixel(screen, 16, 51));
        assertEquals(WHITE, Phone.pixel(screen, 22, 52));

        view.drawWipeH(g, 100, 100, 0, RED);
        assertEquals(RED, Phone.pixel(screen, 100, 104));
        view.drawWipeH(g, 120, 100, 1, RED);
        assertEquals(RED, Phone.pixel(screen, 130, 104));
        view.drawWipeV(g, 100, 120, 0, RED);
        assertEquals(RED, Phone.pixel(screen, 104, 120));
        view.drawWipeV(g, 120, 120, 1, RED);
        assertEquals(RED, Phone.pixel(screen, 124, 125));
    }

    @Test
    public void measureLineTakesWholeLetterRunsInLessThanTheWidth() {
        MapView view = Phone.canvas().mapView;
        Font font = view.font;
        assertEquals(3, view.charLength("abc1", 0));
        assertEquals(1, view.charLength("1ab", 0));
        assertEquals(3, view.charLength("xyabc", 2));
        String s = "xy abcd";
        int upToC = font.stringWidth("xy") + font.stringWidth(" ") + font.stringWidth("abc");
        // Only "xy " fits. "abcd" runs past the width and a letter run is never split, so 3
        // characters are taken, even though "abc" alone would fit.
        assertEquals(3, view.measureLine(s, 0, upToC + 1));
        assertEquals(7, view.measureLine(s, 0, upToC + font.stringWidth("d") + 1));
        // A width equal to "xy" takes nothing, since the text must stay under the width.
        assertEquals(0, view.measureLine(s, 0, font.stringWidth("xy")));
        assertEquals(0, view.measureLine(s, 7, 100));
    }
}
