/*
 * Plays one sound at a time through a single shared player. Starting a sound closes the previous
 * player and opens a new one from the sound's resource. Both methods that touch the player lock
 * the class, so calls from different threads do not interleave. paused blocks only new sounds, and
 * setPlaying can still start or stop the existing player.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The game's sounds, and the one player that plays at a time.
 */
public class SoundManager {
    /**
     * Set while the application is hidden: nothing starts playing.
     */
    public static boolean paused = false;
    /**
     * The sound last started and its player, or null.
     */
    static Sound current = null;
    static Player player = null;

    public Sound menuMusic = new Sound("/menu.wav");
    public Sound matchSound = new Sound("/match.wav");
    public Sound levelUpSound = new Sound("/levelup.wav");
    public Sound gameOverSound = new Sound("/gameover.wav");

    /**
     * Starts or stops the player of the sound last started.
     */
    public static synchronized void setPlaying(boolean playing) {
        // Nothing to do before the first sound, or after one whose player could not be made.
        if (player == null) {
            return;
        }
        try {
            if (playing) {
                player.start();
            } else {
                player.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        // Disabling does not stop a sound that is already playing.
        paused = !enabled;
    }

    /**
     * Replaces what plays with the sound's resource. Where the phone has no sound device the
     * player cannot be made, and the game goes on silent.
     */
    static synchronized void play(Sound sound, boolean loop) {
        if (paused) {
            return;
        }
        if (player != null) {
            // The old player is closed even when the new one then fails, which leaves silence.
            player.close();
        }
        // current is set before the player is made, so it names the requested sound even when no
        // player could be made; LevelTest relies on this.
        current = sound;
        try {
            player = Manager.createPlayer(SoundManager.class.getResourceAsStream(sound.resource), "audio/x-wav");
            if (loop) {
                // A loop count of -1 repeats until the player is stopped or closed.
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception e) {
            player = null;
            System.out.println("no sound: " + e);
        }
    }
}
