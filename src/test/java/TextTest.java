/*
 * Opens the help screen from the menu and checks its wrapped rows, the icons drawn for tags,
 * scrolling and going back. It then paints texts built so that a tag meets a line break at every
 * position.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help text.
 */
public class TextTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void helpWrapsItsTextDrawsTagsAsIconsAndScrolls() throws Exception {
        Phone.choose(Phone.HELP);
        TextScreen help = (TextScreen) Phone.current();
        String[] rows = Phone.get(help, "wrappedLines");
        assertTrue(rows[0].startsWith("Drop the beads"));
        String text = String.join("\n", rows);
        assertTrue(text.contains("#06 The bomb"));
        assertFalse("every tag is known", text.contains("#XX"));
        for (String row : rows) {
            assertTrue(row, KeyHelper.getFont().stringWidth(row) <= 164);
        }

        Image page = Phone.screen();
        assertTrue("text", Phone.shows(page, 0xffff20, 0, 80, 160, 80));
        assertEquals("scrollbar", 0xffff20, Phone.pixel(page, 168, 100));
        int top = Phone.get(help, "scrollY");
        // One font height a key, down to the bomb's row.
        for (int i = 0; i < 12; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(top - 12 * KeyHelper.getFont().getHeight(), (int) Phone.<Integer>get(help, "scrollY"));
        assertTrue("the bomb icon", Phone.shows(Phone.screen(), 0xc8c8c8, 0, 58, 164, 106));
        // One more UP than DOWN presses checks that scrolling stops at the starting position
        // instead of passing it.
        for (int i = 0; i < 13; i++) {
            Phone.press(Phone.UP);
        }
        assertEquals(top, (int) Phone.<Integer>get(help, "scrollY"));

        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Beads.menuScreen, Phone.current());
    }

    @Test
    public void aLongWordIsNotCutInsideATagsCode() throws Exception {
        String word = "";
        // The word grows by one x each round, from 0 to 39 letters, so the tag lands at every
        // offset from a wrap point. Painting into an offscreen 176 × 220 image must not throw.
        for (int i = 0; i < 40; i++, word += "x") {
            TextScreen text = new TextScreen(Beads.menuScreen, new String[] { word + "#bomb#" + word + word }, "T");
            text.paint(Image.createImage(176, 220).getGraphics());
        }
    }
}
