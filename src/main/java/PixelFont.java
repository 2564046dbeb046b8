/*
 * Draws white text in a medium bold proportional font, honouring the anchor the caller gives. The
 * position is shifted by the text's own size, and the string is then drawn top-left. getWidth and
 * getHeight report that font's sizes, so callers can centre boxes around the text.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's own lettering, in its own colour. Stand-in for the missing font art: the letters are
 * drawn with the phone's bold font. It places the text itself, since Graphics.drawString refuses
 * VCENTER.
 */
public class PixelFont {
    private static final int COLOR = 0xffffff;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Centred text 40 pixels wide at x 88 starts at 68. A BASELINE anchor is treated like
            // TOP, because only VCENTER and BOTTOM move y.
            x -= getWidth(text) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= getWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getHeight();
        }
        // The caller's font and colour are put back afterwards.
        Font callerFont = g.getFont();
        int callerColor = g.getColor();
        g.setFont(font);
        g.setColor(COLOR);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setFont(callerFont);
        g.setColor(callerColor);
    }

    public int getWidth(String text) {
        return font.stringWidth(text);
    }

    public int getHeight() {
        return font.getHeight();
    }
}
