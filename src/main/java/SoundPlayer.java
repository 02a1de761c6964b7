import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the MIDI entries of resource "r" by their index. One tune plays at a time. Media errors
 * (no sound device) are dropped: the player then stays silent.
 */
public class SoundPlayer {
    private Player[] players = new Player[130];
    private boolean enabled = true;
    /**
     * The entry last started, or -1 once stopped.
     */
    int playing = -1;

    public void load(int id) {
        if (this.players[id] != null) {
            return;
        }
        try {
            byte[] data = ResourceReader.readBytes(id, "r");
            this.players[id] = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            this.players[id].prefetch();
        } catch (Exception exception) {
        }
    }

    /**
     * loops -1 plays for ever. Nothing plays while sound is off.
     */
    public void play(int id, int loops) {
        if (!this.enabled) {
            return;
        }
        stopAll();
        load(id);
        this.playing = id;
        try {
            if (this.players[id] != null) {
                this.players[id].setLoopCount(loops);
                this.players[id].start();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Plays an effect count times.
     */
    public void playEffect(int id, int count) {
        play(id, count);
    }

    public void stopAll() {
        this.playing = -1;
        for (int i = 0; i < this.players.length; i++) {
            try {
                if (this.players[i] != null) {
                    this.players[i].stop();
                }
            } catch (Exception exception) {
            }
        }
    }

    public void setEnabled(boolean on) {
        this.enabled = on;
        if (!on) {
            stopAll();
        }
    }
}
