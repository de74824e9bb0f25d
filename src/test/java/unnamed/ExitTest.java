/*
 * Five DOWN presses and FIRE reach state 200 with quitText, and cell 1,3 of campaignA is set to 2
 * before confirming. Once the loop thread ends, the saved record holds 22 bytes, with that 2 at
 * offset 6.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class ExitTest {

	@Test
	public void exitConfirmationSavesBoardProgressAndQuits() throws Exception {
		Host.startToMenu();
		for (int i = 0; i < 5; i++) {
			Host.press(Host.DOWN);
		}
		Host.press(Host.FIRE);
		assertEquals(200, GameScreen.state);
		assertSame(GameScreen.quitText, GameCore.wrappedLines);
		GameState.campaignA[1][3] = 2;
		Host.press(Host.FIRE);
		Host.waitFor(() -> !SpaceHulkCanvas.loopThread.isAlive());
		assertFalse(SpaceHulkCanvas.running);
		byte[] saved = Host.record("SpaceHulkRMS0");
		assertEquals(9 + 8 + 5, saved.length);
		assertEquals(2, saved[3 + 3]);
	}
}
