package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class TwoPlayersTest {

	/** # and * step through the spawn cells; fire places a unit on a free one. */
	private static int place() throws Exception {
		assertEquals(2, GameState.pendingAction);
		int zone = GameState.spawnZoneIndex;
		Host.press(Host.POUND);
		assertNotEquals(zone, GameState.spawnZoneIndex);
		Host.press(Host.STAR);
		assertEquals(zone, GameState.spawnZoneIndex);
		while (!IntroScreen.isCellFree(GameState.spawnZones[GameState.spawnZoneIndex][0], GameState.spawnZones[GameState.spawnZoneIndex][1])) {
			Host.press(Host.POUND);
		}
		Host.waitFor(() -> GameCore.targetX == -1 && GameCore.targetY == -1);
		int x = GameState.spawnZones[GameState.spawnZoneIndex][0], y = GameState.spawnZones[GameState.spawnZoneIndex][1];
		Host.aim(x, y);
		Host.press(Host.FIRE);
		int placed = IntroScreen.unitAt(x, y);
		assertEquals(3, IntroScreen.units[placed][0]);
		return placed;
	}

	@Test
	public void bothSidesArePlayedByHandWithReinforcementsPlaced() throws Exception {
		Host.startToMenu();
		Host.startLevel(0, 1, 0);
		assertTrue(!GameState.isTsmCampaign && !GameState.isGsCampaign);
		// the aliens open with their reinforcements; the last one placed starts the squad's turn
		assertEquals(1, GameState.mode);
		Host.press(Host.FIRE);
		place();
		Host.awaitTurn(0);
		assertEquals(1, GameState.missionTurn);

		Host.press(Host.FIRE);
		Host.press(Host.POUND);
		Host.waitFor(() -> GameCore.targetX == -1 && GameCore.targetY == -1);
		Host.openMenu(Host.FIRE);
		assertEquals(1, IntroScreen.units[GameState.selectedUnit][0]);
		Host.choose(2);
		Host.endTurn();
		Host.awaitTurn(1);
		Host.press(Host.FIRE);
		int placed = place();
		assertEquals(0, GameState.pendingAction);

		// the alien player reveals the blip through its unit menu
		Host.openMenu(Host.FIRE);
		assertEquals(7, GameState.currentMenu);
		Host.choose(13);
		assertTrue(IntroScreen.units[placed][0] != 3);
	}
}
