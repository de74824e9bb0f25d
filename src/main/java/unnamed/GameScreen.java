/*
 * Runs the menu system as a state machine held in the static state and cursor fields. The input
 * handlers moveUp, moveDown, fire and goBack change that pair, and paint redraws only when the
 * pair changed or when a scrolling page is shown. Ordinary menus draw menuText[state]. The about,
 * help and confirm pages draw GameCore.wrappedLines instead. The class also keeps two record
 * stores: slot 0 holds the campaign grids and cursor-resume data, and slot 1 holds the sound and
 * option settings. saveSlot writes each slot as one record and loadSlot reads it back in the same
 * byte order.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Handles all menu screens and button input.
 */
public class GameScreen {

    /**
     * Shared by every screen. Its height sets the row step in paint and how many rows visibleRows
     * allows between the margins.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * The current menu state id and the highlighted row within it. Every handler below reads and
     * rewrites this pair.
     */
    public static int state;
    public static int cursor;
    /**
     * These start at -1 so the first paint always draws. activate also resets lastState to -1 to
     * force a redraw after an option toggle that leaves state and cursor unchanged.
     */
    public static int lastState = -1;
    public static int lastCursor = -1;
    /**
     * True while a text page (about, help or a confirm dialog) is open. cursorUp and cursorDown
     * then clamp against wrappedLines from row 0 instead of against menuText from row 1.
     */
    public static boolean inputActive;
    /**
     * State ids. States drawn by the default branch of paint also use their id as the index into
     * menuText. States 4, 6, 101, 203 and 204 appear only as bare numbers.
     */
    private static final int MAINMENU = 0;
    private static final int ABOUT = 2;
    private static final int CAMPAIGN = 5;
    private static final int EXITCONFIRM = 200;
    private static final int QUITCONFIRM = 201;
    private static final int EXITMENU = 202;
    private static final int HELPPAGE = 100;
    private static final int PAUSEMENU = 3;
    private static final int OPTIONS = 1;
    /**
     * The y of the first line on the about page. paint lowers it by one pixel each frame, and
     * moveUp and moveDown shift it by 4.
     */
    private static int scrollOffset;
    /**
     * Set by the about branch of paint. While it is set together with inputActive, the cursor
     * stays put and the up and down keys move scrollOffset instead.
     */
    private static boolean scrolling;
    /**
     * Set by selectLevel while a level waits behind the pause menu. While it is set, toggling
     * sound in options does not start or stop the music.
     */
    public static boolean levelPending = false;
    /**
     * The state and cursor that goBack restores when leaving OPTIONS, stored by whichever menu
     * opened it.
     */
    public int savedState;
    public int savedCursor;
    /**
     * The help-list entry that opened HELPPAGE, so that leaving the page puts the cursor back on
     * it.
     */
    public int selectedItem;
    public int textY;
    private final int itemPadding = 4;
    private final int listHeight = 50;
    private int rowHeight = 64;
    private int topMargin, bottomMargin;
    /**
     * This initializer runs while both margins are still 0, so it yields 0. The constructor
     * computes the real value.
     */
    private int middleY = (bottomMargin - topMargin >> 1) + topMargin;
    private final int contentHeight;
    public int itemY;
    private int visibleRows;
    public int[] frameTable = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    public int cursorStart = 0;
    public static int colorDark = 0x666677;
    public static int colorMid = 0x9999aa;
    public static int colorLight = 0xccccff;
    private int[][] moveTable = {{-1, -1}, {1, 1}};
    public boolean acceptsInput;
    /**
     * Indexed as [state][item][line]. Item 0 is the title and items from 1 are the selectable
     * rows, and an item may span several lines.
     */
    public static String[][][] menuText;
    public static String[] levelNames;
    public static String[] firstHelpText;
    public static String[] secondHelpText;
    public static String[] aboutText;
    public static String[] quitText;
    /**
     * Indices passed to GameCore.drawMenuLabels, with -1 meaning no label. paint rebuilds both on
     * every redraw.
     */
    private int leftLabel = -1;
    private int rightLabel = -1;
// record store variables
    private RecordStore rs = null;
    private int records;
    private int offset;
    /**
     * One buffer serves both slots for saving and loading. Slot 0 needs one byte per campaignA
     * and campaignB cell plus 5 more, and all of it must fit in 256 bytes.
     */
    private byte[] data = new byte[256];

    /**
     * Content lies between 24 px margins at the top and bottom. With a screen height of 208,
     * bottomMargin is 184, middleY is (160 >> 1) + 24 = 104, and with a 16 px font visibleRows is
     * 160 / 16 - 1 = 9.
     */
    public GameScreen() {
        rowHeight = 64;
        topMargin = 24;
        bottomMargin = GameCore.screenHeight - 24;
        middleY = (bottomMargin - topMargin >> 1) + topMargin;
        contentHeight = bottomMargin - topMargin;
        this.acceptsInput = true;

        state = MAINMENU;
        // Starts at 1 because row 0 of every menu is its title.
        cursor = 1;
        visibleRows = (bottomMargin - topMargin) / font.getHeight() - 1;

    }

    /**
     * Slot 0 is only read here. For slot 1, a failed read writes the current settings back, so
     * that store exists afterwards.
     */
    public void loadSaves() {
        loadSlot(0);
        loadSlot(1);
    }

    /**
     * The old store is deleted first so the new data lands in a fresh single record. The delete
     * throws when no store exists yet, which is only logged.
     */
    public void saveSlot(int slot) {
        try {
            RecordStore.deleteRecordStore("SpaceHulkRMS" + slot);
        } catch (Exception ex) {
            System.out.println("exception delete");
        }
        try {
            offset = 0;
            switch (slot) {
                case 0:
                    // Slot 0 layout: campaignA row by row, then campaignB, then savedRow, savedCol
                    // and three flag bytes. If the two grids hold 100 cells together, 105 bytes
                    // are written.
                    for (int i = 0; i < GameState.campaignA.length; i++) {
                        for (int j = 0; j < GameState.campaignA[i].length; j++) {
                            data[offset++] = GameState.campaignA[i][j];
                        }
                    }
                    for (int i = 0; i < GameState.campaignB.length; i++) {
                        for (int j = 0; j < GameState.campaignB[i].length; j++) {
                            data[offset++] = GameState.campaignB[i][j];
                        }
                    }
                    // The row and column are narrowed to bytes, so they survive the round trip
                    // only within -128..127.
                    data[offset++] = (byte) GameState.savedRow;
                    data[offset++] = (byte) GameState.savedCol;
                    data[offset++] = (byte) (GameState.restoreCursor ? 1 : 0);
                    data[offset++] = (byte) (GameState.resumeFlag ? 1 : 0);
                    data[offset++] = (byte) (GameState.hasSavedCursor ? 1 : 0);
                    break;
                case 1:
                    // Slot 1 layout is four bytes: music flag, sfx flag, defaultValue and the
                    // canvas selectedIndex.
                    data[offset++] = (byte) (GameCore.musicAllowed ? 1 : 0);
                    data[offset++] = (byte) (GameCore.sfxAllowed ? 1 : 0);
                    data[offset++] = (byte) GameState.defaultValue;
                    data[offset++] = (byte) SpaceHulkCanvas.selectedIndex;
                    break;
            }
            // After a successful delete the store opens empty and addRecord creates record 1.
            // setRecord covers a store that survived the delete.
            rs = RecordStore.openRecordStore("SpaceHulkRMS" + slot, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, offset);
            } else {
                rs.setRecord(1, data, 0, offset);
            }
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns true only when record 1 was read and unpacked. An empty store returns false. A
     * missing store makes the open throw, which returns false through the catch.
     */
    public boolean loadSlot(int slot) {
        try {
            rs = RecordStore.openRecordStore("SpaceHulkRMS" + slot, false);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            } else {
                // Record 1 is read into the start of the shared buffer. Bytes left over from
                // earlier use lie past its end and are never read.
                rs.getRecord(1, data, 0);
                rs.closeRecordStore();
            }
            // records walks the buffer in exactly the order saveSlot wrote it.
            records = 0;
            switch (slot) {
                case 0:
                    int tmpIdx;
                    for (int k = 0; k < GameState.campaignA.length; k++) {
                        for (tmpIdx = 0; tmpIdx < GameState.campaignA[k].length; tmpIdx++) {
                            GameState.campaignA[k][tmpIdx] = data[records++];
                        }
                    }
                    for (int k = 0; k < GameState.campaignB.length; k++) {
                        for (tmpIdx = 0; tmpIdx < GameState.campaignB[k].length; tmpIdx++) {
                            GameState.campaignB[k][tmpIdx] = data[records++];
                        }
                    }
                    GameState.savedRow = data[records++];
                    GameState.savedCol = data[records++];
                    // Only a stored 1 reads back as true.
                    GameState.restoreCursor = data[records++] == 1;
                    GameState.resumeFlag = data[records++] == 1;
                    GameState.hasSavedCursor = data[records++] == 1;
                    break;
                case 1:
                    GameCore.musicAllowed = data[records++] == 1;
                    GameCore.sfxAllowed = data[records++] == 1;
                    GameState.defaultValue = data[records++];
                    SpaceHulkCanvas.selectedIndex = data[records++];
                    break;
            }
            return true;
        } catch (Exception ex) {
            // When slot 1 cannot be read, the current in-memory settings are saved so the next
            // load finds a store.
            if (slot != 0) {
                saveSlot(slot);
            }
            return false;
        }
    }

    // draws the menu
    public void paint(Graphics g) {
        // When nothing changed since the last paint, the frame is left as is. ABOUT, HELPPAGE,
        // EXITMENU, 203 and 204 still repaint on every call, because their content moves without
        // any cursor change.
        if (lastState == state && lastCursor == cursor 
        		&& state != HELPPAGE && state != ABOUT && state != EXITMENU && state != 203 && state != 204) return;

        // Labels are reset and chosen per state on every redraw. Any state not listed gets the
        // pair 1 and 0.
        leftLabel = -1;
        rightLabel = -1;

        switch (state) {
            case 4:
                leftLabel = 1;
                rightLabel = 0;
                break;
            case ABOUT:
                rightLabel = 2;
                break;
            case MAINMENU:
                rightLabel = 0;
                break;
            case OPTIONS:
                leftLabel = 2;
                rightLabel = 5;
                break;
            case 6:
                rightLabel = 0;
                break;
            case HELPPAGE:
                rightLabel = 2;
                break;
            case EXITCONFIRM:
            case QUITCONFIRM:
                leftLabel = 4;
                rightLabel = 3;
                
                break;
            default:
                leftLabel = 1;
                rightLabel = 0;
                break;
        }

        g.setFont(font);
        g.setColor(0x000000);
        // HELPPAGE is drawn without first clearing the screen to black.
        if (state != HELPPAGE) {
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }

        // The about page clips to the band between the margins. itemY starts at scrollOffset, and
        // scrollOffset is lowered after use, so the text rises one pixel per redraw.
        switch (state) {
            case ABOUT:
                scrolling = true;
                try {
                    g.setClip(0, topMargin, GameCore.screenWidth, bottomMargin - topMargin);
                    itemY = scrollOffset--;
                    // Lines start at the cursor, which is 0 on entry, and are spaced font height +
                    // 2 apart. With a 12 px font that is 14 px. A line is drawn only while its top
                    // lies between topMargin - 20 and bottomMargin.
                    for (int i1 = cursor; i1 < GameCore.wrappedLines.length; i1++) {
                        if (itemY > topMargin - 20 && itemY < bottomMargin) {
                            g.setColor(0xffffff);
                            g.drawString(GameCore.wrappedLines[i1], GameCore.screenWidth >> 1, itemY, Graphics.TOP | Graphics.HCENTER);
                        }
                        itemY += font.getHeight() + 2;
                        // Once the last line has risen above topMargin - 20, scrollOffset jumps
                        // back to bottomMargin and the text scrolls in again from below.
                        if (i1 == GameCore.wrappedLines.length - 1 && itemY < topMargin - 20) {
                            scrollOffset = bottomMargin;
                        }
                        if (itemY > bottomMargin) {
                            break;
                        }
                    }
                } catch (Exception ex) {
                }
                // The full-screen clip is restored even if drawing threw, so the labels drawn
                // later are not clipped.
                g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                break;
            // HELPPAGE marks the scroll list dirty and then falls through to draw through the same
            // list routine as the confirm dialogs.
            case HELPPAGE:
                GameCore.scrollDirty = true;
            case EXITCONFIRM:
            case QUITCONFIRM:
                GameCore.drawScrollList(g, false);
                break;
            default:


                textY = 2;
                int itemOffset = 0;
                // The title item is drawn in white, the item at the cursor in the highlight colour
                // and the rest in grey. Each line advances textY by font height + 2.
                for (int i = 0; i < menuText[state].length; i++) {
                    for (int j = 0; j < menuText[state][i].length; j++) {
                        if (i == 0) {
                            g.setColor(0xffffff);
                        } else if (i == cursor) {
                            g.setColor(0xffff00);
                        } else {
                            g.setColor(0xaaaabb);
                        }
                        g.drawString(menuText[state][i][j], GameCore.screenWidth >> 1, textY + itemOffset, Graphics.TOP | Graphics.HCENTER);
                        textY += font.getHeight() + 2;
                    }
                    // In every menu except the main menu (state 0), a divider sits under the title
                    // from 1/8 to 7/8 of the width, with 3 px of gap. On a 176 px screen it runs
                    // from x 22 to 154. Other items get 1 px of gap.
                    if (state > 0 && i == 0) {
                        g.drawLine(GameCore.screenWidth >> 3, textY - 2, GameCore.screenWidth - (GameCore.screenWidth >> 3), textY - 2);
                        textY += 3;
                    } else {
                        textY++;
                    }
                }
                break;
        }


        // OPTIONS adds a preview for the highlighted row. Row 2 shows the name for defaultValue.
        // Row 1 shows a 16×16 square, centred 32 px above the bottom, green when sfx is on and red
        // when it is off.
        if (state == OPTIONS) {
            if (cursor == 2) {
                // The text is centred, with its bottom edge 16 px above the screen bottom.
                GameCore.drawOutlinedText(g, levelNames[GameState.defaultValue], font, GameCore.screenWidth >> 1, GameCore.screenHeight - 16, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, 0x000000);
            } else if (cursor == 1) {     
                if (GameCore.sfxAllowed) {
                    g.setColor(0, 255, 0);
                } else {
                    g.setColor(255, 0, 0);
                }
                g.fillRect((GameCore.screenWidth >> 1) - 8, GameCore.screenHeight - 32, 16, 16);
            }
        }

        GameCore.drawMenuLabels(g, leftLabel, rightLabel);


        // Remembers what was drawn so the next call can skip an unchanged frame.
        lastState = state;
        lastCursor = cursor;
    }

    /**
     * In an ordinary menu, the handler clears acceptsInput and the up flag so one press moves one
     * row. On the about page it raises the text by 4 px, and undoes the step if it would pass
     * topMargin: at 22 with topMargin 24, it goes to 26 and back to 22.
     */
    public void moveUp() {
        switch (state) {
            default:
                cursorUp();
                if (!inputActive) {
                    acceptsInput = false;
                    GameCore.upPressed = false;
                } else if (scrolling) {
                    scrollOffset += 4;
                    if (scrollOffset > topMargin) {
                        scrollOffset -= 4;
                    }
                }
                break;
        }
    }

    /**
     * On the about page the text drops by 4 px, and then the step is undone unless the page is
     * longer than visibleRows and the cursor is below length - visibleRows. With 20 lines and 9
     * visible rows, cursor 0 satisfies 0 < 11, so the step stays.
     */
    public void moveDown() {
        switch (state) {
            default:
                cursorDown();
                if (!inputActive) {
                    acceptsInput = false;
                    GameCore.downPressed = false;
                } else if (scrolling) {
                    if (cursor < GameCore.wrappedLines.length) {
                        scrollOffset -= 4;
                        if (GameCore.wrappedLines.length > visibleRows) {
                            if (cursor >= GameCore.wrappedLines.length - visibleRows) {
                                scrollOffset += 4;
                            }
                        } else if (GameCore.wrappedLines.length <= visibleRows) {
                            scrollOffset += 4;
                        } else if (cursor >= GameCore.wrappedLines.length - 1) {
                            scrollOffset += 4;
                        }
                    }
                }
                break;
        }
    }

    /**
     * No state reacts to left or right. Both handlers fall to an empty default.
     */
    public void onLeft() {
        switch (state) {
            default:
                break;
        }
    }

    public void onRight() {
        switch (state) {
            default:
                break;
        }
    }

    /**
     * Fire always clears acceptsInput after acting, whatever state the action left.
     */
    public void fire() {
        switch (state) {
            default:
                activate();
                acceptsInput = false;
                break;
        }
    }

    /**
     * Sets the flag that fire, and moveUp and moveDown in ordinary menus, clear.
     */
    public void acceptInput() {
        acceptsInput = true;
    }

    /**
     * Acts on the highlighted row of the current state. Most branches only change state, cursor
     * and the page setup. Some start a game, save, or leave.
     */
    public void activate() {

        switch (state) {
        	case MAINMENU:
                switch (cursor) {
                    case 1:
                        state = CAMPAIGN;
                        cursor = 1;
                        break;
                    case 2:
                    	GameState.isGsCampaign = false;
                    	GameState.isTsmCampaign = false;
                    	// Row 2 clears both campaign flags before preparing the board.
                    	GameState.prepareBoard();
                        // If loadStep is below 100, screenState 1 is used. Otherwise the board
                        // is prepared again and screenState 3 is used.
                        if (GameCore.loadStep < 100) {
                            SpaceHulkCanvas.screenState = 1;
                        } else {
                        	GameState.prepareBoard();
                            SpaceHulkCanvas.screenState = 3;
                        }
                        break;
                    case 3:
                        savedState = MAINMENU;
                        savedCursor = 3;
                        state = OPTIONS;
                        cursor = 1;

                        break;
                    // State 4 is the help list, whose entries open HELPPAGE.
                    case 4:
                        state = 4;
                        cursor = 1;
                        break;
                    case 5:
                        GameCore.wrappedLines = aboutText;
                        state = ABOUT;
                        cursor = 0;
                        inputActive = true;
                        // The about text starts at the bottom margin and scrolls up from there.
                        scrollOffset = bottomMargin;
                        break;
                    case 6:
                        GameCore.wrappedLines = quitText;
                        inputActive = true;
                        state = EXITCONFIRM;
                        cursor = 0;
                        // The exit dialog shows quitText starting 5 px below the top margin.
                        scrollOffset = topMargin + 5;
                        GameCore.setViewport(null, true, 16, GameCore.screenHeight - 16);
                        break;
                    case 0:
                    default:
                        break;
                }
                break;
        	case OPTIONS:
                // A toggle changes values but not state or cursor, so this forces paint to redraw
                // the preview.
                lastState = -1;
                switch (cursor) {
                    case 1:
                        // Both sound flags flip together. The music follows only when no level is
                        // pending, so toggling from the pause menu leaves it alone.
                        GameCore.sfxAllowed = !GameCore.sfxAllowed;
                        GameCore.musicAllowed = !GameCore.musicAllowed;
                        if (!levelPending) {
                            if (GameCore.musicAllowed) {
                                GameCore.startMusic();
                            } else {
                                GameCore.stopMusic();
                            }
                        }
                        break;
                    case 2:
                        // Cycles 0, 1, 0. The value indexes levelNames in the options preview.
                        GameState.defaultValue++;
                        if (GameState.defaultValue > 1) {
                            GameState.defaultValue = 0;
                        }
                        break;
                }
                break;
            case ABOUT:
                state = MAINMENU;
                // Returns to the About row of the main menu and stops the scrolling.
                cursor = 5;
                inputActive = false;
                scrolling = false;
                scrollOffset = bottomMargin;
                break;
            case CAMPAIGN:
                // Row 1 sets only isTsmCampaign, row 2 sets only isGsCampaign and row 3 sets both.
                // The loadStep check below then picks the screen.
                switch (cursor) {
                    case 1:
                        System.out.println("case1");
                    	GameState.isGsCampaign = false;
                    	GameState.isTsmCampaign = true;
                        break;
                    case 2:
                        System.out.println("case2");
                    	GameState.isGsCampaign = true;
                    	GameState.isTsmCampaign = false;
                        break;
                    case 3:
                        System.out.println("case3");
                    	GameState.isGsCampaign = true;
                    	GameState.isTsmCampaign = true;
                        break;
                    case 0:
                    default:
                        break;
                }
                if (GameCore.loadStep < 100) {
                    SpaceHulkCanvas.screenState = 1;
                } else {
                	GameState.prepareBoard();
                    SpaceHulkCanvas.screenState = 3;
                }
                break;
            case EXITCONFIRM:
                // Slot 0 is saved before the music stops and the running flag ends the canvas
                // loop.
                saveSlot(0);
                GameCore.stopMusic();
                SpaceHulkCanvas.running = false;

                break;
            case 6:
                switch (cursor) {
                    case 1:
                        levelPending = false;
                        state = MAINMENU;
                        cursor = 1;
                        GameCore.startMusic();
                        break;
                    default:
                        break;
                }
                break;
            case HELPPAGE:
                // Returns to the help list with the entry that opened the page highlighted.
                state = 4;
                cursor = selectedItem;
                inputActive = false;
                scrolling = false;

                break;
            case QUITCONFIRM:
                // Leaves the level for the main menu without storing the board cursor, unlike
                // pause row 4.
                inputActive = false;
                scrolling = false;
                levelPending = false;
                state = MAINMENU;
                cursor = 1;
                GameCore.startMusic();
                break;
            case PAUSEMENU:
                switch (cursor) {
                    case 1:
                        // Resumes the level by restoring the screen state that selectLevel stored.
                        // goBack from this menu does the same.
                        SpaceHulkCanvas.screenState = pendingLevel;
                        GameState.lastSelection = -1;
                        levelPending = false;
                        break;
                    case 2:
                        savedState = PAUSEMENU;
                        savedCursor = 2;
                        state = OPTIONS;
                        cursor = 1;
                        break;
                    case 3:
                        GameCore.wrappedLines = quitText;
                        inputActive = true;
                        state = QUITCONFIRM;
                        cursor = 0;
                        scrollOffset = topMargin + 5;
                        GameCore.setViewport(null, true, 16, GameCore.screenHeight - 16);

                        break;
                    case 4:

                        levelPending = false;
                        state = MAINMENU;
                        cursor = 1;
                        // Stores the board cursor as the resume point before GameState saves it
                        // and the main menu opens.
                        GameState.hasSavedCursor = true;
                        GameState.savedRow = GameState.cursorRow;
                        GameState.savedCol = GameState.cursorCol;
                        GameState.saveToRecordStore();
                        GameCore.startMusic();
                        break;
                    case 0:
                    default:

                        break;
                }
                break;
            // States without an action only clear acceptsInput. Where this case sits among the
            // others has no effect.
            default:
                acceptsInput = false;
                break;
            case 4:
                switch (cursor) {
                    case 1:
                        GameCore.wrappedLines = firstHelpText;
                        break;
                    case 2:
                        GameCore.wrappedLines = secondHelpText;
                        break;
                }

                // Entries 1 and 2 choose the text to show, and entries 3 to 5 show whatever
                // wrappedLines already holds. Entries from 6 up do not enter HELPPAGE.
                if (cursor < 6) {
                    selectedItem = cursor;
                    state = HELPPAGE;
                    cursor = 0;
                    inputActive = true;
                    scrollOffset = topMargin;
                    GameCore.setViewport(null, true, 0, GameCore.screenHeight - 16);
                }
        
                break;

        }
    }

    /**
     * Steps back one level per state. Leaving OPTIONS returns to the stored caller and saves slot
     * 1, which is the only place the settings are written.
     */
    public void goBack() {
        switch (state) {
            default:
                break;
            case 4:
                state = MAINMENU;
                cursor = 4;
                scrolling = false;
                break;
            case CAMPAIGN:
                state = MAINMENU;
                cursor = 1;
                break;
            case OPTIONS:
                state = savedState;
                cursor = savedCursor;
                saveSlot(1);
                break;
            case 101:
                state = MAINMENU;
                cursor = 2;
                break;
            case EXITCONFIRM:
                state = MAINMENU;
                cursor = 6;
                inputActive = false;
                scrolling = false;
                break;
            case QUITCONFIRM:
                state = PAUSEMENU;
                cursor = 3;
                inputActive = false;
                scrolling = false;
                break;
            case PAUSEMENU:
                SpaceHulkCanvas.screenState = pendingLevel;
                GameState.lastSelection = -1;
                levelPending = false;
                break;
        }

    }

    /**
     * On a scrolling page the cursor stays put. On a still text page it stops at 0, and in a menu
     * it stops at 1 so the title can't be selected. From row 1 of a menu, --cursor gives 0, which
     * is reset to 1.
     */
    private void cursorUp() {
        if (inputActive && !scrolling) {
            if (--cursor < 0) {
                cursor = 0;
            }
        } else if (!inputActive && --cursor < 1) {
            cursor = 1;
        }
    }

    /**
     * The cursor stops at the last line of the page, or at the last item of menuText[state], which
     * for a 4-item menu is index 3.
     */
    private void cursorDown() {
        if (inputActive && !scrolling) {
            if (++cursor > GameCore.wrappedLines.length - 1) {
                cursor = GameCore.wrappedLines.length - 1;
            }
        } else if (!inputActive && ++cursor > menuText[state].length - 1) {
            cursor = menuText[state].length - 1;
        }
    }

    /**
     * The screen-state value handed to SpaceHulkCanvas.screenState when the pause menu is left.
     */
    public static int pendingLevel;

    /**
     * Opens the pause menu on row 1 for a level. levelPending stays set until the level is resumed
     * or left.
     */
    public void selectLevel(int pendingLevel) {
        levelPending = true;
        GameScreen.pendingLevel = pendingLevel;
        state = PAUSEMENU;
        cursor = 1;
        inputActive = false;
    }
}
