/*
 * Base of every screen: show, hide and draw pass to the onShow, onHide and paint hooks that
 * subclasses override. setLastScreen replaces the parent, as Menu does to make a running game the
 * menu's way back.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One screen shown on the MainCanvas. The parent is where the back key leads.
 */
public abstract class Screen {
    private Screen parent;

    public Screen(Screen parent) {
        this.parent = parent;
    }

    public Screen getParent() {
        return parent;
    }

    public void setLastScreen(Screen parent) {
        this.parent = parent;
    }

    public void show() {
        onShow();
    }

    public void hide() {
        onHide();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void draw(Graphics g) {
        paint(g);
    }

    public void resetScroll() {
    }

    public abstract void paint(Graphics g);

    public abstract void handleKey(int key, int action);
}
