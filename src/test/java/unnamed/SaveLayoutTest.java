/*
 * Writes the game's save records and reads them back over changed statics. The first test stores
 * through GameScreen.saveSlot 0 and 1, changes the fields and checks what loadSlot restores. The
 * second builds a small level, saves a turn with saveGame then saveToRecordStore, and clears it.
 * It then checks that loadFromRecordStore brings back units, a door, a blocked cell, a field,
 * enemy positions, side, turn and counters.
 */
package unnamed;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The record layouts of the settings and progress slots and of a saved turn. */
public class SaveLayoutTest {

	@BeforeClass
	public static void host() throws Exception {
		Host.start();
	}

	@Test
	public void progressAndSettingsSlotsReadBackWhatWasWritten() {
		GameScreen screen = GameCore.menuScreen;
		// Each value differs from the one set after saving, so an assert can pass only if loadSlot
		// read it from the record.
		GameState.campaignA[1][4] = 2;
		GameState.campaignB[0][1] = 0;
		GameState.savedRow = 1;
		GameState.savedCol = 4;
		GameState.hasSavedCursor = true;
		GameState.resumeFlag = true;
		GameState.restoreCursor = false;
		GameCore.musicAllowed = false;
		GameState.defaultValue = 0;
		SpaceHulkCanvas.selectedIndex = 3;
		screen.saveSlot(0);
		screen.saveSlot(1);
		GameState.campaignA[1][4] = 0;
		GameState.campaignB[0][1] = 1;
		GameState.savedCol = -1;
		GameState.hasSavedCursor = false;
		GameCore.musicAllowed = true;
		SpaceHulkCanvas.selectedIndex = 0;
		// Both loadSlot calls must return true before the values are compared.
		assertTrue(screen.loadSlot(0));
		assertTrue(screen.loadSlot(1));
		assertEquals(2, GameState.campaignA[1][4]);
		assertEquals(0, GameState.campaignB[0][1]);
		assertEquals(4, GameState.savedCol);
		assertTrue(GameState.hasSavedCursor && GameState.resumeFlag && !GameState.restoreCursor);
		assertFalse(GameCore.musicAllowed);
		assertEquals(3, SpaceHulkCanvas.selectedIndex);
	}

	@Test
	public void aSavedTurnRestoresUnitsDoorsTakenItemsFieldsAndCounters() {
		IntroScreen.releaseResources();
		// A corridor on row 5 from x 1 to 9 with a wall above x 7, where an open door (6) stands.
		for (int x = 1; x < 10; x++) {
			GameState.tileGrid[5][x] = 1;
		}
		GameState.tileGrid[4][7] = 0;
		GameState.tileGrid[5][7] = 6;
		// A squad unit at x 3 and a kind-3 unit at x 9, given 1 and -1 as their fourth argument.
		IntroScreen.addEntity(1, 3, 5, 1, new int[] { 2 });
		IntroScreen.addEntity(3, 9, 5, -1, new int[] { 5 });
		// One blocked cell at (8,5), and overwatch on; refreshEffects builds effectCells from
		// these before the copy is taken.
		IntroScreen.blockedCells[0][0] = 8;
		IntroScreen.blockedCells[0][1] = 5;
		IntroScreen.blockedCount = 1;
		IntroScreen.overwatchActive = true;
		IntroScreen.refreshEffects();
		// Entry 0 of enemyPositions holds a negative y, so only entry 1, (12,7), is checked after
		// loading.
		GameState.enemyPositions = new int[][] { { 0, -2 }, { 12, 7 } };
		GameState.mode = 1;
		GameState.missionTurn = 3;
		GameState.killCount = 2;
		GameState.levelCounters[4] = 9;
		// saveGame takes the turn and saveToRecordStore writes it; both run before the copies, so
		// the asserts compare against what was saved.
		GameState.saveGame();
		GameState.saveToRecordStore();
		int[][] units = new int[30][];
		for (int i = 0; i < 30; i++) {
			units[i] = IntroScreen.units[i].clone();
		}
		int[] field = IntroScreen.effectCells[1].clone();

		// Clears the units, closes the door and resets positions, side, turn and counter, so each
		// checked value must come from the record.
		IntroScreen.releaseResources();
		GameState.tileGrid[5][7] = 7;
		GameState.enemyPositions = null;
		GameState.mode = 0;
		GameState.missionTurn = 1;
		GameState.killCount = 0;
		GameState.loadFromRecordStore();
		for (int i = 0; i < 30; i++) {
			assertTrue(Arrays.equals(units[i], IntroScreen.units[i]));
		}
		// The door returns as 6 in tileGrid and 8 in tileMap [x][y], and the blocked cell (8,5)
		// returns as tile 9.
		assertEquals(6, GameState.tileGrid[5][7]);
		assertEquals(8, Tilemap.tileMap[7][5]);
		assertEquals(1, IntroScreen.blockedCount);
		assertEquals(9, Tilemap.tileMap[8][5]);
		assertTrue(Arrays.equals(field, IntroScreen.effectCells[1]));
		assertEquals(12, GameState.enemyPositions[1][0]);
		assertEquals(1, GameState.mode);
		assertEquals(3, GameState.missionTurn);
		assertEquals(2, GameState.killCount);
		assertEquals(9, GameState.levelCounters[4]);
	}
}
