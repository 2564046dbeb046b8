/*
 * Each test pins one narrow behaviour: a colour tag in text, deleting during character entry, the
 * path of a merge onto a pile board's right side, and a new game started from a paused game's
 * menu. Screens and boards are built directly or reached through keys, and results are read from
 * pixels or private fields.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The slips mended in place.
 */
public class SlipsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void theCyanTagStepsPastItsCode() throws Exception {
        Phone.show(new TextScreen(Beads.menuScreen, new String[] { "a #2_cyan# b" }, "T"));
        // A 164 × 30 band starting at y 72 is captured for both texts; the tagged text must draw
        // the same pixels as the same words with the tag's place left blank.
        int[] tagged = new int[164 * 30];
        Phone.screen().getRGB(tagged, 0, 164, 0, 72, 164, 30);
        Phone.show(new TextScreen(Beads.menuScreen, new String[] { "a  b" }, "T"));
        int[] plain = new int[164 * 30];
        Phone.screen().getRGB(plain, 0, 164, 0, 72, 164, 30);
        assertArrayEquals("no stray 04", plain, tagged);
    }

    @Test
    public void deleteEndsTheCharacterCycle() throws Exception {
        NameEntryScreen entry = new NameEntryScreen(null, 10);
        Phone.show(entry);
        // Four deletes on an empty name change nothing. '2' starts A, delete removes it, and the
        // next '2' must start over at A rather than step on to the next letter.
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, '2', Phone.LEFT_SOFT, '2');
        assertEquals("on an empty name", "A", Phone.get(entry, "name"));
        Thread.sleep(1300);
        // After the wait the first A stays, and '2', delete, '2' again yields a fresh A in the
        // second place.
        Phone.press('2', Phone.LEFT_SOFT, '2');
        assertEquals("AA", Phone.get(entry, "name"));
    }

    @Test
    public void aMergeOntoTheRightPileFliesOneRowPerPlaceAboveIt() throws Exception {
        PileBoard board = new PileBoard(0, 60, 1);
        Bead top = new Bead(0, 0, 7);
        ((Bead[]) Phone.get(board, "rightPile"))[0] = top;
        Phone.set(board, "rightCount", 1);
        board.insertFromRight(new Bead(0, 0, 7));
        board.updateAnimation();
        board.updateAnimation();
        // The left pile's height must not matter.
        Phone.set(board, "leftCount", 2);
        assertTrue(board.drop());
        Bead merging = Phone.get(board, "mergingPiece");
        assertEquals(6 - 1 + 1, merging.pathXs.length);
    }

    @Test
    public void aNewGameStartedFromThePausedGamesMenuIsNotPaused() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        Phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
        assertSame(Beads.menuScreen, Phone.current());
        // The menu selection is set directly so that FIRE starts a new game. The new game must not
        // inherit the pause, and no PAUSE box may be drawn at its centred position.
        Phone.set(Beads.menuScreen, "selectedIndex", Phone.NEW_GAME);
        Phone.press(Phone.FIRE);
        assertSame(Beads.gameState, Phone.current());
        assertFalse(Beads.gameState.paused);
        assertFalse(GameScreen.isFrozen(Beads.gameState));
        int left = 88 - (Beads.images.pixelFont.getWidth("PAUSE") + 6) / 2;
        assertNotEquals("no PAUSE box", 0xfcf417, Phone.pixel(Phone.screen(), left, 110));
    }
}
