/*
 * Starts level 1,1,0, ends the player's turn and compares the other side's units before and after
 * one computer turn, which also brings missionTurn to 2. Menu presses then hand both sides to the
 * computer, and STAR and RIGHT presses pick a board cell. The test waits up to 240 seconds for
 * Host.state 8 with a pending success or failure.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ComputerSideTest {

	/**
	 * Covers kinds 2 and 3 of the mode 1 side and kind 4, the special entity. The string changes
	 * when any of them moves, dies or is revealed.
	 */
	private static String aliens() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < IntroScreen.units.length; i++) {
			if (IntroScreen.units[i][0] > 1) {
				b.append(IntroScreen.units[i][0]).append(':').append(IntroScreen.units[i][1]).append(',').append(IntroScreen.units[i][2]).append(' ');
			}
		}
		return b.toString();
	}

	@Test
	public void computerPlaysTheAliensThenBothSidesToTheEnd() throws Exception {
		Host.startToMenu();
		Host.startLevel(1, 1, 0);
		Host.press(Host.FIRE);
		Host.endTurn();
		Host.awaitTurn(1);
		String before = aliens();
		Host.press(Host.FIRE);
		Host.awaitTurn(0);
		assertEquals(2, GameState.missionTurn);
		assertTrue(!before.equals(aliens()));

		// both sides by the computer: the last level runs to its briefing screen
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		assertEquals(0, GameScreen.state);
		Host.press(Host.FIRE);
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitFor(() -> SpaceHulkCanvas.screenState == 3);
		for (int i = 0; i < 10; i++) {
			Host.press(Host.STAR);
		}
		for (int i = 0; i < 5; i++) {
			Host.press(Host.RIGHT);
		}
		Host.press(Host.FIRE);
		long end = System.currentTimeMillis() + 240000;
		while (Host.state() != 8) {
			assertTrue("the level did not end", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		assertTrue(GameState.pendingSuccess || GameState.pendingFailure);
	}
}
