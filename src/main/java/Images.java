/*
 * Loads every PNG the game draws from the resources' root, and fails at once with the image's name
 * when one is missing. The bead sheet and the power strip are cut into equal frames and wrapped as
 * Sprites, while the rest stay whole Images. prepareGame and prepareOverlay load their sets again
 * on every call. The matching release methods null those fields, so the fields hold images only
 * between a prepare and its release.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * All of the game's art, loaded once at start. The game screen's own soft-key labels and overlay
 * icons are loaded while it shows and let go when it hides.
 */
public class Images {
    /**
     * [type][state] for the regular types 0 to 7 and the states 0 to 3, cut from one sheet: a row
     * per type, a column per state.
     */
    public Sprite[][] beadSprites = new Sprite[8][4];
    /**
     * The multiplier overlays, cut from one strip.
     */
    public Sprite[] powerSprites = new Sprite[7];
    // type 8, the bomb
    public Sprite bonusSprite;
    // type 20, the blocker
    public Sprite blockerSprite;
    public PixelFont pixelFont = new PixelFont();

    public Image background, header, selector;
    public Image selectEn, selectRu, backLabelEn, backLabelRu, okLabelEn, okLabelRu, deleteIcon;
    public Image slotImage, bottomImage, tile, tray;

    public Image leftSoftkeyEn, leftSoftkeyRu, rightSoftkeyEn, rightSoftkeyRu;
    public Image pauseIconTop, pauseIconBottom, iconTop, iconBottom, iconLeft, iconRight, iconTopAlt, iconTopThird;

    public Images() {
        Image sheet = load("beads");
        // Frame size comes from the sheet: a 64 by 128 sheet gives 16 by 16 frames, and any
        // leftover pixels to the right or below are never used.
        int w = sheet.getWidth() / beadSprites[0].length;
        int h = sheet.getHeight() / beadSprites.length;
        for (int type = 0; type < beadSprites.length; type++) {
            for (int state = 0; state < beadSprites[type].length; state++) {
                // Transform 0 copies the region unrotated and unmirrored.
                beadSprites[type][state] = new Sprite(Image.createImage(sheet, state * w, type * h, w, h, 0));
            }
        }
        Image strip = load("power");
        // The frames sit side by side, and each takes the strip's full height.
        w = strip.getWidth() / powerSprites.length;
        for (int i = 0; i < powerSprites.length; i++) {
            powerSprites[i] = new Sprite(Image.createImage(strip, i * w, 0, w, strip.getHeight(), 0));
        }
        bonusSprite = new Sprite(load("bomb"));
        blockerSprite = new Sprite(load("blocker"));

        background = load("background");
        header = load("header");
        selector = load("selector");
        selectEn = load("select_en");
        selectRu = load("select_ru");
        backLabelEn = load("back_en");
        backLabelRu = load("back_ru");
        okLabelEn = load("ok_en");
        okLabelRu = load("ok_ru");
        deleteIcon = load("delete");
        slotImage = load("slot");
        bottomImage = load("bottom");
        tile = load("tile");
        tray = load("tray");
    }

    public void prepareGame() {
        leftSoftkeyEn = load("menu_en");
        leftSoftkeyRu = load("menu_ru");
        rightSoftkeyEn = load("pause_en");
        rightSoftkeyRu = load("pause_ru");
    }

    public void releaseGame() {
        // Dropping the references lets the images be collected, and the fields stay null until the
        // next prepareGame.
        leftSoftkeyEn = leftSoftkeyRu = rightSoftkeyEn = rightSoftkeyRu = null;
    }

    public void prepareOverlay() {
        pauseIconTop = load("pause_top");
        pauseIconBottom = load("pause_bottom");
        iconTop = load("icon_top");
        iconBottom = load("icon_bottom");
        iconLeft = load("icon_left");
        iconRight = load("icon_right");
        iconTopAlt = load("icon_top_alt");
        iconTopThird = load("icon_top_third");
    }

    public void releaseOverlay() {
        pauseIconTop = pauseIconBottom = iconTop = iconBottom = iconLeft = iconRight = iconTopAlt = iconTopThird = null;
    }

    /**
     * Names come without slash or extension, so "beads" reads /beads.png; the IOException is
     * rethrown unchecked, so the constructor need not declare it.
     */
    private static Image load(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            throw new RuntimeException("missing image " + name);
        }
    }
}
