/*
 * Picks Exit from the menu and waits up to five seconds for MicroEmulator to drop the MIDlet's
 * context. It then checks that nothing is left playing, since destroyApp stops the player.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit ends the MIDlet.
 */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.choose(Phone.EXIT);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(Beads.getInstance()) == null, 5000);
        assertNull("silent", Phone.playing());
    }
}
