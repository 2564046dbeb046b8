/*
 * Wraps a single Image so that drawing and sizes go through overridable methods; Phone replaces
 * one frame with a subclass whose getWidth notes who measured it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of the game's art: a bead in one state, an overlay, the bomb or the blocker.
 */
public class Sprite {
    private Image image;

    public Sprite(Image image) {
        this.image = image;
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
