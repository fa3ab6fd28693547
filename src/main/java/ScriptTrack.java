/**
 * The player's track, slot 0 of MapView.scripts, filled by MapView.loadScriptHeader.
 */
public class ScriptTrack extends Track {
    public int repeat;
    public int waitTime;
    public int waitLeft;
    public int jumpTo;
    public byte sound;
    public int moveX;
    public int pose;
    public int frameLen;
    public byte facing;
    public int mode;
    public byte anim;
    public int loops;
    public int loopStart;
    public byte moveKind;
    public byte drift;
    public byte moveArg;

    /**
     * Passes the record type to Track; the script fields start at zero, Java's default, until
     * MapView.loadScriptHeader sets them.
     */
    public ScriptTrack(short type) {
        super(type);
    }
}
