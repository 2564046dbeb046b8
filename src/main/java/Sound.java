/**
 * One of the game's sounds, a WAV resource.
 */
public class Sound {
    final String resource;

    public Sound(String resource) {
        this.resource = resource;
    }

    /**
     * Goes through SoundManager, which closes any other sound first; with loop set, the sound
     * repeats.
     */
    public void play(boolean loop) {
        SoundManager.play(this, loop);
    }
}
