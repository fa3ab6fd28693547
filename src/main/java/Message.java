/**
 * A message record of a map, filled by MapView.loadMessage.
 */
public class Message {
    public int style;
    public int kind;
    public String text;
    public String title;
    public byte priority;
    public byte index;
    public int flags;
}
