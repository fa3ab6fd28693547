/**
 * An item record of a map, filled by MapView.loadItem.
 */
public class Item {
    /**
     * Key -30234 of a type-30 record sets it in MapLoadTest.
     */
    public int count;
    public int slot;
    public byte flags;
    public int effect;
    public int rarity;
    public String description;
    public int cost;
    public int level;
    public int value;
    /**
     * Comes from the map's GameData.dialogueLines.
     */
    public String name;
    public byte index;
    public int power;
}
