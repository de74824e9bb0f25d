/*
 * Opens the board, sets campaignA cell 0,1 to 2 and resets drawnRow before the pixel check on the
 * green outline. It then moves the cursor and checks that firing on row 1, column 3 leaves inLevel
 * false.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BoardTest {

	@Test
	public void cursorMovesLockedCellsWaitTenStarsUnlockAndBackLeaves() throws Exception {
		Host.startToMenu();
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		Host.waitFor(() -> SpaceHulkCanvas.screenState == 3);
		GameState.campaignA[0][1] = 2;
		GameState.drawnRow = -1;
		Host.press(Host.RIGHT);
		assertEquals(1, GameState.cursorCol);
		// a completed cell is outlined in green
		assertEquals(0x00ff00, Host.pixel(21 + 13, 67));
		Host.press(Host.DOWN);
		Host.press(Host.RIGHT);
		Host.press(Host.RIGHT);
		assertEquals(1, GameState.cursorRow);
		assertEquals(3, GameState.cursorCol);
		Host.press(Host.FIRE);
		assertFalse(GameState.inLevel);

		Host.press(Host.LEFT_SOFT);
		assertEquals(2, SpaceHulkCanvas.screenState);
		assertEquals(5, GameScreen.state);
		Host.press(Host.FIRE);
		Host.waitFor(() -> SpaceHulkCanvas.screenState == 3);
		// Ten STAR presses set cell 1,3 to 1 and leave cell 0,1 at 2. Firing then enters a level
		// whose tile map holds 11 at 17,15.
		for (int i = 0; i < 10; i++) {
			Host.press(Host.STAR);
		}
		assertEquals(1, GameState.campaignA[1][3]);
		assertEquals(2, GameState.campaignA[0][1]);
		Host.press(Host.FIRE);
		Host.waitFor(() -> GameState.inLevel);
		assertTrue(Tilemap.tileMap[17][15] == 11);
	}
}
