/*
 * Runs the game's top-level screen. A thread started by startLoop calls repaint in a loop, and
 * paint picks what to draw and update from the shared static screenState: 0 is a language list, 1
 * is loading and splash screens, 2 is the menu, and 3 is the board or a level. The key callbacks
 * only set or clear static press flags on GameCore. paint reads and consumes those flags on the
 * next frame, so input takes effect in paint and not in the event callback. hideNotify and
 * showNotify move play back to the menu, and reset flags and redraw markers, when the canvas is
 * hidden or shown.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import com.melnobex.SpaceHulk.SpaceHulkMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that is also the body of its own frame loop. All screen and input state is
 * static, so it is shared with GameCore, GameScreen and GameState rather than owned by an
 * instance.
 */
public class SpaceHulkCanvas extends FullCanvas implements Runnable {

    /**
     * Replaced on each startLoop call; the loop runs until running is cleared.
     */
    public static Thread loopThread;
    /**
     * Set by startLoop and cleared by paint when back is pressed on the language list. run leaves
     * its loop on the next check.
     */
    public static boolean running;
    /**
     * Milliseconds slept before each repaint, except in state 1.
     */
    public static int frameDelay = 24;
    /**
     * 0 language list, 1 loading and splash, 2 menu, 3 board or level; paint switches on it and
     * the key handlers ignore input while it is 1.
     */
    public static int screenState = 0;

    /**
     * These four arrays are in the same order, and the label arrays are indexed by selectedIndex,
     * so each needs at least as many entries as languageNames.
     */
    public static final String[] languageNames = new String[]{"English", "Francais", "Italiano", "Deutsch", "Espanol"};
    public static final String[] selectLabels = new String[]{"Select", "Select.", "Sel.", "Ausw.", "Selec."};
    public static final String[] exitLabels = new String[]{"Exit", "Quitter", "Esci", "Beenden", "Salir"};
    public static final String[] languageCodes = new String[]{"en", "fr", "it", "de", "es"};
    
    /**
     * Splits the screen into one row per language plus two spare rows; the names are drawn at rows
     * 1 to 5, leaving room for the soft key labels at the bottom. With 5 names and a 208 px
     * screen, 208 / 7 = 29, so the names sit at y 29, 58, 87, 116 and 145. It is computed when the
     * canvas is built, so GameCore.screenHeight must already be set.
     */
    public int lineHeight = GameCore.screenHeight / (languageNames.length + 2);
    /**
     * Kept between 0 and languageNames.length - 1 by the clamping in paint state 0.
     */
    public static int selectedIndex;
    /**
     * -1 means the splash timer has not started; it is set on the first drawn frame of state 1.
     */
    public static long splashStartTime = -1;
    private long pausedAt = -1;
    private int barWidth;
    public static String publisherName = "NORTHWIND GAMES";
    public static String gameTitle = "W A R H A M M E R \u00ae";
    public static String gameSubtitle = "4 0 , 0 0 0";
    /**
     * Milliseconds the first splash image is shown; from then until splashMaxTime the second image
     * is shown, and after that the loading bar.
     */
    private int splashDelay = 3000;
    public static int splashMaxTime = 8000;
    private int keyCode;
    private int gameAction;

    /**
     * Must run after the canvas is ready to paint, because the new thread calls repaint at once.
     */
    public void startLoop() {
        running = true;
        loopThread = new Thread(this);
        loopThread.start();
    }

    /**
     * Called when the canvas is hidden. Inside a level (state 3 with GameState.inLevel),
     * GameScreen is set to state 3 with pending level 3. In the menu, unless GameScreen is already
     * in state 3, it is set to state 6. Both cases move the canvas to state 2 and set lastState
     * and drawnRow to -1, so the menu redraws in full. In state 3 outside a level, screenState is
     * left as is.
     */
    public void hideNotify() {
        if (screenState == 3 && GameState.inLevel) {
            GameScreen.levelPending = true;
            GameScreen.pendingLevel = 3;
            GameScreen.state = 3;
            GameScreen.cursor = 1;
            GameScreen.inputActive = false;
            GameScreen.lastState = -1;
            GameState.drawnRow = -1;
            screenState = 2;
        } else if (screenState == 2 && GameScreen.state != 3) {
            GameScreen.levelPending = true;
            GameScreen.state = 6;
            GameScreen.cursor = 1;
            GameScreen.inputActive = false;
            GameScreen.lastState = -1;
            GameState.drawnRow = -1;
            screenState = 2;
        }
        // While paused is true, run skips sleeping and repainting.
        SpaceHulkMidlet.paused = true;
        GameCore.stopMusic();
    }

    /**
     * Called when the canvas is shown again. Setting the redraw markers to -1 or false makes the
     * next frame draw everything. Every key flag is cleared so no key counts as held when play
     * resumes. gameOver, playerDead, menuOpen, inputLocked and hasStarted are reset here as well.
     */
    public void showNotify() {
        GameScreen.lastState = -1;
        GameState.drawnRow = -1;
        GameCore.lastScrollOffset = -1;
        GameState.minimapDrawn = false;
        GameState.wasDrawn = false;
        SpaceHulkMidlet.paused = false;
        GameCore.leftArrowPressed = false;
        GameCore.rightArrowPressed = false;
        GameCore.upPressed = false;
        GameCore.downPressed = false;
        GameCore.firePressed = false;
        GameCore.key0Pressed = false;
        GameCore.key1Pressed = false;
        GameCore.gameOver = false;
        GameCore.key3Pressed = false;
        GameCore.playerDead = false;
        GameCore.menuOpen = false;
        GameCore.inputLocked = false;
        GameCore.key7Pressed = false;
        GameCore.hasStarted = false;
        GameCore.key9Pressed = false;
        GameCore.backKeyPressed = false;
        GameCore.leftSoftKeyPressed = false;
        GameCore.rightSoftKeyPressed = false;
        GameCore.starPressed = false;
        GameCore.poundPressed = false;
    }

    public void run() {
        // Saves are loaded on the loop thread before the first frame, so they are ready when the
        // language list saves slot 1.
        GameCore.menuScreen.loadSaves();
        screenState = 0;
        while (running) {
            if (!SpaceHulkMidlet.paused) {
                try {
                    // no frame delay while loading
                    if (screenState != 1) {
                        // An interrupted sleep is ignored and the frame is drawn anyway.
                        Thread.sleep(frameDelay);
                    }
                } catch (Exception exception) {
                }
                try {
                    // repaint only asks for a paint; exceptions are swallowed so one failed
                    // request does not end the loop.
                    repaint();
                } catch (Exception exception) {
                }
            }
        }
        // Reached only after running is cleared, so quitting happens on the loop thread once the
        // last frame request has been made.
        SpaceHulkMidlet.instance.quit();
    }

    /**
     * Each case draws one frame and consumes the input flags for it. The key callbacks only set
     * flags, so every reaction to a key happens here, at most once per frame.
     */
    public void paint(Graphics graphics) {
        switch (screenState) {
            case 0:
                // The language list clears the whole screen to white each frame instead of using
                // the buffer.
                graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.setFont(GameScreen.font);
                for (int itemCount = 0; itemCount < languageNames.length; itemCount++) {
                    // The selected language is drawn in black and the others in grey.
                    if (itemCount == selectedIndex) {
                        graphics.setColor(0);
                    } else {
                        graphics.setColor(175, 175, 175);
                    }
                    graphics.drawString(languageNames[itemCount], GameCore.screenWidth >> 1, lineHeight * (itemCount + 1), Graphics.HCENTER | Graphics.TOP);
                }
                graphics.setColor(0);
                // leftHanded swaps the corners, putting Select on the left and Exit on the right;
                // otherwise Select is on the right.
                if (GameCore.leftHanded) {
                    graphics.drawString(selectLabels[selectedIndex], 2, GameCore.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString(exitLabels[selectedIndex], GameCore.screenWidth - 2, GameCore.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                } else {
                    graphics.drawString(selectLabels[selectedIndex], GameCore.screenWidth - 2, GameCore.screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    graphics.drawString(exitLabels[selectedIndex], 2, GameCore.screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                }
                // Each flag is cleared when used, so one press moves one row. The clamp undoes a
                // step past either end: at index 4 with 5 names, ++ gives 5, which is >= 5, so it
                // goes back to 4.
                if (GameCore.downPressed) {
                    GameCore.downPressed = false;
                    if (++selectedIndex >= languageNames.length) {
                        selectedIndex--;
                    }
                } else if (GameCore.upPressed) {
                    GameCore.upPressed = false;
                    if (--selectedIndex < 0) {
                        selectedIndex++;
                    }
                }
                // Back ends the loop, and run then calls quit.
                if (GameCore.consumeBack()) {
                    running = false;
                    break;
                }
                // Forward or fire saves slot 1 and starts loading; firePressed is cleared so the
                // same press does not reach the menu later.
                if (GameCore.consumeForward() || GameCore.firePressed) {
                    GameCore.firePressed = false;
                    GameCore.menuScreen.saveSlot(1);
                    screenState = 1;
                    break;
                }
                break;
            case 1:
                // A frame is drawn only when runLoadStep returns false; otherwise nothing is
                // painted on that frame.
                if (!GameCore.runLoadStep()) {
                    if (splashStartTime == -1) {
                        splashStartTime = System.currentTimeMillis();
                    }
                    // The timeline counts from splashStartTime. At 2500 ms the first image shows,
                    // at 5000 ms the second, and at 9000 ms the title and loading bar.
                    if (System.currentTimeMillis() - splashStartTime < splashDelay) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                        if (GameCore.splashPublisher != null) {
                            graphics.drawImage(GameCore.splashPublisher, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else if (System.currentTimeMillis() - splashStartTime < splashMaxTime) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                        if (GameCore.splash40k != null) {
                            graphics.drawImage(GameCore.splash40k, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                        graphics.setColor(240, 240, 255);
                        graphics.drawString("SPACE HULK \u00ae", GameCore.screenWidth >> 1, GameCore.screenHeight >> 2, Graphics.HCENTER | Graphics.TOP);
                        graphics.setColor(2245666);
                        // The frame is 104 x 12 and starts 2 px left of and above the 100 x 8 bar,
                        // leaving a 2 px border. - binds tighter than >>, so on a 176 px wide
                        // screen the bar is at x (176 - 100) >> 1 = 38 and the frame is at x 36.
                        graphics.fillRect((GameCore.screenWidth - 100 >> 1) - 2, GameCore.screenHeight - 18, 104, 12);
                        // A failed load draws the bar in red.
                        if (GameCore.loadFailed) {
                            graphics.setColor(255, 0, 0);
                        } else {
                            graphics.setColor(2284834);
                        }
                        // progress bar is 100 px wide; steps above 50 start a second pass
                        if (GameCore.loadStep <= 50) {
                            // loadStep 30 gives 60 px. loadStep 70 gives (70 - 50) << 1 = 40 px,
                            // since - binds tighter than <<.
                            barWidth = GameCore.loadStep << 1;
                        } else {
                            barWidth = GameCore.loadStep - 50 << 1;
                        }
                        graphics.fillRect(GameCore.screenWidth - 100 >> 1, GameCore.screenHeight - 16, barWidth, 8);
                        // Two 2 px strips drawn over the top and bottom edges of the bar.
                        graphics.setColor(1153297);
                        graphics.fillRect(GameCore.screenWidth - 100 >> 1, GameCore.screenHeight - 16, barWidth, 2);
                        graphics.setColor(1162001);
                        graphics.fillRect(GameCore.screenWidth - 100 >> 1, GameCore.screenHeight - 10, barWidth, 2);
                    }
                }
                break;
            case 2:
                // The else-if chain handles at most one action per frame. While acceptsInput is
                // false, the menu is unlocked only once every arrow and fire flag is clear, so a
                // key still held from the previous screen does nothing.
                if (GameCore.menuScreen.acceptsInput) {
                    // Single | (not ||) makes consumeForward() run even when firePressed is
                    // already set, so one press cannot also trigger fire() on a later frame. The
                    // same applies to backKeyPressed | consumeBack() below.
                    if (GameCore.firePressed | GameCore.consumeForward()) {
                        GameCore.firePressed = false;
                        GameCore.menuScreen.fire();
                    } else if (GameCore.leftArrowPressed) {
                        GameCore.menuScreen.onLeft();
                        GameCore.leftArrowPressed = false;
                    } else if (GameCore.rightArrowPressed) {
                        GameCore.menuScreen.onRight();
                        GameCore.rightArrowPressed = false;
                    } else if (GameCore.upPressed) {
                        // Unlike left and right, the up and down flags are not cleared here. While
                        // the key is held, moveUp()/moveDown() repeats every frame in which
                        // acceptsInput is true, until keyReleased clears the flag.
                        GameCore.menuScreen.moveUp();
                    } else if (GameCore.downPressed) {
                        GameCore.menuScreen.moveDown();
                    } else if (GameCore.backKeyPressed | GameCore.consumeBack()) {
                        GameCore.backKeyPressed = false;
                        GameCore.menuScreen.goBack();
                    }
                } else if (!GameCore.leftArrowPressed && !GameCore.rightArrowPressed && !GameCore.upPressed && !GameCore.downPressed && !GameCore.firePressed) {
                    GameCore.menuScreen.acceptInput();
                }
                // The clip is reset because the splash and language list may have drawn with
                // another clip.
                graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                // The text screen draws into the offscreen buffer, which is then copied to the
                // screen in one drawImage.
                GameCore.screenGraphics = GameCore.buffer.getGraphics();
                GameCore.screenGraphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                GameCore.screenGraphics.setColor(0, 0, 0);
                GameCore.menuScreen.paint(GameCore.screenGraphics);
                graphics.drawImage(GameCore.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                // The board or level is drawn into the same offscreen buffer as the menu and shown
                // with a single drawImage.
                GameCore.screenGraphics = GameCore.buffer.getGraphics();
                GameCore.screenGraphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                // GameState.inLevel selects updateGame/render or updateCursor/drawBoard; either
                // way the frame is drawn into the buffer before being copied out.
                if (GameState.inLevel) {
                    GameState.updateGame();
                    GameState.render(GameCore.screenGraphics);
                } else {
                    GameState.updateCursor();
                    GameState.drawBoard(GameCore.screenGraphics);
                }
                // As the last case it needs no break; any other screenState draws nothing.
                graphics.drawImage(GameCore.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Turns each key press into a single flag on GameCore and returns. Presses during loading
     * (state 1) are dropped.
     */
    public void keyPressed(int keyCode) {
        if (screenState == 1) {
            return;
        }
        this.keyCode = keyCode;
        // -7 and -6 are the right and left soft keys
        switch (this.keyCode) {
            case -7:
                GameCore.rightSoftKeyPressed = true;
                return;
            case -6:
                GameCore.leftSoftKeyPressed = true;
                return;
            default:
                // The raw key code is tested first, so '0'-'9', '#' and '*' win over their game
                // actions. Only other keys fall through to the MIDP game actions, so both '2' and
                // UP set upPressed, and likewise for 4, 6, 8 and 5.
                gameAction = getGameAction(this.keyCode);
                switch (this.keyCode) {
                    // -55 sets the back flag that the menu reads together with consumeBack.
                    case -55:
                        GameCore.backKeyPressed = true;
                        return;
                    case -7:
                        GameCore.rightSoftKeyPressed = true;
                        return;
                    case -6:
                        GameCore.leftSoftKeyPressed = true;
                        return;
                    case KEY_POUND:
                        GameCore.poundPressed = true;
                        return;
                    case KEY_STAR:
                        GameCore.starPressed = true;
                        return;
                    case KEY_NUM0:
                        GameCore.key0Pressed = true;
                        return;
                    case KEY_NUM1:
                        GameCore.key1Pressed = true;
                        return;
                    case KEY_NUM2:
                        GameCore.upPressed = true;
                        return;
                    case KEY_NUM3:
                        GameCore.key3Pressed = true;
                        return;
                    case KEY_NUM4:
                        GameCore.leftArrowPressed = true;
                        return;
                    case KEY_NUM5:
                        GameCore.firePressed = true;
                        return;
                    case KEY_NUM6:
                        GameCore.rightArrowPressed = true;
                        return;
                    case KEY_NUM7:
                        GameCore.key7Pressed = true;
                        return;
                    case KEY_NUM8:
                        GameCore.downPressed = true;
                        return;
                    case KEY_NUM9:
                        GameCore.key9Pressed = true;
                        return;
                    default:
                        switch (gameAction) {
                            case UP:
                                GameCore.upPressed = true;
                                return;
                            case LEFT:
                                GameCore.leftArrowPressed = true;
                                return;
                            case RIGHT:
                                GameCore.rightArrowPressed = true;
                                return;
                            case DOWN:
                                GameCore.downPressed = true;
                                return;
                            case FIRE:
                                GameCore.firePressed = true;
                                return;
                            default:
                        }
                }
        }
    }

    /**
     * Clears the same flag that keyPressed set for this key, using the same order: raw key code
     * first, then game action. Releases during state 1 are dropped, just as presses are.
     */
    public void keyReleased(int keyCode) {
        if (screenState == 1) {
            return;
        }
        this.keyCode = keyCode;
        gameAction = getGameAction(this.keyCode);
        switch (this.keyCode) {
            case -55:
                GameCore.backKeyPressed = false;
                return;
            case -7:
                GameCore.rightSoftKeyPressed = false;
                return;
            case -6:
                GameCore.leftSoftKeyPressed = false;
                return;
            case KEY_POUND:
                GameCore.poundPressed = false;
                return;
            case KEY_STAR:
                GameCore.starPressed = false;
                return;
            case KEY_NUM0:
                GameCore.key0Pressed = false;
                return;
            case KEY_NUM1:
                GameCore.key1Pressed = false;
                return;
            case KEY_NUM2:
                GameCore.upPressed = false;
                return;
            case KEY_NUM3:
                GameCore.key3Pressed = false;
                return;
            case KEY_NUM4:
                GameCore.leftArrowPressed = false;
                return;
            case KEY_NUM5:
                GameCore.firePressed = false;
                return;
            case KEY_NUM6:
                GameCore.rightArrowPressed = false;
                return;
            case KEY_NUM7:
                GameCore.key7Pressed = false;
                return;
            case KEY_NUM8:
                GameCore.downPressed = false;
                return;
            case KEY_NUM9:
                GameCore.key9Pressed = false;
                return;
            default:
                // Keys with no match by code fall back to their game action, so releasing UP
                // clears upPressed just as releasing '2' does.
                switch (gameAction) {
                    case UP:
                        GameCore.upPressed = false;
                        return;
                    case LEFT:
                        GameCore.leftArrowPressed = false;
                        return;
                    case RIGHT:
                        GameCore.rightArrowPressed = false;
                        return;
                    case DOWN:
                        GameCore.downPressed = false;
                        return;
                    case FIRE:
                        GameCore.firePressed = false;
                        return;
                    default:
                }
        }
    }
}
