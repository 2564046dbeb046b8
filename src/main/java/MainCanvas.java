/*
 * Runs a full-screen canvas that shows one Screen at a time and forwards painting and key presses
 * to it. It pauses sound when hidden and re-lays out the game board when shown again outside the
 * menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends Canvas {
	
	/**
	 * Set while screens swap, so keyPressed ignores keys during the swap.
	 */
	private boolean busy = false;
	private Screen scr = null;

	public MainCanvas(){
		this.setFullScreenMode(true);	
	}
	public void setScreen(Screen nscr){
		if (nscr == null) return;
		busy = true;
		if (scr != null) scr.hide();
		scr = nscr;
		scr.show();
		busy = false;
		this.repaint();	
	}
	
	public void showNotify() {
		
		if (scr!= Beads.menuScreen){
			Beads.gameState.layoutSlots(true);
		}

		if (scr!= null) scr.show();
		busy = false;
	}
	
	public void hideNotify() {
		
		SoundManager.paused = true;
		if (scr != null) scr.hide();
		SoundManager.setPlaying(false);
		SoundManager.paused = true;
	}
	
	public void paint(Graphics g){
	   	// Drawing is clipped to a fixed 176 by 236 area whatever the display size.
	   	g.setClip(0, 0, 176, 236);
	   	if (scr != null) scr.draw(g);
	}
	
	public void keyPressed(int keyCode) {

	   	if (busy) return;
	   	if (scr != null) {
	   		int act = 0;
	   		// If the game-action lookup throws, act stays 0 and the raw keyCode is still passed
	   		// on.
	   		try {
	   			act = this.getGameAction(keyCode);
	   		} catch (IllegalArgumentException iae) {
	   			System.out.println("getGameAction throw?");
	   			iae.printStackTrace();
	   		} catch (Exception e) {
	   			System.out.println("MainCanvas.keyPressed throw");
	   			e.printStackTrace();
	   		}
			// Errors from the screen are printed and swallowed, so they do not leave the key
			// callback and the canvas still repaints.
			try {
		   		scr.handleKey(keyCode, act);
			} catch (Exception e) {
	   			System.out.println("keypress throw");
	   			e.printStackTrace();
	   		}
	   		this.repaint();
	   	}
	}
}
