/*
 * Tests GameState.checkWinCondition in both modes by writing GameState's static fields directly,
 * then checking the boolean result and the pendingSuccess or pendingFailure flag the call raises.
 * Host.start runs once for the class. Before each test, level() puts the cursor, flags, kill
 * counts and turn back to fixed values, because every test shares this static state. Each test
 * then changes a field or two between calls so that one condition flips the result.
 */
package unnamed;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** checkWinCondition's branches for the squad's phase (mode 0) and the aliens' (mode 1). */
public class WinConditionTest {

	@BeforeClass
	public static void host() throws Exception {
		Host.start();
	}

	@Before
	public void level() {
		IntroScreen.releaseResources();
		GameState.cursorRow = 1;
		GameState.cursorCol = 0;
		GameState.enemyPositions = null;
		GameState.markerCount = 0;
		GameState.lockedA = false;
		GameState.lockedB = false;
		GameState.specialEvent = false;
		GameState.killCount = 0;
		GameState.secondKillCount = 0;
		GameState.thirdKillCount = 0;
		GameState.missionTurn = 1;
	}

	@Test
	public void theSquadWinsOnceEveryTargetOfTheLevelIsMet() {
		GameState.enemyPositions = new int[][] { { 4, 4 } };
		GameState.levelCounters[2] = 2;
		GameState.levelCounters[1] = 1;
		GameState.levelCounters[3] = 1;
		assertFalse(GameState.checkWinCondition(0));
		GameState.enemyPositions[0][0] = 0;
		GameState.killCount = 2;
		GameState.secondKillCount = 1;
		// Two of the three targets are met, but thirdKillCount 0 is still below levelCounters[3] =
		// 1, so the result stays false.
		assertFalse(GameState.checkWinCondition(0));
		GameState.thirdKillCount = 1;
		// The flag is cleared first, so the next assertion shows that this call raised it.
		GameState.pendingSuccess = false;
		assertTrue(GameState.checkWinCondition(0));
		assertTrue(GameState.pendingSuccess);

		GameState.lockedB = true;
		GameState.specialEvent = true;
		assertFalse(GameState.checkWinCondition(0));
		GameState.cursorCol = 5;
		GameState.lockedB = false;
		assertFalse(GameState.checkWinCondition(0));
	}

	@Test
	public void theAliensWinWhenTheLeaderFallsOrTooFewOfTheSquadRemain() {
		IntroScreen.addEntity(1, 3, 3, 1, new int[] { 2 });
		IntroScreen.addEntity(1, 4, 3, 1, new int[] { 0 });
		GameState.enemyPositions = new int[][] { { 9, 9 } };
		GameState.levelCounters[0] = 1;
		assertFalse(GameState.checkWinCondition(1));
		IntroScreen.units[IntroScreen.unitAt(3, 3)][0] = 0;
		GameState.pendingFailure = false;
		assertTrue(GameState.checkWinCondition(1));
		assertTrue(GameState.pendingFailure);

		GameState.enemyPositions = null;
		GameState.levelCounters[0] = 2;
		assertTrue(GameState.checkWinCondition(1));
		GameState.levelCounters[1] = 2;
		GameState.secondKillCount = 1;
		assertFalse(GameState.checkWinCondition(1));
	}

	@Test
	public void theEventCellAndTheTurnLimitDecideTheLastLevel() {
		IntroScreen.addEntity(1, 3, 3, 1, new int[] { 0 });
		GameState.levelCounters[0] = 1;
		GameState.levelCounters[4] = 4;
		GameState.cursorCol = 5;
		GameState.lockedA = true;
		GameState.specialEvent = true;
		GameState.missionTurn = 4;
		// Turn 4 does not pass levelCounters[4] = 4, but turn 5 does. The outcome then depends on
		// specialEvent: set gives pendingSuccess, cleared gives pendingFailure.
		assertFalse(GameState.checkWinCondition(1));
		GameState.missionTurn = 5;
		GameState.pendingSuccess = false;
		assertTrue(GameState.checkWinCondition(1));
		assertTrue(GameState.pendingSuccess);
		GameState.specialEvent = false;
		assertTrue(GameState.checkWinCondition(1));
		assertTrue(GameState.pendingFailure);
	}
}
