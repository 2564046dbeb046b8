/*
 * Runs a two-pile board: one held piece hovers above the left or right pile, and drop stacks it
 * there, merges it into a matching top or slot piece, or, for a piece of type bombType, clears up
 * to two top pieces. Each pile is an array of seven with its own count and index 0 at the bottom,
 * and three slot pieces sit below the piles on the tray. updateAnimation must run each frame: it
 * advances every piece, settles a finished merge or clearing, and then lets shiftSlots rotate the
 * slots and bottom pieces towards the shorter pile once nothing is moving. paint draws the same
 * state, and setX, setY, removeAt and the shifts keep positions in step through layoutPile and
 * layoutSlots.
 */
import javax.microedition.lcdui.Graphics;

public class PileBoard extends Column {
    /**
     * Left pile, bottom first: index 0 is drawn in the lowest row and leftCount - 1 is the top
     * that merges, pauses and gets cleared; entries at or above leftCount are neither drawn nor
     * advanced.
     */
    private Bead[] leftPile = null;
    private int leftCount = 0;
    /**
     * Mirror of leftPile for the right side, with rightCount as its size.
     */
    private Bead[] rightPile = null;
    private int rightCount = 0;
    /**
     * Three slot pieces on the tray: 0 sits under the left pile, 2 under the right, and 1 in the
     * middle and 5 pixels lower. A drop onto an empty pile may merge with the slot on its side.
     */
    private Bead[] slots = null;
    /**
     * Piece flying onto mergeTarget. When it stops, updateAnimation applies its multiplier to the
     * target and forgets both, so the flying piece is no longer drawn.
     */
    private Bead mergingPiece = null;
    private Bead mergeTarget = null;
    /**
     * Piece of type bombType flying onto a pile. While it is set, isBusy reports true, which holds
     * off shiftSlots.
     */
    private Bead specialPiece = null;
    /**
     * Pieces taken off a pile by the special piece, kept only so paint shows them until the
     * special piece lands.
     */
    private Bead clearedPieceA = null;
    private Bead clearedPieceB = null;
    /**
     * 0 for the left pile, 1 for the right; this chooses where the held piece hovers and lands.
     */
    private int side = 0;
    /**
     * Type that clears pile tops instead of stacking; the value 8 sits just above the 0 to 7 range
     * that drop treats as regular.
     */
    private int bombType = 8;
    /**
     * While true, shiftSlots does nothing; the code here sets it false when a piece lands on a
     * pile or a special piece finishes.
     */
    private boolean slotsFree = true;

    /**
     * Both piles start empty, and three slot pieces are built just below the five rows of tiles at
     * the same offsets layoutSlots uses, so the two must be changed together.
     */
    public PileBoard(int originX, int originY, int slotBase) {
        super(originX, originY);
        leftPile = new Bead[7];
        rightPile = new Bead[7];
        int i = 0;
        for (; i < 7; i++) {
            leftPile[i] = rightPile[i] = null;
        }
        slots = new Bead[3];
        // Slot y is the tray top (five tile heights down) plus 13, or plus 18 for the middle slot.
        // The x offsets 6, 18 and 30 recur in layoutSlots, removeAt and fillPattern.
        slots[0] = new Bead(originX + 6, originY + (5 * Beads.images.tile.getHeight()) + 13, slotBase + 3, true);
        slots[1] = new Bead(originX + 18, originY + (5 * Beads.images.tile.getHeight()) + 18, slotBase + 3, true);
        slots[2] = new Bead(originX + 30, originY + (5 * Beads.images.tile.getHeight()) + 13, slotBase + 3, true);
    }

    /**
     * Called once per frame. It advances all pieces, then settles a finished merge or special
     * piece before shiftSlots runs, so a rotation only starts after these fields have been
     * cleared.
     */
    public void updateAnimation() {
        int i = -1;
        if (held != null) {
            held.advance();
        }
        for (i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].advance();
            }
        }
        for (i = 0; i < leftCount; i++) {
            leftPile[i].advance();
        }
        for (i = 0; i < rightCount; i++) {
            rightPile[i].advance();
        }
        if (mergingPiece != null) {
            // The merge only takes effect once the flying piece has arrived; until then it keeps
            // advancing.
            if (!mergingPiece.isMoving()) {
                // The target picks up the flying piece's multiplier, and clearing both references
                // drops the flying piece from the board.
                mergeTarget.applyFactor(mergingPiece.getMultiplier());
                mergeTarget = mergingPiece = null;
            } else {
                mergingPiece.advance();
            }
        }
        if (specialPiece != null) {
            if (!specialPiece.isMoving()) {
                // A finished clearing also enables slot shifting, just as a stacking drop does.
                slotsFree = false;
                specialPiece = clearedPieceA = clearedPieceB = null;
            } else {
                specialPiece.advance();
            }
        }
        // Runs last, after every piece has moved this frame; it returns at once while slotsFree or
        // isBusy holds.
        shiftSlots();
    }

    /**
     * Moves the board and snaps pile and slot pieces to their new spots without animation; the
     * held and merging pieces keep their positions.
     */
    public void setX(int x) {
        // Must come first, because layoutPile and layoutSlots read the new x.
        super.setX(x);
        layoutPile(rightPile, false);
        layoutPile(leftPile, false);
        layoutSlots(false);
    }

    /**
     * Same as setX, for the vertical position.
     */
    public void setY(int y) {
        super.setY(y);
        layoutPile(rightPile, false);
        layoutPile(leftPile, false);
        layoutSlots(false);
    }

    /**
     * The side is kept. The piece flies to hover just above the board over the chosen pile, and a
     * piece of type bombType pauses that pile's top piece.
     */
    public void putCard(Bead b) {
        // A null argument just clears the held piece.
        held = b;
        if (held != null) {
            if (side == 0) {
                // Hover spot is the pile's x and one bead height above the board's top edge.
                held.buildPath(x + getPileX(0), y - Beads.images.beadSprites[0][0].getHeight(), 1);
                if (held.type == bombType && leftCount > 0) {
                    leftPile[leftCount - 1].pause();
                }
            } else if (side == 1) {
                held.buildPath(x + getPileX(1), y - Beads.images.beadSprites[0][0].getHeight(), 1);
                if (held.type == bombType && rightCount > 0) {
                    rightPile[rightCount - 1].pause();
                }
            }
        }
    }

    /**
     * Also selects the left side, unlike putCard.
     */
    public void insertFromLeft(Bead b) {
        held = b;
        side = 0;
        if (held != null) {
            if (held.type == bombType && leftCount > 0) {
                leftPile[leftCount - 1].pause();
            }
            held.buildPath(x + getPileX(0), y - Beads.images.beadSprites[0][0].getHeight(), 1);
        }
    }

    /**
     * Mirror of insertFromLeft: selects the right pile, pauses its top for a piece of type
     * bombType, and sends the piece to hover over it.
     */
    public void insertFromRight(Bead b) {
        held = b;
        side = 1;
        if (held != null) {
            if (held.type == bombType && rightCount > 0) {
                rightPile[rightCount - 1].pause();
            }
            held.buildPath(x + getPileX(1), y - Beads.images.beadSprites[0][0].getHeight(), 1);
        }
    }

    /**
     * Releasing on the side already chosen hands the piece back and resumes the pile top paused
     * for a piece of type bombType. Releasing on the other side only moves the piece there, swaps
     * which pile top is paused, and returns null.
     */
    public Bead takeBeadLeft() {
        // Nothing held: nothing to hand back or move.
        if (held == null) {
            return null;
        }
        if (side == 0) {
            Bead temp = held;
            if (held.type == bombType && leftCount > 0) {
                leftPile[leftCount - 1].resume();
            }
            held = null;
            return temp;
        }
        // When switching sides with a piece of type bombType, the pause moves from the right top
        // to the left top before the piece flies over.
        side = 0;
        if (held != null) {
            if (held.type == bombType) {
                if (leftCount > 0) {
                    leftPile[leftCount - 1].pause();
                }
                if (rightCount > 0) {
                    rightPile[rightCount - 1].resume();
                }
            }
            held.buildPath(x + getPileX(0), y - Beads.images.beadSprites[0][0].getHeight(), 1);
        }
        return null;
    }

    /**
     * Mirror of takeBeadLeft: on the right side it hands the piece back and resumes the right top
     * for a bomb; from the left side it moves the piece to the right and returns null.
     */
    public Bead takeBeadRight() {
        if (held == null) {
            return null;
        }
        if (side == 1) {
            Bead temp = held;
            if (held.type == bombType && rightCount > 0) {
                rightPile[rightCount - 1].resume();
            }
            held = null;
            return temp;
        }
        side = 1;
        if (held.type == bombType) {
            if (rightCount > 0) {
                rightPile[rightCount - 1].pause();
            }
            if (leftCount > 0) {
                leftPile[leftCount - 1].resume();
            }
        }
        if (held != null) {
            held.buildPath(x + getPileX(1), y - Beads.images.beadSprites[0][0].getHeight(), 1);
        }
        return null;
    }

    /**
     * Board width is the tray width, or 0 before the tray image exists.
     */
    public int getWidth() {
        return Beads.images.tray != null ? Beads.images.tray.getWidth() : 0;
    }

    /**
     * Draw order sets stacking: the held piece first, then the tiles and tray, the piles, the
     * slots, and last the merging, special and cleared pieces, so flying pieces show over the
     * piles.
     */
    public void paint(Graphics g) {
        int i = -1;
        if (held != null) {
            held.draw(g);
        }
        if (Beads.images.tile != null) {
            // Two columns of five tiles form the piles' background, and the tray is drawn right
            // below the fifth row.
            for (i = 0; i < 5; i++) {
                // Anchored at TOP|RIGHT, the second column of tiles ends at
                // the tray's right edge.
                g.drawImage(Beads.images.tile, x, y + (i * Beads.images.tile.getHeight()), Graphics.TOP | Graphics.LEFT);
                g.drawImage(Beads.images.tile, x + getWidth(), y + (i * Beads.images.tile.getHeight()), Graphics.TOP | Graphics.RIGHT);
            }
        }
        g.drawImage(Beads.images.tray, x, y + (5 * Beads.images.tile.getHeight()), Graphics.TOP | Graphics.LEFT);
        for (i = 0; i < leftCount; i++) {
            leftPile[i].draw(g);
        }
        for (i = 0; i < rightCount; i++) {
            rightPile[i].draw(g);
        }
        for (i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].draw(g);
            }
        }
        if (mergingPiece != null) {
            mergingPiece.draw(g);
        }
        if (specialPiece != null) {
            specialPiece.draw(g);
        }
        if (clearedPieceA != null) {
            clearedPieceA.draw(g);
        }
        if (clearedPieceB != null) {
            clearedPieceB.draw(g);
        }
    }

    /**
     * Lands the held piece on the chosen pile. Returns true once the piece is placed or merged, or
     * when nothing is held. Returns false when the piece stays held, which includes both piles
     * holding six or more with no merge possible, and a type that is neither up to 7, 20, nor
     * bombType.
     */
    public boolean drop() {
        //Not holding anything
        if (held == null) {
            return true;
        }
        //Dropping on the left side
        if (side == 0) {
            //Regular pieces and blockers
            if (held.getType() <= 7 || held.getType() == 20) {
                //See if we can merge with the slot piece
                if (leftCount == 0 && ((held.state <= 2 && slots[0].state <= 2) || (held.state > 2 && slots[0].state > 2)) && held.getType() == slots[0].getType()) {
                    //Merge if pieces match in type and state
                    mergingPiece = held;
                    mergeTarget = slots[0];
                    held = null;
                    int slotX = getPileX(0);
                    // Centres the bead in the bottom tile row: with a tile height of 20 and a bead
                    // height of 12, slotY is 100 + 4 = 104.
                    int slotY = (5 * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
                    mergingPiece.buildPath(x + slotX, y + slotY, 6);
                    return true;
                    //See if we can merge with the top of this pile
                } else if (leftCount > 0 && ((leftPile[leftCount - 1].state <= 2 && held.state <= 2) || (leftPile[leftCount - 1].state > 2 && held.state > 2)) && held.getType() == leftPile[leftCount - 1].getType()) {
                    mergingPiece = held;
                    // The current top, at index leftCount - 1, absorbs the piece; the count is
                    // unchanged because no new entry is stored.
                    mergeTarget = leftPile[leftCount - 1];
                    held = null;
                    int pileX = getPileX(0);
                    // Row of the current top: with leftCount 3 the row is 6 - 3 = 3 tile heights
                    // down, the same row layoutPile gives index 2.
                    int pileY = ((6 - leftCount) * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
                    mergingPiece.buildPath(x + pileX, y + pileY, 6 - leftCount + 1);
                    return true;
                } else if (leftCount >= 6 && rightCount >= 6) {
                    //Nothing more can be added once both piles
                    //hold 6 pieces
                    return false;
                } else {
                    // The new top's index is the old count; the row and path length below use the
                    // incremented value.
                    leftCount++;
                    if (leftCount > 7) {
                        return false;
                    }
                    int pileX = getPileX(0);
                    int pileY = ((6 - leftCount) * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
                    // The path's last argument is 6 - leftCount + 2, so it falls as the pile
                    // grows: 7 for the first piece, 2 for the sixth.
                    held.buildPath(x + pileX, y + pileY, 6 - leftCount + 2);
                    leftPile[leftCount - 1] = held;
                    held = null;
                    // A stacking drop turns on slot shifting in shiftSlots.
                    slotsFree = false;
                    return true;
                }
            } else if (held.getType() == bombType) {
                //The special piece clears up to two pieces from the top of the pile
                if (leftCount == 0) {
                    // On an empty pile the special piece only flies to the bottom row, centred for
                    // the bonus sprite; nothing is cleared.
                    specialPiece = held;
                    held = null;
                    int pileX = getPileX(0);
                    int pileY = (5 * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.bonusSprite.getHeight()) / 2);
                    specialPiece.buildPath(x + pileX, y + pileY, 6);
                    return true;
                } else if (leftCount > 0) {
                    specialPiece = held;
                    // Takes the top one or two pieces out of the array into clearedPieceA and
                    // clearedPieceB so that paint keeps drawing them.
                    if (leftCount > 1) {
                        clearedPieceA = leftPile[leftCount - 1];
                        leftPile[leftCount - 1] = null;
                        clearedPieceB = leftPile[leftCount - 2];
                        leftPile[leftCount - 2] = null;
                    } else {
                        clearedPieceA = leftPile[leftCount - 1];
                        leftPile[leftCount - 1] = null;
                    }
                    held = null;
                    int pileX = getPileX(0);
                    // The aim uses the count before it drops, so the special piece lands on the
                    // old top row.
                    int pileY = ((6 - leftCount) * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.bonusSprite.getHeight()) / 2);
                    specialPiece.buildPath(x + pileX, y + pileY, 6 - leftCount + 1);
                    // Count falls by two, or by one when only one piece was there: 3 becomes 1,
                    // and 1 becomes 0.
                    leftCount--;
                    if (leftCount > 0) {
                        leftCount--;
                    }
                    return true;
                }
            }
        } else if (side == 1) {
            if (held.getType() <= 7 || held.getType() == 20) {
                // On the right, an empty right slot skips the merge and full-board tests and
                // stacks the piece at once.
                if (slots[2] == null) {
                    rightCount++;
                    if (rightCount > 7) {
                        return false;
                    }
                    int pileX = getPileX(1);
                    int pileY = ((6 - rightCount) * Beads.images.tile.getHeight())
                            + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
                    held.buildPath(x + pileX, y + pileY, 6 - rightCount + 2);
                    rightPile[rightCount - 1] = held;
                    held = null;
                    slotsFree = false;
                    return true;
                } else if (rightCount == 0 && ((slots[2].state <= 2 && held.state <= 2) || (slots[2].state > 2 && held.state > 2)) && held.getType() == slots[2].getType()) {
                    mergingPiece = held;
                    mergeTarget = slots[2];
                    held = null;
                    int slotX = getPileX(1);
                    int slotY = (5 * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
                    mergingPiece.buildPath(x + slotX, y + slotY, 6);
                    return true;
                } else if (rightCount > 0 && held.getType() == rightPile[rightCount - 1].getType() && ((held.state <= 2 && rightPile[rightCount - 1].state <= 2) || (held.state > 2 && rightPile[rightCount - 1].state > 2))) {
                    mergingPiece = held;
                    mergeTarget = rightPile[rightCount - 1];
                    held = null;
                    int pileX = getPileX(1);
                    int pileY = ((6 - rightCount) * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
                    mergingPiece.buildPath(x + pileX, y + pileY, 6 - rightCount + 1);
                    return true;
                } else if (rightCount >= 6 && leftCount >= 6) {
                    return false;
                } else {
                    rightCount++;
                    if (rightCount > 7) {
                        return false;
                    }
                    int pileX = getPileX(1);
                    int pileY = ((6 - rightCount) * Beads.images.tile.getHeight())
                            + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
                    held.buildPath(x + pileX, y + pileY, 6 - rightCount + 2);
                    rightPile[rightCount - 1] = held;
                    held = null;
                    slotsFree = false;
                    return true;
                }
            } else if (held.getType() == bombType) {
                // Special piece on the right: the same flight and clearing of up to two top pieces
                // as on the left.
                if (rightCount == 0) {
                    specialPiece = held;
                    held = null;
                    int pileX = getPileX(1);
                    int pileY = (5 * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.bonusSprite.getHeight()) / 2);
                    specialPiece.buildPath(x + pileX, y + pileY, 6);
                    return true;
                } else if (rightCount > 0) {
                    specialPiece = held;
                    if (rightCount > 1) {
                        clearedPieceA = rightPile[rightCount - 1];
                        rightPile[rightCount - 1] = null;
                        clearedPieceB = rightPile[rightCount - 2];
                        rightPile[rightCount - 2] = null;
                    } else {
                        clearedPieceA = rightPile[rightCount - 1];
                        rightPile[rightCount - 1] = null;
                    }
                    held = null;
                    int pileX = getPileX(1);
                    int pileY = ((6 - rightCount) * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.bonusSprite.getHeight()) / 2);
                    specialPiece.buildPath(x + pileX, y + pileY, 6 - rightCount + 1);
                    rightCount--;
                    if (rightCount > 0) {
                        rightCount--;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True while any pile or slot piece is moving or a special piece has not landed. The held and
     * merging pieces are not checked, so shiftSlots can run while they fly.
     */
    public boolean isBusy() {
        int i = 0;
        for (i = 0; i < leftCount; i++) {
            if (leftPile[i].isMoving()) {
                return true;
            }
        }
        for (i = 0; i < rightCount; i++) {
            if (rightPile[i].isMoving()) {
                return true;
            }
        }
        for (i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].isMoving()) {
                return true;
            }
        }
        if (specialPiece != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the left and right pieces in row index, 0 being the bottom. Entries at or above a
     * pile's count are not part of that pile, and indexes outside 0 to 5 give null.
     */
    public Bead[] getCardsAt(int index) {
        if (index >= 0 && index < 6) {
            Bead[] temp = new Bead[2];
            temp[0] = leftPile[index];
            temp[1] = rightPile[index];
            return temp;
        } else {
            return null;
        }
    }

    /**
     * One cell per pile in each row.
     */
    public int getCellCount() {
        return 2;
    }

    /**
     * Takes out the piece at row index from the right pile, then from the left. Each pile is
     * handled only if it has that row, the piece is neither active nor moving, and the slot on
     * that side exists. The removed piece is not kept. If the pieces that become neighbours match,
     * the upper one survives in the lower place with the summed cooldown and the lower piece's
     * multiplier.
     */
    public void removeAt(int index) {
        if (slots[2] != null && index >= 0 && index < rightCount) {
            if (!rightPile[index].isActive() && !rightPile[index].isMoving()) {
                // A fresh array is built, and entries below index are copied unchanged.
                Bead temp[] = rightPile;
                rightPile = new Bead[7];
                for (int i = 0; i < index; i++) {
                    rightPile[i] = temp[i];
                }
                if (index == 0) {
                    if (rightCount > 1) {
                        // This test accepts the pair when the types match and both states are at
                        // most 2 or both are at least 2.
                        if (slots[2].type == temp[1].type && ((slots[2].state <= 2 || temp[1].state >= 2) && (slots[2].state >= 2 || temp[1].state <= 2))) {
                            int cooldown = slots[2].getCooldown() + temp[index + 1].getCooldown();
                            int multiplier = slots[2].getMultiplier();
                            // The piece just above the removed bottom piece becomes the right slot
                            // and flies to x + 30. The rest drop two places, so with four pieces,
                            // removing index 0 leaves two.
                            slots[2] = temp[index + 1];
                            for (int i = index + 2; i < rightCount; i++) {
                                rightPile[i - 2] = temp[i];
                            }
                            rightCount--;
                            rightCount--;
                            slots[2].buildPath(x + 30, y + (5 * Beads.images.tile.getHeight()) + 13, 2);
                            slots[2].applyFactor(multiplier);
                            slots[2].setCooldown(cooldown);
                            layoutPile(rightPile, true);
                        } else {
                            for (int i = index + 1; i < rightCount; i++) {
                                rightPile[i - 1] = temp[i];
                            }
                            rightCount--;
                            layoutPile(rightPile, true);
                        }
                    } else {
                        // The only piece is gone, and the new array is empty.
                        rightCount = 0;
                        layoutPile(rightPile, true);
                    }
                } else {
                    if (index + 1 < rightCount) {
                        // When the pieces just below and above the removed one match, the upper
                        // one moves into the lower one's place: for A, B, C, D with A and C
                        // matching, removing B leaves C, D and the count drops from 4 to 2.
                        if (temp[index - 1].type == temp[index + 1].type && ((temp[index - 1].state <= 2 || temp[index + 1].state >= 2) && (temp[index - 1].state >= 2 || temp[index + 1].state <= 2))) {
                            int cooldown = temp[index - 1].getCooldown() + temp[index + 1].getCooldown();
                            int multiplier = temp[index - 1].getMultiplier();
                            for (int i = index + 1; i < rightCount; i++) {
                                rightPile[i - 2] = temp[i];
                            }
                            rightCount--;
                            // rightPile[index - 1] now holds the upper piece, which takes the
                            // lower piece's multiplier and the summed cooldown.
                            rightPile[index - 1].applyFactor(multiplier);
                            rightPile[index - 1].setCooldown(cooldown);
                        } else {
                            for (int i = index + 1; i < rightCount; i++) {
                                rightPile[i - 1] = temp[i];
                            }
                        }
                    }
                    // Shared decrement for the removed piece; the fused branch above already took
                    // one more.
                    rightCount--;
                    layoutPile(rightPile, true);
                }
            }
        }
        // The left pile gets the same treatment with the same index, so one call may remove a
        // piece from each pile. The returns below end the call once the left bottom piece is
        // handled.
        if (slots[0] != null && index >= 0 && index < leftCount) {
            if (!leftPile[index].isActive() && !leftPile[index].isMoving()) {
                Bead temp[] = leftPile;
                leftPile = new Bead[7];
                for (int i = 0; i < index; i++) {
                    leftPile[i] = temp[i];
                }
                if (index == 0 && leftCount > 1) {
                    if (slots[0].type == temp[1].type && ((temp[1].state <= 2 || slots[0].state >= 2) && (temp[1].state >= 2 || slots[0].state <= 2))) {
                        int cooldown = slots[0].getCooldown() + temp[index + 1].getCooldown();
                        int multiplier = slots[0].getMultiplier();
                        slots[0] = temp[index + 1];
                        for (int i = index + 2; i < leftCount; i++) {
                            leftPile[i - 2] = temp[i];
                        }
                        leftCount--;
                        leftCount--;
                        // Left slot position, as in the constructor and layoutSlots.
                        slots[0].buildPath(x + 6, y + (5 * Beads.images.tile.getHeight()) + 13, 2);
                        slots[0].applyFactor(multiplier);
                        slots[0].setCooldown(cooldown);
                        layoutPile(leftPile, true);
                        return;
                    } else {
                        for (int i = index + 1; i < leftCount; i++) {
                            leftPile[i - 1] = temp[i];
                        }
                        leftCount--;
                        layoutPile(leftPile, true);
                        return;
                    }
                } else if (index + 1 < leftCount) {
                    if (temp[index - 1].type == temp[index + 1].type && ((temp[index - 1].state <= 2 || temp[index + 1].state >= 2) && (temp[index - 1].state >= 2 || temp[index + 1].state <= 2))) {
                        int cooldown = temp[index - 1].getCooldown() + temp[index + 1].getCooldown();
                        int multiplier = temp[index - 1].getMultiplier();
                        for (int i = index + 1; i < leftCount; i++) {
                            leftPile[i - 2] = temp[i];
                        }
                        leftCount--;
                        leftPile[index - 1].applyFactor(multiplier);
                        leftPile[index - 1].setCooldown(cooldown);
                    } else {
                        for (int i = index + 1; i < leftCount; i++) {
                            leftPile[i - 1] = temp[i];
                        }
                    }
                }
                leftCount--;
                layoutPile(leftPile, true);
            }
        }
    }

    /**
     * Places each existing slot at its fixed spot: true animates with buildPath, and false sets
     * the position at once.
     */
    public void layoutSlots(boolean drop) {
        if (slots == null) {
            return;
        }
        if (slots[0] != null) {
            if (drop) {
                slots[0].buildPath(x + 6, y + (5 * Beads.images.tile.getHeight()) + 13, 3);
            } else {
                slots[0].setPosX(x + 6);
                slots[0].setPosY(y + (5 * Beads.images.tile.getHeight()) + 13);
            }
        }
        if (slots[1] != null) {
            if (drop) {
                slots[1].buildPath(x + 18, y + (5 * Beads.images.tile.getHeight()) + 18, 3);
            } else {
                slots[1].setPosX(x + 18);
                slots[1].setPosY(y + (5 * Beads.images.tile.getHeight()) + 18);
            }
        }
        if (slots[2] != null) {
            if (drop) {
                slots[2].buildPath(x + 30, y + (5 * Beads.images.tile.getHeight()) + 13, 3);
            } else {
                slots[2].setPosX(x + 30);
                slots[2].setPosY(y + (5 * Beads.images.tile.getHeight()) + 13);
            }
        }
    }

    // Rotates the slot pieces towards the shorter pile once the piles differ by two or more
    private void shiftSlots() {
        // Waits until a drop or a cleared pile has enabled shifting and no pile or slot piece is
        // moving.
        if (slotsFree || isBusy()) {
            return;
        }
        // With left 4 and right 2 the difference is 2: the left bottom piece becomes the left
        // slot, the old right slot joins the right pile's bottom, and the counts end at 3 and 3.
        int pointDiff = leftCount - rightCount;
        if (pointDiff >= 2) {
            Bead shiftPiece = popPile(0);
            if (shiftPiece != null) {
                // pushPile puts the old right slot at the bottom of the right pile before the slot
                // array is rebuilt.
                pushPile(1, slots[2]);
            }
            // Slots rotate one step to the right: the popped piece enters at 0, and the old middle
            // moves to 2.
            Bead temp[] = slots;
            slots = new Bead[3];
            slots[0] = shiftPiece;
            slots[1] = temp[0];
            slots[2] = temp[1];
            layoutSlots(true);
        } else if (pointDiff <= -2) {
            // Mirror case: the right bottom piece becomes the right slot, the old left slot goes
            // under the left pile, and the slots rotate one step to the left.
            Bead shiftPiece = popPile(1);
            if (shiftPiece != null) {
                pushPile(0, slots[0]);
            }
            Bead temp[] = slots;
            slots = new Bead[3];
            slots[0] = temp[1];
            slots[1] = temp[2];
            slots[2] = shiftPiece;
            layoutSlots(true);
        }
    }

    /**
     * Places every piece of the given pile in its row, row i being 6 - i - 1 tile heights down and
     * centred for that piece's sprite: bead sprite by type up to 7, bonus sprite for bombType,
     * blocker sprite for 20. The pile is recognised by identity with leftPile or rightPile, so it
     * must be called with the current array.
     */
    private void layoutPile(Bead pile[], boolean drop) {
        int pileCount = 0;
        int pileX = 0;
        int pileY = 0;
        int i = 0;
        if (pile == leftPile) {
            pileCount = leftCount;
        } else if (pile == rightPile) {
            pileCount = rightCount;
        }
        for (i = 0; i < pileCount; i++) {
            if (pile == leftPile) {
                pileX = getPileX(0);
            } else if (pile == rightPile) {
                pileX = getPileX(1);
            }
            if (pile[i].getType() <= 7) {
                pileY = ((6 - i - 1) * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[pile[i].getType()][0].getHeight()) / 2);
            } else if (pile[i].getType() == bombType) {
                pileY = ((6 - i - 1) * Beads.images.tile.getHeight())
                        + ((Beads.images.tile.getHeight() - Beads.images.bonusSprite.getHeight()) / 2);
            } else if (pile[i].getType() == 20) {
                pileY = ((6 - i - 1) * Beads.images.tile.getHeight())
                        + ((Beads.images.tile.getHeight() - Beads.images.blockerSprite.getHeight()) / 2);
            }
            if (drop) {
                pile[i].buildPath(x + pileX, y + pileY, 3);
            } else {
                pile[i].setPosX(x + pileX);
                pile[i].setPosY(y + pileY);
            }
        }
    }

    /**
     * Removes the bottom piece of a pile, shifts the rest down one place and animates them to
     * their new rows. The count drops without a check, but shiftSlots only calls this for the pile
     * that is at least two longer.
     */
    private Bead popPile(int side) {
        int i = 0;
        if (side == 0) {
            Bead temp[] = leftPile;
            leftPile = new Bead[7];
            for (i = 0; i < leftPile.length - 1; i++) {
                leftPile[i] = temp[i + 1];
            }
            leftCount--;
            layoutPile(leftPile, true);
            return temp[0];
        } else if (side == 1) {
            Bead temp[] = rightPile;
            rightPile = new Bead[7];
            for (i = 0; i < rightPile.length - 1; i++) {
                rightPile[i] = temp[i + 1];
            }
            rightCount--;
            layoutPile(rightPile, true);
            return temp[0];
        } else {
            return null;
        }
    }

    /**
     * Inserts a piece at the bottom of a pile and moves the others up one place. The array's last
     * entry is shifted out, and the pile is animated to its new rows.
     */
    private void pushPile(int side, Bead b) {
        int i = 0;
        if (side == 0) {
            Bead temp[] = leftPile;
            leftPile = new Bead[7];
            leftPile[0] = b;
            for (i = 1; i < leftPile.length; i++) {
                leftPile[i] = temp[i - 1];
            }
            leftCount++;
            layoutPile(leftPile, true);
        } else if (side == 1) {
            Bead temp[] = rightPile;
            rightPile = new Bead[7];
            rightPile[0] = b;
            for (i = 1; i < rightPile.length; i++) {
                rightPile[i] = temp[i - 1];
            }
            rightCount++;
            layoutPile(rightPile, true);
        }
    }

    /**
     * Left x centres a bead in the left tile column, and right x centres it in the right column,
     * which ends at the tray's right edge. With a tile width of 20, a bead width of 12 and a tray
     * width of 44, the left x is 4 and the right x is 44 - 16 = 28.
     */
    private int getPileX(int side) {
        if (side == 1) {
            return Beads.images.tray.getWidth()
                    - ((Beads.images.tile.getWidth() + Beads.images.beadSprites[0][0].getWidth()) / 2);
        } else if (side == 0) {
            return (Beads.images.tile.getWidth() - Beads.images.beadSprites[0][0].getWidth()) / 2;
        } else {
            return 0;
        }
    }

    /**
     * Fills all seven entries of each pile with new pieces at their row positions and sets each
     * count to 6. The seventh piece, placed one row above the board, is stored but neither drawn
     * nor advanced, and the slots are not touched.
     */
    public void reset() {
        for (int i = 0; i < rightPile.length; i++) {
            int pileY = ((6 - i - 1) * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
            rightPile[i] = new Bead(getPileX(1) + getX(), getY() + pileY, 1);
            rightCount = rightPile.length - 1;
        }
        for (int i = 0; i < leftPile.length; i++) {
            int pileY = ((6 - i - 1) * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
            leftPile[i] = new Bead(getPileX(0) + getX(), getY() + pileY, 1);
            leftCount = leftPile.length - 1;
        }
    }

    /**
     * Sets up the opening slots and pile pieces for levels 1 to 3; any other level changes
     * nothing. Level 1 puts two pieces on each pile, level 2 one on the right, and level 3 one on
     * the left. Counts are set directly, and the slots reuse the constructor's positions.
     */
    public void fillPattern(int level) {
        if (level == 1) {
            slots[0] = new Bead(x + 6, y + (5 * Beads.images.tile.getHeight()) + 13, 1);
            slots[1] = new Bead(x + 18, y + (5 * Beads.images.tile.getHeight()) + 18, 2);
            slots[2] = new Bead(x + 30, y + (5 * Beads.images.tile.getHeight()) + 13, 1);
            int pileY = (5 * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
            leftPile[0] = new Bead(getPileX(0) + getX(), getY() + pileY, 0);
            rightPile[0] = new Bead(getPileX(1) + getX(), getY() + pileY, 0);
            // Second row from the bottom, four tile heights down.
            pileY = (4 * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
            leftPile[1] = new Bead(getPileX(0) + getX(), getY() + pileY, 2);
            rightPile[1] = new Bead(getPileX(1) + getX(), getY() + pileY, 2);
            leftCount = 2;
            rightCount = 2;
        } else if (level == 2) {
            slots[0] = new Bead(x + 6, y + (5 * Beads.images.tile.getHeight()) + 13, 2);
            slots[1] = new Bead(x + 18, y + (5 * Beads.images.tile.getHeight()) + 18, 0);
            slots[2] = new Bead(x + 30, y + (5 * Beads.images.tile.getHeight()) + 13, 2);
            int pileY = (5 * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
            rightPile[0] = new Bead(getPileX(1) + getX(), getY() + pileY, 0);
            rightCount = 1;
            leftCount = 0;
        } else if (level == 3) {
            slots[0] = new Bead(x + 6, y + (5 * Beads.images.tile.getHeight()) + 13, 2);
            slots[1] = new Bead(x + 18, y + (5 * Beads.images.tile.getHeight()) + 18, 1);
            slots[2] = new Bead(x + 30, y + (5 * Beads.images.tile.getHeight()) + 13, 2);
            int pileY = (5 * Beads.images.tile.getHeight()) + ((Beads.images.tile.getHeight() - Beads.images.beadSprites[0][0].getHeight()) / 2);
            leftPile[0] = new Bead(getPileX(0) + getX(), getY() + pileY, 0);
            leftCount = 1;
            rightCount = 0;
        }
    }
}
