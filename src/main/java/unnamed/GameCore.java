/*
 * Shared static state and helpers for the game: screen geometry, loaded images, key flags, text
 * wrapping, scrolling text and music. runLoadStep is called repeatedly and does one numbered slice
 * of loading per call, reading localized strings in a fixed order from the stream opened at step
 * 30; after step 100 it prepares the board and switches the canvas state. computeLineBreaks fills
 * wrappedLines with a new array that wrapText returns, and drawScrollList draws whichever array
 * wrappedLines holds at the time. Key flags are cleared as they are read, by the consume methods
 * and by drawScrollList.
 */
package unnamed;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameCore {
	/**
	 * Swaps which soft key counts as forward or back and which corner each soft-key label is drawn
	 * in.
	 */
	public static boolean leftHanded = false;
	
	public static int margin = 24;
	
	public static int screenWidth = 128;
	public static int screenHeight = 160;

	/**
	 * Computed once at class initialisation from the initial 128x160 size, so later changes to
	 * screenWidth or screenHeight do not update these, nor the buffer below.
	 */
	public static int playWidth = screenWidth - margin;
	public static int playHeight = screenHeight - margin;

	/**
	 * Its font is the one wrapText measures against.
	 */
	public static GameScreen menuScreen = new GameScreen();
	public static ParticleSystem particles = new ParticleSystem();

	/**
	 * These and the three below hold the values particles.addSprite returns at load step 17.
	 */
	public static int colorPrimary;
	public static int colorSecondary;
	public static int colorTertiary;
	public static int colorQuaternary;

	public static int colorHighlight;
	public static int colorShadow;
	public static int colorBorder;

	public static Graphics screenGraphics;

	public static Image buffer = Image.createImage(GameCore.screenWidth, GameCore.screenHeight);

	public static int posX = 0;
	public static int posY = 0;
	
	public static ImageStrip[] spriteArray = new ImageStrip[3];
	public static ImageStrip spriteA;
	public static ImageStrip spriteB;
	
	public static ImageStrip smallSprite;
	public static Image decorImage;
	
	public static ImageStrip itemSprite;
	
	public static Image splashPublisher;
	public static Image splash40k;
	
	public static boolean leftArrowPressed;
	public static boolean rightArrowPressed;
	
	/**
	 * drawScrollList clears upPressed and downPressed when it uses them, so one press scrolls one
	 * line.
	 */
	public static boolean upPressed;
	public static boolean downPressed;
	public static boolean firePressed;
	public static boolean key0Pressed;
	
	public static boolean key1Pressed;
	public static boolean gameOver;
	public static boolean key3Pressed;
	public static boolean playerDead;
	public static boolean menuOpen;
	public static boolean inputLocked;
	public static boolean key7Pressed;
	public static boolean hasStarted;
	public static boolean key9Pressed;
	public static boolean backKeyPressed;

	public static boolean leftSoftKeyPressed;
	public static boolean rightSoftKeyPressed;
	public static boolean starPressed;
	public static boolean poundPressed;

	/**
	 * Each successful computeLineBreaks call allocates a fresh array here; on any exception it
	 * becomes a one-element array.
	 */
	public static String[] wrappedLines; // text wrapped to fit width

	public static boolean sfxAllowed = true;
	public static boolean musicAllowed = true;
	
	public static Player midiPlayer;
	
	/**
	 * The seed ORs the current time with a fixed constant, so seeds differ between launches.
	 */
	public static Random random = new Random(System.currentTimeMillis() | 0xface0ffL);
	
	/**
	 * A target of -1 (or below) means no pending move; updateScroll eases posX toward targetX and
	 * sets it back to -1 on arrival, and likewise for Y.
	 */
	public static int targetX;
	public static int stepX;
	public static int distanceX;
	public static int targetY;
	public static int stepY;
	public static int distanceY;
	
	/**
	 * Numbers without a case do nothing but still advance, so loading takes 101 counted calls
	 * (steps 0 to 100), plus any retries at step 50.
	 */
	public static int loadStep = 0;
	/**
	 * Set when a step throws; the step still counts and loading carries on.
	 */
	public static boolean loadFailed = false;
	
	/**
	 * Re-entry guard: a call made while a step is running returns false without touching loadStep.
	 */
	private static boolean loading = false;
	public static InputStream resourceStream;
	public static InputStreamReader resourceReader;
	public static DataInputStream resourceData;
	public static int lineSpacing = 2;
	public static int outlineIndex;
	/**
	 * The four diagonal then four orthogonal one-pixel neighbours; drawing text at each gives a
	 * one-pixel outline around it.
	 */
	private static int[][] outlineOffsets = {
        { -1, -1 }, {  1, -1 }, { -1,  1 }, {  1,  1 },
        {  0, -1 }, {  0,  1 }, { -1,  0 }, {  1,  0 }
    };
	
	/**
	 * Vertical bounds of the scrolling text area; with the defaults 40 and 160-24=136 the centre
	 * is 40+(96>>1)=88.
	 */
	public static int viewTop = 40;
	public static int viewBottom = screenHeight - 24;
	public static int drawY;
	public static int scrollOffset;
	public static int lastScrollOffset;
	public static int viewCenter = (viewTop + ((viewBottom - viewTop) >> 1));
	public static boolean showMoreBelow;
	public static boolean showMoreAbove;
	public static int visibleLineCount;
	/**
	 * When set, the next drawScrollList skips drawing if the offset is unchanged, and otherwise
	 * clears the screen first.
	 */
	public static boolean scrollDirty;
	public static boolean scrollChanged = false;

	/**
	 * Scratch state for computeLineBreaks, held in statics and shared by every call, so two wraps
	 * must not run at once.
	 */
	private static int scanIndex;
	private static int lastSpaceIndex;
	private static int lineStart;
	private static boolean wrapFinished = false;
	private static boolean lineEndPending;
	private static boolean forceBreak; // ^ force line break

	/**
	 * Filled as start/end index pairs per line, with -5 after a pair marking a hyphenated line and
	 * -1 ending the list; a line takes up to three entries, and overflowing the 400 slots throws
	 * inside the try, giving the "ERROR" result.
	 */
	private static  int[] breakPositions = new int[400];
	private static int breakWrite;
	private static  int lineCount;
	
	public static Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	public static String[] menuLabels;
	
	/**
	 * Builds the looping MIDI player from /theme.mid on first use and reuses it afterwards;
	 * realize must precede setLoopCount, and -1 loops without end. Media and I/O errors are
	 * swallowed, leaving the game silent.
	 */
	public static void startMusic() {
		if (!musicAllowed)
			return;

		try {
			if (midiPlayer == null) {
				resourceStream =  SpaceHulkMidlet.instance.getClass().getResourceAsStream("/theme.mid");
				midiPlayer = Manager.createPlayer(resourceStream, "audio/midi");
				midiPlayer.realize();
				midiPlayer.setLoopCount(-1);
			}
			midiPlayer.start();
		} catch (MediaException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Stops but keeps the player, so a later startMusic resumes the same one.
	 */
	public static void stopMusic() {
		try {
			if (midiPlayer != null) {
				midiPlayer.stop();
			}
		} catch (MediaException e) {
		}
	}

	/**
	 * Maps nextInt into 0..limit-1 for a positive limit: Java's % keeps the dividend's sign, so a
	 * negative remainder is shifted up, e.g. -7 % 5 = -2 becomes 3. A limit of 0 returns 0 instead
	 * of dividing by zero.
	 */
	public static int randomInt(int limit) {
		if (limit == 0)
			return 0;

		int result = random.nextInt() % limit;
		if (result < 0)
			result += limit;
		return result;
	}
	
	/**
	 * Called once per frame; the step shrinks with the remaining distance and never exceeds it, so
	 * the position lands exactly. From 0 toward 100 the X steps are 20,14,14,12,10,10,8,6,4,1,1,
	 * ending at 100.
	 */
	public static void updateScroll() {
		if (targetX > -1) {
			distanceX = posX - targetX;
			distanceX = Math.abs(distanceX);
			if (distanceX > 112) {
				stepX = 28;
			} else if (distanceX > 96) {
				stepX = 20;
			} else if (distanceX > 80) {
				stepX = 16;
			} else if (distanceX > 64) {
				stepX = 14;
			} else if (distanceX > 48) {
				stepX = 12;
			} else if (distanceX > 24) {
				stepX = 10;
			} else if (distanceX > 16) {
				stepX = 8;
			} else if (distanceX > 8) {
				stepX = 6;
			} else if (distanceX > 4) {
				stepX = 4;
			} else if (distanceX > 2) {
				stepX = 2;
			} else {
				stepX = 1;
			}

			if (posX > targetX) {
				posX = posX - stepX;
			} else if (posX < targetX) {
				posX = posX + stepX;
			}
			
			if (posX < 0) {
				posX = 0;
			}

			// Arrival disarms the target so later calls leave the position alone.
			if (posX == targetX) {
				targetX = -1;
			}
		}
		if (targetY > -1) {
			distanceY = posY - targetY;
			distanceY = Math.abs(distanceY);
			if (distanceY > 112) {
				stepY = 28;
			} else if (distanceY > 96) {
				stepY = 20;
			} else if (distanceY > 80) {
				stepY = 16;
			} else if (distanceY > 64) {
				stepY = 14;
			} else if (distanceY > 48) {
				stepY = 12;
			} else if (distanceY > 24) {
				stepY = 10;
			} else if (distanceY > 16) {
				stepY = 8;
			} else if (distanceY > 8) {
				stepY = 6;
			} else if (distanceY > 4) {
				stepY = 4;
			} else if (distanceY > 2) {
				stepY = 2;
			} else {
				stepY = 1;
			}
			
			if (posY > targetY) {
				posY = posY - stepY;
			} else if (posY < targetY) {
				posY = posY + stepY;
			}
			
			if (posY < 0) {
				posY = 0;
			}
			
			if (posY == targetY) {
				targetY = -1;
			}
		}
	}
	
	/**
	 * Runs the slice for the current loadStep and advances it, returning true only when the
	 * counter passes 100, after the board is prepared and screenState set to 3. An exception in a
	 * slice sets loadFailed but still advances, so later steps run regardless.
	 */
	public static boolean runLoadStep() {
		if (loading) {
			return false;
		}
		loading = true;
		try {			
			switch (loadStep) {
	
				case 0:
					splashPublisher = Image.createImage("/splashTHQ.png");
					splash40k = Image.createImage("/splash40K.png");
					break;
				case 1:
					IntroScreen.load();
					break;
					
				case 3: // load tiles
					Tilemap.tileImage = Image.createImage("/t.png");
					break;
				case 6:
					spriteArray[0] = new ImageStrip("s1.png", 1, 1, 24, 24, 12, 12);
					spriteArray[1] = new ImageStrip("s2.png", 1, 1, 24, 24, 12, 12);
					spriteArray[2] = new ImageStrip("s3.png", 1, 1, 24, 24, 12, 12);
					
					break;
				case 8:
					spriteA = new ImageStrip("s4.png", 1, 1, 24, 24, 12, 12);
					break;
	
				case 15:
					spriteB = new ImageStrip("s5.png", 1, 1, 24, 24, 12, 12);
	
					break;
	
				case 16:
					decorImage = Image.createImage("/d.png");
					break;
	
				case 17:
					colorPrimary = particles.addSprite(3, 4, 5, 50, 153, 42, 253, 70, 0, 137, 10);
					colorSecondary = particles.addSprite(3, 4, 5, 50, 220, 220, 255, 75, 75, 100, 10);
					colorShadow = particles.addSprite(3, 1, 4, 1, 255, 50, 50, 75, 75, 0, 10);
					colorHighlight = particles.addSprite(3, 4, 9, 3, 255, 0, 0, 255, 255, 0, 10);
					colorTertiary = particles.addSprite(3, 0, 9, 3, 153, 42, 253, 0, 20, 40, 10);
					colorQuaternary = particles.addSprite(3, 0, 9, 3, 150, 25, 25, 50, 10, 10, 10);
					colorBorder = particles.addSprite(3, 0, 5, 2, 200, 200, 200, 100, 50, 0, 10);
					break;
	
				case 18:
					smallSprite = new ImageStrip("f.png", 1, 1, 6, 9, 0, 0);
					break;

				case 20:
					itemSprite = new ImageStrip("i.png", 2, 1, 12, 12, 0, 0);
					break;
				// Opens the language file chosen by SpaceHulkCanvas.selectedIndex; the English
				// file is used only when opening or wrapping the stream throws. Every later
				// readUTF step reads sequentially from this stream, so the cases must keep their
				// order and read counts in step with the file.
				case 30:
					// init resources
					try {
						resourceStream = menuScreen.getClass().getResourceAsStream(
								"/" + SpaceHulkCanvas.languageCodes[SpaceHulkCanvas.selectedIndex]
										+ ".lng");
						resourceReader = new InputStreamReader(resourceStream);
						resourceData = new DataInputStream(resourceStream);
					} catch (Exception e) {
						// fall back to English
						resourceStream = menuScreen.getClass().getResourceAsStream(
								"/en.lng");
						resourceReader = new InputStreamReader(resourceStream);
						resourceData = new DataInputStream(resourceStream);
							
					}
					// Requests a collection between heavy steps to keep peak memory down on small
					// devices.
					System.gc();
					break;
				case 35:
					// Array initialisers are evaluated left to right, so the 22 readUTF calls here
					// consume strings in the order they appear; the first group's leading entry is
					// an empty single-line text.
					GameScreen.menuText = new String[][][] {
							{
								{""},
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
							},
							{
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
							},
							{
								wrapText(resourceData.readUTF()),
							},
							{
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
							},
							{
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
							},
							{
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
								wrapText(resourceData.readUTF()),
							},
							{
								wrapText("hai is the best"),
								wrapText("yeah man"),
							},
					};
					
					// Replaces the first line of each of the last group's two entries with the
					// first line of the matching entry in group 3, so the literal texts there only
					// set the entries' shapes.
					GameScreen.menuText[6][0][0] = GameScreen.menuText[3][0][0];
					GameScreen.menuText[6][1][0] = GameScreen.menuText[3][1][0];
					break;
					
				case 40:
					// Reads two level names, thirteen soft-key labels and the quit text, in that
					// order.
					GameScreen.levelNames = new String[] {
						resourceData.readUTF(),
						resourceData.readUTF(),
					};
					
					menuLabels = new String[] {
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
							resourceData.readUTF(),
					};
					
					GameScreen.quitText = wrapText(resourceData.readUTF());
					
					break;
				case 43:
					GameScreen.firstHelpText = wrapText(resourceData.readUTF());
					GameScreen.secondHelpText = wrapText(resourceData.readUTF());
					break;
				case 46:
					// The version string read at startup is appended to the about text before
					// wrapping.
					GameScreen.aboutText = wrapText(resourceData.readUTF() + SpaceHulkMidlet.version);
					break;
				case 49:
					GameState.endTurnText = resourceData.readUTF();
					GameState.reinforcementsTitle = resourceData.readUTF();
					GameState.turnLabel = resourceData.readUTF();
					GameState.objectiveOneLabel = resourceData.readUTF();
					GameState.objectiveTwoLabel = resourceData.readUTF();
					break;
				case 50:
					// wait until the splash screen time has passed
					if (System.currentTimeMillis() - SpaceHulkCanvas.splashStartTime < SpaceHulkCanvas.splashMaxTime) {
						// Clearing the guard before returning lets the caller retry; loadStep
						// stays at 50 until the splash time has passed.
						loading = false;
						return false;
					}
					
					// Once the wait is over the canvas moves to state 2 and music starts while the
					// remaining text loads.
					SpaceHulkCanvas.screenState = 2;
					startMusic();
					System.gc();
					break;
				case 51:
					// Fifteen option names are wrapped to half the screen width, some 12 pixels
					// wider: 64 or 76 pixels at the default 128.
					GameState.optionNames = new String[][] { 
							wrapText(resourceData.readUTF(), screenWidth >> 1), 
							wrapText(resourceData.readUTF(), screenWidth >> 1),  
							wrapText(resourceData.readUTF(), screenWidth >> 1),  
							wrapText(resourceData.readUTF(), screenWidth >> 1),  
							wrapText(resourceData.readUTF(), screenWidth >> 1), 
							wrapText(resourceData.readUTF(), screenWidth >> 1),  
							wrapText(resourceData.readUTF(), screenWidth >> 1),
							wrapText(resourceData.readUTF(), (screenWidth >> 1)+12), 
							wrapText(resourceData.readUTF(), (screenWidth >> 1)+12),  
							wrapText(resourceData.readUTF(), (screenWidth >> 1)),  
							wrapText(resourceData.readUTF(), (screenWidth >> 1)+12),  
							wrapText(resourceData.readUTF(), (screenWidth >> 1)),  
							wrapText(resourceData.readUTF(), (screenWidth >> 1)),  
							wrapText(resourceData.readUTF(), (screenWidth >> 1)+12), 
							wrapText(resourceData.readUTF(), (screenWidth >> 1)+12)};
					break;
				case 56:
					GameState.hintTexts = new String[][] {
						wrapText(resourceData.readUTF()),
						wrapText(resourceData.readUTF()),
						wrapText(resourceData.readUTF()),
						wrapText(resourceData.readUTF()),
						wrapText(resourceData.readUTF()),
						wrapText(resourceData.readUTF()),
						wrapText(resourceData.readUTF()),
						wrapText(resourceData.readUTF()),
					};
					break;
				case 66:
					GameState.levelTitles = new String[] {
						resourceData.readUTF(),
						resourceData.readUTF(),
					};
					break;
				case 68:
					
					GameState.levelSubtitles = new String[][] {
							{
								resourceData.readUTF(),
								resourceData.readUTF(),
								resourceData.readUTF(),
							},
							{
								resourceData.readUTF(),
								resourceData.readUTF(),
								resourceData.readUTF(),
								resourceData.readUTF(),
								resourceData.readUTF(),
								resourceData.readUTF(),
							},
					};
					
					break;
				case 70:
					// Wraps to screenWidth - 8, i.e. 120 pixels at the default width.
					GameState.victoryTexts = wrapText(resourceData.readUTF(), screenWidth - 8);
					GameState.defeatTexts = wrapText(resourceData.readUTF(), screenWidth - 8);
					GameState.successTexts = wrapText(resourceData.readUTF(), screenWidth - 8);
					GameState.failureTexts = wrapText(resourceData.readUTF(), screenWidth - 8);
					break;
					
				case 75:
					GameState.extraTexts = wrapText(resourceData.readUTF(), screenWidth - 8);
					GameState.infoTexts = wrapText(resourceData.readUTF(), screenWidth - 8);
					GameState.noteTexts = wrapText(resourceData.readUTF(), screenWidth - 8);
					GameState.tipTexts = wrapText(resourceData.readUTF(), screenWidth - 8);
					System.gc();
	
					break;
				case 78:
					
					GameState.dialogTexts = new String[][][] { 
						{
							wrapText(resourceData.readUTF(), screenWidth - 8),
							wrapText(resourceData.readUTF(), screenWidth - 8),
							wrapText(resourceData.readUTF(), screenWidth - 8),
						},
						new String[][] {
						}
					};
					break;
					
				case 80:
					// Allocates six slots and fills slot 0; steps 81 to 85 fill slots 1 to 5
					// through loadStep - 80, e.g. step 83 fills slot 3.
					GameState.dialogTexts[1] = new String[6][];
					GameState.dialogTexts[1][0] = wrapText(resourceData.readUTF(), screenWidth - 8);
					break;
				case 81:
				case 82:
				case 83:
				case 84:
				case 85:
					GameState.dialogTexts[1][loadStep - 80] = wrapText(resourceData.readUTF(), screenWidth - 8);
					break;
				case 88:
					GameState.modeOneDialogTexts = new String[][][] { 
						{
							wrapText(resourceData.readUTF(), screenWidth - 8),
							wrapText(resourceData.readUTF(), screenWidth - 8),
						},
						new String[][] {
						}
					};
					break;
				case 90:
					// Allocates six slots that steps 91 to 96 fill as slots 0 to 5 through
					// loadStep - 91.
					GameState.modeOneDialogTexts[1] = new String[6][];
					break;
					
				case 91:
				case 92:
				case 93:
				case 94:
				case 95:
				case 96:
					GameState.modeOneDialogTexts[1][loadStep - 91] = wrapText(resourceData.readUTF(), screenWidth - 8);
					break;
					
				case 97:
					GameState.unitLabel = resourceData.readUTF();
					break;
				case 98:
					GameState.ammoLabel = resourceData.readUTF();
					
					
					break;
				case 99: // free memory
					// Drops references the splash screen used, so the collector can reclaim them
					// before play starts.
					SpaceHulkCanvas.publisherName = null;
					SpaceHulkCanvas.gameTitle = null;
					SpaceHulkCanvas.gameSubtitle = null;
					System.gc();
					break;
			}
		} catch (Exception e) {
			loadFailed = true;
		}

		loading = false;
		loadStep++;

		// After step 100 the counter reaches 101; the board is prepared and screenState
		// becomes 3.
		if (loadStep > 100) {
			GameState.prepareBoard();
			SpaceHulkCanvas.screenState = 3;

			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Wraps to screenWidth - margin, 104 pixels by default, measured with menuScreen's font; the
	 * returned array is the one just stored in wrappedLines.
	 */
	public static String[] wrapText(String source) { 
		// compute line breaks for given string
		int lineWidth = screenWidth - margin;
		computeLineBreaks(source, lineWidth, menuScreen.font);
		return wrappedLines;
	}
	
	public static String[] wrapText(String source, int lineWidth) {
		// compute line breaks for given string
		computeLineBreaks(source, lineWidth, menuScreen.font);
		return wrappedLines;
	}

	// draw multiline
	public static void drawLines(Graphics g, String[] lines, Font font, int startX, int startY,
			int alignment, int fillColor, int outlineColor) {

		for (int i = 0; i < lines.length; i++) {
			drawOutlinedText(g, lines[i], font, startX, startY + (i * (font.getHeight() + 2)), alignment,
					fillColor, outlineColor);
		}
	}

	/**
	 * A null font falls back to GameScreen.font. The text is drawn eight times at the outline
	 * offsets in the outline colour, then once on top in the fill colour, leaving the graphics
	 * colour set to the fill colour.
	 */
	public static void drawOutlinedText(Graphics g, String text, Font font, int x, int y,
			int anchor, int fillColor, int outlineColor ) {
		if (font == null) font = GameScreen.font;
		
		g.setFont(font);

		// draw outline
		g.setColor(outlineColor);
		for (outlineIndex = 0; outlineIndex < GameCore.outlineOffsets.length; outlineIndex++) {
			g.drawString(text, x + GameCore.outlineOffsets[outlineIndex][0], y
					+ GameCore.outlineOffsets[outlineIndex][1], anchor);
		}

		// draw actual text
		g.setColor(fillColor);
		g.drawString(text, x, y, anchor);
	}
	
	/**
	 * Recomputes the centre from the new bounds, then either resets the scroll (resetScroll true)
	 * or draws the list; top 40 and bottom 136 give a centre of 88.
	 */
	public static void setViewport(Graphics g, boolean resetScroll, int top, int bottom) {
		viewTop = top;
		viewBottom = bottom;
		viewCenter = viewTop + ((viewBottom - viewTop) >> 1);
		drawScrollList(g, resetScroll);
	}
	
	/**
	 * With initial true it only places the first line at viewTop and sets lastScrollOffset to -10,
	 * so the next dirty draw sees a change, and draws nothing.
	 */
	public static void drawScrollList(Graphics g, boolean initial) {
		if (initial) {
			scrollOffset = viewTop;
			lastScrollOffset = -10;
			return;
		}

		g.setFont(GameScreen.font);
		
		// Any exception, such as wrappedLines being null, is swallowed; the clip is still reset
		// after the catch.
		try {
			// The pitch is font height + 2; with a 12-pixel font and a 96-pixel view, 96/14 = 6
			// lines fit.
			visibleLineCount = (viewBottom - viewTop) / (GameScreen.font.getHeight() + 2);
			
			// if display can contain all the wrapped lines then any scrolling related operations are redundant
			if (wrappedLines.length > visibleLineCount) {
				// Up raises the offset, moving the text down to show earlier lines; down does the
				// opposite, one line per press.
				if (upPressed) {
					upPressed = false;
					scrollOffset += (GameScreen.font.getHeight() + 2);
				}

				if (downPressed) {
					downPressed = false;
					scrollOffset -= (GameScreen.font.getHeight() + 2);
				}
				
				showMoreBelow = true;
				showMoreAbove = true;

				// Clamps the offset between viewTop (first line at the top) and viewTop minus the
				// pitch times the hidden line count: 10 lines, 6 visible and a 14-pixel pitch give
				// a lowest offset of 40 - 56 = -16. At the top clamp showMoreBelow is cleared, at
				// the bottom clamp showMoreAbove.
				if (scrollOffset >= viewTop) {
					scrollOffset = viewTop;
					showMoreBelow = false;
				} else if (scrollOffset <= viewTop
						- ((GameScreen.font.getHeight() + 2) * (wrappedLines.length - visibleLineCount))) {
					scrollOffset = viewTop
							- ((GameScreen.font.getHeight() + 2) * (wrappedLines.length - visibleLineCount));
					showMoreAbove = false;
				} else if ((scrollOffset >= viewTop) && (scrollOffset <= viewTop
						- ((GameScreen.font.getHeight() + 2) * (wrappedLines.length - visibleLineCount)))) {
					showMoreBelow = false;
					showMoreAbove = false;
				}
			} else {
				showMoreBelow = false;
				showMoreAbove = false;
			}

			drawY = scrollOffset;

			// A dirty draw with an unchanged offset returns before drawing and clears
			// scrollChanged; a changed offset is remembered and the whole screen filled with the
			// current colour first.
			if (scrollDirty) {
				scrollDirty = false;
				if (scrollOffset == lastScrollOffset) {
					scrollChanged = false;
					return;
				}

				lastScrollOffset = scrollOffset;
				g.fillRect(0, 0, screenWidth, screenHeight);
			}

			// Clipping to the view cuts off lines partly outside it.
			g.setClip(0, viewTop, screenWidth, viewBottom - viewTop);
			for (int i = 0; i < wrappedLines.length; i++) {
				// Draws only lines whose top lies from 20 pixels above viewTop down to viewBottom,
				// and stops once a line starts below the view.
				if ((drawY > viewTop - 20) && (drawY < viewBottom)) {
					g.setColor(0xCCCCDD);
					g.drawString(wrappedLines[i], screenWidth >> 1, drawY, Graphics.HCENTER
							| Graphics.TOP);
				}
				drawY += (GameScreen.font.getHeight() + 2);

				if (drawY > viewBottom)
					break;
			}

			// restore clip
			g.setClip(0, 0, screenWidth, screenHeight);

			// draw arrows for 'more items'
			g.setColor(0xCCCC00);
			if (showMoreAbove) {
				g.drawLine((screenWidth >> 1) - 9, screenHeight - 10,
						(screenWidth >> 1) - 5, screenHeight - 1);
				g.drawLine((screenWidth >> 1) - 5, screenHeight - 1, screenWidth >> 1,
						screenHeight - 10);
			}

			if (showMoreBelow) {
				g.drawLine(screenWidth >> 1, screenHeight - 1, (screenWidth >> 1) + 5,
						screenHeight - 10);
				g.drawLine((screenWidth >> 1) + 5, screenHeight - 10, (screenWidth >> 1) + 9,
						screenHeight - 1);
			}

		} catch (Exception e) {
		}

		// restore clip
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	
	/**
	 * Two passes: the first scans characters and records line bounds in breakPositions, the second
	 * cuts and trims those substrings into a new wrappedLines. The width test measures the text
	 * before the current character, and scanIndex does not advance when a line ends by width, so
	 * that character is tested again against the new line start. E.g. "ab cd" that fits gives the
	 * pair 0,5 and then -1, yielding one line "ab cd". An empty or null source throws on the first
	 * substring and yields "ERROR".
	 */
	public static void computeLineBreaks(String source,
			int maxWidth, Font font) {

		try {
			scanIndex = 0;
			lastSpaceIndex = 0;
			lineStart = 0;
			wrapFinished = false;

			lineCount = 0;
			breakWrite = 0;

			while (!wrapFinished) {
				// Spaces skip the width test and only record a possible break point.
				if ((source.substring(scanIndex, scanIndex + 1)).equals(" ")) {
					lastSpaceIndex = scanIndex;
					if ((scanIndex + 1) < source.length()) {
						scanIndex++;
					} else {
						lineEndPending = true;
						wrapFinished = true;
					}
				} else if ((source.substring(scanIndex, scanIndex + 1)).equals("^")) {
					lastSpaceIndex = scanIndex;
					forceBreak = true;
				} else if (font.stringWidth(source.substring(lineStart, scanIndex)) < maxWidth) {
					if ((scanIndex + 1) < source.length()) {
						scanIndex++;
					} else {
						lineEndPending = true;
						wrapFinished = true;
					}
				} else {
					lineEndPending = true;
				}

				if ((!lineEndPending) && (!forceBreak))
					continue;

				breakPositions[breakWrite++] = lineStart;
				lineCount++;

				if (forceBreak) {
					breakPositions[breakWrite++] = scanIndex;
					
					if ((scanIndex + 1) < source.length()) {
						scanIndex++;
					} else {
						wrapFinished = true;
						breakPositions[breakWrite++] = -1;
					}
					
					forceBreak = false;
					lineStart = scanIndex;
				} else if (wrapFinished) { // end line at end
					
					breakPositions[breakWrite++] = scanIndex + 1;
					breakPositions[breakWrite++] = -1;
					
				} else if (lastSpaceIndex <= lineStart) { // need to break mid-word with hyphen
					breakPositions[breakWrite++] = scanIndex;
					breakPositions[breakWrite++] = -5;
					lineStart = scanIndex;
				} else {
					// Breaking at the last space starts the next line on that space, which trim
					// removes later.
					breakPositions[breakWrite++] = lastSpaceIndex;
					lineStart = lastSpaceIndex;
				}
				
				lineEndPending = false;
			} // while
			

			wrappedLines = new String[lineCount];

			lineCount = 0;
			breakWrite = 0;
			wrapFinished = false;

			// Reads pairs until -1; a -5 appends a hyphen to the line just added and consumes one
			// entry instead of two.
			while (!(breakPositions[breakWrite] == -1)) {
				if (breakPositions[breakWrite] == -5) {
					wrappedLines[lineCount - 1] += "-";
					breakWrite++;
					continue;
				}
				wrappedLines[lineCount++] = source.substring(breakPositions[breakWrite],
						breakPositions[breakWrite + 1]).trim();
				breakWrite += 2;
			}
		} catch (Exception e) {
			wrappedLines = new String[]{"ERROR"};
		}

	}

	/**
	 * Indices select entries in menuLabels, and -1 means no label for that key. The right label
	 * normally sits bottom-right and the left bottom-left; leftHanded swaps the corners.
	 */
	public static void drawMenuLabels(Graphics g, int leftKey, int rightKey) {
		if (leftHanded) {
			if (rightKey != -1)
				drawOutlinedText(g, menuLabels[rightKey], menuFont,
						2,
						GameCore.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT, 0x9999FF,
						0x000044);

			if (leftKey != -1)
			drawOutlinedText(g, menuLabels[leftKey], menuFont,
						GameCore.screenWidth - 2,
						GameCore.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, 0x9999FF,
						0x000044
					);
		} else {
			if (rightKey != -1)
				drawOutlinedText(g, menuLabels[rightKey], menuFont,
						GameCore.screenWidth - 2,
						GameCore.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, 0x9999FF,
						0x000044);
			if (leftKey != -1)
			drawOutlinedText(g, menuLabels[leftKey], menuFont,
						2,
						GameCore.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT, 0x9999FF,
						0x000044
					);
		}
	}
	
	/**
	 * Returns and clears the flag, so each soft-key press is handled once.
	 */
	public static boolean consumeLeft() {
		if (leftSoftKeyPressed) {
			leftSoftKeyPressed = false;
			return true;
		}
		return false;
	}
	
	public static boolean consumeRight() {
		if (rightSoftKeyPressed) {
			rightSoftKeyPressed = false;
			return true;
		}
		return false;
	}

	/**
	 * Forward is the right soft key normally and the left one when leftHanded; consumeBack uses
	 * the opposite key.
	 */
	public static boolean consumeForward() {
		if (leftHanded) {
			if (leftSoftKeyPressed) {
				leftSoftKeyPressed = false;
				return true;
			}
		} else {
			if (rightSoftKeyPressed) {
				rightSoftKeyPressed = false;
				return true;
			}
		}
		return false;
	}
	
	public static boolean consumeBack() {
		if (leftHanded) {
			if (rightSoftKeyPressed) {
				rightSoftKeyPressed = false;
				return true;
			}
		} else {
			if (leftSoftKeyPressed) {
				leftSoftKeyPressed = false;
				return true;
			}
		}
		return false;
	}
}
