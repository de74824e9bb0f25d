/*
 * Picks each of the three campaign menu entries in turn and checks the flags and map each one
 * sets. Entry 1 sets only isTsmCampaign with campaignA, entry 2 only isGsCampaign with campaignB,
 * and entry 3 sets both flags with the cursor starting on row 1.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CampaignChoiceTest {

	/**
	 * Presses DOWN entry minus one times, fires, waits for screenState 3 and lets two frames pass
	 * before the caller asserts.
	 */
	private static void pick(int entry) throws Exception {
		for (int i = 1; i < entry; i++) {
			Host.press(Host.DOWN);
		}
		Host.press(Host.FIRE);
		Host.waitFor(() -> SpaceHulkCanvas.screenState == 3);
		Host.frames(2);
	}

	@Test
	public void threeCampaignsEachOpenTheBoardAfterLoading() throws Exception {
		Host.startToMenu();
		Host.press(Host.FIRE);
		assertEquals(5, GameScreen.state);
		pick(1);
		assertEquals(101, GameCore.loadStep);
		assertTrue(GameState.isTsmCampaign && !GameState.isGsCampaign);
		assertSame(GameState.campaignA, GameState.activeMap);
		assertEquals(0, GameState.cursorRow);

		Host.press(Host.LEFT_SOFT);
		assertEquals(2, SpaceHulkCanvas.screenState);
		assertEquals(5, GameScreen.state);
		pick(2);
		assertTrue(GameState.isGsCampaign && !GameState.isTsmCampaign);
		assertSame(GameState.campaignB, GameState.activeMap);

		Host.press(Host.LEFT_SOFT);
		pick(3);
		assertTrue(GameState.isGsCampaign && GameState.isTsmCampaign);
		assertEquals(1, GameState.cursorRow);
		// In the third campaign, UP from row 1 leaves the cursor on row 1.
		Host.press(Host.UP);
		assertEquals(1, GameState.cursorRow);
		assertFalse(GameState.inLevel);
	}
}
