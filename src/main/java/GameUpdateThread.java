/**
 * Loops without end, running one game step and then sleeping 50 ms. While the screen is not
 * frozen, a step counts down the cooldown and places the front bead at 1, except after game over
 * or a completed level. It then advances column and queue animations, resolves indexes 0 to 5 and
 * drops automatically when the timer has expired. Last, it ticks the timer by the ms since
 * lastTick, stores the current time and repaints. Exceptions are printed, and the loop continues.
 */
public class GameUpdateThread extends Thread {

	private final GameScreen owner;

	GameUpdateThread(GameScreen owner) {
		this.owner = owner;
	}

	public void run() {
		while (true) {
			try {
				if (!GameScreen.isFrozen(owner)) {
					if (GameScreen.getCooldown(owner) > 0
							&& !GameScreen.isGameOver(owner)
							&& !GameScreen.isLevelComplete(owner)) {
						if (GameScreen.getCooldown(owner) == 1)
							GameScreen.placeBeadFor(owner);
						GameScreen.decrementCooldown(owner);
					}

					for (int i = 0; i < GameScreen.getColumns(owner).length; i++) {
						if (GameScreen.getColumns(owner)[i] != null)
							GameScreen.getColumns(owner)[i].updateAnimation();
					}

					for (int i = 0; i < GameScreen.getQueue(owner).length; i++) {
						if (GameScreen.getQueue(owner)[i] != null)
							GameScreen.getQueue(owner)[i].advance();
					}

					for (int i = 0; i < 6; i++) {
						GameScreen.resolveColumnFor(owner, i);
					}

					if (GameScreen.getTimer(owner).isExpired())
						GameScreen.dropBeadFor(owner);
					GameScreen.getTimer(owner)
							.tick((int) (System.currentTimeMillis() - GameScreen
									.getLastTick(owner)));
					GameScreen.setLastTick(owner, System.currentTimeMillis());
					Beads.canvas.repaint();
				}
				try {
					Thread.sleep(50L);
				} catch (Exception e) {
					System.out.println("sleep throw");
					e.printStackTrace();
				}
			} catch (Exception e) {
				System.out.println("run throw");
				e.printStackTrace();
			}
		}

	}
}
