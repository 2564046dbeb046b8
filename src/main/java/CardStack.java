/*
 * Keeps a six-slot vertical stack of beads plus one held bead hovering above it, and animates
 * beads as they join, merge or are knocked off. putCard parks a bead above the stack, and drop()
 * then does one of three things: it pushes the bead into the next free slot, slides it onto a
 * matching top bead to merge, or, for the top-knocking type, sends it flying to clear up to two
 * top beads. updateAnimation must run each frame: it advances beads and finishes a slide or flight
 * once its bead stops moving, and paint draws the same fields. removeAt takes out a bead and
 * closes the gap, merging the neighbours if they match.
 */
import javax.microedition.lcdui.Graphics;

public class CardStack extends Column {
	
	/**
	 * Slot index 0 is the bottom row, and index k is drawn in row cards.length-1-k; indexes 0 to
	 * count-1 are the filled ones.
	 */
	public Bead[] cards = null;
	private int count = 0;
	// bead type that knocks the top beads off the stack
	private int topValue = 8;
	
	/**
	 * While set, this merging bead moves onto sourceCard, the former top bead; once it stops,
	 * updateAnimation applies its multiplier to sourceCard and clears both, so the sliding bead
	 * never enters cards.
	 */
	private Bead sliding = null;
	/**
	 * flying is the top-knocking bead in flight; flyingLeft and flyingRight hold the beads it
	 * removed, which are only drawn, not advanced, and vanish when it stops.
	 */
	private Bead flying = null;
	private Bead flyingLeft = null, flyingRight = null;
	private Bead sourceCard = null;
	
	public CardStack(int x,int y){
		super(x,y);
		
		// The length six is also hard-coded in getCardsAt and removeAt, so those must change with
		// it.
		this.cards = new Bead[6];
		for (int i = 0; i < cards.length; i++){
			cards[i] = null;
		}
	}
	
	public void updateAnimation(){
		if (held != null) held.advance();
		for (int i = 0; i < count; i++){
			cards[i].advance();
		}
		if (sliding != null){
			if (!sliding.isMoving()) {
				sourceCard.applyFactor(sliding.getMultiplier());
				sourceCard = null;
				sliding = null;
			}
			else sliding.advance();
		}
		if (flying != null){
			if (!flying.isMoving()){
				flying = null;
				flyingLeft = null;
				flyingRight = null;
			}
			else flying.advance();
		}			
	}
	public void putCard(Bead card){
		held = card;
		if (held != null) {
			// Centres the bead across the slot and sets it one bead-height above the top row; a
			// slot 40 wide and a bead 30 wide give an offset of (40-30)/2 = 5.
			held.buildPath(x+( (Beads.images.slotImage.getWidth()-Beads.images.beadSprites[0][0].getWidth())/2 ),
				y-Beads.images.beadSprites[0][0].getHeight(), 1);
			// A top-knocking bead waiting above the stack pauses the top bead, and takeBeadLeft
			// resumes it.
			if (held.type == topValue && count > 0) 
				cards[count-1].pause();
		}
	}
	public void insertFromLeft(Bead card){
		putCard(card);
		if (held != null) if (held.type == topValue && count > 0) 
			cards[count-1].pause();
	}
	public void insertFromRight(Bead card){
		putCard(card);
		if (held != null) if (held.type == topValue && count > 0) 
			cards[count-1].pause();
	}

	public Bead takeBeadLeft() {
		if (held == null) return null;
		Bead ret = held;
		// Undoes the pause set in putCard, so a top-knocking bead that moves away no longer
		// freezes the top bead.
		if (held.type == topValue && count > 0) 
			cards[count-1].resume();
		held = null;
		return ret;
	}
	public Bead takeBeadRight(){
		return takeBeadLeft();
	}
	public int getWidth(){
		if (Beads.images.slotImage != null) return Beads.images.slotImage.getWidth();
		return 0;
	}
	

	public void paint(Graphics g) {
	
		
		
		// The held bead is painted first, so slots and stacked beads are drawn over it wherever
		// they overlap.
		if (held != null){
			held.draw(g);
		}
		
		// The first cards.length-1 rows use the slot image and the last row uses the bottom image,
		// stacked by slot height.
		if (Beads.images.slotImage != null)
		for (int i = 0; i < cards.length-1; i++){	
			g.drawImage(Beads.images.slotImage, x, y+i*Beads.images.slotImage.getHeight(), Graphics.LEFT | Graphics.TOP);

    	}
		if (Beads.images.bottomImage != null)
			g.drawImage(Beads.images.bottomImage, x,
				y+(cards.length-1)*Beads.images.slotImage.getHeight(), Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < cards.length; i++){	
			if (cards[i] != null)
				cards[i].draw(g);
    	}
		if (sliding != null){
			sliding.draw(g);	
		}
		if (flying != null){	
			flying.draw(g);	
		}
		if (flyingLeft != null){	
			flyingLeft.draw(g);	
		}
		if (flyingRight != null){	
			flyingRight.draw(g);	
		}

	}

	public boolean drop() {
		// With nothing held there is nothing to place, and the drop still counts as done.
		if (held==null) return true;
		// Types up to 7 and type 20 are ordinary beads; a merge needs the same type and both
		// states at most 2 or both above 2.
		if (held.type <= 7 || held.type == 20 ){
			if (count > 0 && ( (held.state <= 2 && cards[count-1].state <= 2) ||
					(held.state > 2 && cards[count-1].state > 2) ) &&
				held.getType() == cards[count-1].getType()){
			
				sliding = held;
				sourceCard = cards[count-1];
				held = null;
					
				// Targets the top bead's row, cards.length-count, so the held bead slides onto it
				// rather than into a free slot.
				int xv = (Beads.images.slotImage.getWidth()-Beads.images.beadSprites[0][0].getWidth())/2;
				int yv = (cards.length-count)*Beads.images.slotImage.getHeight() +
						(Beads.images.slotImage.getHeight()-Beads.images.beadSprites[0][0].getHeight())/2;
				sliding.buildPath(x + xv, y + yv, cards.length-count+1);

				return true;
			}
			else if (count < cards.length) {
				// Raising count first makes cards.length-count the new top row: on an empty stack
				// count becomes 1 and the bead goes to row 5, the bottom.
				count++;

				int xv = (Beads.images.slotImage.getWidth()-Beads.images.beadSprites[0][0].getWidth())/2;
				int yv = (cards.length-count)*Beads.images.slotImage.getHeight() +
						(Beads.images.slotImage.getHeight()-Beads.images.beadSprites[0][0].getHeight())/2;
				held.buildPath(x + xv, y + yv, cards.length-count+1);
				cards[count-1] = held;
				held = null;
				
				return true;
			
			}
			else return false;
		}
		else if (held.type == topValue){
			// Up to two top beads are cleared: with count 3, cards[2] and cards[1] fly off and
			// count drops to 1; with count 1, only cards[0] goes and the second decrement is
			// skipped.
			if (count > 0) {
				
				flying = held;
				flyingLeft = cards[count-1];
				
				if (count > 1){
					flyingLeft = cards[count-1];
					flyingRight = cards[count-2];
					cards[count-1] = null;
					cards[count-2] = null;
				}
				else{
					flyingLeft = cards[count-1];
					cards[count-1] = null;
				}
				held = null;
			
				int xv = (Beads.images.slotImage.getWidth()-Beads.images.bonusSprite.getWidth())/2;
				int yv = (cards.length-count)*Beads.images.slotImage.getHeight() +
						(Beads.images.slotImage.getHeight()-Beads.images.bonusSprite.getHeight())/2;
				// The path is built before count shrinks, so it aims at the old top bead's row.
				flying.buildPath(x + xv, y + yv, cards.length-count+1);
				count--;

				if (count > 0) count--;

			}
			else {

				// On an empty stack the bead flies to row cards.length-count-1 = 5, removes
				// nothing and is discarded when it stops moving.
				flying = held;


				int xv = (Beads.images.slotImage.getWidth()-Beads.images.bonusSprite.getWidth())/2;
				int yv = (cards.length-count-1)*Beads.images.slotImage.getHeight() +
						(Beads.images.slotImage.getHeight()-Beads.images.bonusSprite.getHeight())/2;
				held = null;
				flying.buildPath(x + xv, y + yv, cards.length-count+1);

			}
			return true;
		}
		// Any other bead type is refused and stays held.
		return false;
	}
	public Bead[] getCardsAt(int i) {
		// i is a slot index with 0 at the bottom; an empty slot yields a one-element array holding
		// null.
		if (i < 0 || i >= 6) return null;
		Bead[] ret = new Bead[1];
		ret[0] = cards[i];
		return ret;
	}
	public int getCellCount() {
		return 1;
	}
	public void removeAt(int i) {
		// Only filled slots can be removed, and a bead that is active or still moving is left in
		// place.
		if (i < 0 || i >= count) return;
		if (cards[i].isActive() || cards[i].isMoving()) return;
		// The old array is kept as tmp and a fresh one is filled from it, so beads can be
		// re-indexed without overwriting ones not yet copied.
		Bead[] tmp = cards;
		cards = new Bead[6];
		for (int j = 0; j < i; j++){
			cards[j] = tmp[j];
		}
		// Removing the bottom bead shifts every bead above it down one slot and animates each to
		// row cards.length-j, the row for new index j-1.
		if (i == 0) {
			for (int j = i + 1; j < count; j++){
				
				
				int xv = (Beads.images.slotImage.getWidth()-Beads.images.beadSprites[0][0].getWidth())/2;
				int yv = (cards.length-j)*Beads.images.slotImage.getHeight() +
						(Beads.images.slotImage.getHeight()-Beads.images.beadSprites[0][0].getHeight())/2;
				cards[j-1] = tmp[j];
				cards[j-1].buildPath(x + xv, y + yv, 3);
				
			}
			count--;
			return;
		}
		if (i + 1 < count){
			if ( (tmp[i+1].state <= 2 && tmp[i-1].state <= 2)
				||  (tmp[i+1].state > 2 && tmp[i-1].state > 2) ){	

				// When both neighbours of i match, they merge: tmp[i+1] takes slot i-1 and the
				// lower neighbour is dropped. For example, with 4 beads and i=1, cards[0]=tmp[2],
				// cards[1]=tmp[3] and count becomes 2.
				if (tmp[i-1].type == tmp[i+1].type){

			
					// The surviving bead takes the dropped one's multiplier and the sum of both
					// cooldowns, so 3 and 5 give 8.
					int cd = tmp[i-1].getCooldown() + tmp[i+1].getCooldown();
					int mult = tmp[i-1].getMultiplier();		
					for (int j = i + 1; j < count; j++){
						int xv = (Beads.images.slotImage.getWidth()-Beads.images.beadSprites[0][0].getWidth())/2;
						int yv = (cards.length-j+1)*Beads.images.slotImage.getHeight() +
								(Beads.images.slotImage.getHeight()-Beads.images.beadSprites[0][0].getHeight())/2;
						cards[j-2] = tmp[j];
						cards[j-2].buildPath(x + xv, y + yv, 3);
					}
					cards[i-1].applyFactor(mult);
					cards[i-1].setCooldown(cd);
					count -= 2;
					return;
				}
			}

		

			// Without a merge, the beads above i move down one slot; if i is the top slot the loop
			// runs zero times and the bead is simply dropped.
			for (int j = i + 1; j < count; j++){

				int xv = (Beads.images.slotImage.getWidth()-Beads.images.beadSprites[0][0].getWidth())/2;
				int yv = (cards.length-j)*Beads.images.slotImage.getHeight() +
						(Beads.images.slotImage.getHeight()-Beads.images.beadSprites[0][0].getHeight())/2;
				cards[j-1] = tmp[j];
				cards[j-1].buildPath(x + xv, y + yv, 3);
				
			}	
		}
		
		count--;
	}
	public void reset() {	
			for (int i = 0; i < cards.length; i++) {
			
		
			int xv = (Beads.images.slotImage.getWidth()-Beads.images.beadSprites[0][0].getWidth())/2;
			// Row cards.length-i-1 puts index 0 at the bottom, matching drop and removeAt.
			int yv = (cards.length-i-1)*Beads.images.slotImage.getHeight() +
					(Beads.images.slotImage.getHeight()-Beads.images.beadSprites[0][0].getHeight())/2;
			
			// Every slot gets a fresh bead, leaving the stack full.
			cards[i] = new Bead(xv+getX(), yv+getY(), 1);
			count = cards.length;
			
		
		}
	}
	/**
	 * This deals a single bead into the bottom slot; the pattern argument is not used.
	 */
	public void fillPattern(int pattern){
		
	
		int xv = (Beads.images.slotImage.getWidth()-Beads.images.beadSprites[0][0].getWidth())/2;
		int yv = (cards.length-1)*Beads.images.slotImage.getHeight() +
				(Beads.images.slotImage.getHeight()-Beads.images.beadSprites[0][0].getHeight())/2;
		
		cards[0] =  new Bead(xv+getX(), yv+getY(), 0);			
		count = 1;
		

	}
	
}
