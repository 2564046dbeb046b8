/*
 * Drives the real game through Phone on the one shared MIDlet. Tests reach states quickly by
 * writing private fields: the score, the stack's beads and count, the level and its completion.
 * Each test starts from the main menu with Phone.choose, so none depends on another's game; only
 * the high-score table is shared. Results are read from the game's own queries,
 * SoundManager.current, the screen shown and pixels of a painted frame.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Levels, game over, name entry and the high-score table; and the cheat keys without the cheats
 * attribute.
 */
public class LevelTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static void setScore(int value) throws Exception {
        // score is private to GameScreen, so it is reached by reflection.
        Phone.<ScoreCounter>get(Beads.gameState, "score").value = value;
    }

    /**
     * Fills the stack in hand with beads that make no row, so the next drop cannot fit.
     */
    private static void fillStack() throws Exception {
        CardStack stack = (CardStack) Phone.selected();
        // Types alternate 5 and 6 up the stack, so no three alike meet. At 20 pixels a row, cell 0
        // sits 104 below the stack's top and cell 5 sits 4 below it.
        for (int i = 0; i < stack.cards.length; i++) {
            stack.cards[i] = new Bead(stack.getX() + 4, stack.getY() + (5 - i) * 20 + 4, 5 + i % 2);
        }
        // The stack's filled count is set to match the beads just written into it.
        Phone.set(stack, "count", stack.cards.length);
        // Type 7 matches neither 5 nor 6.
        Phone.hold(7);
    }

    private static boolean showsAnIcon(Image image) {
        // Any one of these overlay colours in the band from y 60 to 160 counts as an icon shown.
        int[] icons = { 0x00ff80, 0x0080ff, 0xff00ff, 0xff8000, 0x80ff00, 0x00ffff };
        for (int icon : icons) {
            if (Phone.shows(image, icon, 0, 60, 176, 100)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reachingTheTargetShowsLevelUpAndAKeyStartsTheNextLayout() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        // With the score just short of the target, one row of three completes the level.
        setScore(4800);
        Phone.dropRowOfThree(7);
        Phone.waitFor("the level to complete", () -> GameScreen.isLevelComplete(Beads.gameState), 5000);
        assertSame(Beads.sounds.levelUpSound, SoundManager.current);
        Image levelUp = Phone.screen();
        // 88 is half the 176-pixel screen, and the box is centred on the text and 6 pixels wider,
        // so this samples its left edge.
        int left = 88 - (Beads.images.pixelFont.getWidth("Level") + 6) / 2;
        assertEquals("Level UP box", 0xfcf417, Phone.pixel(levelUp, left, 110));
        assertTrue(showsAnIcon(levelUp));

        assertTrue("the next layout is built frozen", Phone.pressedFrozen('1'));
        assertEquals(2, Beads.gameState.level);
        assertEquals(5100 + 5000, (int) Phone.<Integer>get(Beads.gameState, "targetScore"));
        assertEquals("IUWI", 4, GameScreen.getColumns(Beads.gameState).length);
        assertTrue(GameScreen.getColumns(Beads.gameState)[2] instanceof CompoundPile);
        assertFalse(GameScreen.isLevelComplete(Beads.gameState));

        // Past the last layout the game is over.
        Beads.gameState.level = 5;
        // Marking the level complete by hand saves playing through level 5.
        Phone.set(Beads.gameState, "levelComplete", true);
        Phone.press(Phone.FIRE);
        assertTrue(GameScreen.isGameOver(Beads.gameState));
    }

    @Test
    public void aDropThatCannotFitEndsTheGameAndAKeyLeadsToTheTableOrNameEntry() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        fillStack();
        // The drop cannot fit in the full stack, which ends the game at once.
        Phone.press(Phone.FIRE);
        assertTrue(GameScreen.isGameOver(Beads.gameState));
        assertSame(Beads.sounds.gameOverSound, SoundManager.current);
        assertNull("no game to return to", Beads.menuScreen.getParent());
        int left = 88 - (Beads.images.pixelFont.getWidth("GAME OVER") + 6) / 2;
        assertEquals("GAME OVER box", 0xfcf417, Phone.pixel(Phone.screen(), left, 110));
        Phone.press(Phone.FIRE);
        assertSame("0 does not beat the lowest score", Beads.highScoreScreen, Phone.current());

        Phone.choose(Phone.NEW_GAME);
        fillStack();
        // A score of 300 is written before the failing drop, so that it ranks in the table.
        setScore(300);
        Phone.press(Phone.FIRE);
        // The first key drops and ends the game, and the second leaves game over for name entry.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.current() instanceof NameEntryScreen);
        // The entry screen's slot field holds the score it will enter.
        assertEquals(300, (int) Phone.<Integer>get(Phone.current(), "slot"));
    }

    @Test
    public void nameEntryMultiTapsTenCharactersAndEntersTheScore() throws Exception {
        NameEntryScreen entry = new NameEntryScreen(null, 1234);
        Phone.show(entry);
        // Deleting from an empty name leaves it empty.
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals("", Phone.get(entry, "name"));
        // Two taps of 2 within the tap time cycle from A to B.
        Phone.press('2', '2');
        assertEquals("B", Phone.get(entry, "name"));
        // Waiting out the tap time makes the next 2 start a new letter instead of cycling the B.
        Thread.sleep(1300);
        // Each key adds its first character, and the 0 at the end finds the name already at ten
        // characters and adds nothing.
        Phone.press('2', '*', '3', '4', '5', '6', '7', '8', '9', '0');
        assertEquals("BA*DGJMPTW", Phone.get(entry, "name"));
        Phone.press('0');
        assertEquals("the 0 that added nothing leaves nothing to cycle", "BA*DGJMPTW", Phone.get(entry, "name"));
        Phone.screen();

        // The right soft key enters the name with its score and shows the table.
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Beads.highScoreScreen, Phone.current());
        // The row is found by name, because other tests add scores too.
        int row = java.util.Arrays.asList((String[]) Phone.get(Beads.highScoreScreen, "names")).indexOf("BA*DGJMPTW");
        assertEquals(1234, ((int[]) Phone.get(Beads.highScoreScreen, "scores"))[row]);
    }

    @Test
    public void highScoresScrollGoBackAndSurviveARestart() throws Exception {
        // A score this high puts that entry on the first row.
        Beads.highScoreScreen.addScore("Ann", 999999);
        Phone.choose(Phone.HIGH_SCORES);
        assertSame(Beads.highScoreScreen, Phone.current());
        Image table = Phone.screen();
        // Row text colour appears somewhere in the band.
        assertTrue("rows", Phone.shows(table, 0xffff20, 0, 80, 160, 60));
        int top = Phone.get(Beads.highScoreScreen, "scrollY");
        // Down scrolls the table up and lowers scrollY, and up brings it back exactly.
        Phone.press(Phone.DOWN);
        assertTrue(Phone.<Integer>get(Beads.highScoreScreen, "scrollY") < top);
        Phone.press(Phone.UP);
        assertEquals(top, (int) Phone.<Integer>get(Beads.highScoreScreen, "scrollY"));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(Beads.menuScreen, Phone.current());

        // A restart reads the table back from the record store.
        ScoreScreen restarted = new ScoreScreen(Beads.menuScreen);
        // The in-memory record store chosen by Phone.start lasts for the whole JVM, so the new
        // screen reads what the old one saved.
        String[] names = Phone.get(restarted, "names");
        assertEquals("Ann", names[0]);
        assertEquals(999999, ((int[]) Phone.get(restarted, "scores"))[0]);
        assertEquals(10, names.length);
    }

    @Test
    public void cheatKeysDoNothingWithoutTheAttribute() throws Exception {
        // phone.jad, the default JAD of Phone.start, sets no Beads-Cheats attribute.
        assertFalse(Beads.cheatsEnabled);
        Phone.choose(Phone.NEW_GAME);
        Phone.press('7');
        assertEquals(0, Phone.score());
    }
}
