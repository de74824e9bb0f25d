/*
 * Three DOWN presses reach menu state 4, and FIRE opens the first help text at state 100. There
 * DOWN lowers scrollOffset and UP raises it. FIRE returns to state 4 with cursor 1, the next entry
 * shows secondHelpText, and LEFT_SOFT back in state 4 leads to state 0 with cursor 4.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HelpTest {

	@Test
	public void helpEntriesOpenScrollingTextsAndFireAndBackReturn() throws Exception {
		Host.startToMenu();
		for (int i = 0; i < 3; i++) {
			Host.press(Host.DOWN);
		}
		Host.press(Host.FIRE);
		assertEquals(4, GameScreen.state);
		Host.press(Host.FIRE);
		assertEquals(100, GameScreen.state);
		assertSame(GameScreen.firstHelpText, GameCore.wrappedLines);
		int top = GameCore.scrollOffset;
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		assertTrue(GameCore.scrollOffset < top);
		int lower = GameCore.scrollOffset;
		Host.press(Host.UP);
		assertTrue(GameCore.scrollOffset > lower);
		Host.press(Host.FIRE);
		assertEquals(4, GameScreen.state);
		assertEquals(1, GameScreen.cursor);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		assertSame(GameScreen.secondHelpText, GameCore.wrappedLines);
		Host.press(Host.FIRE);
		Host.press(Host.LEFT_SOFT);
		assertEquals(0, GameScreen.state);
		assertEquals(4, GameScreen.cursor);
	}
}
