package unnamed;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Starts the MIDlet in the host in-process and presses keys on its canvas as a player does. */
public class Host {

	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	public static final int STAR = 42, POUND = 35, ZERO = 48;

	public static SpaceHulkCanvas canvas;

	/** Starts the MIDlet with MIDlet-Version 1.2.3 and waits for the language screen. */
	public static void start() throws Exception {
		File jad = File.createTempFile("game", ".jad");
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-Version: 1.2.3\n");
		w.close();
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(),
				"com.melnobex.SpaceHulk.SpaceHulkMidlet" });
		waitFor(() -> SpaceHulkMidlet.gameScreen != null);
		canvas = SpaceHulkMidlet.gameScreen;
		frames(3);
	}

	/** Starts, picks English and waits for the main menu (loading pauses after step 50). */
	public static void startToMenu() throws Exception {
		start();
		press(FIRE);
		waitFor(() -> SpaceHulkCanvas.screenState == 2 && GameCore.loadStep == 51);
		frames(3);
	}

	/**
	 * From the main menu: picks the campaign entry (1 squad, 2 aliens, 3 both; 0 is the main
	 * menu's "Two players"), moves the board cursor to the cell and starts its level.
	 */
	public static void startLevel(int campaign, int row, int col) throws Exception {
		if (campaign == 0) {
			press(DOWN);
			press(FIRE);
		} else {
			press(FIRE);
			for (int i = 1; i < campaign; i++) {
				press(DOWN);
			}
			press(FIRE);
		}
		waitFor(() -> SpaceHulkCanvas.screenState == 3);
		frames(2);
		while (GameState.cursorRow < row) {
			press(DOWN);
		}
		for (int i = 0; i < col; i++) {
			press(RIGHT);
		}
		press(FIRE);
		waitFor(() -> GameState.inLevel && state() == 1);
		frames(2);
	}

	/** GameState's private screen state: 1 turn start, 2 map, 3 unit, 4 menu, 5 end turn, 8 briefing. */
	public static int state() throws Exception {
		java.lang.reflect.Field f = GameState.class.getDeclaredField("state");
		f.setAccessible(true);
		return f.getInt(null);
	}

	/** Pans the camera so the cursor (the screen centre) rests on the cell. */
	public static void aim(int x, int y) throws Exception {
		GameCore.targetX = x * 24 + 12 - 64;
		GameCore.targetY = y * 24 + 12 - 80;
		waitFor(() -> GameCore.targetX == -1 && GameCore.targetY == -1);
		frames(2);
	}

	/** Opens the menu of the unit under the cursor with fire, waits for it to slide in. */
	public static void openMenu(int key) throws Exception {
		press(key);
		waitFor(() -> state() == 4 && GameState.currentMenu == GameState.nextMenu && GameState.menuY < GameCore.screenHeight);
		frames(2);
	}

	/** Asserts the menu screen and its highlighted entry. */
	public static void at(int state, int cursor) {
		org.junit.Assert.assertEquals(state, GameScreen.state);
		org.junit.Assert.assertEquals(cursor, GameScreen.cursor);
	}

	/** Ends the turn through the general menu and its confirmation. */
	public static void endTurn() throws Exception {
		openMenu(LEFT_SOFT);
		choose(0);
		press(RIGHT_SOFT);
	}

	/** Waits until the turn-start screen of the side (mode) is up and taking keys. */
	public static void awaitTurn(int mode) throws Exception {
		waitFor(() -> GameState.mode == mode && state() == 1);
		frames(10);
	}

	/** In an open menu, moves the cursor to the option id and presses fire. */
	public static void choose(int option) throws Exception {
		while (GameState.menuOptions[GameState.currentMenu][GameState.menuCursor] != option) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** The first record of a record store, as the game wrote it. */
	public static byte[] record(String store) throws Exception {
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		return data;
	}

	/** The colour of a pixel of the frame the game last drew, without alpha. */
	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		GameCore.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	public static void press(int key) {
		canvas.keyPressed(key);
		frames(3);
		canvas.keyReleased(key);
		frames(2);
	}

	public static void hold(int key, int n) {
		canvas.keyPressed(key);
		frames(n);
		canvas.keyReleased(key);
		frames(2);
	}

	public static void frames(int n) {
		try {
			Thread.sleep(40L * n);
		} catch (InterruptedException e) {
		}
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
