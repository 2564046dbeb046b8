/*
 * Starts the game once and keeps the single copies of its screens, art and sound in static fields
 * that every other class reads. startApp builds everything on its first call only, in the order
 * each part needs. The menu screen comes first, since the score and game screens take it as their
 * parent. The canvas comes last and shows the menu while its music loops. Later calls only show
 * the canvas again, and destroyApp stops whatever sound plays.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: picks the language, loads art, sound and the high-score table once, then shows the
 * main menu.
 */
public class Beads extends MIDlet {
    public static MainCanvas canvas = null;
    public static MenuScreen menuScreen = null;
    public static ScoreScreen highScoreScreen = null;
    public static GameScreen gameState = null;
    public static Images images = null;
    public static SoundManager sounds = null;
    /**
     * "en" or "ru", from the phone's locale.
     */
    public static String language = "en";
    public static boolean showCredits = false;
    /**
     * Set by the MIDlet attribute Beads-Cheats: true.
     */
    public static boolean cheatsEnabled = false;
    public static int currentLevel = 0;

    /**
     * Set by startApp, so Menu can reach the MIDlet for its attributes and to end it.
     */
    private static Beads instance = null;
    private static Random rnd = new Random();

    public static Beads getInstance() {
        return instance;
    }

    /**
     * 0 to n - 1.
     */
    public static int random(int n) {
        // n must be positive, because Random.nextInt throws otherwise.
        return rnd.nextInt(n);
    }

    /**
     * A regular bead type from 0 to beadLevel.
     */
    public static int pickType(int beadLevel) {
        // For example, a beadLevel of 3 gives 0, 1, 2 or 3.
        return random(beadLevel + 1);
    }

    protected void startApp() {
        // Null only on the first call: startApp runs again after a pause, and rebuilding here
        // would reload all the art and restart the music.
        if (canvas == null) {
            instance = this;
            String locale = System.getProperty("microedition.locale");
            // Any locale starting with ru picks Russian, and everything else, including no locale
            // at all, falls back to English.
            language = (locale != null && locale.startsWith("ru")) ? "ru" : "en";
            cheatsEnabled = "true".equals(getAppProperty("Beads-Cheats"));
            images = new Images();
            sounds = new SoundManager();
            menuScreen = new MenuScreen(null, new Menu());
            highScoreScreen = new ScoreScreen(menuScreen);
            gameState = new GameScreen(menuScreen);
            canvas = new MainCanvas();
            canvas.setScreen(menuScreen);
            sounds.menuMusic.play(true);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        SoundManager.setPlaying(false);
    }
}
