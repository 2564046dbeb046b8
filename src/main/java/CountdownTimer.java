/*
 * Time limit for the active bead: the owner passes elapsed milliseconds to tick and asks
 * isExpired, and pause stops tick from counting until resume.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Counts down the time left to drop the active bead, in milliseconds.
 */
public class CountdownTimer {
    private int remaining;
    private boolean paused = false;

    public CountdownTimer(int ms) {
        remaining = ms;
    }

    public void tick(int ms) {
        // A tick that arrives while paused is dropped, not saved for later.
        if (!paused) {
            remaining -= ms;
        }
    }

    public boolean isExpired() {
        // A large tick can take remaining below zero, and any value at or under zero counts as
        // expired.
        return remaining <= 0;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void setRemaining(int ms) {
        remaining = ms;
    }

    /**
     * The whole seconds left, rounded up: 14001 ms shows 15.
     */
    public void draw(Graphics g, int x, int y) {
        // A negative remaining shows 0, and 1 ms still shows 1.
        int seconds = remaining > 0 ? (remaining + 999) / 1000 : 0;
        Beads.images.pixelFont.drawText(g, String.valueOf(seconds), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
