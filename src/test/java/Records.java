/*
 * Appends bytes to one buffer through chained calls. b writes the low byte, s writes two bytes low
 * first, and i writes the low short then the high short, so every value is little-endian. map
 * writes the start of a map file, ending in its record count. Tests then chain s(type).header(...)
 * and property calls for each record, and save or loadInNewGame write the bytes under the test
 * class-path root.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Writes the little-endian records that MapView reads: .sce maps and .anj sprite sets.
 */
final class Records {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    Records i(int v) {
        return s(v).s(v >> 16);
    }

    Records s(int v) {
        return b(v).b(v >> 8);
    }

    Records b(int v) {
        // ByteArrayOutputStream keeps only the low 8 bits, so b(0xFE) and b(-2) write the same
        // byte.
        out.write(v);
        return this;
    }

    /** text in a zero-padded field of size bytes. */
    Records str(String text, int size) {
        byte[] bytes = text.getBytes();
        for (int k = 0; k < size; k++) {
            b(k < bytes.length ? bytes[k] : 0);
        }
        return this;
    }

    /** A record's 44-byte header at x, y, then its property count. */
    Records header(int x, int y, int properties) {
        return i(x).i(y).str("", 36).i(properties);
    }

    Records intProp(int key, int v) {
        // Each property is a kind short, the key short, then the value. The kind is 2 before a
        // 4-byte value, 0 before a 1-byte value, or text.length() + 3 before text.length() bytes
        // of text.
        return s(2).s(key).i(v);
    }

    Records byteProp(int key, int v) {
        return s(0).s(key).b(v);
    }

    Records textProp(int key, String text) {
        return s(text.length() + 3).s(key).str(text, text.length());
    }

    InputStream stream() {
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** Saves the bytes as a class-path resource, where MapView's loaders look for it. */
    void save(String name) throws Exception {
        File root = new File(Records.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(out.toByteArray());
        fos.close();
    }

    /** Saves the bytes as map id and loads it into a new game, after its map 0. */
    MapView loadInNewGame(int id) throws Exception {
        save("sce/lv" + id + ".sce");
        MapView view = Phone.newGame();
        view.loadMap(id);
        return view;
    }

    /**
     * The start of a map of cols x rows 16-pixel tiles on tiles.png: one tile layer, a collision
     * layer where blocked is given, and the count of the records that follow.
     */
    static Records map(int cols, int rows, short[] tiles, byte[] blocked, int count) {
        // The flags short gets its 32 bit only when blocked bytes follow the tiles; the first two
        // ints are cols * 16 and rows * 16.
        Records r = new Records().i(cols * 16).i(rows * 16).b(16).b(16).s(1 | 16 | (blocked != null ? 32 : 0));
        r.i(1).str("tiles.png", 32).s(0).i(cols).i(rows);
        for (int k = 0; k < cols * rows; k++) {
            r.s(tiles == null ? 0 : tiles[k]);
        }
        for (int k = 0; blocked != null && k < blocked.length; k++) {
            r.b(blocked[k]);
        }
        return r.i(count);
    }

    /**
     * anj/NPC1.anj, the sprite set of type-2 records, on hero.png. Piece 0 is 8x8 at 0,0 and
     * piece 1 8x8 at 8,0. Frame 0 is offset 1,2, has other box 0,0-10,12 and part box 2,3-6,9,
     * and draws piece 1; frame 1 has no boxes and draws piece 0 at 4,4. Action xzou plays frames
     * 0, 1, 1, kan_z frame 1, and an unknown name frame 0.
     */
    static void saveNpcSet() throws Exception {
        Records r = new Records().str("NPC1", 32).str("hero.png", 32).i(0);
        // Two pieces written as left, top, right, bottom: 0,0-8,8 and 8,0-16,8.
        r.i(2).i(0).i(0).i(8).i(8).i(8).i(0).i(16).i(8);
        r.i(2);
        // Frame f0 holds offset 1,2, other box 0,0-10,12, part box 2,3-6,9 and a part count of 1.
        // The part follows as four shorts: piece 1 at 0,0 and a last 0.
        r.str("f0", 32).s(1).s(2).i(0).i(0).i(10).i(12).i(2).i(3).i(6).i(9).i(1).s(1).s(0).s(0).s(0);
        r.str("f1", 32).s(0).s(0).i(0).i(0).i(0).i(0).i(0).i(0).i(0).i(0).i(1).s(0).s(4).s(4).s(0);
        r.i(3);
        // Each action is its name, a 0 short, a frame count and that many frame shorts.
        r.str("xzou", 32).s(0).i(3).s(0).s(1).s(1);
        r.str("kan_z", 32).s(0).i(1).s(1);
        r.str("unknown", 32).s(0).i(1).s(0);
        r.save("anj/NPC1.anj");
    }
}
