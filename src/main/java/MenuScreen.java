/*
 * Shows a vertical list of menu items centered on a 176 by 220 screen, with a selector image
 * beside the chosen row. Key presses move the selection or activate the chosen item through the
 * Menu. A full repaint draws the background, items, soft-key labels and optional credits. Later
 * paints only erase the selector column and redraw the selector, so needsFullRepaint must be set
 * whenever anything other than the selection changes. handleKey also tracks a seven-key sequence
 * that toggles the shared Beads.showCredits flag.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Screen {
    /**
     * Text drawn one row above the first item at menuX; it is only read during a full repaint.
     */
    public String label = "";

    private Menu menu = null;
    private int selectedIndex = 0;
    private int menuX = 0;
    /**
     * Extra pixels between rows; each row takes the pixel font height plus this.
     */
    private int itemSpacing = 2;

    /**
     * Index of the next expected key in cheatCode, which is also the number of keys matched in a
     * row so far.
     */
    private int cheatStep = 0;
    private static int[] cheatCode = { '6', '2', '3', '3', '0', '2', '9' };
    /**
     * Cleared after a full paint; onShow and the key sequence set it so the next paint redraws
     * everything instead of just the selector.
     */
    private boolean needsFullRepaint = true;

    public MenuScreen(Screen parent, Menu menu) {
        super(parent);
        setMenu(menu);
    }

    public void setMenu(Menu menu) {
        this.menu = menu;

        // Cache the width of the longest option in the menu
        int menuWidth = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (Beads.images.pixelFont.getWidth(this.menu.getItem(i)) > menuWidth) {
                menuWidth = Beads.images.pixelFont.getWidth(this.menu.getItem(i));
            }
        }

        // Centers the widest item on the 176-pixel width, then shifts right by three quarters of
        // the selector width to leave room for the selector, drawn at menuX minus one and a half
        // selector widths. With a 100-pixel widest item and an 8-pixel selector, menuX is 38 + 6 =
        // 44 and the selector sits at 32.
        menuX = (176 - menuWidth) / 2 + (3 * Beads.images.selector.getWidth() / 4);
    }

    public void onShow() {
        super.onShow();
        needsFullRepaint = true;
    }

    public void paint(Graphics g) {
        if (needsFullRepaint == true) {
            g.drawImage(Beads.images.background, 0, 0, Graphics.TOP | Graphics.LEFT);

            // Draw header
            g.drawImage(Beads.images.header, 0, 58, Graphics.TOP | Graphics.LEFT);

            // Setup drawing environment
            g.setFont(KeyHelper.getFont());

            if (menu != null) {
                g.setColor(0, 0, 0);

                // Draw the menu
                int y = (220 - (Beads.images.pixelFont.getHeight() + itemSpacing) * menu.size()) / 2;
                // The block of rows is vertically centered in 220 pixels: with a 10-pixel font,
                // spacing 2 and five items, y is (220 - 60) / 2 = 80 and row i starts at 80 + 12i.
                for (int i = 0; i < menu.size(); i++) {
                    Beads.images.pixelFont.drawText(g, menu.getItem(i), menuX, y
                            + i * (Beads.images.pixelFont.getHeight() + itemSpacing), Graphics.TOP | Graphics.LEFT);
                }

                // Draw the selector
                g.drawImage(Beads.images.selector, menuX - (3 * Beads.images.selector.getWidth() / 2), y + selectedIndex
                        * (Beads.images.pixelFont.getHeight() + itemSpacing), Graphics.TOP | Graphics.LEFT);

                Beads.images.pixelFont.drawText(g, label, menuX, y - 1
                        * (Beads.images.pixelFont.getHeight() + itemSpacing), Graphics.HCENTER | Graphics.LEFT);

            } else {
                g.drawString("Commands is NULL", 88, 110, Graphics.TOP | Graphics.HCENTER);
            }

            // Draw command labels
            // Left command label
            if (Beads.language.compareTo("en") == 0) {
                g.drawImage(Beads.images.selectEn, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawImage(Beads.images.selectRu, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
            }

            // Right command label
            if (getParent() != null) {
                if (Beads.language.compareTo("en") == 0) {
                    g.drawImage(Beads.images.backLabelEn, 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    g.drawImage(Beads.images.backLabelRu, 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
                }
            }

            // Draw credits
            g.setColor(255, 255, 255);
            if (Beads.showCredits == true) {
                g.drawString("Example Games", 88, 10, Graphics.TOP | Graphics.HCENTER);
            }
            needsFullRepaint = false;
            g.setColor(0, 0, 0);
        } else {
            // Partial repaint path: y is computed exactly as in the full paint, so the selector
            // lands on the same rows as the text drawn earlier.
            int y = (220 - (Beads.images.pixelFont.getHeight() + itemSpacing) * menu.size()) / 2;
            int clipX_save, clipY_save, clipWidth_save, clipHeight_safe;
            clipX_save = g.getClipX();
            clipY_save = g.getClipY();
            clipWidth_save = g.getClipWidth();
            clipHeight_safe = g.getClipHeight();

            // The clip covers only the selector column, from the first row to the bottom of a
            // selector on the last row, so redrawing background and header here erases the old
            // selector without touching the item text.
            g.setClip(menuX - (3 * Beads.images.selector.getWidth() / 2), y,
                    Beads.images.selector.getWidth(), (menu.size() - 1)
                            * (Beads.images.pixelFont.getHeight() + itemSpacing)
                            + Beads.images.selector.getHeight());
            g.drawImage(Beads.images.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(Beads.images.header, 0, 58, Graphics.TOP | Graphics.LEFT);

            // Restoring the saved clip first lets the new selector draw with the caller's clip
            // rather than the narrowed one.
            g.setClip(clipX_save, clipY_save, clipWidth_save, clipHeight_safe);
            g.drawImage(Beads.images.selector, menuX - (3 * Beads.images.selector.getWidth() / 2), y + selectedIndex
                    * (Beads.images.pixelFont.getHeight() + itemSpacing), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void handleKey(int key, int action) {
        // Check for cheat code
        if (cheatCode[cheatStep] == key) {
            cheatStep++;
            // Keys are compared as raw key codes, so the sequence is typed on the digit keys.
            // After all seven match, the credits flag flips, progress resets and a full repaint is
            // requested, because the credits text lies outside the partial-repaint clip.
            if (cheatStep == cheatCode.length) {
                Beads.showCredits = !Beads.showCredits;
                cheatStep = 0;
                needsFullRepaint = true;
            }
        } else {
            // The user screwed up, so restart the process
            cheatStep = 0;
        }

        // Handle special keys
        if (KeyHelper.isSelectKey(key)) {
            // The select key activates before any movement, and the sequence check above has
            // already seen this key.
            menu.activate(selectedIndex, this);
            return;
        }
        if (KeyHelper.isBackKey(key)) {
            Beads.canvas.setScreen(getParent());
            return;
        }

        switch (action) {
        case Canvas.UP:
        case Canvas.LEFT:
            // Selection wraps: moving up from the first item selects the last, and moving down
            // from the last selects the first. Only selectedIndex changes, so the next paint takes
            // the partial path that just moves the selector.
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                selectedIndex = menu.size() - 1;
            }

            break;
        case Canvas.DOWN:
        case Canvas.RIGHT:
            if (selectedIndex < menu.size() - 1) {
                selectedIndex++;
            } else {
                selectedIndex = 0;
            }

            break;
        case Canvas.FIRE:
            // FIRE activates the selected item the same way the select key does.
            menu.activate(selectedIndex, this);
            break;
        }
    }
}
