package unnamed;

import java.util.Random;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class TrainingLevelTest {

	@Test
	public void theFirstDrillIsWonInItsTurnByShootingTheAlien() throws Exception {
		Host.startToMenu();
		// every die shows 5, so each shot hits and the run does not hang on a miss
		GameCore.random = new Random() {
			public int nextInt() {
				return 5;
			}
		};
		Host.startLevel(1, 0, 0);
		Host.press(Host.RIGHT_SOFT);
		Host.press(Host.POUND);
		Host.waitFor(() -> GameCore.targetX == -1 && GameCore.targetY == -1);
		Host.openMenu(Host.FIRE);
		Host.choose(12); // move / fire
		while (GameState.cursorTileX < 11) {
			Host.hold(Host.RIGHT, 1);
		}
		int alien = IntroScreen.unitAt(GameState.cursorTileX, GameState.cursorTileY);
		assertEquals(3, IntroScreen.units[alien][0]);
		while (IntroScreen.units[alien][0] != 0) {
			Host.press(Host.FIRE);
		}
		// back to the trooper's menu, cancel, then end the turn
		Host.openMenu(Host.LEFT_SOFT);
		Host.choose(2);
		Host.endTurn();
		Host.waitFor(() -> Host.state() == 8);
		assertSame(GameState.victoryTexts, GameCore.wrappedLines);
		assertEquals(2, GameState.activeMap[0][0]);
	}
}
