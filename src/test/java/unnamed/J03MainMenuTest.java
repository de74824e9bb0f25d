package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class J03MainMenuTest {

	private static void at(int state, int cursor) {
		assertEquals(state, GameScreen.state);
		assertEquals(cursor, GameScreen.cursor);
	}

	@Test
	public void everyEntryLeadsWhereActivateSendsItAndBackReturns() throws Exception {
		Host.startToMenu();
		Host.press(Host.FIRE);
		at(5, 1);
		Host.press(Host.LEFT_SOFT);
		at(0, 1);
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		at(1, 1);
		Host.press(Host.LEFT_SOFT);
		at(0, 3);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		at(4, 1);
		Host.press(Host.LEFT_SOFT);
		at(0, 4);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		at(2, 0);
		Host.press(Host.FIRE);
		at(0, 5);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		at(200, 0);
		Host.press(Host.LEFT_SOFT);
		at(0, 6);
		for (int i = 0; i < 4; i++) {
			Host.press(Host.UP);
		}
		Host.press(Host.FIRE);
		Host.waitFor(() -> SpaceHulkCanvas.screenState == 3);
		assertFalse(GameState.isTsmCampaign || GameState.isGsCampaign);
	}
}
