/*
 * Presses DOWN four times and FIRE from the menu, then checks that state 2 shows aboutText as the
 * wrapped lines, with the last line ending in the expected text. After that it reads the private
 * scrollOffset field by reflection every 20 ms.
 */
package unnamed;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AboutTest {

	@Test
	public void aboutTextScrollsInALoopAndEndsWithTheVersion() throws Exception {
		Host.startToMenu();
		for (int i = 0; i < 4; i++) {
			Host.press(Host.DOWN);
		}
		Host.press(Host.FIRE);
		assertEquals(2, GameScreen.state);
		String[] text = GameScreen.aboutText;
		assertSame(text, GameCore.wrappedLines);
		assertTrue(text[text.length - 1].endsWith("1.2.3"));

		Field f = GameScreen.class.getDeclaredField("scrollOffset");
		f.setAccessible(true);
		int last = f.getInt(null);
		boolean rose = false, restarted = false;
		long end = System.currentTimeMillis() + 30000;
		// A fall in scrollOffset shows the text is scrolling, and a later jump of more than 50
		// counts as a restart. Giving up after 30 seconds fails the assert.
		while (!restarted && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			int now = f.getInt(null);
			rose |= now < last;
			restarted = rose && now > last + 50;
			last = now;
		}
		assertTrue(restarted);
	}
}
