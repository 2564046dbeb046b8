/*
 * Base for the board's columns, which the game and IntroThread treat alike. A bead is held over
 * one column and carried sideways with takeBeadLeft or takeBeadRight until one of them returns it.
 * It is then handed to the neighbour through insertFromRight or insertFromLeft, and finally
 * dropped, with drop reporting whether it fits. Rows are read and cleared through getCardsAt and
 * removeAt, and reset and fillPattern rebuild the contents.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One column of the board: a stack, a pile board or a compound pile. Rows are numbered from the
 * bottom, 0 to 5, and each column gives getCellCount() beads per row.
 */
public abstract class Column {
    /**
     * Screen position of the column, in the same pixel units as the beads placed in it.
     */
    protected int x, y;
    /**
     * The active bead, hovering above the column until it is dropped.
     */
    protected Bead held = null;

    public Column(int x, int y) {
        // Goes through the setters, so a subclass override of setX or setY runs here, before that
        // subclass's own field initializers.
        setX(x);
        setY(y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Puts the resting slot beads back in place; only pile boards have any.
     */
    public void layoutSlots(boolean drop) {
    }

    public abstract void updateAnimation();

    public abstract void putCard(Bead card);

    /**
     * Holds the bead over the column's left side, where a bead from the column on the left enters.
     */
    public abstract void insertFromLeft(Bead card);

    /**
     * Holds the bead over the column's right side, where a bead from the column on the right
     * enters.
     */
    public abstract void insertFromRight(Bead card);

    /**
     * Moves the held bead left; returns it once it leaves the column, else null.
     */
    public abstract Bead takeBeadLeft();

    /**
     * Moves the held bead right; returns it once it leaves the column, else null.
     */
    public abstract Bead takeBeadRight();

    /**
     * Drops the held bead; false when it cannot fit.
     */
    public abstract boolean drop();

    public abstract Bead[] getCardsAt(int row);

    public abstract int getCellCount();

    public abstract void removeAt(int row);

    public abstract void reset();

    /**
     * Lays out one of the tutorial's preset patterns.
     */
    public abstract void fillPattern(int pattern);

    public abstract void paint(Graphics g);

    public abstract int getWidth();
}
