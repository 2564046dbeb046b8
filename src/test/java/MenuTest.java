/*
 * Checks the main menu on the shared MIDlet: how its selection moves and wraps, how the back key
 * depends on whether a game is left running, the credits key code, opening the menu from a game
 * and coming back, and the About text. State is read from private fields through Phone and from
 * pixels of painted frames.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu, the credits code, the in-game menu and About.
 */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static int selectedIndex() throws Exception {
        // selectedIndex is private to the menu screen.
        return Phone.<Integer>get(Beads.menuScreen, "selectedIndex");
    }

    @Test
    public void selectorWrapsAtBothEndsAndSelectRunsTheItem() throws Exception {
        // A game is started and then left behind: choosing the table clears the menu's parent
        // again.
        Phone.choose(Phone.NEW_GAME);
        Phone.choose(Phone.HIGH_SCORES);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Beads.menuScreen, Phone.current());
        Phone.set(Beads.menuScreen, "selectedIndex", 0);

        // Up from the first item wraps to the last, and right acts like down, wrapping back to 0.
        Phone.press(Phone.UP);
        assertEquals(5, selectedIndex());
        Phone.press(Phone.RIGHT);
        assertEquals(0, selectedIndex());
        // Left acts like up, going from 0 to 5 to 4.
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals(4, selectedIndex());
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(0, selectedIndex());

        // No game is left running: back stays in the menu and no back label shows.
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Beads.menuScreen, Phone.current());
        // This samples the corner 3 pixels in from the right edge and 5 up from the bottom, where
        // the back label sits when shown.
        assertEquals(0x101840, Phone.pixel(Phone.screen(), 173, 215));

        // Three downs from item 0 reach the table, and the left soft key selects like fire.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
        assertSame(Beads.highScoreScreen, Phone.current());
    }

    @Test
    public void creditsCodeTogglesTheCreditsLineAndAWrongKeyRestartsIt() throws Exception {
        Phone.choose(Phone.HIGH_SCORES);
        Phone.press(Phone.RIGHT_SOFT);
        // Reset first, because the flag is static and shared with the other tests.
        Beads.showCredits = false;
        int[] code = { '6', '2', '3', '3', '0', '2', '9' };

        // A wrong fourth key leaves a partial code, and the full code right after it still counts.
        Phone.press('6', '2', '3', '5');
        Phone.press(code);
        assertTrue(Beads.showCredits);
        assertTrue(Phone.shows(Phone.screen(), 0xffffff, 0, 8, 176, 16));

        // The run breaks at 8, and the 9 after it starts nothing, so only the next full code
        // counts; that code turns the credits off, so the code toggles.
        Phone.press('6', '2', '3', '3', '0', '2', '8', '9');
        assertTrue("a wrong key restarts the code", Beads.showCredits);
        Phone.press(code);
        assertFalse(Beads.showCredits);
        assertFalse(Phone.shows(Phone.screen(), 0xffffff, 0, 8, 176, 16));
    }

    @Test
    public void menuKeyInTheGameOpensTheMenuWithABackLabelAndBackResumes() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        assertTrue("frozen before the game's art is let go", Phone.pressedFrozen(Phone.LEFT_SOFT));
        assertSame(Beads.menuScreen, Phone.current());
        assertTrue(GameScreen.isFrozen(Beads.gameState));
        Image menu = Phone.screen();
        // The same corner as in the first test now shows the back label, since the game is the
        // menu's parent.
        assertEquals("back label", 0xb00000, Phone.pixel(menu, 173, 215));

        // Back resumes the same game, unfrozen and still on level 1.
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Beads.gameState, Phone.current());
        assertFalse(GameScreen.isFrozen(Beads.gameState));
        assertEquals(1, Beads.gameState.level);
    }

    @Test
    public void aboutShowsTheMidletsNameVersionAndVendor() throws Exception {
        Phone.choose(Phone.ABOUT);
        TextScreen about = (TextScreen) Phone.current();
        String[] lines = Phone.get(about, "wrappedLines");
        // wrappedLines joined by spaces gives the name, version and vendor from the JAD.
        assertEquals("Beads 1.0.0 Example Games", String.join(" ", lines));
        Phone.screen();
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Beads.menuScreen, Phone.current());
    }
}
