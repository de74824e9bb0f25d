/*
 * Draws one frame of a sprite sheet by clipping to a frame-sized window and shifting the whole
 * sheet so that the wanted frame falls inside it. load reads the base sheet and optional flipped
 * and rotated copies. setPosition turns a frame number into the sheet offset cntX and cntY.
 * setFrame picks which rotated copy draw uses. draw subtracts the anchor, clips, blits and
 * restores the caller's clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageStrip {

    private Image img, imgF, img90, img180, img270;
    public int frame = 0;
    private boolean hasFiles, hasFilesRot, flippy;
    private int imgFrames;
    private int cntX, cntY;
    private int currentX, currentY, currentFrame;
    private int framesPerRow, rows, frameWidth, frameHeight;
    private int ax = 0, ay = 0;
    public int saveX, saveY, saveW, saveH, drawX, drawY, drawW, drawH;

    public ImageStrip(String filePath, int framesPerRow, int rows, int frameWidth, int frameHeight, int ax, int ay) {
        load(filePath, framesPerRow, rows, frameWidth, frameHeight);
        setAnchor(ax, ay);
    }

    public void load(String filePath, int framesPerRow, int rows, int frameWidth, int frameHeight) {
        // A missing base sheet or a missing flipped copy both clear hasFiles.
        hasFiles = true;
        try {
            img = Image.createImage("/" + filePath);
            imgF = Image.createImage("/flipped" + filePath);
        } catch (Exception ex) {
            hasFiles = false;
        }
        // The rotated copies are optional. If any of the three fails to load, hasFilesRot is false
        // and draw uses the base sheet for every frame value.
        try {
            hasFilesRot = true;
            img90 = Image.createImage("/rot90" + filePath);
            img180 = Image.createImage("/rot180" + filePath);
            img270 = Image.createImage("/rot270" + filePath);
        } catch (Exception ex) {
            hasFilesRot = false;
        }

        this.framesPerRow = framesPerRow;
        this.rows = rows;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        currentX = 0;
        currentY = 0;
        currentFrame = 0;
        flippy = false;
        imgFrames = framesPerRow * frameWidth;
    }

    public void setAnchor(int ax, int ay) {
        this.ax = ax;
        this.ay = ay;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    /**
     * Turns a frame number into a negative sheet offset. With 4 frames per row, 16×16 frames and
     * offset 6, the frame is column 2 of row 1, so cntX is -32 and cntY is -16. A single-row sheet
     * uses only cntX.
     */
    public void setPosition(int offset) {
        try {
            currentFrame = offset;
            currentX = offset;
            if (rows > 1) {
                cntX = -(this.currentFrame % framesPerRow * frameWidth);
                cntY = -(this.currentFrame / framesPerRow * frameHeight);
            } else {
                cntX = -(this.currentFrame * frameWidth);
                cntY = 0;
            }
        } catch (Exception ex) {
        }
    }

    public void draw(Graphics g, int posX, int posY) {
        // Returns early when the anchored frame rectangle lies wholly off screen.
        if (posX - ax > GameCore.screenWidth || posY - ay > GameCore.screenHeight || posX - ax + frameWidth < 0 || posY - ay + frameHeight < 0) {
            return;
        }
        saveX = g.getClipX();
        saveY = g.getClipY();
        saveW = g.getClipWidth();
        saveH = g.getClipHeight();

        drawX = posX - ax;
        drawY = posY - ay;
        drawH = frameHeight;
        // The clip is trimmed at the right screen edge and at the caller's clip height.
        if (posX - ax + frameWidth > GameCore.screenWidth) {
            drawW = GameCore.screenWidth - (posX - ax);
        } else {
            drawW = frameWidth;
        }
        if (drawY > saveH) {
            return;
        }
        if (drawY + drawH > saveH) {
            drawH = saveH - drawY;
        }

        g.setClip(drawX, drawY, drawW, drawH);

        if (flippy) {
            // In the mirrored sheet, frame columns appear from the right. With a 64 px sheet, 16
            // px frames, cntX -32 and posX 100, the sheet is drawn at 84, and the clip at 100..116
            // shows mirrored x 16..32, which is original column 2.
            g.drawImage(imgF, posX - cntX + frameWidth - ax - img.getWidth(), posY + cntY - ay, Graphics.LEFT | Graphics.TOP);
        } else if (hasFilesRot) {
            // Frame values 1, 2 and 3 select the 90°, 180° and 270° sheets, and any other value
            // uses the base sheet.
            switch (frame) {
                case 1:
                    g.drawImage(img90, posX + cntX - ax, posY + cntY - ay, Graphics.LEFT | Graphics.TOP);
                    break;
                case 2:
                    g.drawImage(img180, posX + cntX - ax, posY + cntY - ay, Graphics.LEFT | Graphics.TOP);
                    break;
                case 3:
                    g.drawImage(img270, posX + cntX - ax, posY + cntY - ay, Graphics.LEFT | Graphics.TOP);
                    break;
                case 0:
                default:
                    g.drawImage(img, posX + cntX - ax, posY + cntY - ay, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        } else {
            g.drawImage(img, posX + cntX - ax, posY + cntY - ay, Graphics.LEFT | Graphics.TOP);
        }


        // Restores the clip saved on entry so later drawing is not confined to this frame.
        g.setClip(saveX, saveY, saveW, saveH);
    }
}
