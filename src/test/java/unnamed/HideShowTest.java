/*
 * Hides and pauses the app on the menu, checks for state 6 and presses DOWN while it is hidden.
 * Showing it again must clear downPressed and paused before FIRE reaches state 0. In a level,
 * hiding with RIGHT held gives screenState 2 and GameScreen state 3. Showing clears
 * rightArrowPressed, and FIRE returns to the level.
 */
package unnamed;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HideShowTest {

	@Test
	public void hidingPausesMenusAndLevelsAndShowingReleasesHeldKeys() throws Exception {
		Host.startToMenu();
		Host.canvas.hideNotify();
		SpaceHulkMidlet.instance.pauseApp();
		assertTrue(SpaceHulkMidlet.paused);
		assertEquals(6, GameScreen.state);
		Host.canvas.keyPressed(Host.DOWN);
		// hidden for about a second, as when the emulator window is minimised
		Host.frames(25);
		SpaceHulkMidlet.instance.startApp();
		Host.canvas.showNotify();
		assertFalse(GameCore.downPressed);
		assertFalse(SpaceHulkMidlet.paused);
		Host.frames(2);
		Host.press(Host.FIRE);
		assertEquals(0, GameScreen.state);

		Host.startLevel(1, 1, 0);
		Host.press(Host.FIRE);
		Host.canvas.keyPressed(Host.RIGHT);
		Host.canvas.hideNotify();
		assertEquals(2, SpaceHulkCanvas.screenState);
		assertEquals(3, GameScreen.state);
		Host.canvas.showNotify();
		assertFalse(GameCore.rightArrowPressed);
		Host.frames(2);
		Host.press(Host.FIRE);
		assertEquals(3, SpaceHulkCanvas.screenState);
		assertTrue(GameState.inLevel);
	}
}
