/*
 * Saves map files built with Records where the loaders read resources, then loads them into a new
 * game after its start map. The tests check which records fill which MapView arrays and what a
 * second load keeps. The last two tests call the byte readers and parseIntArray directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Maps loaded after the first, their records and sprite sets, and the readers they rest on.
 */
public class MapLoadTest {

    @Test
    public void secondMapLoadsEveryRecordTypeAndKeepsThePlayerAndSetsZeroAndOne() throws Exception {
        Records.saveNpcSet();
        Records map = Records.map(2, 2, null, new byte[4], 7);
        // An unknown type, with a property of each size, is skipped whole.
        map.s(50).header(0, 0, 4).byteProp(1, 9).s(1).s(2).s(300).intProp(3, 9).textProp(4, "abc");
        // A type-30 record becomes items[3], the 3 coming from key 22007, with count 7 from key
        // -30234.
        map.s(30).header(0, 0, 4).byteProp(10343, 1).intProp(-30234, 7).intProp(1, 9).byteProp(22007, 3);
        // A type-34 record lands in messages[1]; messageCount comes out 2 for that one record.
        map.s(34).header(0, 0, 2).byteProp(22007, 1).byteProp(-7405, 0);
        // A type-32 record at 100,200 gives exits[2] = {1, 100, 200}, taking the 2 from key 8426
        // and the 1 from key -31283.
        map.s(32).header(100, 200, 2).byteProp(-31283, 1).byteProp(8426, 2);
        // A type-11 record becomes groups[0] with id 11, width 40 from key -24310, and frames 1, 2
        // read from "001,002,".
        map.s(11).header(0, 0, 2).intProp(-24310, 40).textProp(-28339, "001,002,");
        map.s(2).header(48, 16, 3).intProp(31104, 7).byteProp(-22551, 2).byteProp(14487, 2);
        // A type-31 record makes trigger 8 but no track, so scriptCount stays 3.
        map.s(31).header(64, 32, 1).intProp(31104, 8);
        map.save("sce/lv5.sce");
        MapView view = Phone.newGame();
        // Kept to check that loadMap reuses the same player track and the same image for set 0.
        Track player = view.scripts[0];
        Image hero = view.tileSets[0];

        view.loadMap(5);

        String[] lines = GameData.dialogueLines[5];
        assertEquals(5, view.currentMap);
        assertEquals(GameData.locationNames[5], view.mapName);
        assertEquals(lines[0], view.names[0]);
        assertNotNull(view.images[0]);
        assertEquals(lines[1], view.items[3].name);
        assertEquals(7, view.items[3].count);
        assertEquals(lines[0], view.messages[1].text);
        assertEquals(2, view.messageCount);
        assertArrayEquals(new int[] {1, 100, 200}, view.exits[2]);
        assertEquals(1, view.groupCount);
        assertEquals(40, view.groups[0].width);
        assertEquals(11, view.groups[0].id);
        assertArrayEquals(new int[] {1, 2}, view.groups[0].frames);
        assertEquals(3, view.scriptCount);
        assertSame(player, view.scripts[0]);
        assertEquals(1, view.scripts[1].actionSet);
        assertSame(hero, view.tileSets[0]);
        assertEquals(2, view.scripts[2].type);
        assertEquals(2, view.scripts[2].actionSet);
        assertEquals(48, view.scripts[2].posX);
        assertEquals(lines[2], view.scripts[2].label);
        assertEquals(3, view.tileSetCount);
        assertNotNull(view.tileSets[view.tileSetIds[2]]);
        assertEquals(2, view.triggers[7].script);
        assertEquals(48, view.triggers[7].tileX);
        assertEquals(64, view.triggers[8].tileX);
        assertArrayEquals(new int[] {7, 8}, new int[] {view.triggerOrder[0], view.triggerOrder[1]});
    }

    @Test
    public void secondMapWithAPlayerRecordMovesThePlayerAndLeavesNoEmptySlot() throws Exception {
        Records.saveNpcSet();
        Records map = Records.map(1, 1, null, null, 2);
        // A type-0 record moves the existing player to 32,48 instead of taking a slot, so the
        // type-2 record still lands in track 2.
        map.s(0).header(32, 48, 0);
        map.s(2).header(16, 16, 1).intProp(31104, 7);
        MapView view = map.loadInNewGame(7);
        assertEquals(3, view.scriptCount);
        assertEquals(32, view.scripts[0].posX);
        assertEquals(1, view.scripts[1].actionSet);
        assertEquals(2, view.scripts[2].type);
    }

    @Test
    public void triggerFlagKeepsTheMapsGroupOnFirstLoadAndReplacesItAfter() throws Exception {
        Records map = Records.map(1, 1, null, null, 1);
        map.s(33).header(16, 16, 2).intProp(31104, 9).byteProp(-22551, 2);
        MapView view = map.loadInNewGame(6);
        assertEquals(2, view.triggers[9].group);
        assertEquals(2, view.triggerFlags[9]);
        // With the flag changed to 0, the reload takes the group from the flag and not the
        // record's 2.
        view.triggerFlags[9] = 0;
        view.loadMap(6);
        assertEquals(0, view.triggers[9].group);
        assertEquals(0, view.triggerFlags[9]);
    }

    @Test
    public void readersAreLittleEndianSignedAndKeepPadding() {
        MapView view = Phone.canvas().mapView;
        InputStream in = new Records().b(0xFE).s(0x1234).i(0x89ABCDEF).str("ab", 4).b(9).b(7).stream();
        // 0xFE reads as -2, so bytes are signed.
        assertEquals(-2, view.readByte(in));
        assertEquals(0x1234, view.readShort(in));
        assertEquals(0x89ABCDEF, view.readInt(in));
        assertEquals("ab\0\0", view.readString(in, 4));
        view.skipBytes(in, 1);
        assertEquals(7, view.readByte(in));
        // Past the end, readByte gives -1 and readShort gives 0, and neither throws.
        assertEquals(-1, view.readByte(in));
        assertEquals(0, view.readShort(in));
    }

    @Test
    public void parseIntArrayReadsGroupsOfFour() {
        MapView view = Phone.canvas().mapView;
        // Each number is three digits and a comma, so the short tail "34" is dropped; a non-digit
        // throws NumberFormatException.
        assertArrayEquals(new int[] {12, 345}, view.parseIntArray("012,345,"));
        assertArrayEquals(new int[] {12}, view.parseIntArray("012,34"));
        assertNull(view.parseIntArray(null));
        try {
            view.parseIntArray("0a1,");
            throw new AssertionError("a non-digit was read");
        } catch (NumberFormatException expected) {
        }
    }
}
