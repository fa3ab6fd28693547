/**
 * A trigger record of a map, filled by MapView.loadTrigger and kept by its id.
 */
public class Trigger {
    public byte ids;
    public byte dir;
    public int[] dx;
    public int[] dy;
    public byte priority;
    /**
     * Set from the record on a map's first load; later loads take triggerFlags[id] instead.
     */
    public byte group;
    public int hits;
    public int w;
    public int h;
    public int[] sx;
    public byte sy;
    public int mode;
    public byte flag;
    public int[] sub;
    public int timer;
    public int id;
    /**
     * Holds the record's x as given, 48 for a header at 48.
     */
    public int tileX;
    public int tileY;
    /**
     * Index of the trigger's track in MapView.scripts.
     */
    public int script;
}
