/*
 * Checks that save and quit keeps a turn as it stood at its start. The squad opens a door and both
 * sides pass a turn; the squad then moves, saves from the pause menu and restarts the same cell.
 * Turn 2, the squad's side, the units and the open door must come back as they were.
 */
package unnamed;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResumeTest {

	@Test
	public void aSavedTurnComesBackWhenItsCellIsStartedAgain() throws Exception {
		Host.startToMenu();
		Host.startLevel(1, 1, 0);
		Host.press(Host.FIRE);
		// the squad opens a door, then the turn passes to the aliens and back
		int leader = IntroScreen.nextUnit(true, -1);
		// The leader is put by hand at (14,26), so its move into (15,26) opens the door there.
		IntroScreen.units[leader][1] = 14;
		IntroScreen.units[leader][2] = 26;
		assertTrue(IntroScreen.tryMove(leader, 15, 26, false, true));
		Host.endTurn();
		Host.awaitTurn(1);
		Host.press(Host.FIRE);
		Host.awaitTurn(0);
		// Copies all 30 unit rows at the start of turn 2, before any move, as the state the save
		// must keep.
		int[][] turnStart = new int[30][];
		for (int i = 0; i < 30; i++) {
			turnStart[i] = IntroScreen.units[i].clone();
		}
		// the squad moves on; save and quit keeps the turn as it started
		Host.press(Host.FIRE);
		int heavy = IntroScreen.unitAt(7, 30);
		assertTrue(IntroScreen.tryMove(heavy, 9, 30, false, true));
		Host.waitFor(() -> !IntroScreen.busy);
		Host.press(Host.RIGHT_SOFT);
		for (int i = 0; i < 3; i++) {
			Host.press(Host.DOWN);
		}
		Host.press(Host.FIRE);
		assertEquals(0, GameScreen.state);
		assertTrue(GameState.hasSavedCursor);

		// Two fires (the campaign entry, then campaign 1) reopen the board with the cursor on the
		// saved cell, row 1, column 0.
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		Host.waitFor(() -> SpaceHulkCanvas.screenState == 3);
		assertEquals(1, GameState.cursorRow);
		assertEquals(0, GameState.cursorCol);
		Host.press(Host.FIRE);
		// Starting the cell uses up the saved cursor. The door comes back as 6 in tileGrid[26][15]
		// and 8 in tileMap[15][26].
		Host.waitFor(() -> GameState.inLevel && !GameState.hasSavedCursor);
		assertEquals(2, GameState.missionTurn);
		assertEquals(0, GameState.mode);
		for (int i = 0; i < 30; i++) {
			assertTrue(Arrays.equals(turnStart[i], IntroScreen.units[i]));
		}
		assertEquals(6, GameState.tileGrid[26][15]);
		assertEquals(8, Tilemap.tileMap[15][26]);
	}
}
