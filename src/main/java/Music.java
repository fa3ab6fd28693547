/*
 * Wraps one realized Player for a MIDI resource. A MediaException or IOException while making it
 * leaves player null, and every method checks for that, so such a Music stays silent. enabled
 * holds what the caller last asked for, apart from whether the player is running. That lets update
 * restart a track that stopped after its loops. stop closes and drops the player for good.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays /music/<index>.mid through an MMAPI Player. player stays null where none can be made.
 */
public class Music {
    public Player player;
    private boolean enabled;

    public Music(int index, int loops) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + index + ".mid"), "audio/midi");
            player.realize();
            setLoops(loops);
        } catch (MediaException err) {
            player = null;
        } catch (IOException err) {
            player = null;
        }
    }

    public void setLoops(int loops) {
        if (player != null) {
            player.setLoopCount(loops);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        try {
            if (player != null) {
                if (enabled) {
                    player.start();
                } else {
                    player.stop();
                }
            }
        } catch (MediaException err) {
        }
    }

    /**
     * Starts the music again where it is enabled and has stopped playing.
     */
    public void update() {
        // A player that finishes its loop count leaves STARTED on its own, so this starts it again
        // for as long as enabled holds.
        if (enabled && player != null && player.getState() != Player.STARTED) {
            setEnabled(true);
        }
    }

    /**
     * Stops and closes the player, so a later MapView.startMusic makes a new one.
     */
    public void stop() {
        if (player != null) {
            // Clears enabled and stops playback before close, so no later update starts the
            // player.
            setEnabled(false);
            player.close();
            player = null;
        }
    }
}
