/*
 * Entry point that, on the first startApp, stores the version, locale and language override in
 * statics, then creates the game canvas, makes it current and starts its loop. Later startApp
 * calls only clear the paused flag that pauseApp sets.
 */
package com.melnobex.SpaceHulk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SpaceHulkCanvas;

public class SpaceHulkMidlet extends MIDlet {
	
	public static SpaceHulkMidlet instance;
	public static volatile boolean paused;
	public static Display display;
	public static SpaceHulkCanvas gameScreen;
	public static String version;
	public static String locale;
	public static String languageOverride;
	
	public SpaceHulkMidlet() {
		super();
	}

	public void startApp() {
		// instance doubles as a first-start guard, so resuming never builds a second canvas.
		if (instance == null) {
			
			version = getAppProperty("MIDlet-Version");
			
			if (version == null) {
				version = "V?.??";
				
			}
			locale = System.getProperty("microedition.locale");
			
			languageOverride = getAppProperty("language_override");
			
			instance = this;

			gameScreen = new SpaceHulkCanvas();
			display = Display.getDisplay(this);
			display.setCurrent(gameScreen);
			
			gameScreen.startLoop();
		} else {
			paused = false;
		}
	}

	public void pauseApp() {
		paused = true;
	}

	public void destroyApp(boolean unconditional) {
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
