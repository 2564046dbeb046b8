import javax.microedition.media.Player;

/**
 * One of the game's sounds, a WAV resource, and its player once made.
 */
public class Sound {
    final String resource;
    Player player = null;

    public Sound(String resource) {
        this.resource = resource;
    }

    public void play(boolean loop) {
        SoundManager.play(this, loop);
    }
}
