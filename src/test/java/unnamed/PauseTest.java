/*
 * The right soft key in a level opens the pause menu, GameScreen state 3, with screenState back at
 * 2. Its entry 1 resumes, entry 2 opens options, entry 3 opens state 201 and entry 4 quits. Below
 * that, save and quit writes a 5200-byte SpaceHulkRMS_GameSave record and sets hasSavedCursor.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseTest {

	@Test
	public void pauseMenuResumesOpensOptionsQuitsAndSavesAndQuits() throws Exception {
		Host.startToMenu();
		Host.startLevel(1, 1, 0);
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		assertEquals(2, SpaceHulkCanvas.screenState);
		Host.at(3, 1);
		Host.press(Host.FIRE);
		assertEquals(3, SpaceHulkCanvas.screenState);

		Host.press(Host.RIGHT_SOFT);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.at(1, 1);
		Host.press(Host.LEFT_SOFT);
		Host.at(3, 2);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.at(201, 0);
		Host.press(Host.LEFT_SOFT);
		Host.at(3, 3);
		// Quitting needs a second fire before the main menu shows at entry 1.
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		Host.at(0, 1);

		Host.startLevel(1, 1, 0);
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		// Three downs from entry 1 reach save and quit.
		for (int i = 0; i < 3; i++) {
			Host.press(Host.DOWN);
		}
		Host.press(Host.FIRE);
		Host.at(0, 1);
		assertEquals(2, SpaceHulkCanvas.screenState);
		assertTrue(GameState.hasSavedCursor);
		assertEquals(5200, Host.record("SpaceHulkRMS_GameSave").length);
	}
}
