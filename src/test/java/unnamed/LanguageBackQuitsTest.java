/*
 * Starts the game, presses the left soft key on the language screen and asserts that the game loop
 * thread ends with running false and screenState still 0.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LanguageBackQuitsTest {

	@Test
	public void backOnTheLanguageScreenQuitsWithoutPicking() throws Exception {
		Host.start();
		Host.press(Host.LEFT_SOFT);
		Host.waitFor(() -> !SpaceHulkCanvas.loopThread.isAlive());
		assertFalse(SpaceHulkCanvas.running);
		assertEquals(0, SpaceHulkCanvas.screenState);
	}
}
