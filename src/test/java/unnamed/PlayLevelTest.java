/*
 * Plays the squad side of campaign 1's level at row 1, column 0 by keys alone. Fire leaves the
 * turn-start screen for the map, 0 runs a camera tour, and # and * bring units under the cursor.
 * Each unit's menu is driven by option id through Host.choose. The run ends with overwatch set and
 * the turn handed to the aliens.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PlayLevelTest {

	@Test
	public void playerSelectsUnitsAndEachMenuOptionActs() throws Exception {
		Host.startToMenu();
		Host.startLevel(1, 1, 0);
		assertEquals(1, Host.state());
		Host.press(Host.FIRE);
		assertEquals(2, Host.state());
		// Holding right for three frames moves posX to the right.
		int x = GameCore.posX;
		Host.hold(Host.RIGHT, 3);
		assertTrue(GameCore.posX > x);

		// the 0 key runs the camera tour, which ends by itself
		Host.press(Host.ZERO);
		assertTrue(IntroScreen.introActive);
		Host.waitFor(() -> !IntroScreen.introActive);

		// # and * cycle the squad; fire on one opens its menu
		Host.press(Host.POUND);
		Host.press(Host.POUND);
		Host.waitFor(() -> GameCore.targetX == -1);
		int heavy = IntroScreen.unitAt(GameState.cursorTileX, GameState.cursorTileY);
		assertEquals(1, IntroScreen.units[heavy][14]);
		Host.openMenu(Host.FIRE);
		assertEquals(2, GameState.currentMenu);
		// Option 9 sets slot 15 to 1 and costs one point, 4 to 3; the menu then slides back in.
		Host.choose(9); // charge
		Host.waitFor(() -> IntroScreen.units[heavy][15] == 1);
		assertEquals(3, IntroScreen.units[heavy][8]);
		Host.waitFor(() -> Host.state() == 4 && GameState.menuY < GameCore.screenHeight);
		// Option 12 picks a target. aim pans to (9,30) and fire moves the unit there, leaving one
		// point.
		Host.choose(12); // move / fire
		Host.aim(9, 30);
		Host.press(Host.FIRE);
		Host.waitFor(() -> !IntroScreen.busy && IntroScreen.units[heavy][1] == 9);
		assertEquals(1, IntroScreen.units[heavy][8]);

		// the leader: help, then a leap of two cells
		Host.press(Host.STAR);
		Host.press(Host.STAR);
		Host.waitFor(() -> GameCore.targetX == -1);
		int leader = IntroScreen.unitAt(GameState.cursorTileX, GameState.cursorTileY);
		// The leader has 1 in slot 25 and menu 3. Options 10 and 14 set up a leap, aimed at
		// (4,28), which leaves 2 points.
		assertEquals(1, IntroScreen.units[leader][25]);
		Host.openMenu(Host.FIRE);
		assertEquals(3, GameState.currentMenu);
		Host.choose(10);
		Host.choose(14);
		Host.aim(4, 28);
		Host.press(Host.FIRE);
		Host.waitFor(() -> !IntroScreen.busy && IntroScreen.units[leader][2] == 28);
		assertEquals(2, IntroScreen.units[leader][8]);

		// back from the pending leap reopens the leader's menu; cancel, then the general menu
		Host.openMenu(Host.LEFT_SOFT);
		assertEquals(3, GameState.currentMenu);
		Host.choose(2);
		Host.openMenu(Host.LEFT_SOFT);
		assertEquals(0, GameState.currentMenu);
		// Option 7 of the general menu (menu 0) turns overwatch on. Option 0 shows the end-turn
		// screen, state 5; left soft cancels it back to the map, and right soft confirms it the
		// second time.
		Host.choose(7);
		assertTrue(IntroScreen.overwatchActive);
		Host.openMenu(Host.LEFT_SOFT);
		Host.choose(0);
		assertEquals(5, Host.state());
		Host.press(Host.LEFT_SOFT);
		assertEquals(2, Host.state());
		Host.openMenu(Host.LEFT_SOFT);
		Host.choose(0);
		Host.press(Host.RIGHT_SOFT);
		Host.waitFor(() -> GameState.mode == 1);
		// Handing the turn to mode 1 with overwatch on leaves an entry in effectCells.
		assertNotEquals(0, IntroScreen.effectCells[0][0]);
	}
}
