/*
 * Names the soft-key codes the screens test for. Select and menu share the left key, and back and
 * pause share the right key, so each screen asks by the name that fits its own label. getFont
 * gives the small plain system font.
 */
import javax.microedition.lcdui.Font;

/**
 * The soft keys: select and menu on the left, back and pause on the right, where the screens
 * draw their labels.
 */
public class KeyHelper {
    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;

    public static Font getFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static boolean isSelectKey(int key) {
        return key == LEFT_SOFT_KEY;
    }

    public static boolean isMenuKey(int key) {
        return key == LEFT_SOFT_KEY;
    }

    public static boolean isBackKey(int key) {
        return key == RIGHT_SOFT_KEY;
    }

    public static boolean isPauseKey(int key) {
        return key == RIGHT_SOFT_KEY;
    }
}
