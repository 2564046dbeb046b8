/*
 * Lets the player type a name of up to ten characters with phone-style multi-tap keys, then
 * submits it as a high score for a given slot. Each digit key owns a character cycle. Pressing the
 * same key again while a one-second timer is pending replaces the last character with the next one
 * in that cycle, and the timer's expiry commits the character by clearing lastKey. handleKey and
 * the timer task share name, lastKey, charIndex and cursorOffset under the screen's lock, and
 * paint draws the name centered with an underline at cursorOffset. The back key ends entry by
 * cancelling the timer and handing the name to Beads.highScoreScreen.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class NameEntryScreen extends Screen {
    private String name = null;
    /**
     * Key code of the character still being cycled, or -1 when the next key press must append a
     * new character; the timer and the delete key both reset it.
     */
    public int lastKey = -1;
    /**
     * Placeholder values until paint recomputes them from the clip size.
     */
    private int centerX = 0, centerY = 0;
    /**
     * Position in the current key's character cycle.
     */
    private int charIndex = 0;
    /**
     * Horizontal offset of the underline start from centerX; because the name is drawn centered,
     * half the name width reaches its right end.
     */
    private int cursorOffset;
    /**
     * Score slot passed to addScore on submit.
     */
    private int slot;

    /**
     * Multi-tap cycles: each array is the sequence a key steps through, ending with the key's
     * digit, and indexing wraps back to the first entry.
     */
    private static final char[] spaceZeroChars = { ' ', '0' };
    private static final char[] punctuationChars = { '.', ',', '?', '!', '1' };
    private static final char[] abcChars = { 'A', 'B', 'C', '2' };
    private static final char[] defChars = { 'D', 'E', 'F', '3' };
    private static final char[] ghiChars = { 'G', 'H', 'I', '4' };
    private static final char[] jklChars = { 'J', 'K', 'L', '5' };
    private static final char[] mnoChars = { 'M', 'N', 'O', '6' };
    private static final char[] pqrsChars = { 'P', 'Q', 'R', 'S', '7' };
    private static final char[] tuvChars = { 'T', 'U', 'V', '8' };
    private static final char[] wxyzChars = { 'W', 'X', 'Y', 'Z', '9' };

    private static final char[] starChars = { '*' };
    private static final char[] hashChars = { '#' };
    /**
     * Holds the pending one-shot timer; restartTimer replaces it on each key that reaches the
     * character switch.
     */
    private Timer timer = null;

    public NameEntryScreen(Screen parent, int slot) {
        super(parent);
        this.slot = slot;
        centerX = 100;
        centerY = 100;
        // Starts with a prefilled name and the underline just past its end.
        name = "Name";
        cursorOffset = KeyHelper.getFont().stringWidth(name) / 2;
    }

    public synchronized void handleKey(int key, int action) {
        if (KeyHelper.isBackKey(key)) {
            // Back submits the current name for the given slot and switches to the high score
            // screen. The cycle window's timer ends with the screen.
            if (timer != null) {
                timer.cancel();
            }
            // The current name, which may be empty, is submitted even if a character is still
            // cycling.
            Beads.highScoreScreen.addScore(name, this.slot);
            Beads.canvas.setScreen(null);
            Beads.canvas.setScreen(Beads.highScoreScreen);
            return;
        }
        // Delete Key
        if (KeyHelper.isSelectKey(key)) {
            // The select key deletes the last character, if any. lastKey is cleared so a following
            // press of the same key appends rather than removing another character from the name.
            if (name.length() > 0) {
                name = name.substring(0, name.length() - 1);
            }
            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2;
            lastKey = -1;

            Beads.canvas.repaint();
            return;
        }

        // Each character key restarts the one-second window in which a repeat press cycles instead
        // of adding. A new key at the limit adds nothing, so it leaves no character to cycle.
        boolean room = name.length() < 10;
        // room records whether the name had space before this press. Keys outside the switch still
        // restart the window and leave lastKey unchanged.
        restartTimer(1000);
        switch (key) {
        case Canvas.KEY_STAR:
            // A repeat press drops the character it added last time and advances the cycle. The
            // removal cannot underflow because lastKey equals this key only after that key
            // appended a character. The star cycle has one entry, so repeats put back the same
            // '*'.
            if (lastKey == Canvas.KEY_STAR) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > starChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            // At ten characters nothing is appended, but on a repeat the removal above made room,
            // so cycling still works at the limit.
            if (name.length() < 10) {
                name += starChars[charIndex];
            }

            // Places the underline under the character just added. The name spans from centerX
            // minus half its width to centerX plus half, so subtracting the last character's width
            // gives that character's left edge. With a 24-pixel name ending in an 8-pixel 'C', the
            // offset is 12 - 8 = 4.
            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(starChars[charIndex]);
            // Parsed as (room || repeat) ? key : -1. A new key pressed on a full name leaves -1,
            // so the next press does not strip an unrelated character, while a repeat keeps the
            // cycle alive.
            lastKey = room || lastKey == Canvas.KEY_STAR ? Canvas.KEY_STAR : -1;

            break;

        case Canvas.KEY_NUM0:
            // Same multi-tap steps as the star key, over space and zero.
            if (lastKey == Canvas.KEY_NUM0) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > spaceZeroChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            if (name.length() < 10) {
                name += spaceZeroChars[charIndex];
            }

            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(spaceZeroChars[charIndex]);
            lastKey = room || lastKey == Canvas.KEY_NUM0 ? Canvas.KEY_NUM0 : -1;

            break;

        case Canvas.KEY_NUM1:
            if (lastKey == Canvas.KEY_NUM1) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > punctuationChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            if (name.length() < 10) {
                name += punctuationChars[charIndex];
            }

            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(punctuationChars[charIndex]);
            lastKey = room || lastKey == Canvas.KEY_NUM1 ? Canvas.KEY_NUM1 : -1;

            break;

        case Canvas.KEY_NUM2:
            // Example: on name 'AB', pressing 2 gives 'ABA'; pressing 2 again within a second
            // removes 'A', moves charIndex to 1 and gives 'ABB'; a fifth press in a row wraps back
            // to 'A'.
            if (lastKey == Canvas.KEY_NUM2) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > abcChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            if (name.length() < 10) {
                name += abcChars[charIndex];
            }

            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(abcChars[charIndex]);
            lastKey = room || lastKey == Canvas.KEY_NUM2 ? Canvas.KEY_NUM2 : -1;

            break;

        case Canvas.KEY_NUM3:
            if (lastKey == Canvas.KEY_NUM3) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > defChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            if (name.length() < 10) {
                name += defChars[charIndex];
            }

            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(defChars[charIndex]);
            lastKey = room || lastKey == Canvas.KEY_NUM3 ? Canvas.KEY_NUM3 : -1;

            break;

        case Canvas.KEY_NUM4:
            if (lastKey == Canvas.KEY_NUM4) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > ghiChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            if (name.length() < 10) {
                name += ghiChars[charIndex];
            }

            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(ghiChars[charIndex]);
            lastKey = room || lastKey == Canvas.KEY_NUM4 ? Canvas.KEY_NUM4 : -1;

            break;

        case Canvas.KEY_NUM5:
            if (lastKey == Canvas.KEY_NUM5) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > jklChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            if (name.length() < 10) {
                name += jklChars[charIndex];
            }

            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(jklChars[charIndex]);
            lastKey = room || lastKey == Canvas.KEY_NUM5 ? Canvas.KEY_NUM5 : -1;

            break;

        case Canvas.KEY_NUM6:
            if (lastKey == Canvas.KEY_NUM6) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > mnoChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            if (name.length() < 10) {
                name += mnoChars[charIndex];
            }

            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(mnoChars[charIndex]);
            lastKey = room || lastKey == Canvas.KEY_NUM6 ? Canvas.KEY_NUM6 : -1;

            break;

        case Canvas.KEY_NUM7:
            if (lastKey == Canvas.KEY_NUM7) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > pqrsChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            if (name.length() < 10) {
                name += pqrsChars[charIndex];
            }

            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(pqrsChars[charIndex]);
            lastKey = room || lastKey == Canvas.KEY_NUM7 ? Canvas.KEY_NUM7 : -1;

            break;

        case Canvas.KEY_NUM8:
            if (lastKey == Canvas.KEY_NUM8) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > tuvChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            if (name.length() < 10) {
                name += tuvChars[charIndex];
            }

            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(tuvChars[charIndex]);
            lastKey = room || lastKey == Canvas.KEY_NUM8 ? Canvas.KEY_NUM8 : -1;

            break;

        case Canvas.KEY_NUM9:
            if (lastKey == Canvas.KEY_NUM9) {
                name = name.substring(0, name.length() - 1);
                charIndex++;
                if (charIndex > wxyzChars.length - 1) {
                    charIndex = 0;
                }
            } else {
                charIndex = 0;
            }
            if (name.length() < 10) {
                name += wxyzChars[charIndex];
            }

            cursorOffset = KeyHelper.getFont().stringWidth(name) / 2 - KeyHelper.getFont().charWidth(wxyzChars[charIndex]);
            lastKey = room || lastKey == Canvas.KEY_NUM9 ? Canvas.KEY_NUM9 : -1;

            break;
        }
    }

    public void paint(Graphics g) {
        // Draw background
        g.drawImage(Beads.images.background, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Draw header
        g.drawImage(Beads.images.header, 0, 58, Graphics.TOP | Graphics.LEFT);
        g.setFont(KeyHelper.getFont());
        g.setColor(255, 255, 32);

        // The center comes from the clip size on each paint, so the constructor's 100,100 is
        // replaced before anything is drawn.
        centerX = g.getClipWidth() / 2;
        centerY = g.getClipHeight() / 2;

        if (Beads.language.compareTo("en") == 0) {
            // The prompt sits one font height plus two pixels above the name; the other branch
            // shows the same prompt in Russian.
            g.drawString("Enter you name", centerX, centerY - KeyHelper.getFont().getHeight() - 2,
                    Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString("Введите ваше имя", centerX, centerY - KeyHelper.getFont().getHeight() - 2,
                    Graphics.TOP | Graphics.HCENTER);
        }

        g.drawString(name, centerX, centerY, Graphics.TOP | Graphics.HCENTER);
        // The underline is one 'W' width long, drawn one font height below the top of the name.
        g.drawLine(centerX + cursorOffset, centerY + KeyHelper.getFont().getHeight(),
                centerX + cursorOffset + KeyHelper.getFont().charWidth('W'),
                centerY + KeyHelper.getFont().getHeight());

        // Soft-key labels: the delete icon at the bottom right, and the OK label at the bottom
        // left chosen by language.
        g.drawImage(Beads.images.deleteIcon, 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
        if (Beads.language.compareTo("en") == 0) {
            g.drawImage(Beads.images.okLabelEn, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawImage(Beads.images.okLabelRu, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Cancelling the old Timer discards its pending task, so only the latest key's window can
     * expire. A fresh Timer is created because a cancelled one cannot schedule again.
     */
    private void restartTimer(long delay) {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread after the delay. It ends cycling so the next press
                // starts a new character, and moves the underline past the last character. It
                // holds the screen's lock, as handleKey does, so the two never interleave.
                synchronized (NameEntryScreen.this) {
                    lastKey = -1;
                    charIndex = 0;
                    cursorOffset = KeyHelper.getFont().stringWidth(name) / 2;
                    Beads.canvas.repaint();
                }
            }
        }, delay);
    }
}
