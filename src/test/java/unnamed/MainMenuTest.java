/*
 * Walks the main menu, which opens with the cursor on 1. Each fire opens a screen, and Host.at
 * checks it as a GameScreen state and cursor; the left soft key returns to state 0 on the same
 * entry. The walk ends by opening the board from entry 2 with neither campaign flag set.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class MainMenuTest {

	@Test
	public void everyEntryLeadsWhereActivateSendsItAndBackReturns() throws Exception {
		Host.startToMenu();
		Host.press(Host.FIRE);
		Host.at(5, 1);
		Host.press(Host.LEFT_SOFT);
		Host.at(0, 1);
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.at(1, 1);
		Host.press(Host.LEFT_SOFT);
		Host.at(0, 3);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.at(4, 1);
		Host.press(Host.LEFT_SOFT);
		Host.at(0, 4);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		// State 2 is left with fire, not with the left soft key.
		Host.at(2, 0);
		Host.press(Host.FIRE);
		Host.at(0, 5);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.at(200, 0);
		Host.press(Host.LEFT_SOFT);
		Host.at(0, 6);
		// Four ups from entry 6 reach entry 2.
		for (int i = 0; i < 4; i++) {
			Host.press(Host.UP);
		}
		Host.press(Host.FIRE);
		Host.waitFor(() -> SpaceHulkCanvas.screenState == 3);
		assertFalse(GameState.isTsmCampaign || GameState.isGsCampaign);
	}
}
