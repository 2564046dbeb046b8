import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game's sounds, and which of them plays: one at a time.
 */
public class SoundManager {
    /**
     * Set while the application is hidden: nothing starts playing.
     */
    public static boolean paused = false;
    /**
     * The sound last started, or null.
     */
    static Sound current = null;

    public Sound menuMusic = new Sound("/menu.wav");
    public Sound matchSound = new Sound("/match.wav");
    public Sound levelUpSound = new Sound("/levelup.wav");
    public Sound gameOverSound = new Sound("/gameover.wav");

    /**
     * Starts or stops the sound last started.
     */
    public static synchronized void setPlaying(boolean playing) {
        if (current == null || current.player == null) {
            return;
        }
        try {
            if (playing) {
                current.player.start();
            } else {
                current.player.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    /**
     * Stops what plays and starts the sound from its beginning. Each sound keeps its player, made
     * from its resource the first time it plays. Where the phone has no sound device the player
     * cannot be made, and the game goes on silent.
     */
    static synchronized void play(Sound sound, boolean loop) {
        if (paused) {
            return;
        }
        setPlaying(false);
        current = sound;
        try {
            if (sound.player == null) {
                sound.player = Manager.createPlayer(SoundManager.class.getResourceAsStream(sound.resource), "audio/x-wav");
            }
            sound.player.setMediaTime(0);
            if (loop) {
                sound.player.setLoopCount(-1);
            }
            sound.player.start();
        } catch (Exception e) {
            System.out.println("no sound: " + e);
        }
    }
}
