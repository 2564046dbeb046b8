/*
 * Starts the MIDlet with the phone's locale property set to Russian, then checks that the menu and
 * the help screen use the Russian texts. Beads.language shows which language was chosen at start,
 * and the menu item, help rows and title are read from private fields.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's texts on a phone whose locale is Russian.
 */
public class RussianTest {

    @BeforeClass
    public static void start() throws Exception {
        // MicroEmulator answers microedition.locale from the JVM's locale for the classes it loads
        // from the JAR; the harness loads them from the classpath, so the phone's property is set.
        System.setProperty("microedition.locale", "ru");
        Phone.start();
    }

    @Test
    public void aRussianPhoneGetsRussianLabelsAndTexts() throws Exception {
        assertEquals("ru", Beads.language);
        Menu menu = Phone.get(Beads.menuScreen, "menu");
        assertEquals("Новая игра", menu.getItem(0));
        Phone.choose(Phone.HELP);
        String[] rows = Phone.get(Phone.current(), "wrappedLines");
        assertTrue(rows[0].startsWith("Бросайте"));
        assertEquals("Помощь", Phone.get(Phone.current(), "title"));
        // Capturing the screen paints the Russian help page, which must not throw.
        Phone.screen();
    }
}
