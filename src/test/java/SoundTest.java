/*
 * Checks that sound stays off while another screen covers the game, and that showing the game
 * again brings back both sound and the board layout. hide and showAgain swap the display's current
 * screen and wait for the canvas's shown state to change, so each test goes from hidden to shown
 * in a fixed order.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sound, and hiding and showing the application.
 */
public class SoundTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Another application, such as a call, takes the phone's display, then gives it back.
     */
    private static void hide() throws Exception {
        Display.getDisplay(Beads.getInstance()).setCurrent(new Form("call"));
        Phone.waitFor("the game to be hidden", () -> !Beads.canvas.isShown(), 5000);
    }

    private static void showAgain() throws Exception {
        Display.getDisplay(Beads.getInstance()).setCurrent(Beads.canvas);
        Phone.waitFor("the game to be shown", () -> Beads.canvas.isShown(), 5000);
        // An empty task on the event thread, so the work that showing the game queued has run
        // before the test goes on.
        Phone.onEventThread(() -> { });
    }

    @Test
    public void hiddenIsSilentAndShowingTheGameLetsSoundsPlayAgain() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        hide();
        assertNull(Phone.playing());
        Beads.sounds.matchSound.play(false);
        assertNull("nothing plays while hidden", Phone.playing());

        showAgain();
        Phone.press(Phone.LEFT_SOFT);
        // Phone.playing can throw a checked exception, which the wait's condition cannot, so it is
        // rethrown as an AssertionError.
        Phone.waitFor("leaving the game to play the menu music", () -> {
            try {
                return Phone.playing() == Beads.sounds.menuMusic;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 3000);
    }

    @Test
    public void showingTheGameAgainLaysThePileBoardSlotsOut() throws Exception {
        Phone.choose(Phone.NEW_GAME);
        PileBoard board = (PileBoard) Phone.column(0);
        Bead slot = ((Bead[]) Phone.get(board, "slots"))[0];
        hide();
        assertTrue(GameScreen.isFrozen(Beads.gameState));
        // The slot bead is moved to the corner while the game is frozen. When the game is shown
        // again, the board lays it out afresh, and it must glide back to board x + 6 and stop.
        slot.setPosX(0);
        slot.setPosY(0);

        showAgain();
        assertSame(Beads.gameState, Phone.current());
        assertFalse(GameScreen.isFrozen(Beads.gameState));
        Phone.waitFor("the slot bead to return", () -> slot.posX == board.getX() + 6 && !slot.isMoving(), 3000);
        assertEquals(board.getY() + 5 * 20 + 13, slot.posY);
    }
}
