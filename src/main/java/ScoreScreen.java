/*
 * Shows and stores a ten-entry high-score table kept sorted from highest to lowest in the parallel
 * names and scores arrays. The constructor reads it from the "score" record store, one record per
 * rank holding a UTF name and an int, and seeds ten placeholder rows when the store is empty.
 * addScore inserts a result and rewrites the records. paint draws the visible rows with a
 * scrollbar, while handleKey shifts scrollY by one font line or returns to the menu on the back
 * key.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class ScoreScreen extends Screen {

   /**
    * Entry 0 is the best and entry 9 the lowest; record i+1 in the store holds entry i.
    */
   private String[] names = new String[10];
   private int[] scores = new int[10];
   private String title = null;
   private int listTop;
   private int listBottom;
   /**
    * Y of the title line: equal to listTop when unscrolled and smaller as the list scrolls down.
    */
   private int scrollY;
   /**
    * Right edge of the score column; half of it centres the placeholder names.
    */
   private int columnRight = 164;
   private RecordStore store;

   public ScoreScreen(Screen back) {
      super(back);
      listTop = 58;
      listBottom = 164;
      scrollY = listTop;
      loadScores();
   }

   public void resetScroll() {
      super.resetScroll();
      scrollY = listTop;
   }

   /**
    * With add true, ten new records are created for an empty store; with false, records 1 to 10
    * are overwritten.
    */
   private void resetScores(boolean add) {
      names[0] = "---";
      scores[0] = 0;
      names[1] = "---";
      scores[1] = 0;
      names[2] = "---";
      scores[2] = 0;
      names[3] = "---";
      scores[3] = 0;
      names[4] = "---";
      scores[4] = 0;
      names[5] = "---";
      scores[5] = 0;
      names[6] = "---";
      scores[6] = 0;
      names[7] = "---";
      scores[7] = 0;
      names[8] = "---";
      scores[8] = 0;
      names[9] = "---";
      scores[9] = 0;
      saveScores(add);
   }

   private void loadScores() {
      RecordStore rs = null;
      int nextPos = 0;
      try {
         rs = RecordStore.openRecordStore("score", true);
         store = rs;
         // The store is closed first so saveScores can reopen it and add records, which in a new
         // store get IDs 1 to 10 as the read loop below expects.
         if (rs.getNumRecords() == 0) {
            rs.closeRecordStore();
            resetScores(true);
            return;
         }
         for (int i = 1; i <= 10; i++) {
            ByteArrayInputStream bais = new ByteArrayInputStream(rs
                     .getRecord(i));
            DataInputStream in = new DataInputStream(bais);
            try {
               names[i - 1] = in.readUTF();
               scores[i - 1] = in.readInt();
            } catch (IOException ioe) {
               ioe.printStackTrace();
            }
         }
         rs.closeRecordStore();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
   }

   private void saveScores(boolean add) {
      RecordStore rs = null;
      try {
         rs = RecordStore.openRecordStore("score", true);
         store = rs;
         for (int i = 1; i <= 10; i++) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeUTF(names[i - 1]);
            out.writeInt(scores[i - 1]);
            out.close();
            if (add)
               rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            else
               rs.setRecord(i, baos.toByteArray(), 0, baos.toByteArray().length);
         }
         rs.closeRecordStore();
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public int getLowestScore() {
      return scores[9];
   }

   /**
    * A score beating slot 9 replaces it and then moves up while it beats the slot above. Example:
    * 50,40,30,20,10,0… plus 45 ends as 50,45,40,30,20,10,0…, and the old last value drops out.
    * Ties place the new entry below equal scores. A score not above the lowest leaves the table
    * unchanged, but it is still saved.
    */
   public void addScore(String name, int score) {
      if (score > scores[9]) {
         scores[9] = score;
         names[9] = name;
      }
      for (int i = 8; i >= 0 && score > scores[i]; i--)
         if (score > scores[i]) {
            scores[i + 1] = scores[i];
            names[i + 1] = names[i];
            scores[i] = score;
            names[i] = name;
         }
      saveScores(false);
   }

   public void handleKey(int keyCode, int action) {
      if (KeyHelper.isBackKey(keyCode)) {
         Beads.canvas.setScreen(Beads.menuScreen);
         return;
      }
      // UP/LEFT raise scrollY by a line only while it is below listTop, so the list cannot pass
      // its unscrolled position. DOWN/RIGHT lower it only while the content bottom is still below
      // listBottom.
      switch (action) {
      case Canvas.UP:
      case Canvas.LEFT:
         if (scrollY < listTop)
            scrollY += KeyHelper.getFont().getHeight();
         break;
      case Canvas.RIGHT:
      case Canvas.DOWN:
         if (scrollY + getContentHeight() > listBottom)
            scrollY -= KeyHelper.getFont().getHeight();
         break;
      default:
         break;
      }
   }

   public void paint(Graphics g) {
      title = "РЕКОРДЫ";
      if (Beads.language.compareTo("en") == 0) {
         title = "Score";
      }
      g.drawImage(Beads.images.background, 0, 0, Graphics.TOP | Graphics.LEFT);
      g
               .drawImage(Beads.images.header, 0, listTop,
                        Graphics.TOP | Graphics.LEFT);
      // The title is drawn only when the list is unscrolled.
      if (scrollY >= listTop)
         Beads.images.pixelFont.drawText(g, title, 88, scrollY, Graphics.TOP
                  | Graphics.HCENTER);

      // Rows start one title line plus 2 pixels below scrollY and are spaced one font line plus 1
      // apart.
      int top = Beads.images.pixelFont.getHeight() + 2;
      int add = 0;
      int inc = KeyHelper.getFont().getHeight();
      g.setFont(KeyHelper.getFont());
      g.setColor(0xffff20);
      for (int i = 0; i < names.length; top += inc + 1, i++) {
         // Drawing stops at the first row whose bottom would reach listBottom, and rows above
         // listTop are skipped.
         if (scrollY + top + inc >= listBottom)
            break;
         if (scrollY + top >= listTop) {
            // Zero-score rows show the placeholder name near the column midpoint and an empty
            // score string.
            if (scores[i] > 0)
               g.drawString(" " + (i + 1) + ". " + names[i], 2, scrollY + top,
                        Graphics.TOP | Graphics.LEFT);
            else {
               String score = names[i];
               g.drawString(" " + (i + 1) + ". ", 2, scrollY + top,
                        Graphics.TOP | Graphics.LEFT);
               g.drawString(score, columnRight / 2 - KeyHelper.getFont().stringWidth("---") / 2, scrollY + top,
                        Graphics.TOP | Graphics.LEFT);
            }

            String swidth = "";
            if (scores[i] > 0)
               swidth = scores[i] + "";
            g
                     .drawString(swidth, columnRight
                              - KeyHelper.getFont().stringWidth(swidth), scrollY + top,
                              Graphics.TOP | Graphics.LEFT);
         }
      }

      g.drawRect(168, listTop, 5, listBottom - listTop);
      // Thumb height is view squared over content, minus 3, and at least 1. Example: view 106 with
      // content 150 gives 11236/150 = 74, minus 3, so 71.
      int height = getViewHeight() * getViewHeight() / getContentHeight()
               - 3;
      if (height == 0)
         height = 1;
      // The offset grows with how far the list is scrolled and is clamped so the thumb stays
      // inside the track.
      int distance = getViewHeight() * (-scrollY + listTop)
               / getContentHeight();
      if (listTop + 2 + distance + height > listBottom - 2)
         distance = (listBottom - listTop) - height - 3;
      g.fillRect(170, listTop + 2 + distance, 2, height);

      if (Beads.language.compareTo("en") == 0)
         g.drawImage(Beads.images.backLabelEn, 176, 220,
                  Graphics.BOTTOM | Graphics.RIGHT);
      else
         g.drawImage(Beads.images.backLabelRu, 176, 220,
                  Graphics.BOTTOM | Graphics.RIGHT);

   }

   /**
    * Title height plus 2, plus (line height + 1) for each of the ten rows, but never less than the
    * view, so the thumb fills the track and DOWN does nothing when every row fits.
    */
   private int getContentHeight() {
      int result = Beads.images.pixelFont.getHeight() + 2
               + (KeyHelper.getFont().getHeight() + 1) * names.length;
      if (result < getViewHeight())
         return getViewHeight();
      return result;
   }

   private int getViewHeight() {
      return listBottom - listTop;
   }
}
