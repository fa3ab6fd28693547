/*
 * Checks MapView's rules on a hand-built 4x4 map: blocking cells, tile lookup, overlap of boxes
 * given as x, y, width and height, and how far a move goes before a blocked cell. It also covers
 * chance drawn from a shared seeded generator, a sleep that an interrupt cuts short, and music
 * that starts once, stops on update and starts anew.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Collision and box geometry, chance and time, and the music.
 */
public class RulesTest {

    /** A 4x4 map with cells 1,1 and 2,1 blocked and cell 1,2 set to 2, which does not block. */
    private MapView blockedMap() throws Exception {
        byte[] blocked = new byte[16];
        // Cells are indexed row times 4 plus column, so collisionAt(2, 1) reads index 6.
        blocked[1 * 4 + 1] = 1;
        blocked[1 * 4 + 2] = 1;
        blocked[2 * 4 + 1] = 2;
        short[] tiles = new short[16];
        tiles[3 * 4 + 2] = 0x0012;
        return Records.map(4, 4, tiles, blocked, 0).loadInNewGame(10);
    }

    @Test
    public void collisionTilesAndBoxes() throws Exception {
        MapView view = blockedMap();
        assertEquals(1, view.collisionAt(2, 1));
        assertEquals(0, view.collisionAt(0, 0));
        assertEquals(2, view.collisionAt(1, 2));
        // Cells off the map block, yet a view with no map loaded reports 0 even off the map.
        assertEquals(1, view.collisionAt(-1, 0));
        assertEquals(1, view.collisionAt(0, 4));
        assertEquals(0x0012, view.tileAt(0, 2, 3));
        assertEquals(-1, view.tileAt(0, 4, 0));
        int[] a = {0, 0, 10, 10};
        // Boxes that only share an edge at 10 do not overlap; a one-pixel overlap at 9 does.
        assertEquals(0, view.overlaps(a, new int[] {10, 0, 10, 10}));
        assertEquals(0, view.overlaps(a, new int[] {0, 10, 10, 10}));
        assertEquals(1, view.overlaps(a, new int[] {9, 9, 10, 10}));
        assertEquals(0, view.overlaps(a, null));
        // 22, 7 is the midpoint of the shared spans 15..30 across and 4..10 down.
        int[] point = view.intersectionPoint(new int[] {10, 0, 20, 10}, new int[] {15, 4, 20, 10});
        assertEquals(22, point[0]);
        assertEquals(7, point[1]);
        assertEquals(0, new MapView(view.canvas).collisionAt(-1, -1));
    }

    @Test
    public void clipMoveStopsAtTheFirstBlockingCellInEachDirection() throws Exception {
        MapView view = blockedMap();
        // Directions 0 to 3 are up, right, down and left, and the numbers fit 16-pixel cells: a
        // top edge at 40 moving up stops 8 short of blocked row 1, which ends at 32.
        assertEquals(8, view.clipMove(new int[] {32, 40, 16, 8}, 0, 12));
        assertEquals(8, view.clipMove(new int[] {0, 16, 8, 16}, 1, 30));
        assertEquals(8, view.clipMove(new int[] {32, 0, 16, 8}, 2, 12));
        assertEquals(8, view.clipMove(new int[] {56, 16, 8, 16}, 3, 28));
        assertEquals(0, view.clipMove(new int[] {0, 0, 16, 16}, 0, 4));
        // This box already sits in blocked cell 1,1 yet moves its full 8 into cell 1,2, whose
        // value 2 does not block.
        assertEquals(8, view.clipMove(new int[] {16, 24, 16, 8}, 2, 8));
        // A null box or an unknown direction 4 returns the distance unchanged.
        assertEquals(5, view.clipMove(null, 1, 5));
        assertEquals(5, view.clipMove(new int[] {0, 16, 16, 16}, 4, 5));
    }

    @Test
    public void chanceStaysInRangeAndTimePasses() {
        MapView view = Phone.canvas().mapView;
        // The fixed seed makes the draws and the duplicate checks below repeatable.
        MapView.random = new Random(7);
        boolean[] seen = new boolean[3];
        for (int k = 0; k < 200; k++) {
            seen[view.randomInt(3)] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertFalse(view.isRandomDuplicate(0));
        assertTrue(view.isRandomDuplicate(2000));
        long start = System.currentTimeMillis();
        MapView.sleep(100);
        assertTrue(System.currentTimeMillis() - start >= 100);
        // With the interrupt flag set, sleep returns well before its 5000 ms.
        Thread.currentThread().interrupt();
        start = System.currentTimeMillis();
        MapView.sleep(5000);
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    @Test
    public void musicStartsOnceStopsOnUpdateAndStartsAnew() {
        MapView view = Phone.newGame();
        Music music = view.music;
        assertEquals(Player.STARTED, music.player.getState());
        view.startMusic(1);
        assertSame(music, view.music);
        // Updating stops the track and drops its player, so the next start must build a new Music.
        view.updateMusic();
        assertNull(music.player);
        view.startMusic(0);
        assertNotSame(music, view.music);
        assertEquals(Player.STARTED, view.music.player.getState());
        view.updateMusic();
    }
}
