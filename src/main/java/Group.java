/**
 * A group record of a map (types 10-15), filled by MapView.loadGroup.
 */
public class Group {
    public int anim;
    public int layer;
    /**
     * Read from a text property such as "001,002,", which gives 1 and 2.
     */
    public int[] frames;
    public int width;
    public int height;
    public int loop;
    public int[] delays;
    public int flip;
    public int sheet;
    /**
     * The record type, 11 in MapLoadTest.
     */
    public short id;
}
