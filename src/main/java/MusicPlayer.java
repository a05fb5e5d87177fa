/*
 * Wraps one MIDP Player that loops a MIDI resource forever, and play, pause and close pass
 * straight through to it. Any failure, setup included, is swallowed, so the game runs on without
 * sound.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {

    private Player player;

    public MusicPlayer(String resource) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            player.setLoopCount(-1);
            player.prefetch();
        } catch (Exception e) {
            // a phone with no sound plays the game silent
            player = null;
        }
    }

    public void play() {
        try {
            // With player left null the call throws, and the catch turns it into a no-op.
            player.start();
        } catch (Exception e) {
        }
    }

    public void pause() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    public void close() {
        try {
            player.close();
        } catch (Exception e) {
        }
    }
}
