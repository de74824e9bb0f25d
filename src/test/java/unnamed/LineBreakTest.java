/*
 * Calls GameCore.wrapText with a started host. A '^' forces a break, a trailing space is dropped,
 * long text breaks at spaces within the given pixel width, a word wider than the width is split
 * with a hyphen, and empty text gives the single line ERROR.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LineBreakTest {

	@BeforeClass
	public static void host() throws Exception {
		Host.start();
	}

	@Test
	public void caretForcesABreakAndLongTextWrapsAtSpaces() {
		assertArrayEquals(new String[] { "One two", "three" }, GameCore.wrapText("One two^three"));
		assertArrayEquals(new String[] { "One two" }, GameCore.wrapText("One two "));
		String[] lines = GameCore.wrapText("alpha beta gamma delta epsilon zeta eta theta", 60);
		assertTrue(lines.length > 1);
		for (String line : lines) {
			// Width is measured with GameScreen.font.stringWidth, and no line may start or end
			// with a space.
			assertTrue(GameScreen.font.stringWidth(line) <= 60);
			assertTrue(!line.startsWith(" ") && !line.endsWith(" "));
		}
		// Joined with single spaces, the lines give back the input, so every break used up exactly
		// one space and no word was cut.
		assertEquals("alpha beta gamma delta epsilon zeta eta theta", String.join(" ", lines));
	}

	@Test
	public void aWordWiderThanTheLineIsCutWithAHyphenAndEmptyTextIsAnError() {
		String[] lines = GameCore.wrapText("abcdefghijklmnopqrstuvwxyz", 40);
		assertTrue(lines.length > 1);
		assertTrue(lines[0].endsWith("-"));
		assertArrayEquals(new String[] { "ERROR" }, GameCore.wrapText(""));
	}
}
