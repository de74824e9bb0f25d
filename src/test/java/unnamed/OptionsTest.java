/*
 * Opens options (state 1) from main-menu entry 3. It turns sound off, cycles the second entry's
 * value to 0 and leaves, then checks that the settings record is four zero bytes and that
 * loadSaves reads the values back over changed statics.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OptionsTest {

	@Test
	public void togglesSoundCyclesTheValueAndSavesThemOnLeaving() throws Exception {
		Host.startToMenu();
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		assertEquals(1, GameScreen.state);
		Host.press(Host.FIRE);
		assertFalse(GameCore.sfxAllowed);
		assertFalse(GameCore.musicAllowed);
		// With sound off, the pixel at (64,136) of the last frame is pure red.
		assertEquals(0xff0000, Host.pixel(64, 136));
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		assertEquals(0, GameState.defaultValue);
		Host.press(Host.LEFT_SOFT);
		assertEquals(0, GameScreen.state);
		// The record is checked only after leaving with left soft.
		assertArrayEquals(new byte[] { 0, 0, 0, 0 }, Host.record("SpaceHulkRMS1"));

		// the next start reads them back
		GameCore.sfxAllowed = true;
		GameCore.musicAllowed = true;
		GameState.defaultValue = 1;
		GameCore.menuScreen.loadSaves();
		assertFalse(GameCore.sfxAllowed);
		assertEquals(0, GameState.defaultValue);
		// defaultValue indexes levelNames, so the value read back must name a non-empty entry.
		assertTrue(GameScreen.levelNames[GameState.defaultValue].length() > 0);
	}
}
