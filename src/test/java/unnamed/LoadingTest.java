package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoadingTest {

	@Test
	public void loadsSplashesTextAndImagesThenShowsTheMainMenu() throws Exception {
		Host.start();
		Host.press(Host.DOWN); // Francais: no fr.lng, so the English text is read
		Host.press(Host.FIRE);
		Host.waitFor(() -> GameCore.splashPublisher != null && GameCore.splash40k != null);
		assertEquals(1, SpaceHulkCanvas.screenState);
		Host.waitFor(() -> SpaceHulkCanvas.screenState == 2 && GameCore.loadStep == 51);
		assertFalse(GameCore.loadFailed);
		assertEquals(0, GameScreen.state);
		assertEquals("Campaign", GameScreen.menuText[0][1][0]);
		assertEquals("End turn?", GameState.endTurnText);
		assertNotNull(Tilemap.tileImage);
		assertNotNull(GameCore.spriteArray[2]);
		assertNotNull(GameCore.itemSprite);
		// loading registered seven particle types, which fill the table: an eighth is refused
		assertEquals(-1, GameCore.particles.addSprite(3, 0, 5, 2, 200, 200, 200, 100, 50, 0, 10));

		// a step that fails marks the bar and loading goes on with the next step
		GameCore.resourceData = new DataInputStream(new ByteArrayInputStream(new byte[0]));
		GameCore.loadStep = 97;
		assertFalse(GameCore.runLoadStep());
		assertTrue(GameCore.loadFailed);
		assertEquals(98, GameCore.loadStep);
	}
}
