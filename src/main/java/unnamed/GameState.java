/*
 * Keeps the whole game's shared state in static fields and runs the campaign board and the
 * turn-based level played on it. On the campaign board, prepareBoard picks activeMap and the
 * cursor limits, updateCursor reads input, and drawBoard repaints the board. Confirming an
 * unlocked cell calls startLevel, which reads the level resource through loadLevelFile and
 * buildMap and then hands control to advanceLevel. From then on, updateGame and render are called
 * each frame and act on the value of state, and advanceLevel moves play between mode 0 and mode 1
 * phases, asking checkWinCondition whether the level ends. Each phase is written into saveBuffer
 * by saveGame, saveToRecordStore persists that buffer, and loadFromRecordStore reads it back in
 * the same byte order.
 */
package unnamed;

import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Every member shown is static, so the board, the level, the menus and the save code all read and
 * write one shared set of fields.
 */
public class GameState
{
	/**
	 * Set true by startLevel, and cleared by prepareBoard and when the result screen is confirmed
	 * in updateGame.
	 */
	public static boolean inLevel=false;
	public static int defaultValue=1;
	/**
	 * Together with lastSelection, holds the menuY and menuCursor of the last frame render painted
	 * in state 4; setting it to -1 forces the next full repaint.
	 */
	private static int lastDrawnScroll;
	public static int lastSelection;
	/**
	 * The campaign cell whose snapshot can be resumed. It counts only while hasSavedCursor is
	 * true, and prepareBoard moves the cursor there.
	 */
	public static int savedRow=-1;
	public static int savedCol=-1;
	/**
	 * restoreCursor and resumeFlag record which campaign flags were set for the saved game;
	 * drawBoard and startLevel offer a resume only when these match the current flags.
	 */
	public static boolean restoreCursor=false;
	public static boolean resumeFlag=false;
	public static boolean hasSavedCursor=false;
	/**
	 * Selected campaign cell. It also indexes levelTitles, levelSubtitles and the dialog arrays,
	 * and it builds the level file name, so it must stay valid while a level runs.
	 */
	public static int cursorRow=0;
	public static int cursorCol=0;
	/**
	 * Cell that drawBoard last painted; drawBoard returns early while it equals the cursor, so
	 * setting it to -1 forces a repaint.
	 */
	public static int drawnRow=0;
	public static int drawnCol=0;
	public static boolean briefingShown;
	/**
	 * Points at campaignA or campaignB itself, so writing through it, as showResultScreen does for
	 * the first level, changes that campaign array. In a cell, 0 is locked, 1 is open and 2 is
	 * completed.
	 */
	public static byte[][] activeMap;
	/**
	 * Row 0 has three cells and row 1 has six; the last three in row 1 start at 0 and are opened
	 * one by one by unlockNextLevel.
	 */
	public static byte[][] campaignA={{1,1,1},{1,1,1,0,0,0}};
	public static byte[][] campaignB={{1,1},{1,1,1,0,0,0}};
	public static String endTurnText;
	public static String reinforcementsTitle;
	public static String turnLabel;
	public static String objectiveOneLabel;
	public static String objectiveTwoLabel;
	public static String unitLabel;
	public static String ammoLabel;
	/**
	 * Indexed by messageIndex; drawMessage fades the chosen entry out.
	 */
	public static String[][] hintTexts;
	public static String[] levelTitles;
	public static String[][] levelSubtitles;
	public static String[] victoryTexts;
	public static String[] defeatTexts;
	public static String[] successTexts;
	public static String[] failureTexts;
	public static String[] extraTexts;
	public static String[] infoTexts;
	public static String[] noteTexts;
	public static String[] tipTexts;
	/**
	 * Counts star presses on the campaign board; the tenth press reopens every locked cell and
	 * sets it back to 0.
	 */
	private static int resetCounter=0;
	/**
	 * First row the board cursor may reach and drawBoard paints; it is 1 when both or neither
	 * campaign flag is set, which hides row 0.
	 */
	private static int cursorMin;
	private static final int CampaignCellWidth=13;
	private static final int CampaignCellHeight=18;
	/**
	 * Subtraction binds tighter than the shift, so this is (screenWidth-86)>>1; a 176-pixel-wide
	 * screen gives 45.
	 */
	private static int CampaignOffsetX=GameCore.screenWidth-56-30>>1;
	/**
	 * Likewise (screenHeight-26)>>1; a 208-pixel-high screen gives 91.
	 */
	private static final int CampaignOffsetY=GameCore.screenHeight-16-10>>1;
	/**
	 * greenFade and greenLevel make the board cursor pulse: the level falls to just under 100 and
	 * then climbs back to 255, one step for each board repaint.
	 */
	private static boolean greenFade=false;
	private static int greenLevel=255;
	/**
	 * render counts frames with it, draws the marker overlay only while it is above 10, and resets
	 * it after 20, so the markers blink.
	 */
	public static int redrawCounter=0;
	/**
	 * Objective cells as {x, y}; checkWinCondition needs some unit on each of the first
	 * markerCount entries, and buildMap resets the count to 0.
	 */
	public static int[][] markers=new int[4][2];
	public static int markerCount;
	/**
	 * Cell pairs read from the level file, or null when that section is empty. Any entry with a
	 * non-zero x blocks a mode 0 win, and render skips entries whose x is -1.
	 */
	public static int[][] enemyPositions;
	/**
	 * Cells that held tile code 10 in the level file, filled in loadLevelFile after every slot is
	 * reset to -1.
	 */
	public static int[][] itemPositions=new int[4][2];
	public static int itemCount;
	/**
	 * When set, lockedA decides the mode 1 result and lockedB decides the mode 0 result in
	 * checkWinCondition, each from specialEvent alone.
	 */
	public static boolean lockedA;
	public static boolean lockedB;
	public static boolean specialEvent;
	public static int eventX;
	public static int eventY;
	/**
	 * Per-level values read from the level file. The code uses index 0 as a mode 1 threshold, 1 to
	 * 3 as kill targets, 4 as the turn limit, 6 as the reinforcement count and 8 to choose the
	 * starting mode.
	 */
	public static int[] levelCounters=new int[20];
	/**
	 * Set by checkWinCondition and read by showResultScreen to choose between the success and
	 * failure texts.
	 */
	public static boolean pendingSuccess;
	public static boolean pendingFailure;
	/**
	 * Compared with levelCounters[2], [1] and [3] respectively, and shown as count/target on the
	 * turn start screen.
	 */
	public static int killCount;
	public static int secondKillCount;
	public static int thirdKillCount;
	/**
	 * Indexed [cursorRow][cursorCol]; advanceLevel shows these lines at the start of a mode 0
	 * phase and modeOneDialogTexts at the start of a mode 1 phase.
	 */
	public static String[][][] dialogTexts;
	public static String[][][] modeOneDialogTexts;
	public static String[][] optionNames;
	/**
	 * Side whose phase is running, 0 or 1; it starts at startMode, which is 1 only when
	 * levelCounters[8] is non-zero.
	 */
	public static int mode;
	public static int startMode;
	/**
	 * Starts at 1 and grows only when a phase of the side that did not start ends, so one turn
	 * covers one phase of each side.
	 */
	public static int missionTurn;
	/**
	 * True for row 0 levels, which end after a single phase with the result kept in tutorialWon.
	 */
	public static boolean isFirstLevel;
	public static boolean tutorialWon;
	/**
	 * The two flags give four cases. With neither set, the player controls both sides. With only
	 * isGsCampaign set, the computer plays mode 0. With only isTsmCampaign set, it plays mode 1.
	 * With both set, it plays both and the turn screens pass without input.
	 */
	public static boolean isGsCampaign;
	public static boolean isTsmCampaign;
	/**
	 * Unit the computer phase is acting with; hasTarget keeps it chosen across frames until it
	 * runs out of actions.
	 */
	public static int targetUnit;
	public static boolean hasTarget;
	/**
	 * Screen of the level: 0 is the computer phase, 1 the turn start screen, 2 choosing a cell, 3
	 * a selected unit, 4 a menu, 5 end-turn confirmation and 8 the result screen.
	 */
	private static int state;
	/**
	 * Qualifies state 2: 0 is free selection, 1 is choosing a move or attack target for
	 * moveSourceUnit, and 2 is placing reinforcements.
	 */
	public static int pendingAction;
	/**
	 * Level tile codes indexed [y][x]; Tilemap.tileMap holds the drawn tiles indexed [x][y], so
	 * coordinates swap between the two.
	 */
	public static int[][] tileGrid=new int[48][64];
	public static int[][] scriptEntries=new int[50][3];
	/**
	 * Cells that held tile code 5; reinforcements are placed on these, and the array holds at most
	 * 30.
	 */
	public static int[][] spawnZones=new int[30][2];
	public static int spawnZoneCount;
	/**
	 * Spawn zone the camera shows; pound and star step it while reinforcements are placed.
	 */
	public static int spawnZoneIndex;
	public static int reinforcementsLeft;
	/**
	 * Each row is one menu, holding option ids that index optionNames and are dispatched in
	 * updateGame's state 4. Menus are drawn 10 px per entry, so a row's length sets its height.
	 */
	public static int[][] menuOptions={{2,7,11,0},{3,5,12,8,2},{3,9,12,2},{3,14,12,10,2},{2,11,1},
		{2,11},{4,6,2},{4,13,2}};
	/**
	 * openMenu sets only nextMenu. render slides the current menu down and switches currentMenu
	 * once the menu is off screen, and updateGame takes menu input only while the two match.
	 */
	public static int currentMenu;
	public static int nextMenu;
	public static int menuCursor;
	/**
	 * menuY equal to screenHeight means no menu is visible; render moves it 20 pixels per frame.
	 */
	public static int menuX=0;
	public static int menuY=GameCore.screenHeight;
	/**
	 * Hint shown by drawMessage; -1 means none. messageAlpha is its grey level, from 255 down to
	 * 0.
	 */
	private static int messageIndex=-1;
	private static int messageAlpha=0;
	/**
	 * Tile under the centre of the screen, recomputed each frame in state 2 and also used by the
	 * minimap frame.
	 */
	public static int cursorTileX;
	public static int cursorTileY;
	/**
	 * selectedUnit is the unit whose menu is open, and moveSourceUnit keeps it while a target is
	 * chosen; -1 means none.
	 */
	public static int selectedUnit;
	public static int moveSourceUnit;
	/**
	 * Crosshair highlight flags; render reads them in state 2 and then clears all three, so
	 * updateGame must set them again each frame.
	 */
	public static boolean flashGreenA=false;
	public static boolean flashGreenB=false;
	public static boolean flashRed=false;
	/**
	 * Passed on to IntroScreen's move and attack checks; directMove makes state 2 use the special
	 * move calls instead.
	 */
	public static boolean moveCheckFlag;
	public static boolean directMove;
	public static boolean directMoveAlt;
	/**
	 * inMenuOpen shows the minimap overlay. wasDrawn makes render paint one normal frame after
	 * opening, and minimapDrawn makes it paint the minimap once.
	 */
	public static boolean inMenuOpen;
	public static boolean wasDrawn;
	public static boolean minimapDrawn;
	public static int minimapWidth;
	public static int minimapHeight;
	public static int minimapX;
	public static int minimapY;
	public static int unitAtCell;
	public static int minimapSize;
	private static int hoverUnit;
	private static boolean replaying;
	/**
	 * Scroll speeds in pixels per frame; index 5 is the resting speed of 0.
	 */
	public static int[] cursorSteps={-6,-5,-4,-3,-2,0,2,3,4,5,6};
	public static int cursorDx=5;
	public static int cursorDy=5;
	/**
	 * Consecutive frames in which the computer's unit had nothing to do; more than 30 ends its
	 * phase.
	 */
	public static int idleCounter=0;
	public static int markScreenX;
	public static int markScreenY;
	/**
	 * Map size in tiles from buildMap, including padding; it bounds the scroll and sizes the
	 * minimap.
	 */
	private static int mapWidth;
	private static int mapHeight;
	/**
	 * Lowest column and row holding a non-zero tile; the minimap starts drawing there.
	 */
	private static int minimapMinX;
	private static int minimapMinY;
	public static InputStream resourceStream;
	public static DataInputStream dataStream;
	private static int hoverValue;
	/**
	 * Holds the snapshot that saveGame writes and loadFromRecordStore reads; it is stored whole as
	 * a single record.
	 */
	private static byte[] saveBuffer=new byte[5200];
	private static int saveOffset;
	private static byte tileX;
	private static byte tileY;
	private static RecordStore saveStore;
	private static byte scratchByte;
	private static int byteValue0;
	private static int byteValue1;
	private static int byteValue2;
	private static int byteValue3;
	/**
	 * Up to 10 entries of {type, x, y, placed flag} collected from tile codes 2 to 4 for
	 * placeSquad.
	 */
	private static int[][] chainData=new int[10][4];
	private static int chainCount=0;
	private static int chainX;
	private static int chainY;

	/**
	 * Store that holds the single saved snapshot; saveToRecordStore deletes and recreates it on
	 * each save.
	 */
	private static final String RecordStoreName="SpaceHulkRMS_GameSave";

	public GameState()
	{
	}

	/**
	 * Prepares the board before it is shown. It picks the campaign array, sets default resume
	 * flags when nothing is saved, fixes cursorMin and then moves the cursor to the saved cell;
	 * for example, with both flags set, a saved cell in row 0 becomes row 1, column 0.
	 */
	public static void prepareBoard()
	{
		// Setting drawnRow and drawnCol to -1 makes the next drawBoard call repaint even if the
		// cursor has not moved.
		drawnRow=-1; drawnCol=-1; inLevel=false;

		if (isTsmCampaign)
		{
			activeMap=campaignA;
			if (!hasSavedCursor) { resumeFlag=true; restoreCursor=false;}
		}
		else if (isGsCampaign)
		{
			activeMap=campaignB;
			if (!hasSavedCursor) { resumeFlag=false; restoreCursor=false;}
		}
		else
		{
			activeMap=campaignB;
			if (!hasSavedCursor) { restoreCursor=true;}
		}

		// Determin where cursor should be allowed to be
		if ((isGsCampaign&&isTsmCampaign) || (!isGsCampaign&&!isTsmCampaign))
		{
			// With cursorMin 1, a cursor left on row 0 by an earlier board is pushed down so that
			// it stays on a visible row.
			cursorMin=1; if (cursorRow<cursorMin) cursorRow=cursorMin; // if combined campaign, skip first row
		}
		else
			cursorMin=0;	// Otherwise full array

		// Check for saved position
		if (hasSavedCursor) { cursorRow=savedRow; cursorCol=savedCol; }
		// Runs after the saved position is restored, because a saved row 0 would sit on the hidden
		// row of the combined board.
		if (isGsCampaign&&isTsmCampaign&&cursorRow==0) { cursorRow=1; cursorCol=0; }
	}

	/**
	 * Campaign screen input. Up and down move within cursorMin to the last row, left and right
	 * move along it, each flag consumed here. Confirm starts a level only on a
	 * non-zero cell.
	 */
	public static void updateCursor()
	{
	// Each star press counts toward the reset; resetCounter wraps to 0 on the tenth press. Only
	// locked cells are reopened (0 becomes 1), and completed cells keep their 2.
	if(GameCore.starPressed)
	{
		GameCore.starPressed=false;
		resetCounter++;
		if (resetCounter>9)
		{
			resetCounter=0;
			// Reset Campaign
			drawnRow=-1;

			for (int ar=0; ar<campaignA.length; ar++)
			for (int ac=0; ac<campaignA[ar].length; ac++)
			if (campaignA[ar][ac]==0) campaignA[ar][ac]=1;

			for (int br=0; br<campaignB.length; br++)
			for (int bc=0; bc<campaignB[br].length; bc++)
			if (campaignB[br][bc]==0) campaignB[br][bc]=1;
		}

	}

		// Back leaves the board for GameScreen state 0 when neither campaign flag is set and state
		// 5 otherwise; lastState -1 forces that screen to repaint.
		if (GameCore.consumeBack())
		{
			GameScreen.lastState=-1;
			if (!isGsCampaign&&!isTsmCampaign){
				GameScreen.state=0;
			}
			else {
				GameScreen.state=5;
			}
			GameScreen.cursor=1;
			SpaceHulkCanvas.screenState=2;

		}
		else if (GameCore.firePressed||GameCore.consumeForward())
		{
			GameCore.firePressed=false;
			// Locked cells ignore confirm; fire is cleared either way so one press cannot confirm
			// twice.
			if (activeMap[cursorRow][cursorCol]!=0)
			{
				GameCore.stopMusic();
				startLevel();
			}
		}
		else
		{
			if (GameCore.upPressed)
			{
				GameCore.upPressed=false;
				if (cursorRow>cursorMin) cursorRow--;
			}
			else if(GameCore.downPressed)
			{
				GameCore.downPressed=false;
				// Bounded by activeMap.length, because rows differ in length and the column is
				// clamped separately below.
				if (cursorRow<activeMap.length-1) cursorRow++;
			}
			else if(GameCore.leftArrowPressed)
			{
				GameCore.leftArrowPressed=false;
				if (cursorCol>0) cursorCol--;
			}
			else if(GameCore.rightArrowPressed)
			{
				GameCore.rightArrowPressed=false;
				if (cursorCol<activeMap[cursorRow].length-1) cursorCol++;
			}

			// Keeps the column valid after a row change; in campaignA, moving up from row 1,
			// column 5, to row 0, which has three cells, clamps the column to 2.
			if (cursorCol>=activeMap[cursorRow].length) cursorCol=activeMap[cursorRow].length-1;
		}
	}

	public static void drawBoard(Graphics g)
	{

		// Repaints only when the cursor has moved, so the green pulse also advances only on those
		// repaints.
		if (drawnRow==cursorRow&& drawnCol==cursorCol) return;

		g.setClip(0,0, GameCore.screenWidth,GameCore.screenHeight);
		g.setColor(0x000000); g.fillRect(0,0, GameCore.screenWidth,GameCore.screenHeight);

		// The colour is taken before greenLevel steps, so each repaint uses the level that the
		// previous repaint left.
		g.setColor(50,greenLevel,50);
		if(greenFade){
			greenLevel++;
			if(greenLevel>254) greenFade=false;
		}
		else {
			greenLevel--;
			if(greenLevel<100) greenFade=true;

		}
		// An 11-pixel box around the 8-pixel cell, starting 2 pixels up and to the left of it.
		g.drawRect(CampaignOffsetX+(cursorCol*CampaignCellWidth)-2,CampaignOffsetY+(cursorRow*CampaignCellHeight)-2,11,11);

		// Crosshair lines run through the cell centre, 4 pixels in, and stop at the box edges on
		// every side.
		g.drawLine(CampaignOffsetX+(cursorCol*CampaignCellWidth)+4,0,CampaignOffsetX+(cursorCol*CampaignCellWidth)+4,CampaignOffsetY+(cursorRow*CampaignCellHeight)-2);
		g.drawLine(CampaignOffsetX+(cursorCol*CampaignCellWidth)+4,CampaignOffsetY+(cursorRow*CampaignCellHeight)+8+2,CampaignOffsetX+(cursorCol*CampaignCellWidth)+4,GameCore.screenHeight);

		g.drawLine(0,CampaignOffsetY+(cursorRow*CampaignCellHeight)+4,CampaignOffsetX+(cursorCol*CampaignCellWidth)-2,CampaignOffsetY+(cursorRow*CampaignCellHeight)+4);
		g.drawLine(CampaignOffsetX+(cursorCol*CampaignCellWidth)+2+8,CampaignOffsetY+(cursorRow*CampaignCellHeight)+4,GameCore.screenWidth,CampaignOffsetY+(cursorRow*CampaignCellHeight)+4);

		//Draw Campaign
		for(int gs_row=cursorMin; gs_row<activeMap.length;gs_row++)
			for(int gs_col=0; gs_col<activeMap[gs_row].length;gs_col++)
			{
				// Locked cells use the dim shade; blue is used when isGsCampaign is set and red
				// otherwise.
				if (activeMap[gs_row][gs_col]==0) { if (isGsCampaign) g.setColor(0,0,125); else g.setColor(125,0,0); }
				else if (isGsCampaign) g.setColor(0,0,255); else g.setColor(255,0,0);
				g.fillRect(CampaignOffsetX+(gs_col*CampaignCellWidth),CampaignOffsetY+(gs_row*CampaignCellHeight),8,8);

				// Completed cells get a green outline over the fill.
				if (activeMap[gs_row][gs_col]==2)
				{
					g.setColor(0,255,0);
					g.drawRect(CampaignOffsetX+(gs_col*CampaignCellWidth),CampaignOffsetY+(gs_row*CampaignCellHeight),7,7);
				}
			}

		// Titles come from levelTitles per row and levelSubtitles per cell, and appear only for
		// unlocked cells.
		if (activeMap[cursorRow][cursorCol]!=0)
		{
			GameCore.drawOutlinedText(g,levelTitles[cursorRow],null,GameCore.screenWidth>>1,24,Graphics.HCENTER|Graphics.BOTTOM,0xFFFFFF,0x000000);
			GameCore.drawOutlinedText(g,levelSubtitles[cursorRow][cursorCol],null,GameCore.screenWidth>>1,26,Graphics.HCENTER|Graphics.TOP,0xFFFFFF,0x000000);
		}

		// Label set 10 appears only on the cell that holds the resumable snapshot, under the same
		// flag test startLevel uses before loading it; other unlocked cells get set 8, and locked
		// cells get -1.
		if (activeMap[cursorRow][cursorCol]!=0&&((hasSavedCursor&&savedRow==cursorRow&&savedCol==cursorCol)&&
			((restoreCursor&&!isTsmCampaign&&!isGsCampaign) || (!restoreCursor&&((isTsmCampaign^isGsCampaign)&&((isTsmCampaign&&resumeFlag)||(isGsCampaign&&!resumeFlag)))))))
			GameCore.drawMenuLabels(g,1,10);
		else if (activeMap[cursorRow][cursorCol]!=0)
			GameCore.drawMenuLabels(g,1,8);
		else
			GameCore.drawMenuLabels(g,1,-1);
		// Recorded last, so the early return at the top skips the next call until the cursor
		// moves.
		drawnRow=cursorRow; drawnCol=cursorCol;


	}

	/**
	 * Returns to free cell selection with no pending move or placement.
	 */
	public static void enterPlanning()
	{
		state=2;
		pendingAction=0;
	}

	/**
	 * Only queues the menu; render slides the open one away and swaps it in before updateGame
	 * accepts input for it.
	 */
	public static void openMenu(int id)
	{
		nextMenu=id;
		state=4;
	}

	/**
	 * Chooses which unit menu to queue for unit src. Action 1 gives menu 3 when units[src][25] is
	 * 1, menu 2 when units[src][14] is 1, and menu 1 otherwise. Action 6 gives menu 7 for unit
	 * type 3 and menu 6 otherwise. Any other action only forces a repaint.
	 */
	public static void selectAction(int action, int src)
	{
		lastDrawnScroll=-1;
		switch (action)
		{
			case 1:
				if (IntroScreen.units[src][25]==1)
				{
					nextMenu=3;
					state=4;
				}
				else if (IntroScreen.units[src][14]==1)
				{
					nextMenu=2;
					state=4;
				}
				else
				{
					nextMenu=action;
					state=4;
				}
				break;

			case 6:
				if (IntroScreen.units[src][0]==3)
				{
					nextMenu=7;
					state=4;
				}
				else
				{
					nextMenu=action;
					state=4;
				}
				break;
		}
	}

	/**
	 * Starting again at 255 restarts the fade even if the same message is already showing.
	 */
	public static void showMessage(int id)
	{
		messageIndex=id;
		messageAlpha=255;
	}

	public static void drawMessage(Graphics g)
	{
		// Nothing is drawn over the menu, result, end-turn, turn start or computer screens.
		if (state==4) return;
		if (state==1||state==5||state==8||state==0) return;

		// Fade out the hint text
		if (messageIndex!=-1&&messageAlpha>0)
		{
			// The grey level goes into all three channels. It drops by 24 each frame, so from 255
			// the text is drawn 11 times, the last time at 15, and the next step to -9 clears it.
			g.setColor((messageAlpha<<16) | (messageAlpha<<8) | (messageAlpha) );
			GameCore.drawLines(g,hintTexts[messageIndex],GameScreen.font,GameCore.screenWidth>>1,40,Graphics.TOP|Graphics.HCENTER,(messageAlpha<<16) | (messageAlpha<<8) | (messageAlpha),0x0);
			messageAlpha-=24;
			if (messageAlpha<0) { messageAlpha=0; messageIndex=-1; }
		}
	}

	/**
	 * Starts the level in the board cell. It loads the file, sets up the first phase, lets
	 * advanceLevel open it, and then overlays the saved snapshot if this cell holds one.
	 */
	public static void startLevel()
	{
		IntroScreen.introActive = false;
		briefingShown=true;

		inLevel=true; inMenuOpen=false;
		// Intro resources are released before the level data is read; failures of the release and
		// of the short sleep are ignored.
		try { IntroScreen.releaseResources(); } catch (Exception flushe) {}			//freeup memory
		try { Thread.sleep(50); } catch (Exception sleepfe) {}			//sleep

		// Load Level File
		try {	if (cursorRow==0) { isFirstLevel=true;	if (isTsmCampaign) loadLevelFile("/"+cursorRow+"_"+(cursorCol+1)+"_TSM.shed",tileGrid); else loadLevelFile("/"+cursorRow+"_"+(cursorCol+1)+"_GS.shed",tileGrid); }
						else { isFirstLevel=false;		loadLevelFile("/"+cursorRow+"_"+(cursorCol+1)+".shed",tileGrid); }
		} catch (Exception flle){ }

		// levelCounters was just read from the file, so index 8 decides which side moves first in
		// this level.
		if (levelCounters[8]==0) startMode=0; else startMode=1;

		missionTurn=1;
		mode=startMode;					// Set turn for first level
		state=1;
		targetUnit=-1;
		hasTarget=false;

		selectedUnit=-1;
		killCount=0; secondKillCount=0; thirdKillCount=0;
		reinforcementsLeft=levelCounters[6];

		if (isTsmCampaign)
		{
			// Makes at most 20 attempts and stops early once none are left. A try fails when the
			// random zone's cell is occupied or addEntity refuses, and those tries are simply used
			// up.
			int tries = 20;
			do {
					if (reinforcementsLeft<=0) break;
					int zone = GameCore.randomInt(spawnZoneCount);
					// Place a unit only where the cell is free
					if (IntroScreen.isCellFree(spawnZones[zone][0],spawnZones[zone][1])&&IntroScreen.addEntity(3,spawnZones[zone][0],spawnZones[zone][1],-1,new int[]{ GameCore.randomInt(7) })) reinforcementsLeft--;
			}
			while(--tries>0);
		}

		IntroScreen.resetTurn();

		//Start the Game!
		advanceLevel(true);

		// Runs after advanceLevel(true), so the loaded snapshot overwrites the freshly set up
		// phase; replaying is cleared so the resumed phase counts turns normally.
		if (hasSavedCursor&&savedRow==cursorRow&&savedCol==cursorCol&&
			((restoreCursor&&!isTsmCampaign&&!isGsCampaign) || (!restoreCursor&&((isTsmCampaign^isGsCampaign)&&((isTsmCampaign&&resumeFlag)||(isGsCampaign&&!resumeFlag))))))
			{
				loadFromRecordStore();
				replaying=false; hasSavedCursor=false;
			}
	}

	/**
	 * Ends the current phase and sets up the next one. With first set it only prepares the opening
	 * phase; otherwise it asks checkWinCondition first and may leave for the result screen. It
	 * finishes by snapshotting the turn into saveBuffer.
	 */
	private static void advanceLevel(boolean first)
	{
		// Clears key flags left from the previous phase so a held press cannot act in the new one.
		GameCore.leftArrowPressed=false; GameCore.rightArrowPressed=false; GameCore.upPressed=false; GameCore.downPressed=false; GameCore.firePressed=false; messageIndex=-1;
		// Hides the menu and forces render to repaint the map on the next frame.
		menuY=GameCore.screenHeight; lastDrawnScroll=-1; lastSelection=-1;

		// Switch Turn, reset flags, increase turn count
		if (mode!=startMode)
		{
			// This is reached when the phase that just ended belonged to the side that did not
			// start. The opening reinforcement phase ends with replaying set, so it clears the
			// flag and does not add a turn.
			IntroScreen.resetTurn();
			if (replaying) { replaying=false; } else { missionTurn++; }
		}

		if (!first)
		{
			// The side that just played is judged; a true result always leaves for the result
			// screen.
			if (checkWinCondition(mode))
			{
				// show result screen
				if (isFirstLevel) tutorialWon=true;
				showResultScreen();
				return;
			}
			else
			{
				// A first-level phase always ends the level, win or not.
				if (isFirstLevel) 
				{	
					tutorialWon=false;
					showResultScreen();
					return;
				}
				else if (mode==0) { mode=1; } else { mode=0; }
			}
		}

		// Sets up the text area that the turn start screen scrolls.
		GameCore.setViewport(null, true, 24, GameCore.screenHeight - 24);
		if (mode==1)
		{
			GameCore.wrappedLines=modeOneDialogTexts[cursorRow][cursorCol];

		// Level-specific events: at row 2, column 6, on turn 4, two spawn cells at (31,15) and
		// (31,21) are added with 2 reinforcements per phase. At row 2, column 3, from turn 8,
		// reinforcements stop. Both grids are marked, with their swapped index order.
		if (cursorRow==2&&cursorCol==6&&missionTurn==4)
		{
			levelCounters[6]=2;
			spawnZones[spawnZoneCount][0]=31; spawnZones[spawnZoneCount][1]=15; spawnZoneCount++;
			spawnZones[spawnZoneCount][0]=31; spawnZones[spawnZoneCount][1]=21; spawnZoneCount++;

			tileGrid[15][31]=5; tileGrid[21][31]=5;

			Tilemap.tileMap[31][15]=2;
			Tilemap.tileMap[31][21]=2;

		} else if(cursorRow==2&&cursorCol==3&&missionTurn==8){
			levelCounters[6]=0;
		}


			// Refilled at the start of each mode 1 phase, so any left unplaced from the last phase
			// are dropped.
			reinforcementsLeft=levelCounters[6];


			if (isTsmCampaign)
			{
				//add Marines
				try {
					// Up to 10 attempts, and the loop ends once none are left; whatever cannot be
					// placed stays in reinforcementsLeft until the next refill.
					int tries = 10;
					while (reinforcementsLeft>0)
					{							
							int t = GameCore.randomInt(spawnZoneCount);
							// Place a unit only where the cell is free
							if (IntroScreen.isCellFree(spawnZones[t][0],spawnZones[t][1])&&IntroScreen.addEntity(3,spawnZones[t][0],spawnZones[t][1],-1,new int[]{
									GameCore.randomInt(7) }))
							{
								reinforcementsLeft--;
							}

						if (--tries<=0) break;
					}
					IntroScreen.refreshEffects();
				} catch (Exception flsc) { }

				// The camera is centred on the side's first unit: tile times tile size, plus the
				// unit's pixel offsets in columns 5 and 6, plus half a tile, minus half the
				// screen. With 16-pixel tiles, x tile 10 and a 176-pixel screen, that gives
				// 160+8-88=80.
				hoverUnit = IntroScreen.nextUnit(mode==0,-1);

				if(hoverUnit != -1)
				{
					GameCore.posX= IntroScreen.units[hoverUnit][1]*Tilemap.tileWidth+IntroScreen.units[hoverUnit][5]+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
					GameCore.posY= IntroScreen.units[hoverUnit][2]*Tilemap.tileHeight+IntroScreen.units[hoverUnit][6]+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
					// A target of -1 means no camera pan is pending, which also unlocks manual
					// scrolling in state 2.
					GameCore.targetX=-1;GameCore.targetY=-1;
				}
			}
			else
			{
				// Position of start of level
				GameCore.posX= spawnZones[spawnZoneIndex][0]*Tilemap.tileWidth+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
				GameCore.posY= spawnZones[spawnZoneIndex][1]*Tilemap.tileHeight+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
			}
			spawnZoneIndex=0;
		}
		else
		{
			// Mode 0 shows the dialog for the current cell and centres on its first unit.
			GameCore.wrappedLines=dialogTexts[cursorRow][cursorCol];
			hoverUnit = IntroScreen.nextUnit(mode==0,-1);
			//force the Field of Effects to be redrawn immediatly
			IntroScreen.redrawEffects();
			if(hoverUnit != -1)
			{
				GameCore.posX= IntroScreen.units[hoverUnit][1]*Tilemap.tileWidth+IntroScreen.units[hoverUnit][5]+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
				GameCore.posY= IntroScreen.units[hoverUnit][2]*Tilemap.tileHeight+IntroScreen.units[hoverUnit][6]+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
			}
		}

		// Every per-phase selection and pan is cleared after prepareTurn, so the new phase starts
		// with nothing selected.
		IntroScreen.prepareTurn();
		targetUnit=-1; hasTarget=false; selectedUnit=-1; moveSourceUnit=-1;
		IntroScreen.animatingUnit=-1; IntroScreen.busy=false; GameCore.targetX=-1; GameCore.targetY=-1;
		// Index 5 of cursorSteps is the 0 step, so scrolling starts at rest.
		cursorDx=5;cursorDy=5;

		state=1; pendingAction=0;
		if (first)
		{
			if (!isTsmCampaign&&startMode!=1)		// General Strike starts with the reinforcement phase
			{
				// When mode 0 would start and isTsmCampaign is clear, an extra mode 1 placement
				// phase is played first. replaying marks it so that it does not count as a turn
				// and ends as soon as the last reinforcement is placed.
				state=1; pendingAction=0; mode=1;
				replaying=true;
				GameCore.wrappedLines=modeOneDialogTexts[cursorRow][cursorCol];
			}
			else replaying=false;
		}

		// The snapshot is taken at the start of every phase but stays in memory until
		// saveToRecordStore writes it out.
		saveGame();

		try {
			// Collects garbage twice and pauses after the level and phase setup.
			System.gc(); System.gc(); Thread.sleep(250);
		}
		catch (Exception sleepfe) {}

	}

	/**
	 * Decides whether the level ends after the given mode's turn. A true result sets
	 * pendingSuccess in mode 0 and pendingFailure in mode 1, except on the training level once its
	 * turn limit has passed. showResultScreen reads these flags.
	 */
	public static boolean checkWinCondition(int mode)
	{

		// Starts as a win, and each unmet goal clears it; the lockedB and training checks later
		// can override that.
		boolean bWin=true;
	
		// Check if game should end
		if (mode==0)
		{
			if ((enemyPositions!=null))
			{
				// Any entry with a non-zero x blocks the win.
				for (int ext_index=0; ext_index<enemyPositions.length; ext_index++)
					if (enemyPositions[ext_index][0]!=0) { bWin=false; break; }
			}
			
			// Each kill target applies only when its counter is positive; for example, a target of
			// 3 with killCount 2 blocks the win.
			if (levelCounters[2]>0 && killCount<levelCounters[2])
			{	bWin=false;	}
			
			if (levelCounters[1]>0 && secondKillCount<levelCounters[1])
			{	bWin=false;	}
			
			if (levelCounters[3]>0 && thirdKillCount<levelCounters[3])
			{	bWin=false;	}

			if (markerCount>0)   // every objective marker must be occupied by a unit
				{
					for(int i =0;i<markerCount;i++)
					{
						// A marker counts as held when any unit of any type stands on it; the
						// first unheld marker ends the scan.
						int matchCount=0;
						for(int ii=0;ii<IntroScreen.units.length;ii++)
						{
							if((IntroScreen.units[ii][1] == markers[i][0])&&(IntroScreen.units[ii][2] == markers[i][1]))
							{
								matchCount=1;
							}
						}
						if(matchCount!=1) 
						{ 
							bWin=false; 
							break;
						}
					}
				}

			// With lockedB set, specialEvent alone decides: set means no win, clear means a win
			// even if the goals above failed.
			if (lockedB && specialEvent)
				{
				bWin=false;
				} else if (lockedB && !specialEvent){
				bWin=true;
				}

			// One time exception for Training level!
			if (cursorRow==1&&cursorCol==5)
			{
						// The training cell at row 1, column 5, never ends after a mode 0 phase.
						bWin=false;
			}
			
			// A false result leaves both flags as they were.
			if (bWin)
			{ 
				pendingSuccess=true; pendingFailure=false;
			}			
		}
		else
		{
			// With enemyPositions present, any type 1 unit whose column 25 is 1 blocks the result.
			// Without it, type 1 units are counted in uc instead.
			int uc=0;
			for (int ext_index=0; ext_index<IntroScreen.units.length; ext_index++)
			{
				if (enemyPositions!=null)
				{
					if (IntroScreen.units[ext_index][0]==1
						&&IntroScreen.units[ext_index][25]==1
						)
						bWin=false;
				}
				else
				{
					if (IntroScreen.units[ext_index][0]==1) uc++;
				}
			}
			
			// The result stays true only when the count falls below levelCounters[0]. For example,
			// with a threshold of 4, uc 2 and secondKillCount 1 (when levelCounters[1] is set),
			// 4<=3 fails, so the level ends.
			if (levelCounters[1]>0)	{ if (levelCounters[0]<=(uc+secondKillCount)) bWin=false; }
			else {if (levelCounters[0]<=uc) bWin=false; }

			// lockedA overrides the mode 1 result the same way lockedB does for mode 0.
			if (lockedA && specialEvent) 
				{
				bWin=false;
				} else if (lockedA && !specialEvent) {
				bWin=true;
				}
			
			// One time exception for Training level: end it once the turn limit has passed
			if (!bWin && cursorRow==1&&cursorCol==5)				
				{
				// On the training cell, a mode 1 phase past the turn limit ends the level as a
				// success, whatever else held.
				if (levelCounters[4]>0&&missionTurn>levelCounters[4]) { pendingSuccess=true; pendingFailure=false; return true; }
				}
			
			if (bWin)
			{ pendingSuccess=false; pendingFailure=true; }
		}
		
		return bWin;
	}

	/**
	 * Per-frame logic. The first matching case wins and returns: minimap open, result screen,
	 * exit, then the intro camera, the computer phase or the player states. Scrolling is clamped
	 * and applied on every path that gets past the early returns.
	 */
	public static void updateGame()
	{

	//Handle Menu
	if (inMenuOpen)
	{
		// While the minimap is open, only back is read, and scrolling and unit updates are paused.
		if (GameCore.consumeBack()) { lastSelection=-1; inMenuOpen=false; }
		return;
	}

	// Handle Result Screen
	if (state==8)
	{
		// Forward on the result screen clears inLevel, and the rest of the frame is skipped.
		if (GameCore.consumeForward()) { inLevel=false; }
		return;
	}

	// Back or right leaves the level from every state except the turn start and end-turn screens;
	// state 8 has already returned above.
	if (state!=5 &&state!=1&&state!=8&&
		(GameCore.backKeyPressed || GameCore.consumeRight()))
	{
		// Exit Game
		GameCore.backKeyPressed=false;
		GameCore.menuScreen.selectLevel(SpaceHulkCanvas.screenState);
		GameScreen.lastState=-1;	// Force redraw
		SpaceHulkCanvas.screenState=2;
		return;
	}

	// The intro camera runs three phases of just over 10 frames each. Phases 0 and 1 count only
	// while no pan is pending, so each pause starts after the pan before it ends.
	if (IntroScreen.introActive) 
	{
		switch(IntroScreen.cameraPhase)
		{
			case 0:
							// pan from camera start to selected unit
							if(GameCore.targetX==-1 && GameCore.targetY==-1)
							{
								IntroScreen.cameraTimer++;
								if(IntroScreen.cameraTimer>10)
								{
									IntroScreen.cameraTimer=0;IntroScreen.cameraPhase=1;
									if(IntroScreen.cameraUnit != -1)
									{
										GameCore.targetX= IntroScreen.units[IntroScreen.cameraUnit][1]*Tilemap.tileWidth+IntroScreen.units[IntroScreen.cameraUnit][5]+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
										GameCore.targetY= IntroScreen.units[IntroScreen.cameraUnit][2]*Tilemap.tileHeight+IntroScreen.units[IntroScreen.cameraUnit][6]+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);					
									}
								}
							}
						break;
						
			case 1:
							if(GameCore.targetX==-1 && GameCore.targetY==-1)
							{
							IntroScreen.cameraTimer++;
							if(IntroScreen.cameraTimer>10)
								{
									IntroScreen.cameraTimer=0;IntroScreen.cameraPhase=2;
									IntroScreen.startCameraFlip();
								}
							}
			break;
						
			case 2:
						IntroScreen.cameraTimer++;
						if(IntroScreen.cameraTimer>10)
							{
								IntroScreen.cameraTimer=0;IntroScreen.introActive=false;
							}
						
			break;	
			
		}
	}
	else
	{

		// Key 0 is handled before anything else and returns, so the scroll is not clamped or
		// applied that frame.
		if (GameCore.key0Pressed)
		{
			GameCore.key0Pressed=false;
			IntroScreen.onSpecialKey();
			return;
		}

		// The computer plays the phase unless this is a first level or the turn start screen is
		// showing. Mode 0 is automated only with isGsCampaign and mode 1 only with isTsmCampaign.
		if (!isFirstLevel&&state!=1&&(mode!=0||isGsCampaign)&&(mode!=1||isTsmCampaign))
		{
		//
		// Computer controlled phase
		//
			state=0;

			// A target whose type has dropped to 0 is let go so that another unit can be picked.
			if (targetUnit>-1&&IntroScreen.units[targetUnit][0]==0) { hasTarget=false; targetUnit=-1; }
			if (!hasTarget) targetUnit = IntroScreen.nextUnit(mode==0,targetUnit);

			// Set Hover Unit to Target			
			if (targetUnit!=-1) { selectedUnit=targetUnit; hasTarget=true; }

			// While IntroScreen is busy, the camera only follows the acting unit.
			if (!IntroScreen.busy)
			{
				// A true result means the unit acted, so the idle count restarts and the camera
				// pans to it.
				if(IntroScreen.updateUnit(targetUnit,true))
				{
					idleCounter=0;
					GameCore.targetX= IntroScreen.units[targetUnit][1]*Tilemap.tileWidth+IntroScreen.units[targetUnit][5]+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
					GameCore.targetY= IntroScreen.units[targetUnit][2]*Tilemap.tileHeight+IntroScreen.units[targetUnit][6]+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
				}
				else
				{
					hasTarget=false;	// Time out Delay
					// After more than 30 idle frames, a mode 0 phase first turns on overwatch and
					// waits another 30; any other case ends the phase.
					if (++idleCounter>30) 
					{
						if(mode==0&& !IntroScreen.overwatchActive) {
						IntroScreen.overwatchActive=true;
						idleCounter=0;
						} else {
						idleCounter=0; targetUnit=-1; advanceLevel(false);
						}
					}
				}
			}
			else if (targetUnit!=-1)
			{
				GameCore.targetX=IntroScreen.units[targetUnit][1]*Tilemap.tileWidth+IntroScreen.units[targetUnit][5]+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
				GameCore.targetY=IntroScreen.units[targetUnit][2]*Tilemap.tileHeight+IntroScreen.units[targetUnit][6]+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
			}

		}
		else
		{
			switch(state){
				// Turn start screen
				case 1:
					// With both campaign flags set, the turn screen passes at once. Without
					// isTsmCampaign, a mode 1 phase goes straight into reinforcement placement.
					if ((isTsmCampaign&&isGsCampaign)||GameCore.firePressed||GameCore.consumeForward())
					{
						GameCore.firePressed=false;
						state=2;
						if(mode==1&&!isTsmCampaign)
						pendingAction=2;
					}

					// Back switches between the briefing text and the kill counters, but only when
					// the level has a kill target.
					if ((levelCounters[2]>0||levelCounters[1]>0)&&GameCore.consumeBack()) briefingShown=!briefingShown;

				break;
				
				// Player selects target square
				case 2:

					// Manual scrolling is read only while no camera pan is pending.
					if (GameCore.targetX==-1&&GameCore.targetY==-1)
					// Move on cursor
					{
						// Pressing left from rest jumps to index 4 (-2 pixels) and then slows to
						// index 0 (-6). Letting go steps the index back toward 5 by one per frame,
						// so the scroll eases to a stop; right and the vertical axis work the same
						// way.
						if (GameCore.leftArrowPressed) { if (cursorDx>5) cursorDx=4; else if (--cursorDx<0) cursorDx=0;}
						else if(GameCore.rightArrowPressed) { if (cursorDx<5) cursorDx=6; else if (++cursorDx>=cursorSteps.length) cursorDx=cursorSteps.length-1; }
						else if (cursorDx>5) cursorDx--; else if (cursorDx<5) cursorDx++;

						if (GameCore.upPressed) { if (cursorDy>5) cursorDy=4; else if (--cursorDy<0) cursorDy=0;}
						else if (GameCore.downPressed) { if (cursorDy<5) cursorDy=6; else if (++cursorDy>=cursorSteps.length) cursorDy=cursorSteps.length-1; }
						else if (cursorDy>5) cursorDy--; else if (cursorDy<5) cursorDy++;

						GameCore.posX+=cursorSteps[cursorDx];
						GameCore.posY+=cursorSteps[cursorDy];
					}

					// Allow click while scrolling
					cursorTileX = (((GameCore.posX+(GameCore.screenWidth>>1)) * Tilemap.scaleFixed)>>16);
					cursorTileY = (((GameCore.posY+(GameCore.screenHeight>>1)) * Tilemap.scaleFixed)>>16);
					hoverUnit = IntroScreen.unitAt(cursorTileX,cursorTileY);
					
					// While a target is being chosen, the crosshair turns red over a valid one. In
					// direct mode that is an empty or enemy cell passing isDirectTarget; otherwise
					// it is an enemy canAttack accepts, or a cell that tryMove reports reachable
					// without moving.
					if (pendingAction==1)
					{
						if (directMove) {
							if ((hoverUnit==-1 || (hoverUnit!=-1&&hoverUnit!=moveSourceUnit&&IntroScreen.units[moveSourceUnit][0]!=IntroScreen.units[hoverUnit][0]))
								&&IntroScreen.isDirectTarget(moveSourceUnit,cursorTileX,cursorTileY)) flashRed=true;
						}
						else if (hoverUnit!=-1&&hoverUnit!=moveSourceUnit)
						{
							if (IntroScreen.units[moveSourceUnit][0]!=IntroScreen.units[hoverUnit][0])
								flashRed=IntroScreen.canAttack(moveSourceUnit,hoverUnit,moveCheckFlag); 
						}
						else if(IntroScreen.tryMove(moveSourceUnit,cursorTileX,cursorTileY,moveCheckFlag,false)) flashRed=true;
					}
					else if (pendingAction==2)
					{
						// Spawn cells light the crosshair during placement.
						if (tileGrid[cursorTileY][cursorTileX]==5) { flashRed=true; }

						if (GameCore.poundPressed)
						{
							GameCore.poundPressed=false;
							// poundPressed and starPressed step backward and forward through the
							// spawn zones, wrapping at both ends.
							spawnZoneIndex--; if (spawnZoneIndex<0) spawnZoneIndex=spawnZoneCount-1;
							// The camera pans to the new zone's centre.
							GameCore.targetX=spawnZones[spawnZoneIndex][0]*Tilemap.tileWidth+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
							GameCore.targetY=spawnZones[spawnZoneIndex][1]*Tilemap.tileHeight+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
						}
						else if (GameCore.starPressed)
						{
							GameCore.starPressed=false;
							spawnZoneIndex++; if (spawnZoneIndex>=spawnZoneCount) spawnZoneIndex=0;
							GameCore.targetX=spawnZones[spawnZoneIndex][0]*Tilemap.tileWidth+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
							GameCore.targetY=spawnZones[spawnZoneIndex][1]*Tilemap.tileHeight+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
						}
					}

					if (GameCore.firePressed)
					{
						GameCore.firePressed=false;
						switch(pendingAction) {
							case 1:			// target square for move
							// A direct move commits only when this frame marked the cell valid and
							// canSpecialMove also agrees.
							if (directMove&&flashRed)
							{
								if (IntroScreen.canSpecialMove(moveSourceUnit,directMoveAlt,cursorTileX,cursorTileY))
								{ IntroScreen.executeSpecialMove(moveSourceUnit,cursorTileX,cursorTileY); }
								break;
							}

							// Clicking a unit never moves. If attack returns the source unit, the
							// selection is cleared, and the action stays pending otherwise.
							if (hoverUnit!=-1)
							{
								if (hoverUnit!=moveSourceUnit&&IntroScreen.units[moveSourceUnit][0]!=IntroScreen.units[hoverUnit][0]
									&&IntroScreen.canAttack(moveSourceUnit,hoverUnit,moveCheckFlag)
									&&IntroScreen.attack(moveSourceUnit,hoverUnit,moveCheckFlag)==moveSourceUnit) 
								{
									selectedUnit=-1;pendingAction=0; state=2;
								}
								break;
							}
							// The final argument true makes tryMove actually perform the move.
							IntroScreen.tryMove(moveSourceUnit,cursorTileX,cursorTileY,moveCheckFlag,true);
							break;

							case 2:			// place reinforcements
								// reinforcementsLeft drops only after a placement succeeds on a
								// spawn cell. Reaching 0 ends placement, and during the opening
								// replaying phase it also ends the phase, returning before the
								// scroll update.
								if (tileGrid[cursorTileY][cursorTileX]==5&&IntroScreen.addEntity(3,cursorTileX,cursorTileY,-1,new int[]{
										GameCore.randomInt(7) })&&--reinforcementsLeft<=0)
								{
									if (replaying) { advanceLevel(false); return; }
									pendingAction = 0;
								}
							break;
							default:
								// With nothing pending, clicking opens a unit menu: type 1 units
								// in mode 0, and any other type in mode 1.
								if (hoverUnit!=-1)
								{
									if (mode==0)
									{
										if (IntroScreen.units[hoverUnit][0]==1)
										{
											selectedUnit=hoverUnit;
											selectAction(1,selectedUnit); // Select Menu
										}
									}
									else
									{
										if (IntroScreen.units[hoverUnit][0]!=1)
										{
											selectedUnit=hoverUnit;
											selectAction(6,selectedUnit); // Select Menu
										}
									}
								}
							break;
						}
					}

					// Back steps out one level: from target choice back to the unit menu, from
					// placement to menu 5, and otherwise to the general menu for the mode.
					if (!IntroScreen.busy&&GameCore.consumeBack())
					{
						if (pendingAction==1)
						{ state=3; selectedUnit=moveSourceUnit; pendingAction=0;
							if (mode==0) selectAction(1,selectedUnit); else selectAction(6,selectedUnit); }
						else if (pendingAction==2)
							openMenu(5);
						else
							if (mode==0) openMenu(0); else openMenu(4);

					}

					// Cycle To Next Marine using BACK
					if (GameCore.poundPressed)
					{
						GameCore.poundPressed=false;
						// Pound and star jump the camera to the next or previous unit of the
						// current side and leave nothing selected.
						selectedUnit = IntroScreen.nextUnit(mode==0,-1);
						state=2; pendingAction=0;
						GameCore.targetX=IntroScreen.units[selectedUnit][1]*Tilemap.tileWidth+IntroScreen.units[selectedUnit][5]+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
						GameCore.targetY=IntroScreen.units[selectedUnit][2]*Tilemap.tileHeight+IntroScreen.units[selectedUnit][6]+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
						selectedUnit=-1;
					}
					// Cycle To Next Marine using SELECT
					else if (GameCore.starPressed)
					{
						GameCore.starPressed=false;
						selectedUnit = IntroScreen.prevUnit(mode==0,-1);
						state=2; pendingAction=0;
						GameCore.targetX=IntroScreen.units[selectedUnit][1]*Tilemap.tileWidth+IntroScreen.units[selectedUnit][5]+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
						GameCore.targetY=IntroScreen.units[selectedUnit][2]*Tilemap.tileHeight+IntroScreen.units[selectedUnit][6]+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
						selectedUnit=-1;
					}

				break;

				// Selected unit
				case 3:
					switch(pendingAction) {
						case 0:
							// restore field of Effect data for this unit
							IntroScreen.updateUnit(selectedUnit,false);
							
							// With nothing pending, the camera and the cursor tile follow the
							// selected unit every frame.
							if (selectedUnit!=-1)
							{
								GameCore.targetX=IntroScreen.units[selectedUnit][1]*Tilemap.tileWidth+IntroScreen.units[selectedUnit][5]+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
								GameCore.targetY=IntroScreen.units[selectedUnit][2]*Tilemap.tileHeight+IntroScreen.units[selectedUnit][6]+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
								cursorTileX=IntroScreen.units[selectedUnit][1];
								cursorTileY=IntroScreen.units[selectedUnit][2];
							}
						break;
						default:
						break;
					}

					// Restart Menu
					if (!IntroScreen.busy&&GameCore.consumeBack())
					{
						if (mode==0) selectAction(1,selectedUnit); else selectAction(6,selectedUnit);
					}
					
					// Cycle To Next Marine
					if (GameCore.poundPressed)
					{
						GameCore.poundPressed=false;
						// These calls cycle from the selected unit rather than from -1.
						selectedUnit = IntroScreen.nextUnit(mode==0,selectedUnit);
						state=2; pendingAction=0;
						GameCore.targetX=IntroScreen.units[selectedUnit][1]*Tilemap.tileWidth+IntroScreen.units[selectedUnit][5]+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
						GameCore.targetY=IntroScreen.units[selectedUnit][2]*Tilemap.tileHeight+IntroScreen.units[selectedUnit][6]+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
						selectedUnit=-1;
					}
					// Cycle To Next Marine
					else if (GameCore.starPressed)
					{
						GameCore.starPressed=false;
						selectedUnit = IntroScreen.prevUnit(mode==0,selectedUnit);
						state=2; pendingAction=0;
						GameCore.targetX=IntroScreen.units[selectedUnit][1]*Tilemap.tileWidth+IntroScreen.units[selectedUnit][5]+(Tilemap.tileWidth>>1)-(GameCore.screenWidth>>1);
						GameCore.targetY=IntroScreen.units[selectedUnit][2]*Tilemap.tileHeight+IntroScreen.units[selectedUnit][6]+(Tilemap.tileHeight>>1)-(GameCore.screenHeight>>1);
						selectedUnit=-1;
					}
				break;

				// Show Menu
				case 4:
					// Input waits until the slide has swapped menus. The cursor wraps, so down on
					// the last of five entries returns to entry 0.
					if (nextMenu==currentMenu)
					{
						if (GameCore.downPressed)
						{
							GameCore.downPressed = false;
							menuCursor++;
							if (menuCursor>=menuOptions[currentMenu].length) menuCursor=0;
						}
						else if(GameCore.upPressed)
						{
							GameCore.upPressed = false;
							menuCursor--;
							if (menuCursor<0) menuCursor=menuOptions[currentMenu].length-1;
						}
						else if(GameCore.consumeLeft()||GameCore.firePressed)
						{
							GameCore.firePressed=false;
							switch(currentMenu) {
								case 0:
								case 4:
								case 5:
									switch(menuOptions[currentMenu][menuCursor]) {
										// Options 0 and 1 open the end-turn confirmation, 7 turns
										// on overwatch, and 11 opens the minimap.
										case 0:
										case 1:
											state=5;
										break;
										case 2:
											state=2;
										break;
										case 7:
											IntroScreen.overwatchActive=true; state=2;
										break;
										case 11:
											inMenuOpen=true; wasDrawn=false; minimapDrawn=false;
										break;
									}
								break;
								case 1:
								case 2:
								case 3:
								case 6:
								case 7:
									switch(menuOptions[currentMenu][menuCursor]) {
										// Option 2 cancels the selection, 3 and 4 go to the
										// selected-unit screen, and 5, 6 and 12 start target
										// choice with moveCheckFlag true for 5 only. Option 14
										// starts a direct move only when prepareLeap succeeds.
										case 2:
											selectedUnit=-1; state=2;
										break;
										case 3:
										case 4:
											pendingAction=0; state=3;
										break;
										case 5:
											pendingAction=1; state=2;
											moveSourceUnit=selectedUnit; moveCheckFlag=true; directMove=false; directMoveAlt=false;
										break;
										case 6:
										case 12:
											pendingAction=1; state=2;
											moveSourceUnit=selectedUnit; moveCheckFlag=false; directMove=false;
										break;
										case 8:
											if (IntroScreen.cleave(selectedUnit)) { selectedUnit=-1;state=2; }
										break;
										case 9:
											// A successful charge reopens the unit menu, so the
											// unit can act again.
											if (IntroScreen.charge(selectedUnit)) selectAction(1,selectedUnit);
										break;
										case 10:
												if(selectedUnit!=-1)
												{
													IntroScreen.showHelp(selectedUnit);
												}else{
												 	IntroScreen.showHelp(moveSourceUnit);
												}
										break;
										case 13:
											IntroScreen.dodge(selectedUnit,true); selectedUnit=-1; state=2;
										break;
										case 14:
											if(IntroScreen.prepareLeap(selectedUnit,false))
											{	
												pendingAction=1; 
												state=2;
												moveSourceUnit=selectedUnit; 
												moveCheckFlag=true; 
												directMove=true; 
												directMoveAlt=false;
											}
										break;
									}
								break;
							}
						}
					}
				break;
				
				// End turn confirmation
				case 5:
					// With both campaign flags set, the confirmation ends the phase without
					// waiting for forward.
					if (GameCore.consumeBack()) { state=2; } // Back to Screen
					else if ((isTsmCampaign&&isGsCampaign)||GameCore.consumeForward()) { advanceLevel(false); }
				break;
			}
		}
	}

		// Reached on every path that does not return early, so units and particles keep animating
		// in all the player states.
		IntroScreen.update();
		GameCore.particles.update();

		// Bound check for scrolling
		if (GameCore.posX < 0)
		{
			// The scroll is clamped to 0..mapWidth*tileWidth-screenWidth, and the same for y; a
			// 40-tile map with 16-pixel tiles on a 176-pixel screen allows up to 464.
			GameCore.posX = 0;
		}
		else if(GameCore.posX > (mapWidth * Tilemap.tileWidth - GameCore.screenWidth))
		{
			GameCore.posX = (mapWidth * Tilemap.tileWidth - GameCore.screenWidth);
		}
		if (GameCore.posY < 0)
		{
			GameCore.posY = 0;
		}
		else if (GameCore.posY > (mapHeight * Tilemap.tileHeight - GameCore.screenHeight))
		{
			GameCore.posY = (mapHeight * Tilemap.tileHeight - GameCore.screenHeight);
		}

		// Applied after clamping, so the pan never starts from outside the map.
		GameCore.updateScroll();

	}// end updateFunction

	/**
	 * Picks the closing text, records completion on the board, and switches to state 8.
	 */
	public static void showResultScreen()
	{
		GameCore.setViewport(null, true, 24, GameCore.screenHeight - 24);

		if (isFirstLevel) {
			// Tutorial Level
			if (tutorialWon)
			{
				GameCore.wrappedLines=victoryTexts;
				// Marks the cell through activeMap, so it lands in whichever campaign array is
				// active.
				activeMap[cursorRow][cursorCol]=2;
			}
			else GameCore.wrappedLines=defeatTexts;
		} else if (pendingSuccess)
		{
			GameCore.wrappedLines=successTexts;
			
			// The condition reduces to isGsCampaign being false; in that case the cell is marked
			// in campaignA and the next one there is opened.
			if((!isGsCampaign||!isTsmCampaign) && (!isGsCampaign||isTsmCampaign))
			{
				campaignA[cursorRow][cursorCol]=2;
				unlockNextLevel(true);
			}

		}
		else
		{
			GameCore.wrappedLines=failureTexts;
			// The condition reduces to isGsCampaign set with isTsmCampaign clear; then the cell is
			// marked in campaignB.
			if ((!isGsCampaign||!isTsmCampaign) && isGsCampaign && !isTsmCampaign)
			{
				campaignB[cursorRow][cursorCol]=2;
				unlockNextLevel(false);
			}

		}

		state=8;

		// Reset Rendering to draw board
		drawnRow=-1; drawnCol=-1; GameCore.startMusic();
		// The board is repainted on return because drawnRow was reset, and saveSlot(0) is called
		// with the updated board.
		GameCore.menuScreen.saveSlot(0);

	}

	// Opens the next level in row 1 after a completed one
	private static void unlockNextLevel(boolean inCampaignA)
	{
		if (inCampaignA)
		{
			// A single left-to-right pass. A newly opened cell holds 1, not 2, so it opens nothing
			// further; completing column 2 of {1,1,2,0,0,0} opens only column 3.
			for (int i=1; i<campaignA[1].length; i++)
			{
				if (campaignA[1][i]==0&&campaignA[1][i-1]==2)
				{
					campaignA[1][i]=1;
				}
			}
		}
		else
		{
			for (int i=1; i<campaignB[1].length; i++)
			{
				if (campaignB[1][i]==0&&campaignB[1][i-1]==2)
				{
					campaignB[1][i]=1;
				}
			}
		}
	}

	public static void render(Graphics g)
	{
		// The minimap is drawn once per opening and then left on screen; returning here also skips
		// the fading message.
		if (inMenuOpen&&wasDrawn)
		{
			if (!minimapDrawn)
			{
				// Width and height drop the 4 cells of padding past the last tile and the empty
				// cells before the first.
				minimapWidth=mapWidth;
				minimapWidth=minimapWidth-4-minimapMinX;
				minimapHeight=mapHeight-4-minimapMinY;
				minimapX=0; minimapY=0; minimapSize=3;
				// Uses the largest cell size, from 3 down to 1, that fits inside the screen minus
				// an 8-pixel margin; a 40 by 30 map fits a 176 by 208 screen at 3 (120 and 90
				// pixels).
				while (minimapWidth*minimapSize>GameCore.screenWidth-8||minimapHeight*minimapSize>GameCore.screenHeight-8)
				{ minimapSize--; if (minimapSize<1) { minimapSize=1; break; } }

				// Centres the minimap on the screen.
				int xx = (GameCore.screenWidth-(minimapWidth*minimapSize))>>1;
				int yy = (GameCore.screenHeight-(minimapHeight*minimapSize))>>1;

				g.setClip(xx-1,yy-1,minimapWidth*minimapSize+3,minimapHeight*minimapSize+3);

				// Draw Map
				for (int py=minimapMinY; py<mapHeight-4; py++)
				{
					for (int px=minimapMinX; px<mapWidth-4; px++)
					{
						// Each tile code gets a shade, and any unit standing on a non-empty cell
						// is drawn over it in its type's colour.
						switch (tileGrid[py][px])
						{
							case 0: g.setColor(0x19,0x19,0x19); break;
							case 1: case 2: case 3: case 4: g.setColor(0x64,0x64,0x64); break;
							case 5: g.setColor(0x96,0x19,0x96); break; // Reinforcement Spawn
							case 6: case 8: g.setColor(0x96,0x96,0x96); break;
							case 7: g.setColor(0xC8,0xC8,0xC8); break;
							case 10: g.setColor(0xff,0xff,0); break;
							default: g.setColor(0x0,0x0,0x96); break;
						}
						g.fillRect(xx+minimapX*minimapSize,yy+minimapY*minimapSize,minimapSize,minimapSize);

						// Draw Actor
						if(tileGrid[py][px]!=0)
						{
							unitAtCell = IntroScreen.unitAt(px,py);
							if(unitAtCell!=-1)
							{
								if((IntroScreen.units[unitAtCell][0])==1) g.setColor(0xFF,0x0,0x0);
								else if((IntroScreen.units[unitAtCell][0])==2) g.setColor(0x0,0x0,0xFF);
								else if((IntroScreen.units[unitAtCell][0])==3) g.setColor(0x0,0xFF,0x0);
								else g.setColor(0xFF,0xFF,0xFF);
								g.fillRect(xx+minimapX*minimapSize,yy+minimapY*minimapSize,minimapSize,minimapSize);
							}
						}
						minimapX++;
					}
					minimapX=0; minimapY++;
				}
				// This marks the view's top-left tile, so the 12-pixel box sits at the view corner
				// rather than at the crosshair.
				cursorTileX = (((GameCore.posX) * Tilemap.scaleFixed)>>16);
				cursorTileY = (((GameCore.posY) * Tilemap.scaleFixed)>>16);

				g.setColor(0xFFFFFF);
				g.drawRect(xx+((cursorTileX-minimapMinX)*minimapSize),yy+((cursorTileY-minimapMinY)*minimapSize),12,12);

				// Draw Border
				g.setColor(75,75,150); g.drawRect(xx,yy,minimapWidth*minimapSize,minimapHeight*minimapSize);
				g.setColor(0); g.drawRect(xx-1,yy-1,minimapWidth*minimapSize+2,minimapHeight*minimapSize+2);

				g.setClip(0,0, GameCore.screenWidth, GameCore.screenHeight);
				GameCore.drawMenuLabels(g,1,-1);

				minimapDrawn=true;
			}
			return;
		}
		else wasDrawn=true;

		// The result screen scrolls the text that showResultScreen chose.
		if (state==8)
		{
			g.setClip(0,0, GameCore.screenWidth, GameCore.screenHeight);
			g.setColor(0x000000); g.fillRect(0,0, GameCore.screenWidth, GameCore.screenHeight);
			GameCore.drawScrollList(g ,false);

			GameCore.drawMenuLabels(g,-1,2);
		}
		else if(state==5)
		{
			g.setClip(0,0, GameCore.screenWidth, GameCore.screenHeight);
			g.setColor(0x000000); g.fillRect(0,0, GameCore.screenWidth, GameCore.screenHeight);

			g.setColor(0xFFFFFF); g.drawString(endTurnText, GameCore.screenWidth>>1, GameCore.screenHeight>>1, Graphics.HCENTER|Graphics.TOP);

			GameCore.drawMenuLabels(g,4,3);
		}
		else if(state==1)
		{
			g.setClip(0,0, GameCore.screenWidth, GameCore.screenHeight);
			g.setColor(0x000000); g.fillRect(0,0, GameCore.screenWidth, GameCore.screenHeight);

			// The briefing scroll shows when toggled on or when the level has no kill targets;
			// otherwise the kill counters show as count/target.
			if (briefingShown||(levelCounters[2]==0&&levelCounters[1]==0))
			{
				GameCore.drawScrollList(g ,false);
			}
			else
			{
				g.setFont(GameScreen.font); g.setColor(0xCCCCDD);
				if (levelCounters[2]>0)
				{
					g.drawString(objectiveOneLabel +" "+killCount+"/"+levelCounters[2], GameCore.screenWidth>>1, (GameCore.screenHeight>>1)-16, Graphics.HCENTER|Graphics.TOP);
					if (levelCounters[1]>0)
						g.drawString(objectiveTwoLabel +" "+secondKillCount+"/"+levelCounters[1], GameCore.screenWidth>>1, (GameCore.screenHeight>>1)+16, Graphics.HCENTER|Graphics.BOTTOM);
				}
				else if (levelCounters[1]>0)
				{
					g.drawString(objectiveTwoLabel +" "+secondKillCount+"/"+levelCounters[1], GameCore.screenWidth>>1, (GameCore.screenHeight>>1), Graphics.HCENTER|Graphics.BOTTOM);
				}
			}

			g.setColor(0xFFFFFF);
			// The title shows the placement phase during replaying, the level name on first
			// levels, and otherwise the turn number, with the limit when levelCounters[4] is set.
			if (mode!=0&&replaying) { g.drawString(reinforcementsTitle, GameCore.screenWidth>>1, 1, Graphics.TOP|Graphics.HCENTER); }
			else if(isFirstLevel) { g.drawString(levelTitles[0], GameCore.screenWidth>>1, 1, Graphics.TOP|Graphics.HCENTER); }
			else if (levelCounters[4]>0) g.drawString(turnLabel+" "+missionTurn+"/"+(levelCounters[4]), GameCore.screenWidth>>1, 1, Graphics.TOP|Graphics.HCENTER);
			else g.drawString(turnLabel+" "+missionTurn, GameCore.screenWidth>>1, 1, Graphics.TOP|Graphics.HCENTER);

			if (replaying||(levelCounters[2]==0&&levelCounters[1]==0))
			{
				GameCore.drawMenuLabels(g,-1,9);
			}
			else if (briefingShown)
			{
				GameCore.drawMenuLabels(g,11,9);
			}
			else
			{
				GameCore.drawMenuLabels(g,12,9);
			}
		}
		else
		{
			// In a visible menu, the full repaint is skipped when neither the slide position nor
			// the cursor has changed.
			if (state==4&&menuY<GameCore.screenHeight&&lastDrawnScroll==menuY&&lastSelection==menuCursor) return;
			lastDrawnScroll = menuY;
			lastSelection = menuCursor;

			g.setClip(0,0, GameCore.screenWidth, GameCore.screenHeight);
			Tilemap.render(g, GameCore.posX, GameCore.posY);

			// Markers show while the counter runs from 11 to 21 and hide while it runs from 1 to
			// 10.
			if(++redrawCounter>10)
			{
			g.setClip(0,0, GameCore.screenWidth, GameCore.screenHeight);
			// scanned alien positions
			if(enemyPositions != null)
			{
				for(int i = 0;i < enemyPositions.length; i++)
				{
					// -1 marks an empty slot.
					if(enemyPositions[i][0] == -1) continue;
					markScreenX = (enemyPositions[i][0]*Tilemap.tileWidth) - GameCore.posX;
					markScreenY = (enemyPositions[i][1]*Tilemap.tileHeight) - GameCore.posY;

					// A marker is drawn only if its tile overlaps the view, allowing one tile to
					// the left and top and half a tile past the right and bottom.
					if (markScreenX<=GameCore.screenWidth+Tilemap.halfTileWidth&&markScreenY<=GameCore.screenHeight+Tilemap.halfTileHeight)
					if (markScreenX>=-Tilemap.tileWidth&&markScreenY>=-Tilemap.tileHeight)
					{
					g.setColor(0x00FF00);
					g.drawLine(markScreenX,markScreenY,markScreenX+Tilemap.tileWidth,markScreenY+Tilemap.tileHeight);
					g.drawLine(markScreenX,markScreenY+Tilemap.tileHeight,markScreenX+Tilemap.tileWidth,markScreenY);
					}
				}
			}
			// scanned items
			for(int i = 0;i < itemPositions.length; i++)
			{
				if(itemPositions[i][0] == -1) continue;
				markScreenX = (itemPositions[i][0]*Tilemap.tileWidth) - GameCore.posX;
				markScreenY = (itemPositions[i][1]*Tilemap.tileHeight) - GameCore.posY;
				if (markScreenX<=GameCore.screenWidth+Tilemap.halfTileWidth&&markScreenY<=GameCore.screenHeight+Tilemap.halfTileHeight)
				if (markScreenX>=-Tilemap.tileWidth&&markScreenY>=-Tilemap.tileHeight)
				{
				g.setColor(0x00FF00);
				g.drawLine(markScreenX,markScreenY,markScreenX+Tilemap.tileWidth,markScreenY+Tilemap.tileHeight);
				g.drawLine(markScreenX,markScreenY+Tilemap.tileHeight,markScreenX+Tilemap.tileWidth,markScreenY);
				}
			}
			for(int i =0;i<markerCount;i++)
			{
				markScreenX = (markers[i][0]*Tilemap.tileWidth) - GameCore.posX;
				markScreenY = (markers[i][1]*Tilemap.tileHeight) - GameCore.posY;
				if (markScreenX<=GameCore.screenWidth+Tilemap.halfTileWidth&&markScreenY<=GameCore.screenHeight+Tilemap.halfTileHeight)
				if (markScreenX>=-Tilemap.tileWidth&&markScreenY>=-Tilemap.tileHeight)
				{
				g.setColor(0x00FF00);
				g.drawLine(markScreenX,markScreenY,markScreenX+Tilemap.tileWidth,markScreenY+Tilemap.tileHeight);
				g.drawLine(markScreenX,markScreenY+Tilemap.tileHeight,markScreenX+Tilemap.tileWidth,markScreenY);
				}

			}
				if (redrawCounter>20) redrawCounter=0;
			}
			// draw field of effect situations
			for(int i = 0;i < IntroScreen.effectCells.length; i++)
			{
				if(IntroScreen.effectCells[i][0] != 0)
				{
	
					markScreenX = (IntroScreen.effectCells[i][0]*Tilemap.tileWidth) - GameCore.posX;
					markScreenY = (IntroScreen.effectCells[i][1]*Tilemap.tileHeight) - GameCore.posY;
					if (markScreenX<=GameCore.screenWidth+Tilemap.halfTileWidth&&markScreenY<=GameCore.screenHeight+Tilemap.halfTileHeight)
					if (markScreenX>=-Tilemap.tileWidth&&markScreenY>=-Tilemap.tileHeight)
					{
						g.setClip(0,0, GameCore.screenWidth, GameCore.screenHeight);
						g.setColor(180+GameCore.randomInt(55),180+GameCore.randomInt(55),0x0);
						g.fillRect(markScreenX,markScreenY,Tilemap.tileWidth,Tilemap.tileHeight);
					}
				}
			}

			g.setClip(0,0, GameCore.screenWidth, GameCore.screenHeight);
			GameCore.particles.draw(g);
			
			g.setClip(0,0, GameCore.screenWidth, GameCore.screenHeight);
			IntroScreen.render(g);

			switch (state) {
				case 2:
				if (!IntroScreen.introActive)
				{
					g.setClip(0,0, GameCore.screenWidth, GameCore.screenHeight);
					g.setColor(200,200,GameCore.randomInt(50)+200);
					// Draw Target Location for Input Event
					g.drawArc((GameCore.screenWidth>>1)-12, (GameCore.screenHeight>>1)-12, 24, 24, 0, 360);
					g.setColor(0x000000);
					g.drawLine((GameCore.screenWidth>>1)-6,(GameCore.screenHeight>>1)+5,(GameCore.screenWidth>>1)+4,(GameCore.screenHeight>>1)-5);
					g.drawLine((GameCore.screenWidth>>1)-4,(GameCore.screenHeight>>1)-5,(GameCore.screenWidth>>1)+6,(GameCore.screenHeight>>1)+5);

					// The colour is taken from the flags updateGame set this frame, and the flags
					// are then cleared.
					if (flashRed) { g.setColor(0xFF0000); }
					else if (flashGreenA&&(mode==0)) 
					{ g.setColor(0x00FF00); }
					else if (flashGreenB&&(mode==1)) 
					{ g.setColor(0x00FF00); }
					else { g.setColor(0x555555); }
					flashGreenA=false; flashGreenB=false; flashRed=false;
					g.drawLine((GameCore.screenWidth>>1)-5,(GameCore.screenHeight>>1)+5,(GameCore.screenWidth>>1)+5,(GameCore.screenHeight>>1)-5);
					g.drawLine((GameCore.screenWidth>>1)-5,(GameCore.screenHeight>>1)-5,(GameCore.screenWidth>>1)+5,(GameCore.screenHeight>>1)+5);


				}
				break;

				case 4:
					if (menuY<GameCore.screenHeight)
					{
						// While the menu is visible, the highlighted option's name is shown above
						// it.
						GameCore.drawLines(g,optionNames[menuOptions[currentMenu][menuCursor]],GameScreen.font,GameCore.screenWidth>>1,
							GameCore.screenHeight-67,Graphics.HCENTER|Graphics.TOP,0xffffff,0);
					}
				break;
			} // end, state logic

			// During placement, hint 4 is started again whenever the last one has faded.
			if (pendingAction==2&&messageIndex==-1) { showMessage(4); }

			// Slide the menu in or out
			if (state==4&&currentMenu==nextMenu)
			{
				// The target top is screenHeight minus 10 per entry. With a 208-pixel screen and
				// five entries it is 158, reached as 208, 188, 168, then clamped from 148 to 158.
				if (menuY>GameCore.screenHeight-(menuOptions[currentMenu].length*10))
					menuY-=20;
				if (menuY <GameCore.screenHeight-(menuOptions[currentMenu].length*10))
					menuY = GameCore.screenHeight-(menuOptions[currentMenu].length*10);
			}
			else if (menuY<GameCore.screenHeight)
			{
				menuY += 20;
			}
			else
			{
				// The swap happens only once the old menu is fully off screen, and the cursor
				// starts again at the first entry.
				currentMenu = nextMenu;
				menuCursor = 0;
			}

			if (menuY<GameCore.screenHeight)
			{
				for (int ii=0; ii<menuOptions[currentMenu].length; ii++)
				{
					// Menu groups are told apart by colour.
					switch(currentMenu)	{
						case 0:
						case 4:
						case 5:
							g.setColor(0x888888);
						break;
						case 1:
						case 2:
							g.setColor(0xFF0000);
						break;
						case 3:
							g.setColor(0xBBBB00);
						break;
						case 6:
						case 7:
							g.setColor(0xFF);
						break;
					}
					g.fillRect(menuX,menuY+(ii*10),10,10);
					g.setColor(0);
					g.drawRect(menuX,menuY+(ii*10),10,10);
				}
				g.setColor(0xffffff); g.drawRect(menuX,menuY+(menuCursor*10),10,10);
			}

			// drawHoverInfo shows the selected unit's column 8 value; in the computer phase
			// updateGame copies targetUnit into selectedUnit, so the value shown is the target's.
			drawHoverInfo(g);

		}

		// Draw Fading text
		drawMessage(g);

	}

	/**
	 * Turns level codes in str_map, indexed [y][x], into drawn tiles in Tilemap.tileMap, indexed
	 * [x][y], and finds the map extents. Two more passes then pick wall edge tiles around empty
	 * cells.
	 */
	public static void buildMap(int[][] str_map)
	{
		mapWidth=0;
		mapHeight=0;
		// The minimums start at 64, so the first non-zero cell lowers them.
		minimapMinX=64;
		minimapMinY=64;
		int timeout=0;
		int maxTimeout=10;
		int nextTileBase=13;
		int nextTileMax=16;
		int nextTile=nextTileBase;
		
		
		for (int i=0; i<str_map.length; i++)
		{
			for (int ii=0; ii<str_map[0].length; ii++)
			{
				switch(str_map[i][ii])
				{
					case 1:
										// random texture for walls
										if(++timeout>maxTimeout)
										{
											Tilemap.tileMap[ii][i]=nextTile;
											timeout = 0;
											if(++nextTile > nextTileMax) nextTile=nextTileBase;
											
										}
										else Tilemap.tileMap[ii][i]=1;
					break;
					case 0:
										Tilemap.tileMap[ii][i]=0;
					break;
					case 2:
					case 3:
					case 4:
										Tilemap.tileMap[ii][i]=2;
					break;
					case 5:
						Tilemap.tileMap[ii][i]=3;
					break;
					case 6:
					case 8:
										// The door tile depends on whether the cell to its left is
										// empty.
										if (str_map[i][ii-1]==0) Tilemap.tileMap[ii][i]=6;
									else Tilemap.tileMap[ii][i]=8;
					break;
					case 7:
										if (str_map[i][ii-1]==0) Tilemap.tileMap[ii][i]=5;
									else Tilemap.tileMap[ii][i]=7;
					break;
					case 10:
										Tilemap.tileMap[ii][i] = 4;
					break;
				}

				// Only non-zero cells widen the extents.
				if (str_map[i][ii] > 0)
				{
					if (ii>mapWidth) 	{	mapWidth=ii;	}
					if (ii<minimapMinX) 	{	minimapMinX=ii;	}
					if (i>mapHeight) 	{	mapHeight=i;	}
					if (i<minimapMinY) 	{	minimapMinY=i;	}
				}
			}
		}

		// Padding: a highest column of 40 gives mapWidth 54, and a highest row of 30 gives
		// mapHeight 35.
		mapWidth+=7; mapWidth+=7; mapHeight+=5;

		// Cleared before the level-specific section, which may set them again.
		markerCount=0;
		specialEvent = false;
		lockedA=false;
		lockedB=false;

		// Level specific tiles
		switch(cursorRow)
		{
			
				// Row 1 levels are matched by column+1. Level 6 writes code 11 into str_map at
				// (29,38), which is tileGrid here, and turns on specialEvent and lockedA.
				case 1: switch(cursorCol+1)
				{
					case 1: Tilemap.tileMap[13][30]=12;Tilemap.tileMap[14][30]=12;Tilemap.tileMap[15][30]=12;break;
					case 4: Tilemap.tileMap[17][15]=11;Tilemap.tileMap[17][26]=11;break;
					case 6: 
						eventX=29;eventY=38;
						Tilemap.tileMap[29][38]=10;
						str_map[38][29]=11;
						specialEvent = true;
						lockedA=true;
					break;

					default: break;
				}
			break;
		}
		
		// Second Pass for TIles
		for (int i=1; i<str_map.length-1; i++)
		{
			// Empty cells next to open cells get edge tiles 17 to 24, chosen by which neighbours
			// are open. The outer border is skipped, so every neighbour index stays in range.
			for (int ii=1; ii<str_map[0].length-1; ii++)
			{
				if (str_map[i][ii]==0)
				{
					if (str_map[i][ii-1]==0&&str_map[i][ii+1]!=0)
					{
						// Left Blocked as 0, right not
						if (str_map[i-1][ii]!=0) Tilemap.tileMap[ii][i]=18;
						else if (str_map[i+1][ii]!=0) Tilemap.tileMap[ii][i]=20;
						else Tilemap.tileMap[ii][i]=24;
					}
					else if (str_map[i][ii+1]==0&&str_map[i][ii-1]!=0)
					{
						// Right Blocked as 0, left not
						if (str_map[i-1][ii]!=0) Tilemap.tileMap[ii][i]=17;
						else if (str_map[i+1][ii]!=0) Tilemap.tileMap[ii][i]=19;
						else Tilemap.tileMap[ii][i]=23;

					}
					else if (str_map[i-1][ii]==0&&str_map[i+1][ii]!=0)
					{
						// Top Blocked as 0, bottom not
						if (str_map[i][ii-1]!=0) Tilemap.tileMap[ii][i]=19;
						else if (str_map[i][ii+1]!=0) Tilemap.tileMap[ii][i]=20;
						else Tilemap.tileMap[ii][i]=21;
					}
					else if (str_map[i+1][ii]==0&&str_map[i-1][ii]!=0)
					{
						// Bottom Blocked as 0, top not
						if (str_map[i][ii-1]!=0) Tilemap.tileMap[ii][i]=17;
						else if (str_map[i][ii+1]!=0) Tilemap.tileMap[ii][i]=18;
						else Tilemap.tileMap[ii][i]=22;
					}
				}
			}
		}

		// Third Pass for TIles
		for (int i2=1; i2<str_map.length-1; i2++)
		{
			for (int ii2=1; ii2<str_map[0].length-1; ii2++)
			{
				// Empty cells whose two orthogonal neighbours are empty but whose diagonal between
				// them is open get corner tiles 25 to 28; this pass runs last, so it overwrites
				// any edge tile picked before.
				if (str_map[i2][ii2]==0)
				{
					if (str_map[i2][ii2+1]==0&&str_map[i2+1][ii2]==0&&str_map[i2+1][ii2+1]!=0) Tilemap.tileMap[ii2][i2]=25;
					else if (str_map[i2][ii2-1]==0&&str_map[i2+1][ii2]==0&&str_map[i2+1][ii2-1]!=0) Tilemap.tileMap[ii2][i2]=26;
					else if (str_map[i2][ii2+1]==0&&str_map[i2-1][ii2]==0&&str_map[i2-1][ii2+1]!=0) Tilemap.tileMap[ii2][i2]=27;
					else if (str_map[i2][ii2-1]==0&&str_map[i2-1][ii2]==0&&str_map[i2-1][ii2-1]!=0) Tilemap.tileMap[ii2][i2]=28;
				}
			}
		}

	}

	/**
	 * Reads a level resource into tileGrid and the level fields, then calls buildMap even when
	 * reading failed. Each section after the map begins with a byte and a short length; fields are
	 * read in file order, so any change must keep that order.
	 */
	public static void loadLevelFile(String filename, int[][] str_map)
	{

		try	{
			// Read File into Resource
			resourceStream =  SpaceHulkMidlet.instance.getClass().getResourceAsStream(filename);
			dataStream = new DataInputStream(resourceStream);

			// read header and ignore
			if (dataStream.readByte()==1&&dataStream.readByte()==3&&dataStream.readByte()==3&&dataStream.readByte()==7)
			{
				dataStream.readByte();
			}
			dataStream.readByte();
			dataStream.readShort();

			// Read map data
			if (str_map!=null)
			{
	    	// Counts are reset and item slots set to -1 before the cells are scanned.
	    	spawnZoneCount=0; itemCount=0; for (int ii=0; ii<itemPositions.length; ii++) { itemPositions[ii][0]=-1; itemPositions[ii][1]=-1; }
											chainCount = 0;
			for (int i=0; i<64; i++)
			{
			for (int ii=0; ii<64; ii++)
			{
			// A failed read in one cell is swallowed and the loop goes on to the next cell.
			try	{

											byte hit=dataStream.readByte();
				// The file holds 64 rows of 64 bytes, but only the first 48 rows fit tileGrid; the
				// rest are read and discarded.
				if (i<48)
				{
											str_map[i][ii]=hit;

	switch (hit)
	{
		case 2:
			// Tile codes 2, 3 and 4 become chain types 0, 1 and 2; placeSquad starts each chain
			// from a type 2 entry.
			chainData[chainCount][0] = 0;
			chainData[chainCount][1] = ii;
			chainData[chainCount][2] = i;
			chainCount++;
		break;
		case 3:
			chainData[chainCount][0] = 1;
			chainData[chainCount][1] = ii;
			chainData[chainCount][2] = i;
			chainCount++;
		break;
		case 4:
			chainData[chainCount][0] = 2;
			chainData[chainCount][1] = ii;
			chainData[chainCount][2] = i;
			chainCount++;
		break;
		case 5: // Spawn zones
							spawnZones[spawnZoneCount][0]=ii; spawnZones[spawnZoneCount][1]=i; spawnZoneCount++;
		break;
		case 10:
							itemPositions[itemCount][0]=ii; itemPositions[itemCount][1]=i; itemCount++;
		break;



	}
								}
								}
								catch (Exception fle)
								{
								}

							}
						}
				// Chains are placed only after every cell has been scanned, since placeSquad
				// follows neighbours in any order.
				placeSquad();


						}
						dataStream.readByte();
						// The length counts bytes, and each entry takes two; a length of 6 gives 3
						// entries.
						int wCrew = dataStream.readShort();
        		if (wCrew==0) { enemyPositions=null; }
						else { enemyPositions = new int[wCrew>>1][2];
						int jj = 0;
						for(int i=0; i<wCrew;i+=2)
						{
							enemyPositions[jj][0]=dataStream.readByte();
							enemyPositions[jj][1]=dataStream.readByte();
							jj++;
						}
						}
						dataStream.readByte();
						int wUnits = dataStream.readShort();

						// Each byte pair places a type 3 entity; the first level draws its value
						// from 1 to 6, and other levels from 0 to 6.
						for(int i=0; i<wUnits;i+=2)
						{
							byte spawnX=dataStream.readByte();
							byte spawnY=dataStream.readByte();
							if (isFirstLevel) IntroScreen.addEntity(3,spawnX,spawnY,-2,new int[]{ GameCore.randomInt(6)+1 });
							else IntroScreen.addEntity(3,spawnX,spawnY,-2,new int[]{ GameCore.randomInt(7) });
						}
						dataStream.readByte();
						dataStream.readShort();
						byte sx=dataStream.readByte();
						byte sy=dataStream.readByte();

						// An x of -1 means there is no type 4 entity.
						if (sx != -1)
							IntroScreen.addEntity(4,sx,sy,2,null);

						dataStream.readByte();
						dataStream.readShort();
						dataStream.readByte(); dataStream.readByte(); dataStream.readByte();
						dataStream.readShort();
						dataStream.readByte(); dataStream.readByte(); dataStream.readByte();
						dataStream.readShort();
						dataStream.readByte(); dataStream.readByte(); dataStream.readByte();
						// One byte is read per counter, up to the length given.
						wUnits = dataStream.readShort();
						for(int i=0; i<wUnits;i++)
						{
							levelCounters[i] = dataStream.readByte();
						}

						// read final set of data streams
						dataStream.readByte();
						int wScript = dataStream.readShort();

						int jj = 0;
						// The loop runs while i is below wScript-3; with wScript 9 it reads
						// triples at i=0 and i=3.
						for(int i=0; i<wScript-3;i+=3)
						{
							scriptEntries[jj][0] = dataStream.readByte();
							scriptEntries[jj][1] = dataStream.readByte();
							scriptEntries[jj][2] = dataStream.readByte();
							jj++;
						}

						for (int i=0; i<30; i++)
						{
							IntroScreen.resetUnit(i);
						}
		}
		catch (Exception fle)
		{
		}
		finally
		{
			// The stream is closed whatever happened; close errors are ignored.
			try { dataStream.close(); } catch (Exception e) {}
		}

		// Compile level and store in memory
		buildMap(tileGrid);

	} // End Load Map Function


	public static void drawHoverInfo(Graphics g)
	{
		// Shows nothing unless a unit is chosen for the current phase.
		if ((state==0&&targetUnit>-1&&hasTarget)||(state!=0&&selectedUnit>-1))
		{						
			hoverValue = IntroScreen.units[selectedUnit][8];
			GameCore.drawOutlinedText(g, ""+hoverValue+" "+unitLabel, null, GameCore.screenWidth-8, GameCore.screenHeight-8,
				Graphics.RIGHT|Graphics.BOTTOM,0xFFFFFF,0x0);
			
			if(IntroScreen.overwatchActive && mode==0)
			{
				// The overwatch count appears only during mode 0.
				GameCore.drawOutlinedText(g, ""+IntroScreen.overwatchPoints+" "+ammoLabel, null, GameCore.screenWidth-8, GameCore.screenHeight-24,
				Graphics.RIGHT|Graphics.BOTTOM,0xFFFFFF,0x0);
			}
	
	
		}
	
	}

	/**
	 * Writes the snapshot in this order, with ints as 4 little-endian bytes: mode, missionTurn and
	 * the three kill counts (20 bytes), the specialEvent and lockedB bytes, and 20 counters ending
	 * at offset 102. Then come an enemy flag byte, a count byte when present, and the coordinates;
	 * then every unit column; then the door cells; then the blocked cells; then the effect cells.
	 */
	public static void saveGame()
	{
		try
		{	// Save Game Data
			saveOffset=0;
			writeIntToBuffer(mode,saveOffset);			saveOffset+=4;
			writeIntToBuffer(missionTurn,saveOffset);	 	saveOffset+=4;
			writeIntToBuffer(killCount,saveOffset);	 	saveOffset+=4;
			writeIntToBuffer(secondKillCount,saveOffset);	 	saveOffset+=4;
			writeIntToBuffer(thirdKillCount,saveOffset);	 	saveOffset+=4;
			
			if (specialEvent) { saveBuffer[saveOffset]=1; } else { saveBuffer[saveOffset]=0; }	 saveOffset++;
			if (lockedB) { saveBuffer[saveOffset]=1; } else { saveBuffer[saveOffset]=0; }	 saveOffset++;

			for (int i=0; i<levelCounters.length; i++)
			{
				writeIntToBuffer(levelCounters[i],saveOffset);	 saveOffset+=4;
			}
			// With no enemies, a single 0 byte is written; otherwise a 1 and the entry count are
			// written, so loadFromRecordStore knows how many pairs follow.
			if (enemyPositions==null) saveBuffer[saveOffset]=0; else { saveBuffer[saveOffset]=1; saveOffset++; saveBuffer[saveOffset]=(byte)enemyPositions.length;  } saveOffset++;
			if (enemyPositions!=null)
			for (int i1=0; i1<enemyPositions.length; i1++)
			{
				for (int i2=0; i2<enemyPositions[0].length; i2++)
				{
					writeIntToBuffer(enemyPositions[i1][i2],saveOffset);	 saveOffset+=4;
				}
			}

			for (int i3=0; i3<IntroScreen.units.length; i3++)
			{
				for (int i4=0; i4<IntroScreen.units[0].length; i4++)
				{
					writeIntToBuffer(IntroScreen.units[i3][i4],saveOffset);	 saveOffset+=4;
				}
			}

			// Save Door states through scan
			for (int i5=0; i5<tileGrid.length; i5++)
			{
				for (int i6=0; i6<tileGrid[0].length; i6++)
				{
					// Doors (code 6) are saved as x,y byte pairs; a -1,-1 pair ends the list and
					// ends the blocked-cell list below.
					if (tileGrid[i5][i6]==6)
					{
						saveBuffer[saveOffset]=(byte)i6; saveOffset++;
						saveBuffer[saveOffset]=(byte)i5; saveOffset++;
					}
				}
			}
			saveBuffer[saveOffset]=(byte)-1; saveOffset++;
			saveBuffer[saveOffset]=(byte)-1; saveOffset++;

			for (int i7=0; i7<IntroScreen.blockedCount; i7++)
			{
				saveBuffer[saveOffset]=(byte)IntroScreen.blockedCells[i7][0]; saveOffset++;
				saveBuffer[saveOffset]=(byte)IntroScreen.blockedCells[i7][1]; saveOffset++;
			}
			saveBuffer[saveOffset]=(byte)-1; saveOffset++;
			saveBuffer[saveOffset]=(byte)-1; saveOffset++;

			for (int i9=0; i9<IntroScreen.effectCells.length; i9++)
			{
				saveBuffer[saveOffset]=(byte)IntroScreen.effectCells[i9][0]; saveOffset++;
				saveBuffer[saveOffset]=(byte)IntroScreen.effectCells[i9][1]; saveOffset++;
				saveBuffer[saveOffset]=(byte)IntroScreen.effectCells[i9][2]; saveOffset++;
			}

		}
		catch(Exception gse)
		{
		}
	}

	/**
	 * Deleting first leaves a fresh store, so the record count is 0 and addRecord creates record
	 * 1; setRecord runs only if the delete failed.
	 */
	public static void saveToRecordStore(){
		try {
			//reset save data
			RecordStore.deleteRecordStore(RecordStoreName);
		} catch (Exception re) { System.out.println("tatical exception delete"); }

		try {
			saveStore = RecordStore.openRecordStore(RecordStoreName, true);
			System.out.println("rs.getNumRecords() : " + saveStore.getNumRecords());
			if ( saveStore.getNumRecords() == 0 ) {
				saveStore.addRecord(saveBuffer, 0, saveBuffer.length);
			}
			else{
				saveStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
			}
		} catch (Exception e) {
		} finally {
            try { saveStore.closeRecordStore(); } catch(Exception e) {}
		}

	} //end function

	/**
	 * Opening without create means a missing store throws, and the exception is swallowed, so
	 * nothing is loaded. The reads mirror saveGame's layout byte for byte.
	 */
	public static void loadFromRecordStore(){

		try{
			saveStore = RecordStore.openRecordStore(RecordStoreName, false);
			if ( saveStore.getNumRecords() == 0 ){ saveStore.closeRecordStore(); return;
			}
			saveStore.getRecord(1, saveBuffer, 0);
			saveStore.closeRecordStore();
			saveOffset=0;
			mode=readIntFromBuffer(saveOffset);			saveOffset+=4;
			missionTurn=readIntFromBuffer(saveOffset);	 	saveOffset+=4;
			killCount=readIntFromBuffer(saveOffset);	 	saveOffset+=4;
			secondKillCount=readIntFromBuffer(saveOffset);	 	saveOffset+=4;
			thirdKillCount=readIntFromBuffer(saveOffset);	 	saveOffset+=4;
			specialEvent=(saveBuffer[saveOffset]==1);		saveOffset++;
			lockedB=(saveBuffer[saveOffset]==1);		saveOffset++;

			for (int i=0; i<levelCounters.length; i++)
			{
				levelCounters[i] = readIntFromBuffer(saveOffset);	 	saveOffset+=4;
			}

			if (saveBuffer[saveOffset]==1){
				saveOffset++;
				byte bSize=saveBuffer[saveOffset];
				saveOffset++;
					enemyPositions = new int[bSize][2];
					for (int i=0; i<bSize; i++)
					{
						for (int i2=0; i2<2; i2++)
						{
							enemyPositions[i][i2]=readIntFromBuffer(saveOffset);	 saveOffset+=4;
						}
					}
			}else saveOffset++;

			for (int i3=0; i3<IntroScreen.units.length; i3++)
			{
				for (int i4=0; i4<IntroScreen.units[0].length; i4++)
				{
					IntroScreen.units[i3][i4]=readIntFromBuffer(saveOffset);	 saveOffset+=4;
				}
			}

			tileX=saveBuffer[saveOffset]; saveOffset++;
			tileY=saveBuffer[saveOffset]; saveOffset++;
			// Doors go back as code 6, with the drawn tile picked by the left-neighbour rule that
			// buildMap uses.
			while (tileX!=-1)
			{
				tileGrid[tileY][tileX]=6;
				if (tileGrid[tileY][tileX-1]==0) Tilemap.tileMap[tileX][tileY]=6;
				else Tilemap.tileMap[tileX][tileY]=8;

				tileX=saveBuffer[saveOffset]; saveOffset++; tileY=saveBuffer[saveOffset]; saveOffset++;
			}
			tileX=saveBuffer[saveOffset]; saveOffset++;
			tileY=saveBuffer[saveOffset]; saveOffset++;
			IntroScreen.blockedCount=0;
			// Blocked cells become wall code 1 drawn as tile 9 and are listed again in
			// IntroScreen.blockedCells.
			while (tileX!=-1)
			{
				IntroScreen.blockedCells[IntroScreen.blockedCount][0]=tileX;
				IntroScreen.blockedCells[IntroScreen.blockedCount][1]=tileY;
				IntroScreen.blockedCount++;
				tileGrid[tileY][tileX]=1;
				Tilemap.tileMap[tileX][tileY]=9;

				tileX=saveBuffer[saveOffset]; saveOffset++; tileY=saveBuffer[saveOffset]; saveOffset++;
			}

			for (int i9=0; i9<IntroScreen.effectCells.length; i9++)
			{
				IntroScreen.effectCells[i9][0]=saveBuffer[saveOffset]; saveOffset++;
				IntroScreen.effectCells[i9][1]=saveBuffer[saveOffset]; saveOffset++;
				IntroScreen.effectCells[i9][2]=saveBuffer[saveOffset]; saveOffset++;
			}

		} catch (Exception e) {
		}
	} //end function

	// Stores an int little-endian
	private static void writeIntToBuffer(int num, int pos){
		// Low byte first; 300 (0x12C) is stored as 0x2C, 0x01, 0, 0.
		scratchByte = (byte) (num & 0xFF);
		saveBuffer[pos] = scratchByte;
		scratchByte = (byte) ((num >> 8) & 0xFF);
		saveBuffer[pos+1] = scratchByte;
		scratchByte = (byte) ((num >> 16) & 0xFF);
		saveBuffer[pos+2] = scratchByte;
		scratchByte = (byte) ((num >> 24) & 0xFF);
		saveBuffer[pos+3] = scratchByte;
	}

	private static int readIntFromBuffer(int loc){
		try {
			byteValue0 = saveBuffer[loc];
			byteValue1 = saveBuffer[loc+1];
			byteValue2 = saveBuffer[loc+2];
			byteValue3 = saveBuffer[loc+3];
			// Java bytes are signed, so adding 256 turns a stored -1 back into 255 before
			// shifting.
			if ( byteValue0 < 0){
				byteValue0 += 256;
			}
			if ( byteValue1 < 0){
				byteValue1 += 256;
			}
			if ( byteValue2 < 0){
				byteValue2 += 256;
			}
			if ( byteValue3 < 0){
				byteValue3 += 256;
			}
			return (byteValue3<<24)+ (byteValue2<<16) + (byteValue1<<8) + byteValue0;

		} catch (Exception e) {
			// An index past the buffer's end reads as 0.
			return 0;
		}
	}

	// Places the chain tiles, starting each chain at a type 2 tile and following adjacent tiles
	private static void placeSquad()
	{
		// Places the collected chain entries with addEntity in path order. It takes the first
		// unplaced type 2 entry as a start and follows any unplaced entry orthogonally next to the
		// last one placed; for example, type 2 at (5,5), then (6,5), then (6,6). Entries no start
		// reaches are added last.
		boolean more=true;
		boolean expand;

				for (int j=0; j<chainCount; j++)
				{
					// Clears every placed flag before the walk begins.
					chainData[j][3] = 0;	// clear placed flags
				}
				more=true;
				while(more)
				{
					chainX = -1;
					chainY = -1;
					more = false;
					// Find the next unplaced chain start
					for (int j=0; j<chainCount; j++)
					{
						// Each pass of the outer loop starts one new chain; it ends when no
						// unplaced type 2 entry is left.
						if (chainData[j][3]==0 && chainData[j][0]==2)
						{	more=true; 	chainData[j][3]=1;
							chainX = chainData[j][1]; chainY = chainData[j][2];
							IntroScreen.addEntity(1
								,chainData[j][1] 		// x position
								,chainData[j][2]		// y position
								,-2
								,new int[]{
									chainData[j][0]});
							break;
							}

						}

						if (more)
						{
							// follow tiles adjacent to the last placed one
							expand = true;
							while(expand)
							{
								expand = false;
								// The inner scan restarts after each placement, so the chain
								// always extends from its newest cell.
								for (int j1=0; j1<chainCount; j1++)
									if (chainData[j1][3]==0 &&
										((Math.abs(chainData[j1][1]-chainX)==1&&chainData[j1][2]==chainY) ||
										((Math.abs(chainData[j1][2]-chainY)==1&&chainData[j1][1]==chainX))))
									{	expand=true;
										chainData[j1][3] = 1;
										chainX = chainData[j1][1]; chainY = chainData[j1][2];
										IntroScreen.addEntity(1
											,chainData[j1][1] 		// x position
											,chainData[j1][2]		// y position
											,-2
											,new int[]{
												chainData[j1][0]});
											break;
									}


							}
						}
				}

				// Entries that no type 2 start reached are still added as entities.
				for (int j1=0; j1<chainCount; j1++) if (chainData[j1][3]==0) IntroScreen.addEntity(1,chainData[j1][1],chainData[j1][2],-2,new int[]{ chainData[j1][0]});
	}

}
