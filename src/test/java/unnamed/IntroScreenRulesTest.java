/*
 * Drives IntroScreen's unit rules by calling its methods directly instead of pressing keys. The
 * host is started once for the class so that the game's statics exist. Before every test the units
 * are cleared, the tile grid is repainted and the counters, the event flag and the side to move
 * are reset. Each test places units with addEntity and works them with tryMove, canAttack, attack
 * and update. settle then runs update until busy clears, so a queued step finishes before the next
 * check.
 */
package unnamed;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The unit rules on a corridor from (1,5) to (20,5) with a side corridor at x 10. */
public class IntroScreenRulesTest {

	@BeforeClass
	public static void host() throws Exception {
		// Host.start runs the game up to its language screen, which loads GameState, IntroScreen
		// and Tilemap for the direct calls below; the tests share those statics, so one start
		// serves them all.
		Host.start();
	}

	@Before
	public void corridor() {
		// Removes the units left by the previous test, so none of them blocks a cell or shows up
		// in nextUnit.
		IntroScreen.releaseResources();
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				// tileGrid is indexed [y][x], with 1 for floor and 0 for wall: (10,7) is floor in
				// the side corridor, while (2,4), just above the main corridor, is wall.
				GameState.tileGrid[y][x] = (y == 5 && x >= 1 && x <= 20) || (x == 10 && y >= 5 && y <= 9) ? 1 : 0;
			}
		}
		// No objectives, no event cell and zeroed counters, so each counter assert sees only that
		// test's own kills and pickups; mode 0 makes the squad the side to move.
		GameState.enemyPositions = null;
		GameState.specialEvent = false;
		GameState.killCount = 0;
		GameState.secondKillCount = 0;
		GameState.thirdKillCount = 0;
		GameState.mode = 0;
	}

	/**
	 * Places a unit of the given kind on row 5 at x, with param as its one extra value, fails the
	 * test if the cell is refused, and returns the index that unitAt finds there.
	 */
	private static int unit(int kind, int x, int param) {
		assertTrue(IntroScreen.addEntity(kind, x, 5, 1, new int[] { param }));
		return IntroScreen.unitAt(x, 5);
	}

	private static void settle() {
		// Stops after 100 updates, so a move that never finishes fails the later asserts instead
		// of hanging the run.
		for (int i = 0; i < 100 && IntroScreen.busy; i++) {
			IntroScreen.update();
		}
	}

	@Test
	public void movesStayWithinPointsAndStopAtWallsUnitsAndClosedDoors() {
		int u = unit(1, 2, 0);
		// A second unit may not be placed on a cell that is already taken.
		assertFalse(IntroScreen.addEntity(3, 2, 5, 1, new int[] { 1 }));
		// With a last argument of false, tryMove only checks. u stays at x 2, so x 6 is four cells
		// away and accepted, while x 7 is five away and refused; the real move below leaves 3 in
		// slot 8, which shows these checks spend nothing.
		assertTrue(IntroScreen.tryMove(u, 6, 5, false, false));
		assertFalse(IntroScreen.tryMove(u, 7, 5, false, false));
		assertFalse(IntroScreen.tryMove(u, 2, 4, false, false));
		// The unit at x 4 stands on the path, so x 5 is refused even though it is in range.
		unit(1, 4, 0);
		assertFalse(IntroScreen.tryMove(u, 5, 5, false, false));
		// With true the step is made: one cell costs one point (4 to 3), and busy stays set until
		// update has played the step out.
		assertTrue(IntroScreen.tryMove(u, 3, 5, false, true));
		assertEquals(3, IntroScreen.units[u][8]);
		assertTrue(IntroScreen.busy);
		settle();
		assertEquals(0, IntroScreen.units[u][5]);
		// Tile 7 turns the floor cell at x 1 into a closed door, which a move may not enter.
		GameState.tileGrid[5][1] = 7;
		assertFalse(IntroScreen.tryMove(u, 1, 5, false, false));
	}

	@Test
	public void steppingIntoAClosedDoorOpensItWithTheTileOfItsSide() {
		// Doors are put across the corridor at x 4 and down the side corridor at (10,7).
		GameState.tileGrid[5][4] = 7;
		GameState.tileGrid[7][10] = 7;
		int u = unit(1, 3, 0);
		// A path through the door to x 5 is refused. A real move into the door cell opens it
		// instead: the grid cell becomes 6, Tilemap.tileMap (indexed [x][y]) gets 8, and the unit
		// stays at x 3 but still pays a point.
		assertFalse(IntroScreen.tryMove(u, 5, 5, false, false));
		assertTrue(IntroScreen.tryMove(u, 4, 5, false, true));
		assertEquals(6, GameState.tileGrid[5][4]);
		assertEquals(8, Tilemap.tileMap[4][5]);
		assertEquals(3, IntroScreen.units[u][1]);
		assertEquals(3, IntroScreen.units[u][8]);
		// The unit is put by hand at (10,6), above the side door, so a door opened from above can
		// be checked; its tileMap cell gets 6 instead of 8.
		IntroScreen.units[u][1] = 10;
		IntroScreen.units[u][2] = 6;
		assertTrue(IntroScreen.tryMove(u, 10, 7, false, true));
		assertEquals(6, Tilemap.tileMap[10][7]);
	}

	@Test
	public void attacksNeedTheOtherSideRangeAndAClearLineAndKillsFeedTheCounters() {
		// far stands nine cells from squad and near is adjacent on the other side.
		int squad = unit(1, 2, 0);
		int friend = unit(1, 3, 0);
		int far = unit(2, 11, 1);
		int near = unit(2, 1, 1);
		// A unit on the same side is refused, far is out of range, and far may not attack the
		// squad from x 11 either.
		assertFalse(IntroScreen.canAttack(squad, friend, false));
		assertFalse(IntroScreen.canAttack(squad, far, false));
		assertTrue(IntroScreen.canAttack(squad, near, true));
		assertFalse(IntroScreen.canAttack(far, squad, false));
		// At x 9 far comes into range, and a closed door at x 6 then blocks the line between them
		// again.
		IntroScreen.units[far][1] = 9;
		assertTrue(IntroScreen.canAttack(squad, far, false));
		GameState.tileGrid[5][6] = 7;
		assertFalse(IntroScreen.canAttack(squad, far, false));

		IntroScreen.units[squad][15] = 1; // a charged shot cannot miss
		// attack returns the index of the unit it killed. near's kind slot drops to 0, the first
		// counter goes to 1 and the shot costs one point, 4 to 3.
		assertEquals(near, IntroScreen.attack(squad, near, false));
		assertEquals(0, IntroScreen.units[near][0]);
		assertEquals(1, GameState.killCount);
		assertEquals(3, IntroScreen.units[squad][8]);

		// A kind-4 unit can survive hits. Before each attack the squad is given 4 points and a
		// fresh charge, for up to 200 tries, until the target's kind slot leaves 4; the kill then
		// feeds both the third counter and the first.
		int beast = unit(4, 1, 0);
		for (int n = 0; n < 200 && IntroScreen.units[beast][0] == 4; n++) {
			IntroScreen.units[squad][8] = 4;
			IntroScreen.units[squad][15] = 1;
			IntroScreen.attack(squad, beast, false);
		}
		assertEquals(0, IntroScreen.units[beast][0]);
		assertEquals(1, GameState.thirdKillCount);
		assertEquals(2, GameState.killCount);
		// far is still behind the door, and attack on it returns -1 instead of an index.
		IntroScreen.units[squad][8] = 1;
		assertEquals(-1, IntroScreen.attack(squad, far, true));
	}

	@Test
	public void enteringCellsTakesItemsClearsObjectivesAndTheEventCell() {
		// Tile 10 goes at x 5, an item at (5,5) and an enemyPositions entry at (6,5), so the walk
		// from x 2 to x 6 crosses all three.
		GameState.tileGrid[5][5] = 10;
		GameState.itemPositions[0][0] = 5;
		GameState.itemPositions[0][1] = 5;
		GameState.enemyPositions = new int[][] { { 6, 5 } };
		int u = unit(1, 2, 0);
		assertTrue(IntroScreen.tryMove(u, 6, 5, false, true));
		// Updates one step at a time until u reaches x 6, so the asserts see the state on arrival
		// and settle finishes the move afterwards.
		for (int i = 0; i < 100 && IntroScreen.units[u][1] != 6; i++) {
			IntroScreen.update();
		}
		// On arrival the second counter is 1, the x 5 cell is back to floor with 9 in tileMap, one
		// blocked cell is counted, the item's x is -1 and the entry's x is 0.
		assertEquals(1, GameState.secondKillCount);
		assertEquals(1, GameState.tileGrid[5][5]);
		assertEquals(9, Tilemap.tileMap[5][5]);
		assertEquals(1, IntroScreen.blockedCount);
		assertEquals(-1, GameState.itemPositions[0][0]);
		assertEquals(0, GameState.enemyPositions[0][0]);
		settle();

		// An event cell at (10,6): a kind-2 unit stepping onto it clears specialEvent.
		GameState.specialEvent = true;
		GameState.eventX = 10;
		GameState.eventY = 6;
		int alien = unit(2, 10, 1);
		assertTrue(IntroScreen.tryMove(alien, 10, 6, false, true));
		assertFalse(GameState.specialEvent);
	}

	@Test
	public void overwatchFiresOnceAtAUnitEnteringTheFieldAndEndsWithTheSquadsTurn() {
		// u waits on row 5 at x 4, and the alien is moved by hand to (10,7), down the side
		// corridor.
		int u = unit(1, 4, 0);
		int alien = unit(2, 10, 1);
		IntroScreen.units[alien][2] = 7;
		GameState.mode = 0;
		// At the start of the squad's turn overwatchPoints is 6. With overwatch on, the aliens'
		// prepareTurn records field entry 0 with 5 in slot 0 and u in slot 2.
		IntroScreen.prepareTurn();
		assertEquals(6, IntroScreen.overwatchPoints);
		IntroScreen.overwatchActive = true;
		GameState.mode = 1;
		IntroScreen.prepareTurn();
		assertEquals(5, IntroScreen.effectCells[0][0]);
		assertEquals(u, IntroScreen.effectCells[0][2]);
		// The step to (10,6) leaves the points at 6. The step onto row 5 at (10,5) costs one, so
		// the fire happens once, on entering.
		assertTrue(IntroScreen.tryMove(alien, 10, 6, false, true));
		assertEquals(6, IntroScreen.overwatchPoints);
		settle();
		assertTrue(IntroScreen.tryMove(alien, 10, 5, false, true));
		assertEquals(5, IntroScreen.overwatchPoints);
		// The squad's next prepareTurn turns overwatch off and zeroes the entry; updateUnit(u,
		// false) sets slot 0 back to 5.
		GameState.mode = 0;
		IntroScreen.prepareTurn();
		assertFalse(IntroScreen.overwatchActive);
		assertEquals(0, IntroScreen.effectCells[0][0]);
		IntroScreen.updateUnit(u, false);
		assertEquals(5, IntroScreen.effectCells[0][0]);
	}

	@Test
	public void revealCleaveChargeAndLeap() {
		// Two kind-3 units stand side by side, with params 0 and 4; they may not attack each
		// other. dodge reveals each: param 0 leaves kind 0 and param 4 becomes kind 2.
		int empty = unit(3, 12, 0);
		int blip = unit(3, 13, 4);
		assertFalse(IntroScreen.canAttack(blip, empty, true));
		IntroScreen.dodge(empty, false);
		IntroScreen.dodge(blip, false);
		assertEquals(0, IntroScreen.units[empty][0]);
		assertEquals(2, IntroScreen.units[blip][0]);

		int trooper = unit(1, 3, 0);
		// cleave with no enemy beside the trooper fails and spends nothing (slot 8 stays 4); with
		// a kind-2 unit at x 4 it succeeds.
		assertFalse(IntroScreen.cleave(trooper));
		assertEquals(4, IntroScreen.units[trooper][8]);
		unit(2, 4, 1);
		assertTrue(IntroScreen.cleave(trooper));

		// Param 1 gives a unit that may charge once, for one point; a second charge is refused.
		int heavy = unit(1, 7, 1);
		assertTrue(IntroScreen.charge(heavy));
		assertFalse(IntroScreen.charge(heavy));
		assertEquals(3, IntroScreen.units[heavy][8]);

		// Param 2 sets slot 25 to 1. From x 16 the unit may not target (19,5) or the wall cell
		// (16,4), but it can move two cells to x 18 for two points (4 to 2); with 1 point
		// prepareLeap is refused.
		int leader = unit(1, 16, 2);
		assertEquals(1, IntroScreen.units[leader][25]);
		assertFalse(IntroScreen.isDirectTarget(leader, 19, 5));
		assertFalse(IntroScreen.isDirectTarget(leader, 16, 4));
		assertTrue(IntroScreen.canSpecialMove(leader, false, 18, 5));
		IntroScreen.executeSpecialMove(leader, 18, 5);
		assertEquals(2, IntroScreen.units[leader][8]);
		settle();
		IntroScreen.units[leader][8] = 1;
		assertFalse(IntroScreen.prepareLeap(leader, true));
	}

	@Test
	public void nextAndPreviousCycleThroughOneSideFromMinusOne() {
		int a = unit(1, 2, 0);
		unit(2, 3, 1);
		int b = unit(1, 4, 0);
		// Two calls with the same -1 return both squad units in turn, so nextUnit keeps its own
		// position instead of restarting from the argument; prevUnit then steps back to the first.
		int first = IntroScreen.nextUnit(true, -1);
		int second = IntroScreen.nextUnit(true, -1);
		assertNotEquals(first, second);
		assertTrue((first == a && second == b) || (first == b && second == a));
		assertEquals(first, IntroScreen.prevUnit(true, -1));
		// nextUnit(false, -1) finds the kind-2 unit, and once the table is emptied it returns -1.
		assertEquals(2, IntroScreen.units[IntroScreen.nextUnit(false, -1)][0]);
		IntroScreen.releaseResources();
		assertEquals(-1, IntroScreen.nextUnit(true, -1));
	}

	@Test
	public void theComputerRevealsClosesInAttacksAndStopsWithoutPoints() {
		// Under computer control (true), the first update reveals the param-3 blip as kind 2 and
		// the next moves it one cell to x 7.
		int squad = unit(1, 2, 0);
		int blip = unit(3, 8, 3);
		assertTrue(IntroScreen.updateUnit(blip, true));
		assertEquals(2, IntroScreen.units[blip][0]);
		assertTrue(IntroScreen.updateUnit(blip, true));
		assertEquals(7, IntroScreen.units[blip][1]);
		settle();
		// Moved next to the squad at x 3, the blip either dies in the exchange or spends one
		// point. With 0 points updateUnit returns false, as it does for index -1.
		IntroScreen.units[blip][1] = 3;
		int before = IntroScreen.units[blip][8];
		assertTrue(IntroScreen.updateUnit(blip, true));
		assertTrue(IntroScreen.units[blip][0] == 0 || IntroScreen.units[blip][8] == before - 1);
		if (IntroScreen.units[blip][0] != 0) {
			IntroScreen.units[blip][8] = 0;
			assertFalse(IntroScreen.updateUnit(blip, true));
		}
		assertFalse(IntroScreen.updateUnit(-1, true));

		// the squad's computer walks to its objective
		IntroScreen.releaseResources();
		// With an objective at (10,9), the far end of the side corridor, the squad's own update
		// steps it from x 2 to x 3.
		squad = unit(1, 2, 0);
		GameState.enemyPositions = new int[][] { { 10, 9 } };
		assertTrue(IntroScreen.updateUnit(squad, true));
		assertEquals(3, IntroScreen.units[squad][1]);
	}
}
