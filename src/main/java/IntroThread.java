/**
 * Plays the tutorial by itself, since the game screen ignores game keys there: a fixed sequence of
 * the game's own moves, about one a second, until the level completes, the game ends or the
 * player leaves.
 */
public class IntroThread extends Thread {
    /**
     * Move codes for the sequences; play turns each into the same column calls the game keys make.
     */
    private static final int DROP = 0, LEFT = 1, RIGHT = 2;
    /**
     * On the tutorial's board the first drop fills the bottom row with five beads of type 0. The
     * next two make the right pile of the middle board two taller than the left, so its slots
     * rotate and three beads of type 2 meet in the bottom row.
     */
    private static final int[] TUTORIAL_MOVES = { DROP, RIGHT, DROP, DROP };

    /**
     * Set from outside the thread to end the run loop; volatile, so this thread sees the write
     * without locking.
     */
    public volatile boolean stopped = false;
    private final GameScreen game;
    private final int[] moves;

    /**
     * A null sequence plays the tutorial's own; a sequence that ends without completing the level
     * starts again.
     */
    public IntroThread(GameScreen game, int[] moves) {
        this.game = game;
        this.moves = moves != null ? moves : TUTORIAL_MOVES;
    }

    public void run() {
        int step = 0;
        // The sleep comes first, so the first move waits a second after start; the state is
        // checked again after it, because the level may end during the sleep.
        while (!isOver()) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, with no further move.
                return;
            }
            // A move waits until the last drop's bead has arrived.
            if (!isOver() && GameScreen.getCooldown(game) == 0) {
                // The index wraps: with the four tutorial moves, step 5 plays RIGHT again. step
                // advances only when a move is played, so a tick skipped for the cooldown replays
                // the same move later.
                play(moves[step % moves.length]);
                step++;
            }
        }
    }

    private boolean isOver() {
        return stopped || GameScreen.isLevelComplete(game) || GameScreen.isGameOver(game);
    }

    /**
     * The same moves as the game keys: the bead moves within its column until it leaves it for
     * the next one, wrapping at the ends.
     */
    private void play(int move) {
        Column[] columns = GameScreen.getColumns(game);
        int selected = GameScreen.getSelectedColumn(game);
        if (move == DROP) {
            GameScreen.dropBeadFor(game);
        } else if (move == LEFT) {
            Bead bead = columns[selected].takeBeadLeft();
            // A null result means the bead is still inside this column, so the selection stays
            // where it is.
            if (bead != null) {
                if (selected > 0) {
                    GameScreen.decrementSelectedColumn(game);
                } else {
                    // Leaving the leftmost column wraps to the rightmost, and the bead always
                    // enters the new column from its right side, the side facing the column it
                    // left.
                    GameScreen.setSelectedColumn(game, columns.length - 1);
                }
                columns[GameScreen.getSelectedColumn(game)].insertFromRight(bead);
            }
        } else {
            Bead bead = columns[selected].takeBeadRight();
            if (bead != null) {
                if (selected < columns.length - 1) {
                    GameScreen.incrementSelectedColumn(game);
                } else {
                    // This mirrors the left move: past the last column it goes back to column 0,
                    // entering from the left.
                    GameScreen.setSelectedColumn(game, 0);
                }
                columns[GameScreen.getSelectedColumn(game)].insertFromLeft(bead);
            }
        }
    }
}
