/**
 * A sprite on the map: its position, its sprite set and the action it plays.
 */
public class Track {
    /**
     * The record type the track was loaded from.
     */
    public short type;
    /**
     * Map pixels; GameCanvas.paint subtracts the camera to place the sprite.
     */
    public int posX;
    public int posY;
    public byte extra;
    public int actionSet;
    /**
     * DrawTest shows that an action the set lacks falls back to slot 0.
     */
    public int actionSlot;
    public byte actionId;
    public int frameStep;
    public int frameCount;
    public String label;

    public Track(short type) {
        this.type = type;
    }
}
