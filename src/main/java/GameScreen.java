/*
 * Runs the bead-matching play screen: it builds a row of columns from a level layout, keeps a
 * four-bead queue of upcoming beads, and turns key presses into moving beads between columns or
 * dropping them. A GameUpdateThread drives time. It is created once per screen and reused by later
 * games. It reads and changes columns, queue, timer and cooldown through the static accessors at
 * the end, and skips its work while frozen is true. Dropping sets a cooldown; when the thread
 * counts it down to 1, the front queue bead is placed and the queue shifts. resolveColumn scores
 * runs of three or more equal beads and raises levelComplete once targetScore is reached, and
 * paint draws the board with pause, game-over and level-up overlays.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Playing screen.
 */
public class GameScreen extends Screen {
    
    /**
     * Columns in left-to-right screen order; rebuilt by buildColumns for each level and null
     * before the first game.
     */
    private Column[] columns = null;
    /**
     * Index into columns of the column the player acts on; LEFT and RIGHT wrap it around both
     * ends.
     */
    private int selectedColumn = 0;
    /**
     * Four upcoming beads; queue[0] is the one placeBead puts into the selected column next.
     */
    private Bead[] queue = null;
    private ScoreCounter score;
    private CountdownTimer timer;
    /**
     * Time in ms of the last timer tick. It is reset whenever play starts or resumes, so time
     * spent hidden, paused or rebuilding is not taken off the timer.
     */
    private long lastTick;
    // score needed to finish the current level
    private int targetScore;
    /**
     * 0 is the tutorial; 1 and above select levelLayouts[level - 1].
     */
    public int level = 0;
    private boolean gameOver = false;
    /**
     * While true the update thread skips its whole step; it starts true until a game or onShow
     * unfreezes it.
     */
    private boolean frozen = true;
    /**
     * Shows the pause box; it is set together with frozen by the pause key and cleared by the next
     * game key.
     */
    public boolean paused = false;
    /**
     * Set by scoreGroup when the target is reached; it stops the cooldown countdown in the update
     * thread, and the next key press calls nextLevel.
     */
    private boolean levelComplete = false;
    private boolean tutorial = false;
    private boolean needsRedraw = true;
    /**
     * Picks which decorative icon the overlay boxes draw; in paintLevelUp, values 0 to 4 and any
     * other value each select a different image and position.
     */
    private int iconIndex = 1;
    /**
     * One row per line of /level.txt, one column kind (0, 1 or 2) per character.
     */
    private int[][] levelLayouts;
    
    /**
     * Layout of the running level, kept so the refill key can reset the same columns.
     */
    private int[] currentLayout = {1, 0, 2};
    private final int startDelay = 500;
    private int moveCounter;
    private final int columnLimit = 6;
    /**
     * Update-thread steps left before the front queue bead is placed; a drop is only accepted at 0
     * or below.
     */
    private int cooldown = 0;
    
    /**
     * Created on first use and kept for later games, so one update thread serves every game on
     * this screen.
     */
    private GameUpdateThread updateThread = null;
    private IntroThread introThread = null;
    
    /**
     * Parses /level.txt, one level per line: 'I' becomes 0, 'U' 1, 'W' 2, and any other character
     * 0. For example, the line UIW gives {1, 0, 2}, which buildColumns turns into a PileBoard, a
     * CardStack and a CompoundPile.
     */
    public GameScreen(Screen lastScreen) {
        super(lastScreen);
        String[] levelStrings = TextLoader.readLines(Beads.getInstance(), "/level.txt");
        this.levelLayouts = new int[levelStrings.length][];
        for(int i = 0; i < levelStrings.length; i++) {
            String currentLevel = levelStrings[i];
            this.levelLayouts[i] = new int[currentLevel.length()];
            for(int j = 0; j < currentLevel.length(); j++) {
                switch(currentLevel.charAt(j)) {
                case 'I':
                    this.levelLayouts[i][j] = 0;
                    break;
                case 'U':
                    this.levelLayouts[i][j] = 1;
                    break;
                case 'W':
                    this.levelLayouts[i][j] = 2;
                    break;
                default:
                    this.levelLayouts[i][j] = 0;
                }
            }
        }
    }
    
    /**
     * A paused game stays frozen and is only repainted. Otherwise play resumes, and lastTick is
     * reset so the time away is not counted down on the timer.
     */
    public void onShow() {
        SoundManager.setEnabled(true);
        Beads.images.prepareGame();
        Beads.images.prepareOverlay();
        super.onShow();
        if(this.paused) {
            this.needsRedraw = true;
            Beads.canvas.repaint();
        } else {
            this.frozen = false;
            this.lastTick = System.currentTimeMillis();
        }
        this.needsRedraw = true;
    }
    
    /**
     * Freezes the update thread before the game and overlay images are released, so its steps are
     * skipped while the screen is hidden.
     */
    public void onHide() {
        this.frozen = true;
        Beads.images.releaseGame();
        Beads.images.releaseOverlay();
        Beads.sounds.menuMusic.play(true);
    }
    
    /**
     * Starts a game at the current level. Level 0 runs the tutorial; any other level must lie
     * between 1 and the number of layouts, because it indexes levelLayouts[level - 1]. Score
     * restarts at 0 and the timer at 15000 ms.
     */
    public void startGame() {
        // Frozen first, so the update thread does not read columns, queue or timer while they are
        // being replaced. A new game is never paused.
        this.frozen = true;
        this.paused = false;
        // Target for a normal level; the tutorial path replaces it with 800.
        this.targetScore = 5000;
        this.iconIndex = Beads.random(5);
        this.cooldown = 0;
        if(this.level == 0) {
            startTutorial();
            this.tutorial = true;
        } else {
            this.moveCounter = 0;
            this.tutorial = false;
            this.currentLayout = this.levelLayouts[this.level - 1];
            buildColumns(this.currentLayout);
            initQueue();
            this.score = new ScoreCounter(0);
            this.score.value = 0;
            this.timer = new CountdownTimer(15000);
            this.lastTick = System.currentTimeMillis();
            // The existing thread is reused; it picks up the new columns and queue on its next
            // unfrozen step.
            if(this.updateThread == null) {
                this.updateThread = new GameUpdateThread(this);
                this.updateThread.start();
            }
            this.gameOver = false;
            this.levelComplete = false;
            this.frozen = false;
        }
    }
    
    /**
     * Builds the fixed tutorial board: two PileBoards and a CardStack filled with patterns 1, 2
     * and 3, an extra bead in the selected column, and the first two queue beads forced to types 0
     * and 3. The IntroThread started last runs alongside; handleKey stops it when the player
     * leaves with the menu key.
     */
    private void startTutorial() {
        this.level = 0;
        this.gameOver = false;
        this.levelComplete = false;
        this.currentLayout = new int[]{1, 1, 0};
        buildColumns(this.currentLayout);
        this.columns[0].fillPattern(1);
        this.columns[1].fillPattern(2);
        this.columns[2].fillPattern(3);
        initQueue();
        this.columns[this.selectedColumn].putCard(new Bead(0, 0, 0));
        this.queue[0].type = 0;
        this.queue[1].type = 3;
        if(this.updateThread == null) {
            this.updateThread = new GameUpdateThread(this);
            this.updateThread.start();
        }
        this.score = new ScoreCounter(0);
        this.timer = new CountdownTimer(15000);
        this.lastTick = System.currentTimeMillis();
        this.targetScore = 800;
        // Unfrozen once columns, queue, score and timer all exist, as in startGame.
        this.frozen = false;
        this.introThread = new IntroThread(this, null);
        this.introThread.start();
    }
    
    /**
     * Moves to the next level and keeps the score. The new target is the current score plus 5000,
     * so finishing with 6200 points sets 11200. Leaving the tutorial first zeroes the score. Past
     * the last layout the game ends instead of building columns.
     */
    public void nextLevel() {
        this.iconIndex = Beads.random(6);
        this.cooldown = 0;
        this.needsRedraw = true;
        this.levelComplete = false;
        // Frozen while columns, queue and timer are replaced, and unfrozen at the end.
        this.frozen = true;
        if(this.level == 0) {
            this.score.value = 0;
        }
        this.level++;
        this.targetScore = this.score.value + 5000;
        if(this.level > this.levelLayouts.length) {
            endGame();
        } else {
            this.currentLayout = this.levelLayouts[this.level - 1];
            buildColumns(this.currentLayout);
            initQueue();
            if(this.updateThread == null) {
                this.updateThread = new GameUpdateThread(this);
                this.updateThread.start();
            }
            this.timer = new CountdownTimer(15000);
            this.lastTick = System.currentTimeMillis();
            Beads.currentLevel = this.level;
            SoundManager.setPlaying(false);
        }
        // Unfrozen even after endGame; gameOver then keeps the update thread from placing beads.
        this.frozen = false;
    }
    
    /**
     * Checks run in order. A finished level takes any key as the request for the next level.
     * Otherwise non-menu keys play while the game is not over, and a menu key, or any key after
     * game over, leaves the screen.
     */
    public void handleKey(int keyCode, int gameAction) {
        Screen nextScreen;
        if(this.levelComplete) {
            this.levelComplete = false;
            nextLevel();
        } else if(!KeyHelper.isMenuKey(keyCode) && !this.gameOver) {
            if(this.paused) {
                // Any key resumes from pause, and lastTick is reset so the paused time is not
                // taken off the timer.
                this.paused = false;
                this.frozen = false;
                this.needsRedraw = true;
                this.lastTick = System.currentTimeMillis();
            } else if(this.level == 0) {
                // the tutorial ignores game keys
            } else {
                // With cheats enabled, 7 adds 1000 points and 9 resets every column.
                if(keyCode == Canvas.KEY_NUM7 && Beads.cheatsEnabled) {
                    this.score.value += 1000;
                }
                if(keyCode == Canvas.KEY_NUM9 && Beads.cheatsEnabled) {
                    refillColumns(this.currentLayout);
                }
                if(KeyHelper.isPauseKey(keyCode) && this.level != 0) {
                    this.paused = true;
                    this.frozen = true;
                } else {
                    switch(gameAction) {
                    case Canvas.LEFT:
                        // LEFT takes a bead from the selected column's left side. Only if one came
                        // out does the selection move one column left, wrapping from 0 to the last
                        // column, and the bead enters that column from the right. With three
                        // columns, selected 0 moves to 2.
                        Bead bead1 = this.columns[this.selectedColumn].takeBeadLeft();
                        if(bead1 != null) {
                            if(this.selectedColumn > 0) {
                                this.selectedColumn--;
                            } else {
                                this.selectedColumn = this.columns.length - 1;
                            }
                            this.columns[this.selectedColumn].insertFromRight(bead1);
                        }
                        break;
                    case Canvas.RIGHT:
                        // Mirrors LEFT: the last column wraps to 0, and the bead enters from the
                        // left.
                        Bead bead2 = this.columns[this.selectedColumn].takeBeadRight();
                        if(bead2 != null) {
                            if(this.selectedColumn < this.columns.length - 1) {
                                this.selectedColumn++;
                            } else {
                                this.selectedColumn = 0;
                            }
                            this.columns[this.selectedColumn].insertFromLeft(bead2);
                        }
                        break;
                    case Canvas.FIRE:
                        dropBead();
                        break;
                    default:
                        break;
                    }
                }
            }
        } else {
            // A score above the lowest stored high score leads to name entry; otherwise the high
            // score list is shown.
            if(this.gameOver) {
                if(Beads.highScoreScreen.getLowestScore() < this.score.value) {
                    nextScreen = new NameEntryScreen(null, this.score.value);
                } else {
                    nextScreen = Beads.highScoreScreen;
                }
                Beads.canvas.setScreen(nextScreen);
            } else {
                // Leaving the tutorial stops its intro thread and clears the menu's back screen.
                if(this.level == 0) {
                    this.introThread.stopped = true;
                    Beads.menuScreen.setLastScreen(null);
                }
                Beads.canvas.setScreen(Beads.menuScreen);
            }
        }
    }
    
    /**
     * Draws background and soft keys, then the queue, timer, score and columns, and the overlays
     * last so they sit on top of the board. The right soft key is left out in the tutorial.
     */
    public void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        
        // Drawing is laid out for a 176 px wide screen centred at x 88.
        g.drawImage(Beads.images.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // Only the en language uses the English soft key images; every other language gets the
        // alternate set.
        if(Beads.language.compareTo("en") == 0) {
            g.drawImage(Beads.images.leftSoftkeyEn, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawImage(Beads.images.leftSoftkeyRu, 0, 220, Graphics.BOTTOM | Graphics.LEFT);
        }
        if(this.level != 0) {
            if(Beads.language.compareTo("en") == 0) {
                g.drawImage(Beads.images.rightSoftkeyEn, 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawImage(Beads.images.rightSoftkeyRu, 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        
        // Puts back the clip read at entry before the rest of the frame is drawn.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        for(int i = 0; i < this.queue.length; i++) {
            this.queue[i].draw(g);
        }
        this.timer.draw(g, 24, 12);
        this.score.draw(g, 64, 7);
        if(this.gameOver && !this.needsRedraw && this.levelComplete) {
            // columns are not drawn in this state
        } else {
            for(int i = 0; i < this.columns.length; i++) {
                this.columns[i].paint(g);
            }
        }
        paintPause(g);
        paintGameOver(g);
        paintLevelUp(g);
        this.needsRedraw = false;
    }
    
    /**
     * Draws a black box with a yellow border, centred at (88, 110). Its width is the text width
     * plus 6 and its height the font height plus 6, so text 40 px wide gives a box from x 65 to
     * 111. iconIndex is re-rolled on every paint, so the icon can switch between above and below
     * the box from frame to frame; values up to 2 choose the top icon.
     */
    private void paintPause(Graphics g) {
        if(this.paused) {
            int textWidth, textHeight;
            
            int textY = 110;
            this.iconIndex = Beads.random(6);
            
            if(Beads.language.compareTo("en") == 0) {
                textWidth = Beads.images.pixelFont.getWidth("PAUSE") + 6;
            } else {
                textWidth = Beads.images.pixelFont.getWidth("\u041f\u0410\u0423\u0417\u0410") + 6;
            }
            textHeight = Beads.images.pixelFont.getHeight() + 6;
            
            g.setColor(0, 0, 0);
            g.fillRect(88 - textWidth / 2, textY - textHeight / 2, textWidth, textHeight);
            g.setColor(252, 244, 23);
            g.drawRect(88 - textWidth / 2, textY - textHeight / 2, textWidth, textHeight);
            
            if(Beads.language.compareTo("en") == 0) {
                Beads.images.pixelFont.drawText(g, "PAUSE", 88, textY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                Beads.images.pixelFont.drawText(g, "\u041f\u0410\u0423\u0417\u0410", 88, textY, Graphics.HCENTER | Graphics.VCENTER);
            }
            
            if(this.iconIndex <= 2) {
                g.drawImage(Beads.images.pauseIconTop, 88, textY - textHeight / 2 + Beads.images.iconTop.getHeight() * 1 / 7, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawImage(Beads.images.pauseIconBottom, 88, textY + textHeight / 2 - Beads.images.pauseIconBottom.getHeight() * 1 / 6, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
    
    /**
     * Same box and icon placement as paintPause, but iconIndex is not re-rolled here, so the icon
     * keeps its place.
     */
    private void paintGameOver(Graphics g) {
        if(this.gameOver) {
            int textWidth, textHeight, textY = 110;
            
            if(Beads.language.compareTo("en") == 0) {
                textWidth = Beads.images.pixelFont.getWidth("GAME OVER") + 6;
            } else {
                textWidth = Beads.images.pixelFont.getWidth("\u041a\u041e\u041d\u0415\u0426 \u0418\u0413\u0420\u042b") + 6;
            }
            textHeight = Beads.images.pixelFont.getHeight() + 6;
            
            g.setColor(0, 0, 0);
            g.fillRect(88 - textWidth / 2, textY - textHeight / 2, textWidth, textHeight);
            g.setColor(252, 244, 23);
            g.drawRect(88 - textWidth / 2, textY - textHeight / 2, textWidth, textHeight);
            
            if(Beads.language.compareTo("en") == 0) {
                Beads.images.pixelFont.drawText(g, "GAME OVER", 88, textY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                Beads.images.pixelFont.drawText(g, "\u041a\u041e\u041d\u0415\u0426 \u0418\u0413\u0420\u042b", 88, textY, Graphics.HCENTER | Graphics.VCENTER);
            }
            
            if(this.iconIndex <= 2) {
                g.drawImage(Beads.images.pauseIconTop, 88, textY - textHeight / 2 + Beads.images.iconTop.getHeight() * 1 / 7, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawImage(Beads.images.pauseIconBottom, 88, textY + textHeight / 2 - Beads.images.pauseIconBottom.getHeight() * 1 / 6, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Two-line box whose height is twice the font height plus a 2 px gap plus 6. The lines are
     * centred half a font height plus 1 above and below y 110, so an 8 px font gives a box 24 high
     * with lines at 105 and 115. Width comes from one line only: Level in English, the second
     * line's text otherwise. iconIndex 0 puts the icon right of the box, 1 to 4 above or below it,
     * and any other value to the left.
     */
    private void paintLevelUp(Graphics g) {
        if(this.levelComplete) {
            int textWidth, textHeight, textY = 110;
            
            if(Beads.language.compareTo("en") == 0) {
                textWidth = Beads.images.pixelFont.getWidth("Level") + 6;
            } else {
                textWidth = Beads.images.pixelFont.getWidth("\u041f\u0420\u041e\u0419\u0414\u0415\u041d") + 6;
            }
            
            textHeight = Beads.images.pixelFont.getHeight() * 2 + 2 + 6;
            
            g.setColor(0, 0, 0);
            g.fillRect(88 - textWidth / 2, textY - textHeight / 2, textWidth, textHeight);
            g.setColor(252, 244, 23);
            g.drawRect(88 - textWidth / 2, textY - textHeight / 2, textWidth, textHeight);
            
            if(Beads.language.compareTo("en") == 0) {
                Beads.images.pixelFont.drawText(g, "Level", 88, textY - (Beads.images.pixelFont.getHeight() / 2 + 1), Graphics.HCENTER | Graphics.VCENTER);
                Beads.images.pixelFont.drawText(g, "UP", 88, textY + Beads.images.pixelFont.getHeight() / 2 + 1, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                Beads.images.pixelFont.drawText(g, "\u0423\u0420\u041e\u0412\u0415\u041d\u042c", 88, textY - (Beads.images.pixelFont.getHeight() / 2 + 1), Graphics.HCENTER | Graphics.VCENTER);
                Beads.images.pixelFont.drawText(g, "\u041f\u0420\u041e\u0419\u0414\u0415\u041d", 88, textY + Beads.images.pixelFont.getHeight() / 2 + 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            
            switch(this.iconIndex) {
            case 0:
                g.drawImage(Beads.images.iconRight, 88 + textWidth / 2 - Beads.images.iconRight.getWidth() * 1 / 5, textY, Graphics.LEFT | Graphics.VCENTER);
                break;
            case 1:
                g.drawImage(Beads.images.iconTop, 88, textY - textHeight / 2 + Beads.images.iconTop.getHeight() * 1 / 6, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 2:
                g.drawImage(Beads.images.iconBottom, 88, textY + textHeight / 2 - Beads.images.iconBottom.getHeight() * 1 / 6, Graphics.TOP | Graphics.HCENTER);
                break;
            case 3:
                g.drawImage(Beads.images.iconTopAlt, 88, textY - textHeight / 2 + Beads.images.iconTopAlt.getHeight() * 1 / 6, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 4:
                g.drawImage(Beads.images.iconTopThird, 88, textY - textHeight / 2 + Beads.images.iconTopThird.getHeight() * 1 / 6, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            default:
                g.drawImage(Beads.images.iconLeft, 88 - textWidth / 2 + Beads.images.iconLeft.getWidth() * 1 / 5, textY, Graphics.RIGHT | Graphics.VCENTER);
                break;
            }
        }
    }

    /**
     * Creates one column per layout entry (0 CardStack, 1 PileBoard, 2 CompoundPile), then centres
     * the row on the 176 px screen with 1 px gaps. Three columns 40 px wide give a total of 1 + 3
     * × 41 = 124, a left margin of 26, and x positions 26, 67 and 108. The middle column, length /
     * 2, becomes selected.
     */
    private void buildColumns(int[] columnLayout) {
        this.columns = new Column[columnLayout.length];
        
        int remainingWidth;
        for(int i = 0; i < columnLayout.length; i++) {
            if(columnLayout[i] == 0) {
                this.columns[i] = new CardStack(0, 60);
            } else if(columnLayout[i] == 1) {
                this.columns[i] = new PileBoard(0, 60, this.level);
            } else if(columnLayout[i] == 2) {
                this.columns[i] = new CompoundPile(0, 60, this.level);
            }
        }
        
        remainingWidth = 176 - totalColumnWidth();
        remainingWidth /= 2;
        for(int i = 0; i < this.columns.length; i++) {
            this.columns[i].setX(remainingWidth);
            remainingWidth += this.columns[i].getWidth() + 1;
        }
        
        this.selectedColumn = this.columns.length / 2;
        
        // the centre column starts with a bead
        this.columns[this.selectedColumn].putCard(new Bead(0, 0, this.level + 3, true));
    }

    /**
     * Lays the pile boards' slot beads out again; nothing before the first game.
     */
    public void layoutSlots(boolean drop) {
        for(int i = 0; this.columns != null && i < this.columns.length; i++) {
            this.columns[i].layoutSlots(drop);
        }
    }

    /**
     * Resets each column of the layout; reached through cheat key 9.
     */
    private void refillColumns(int[] columnLayout) {
        for(int i = 0; i < columnLayout.length; i++) {
            this.columns[i].reset();
        }
    }
    
    /**
     * Starts from 1 and adds each non-null column's width plus 1; returns 0 when no columns exist.
     */
    private int totalColumnWidth() {
        int totalWidth = 1;
        if(this.columns == null) {
            return 0;
        }
        for(int i = 0; i < this.columns.length; i++) {
            if(this.columns[i] != null) {
                totalWidth = totalWidth + 1 + this.columns[i].getWidth();
            }
        }
        return totalWidth;
    }
    
    /**
     * Places four new beads in slots ending at the right screen edge. Slot i sits at 176 - (4 - i)
     * × (w + 1) for bead sprite width w, so w = 15 gives x 112, 128, 144 and 160. The front bead
     * sits 5 px lower than the others, at y 10.
     */
    private void initQueue() {
        this.queue = new Bead[4];
        int queueX;
        for(int i = 0; i < this.queue.length; i++) {
            queueX = 176 - (this.queue.length - i) * (Beads.images.beadSprites[0][0].getWidth() + 1);
            this.queue[i] = new Bead(queueX, 5, this.level + 3, true);
        }
        this.queue[0].setPosX(176 - this.queue.length * (Beads.images.beadSprites[0][0].getWidth() + 1));
        this.queue[0].setPosY(10);
    }

    /**
     * Shifts beads 1 to 3 forward one slot, each following a path to its new position; the old
     * front bead leaves the queue, since placeBead has already put it into a column. A new bead
     * enters at x 176 and moves into the last slot.
     */
    private void advanceQueue() {
        Bead[] oldQueue = this.queue;
        this.queue = new Bead[4];
        this.queue[0] = oldQueue[1];
        this.queue[0].buildPath(176 - 4 * (Beads.images.beadSprites[0][0].getWidth() + 1), 10, 3);
        for(int i = 1; i < this.queue.length - 1; i++) {
            this.queue[i] = oldQueue[i + 1];
            this.queue[i].buildPath(176 - (4 - i) * (Beads.images.beadSprites[0][0].getWidth() + 1), 5, 3);
        }
        // When this roll is below 1, the new bead is one of the special Bead(176, 5, 8) or
        // Bead(176, 5, 20) forms; otherwise it is a normal bead that may get extra states.
        if(Beads.random(10) < 1) {
            switch(Beads.random(2)) {
            case 0:
                this.queue[this.queue.length - 1] = new Bead(176, 5, 8);
                break;
            case 1:
                this.queue[this.queue.length - 1] = new Bead(176, 5, 20);
                break;
            default:
                this.queue[this.queue.length - 1] = new Bead(176, 5, this.level + 3, true);
                break;
            }
        } else {
            this.queue[this.queue.length - 1] = new Bead(176, 5, this.level + 3, true);
            // Two separate rolls, and setState(3) is called after setState(4) when both hit.
            if(Beads.random(10) < 1) {
                this.queue[this.queue.length - 1].setState(4);
            }
            if(Beads.random(10) < 1) {
                this.queue[this.queue.length - 1].setState(3);
            }
        }
        this.queue[this.queue.length - 1].buildPath(176 - Beads.images.beadSprites[0][0].getWidth() - 1, 5, 3);
    }

    /**
     * Checks one index across all columns. The beads at colIndex are read from every column in
     * left-to-right order, and runs of equal getType are passed to scoreGroup. A null, moving or
     * type-20 bead breaks a run. Types 2, 2, 2, 5 score the three 2s when the 5 is reached, and
     * the lone 5 at the end scores nothing. Afterwards removeAt(colIndex) runs on every column,
     * whether or not anything scored.
     */
    private void resolveColumn(int colIndex) {
        if(colIndex >= 0 && colIndex < 6 && this.columns != null) {
            Bead[] colBeads = collectBeads(colIndex);
            Vector<Bead> tempGroup = new Vector<>();
            int prevType = -1;
            
            for(int i = 0; i < colBeads.length; i++) {
                // prevType is reset so the bead after a break opens a new run.
                if(colBeads[i] == null || colBeads[i].isMoving() || colBeads[i].getType() == 20) {
                    tempGroup = scoreGroup(tempGroup);
                    prevType = -1;
                } else if(prevType == colBeads[i].getType()) {
                    tempGroup.addElement(colBeads[i]);
                } else {
                    tempGroup = scoreGroup(tempGroup);
                    tempGroup.addElement(colBeads[i]);
                    prevType = colBeads[i].getType();
                }
            }
            // Scores the run still open when the scan ends.
            scoreGroup(tempGroup);
            for(int i = 0; i < this.columns.length; i++) {
                if(this.columns[i] != null) {
                    this.columns[i].removeAt(colIndex);
                }
            }
        }
    }

    /**
     * The array is sized from every column's getCellCount. Each column's getCardsAt(axisIndex) is
     * copied in at a running offset, so column 0's beads come first. Slots left unfilled stay
     * null, and a null breaks a run in resolveColumn.
     */
    private Bead[] collectBeads(int axisIndex) {
        int totalCount = 0;
        for(int i = 0; i < this.columns.length; i++) {
            if(this.columns[i] != null) {
                totalCount += this.columns[i].getCellCount();
            }
        }
        
        Bead[] allBeads = new Bead[totalCount];
        Bead[] columnBeads = null;
        
        int offset = 0;
        for(int i = 0; i < this.columns.length; i++) {
            columnBeads = this.columns[i].getCardsAt(axisIndex);
            for(int j = 0; j < columnBeads.length; j++) {
                allBeads[j + offset] = columnBeads[j];
            }
            offset += columnBeads.length;
        }
        columnBeads = null;
        return allBeads;
    }
    
    /**
     * A group of three or more beads is deactivated. It scores the sum of its getCooldown values
     * times the product of its getMultiplier values: cooldowns 10, 10, 10 with multipliers 1, 2, 1
     * add 30 × 2 = 60. Smaller groups score nothing. A fresh empty Vector is always returned for
     * the caller's next run.
     */
    private Vector<Bead> scoreGroup(Vector<Bead> group) {
        if(group != null && group.size() >= 3) {
            int groupValue = 0;
            int multiplier = 1;
            
            for(int i = 0; i < group.size(); i++) {
                group.elementAt(i).deactivate();
                groupValue += group.elementAt(i).getCooldown();
                multiplier *= group.elementAt(i).getMultiplier();
            }
            
            this.score.add(groupValue * multiplier);
            
            // The !levelComplete checks let the target fire only once per level; later matches
            // still score but play no sound.
            if(this.score.value < this.targetScore && !this.levelComplete) {
                Beads.sounds.matchSound.play(false);
            }
            if(this.score.value >= this.targetScore && !this.levelComplete) {
                this.levelComplete = true;
                this.timer.pause();
                Beads.sounds.levelUpSound.play(false);
            }
        }
        group = null;
        return new Vector<>();
    }
    
    /**
     * Ignored while cooldown is positive. cooldown is set to 6 before the held check, so the
     * update thread places the front queue bead on its sixth step even when nothing was held. A
     * failed drop ends the game. Either way the timer is reset to 15000 ms and stays paused until
     * placeBead resumes it.
     */
    private void dropBead() {
        if(this.cooldown > 0) {
            return;
        }
        
        this.cooldown = 6;
        if(this.columns[this.selectedColumn].held == null) {
            return;
        }
        
        if(!this.columns[this.selectedColumn].drop()) {
            this.timer.setRemaining(15000);
            this.timer.pause();
            endGame();
        } else {
            this.timer.setRemaining(15000);
            this.timer.pause();
        }
    }
    
    /**
     * Sets gameOver, which stops cooldown placement in the update thread and makes the next key
     * leave for name entry or the high score list.
     */
    private void endGame() {
        Beads.sounds.gameOverSound.play(false);
        Beads.menuScreen.setLastScreen(null);
        this.gameOver = true;
    }

    /**
     * Called from the update thread when cooldown reaches 1. It moves the front queue bead into
     * the selected column, shifts the queue and resumes the timer paused by dropBead.
     */
    private void placeBead() {
        this.columns[this.selectedColumn].putCard(this.queue[0]);
        advanceQueue();
        this.timer.resume();
    }
    
    // ---- accessors used by the update thread ---
    
    public static boolean isFrozen(GameScreen g) {
        return g.frozen;
    }
    
    public static int getCooldown(GameScreen g) {
        return g.cooldown;
    }
    
    public static boolean isGameOver(GameScreen g) {
        return g.gameOver;
    }
    
    public static boolean isLevelComplete(GameScreen g) {
        return g.levelComplete;
    }
    
    public static void placeBeadFor(GameScreen g) {
        g.placeBead();
    }
    
    /**
     * Returns the value before the decrement, as cooldown-- does.
     */
    public static int decrementCooldown(GameScreen g) {
        return g.cooldown--;
    }
    
    public static Column[] getColumns(GameScreen g) {
        return g.columns;
    }
    
    public static Bead[] getQueue(GameScreen g) {
        return g.queue;
    }
    
    public static void resolveColumnFor(GameScreen g, int i) {
        g.resolveColumn(i);
    }
    
    public static CountdownTimer getTimer(GameScreen g) {
        return g.timer;
    }
    
    public static void dropBeadFor(GameScreen g) {
        g.dropBead();
    }
    
    public static long getLastTick(GameScreen g) {
        return g.lastTick;
    }
    
    public static long setLastTick(GameScreen g, long t) {
        g.lastTick = t;
        return t;
    }
    
    public static int getSelectedColumn(GameScreen g) {
        return g.selectedColumn;
    }
    
    /**
     * Returns the index before the increment.
     */
    public static int incrementSelectedColumn(GameScreen g) {
        return g.selectedColumn++;
    }
    
    public static int setSelectedColumn(GameScreen g, int v) {
        g.selectedColumn = v;
        return v;
    }
    
    public static int decrementSelectedColumn(GameScreen g) {
        // Returns the index before the decrement.
        return g.selectedColumn--;
    }
}
