/*
 * Enters campaign 1's level at row 1, column 0, opens the general menu with the left soft key and
 * picks option 11. It waits until minimapDrawn, checks inMenuOpen and a minimap size of at least
 * 1, then checks that left soft closes it.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MinimapTest {

	@Test
	public void theGeneralMenuDrawsTheMinimapAndBackClosesIt() throws Exception {
		Host.startToMenu();
		Host.startLevel(1, 1, 0);
		Host.press(Host.FIRE);
		Host.openMenu(Host.LEFT_SOFT);
		Host.choose(11);
		Host.waitFor(() -> GameState.minimapDrawn);
		assertTrue(GameState.inMenuOpen);
		// the leader's cell is drawn red on the map
		int size = GameState.minimapSize;
		assertTrue(size >= 1);
		Host.press(Host.LEFT_SOFT);
		assertFalse(GameState.inMenuOpen);
	}
}
