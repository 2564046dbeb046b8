/*
 * Follows the tutorial from the menu: its board is built frozen on level 0, it ignores game keys,
 * it plays itself to its target, and a key then starts level one. A second test leaves through the
 * menu key and checks that the tutorial's intro thread ends.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tutorial plays itself.
 */
public class TutorialTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void tutorialPlaysItselfToLevelUpAndAKeyStartsLevelOne() throws Exception {
        Phone.show(Beads.menuScreen);
        Phone.set(Beads.menuScreen, "selectedIndex", Phone.TUTORIAL);
        // The selected index is set directly and FIRE is pressed; the board must come up frozen.
        assertTrue("the board is built frozen", Phone.pressedFrozen(Phone.FIRE));
        Column[] columns = GameScreen.getColumns(Beads.gameState);
        assertEquals(0, Beads.gameState.level);
        assertTrue(columns[0] instanceof PileBoard && columns[1] instanceof PileBoard && columns[2] instanceof CardStack);
        assertEquals(800, (int) Phone.<Integer>get(Beads.gameState, "targetScore"));
        Bead bead = Phone.selected().held;
        assertEquals(0, bead.type);
        Phone.press(Phone.FIRE, Phone.RIGHT);
        assertSame("game keys are ignored", bead, columns[1].held);
        // Neither FIRE nor RIGHT reaches the board: the held bead stays in column 1 and no
        // cooldown builds up.
        assertEquals(0, GameScreen.getCooldown(Beads.gameState));

        // The self-play gets up to 20 s to finish, and the score must land exactly on the target
        // of 800.
        Phone.waitFor("the tutorial to reach its target", () -> GameScreen.isLevelComplete(Beads.gameState), 20000);
        assertEquals(800, Phone.score());
        // FIRE on the finished tutorial moves to level 1 with the score reset and the pile, stack,
        // pile layout.
        Phone.press(Phone.FIRE);
        assertEquals(1, Beads.gameState.level);
        assertEquals(0, Phone.score());
        columns = GameScreen.getColumns(Beads.gameState);
        assertTrue(columns[0] instanceof PileBoard && columns[1] instanceof CardStack && columns[2] instanceof PileBoard);
    }

    @Test
    public void menuKeyLeavesTheTutorial() throws Exception {
        Phone.choose(Phone.TUTORIAL);
        IntroThread intro = Phone.get(Beads.gameState, "introThread");
        Phone.press(Phone.LEFT_SOFT);
        assertSame(Beads.menuScreen, Phone.current());
        assertNull("no tutorial to return to", Beads.menuScreen.getParent());
        // The intro thread gets 3 s to end after the menu key; the menu has no parent, so nothing
        // leads back to the tutorial.
        intro.join(3000);
        assertFalse(intro.isAlive());
    }
}
