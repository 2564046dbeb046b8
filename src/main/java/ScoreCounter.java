/*
 * Holds the score as a plain public int, which add raises and draw prints top-left in the pixel
 * font; tests set it directly.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The player's score, drawn at the top of the game screen.
 */
public class ScoreCounter {
    public int value;

    public ScoreCounter(int value) {
        this.value = value;
    }

    public void add(int n) {
        value += n;
    }

    public void draw(Graphics g, int x, int y) {
        Beads.images.pixelFont.drawText(g, String.valueOf(value), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
