/*
 * Shows a scrollable page of text under a title, with a scrollbar at the right edge; the text is
 * loaded from a named resource or passed in as lines. The constructors wrap the source lines once
 * with wrapText, which also rewrites inline #name# tags into three-character codes such as #01.
 * paint then walks the wrapped rows, drawing characters with the system font and replacing each
 * code with a game sprite. handleKey moves scrollY by one font height within limits that depend on
 * contentHeight, whose lineHeight term is set in paint, so the scroll limits rely on a paint
 * having already happened.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextScreen extends Screen {
    /**
     * Source lines before wrapping.
     */
    private String[] lines;
    /**
     * Rows actually drawn, produced by wrapText.
     */
    private String[] wrappedLines = null;
    private String title = null;
    /**
     * When true, each row is horizontally centered within textWidth.
     */
    public boolean centered = false;

    /**
     * Vertical text area in pixels; with the constructor values viewHeight is 164 - 58 = 106.
     */
    private int topY, bottomY, textWidth;
    /**
     * scrollY is the top of the content: it equals topY when unscrolled and decreases as the user
     * scrolls down. lineHeight is computed in paint.
     */
    private int scrollY, lineHeight;

    public TextScreen(Screen parent, String fileName, String title) {
        super(parent);

        lines = TextLoader.readLines(Beads.getInstance(), fileName);
        wrappedLines = wrapText(lines, KeyHelper.getFont(), 116);
        // The 164-pixel result is the one kept, matching textWidth.
        wrappedLines = wrapText(lines, KeyHelper.getFont(), 164);

        topY = 58;
        bottomY = 164;
        textWidth = 164;
        this.title = title;

        // Start unscrolled, with the title at the top of the text area.
        scrollY = topY;
    }

    public TextScreen(Screen parent, String[] lines, String title) {
        super(parent);

        this.lines = lines;
        wrappedLines = wrapText(this.lines, KeyHelper.getFont(), 116);
        // As in the file constructor, the 164-pixel wrap is the one kept.
        wrappedLines = wrapText(this.lines, KeyHelper.getFont(), 164);

        topY = 58;
        bottomY = 164;
        textWidth = 164;
        this.title = title;

        scrollY = topY;
    }

    public void handleKey(int key, int action) {
        // Handle special keys
        if (KeyHelper.isBackKey(key)) {
            Beads.canvas.setScreen(getParent());
            return;
        }

        switch (action) {
        case Canvas.UP:
        case Canvas.LEFT:
            // Each step is one font height. Scrolling up continues only while the content top is
            // above topY, and scrolling down only while the content bottom lies below bottomY.
            if (scrollY < topY) {
                scrollY += KeyHelper.getFont().getHeight();
            }
            break;
        case Canvas.DOWN:
        case Canvas.RIGHT:
            if (scrollY + contentHeight() > bottomY) {
                scrollY -= KeyHelper.getFont().getHeight();
            }
            break;
        }
    }

    public void paint(Graphics g) {
        int startX = 0;

        // Draw background
        g.drawImage(Beads.images.background, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Draw header
        g.drawImage(Beads.images.header, 0, 58, Graphics.TOP | Graphics.LEFT);

        // The title is shown only while unscrolled; once scrolled it disappears instead of
        // scrolling off.
        if (scrollY >= topY) {
            Beads.images.pixelFont.drawText(g, title, 88, scrollY, Graphics.TOP | Graphics.HCENTER);
        }

        // The first row starts below the title, at the pixel font height plus two pixels.
        int lineOffset = Beads.images.pixelFont.getHeight() + 2;
        int row;

        // Rows are as tall as the larger of the bonus sprite and the font, so inline sprites do
        // not overlap the next row.
        if (Beads.images.bonusSprite.getHeight() > KeyHelper.getFont().getHeight()) {
            lineHeight = Beads.images.bonusSprite.getHeight();
        } else {
            lineHeight = KeyHelper.getFont().getHeight();
        }

        g.setFont(KeyHelper.getFont());
        g.setColor(255, 255, 32);
        // Each row advances lineOffset by lineHeight plus one. The loop stops at the first row
        // whose bottom would reach bottomY, and rows whose top is still above topY are skipped but
        // still advance the offset.
        for (row = 0; row < wrappedLines.length && scrollY + lineOffset + lineHeight < bottomY; lineOffset += lineHeight + 1, row++) // Make sure this line will be visible before trying to render it
        {
            int col;

            // Don't draw off of the top region when scrolling
            if (scrollY + lineOffset < topY) {
                // Advance the line offset until we can start drawing lines
                continue;
            }

            // Center this line if necessary
            startX = 0;
            if (centered) {
                // Centering uses the row's string width, which counts the three code characters as
                // text even though sprites replace them when drawn.
                startX = (textWidth - KeyHelper.getFont().stringWidth(wrappedLines[row])) / 2;
            }

            for (col = 0; col < wrappedLines[row].length(); col++) {
                if (wrappedLines[row].charAt(col) == '#') {
                    // Codes are the three-character forms wrapText writes. Each known code draws a
                    // sprite, advances startX by its width and skips the code's two digits.
                    String command = wrappedLines[row].substring(col, col + 3);
                    if (command.equals("#XX")) {
                        col += 2;
                    } else if (command.equals("#01")) // Red
                    {
                        Beads.images.beadSprites[5][0].draw(g, 2 + startX, scrollY + lineOffset + KeyHelper.getFont().getHeight()
                                / 2, Graphics.LEFT | Graphics.VCENTER);
                        startX += Beads.images.beadSprites[5][0].getWidth();
                        col += 2;
                    } else if (command.equals("#02")) // Blue Smiley
                    {
                        Beads.images.beadSprites[1][1].draw(g, 2 + startX, scrollY + lineOffset + KeyHelper.getFont().getHeight()
                                / 2, Graphics.LEFT | Graphics.VCENTER);
                        startX += Beads.images.beadSprites[1][1].getWidth();
                        col += 2;
                    } else if (command.equals("#03")) // Orange Scared
                    {
                        Beads.images.beadSprites[4][2].draw(g, 2 + startX, scrollY + lineOffset + KeyHelper.getFont().getHeight()
                                / 2, Graphics.LEFT | Graphics.VCENTER);
                        startX += Beads.images.beadSprites[4][2].getWidth();
                        col += 2;
                    } else if (command.equals("#04")) // Cyan, nothing is drawn
                    {
                        col += 2;
                    } else if (command.equals("#05")) // Yellow
                    {
                        // The yellow code stacks a power sprite three pixels in from the bead's
                        // left edge, but only the bead's width advances the text.
                        Beads.images.beadSprites[6][3].draw(g, 2 + startX, scrollY + lineOffset + KeyHelper.getFont().getHeight()
                                / 2, Graphics.LEFT | Graphics.VCENTER);
                        Beads.images.powerSprites[2].draw(g, 2 + startX + 3, scrollY + lineOffset + KeyHelper.getFont()
                                .getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
                        startX += Beads.images.beadSprites[6][3].getWidth();
                        col += 2;
                    } else if (command.equals("#06")) // Bomb
                    {
                        Beads.images.bonusSprite.draw(g, 2 + startX, scrollY + lineOffset + KeyHelper.getFont().getHeight() / 2,
                                Graphics.LEFT | Graphics.VCENTER);
                        startX += Beads.images.bonusSprite.getWidth();
                        col += 2;
                    } else if (command.equals("#07")) // Black bomb
                    {
                        Beads.images.blockerSprite.draw(g, 2 + startX, scrollY + lineOffset + KeyHelper.getFont().getHeight() / 2,
                                Graphics.LEFT | Graphics.VCENTER);
                        startX += Beads.images.blockerSprite.getWidth();
                        col += 2;
                    }
                    // continue skips the charWidth step below, so a code adds only its sprite
                    // width, and #XX or #04 add nothing.
                    continue;
                } else {
                    // Text starts two pixels in from the left edge.
                    g.drawChar(wrappedLines[row].charAt(col), 2 + startX, scrollY + lineOffset,
                            Graphics.TOP | Graphics.LEFT);
                }
                startX += KeyHelper.getFont().charWidth(wrappedLines[row].charAt(col));
            }
        }

        // Scrollbar frame from topY to bottomY at the right edge; the thumb is drawn inside it.
        g.drawRect(168, topY, 5, bottomY - topY);

        // Thumb height scales with the visible share of the content: viewHeight squared over
        // contentHeight, minus 3. With a 106-pixel view and 212 pixels of content it is 53 - 3 =
        // 50, with a minimum of 1. contentHeight is never below viewHeight, so the ratio is at
        // most one.
        int height = viewHeight() * viewHeight() / contentHeight() - 3;
        if (height <= 0) {
            height = 1;
        }

        // The thumb offset is the scrolled distance scaled by view over content: having scrolled
        // 50 pixels of 212 gives 106 * 50 / 212 = 25. The clamp keeps the thumb from running past
        // the bottom of the frame.
        int y = viewHeight() * (-scrollY + topY) / contentHeight();
        if (topY + 2 + y + height > bottomY - 2) {
            y = bottomY - topY - height - 3;
        }

        g.fillRect(170, topY + 2 + y, 2, height);

        // Draw command labels
        // Right command label
        if (Beads.language.compareTo("en") == 0) {
            g.drawImage(Beads.images.backLabelEn, 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            g.drawImage(Beads.images.backLabelRu, 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Splits each source line into rows that fit wrapWidth pixels in font f. A row ends at a '|',
     * at the last space that still fits, or, for a run with no space, at the widest character
     * prefix that fits. Tags written as #name# are replaced in place by three-character codes
     * before measuring, so widths are taken on the codes. A source line of zero length adds no
     * rows.
     */
    private String[] wrapText(String[] sourceLines, Font f, int wrapWidth) {
        Vector wrappedLines = new Vector();
        int sourceRow;
        int fromCol = 0, toCol = 0;
        int lastWordIndex = -1;
        String lastWord = null;
        int lastWordWidth = 0, fittingWidth = 0;

        // Process each line
        for (sourceRow = 0; sourceRow < sourceLines.length; sourceRow++) {
            int lastSpaceIndex2 = 0;
            // fromCol2 is where the current row starts within subLine, and space is the last break
            // point found, -1 when there is none.
            int fromCol2 = 0;
            int space = -1;
            String lastWord2 = null;
            int lastWordWidth2 = 0;
            int fittingWidth2 = 0;
            String subLine = sourceLines[sourceRow];

            // Process each column in this line
            for (fromCol = 0; fromCol < subLine.length(); fromCol++) {
                String potentialWord;
                int potentialWidth;
                int offset = 0;

                // Replace a command tag with its three-character code
                if (subLine.charAt(fromCol) == '#') {
                    // lastCol scans to the closing '#', or stops at the second-to-last character
                    // if there is none. The tag text and its closing '#' are replaced by a code,
                    // and unknown names become #XX: for example, 'a #bomb# b' becomes 'a #06 b'.
                    int lastCol = fromCol + 1;
                    while (lastCol < subLine.length() - 1 && subLine.charAt(lastCol) != '#') {
                        lastCol++;
                    }

                    if (subLine.substring(fromCol, lastCol).equals("#ball_red")) {
                        subLine = subLine.substring(0, fromCol) + "#01"
                                + subLine.substring(lastCol + 1, subLine.length());
                    } else if (subLine.substring(fromCol, lastCol).equals("#ball_blue_smile")) {
                        subLine = subLine.substring(0, fromCol) + "#02"
                                + subLine.substring(lastCol + 1, subLine.length());
                    } else if (subLine.substring(fromCol, lastCol).equals("#ball_orange_scary")) {
                        subLine = subLine.substring(0, fromCol) + "#03"
                                + subLine.substring(lastCol + 1, subLine.length());
                    } else if (subLine.substring(fromCol, lastCol).equals("#2_cyan")) {
                        subLine = subLine.substring(0, fromCol) + "#04"
                                + subLine.substring(lastCol + 1, subLine.length());
                    } else if (subLine.substring(fromCol, lastCol).equals("#3_yellow")) {
                        subLine = subLine.substring(0, fromCol) + "#05"
                                + subLine.substring(lastCol + 1, subLine.length());
                    } else if (subLine.substring(fromCol, lastCol).equals("#bomb")) {
                        subLine = subLine.substring(0, fromCol) + "#06"
                                + subLine.substring(lastCol + 1, subLine.length());
                    } else if (subLine.substring(fromCol, lastCol).equals("#black_bomb")) {
                        subLine = subLine.substring(0, fromCol) + "#07"
                                + subLine.substring(lastCol + 1, subLine.length());
                    } else {
                        subLine = subLine.substring(0, fromCol) + "#XX"
                                + subLine.substring(lastCol + 1, subLine.length());
                    }

                    // Moves fromCol onto the code's last character so scanning resumes after the
                    // code.
                    fromCol += 2;
                }

                // Search for the word separators (spaces, pipe symbols, etc)
                if (subLine.charAt(fromCol) == ' ' || subLine.charAt(fromCol) == '|'
                        || fromCol == subLine.length() - 1) {
                    // The line's last character counts as a separator, and offset 1 includes it in
                    // the candidate row. Each branch below then emits the remainder, so the line's
                    // tail is not lost.
                    if (fromCol == subLine.length() - 1) {
                        offset = 1;
                    }

                    // The candidate row runs from the current row start up to, but not including,
                    // the separator.
                    potentialWord = subLine.substring(fromCol2, fromCol + offset);
                    potentialWidth = f.stringWidth(potentialWord);

                    // Exact match with our threshold width or a pipe, make sure this is considered the end of the line
                    if (potentialWidth == wrapWidth || subLine.charAt(fromCol) == '|') {
                        wrappedLines.addElement(potentialWord);
                        fromCol2 = fromCol + 1;
                        space = -1;
                    }
                    // Word doesn't take us over the threshold width yet, consider this our current line and advance the index
                    else if (potentialWidth < wrapWidth) {
                        if (offset == 1) {
                            wrappedLines.addElement(potentialWord);
                        }

                        // Remember this separator as the latest break point; the row keeps growing
                        // until a later word overflows.
                        space = fromCol;
                    }
                    // We've apparently taken over the length of our wrap point
                    else if (potentialWidth > wrapWidth) {
                        // We haven't found an appropriate wrapping point
                        if (space == -1) {
                            // With no break point, the run is cut character by character at the
                            // widest prefix that fits, or before a tag's code that it would split.
                            int wordStart = fromCol2;
                            int wordEnd;

                            // Section the line up into strings that take up the entire width
                            for (wordEnd = fromCol2; wordEnd < fromCol + offset; wordEnd++) {
                                // When the prefix ending at wordEnd overflows, the row is cut
                                // before wordEnd, or at a '#' one or two characters earlier so the
                                // code moves whole to the next row. With 8-pixel characters and
                                // wrapWidth 164, the 21st character makes 168 pixels, so the first
                                // 20 form a row.
                                if (f.substringWidth(subLine, fromCol2, wordEnd - fromCol2 + 1) > wrapWidth) {
                                    int cut = subLine.lastIndexOf('#', wordEnd - 1);
                                    cut = cut > wordEnd - 3 ? cut : wordEnd;
                                    wrappedLines.addElement(subLine.substring(fromCol2, cut));
                                    fromCol2 = cut;
                                }
                            }

                            // At the line's end, the rest of the run from the last cut becomes the
                            // final row.
                            if (offset == 1) {
                                wrappedLines.addElement(subLine.substring(fromCol2, wordEnd));
                            }

                            // The overflowing separator becomes the break point for the text that
                            // follows.
                            space = fromCol;
                        }
                        // We found a spot to wrap around in the middle of some text, so wrap around it
                        else {
                            // Closes the row at the previous break point and restarts just after
                            // it; the separator just reached becomes the new break point. For
                            // example, if 'aaa bbb' fits but 'aaa bbb ccc' ending a line is too
                            // wide, 'aaa bbb' and then 'ccc' are emitted.
                            wrappedLines.addElement(subLine.substring(fromCol2, space));
                            fromCol2 = space + 1;

                            space = fromCol;

                            if (offset == 1) {
                                wrappedLines.addElement(subLine.substring(fromCol2, fromCol + 1));
                            }
                        }
                    }
                }
            }
        }

        // Vector.copyInto fills an array sized to the row count.
        String[] lines = new String[wrappedLines.size()];
        wrappedLines.copyInto(lines);
        return lines;
    }

    private int contentHeight() {
        // Title height plus two, then lineHeight plus one per row, matching the spacing paint
        // uses. It is never less than viewHeight, which keeps the scrollbar division positive and
        // stops text shorter than the view from scrolling.
        int height = Beads.images.pixelFont.getHeight() + 2 + wrappedLines.length * (lineHeight + 1);
        if (height < viewHeight()) {
            return viewHeight();
        } else {
            return height;
        }
    }

    /**
     * Height of the text area, 106 pixels with topY 58 and bottomY 164.
     */
    private int viewHeight() {
        return bottomY - topY;
    }
}
