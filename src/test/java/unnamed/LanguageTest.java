/*
 * Down, down, up from the first entry leaves index 1 selected. The right soft key picks it, moves
 * screenState to 1 and writes 1 at byte 3 of the SpaceHulkRMS1 record.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LanguageTest {

	@Test
	public void upAndDownMoveAndForwardPicksAndSavesTheLanguage() throws Exception {
		Host.start();
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.UP);
		assertEquals(1, SpaceHulkCanvas.selectedIndex);
		Host.press(Host.RIGHT_SOFT);
		assertEquals(1, SpaceHulkCanvas.screenState);
		assertEquals(1, Host.record("SpaceHulkRMS1")[3]);
	}
}
