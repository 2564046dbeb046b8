/*
 * Checks single rules of the game objects directly, building columns, beads, the timer and screens
 * on their own instead of through key presses. Columns are filled by writing beads into their
 * arrays and setting their private counts with Phone.set, so removeAt works on a known layout.
 * Phone.start is still called first, since the score table and the text loader use the running
 * MIDlet's objects.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on.
 */
public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Gives a deactivated bead of the given type to place where removeAt takes a bead out.
     */
    private static Bead removed(int type) {
        Bead bead = new Bead(0, 0, type);
        bead.deactivate();
        return bead;
    }

    @Test
    public void aStackJoinsTheNeighboursOfARemovedBeadOrShiftsTheRestDown() throws Exception {
        CardStack stack = new CardStack(0, 60);
        Bead lower = new Bead(0, 0, 5);
        Bead upper = new Bead(0, 0, 5);
        stack.cards[0] = lower;
        stack.cards[1] = removed(6);
        stack.cards[2] = upper;
        Phone.set(stack, "count", 3);
        // Removing the 6 between two 5s joins them: count goes from 3 to 1, the upper bead ends at
        // index 0 and takes cooldown 200.
        stack.removeAt(1);
        assertEquals(1, (int) Phone.<Integer>get(stack, "count"));
        assertSame(upper, stack.cards[0]);
        assertEquals(200, upper.getCooldown());

        stack = new CardStack(0, 60);
        Bead other = new Bead(0, 0, 4);
        stack.cards[0] = removed(5);
        stack.cards[1] = other;
        Phone.set(stack, "count", 2);
        // With no matching neighbour, the bead above only moves down and count goes from 2 to 1.
        stack.removeAt(0);
        assertEquals(1, (int) Phone.<Integer>get(stack, "count"));
        assertSame(other, stack.cards[0]);
    }

    @Test
    public void aPileBoardJoinsTheBeadAboveARemovedBottomBeadWithItsSlot() throws Exception {
        // When the right pile's bottom bead is removed, the bead above it, of slot 2's type,
        // merges into that slot and the right pile empties.
        PileBoard board = new PileBoard(0, 60, 1);
        Bead slot = ((Bead[]) Phone.get(board, "slots"))[2];
        Bead above = new Bead(0, 0, slot.type);
        Bead[] right = Phone.get(board, "rightPile");
        right[0] = removed(7);
        right[1] = above;
        Phone.set(board, "rightCount", 2);
        board.removeAt(0);
        assertSame(above, ((Bead[]) Phone.get(board, "slots"))[2]);
        assertEquals(0, (int) Phone.<Integer>get(board, "rightCount"));
        assertEquals(200, above.getCooldown());
    }

    @Test
    public void beadsPauseOnceAndPoweredBeadsCompoundTheirMultiplier() {
        Bead plain = new Bead(0, 0, 1);
        // A plain bead pauses to state 2 and a second pause changes nothing; a single resume
        // returns it to state 1.
        plain.applyFactor(1);
        plain.pause();
        plain.pause();
        assertEquals(2, plain.state);
        plain.resume();
        assertEquals(1, plain.state);

        Bead powered = new Bead(0, 0, 1);
        // A powered bead (state 3) ignores pause. Its multiplier of 2 times the factor 3 gives 6,
        // and it carries no cooldown.
        powered.setState(3);
        powered.pause();
        assertEquals(3, powered.state);
        powered.applyFactor(3);
        assertEquals(6, powered.getMultiplier());
        assertEquals(0, powered.getCooldown());
    }

    @Test
    public void theTimerCountsDownOnlyWhileRunning() {
        // 1000 - 400 leaves 600, and the tick of 1000 while paused is ignored, so after resuming
        // exactly 600 more brings it to zero, which counts as expired.
        CountdownTimer timer = new CountdownTimer(1000);
        timer.tick(400);
        timer.pause();
        timer.tick(1000);
        assertFalse(timer.isExpired());
        timer.resume();
        timer.tick(600);
        assertTrue(timer.isExpired());
    }

    @Test
    public void betterScoresEnterInOrderBelowEqualOnes() throws Exception {
        ScoreScreen table = Beads.highScoreScreen;
        // Fills the table with 990, 980 … 900, so P5 holds 950 at index 4.
        for (int i = 1; i <= 10; i++) {
            table.addScore("P" + i, 1000 - i * 10);
        }
        // Equal ties P5 and enters below it at index 5, pushing P6 (940) down and P10 (900) out.
        // Low at 910 ties P9 in last place and, entering below it, falls off the table.
        table.addScore("Equal", 950);
        table.addScore("Low", 910);
        String[] names = Phone.get(table, "names");
        assertEquals("P5", names[4]);
        assertEquals("Equal", names[5]);
        assertEquals("P6", names[6]);
        assertEquals("P9", names[9]);
        assertEquals(910, table.getLowestScore());
    }

    @Test
    public void textBreaksAtPipesAndWrapsWithinTheWidth() throws Exception {
        // Rows 0 and 1 come from the pipe. Rejoining the later rows with single spaces must give
        // back the third line exactly, which shows that the empty line adds no row and that breaks
        // fall only at spaces.
        String[] lines = { "one|two", "", "many words that go on and on well past the width of the phone's screen" };
        String[] rows = Phone.get(new TextScreen(null, lines, "T"), "wrappedLines");
        assertEquals("one", rows[0]);
        assertEquals("two", rows[1]);
        assertTrue(rows.length > 3);
        StringBuilder rest = new StringBuilder();
        for (int i = 2; i < rows.length; i++) {
            assertTrue(rows[i], KeyHelper.getFont().stringWidth(rows[i]) <= 164);
            rest.append(i > 2 ? " " : "").append(rows[i]);
        }
        assertEquals(lines[2], rest.toString());
    }

    @Test
    public void textFilesLoseTheirLineEndsButKeepEmptyAndLastLines() {
        // The expected array keeps the empty line and the last line and has no line-end
        // characters.
        assertArrayEquals(new String[] { "one", "two", "", "three" }, TextLoader.readLines(Beads.getInstance(), "/crlf.txt"));
    }
}
