/**
 * The main menu's items, in English or Russian, and what each one does.
 */
public class Menu {
    private static final String[] itemsEn = { "New game", "Tutorial", "Help", "High scores", "About", "Exit" };
    private static final String[] itemsRu = { "Новая игра", "Обучение", "Помощь", "Рекорды", "О программе", "Выход" };

    /**
     * Chosen once from Beads.language, so the language must be set before the Menu is built, as
     * startApp does.
     */
    private String[] items;

    public Menu() {
        items = Beads.language.compareTo("en") == 0 ? itemsEn : itemsRu;
    }

    public int size() {
        return items.length;
    }

    public String getItem(int i) {
        return items[i];
    }

    /**
     * index follows the item order, 0 to 5, and any other index does nothing. screen becomes the
     * parent of the help and About screens, so their back key returns to it.
     */
    public void activate(int index, Screen screen) {
        Beads midlet = Beads.getInstance();
        switch (index) {
        case 0:
            startGame(1);
            break;
        case 1:
            startGame(0);
            break;
        case 2:
            // With language ru this reads /help_ru.txt; the item's own text is passed along with
            // the file.
            Beads.canvas.setScreen(new TextScreen(screen, "/help_" + Beads.language + ".txt", items[2]));
            break;
        case 3:
            Beads.highScoreScreen.resetScroll();
            Beads.canvas.setScreen(Beads.highScoreScreen);
            break;
        case 4:
            // Name, version and vendor come from the MIDlet's attributes, as MenuTest checks.
            String[] lines = { midlet.getAppProperty("MIDlet-Name"), midlet.getAppProperty("MIDlet-Version"),
                    midlet.getAppProperty("MIDlet-Vendor") };
            Beads.canvas.setScreen(new TextScreen(screen, lines, items[4]));
            break;
        case 5:
            // destroyApp runs first, so the sound stops before the platform is told the MIDlet has
            // ended.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
            break;
        }
    }

    /**
     * Level 0 is the tutorial. The running game becomes the menu's parent, so the menu's back key
     * returns to it.
     */
    private void startGame(int level) {
        // The level is set before startGame, so the new game starts on it.
        Beads.gameState.level = level;
        Beads.gameState.startGame();
        Beads.menuScreen.setLastScreen(Beads.gameState);
        Beads.canvas.setScreen(Beads.gameState);
    }
}
