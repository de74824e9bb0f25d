/*
 * Enters campaign 1's cell at row 1, column 2 and sets the second counter to 2 by hand. It then
 * ends the turn and checks the state-8 screen, the campaign grid, the progress record, and that
 * leaving returns to the board.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class LevelEndTest {

	@Test
	public void aWonLevelShowsVictoryCompletesItsCellOpensTheNextAndSaves() throws Exception {
		Host.startToMenu();
		Host.startLevel(1, 1, 2);
		Host.press(Host.FIRE);
		// both items taken: the second counter is fed as the squad walks onto them
		GameState.secondKillCount = 2;
		Host.endTurn();
		Host.waitFor(() -> Host.state() == 8);
		assertSame(GameState.successTexts, GameCore.wrappedLines);
		// The won cell is marked 2 and column 3 is opened with 1. SpaceHulkRMS0 holds the same
		// values at byte 3 plus the column.
		assertEquals(2, GameState.campaignA[1][2]);
		assertEquals(1, GameState.campaignA[1][3]);
		byte[] progress = Host.record("SpaceHulkRMS0");
		assertEquals(2, progress[3 + 2]);
		assertEquals(1, progress[3 + 3]);
		Host.press(Host.RIGHT_SOFT);
		assertFalse(GameState.inLevel);
		assertEquals(3, SpaceHulkCanvas.screenState);
	}
}
