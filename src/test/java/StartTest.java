/*
 * Starts the MIDlet inside the test itself, with no shared start hook, and checks the first
 * screen: the main menu, English, a ten-name score table, the menu's colours and labels, and its
 * looping music.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A MIDlet just started: the main menu and its music.
 */
public class StartTest {

    @Test
    public void startShowsTheMainMenuAndLoopsItsMusic() throws Exception {
        Phone.start();
        assertSame(Beads.menuScreen, Phone.current());
        assertEquals("en", Beads.language);
        assertEquals(10, ((String[]) Phone.get(Beads.highScoreScreen, "names")).length);

        Image menu = Phone.screen();
        assertEquals("background", 0x101840, Phone.pixel(menu, 2, 2));
        assertEquals("header", 0x203070, Phone.pixel(menu, 2, 100));
        assertEquals("Select label", 0x00a000, Phone.pixel(menu, 2, 215));
        // With no game in progress, the right corner shows only background.
        assertEquals("no back label without a game", 0x101840, Phone.pixel(menu, 173, 215));
        assertTrue("menu items", Phone.shows(menu, 0xffffff, 0, 60, 176, 100));

        // The music clip lasts a second; it is still playing after that.
        Thread.sleep(1500);
        assertSame(Beads.sounds.menuMusic, Phone.playing());
    }
}
