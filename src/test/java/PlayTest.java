/*
 * Drives whole levels through the Phone harness with cheats on. Each test starts a new game from
 * the menu, moves the held bead with simulated keys and reads private fields such as counts,
 * sides, modes and the timer's remaining time. Phone.hold returns the bead now held, and
 * Phone.settle is called before checks that follow a drop. Beads.gameState is shared by every
 * test, and each test restarts it with Phone.choose(Phone.NEW_GAME), so no test depends on the
 * order the tests run in.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playing a level, with the cheats attribute on.
 */
public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        // The cheats descriptor is why Beads.cheatsEnabled holds in the cheat-key test; every
        // other test here also runs with it on.
        Phone.start("/cheats.jad");
    }

    /**
     * Reads the private count field, which these tests treat as the number of beads in the column,
     * apart from the cards array.
     */
    private static int count(Column stack) throws Exception {
        return Phone.<Integer>get(stack, "count");
    }

    /**
     * Index into the column array of the column the player is steering.
     */
    private static int selectedColumn() {
        return GameScreen.getSelectedColumn(Beads.gameState);
    }

    @Test
    public void newGameBuildsLevelOneFromTheLevelFile() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        assertSame(Beads.gameState, Phone.current());
        Column[] columns = GameScreen.getColumns(Beads.gameState);
        assertEquals(3, columns.length);
        assertTrue(columns[0] instanceof PileBoard && columns[1] instanceof CardStack && columns[2] instanceof PileBoard);
        // 48 + 20 + 48 wide, a pixel after each and one before: (176 - 120) / 2 = 28.
        assertEquals(28, columns[0].getX());
        // Each following column starts one pixel after the previous one ends: 28 + 48 + 1 = 77,
        // then 77 + 20 + 1 = 98.
        assertEquals(77, columns[1].getX());
        assertEquals(98, columns[2].getX());
        // Play begins on the middle stack, holding a bead, with four more waiting in the queue.
        assertEquals(1, selectedColumn());
        assertNotNull(columns[1].held);
        assertEquals(4, GameScreen.getQueue(Beads.gameState).length);
        assertEquals(0, Phone.score());
        assertEquals(5000, (int) Phone.<Integer>get(Beads.gameState, "targetScore"));
        // The timer is read right after the level starts; the window allows up to two seconds to
        // pass between starting and reading.
        int remaining = Phone.get(GameScreen.getTimer(Beads.gameState), "remaining");
        assertTrue(remaining > 13000 && remaining <= 15000);
        assertTrue("score and timer", Phone.shows(Phone.screen(), 0xffffff, 20, 5, 80, 20));
    }

    @Test
    public void leftAndRightCarryTheBeadAcrossThePilesAndWrap() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        Bead bead = Phone.selected().held;
        // From the stack, RIGHT enters the right pile board on side 0, and a second RIGHT only
        // switches it to side 1, so each pile board takes two presses to cross.
        Phone.press(Phone.RIGHT);
        assertEquals(2, selectedColumn());
        assertSame(bead, Phone.column(2).held);
        assertNull(Phone.column(1).held);
        assertEquals(0, (int) Phone.<Integer>get(Phone.column(2), "side"));
        Phone.press(Phone.RIGHT);
        assertEquals(2, selectedColumn());
        assertEquals(1, (int) Phone.<Integer>get(Phone.column(2), "side"));
        // From column 2's side 1 the selection wraps to column 0, side 0; LEFT from there wraps
        // back to column 2's far side.
        Phone.press(Phone.RIGHT);
        assertEquals(0, selectedColumn());
        assertSame(bead, Phone.column(0).held);
        assertEquals(0, (int) Phone.<Integer>get(Phone.column(0), "side"));
        Phone.press(Phone.LEFT);
        assertEquals(2, selectedColumn());
        assertEquals(1, (int) Phone.<Integer>get(Phone.column(2), "side"));

        // Level 3 has a compound pile in the middle: left side, centre stack, right side, out.
        Phone.onEventThread(() -> {
            Beads.gameState.level = 3;
            Beads.gameState.startGame();
        });
        CompoundPile compound = (CompoundPile) Phone.column(1);
        bead = compound.held;
        // Crossing the compound pile takes three presses: mode 0 (left side), then mode 1 (the
        // centre stack, which then holds the bead), then mode 2 (right side), then out to column
        // 2.
        Phone.press(Phone.RIGHT);
        assertEquals(1, (int) Phone.<Integer>get(compound, "mode"));
        assertSame(bead, Phone.<CardStack>get(compound, "centerStack").held);
        Phone.press(Phone.RIGHT);
        assertEquals(2, (int) Phone.<Integer>get(compound, "mode"));
        Phone.press(Phone.RIGHT);
        assertEquals(2, selectedColumn());
        assertSame(bead, Phone.column(2).held);
    }

    @Test
    public void fireDropsTheBeadAndTheQueueSendsTheNext() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        CardStack stack = (CardStack) Phone.column(1);
        Bead next = GameScreen.getQueue(Beads.gameState)[0];
        Bead after = GameScreen.getQueue(Beads.gameState)[1];
        Bead bead = Phone.hold(5);
        // The bead lands in slot 0 at once, but the next bead comes only after settling, taken
        // from the head of the queue, which moves up by one.
        Phone.press(Phone.FIRE);
        assertNull(stack.held);
        assertSame(bead, stack.cards[0]);
        Phone.settle();
        assertSame(next, stack.held);
        assertSame(after, GameScreen.getQueue(Beads.gameState)[0]);

        // A plain bead slides onto a plain one of its type and passes its cooldown on; a powered
        // one is of another band and stacks.
        Phone.drop(5);
        assertEquals(1, count(stack));
        // Type 5 onto type 5 leaves a count of 1, and the remaining bead carries cooldown 200.
        // Setting state 3 then makes the next type 5 a separate band, so it stacks to 2.
        assertEquals(200, bead.getCooldown());
        Phone.hold(5).setState(3);
        Phone.press(Phone.FIRE);
        Phone.settle();
        assertEquals(2, count(stack));
    }

    @Test
    public void theBeadDropsByItselfWhenTheTimerRunsOut() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        CardStack stack = (CardStack) Phone.column(1);
        // Leaving 200 ms lets the countdown run out within the 3 s wait. The forced drop then
        // restarts the timer for the next bead, which must read above 13000.
        GameScreen.getTimer(Beads.gameState).setRemaining(200);
        Phone.waitFor("the bead to drop", () -> stack.cards[0] != null, 3000);
        Phone.settle();
        assertNotNull(stack.held);
        int remaining = Phone.get(GameScreen.getTimer(Beads.gameState), "remaining");
        assertTrue(remaining > 13000);
    }

    @Test
    public void threeInARowScoreCooldownsTimesMultipliersAndVanish() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        CardStack stack = (CardStack) Phone.column(1);
        PileBoard board = (PileBoard) Phone.column(0);
        // A powered 7 goes onto the stack and a 6 on top of it; two plain 7s dropped to the left
        // complete the row.
        Phone.hold(7).setState(3);
        Phone.press(Phone.FIRE);
        Phone.settle();
        Phone.drop(6);
        Phone.drop(7, Phone.LEFT);
        Phone.drop(7, Phone.LEFT);
        // cooldowns 100 + 100 + 0, multipliers 1 * 1 * 2
        assertEquals(400, Phone.score());
        // The cooldown sum of 200 times the multiplier product of 2 gives 400. All three matched
        // beads vanish, both board piles are left empty and the 6 falls to slot 0.
        assertEquals(0, (int) Phone.<Integer>get(board, "leftCount"));
        assertEquals(0, (int) Phone.<Integer>get(board, "rightCount"));
        assertEquals("the bead above moved down", 1, count(stack));
        assertEquals(6, stack.cards[0].type);
        assertSame(Beads.sounds.matchSound, SoundManager.current);
    }

    @Test
    public void bombKnocksTopBeadsOffBlockersNeverScorePoweredBeadsShowTheirOverlay() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        CardStack stack = (CardStack) Phone.column(1);
        Phone.drop(5);
        Phone.drop(6);
        // Holding the type 8 bead over the stack pauses the bead under it (state 2); firing it
        // clears both beads.
        Phone.hold(8);
        assertEquals("paused under the bomb", 2, stack.cards[1].state);
        Phone.press(Phone.FIRE);
        Phone.settle();
        assertEquals(0, count(stack));

        // Three type 20 beads, placed the way the scoring row was, earn nothing and leave the
        // stack's one bead in place.
        Phone.drop(20);
        Phone.drop(20, Phone.LEFT);
        Phone.drop(20, Phone.LEFT);
        assertEquals(0, Phone.score());
        assertEquals(1, count(stack));

        Bead powered = Phone.hold(3);
        powered.setState(3);
        // The sleep gives the canvas time to repaint before the capture. The overlay pixel is
        // checked a few pixels inside the bead's corner.
        Thread.sleep(200);
        Image game = Phone.screen();
        assertEquals("bead", 0xa040e0, Phone.pixel(game, powered.posX + 1, powered.posY + 1));
        assertEquals("overlay", 0xffffff, Phone.pixel(game, powered.posX + 4, powered.posY + 3));
    }

    @Test
    public void slotBeadsRotateTowardsTheShorterPile() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        PileBoard board = (PileBoard) Phone.column(0);
        Bead[] slots = Phone.get(board, "slots");
        Bead first = Phone.hold(7);
        // Two LEFT presses carry the 7 onto column 0. Once the board is no longer busy, the slots
        // have shifted by one: the new bead is in slot 0, the old slots 0 and 1 are in 1 and 2,
        // and the old slot 2 sits in pile 0 above the 6.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.FIRE);
        Phone.settle();
        Phone.drop(6);
        Phone.waitFor("the rotation", () -> !board.isBusy(), 2000);
        Bead[] rotated = Phone.get(board, "slots");
        assertSame(first, rotated[0]);
        assertSame(slots[0], rotated[1]);
        assertSame(slots[1], rotated[2]);
        assertSame(slots[2], board.getCardsAt(0)[1]);
        assertEquals(6, board.getCardsAt(0)[0].type);
    }

    @Test
    public void pauseFreezesTheGameAndAnyKeyResumesIt() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        // The right soft key pauses, and the timer must not change over 300 ms while paused.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Beads.gameState.paused);
        int remaining = Phone.get(GameScreen.getTimer(Beads.gameState), "remaining");
        Thread.sleep(300);
        assertEquals(remaining, (int) Phone.<Integer>get(GameScreen.getTimer(Beads.gameState), "remaining"));
        // The PAUSE box is centred on x = 88, half the 176-pixel screen. Its width is the text
        // width plus 6, so with text 30 wide it would start at 88 - 18 = 70.
        int left = 88 - (Beads.images.pixelFont.getWidth("PAUSE") + 6) / 2;
        assertEquals("PAUSE box", 0xfcf417, Phone.pixel(Phone.screen(), left, 110));

        Bead bead = Phone.selected().held;
        // The key that resumes does nothing else: the FIRE does not drop the held bead.
        Phone.press(Phone.FIRE);
        assertFalse(Beads.gameState.paused);
        assertFalse(GameScreen.isFrozen(Beads.gameState));
        assertSame("the key only resumed", bead, Phone.selected().held);
    }

    @Test
    public void cheatKeysAddAThousandAndRefillTheColumns() throws Exception {
        assertTrue(Beads.cheatsEnabled);
        Phone.choose(Phone.NEW_GAME);
        // '7' adds exactly 1000. '9' refills the rows, and the score is polled for up to 10 s
        // until at least 500 more arrives.
        Phone.press('7');
        assertEquals(1000, Phone.score());
        Phone.press('9');
        // Every row is refilled with beads of type 1, and full rows of five score.
        Phone.waitFor("the refilled rows to score", () -> Phone.score() >= 1000 + 500, 10000);
    }
}
