/*
 * A single game piece that holds its position, type and a small state machine deciding whether it
 * reports a cooldown or a score multiplier, and that walks along a precomputed list of pixel
 * positions. buildPath fills pathXs/pathYs and sets moving, then each advance call copies one
 * entry into posX/posY until the list is used up and dropped. States 0 to 2 are ordinary, with 2
 * meaning paused, and states 3 and 4 are powered. draw picks sprites from Beads.images by type,
 * state and multiplier.
 */
import javax.microedition.lcdui.Graphics;

public class Bead {

   /**
    * Index of the next path entry advance will copy; reset to 0 when a new path starts or the
    * current one ends.
    */
   public int pathIndex = 0;
   public int[] pathXs = null;
   public int[] pathYs = null;

   public boolean moving = false;
   private boolean active = true;

   public int posX, posY;
   public int state;
   /**
    * State that resume restores, written by pause and, while paused, by applyFactor.
    */
   private int savedState;

   public int type;

   /**
    * Starts at 100, grows by 100 per applyFactor in ordinary states and is zeroed on entering
    * state 3 or 4.
    */
   private int cooldown = 100;
   private int multiplier = 1;

   public Bead(int posX, int posY, int type) {
      this.posX = posX;
      this.posY = posY;
      this.type = type;
      this.state = 0;
   }

   /**
    * beadLevel is capped at 7 before Beads.pickType chooses the type; state keeps its default of
    * 0.
    */
   public Bead(int posX, int posY, int beadLevel, boolean random) {
      if (beadLevel > 7)
         beadLevel = 7;
      this.posX = posX;
      this.posY = posY;
      this.type = Beads.pickType(beadLevel);
   }

   /**
    * Only 3 and 4 zero the cooldown and set a base multiplier of 2 or 3; any other value changes
    * state alone.
    */
   public void setState(int state) {
      this.state = state;
      if (this.state == 3) {
         multiplier = 2;
         cooldown = 0;
      }
      if (this.state == 4) {
         multiplier = 3;
         cooldown = 0;
      }
   }

   /**
    * An ordinary bead moves to state 1, or makes 1 the state resume returns to if paused, and
    * gains 100 cooldown. A powered bead compounds its multiplier instead: base 2 with factor 3
    * gives 6, which draw shows with its own badge.
    */
   public void applyFactor(int factor) {
      if (state <= 2) {
         if (state == 2)
            savedState = 1;
         else
            state = 1;
         cooldown += 100;
      } else
         multiplier *= factor;
   }

   public void pause() {
      if (state <= 2) {
         // Pausing an already paused bead keeps the first savedState, so resume never returns to
         // 2.
         if (state != 2)
            savedState = state;
         state = 2;
      }
   }

   public void resume() {
      if (state <= 2) {
         state = savedState;
      }
   }

   public int getCooldown() {
      if (state <= 2)
         return cooldown;
      return 0;
   }

   public int getMultiplier() {
      if (state <= 2)
         return 1;
      return multiplier;
   }

   public void setCooldown(int cooldown) {
      this.cooldown = cooldown;
   }

   public boolean isActive() {
      return active;
   }

   public boolean isMoving() {
      return moving;
   }

   public void deactivate() {
      active = false;
   }

   /**
    * Adds time steps towards (x,y) using integer steps, so the last entry is set to the exact
    * target; time must be at least 1, since 0 divides by zero. Example: from x 10 to 30 with time
    * 4 gives 15, 20, 25, 30.
    */
   public void buildPath(int x, int y, int time) {
      if (moving) {
         // While moving, the new segment starts from the current path's last point rather than
         // posX/posY, so queued moves chain.
         int dx = (x - pathXs[pathXs.length - 1]) / time;
         int dy = (y - pathYs[pathYs.length - 1]) / time;
         int[] oldXs = pathXs;
         int[] oldYs = pathYs;
         pathXs = new int[oldXs.length + time];
         pathYs = new int[oldYs.length + time];
         for (int i = 0; i < pathXs.length; i++) {
            pathXs[i] = -1;
            pathYs[i] = -1;
         }
         for (int i = 0; i < oldXs.length; i++) {
            pathXs[i] = oldXs[i];
            pathYs[i] = oldYs[i];
         }
         for (int i = 1; i < time; i++) {
            pathXs[(oldXs.length + i) - 1] = pathXs[oldXs.length - 1] + i * dx;
            pathYs[(oldYs.length + i) - 1] = pathYs[oldYs.length - 1] + i * dy;
         }
         pathXs[pathXs.length - 1] = x;
         pathYs[pathYs.length - 1] = y;
      } else {
         int dx = (x - posX) / time;
         int dy = (y - posY) / time;
         pathIndex = 0;
         pathXs = new int[time];
         pathYs = new int[time];
         for (int i = 1; i < time; i++) {
            pathXs[i - 1] = posX + i * dx;
            pathYs[i - 1] = posY + i * dy;
         }
         pathXs[time - 1] = x;
         pathYs[time - 1] = y;
         moving = true;
      }
   }

   /**
    * A path of n entries needs n+1 calls: the call after the last entry clears it and stops
    * moving.
    */
   public void advance() {
      if (moving) {
         if (pathIndex <= pathXs.length - 1) {
            posX = pathXs[pathIndex];
            posY = pathYs[pathIndex];
            pathIndex++;
         } else {
            pathIndex = 0;
            pathXs = null;
            pathYs = null;
            moving = false;
         }
      }
   }

   public void draw(Graphics g) {
      // Types 0 to 7 use the bead sheet; above 7 only 8 and 20 draw anything, and negative types
      // draw nothing.
      if (type <= 7) {
         if (Beads.images.beadSprites != null && type >= 0
                  && type < Beads.images.beadSprites.length) {
            if (state <= 2)
                     Beads.images.beadSprites[type][state].draw(g, posX, posY,
                              Graphics.TOP | Graphics.LEFT);
            else {
               Beads.images.beadSprites[type][3].draw(g, posX, posY,
                        Graphics.TOP | Graphics.LEFT);
               // Badge by multiplier: 2, 3, 4 map to 0 to 2, 6 to 3, 8 to 4, 9 to 5, and any other
               // powered value to 6, drawn at an offset of (3,2).
               switch (multiplier) {
               case 2:
               case 3:
               case 4:
                  Beads.images.powerSprites[multiplier - 2].draw(g, posX + 3,
                           posY + 2, Graphics.TOP | Graphics.LEFT);
                  break;
               case 6:
                  Beads.images.powerSprites[3].draw(g, posX + 3, posY + 2,
                           Graphics.TOP | Graphics.LEFT);
                  break;
               case 8:
                  Beads.images.powerSprites[4].draw(g, posX + 3, posY + 2,
                           Graphics.TOP | Graphics.LEFT);
                  break;
               case 9:
                  Beads.images.powerSprites[5].draw(g, posX + 3, posY + 2,
                           Graphics.TOP | Graphics.LEFT);
                  break;
               default:
                  Beads.images.powerSprites[6].draw(g, posX + 3, posY + 2,
                           Graphics.TOP | Graphics.LEFT);
                  break;
               }
            }
         }
      } else {
         if (type == 8)
            Beads.images.bonusSprite.draw(g, posX, posY, Graphics.TOP
                     | Graphics.LEFT);
         if (type == 20)
            Beads.images.blockerSprite.draw(g, posX, posY, Graphics.TOP
                     | Graphics.LEFT);
      }
   }

   public int getType() {
      return type;
   }

   public void setPosX(int posX) {
      this.posX = posX;
   }

   public void setPosY(int posY) {
      this.posY = posY;
   }
}
