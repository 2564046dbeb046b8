/*
 * Runs the real MIDlet inside MicroEmulator's headless device and hands the tests its controls.
 * Key presses and paints are queued onto the phone's event thread and awaited, and private fields
 * are read and written by reflection. Polling helpers wait for the game's own threads. The MIDlet
 * starts once per JVM and every test class shares it, so helpers such as choose reset the state
 * they depend on before acting. Painted frames are taken as 176 by 220 images and read pixel by
 * pixel.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test harness: starts the real MIDlet once per test JVM on MicroEmulator's headless device,
 * presses the phone's keys on its canvas and waits on the game's own threads.
 */
public class Phone {
    /**
     * Key codes as the canvas receives them; LEFT_SOFT and RIGHT_SOFT are the codes KeyHelper
     * tests for.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * The main menu's items, top to bottom.
     */
    public static final int NEW_GAME = 0, TUTORIAL = 1, HELP = 2, HIGH_SCORES = 3, ABOUT = 4, EXIT = 5;

    public static void start() throws Exception {
        start("/phone.jad");
    }

    /**
     * The MIDlet with the attributes of the JAD, a test resource.
     */
    public static synchronized void start(String jad) throws Exception {
        // Only the first call starts the device; later calls, from any test class, reuse the
        // running MIDlet and only wait.
        if (Beads.canvas == null) {
            String attributes = new File(Phone.class.getResource(jad).toURI()).getPath();
            // The record store is kept in memory, and the system class loader loads the MIDlet, so
            // its static fields are the ones the tests read.
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Beads",
                    "--propertiesjad", attributes });
        }
        // Startup is awaited by polling for up to 20 seconds until the canvas exists and is shown.
        waitFor("the MIDlet's canvas", () -> Beads.canvas != null && Beads.canvas.isShown(), 20000);
    }

    /**
     * Runs on the phone's event thread, as its key presses and paints do, and waits for it.
     */
    public static void onEventThread(Runnable task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the task behind pending events. The latch is counted down in
        // finally, so a task that throws still releases the wait, though its exception stays on
        // the event thread.
        Display.getDisplay(Beads.getInstance()).callSerially(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        // Ten seconds without the task finishing fails the test instead of hanging it.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread is stuck");
        }
    }

    public static void press(int... keys) throws InterruptedException {
        // All keys go in one queued task, so no other event runs between them.
        onEventThread(() -> {
            for (int key : keys) {
                Beads.canvas.keyPressed(key);
            }
        });
    }

    /**
     * Presses the keys with art that notes whether the game was frozen each time the keys' work
     * read a bead's width, as building columns and queue does, or let the game's art go.
     */
    public static boolean pressedFrozen(int... keys) throws Exception {
        // Starts true and is ANDed at every check, so one check made while not frozen gives false;
        // if nothing checks, the result stays true.
        boolean[] frozen = { true };
        onEventThread(() -> {
            Thread keyThread = Thread.currentThread();
            Images art = Beads.images;
            // A fresh Images loads all art again, and its releaseGame notes the frozen state
            // before releasing.
            Beads.images = new Images() {
                public void releaseGame() {
                    frozen[0] &= GameScreen.isFrozen(Beads.gameState);
                    super.releaseGame();
                }
            };
            Sprite bead = art.beadSprites[0][0];
            // Bead type 0 in state 0 becomes a blank image of the same size whose width reads are
            // checked.
            Beads.images.beadSprites[0][0] = new Sprite(Image.createImage(bead.getWidth(), bead.getHeight())) {
                public int getWidth() {
                    // Reads made on threads other than the key-handling one are not counted.
                    frozen[0] &= Thread.currentThread() != keyThread || GameScreen.isFrozen(Beads.gameState);
                    return super.getWidth();
                }
            };
            for (int key : keys) {
                Beads.canvas.keyPressed(key);
            }
            // Back to the phone's art, with the game's own loaded, as showing the game loads it.
            art.prepareGame();
            art.prepareOverlay();
            // Restoring inside the same task means no later event sees the recording art.
            Beads.images = art;
        });
        return frozen[0];
    }

    public static void show(Screen screen) throws InterruptedException {
        onEventThread(() -> Beads.canvas.setScreen(screen));
    }

    /**
     * Back at the main menu, on its first item, with no game left running, then down to the item.
     */
    public static void choose(int item) throws Exception {
        // Clearing the parent first leaves the menu's back key no game to return to.
        Beads.menuScreen.setLastScreen(null);
        show(Beads.menuScreen);
        set(Beads.menuScreen, "selectedIndex", 0);
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        // Fire runs the selected item.
        press(FIRE);
    }

    public static Column column(int i) {
        return GameScreen.getColumns(Beads.gameState)[i];
    }

    public static Column selected() {
        return column(GameScreen.getSelectedColumn(Beads.gameState));
    }

    /**
     * Puts a plain bead of the type in hand in place of the one there.
     */
    public static Bead hold(int type) {
        // The new bead takes the held one's position, so it hovers where the old one did.
        Bead bead = new Bead(selected().held.posX, selected().held.posY, type);
        selected().putCard(bead);
        return bead;
    }

    /**
     * A plain bead of the type in hand, carried with the keys, dropped, and the next one in hand.
     */
    public static void drop(int type, int... moves) throws Exception {
        hold(type);
        // With no moves this queues an empty task.
        press(moves);
        press(FIRE);
        settle();
    }

    /**
     * On level 1 (pile board, stack, pile board), with the bead in the stack: three beads of the
     * type in the bottom row, in the stack and on both piles of the first board.
     */
    public static void dropRowOfThree(int type) throws Exception {
        drop(type);
        // Each call holds a fresh bead, so the type is set again before every drop.
        drop(type, LEFT);
        drop(type, LEFT);
    }

    public static Screen current() throws Exception {
        // scr is MainCanvas's private field for the screen shown.
        return get(Beads.canvas, "scr");
    }

    public static void waitFor(String what, BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Polls every 20 ms, and the AssertionError names what was awaited.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the bead last dropped has landed and the next one is in hand.
     */
    public static void settle() throws InterruptedException {
        Thread.sleep(150);
        // A cooldown back at 0 is the game's own sign that the drop is done, which IntroThread
        // also waits for.
        waitFor("the next bead", () -> GameScreen.getCooldown(Beads.gameState) == 0, 5000);
        Thread.sleep(600);
    }

    /**
     * The current screen, painted as the phone paints it (the menu in full, as after it shows).
     */
    public static Image screen() throws Exception {
        // 176 by 220 is the frame size that the tests' pixel coordinates assume.
        Image image = Image.createImage(176, 220);
        Field fullPaint = field(Beads.menuScreen, "needsFullRepaint");
        onEventThread(() -> {
            try {
                // Set on the event thread, just before the paint that reads it.
                fullPaint.set(Beads.menuScreen, true);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            // Painting on the event thread keeps it from overlapping key handling.
            Beads.canvas.paint(image.getGraphics());
        });
        return image;
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB, and the mask drops alpha so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /**
     * Whether any pixel of the colour lies in the rectangle.
     */
    public static boolean shows(Image image, int color, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        // The scan length equals the width, so the rectangle lands in the array row after row.
        image.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == color) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sound last started, if its player is playing: MicroEmulator's player does not tell its
     * state, its Java Sound clip does.
     */
    public static Sound playing() throws Exception {
        // clip is a private field of MicroEmulator's player; having no player, as after a failed
        // play, counts as silent.
        boolean running = SoundManager.player != null
                && ((javax.sound.sampled.Clip) get(SoundManager.player, "clip")).isRunning();
        return running ? SoundManager.current : null;
    }

    public static int score() {
        try {
            // Reflection errors become AssertionError, so callers need not declare Exception.
            return ((ScoreCounter) get(Beads.gameState, "score")).value;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) throws Exception {
        // The cast is unchecked, so a wrong type shows up as ClassCastException where the caller
        // uses the value.
        return (T) field(owner, name).get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // Walks up from the object's class, so inherited private fields, such as Screen's parent,
        // are found too.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read and write private fields.
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
