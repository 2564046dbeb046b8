/*
 * Joins a side pile and a centre stack into one column, with the stack centred over the pile's
 * width. A single held bead moves between three positions: the pile's left side, the stack and the
 * pile's right side. mode records the position. takeBeadLeft and takeBeadRight step the bead one
 * position over and return it only when it leaves past an edge, while putCard and drop go to
 * whichever part mode names. Animation, painting and removal are forwarded to both parts.
 */
import javax.microedition.lcdui.Graphics;

public class CompoundPile extends Column  {

	private PileBoard sidePile = null;
	private CardStack centerStack = null;
	private int mode = 0;//0 = left of side pile, 1 = center stack, 2 = right of side pile
	
	public CompoundPile(int x,int y, int dnum){
		super(x,y);
		sidePile = new PileBoard(x,y,dnum);
		// This offset centres the stack over the side pile, and setX recomputes it.
		int xv = (sidePile.getWidth() - Beads.images.slotImage.getWidth())/2;
		
		centerStack = new CardStack(x+xv,y);
	}

	public Bead[] getCardsAt(int index){
		if (index < 0 || index >= 6) return null;
		// Each row has three cells: the pile's first entry, the stack's bead, then the pile's
		// second entry.
		Bead[] ret = new Bead[3];
		Bead[] pair = sidePile.getCardsAt(index);
		Bead[] top = centerStack.getCardsAt(index);
		ret[0] = pair[0];
		ret[1] = top[0];
		ret[2] = pair[1];
		return ret;
	}
	public int getCellCount() {
		return 3;
	}
	public void removeAt(int i) {
		sidePile.removeAt(i);
		centerStack.removeAt(i);
	}
	public void updateAnimation() {
		sidePile.updateAnimation();
		centerStack.updateAnimation();
	}  
	public void setX(int x){
		super.setX(x);
		int xv = 0;
		if (sidePile!= null) {
			sidePile.setX(x);
			xv = (sidePile.getWidth() - Beads.images.slotImage.getWidth())/2;
		}
		if (centerStack!= null) centerStack.setX(xv+x);	
	}
	public void setY(int y){
		super.setY(y);
		if (sidePile!= null) sidePile.setY(y);
		if (centerStack!= null) centerStack.setY(y);	
	}
	
	public void putCard(Bead card) {
		held = card;
		
		switch(mode){
		case 0:
			//glued to sidepile
			sidePile.insertFromLeft(card);
			break;
		case 1:
			//glued to centerstack
			centerStack.putCard(card);
			break;
		case 2:
			//glued to sidepile
			sidePile.insertFromRight(card);
			break;
		}
	}

	public void insertFromLeft(Bead card){
		held = card;
		mode = 0;
		sidePile.insertFromLeft(card);
	}
	public void insertFromRight(Bead card){
		held = card;
		mode = 2;
		sidePile.insertFromRight(card);
	}
	/**
	 * Stepping left from mode 0 hands the bead out and clears held; from modes 1 or 2 it moves one
	 * position left within this column, and null means it has not left.
	 */
	public Bead takeBeadLeft() {
		if (mode == 0){
			Bead temp = sidePile.takeBeadLeft();
			held = null;
			return temp;			
		}
		else if(mode == 1){
			//glue to side pile
			mode = 0;
			// Taking the bead from the stack first lets the stack resume a top bead it paused for
			// this bead.
			sidePile.insertFromLeft(centerStack.takeBeadLeft());
			return null;
		}
		else if(mode == 2){
			//glue to centerstack
			mode = 1;
			// Entering the stack pauses its top bead if this is a top-knocking bead.
			centerStack.insertFromRight(sidePile.takeBeadRight());
			return null;
		}
		return null;
	}
	
	
	/**
	 * Mirror of takeBeadLeft, stepping right; the bead is returned only when it leaves from the right
	 * side.
	 */
	public Bead takeBeadRight() {
		if (mode == 2){
			Bead temp = sidePile.takeBeadRight();
			held = null;
			return temp;			
		}
		else if(mode == 1){
			//glue to side pile
			mode = 2;
			sidePile.insertFromRight(centerStack.takeBeadRight());
			return null;
		}
		else if(mode == 0){
			//glue to centerstack
			mode = 1;
			centerStack.insertFromLeft(sidePile.takeBeadLeft());
			return null;
		}
		return null;
	}
	
	public int getWidth(){
		return sidePile.getWidth();
	}
	public void paint(Graphics g) {
		sidePile.paint(g);
		centerStack.paint(g);
	}
	public boolean drop() {
		// The drop goes to the part holding the bead, so mode must match where putCard or the last
		// step placed it.
		if (mode ==0 || mode == 2) return sidePile.drop();
		if (mode == 1) return centerStack.drop();
		return false;
	}
	

	public void fillPattern(int pattern) {
	}
	public void reset() {
		for (int i = 0; i < 6; i++) {
			sidePile.reset();
			centerStack.reset();
		}
	}
	public void layoutSlots(boolean drop) {
		sidePile.layoutSlots(drop);
	}


	
}
