/*
 * Draws a scrolling tile map from the static tileMap grid onto a Graphics, covering only the
 * window of cells around the camera. render turns the camera position into a first column and row
 * plus a pixel offset, clears the screen, then hands off to drawTiles, which walks that window
 * cell by cell. Ids 1 to 16 are frames cut from tileImage through a per-tile clip. Ids 17 to 28
 * are walls drawn with rectangles and lines, and a wall's thickness grows with the tile's distance
 * from the screen centre. Loop counters, positions and thicknesses are static fields that every
 * call overwrites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member used for drawing is static, so an instance carries no state of its own.
 */
public class Tilemap {

    /**
     * Two more than the number of whole tiles across the screen, so that partly visible tiles at
     * both edges are still drawn when the view is offset.
     */
    public static int mapCols = GameCore.screenWidth / GameCore.margin + 2;
    public static int mapRows = GameCore.screenHeight / GameCore.margin + 2;

    /**
     * Tiles are square and match GameCore.margin, so pixel positions advance by that amount per
     * column and row.
     */
    public static int tileWidth = GameCore.margin;
    public static int tileHeight = GameCore.margin;
    public static int halfTileWidth = GameCore.margin >> 1;
    public static int halfTileHeight = GameCore.margin >> 1;

    // 16.16 fixed-point factor converting camera pixels to tile indices
    public static int scaleFixed = 2731;

    public static Image tileImage;
    /**
     * Indexed [col][row], giving 64 columns by 48 rows; 0 or below is empty, 1 to 16 pick a sheet
     * frame, and 17 to 28 are walls.
     */
    public static int[][] tileMap = new int[64][48];
    /**
     * Set by render and read by drawTiles, so drawTiles works from whatever window the last render
     * computed.
     */
    private static int startCol, startRow, offsetX, offsetY;
    public static int clipShiftX, clipShiftY, clipLeft, clipTop;
    public static int col, row, drawX, drawY, tileId, frameCol, frameRow;
    /**
     * Wall thicknesses in pixels, from 6 to 12, recomputed for every wall tile.
     */
    public static int leftSlope, rightSlope, topSlope, bottomSlope;
    public static int distX, distY;
    /**
     * clearColor fills the background, fillColor fills wall bands, and lineColor draws their
     * diagonal edges.
     */
    public static int fillColor = 0x666677;
    public static int lineColor = 0x333344;
    public static int clearColor = 0x777788;
    
    public Tilemap() {
    	System.out.println("Tilemap initialize");
    }

    public static void render(Graphics g, int cameraX, int cameraY) {
        // Multiplying by scaleFixed and shifting right 16 divides by about 65536/scaleFixed. For
        // example, cameraX 100 gives 273100 >> 16 = 4. The arithmetic shift floors, so cameraX -10
        // gives -1, not 0.
        startCol = (cameraX * scaleFixed) >> 16;
        startRow = (cameraY * scaleFixed) >> 16;
        // Pixel position of the first column's left edge on screen. It is zero or negative when
        // scaleFixed matches the tile width, so drawing starts at or left of the screen edge.
        offsetX = startCol * tileWidth - cameraX;
        offsetY = startRow * tileHeight - cameraY;
        // drawTiles leaves the clip narrowed to the last bitmap tile, so the full screen is
        // restored before clearing.
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.setColor(clearColor);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        drawTiles(g, offsetX, offsetY);
    }

    public static void drawTiles(Graphics g, int startX, int startY) {
        // draw positions advance for every row and column; only those inside the map are drawn
        for (drawY = startY, row = startRow; row < startRow + mapRows; row++) {
            // Rows above the map are skipped, but drawY still advances for them at the bottom of
            // the loop.
            if (row >= 0) {
                for (drawX = startX, col = startCol; col < startCol + mapCols; col++) {
                    if (col >= 0) {
                        tileId = tileMap[col][row];
                        // Wall tiles are drawn as shapes, not taken from the image.
                        if (tileId >= 17) {
                            // A bitmap tile drawn earlier may have left a one-tile clip, which
                            // would cut off these shapes.
                            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

                            // Offset from the tile's centre to the screen centre: positive when
                            // the tile lies left of or above the centre.
                            distX = (GameCore.screenWidth >> 1) - (drawX + (tileWidth >> 1));
                            distY = (GameCore.screenHeight >> 1) - (drawY + (tileHeight >> 1));
                            // On a tile right of centre, the left band faces the centre and
                            // thickens by 1 for each 8 pixels of distance, while the right band
                            // stays 6. For example, distX -20 gives leftSlope 8 and rightSlope 6.
                            // A distX of exactly 0 falls to the else branch, where both bands are
                            // 6.
                            if (distX < 0) {
                                rightSlope = 6;
                                distX = Math.abs(distX);
                                if (distX < 8) {
                                    leftSlope = 6;
                                } else if (distX < 16) {
                                    leftSlope = 7;
                                } else if (distX < 24) {
                                    leftSlope = 8;
                                } else if (distX < 32) {
                                    leftSlope = 9;
                                } else if (distX < 40) {
                                    leftSlope = 10;
                                } else if (distX < 48) {
                                    leftSlope = 11;
                                } else {
                                    leftSlope = 12;
                                }
                            } else {
                                leftSlope = 6;
                                distX = Math.abs(distX);
                                if (distX < 8) {
                                    rightSlope = 6;
                                } else if (distX < 16) {
                                    rightSlope = 7;
                                } else if (distX < 24) {
                                    rightSlope = 8;
                                } else if (distX < 32) {
                                    rightSlope = 9;
                                } else if (distX < 40) {
                                    rightSlope = 10;
                                } else if (distX < 48) {
                                    rightSlope = 11;
                                } else {
                                    rightSlope = 12;
                                }
                            }
                            // The same rule applies vertically. On a tile below centre,
                            // bottomSlope grows and sizes the top band, while topSlope stays 6 and
                            // sizes the bottom band. The names are swapped relative to the band
                            // each one sizes.
                            if (distY < 0) {
                                topSlope = 6;
                                distY = Math.abs(distY);
                                if (distY < 8) {
                                    bottomSlope = 6;
                                } else if (distY < 16) {
                                    bottomSlope = 7;
                                } else if (distY < 24) {
                                    bottomSlope = 8;
                                } else if (distY < 32) {
                                    bottomSlope = 9;
                                } else if (distY < 40) {
                                    bottomSlope = 10;
                                } else if (distY < 48) {
                                    bottomSlope = 11;
                                } else {
                                    bottomSlope = 12;
                                }
                            } else {
                                bottomSlope = 6;
                                distY = Math.abs(distY);
                                if (distY < 8) {
                                    topSlope = 6;
                                } else if (distY < 16) {
                                    topSlope = 7;
                                } else if (distY < 24) {
                                    topSlope = 8;
                                } else if (distY < 32) {
                                    topSlope = 9;
                                } else if (distY < 40) {
                                    topSlope = 10;
                                } else if (distY < 48) {
                                    topSlope = 11;
                                } else {
                                    topSlope = 12;
                                }
                            }

                            // There is no default case, so ids above 28 draw nothing.
                            switch (tileId) {
                                case 17: // top and left walls
                                    g.setColor(fillColor);
                                    g.fillRect(drawX, drawY, tileWidth, bottomSlope);
                                    g.fillRect(drawX, drawY, leftSlope, tileHeight);
                                    g.setColor(lineColor);
                                    // The diagonal joins the tile's outer corner to the inner
                                    // corner where the two bands meet.
                                    g.drawLine(drawX, drawY, drawX + leftSlope, drawY + bottomSlope);
                                    break;
                                case 18: // top and right walls
                                    g.setColor(fillColor);
                                    g.fillRect(drawX, drawY, tileWidth, bottomSlope);
                                    g.fillRect(drawX + tileWidth - rightSlope, drawY, rightSlope, tileHeight);
                                    g.setColor(lineColor);
                                    // The diagonal runs from the inner corner of the right and top
                                    // bands up to the tile's top-right corner.
                                    g.drawLine(drawX + tileWidth - rightSlope, drawY + bottomSlope, drawX + tileWidth, drawY);
                                    break;
                                case 19: // bottom and left walls
                                    g.setColor(fillColor);
                                    g.fillRect(drawX, drawY + tileHeight - topSlope, tileWidth, topSlope);
                                    g.fillRect(drawX, drawY, leftSlope, tileHeight);
                                    g.setColor(lineColor);
                                    g.drawLine(drawX, drawY + tileHeight, drawX + leftSlope, drawY + tileHeight - topSlope);
                                    break;
                                case 20: // bottom and right walls
                                    g.setColor(fillColor);
                                    g.fillRect(drawX, drawY + tileHeight - topSlope, tileWidth, topSlope);
                                    g.fillRect(drawX + tileWidth - rightSlope, drawY, rightSlope, tileHeight);
                                    g.setColor(lineColor);
                                    g.drawLine(drawX + tileWidth - rightSlope, drawY + tileHeight - topSlope, drawX + tileWidth, drawY + tileHeight);
                                    break;
                                case 21: // bottom wall
                                    g.setColor(fillColor);
                                    g.fillRect(drawX, drawY + tileHeight - topSlope, tileWidth, topSlope);
                                    break;
                                case 22: // top wall
                                    g.setColor(fillColor);
                                    g.fillRect(drawX, drawY, tileWidth, bottomSlope);
                                    break;
                                case 23: // left wall
                                    g.setColor(fillColor);
                                    g.fillRect(drawX, drawY, leftSlope, tileHeight);
                                    break;
                                case 24: // right wall
                                    g.setColor(fillColor);
                                    g.fillRect(drawX + tileWidth - rightSlope, drawY, rightSlope, tileHeight);
                                    break;
                                case 25: // bottom right slope
                                    g.setColor(fillColor);
                                    // Only the corner block at the slope's side is filled, sized
                                    // by the same thicknesses the full walls use.
                                    g.fillRect(drawX + tileWidth - rightSlope, drawY + tileHeight - topSlope, rightSlope, topSlope);
                                    g.setColor(lineColor);
                                    g.drawLine(drawX + tileWidth - rightSlope, drawY + tileHeight - topSlope, drawX + tileWidth, drawY + tileHeight);
                                    break;
                                case 26: // bottom left slope
                                    g.setColor(fillColor);
                                    g.fillRect(drawX, drawY + tileHeight - topSlope, leftSlope, topSlope);
                                    g.setColor(lineColor);
                                    g.drawLine(drawX, drawY + tileHeight, drawX + leftSlope, drawY + tileHeight - topSlope);
                                    break;
                                case 27: // top right slope
                                    g.setColor(fillColor);
                                    g.fillRect(drawX + tileWidth - rightSlope, drawY, rightSlope, bottomSlope);
                                    g.setColor(lineColor);
                                    g.drawLine(drawX + tileWidth - rightSlope, drawY + bottomSlope, drawX + tileWidth, drawY);
                                    break;
                                case 28: // top left slope
                                    g.setColor(fillColor);
                                    g.fillRect(drawX, drawY, leftSlope, bottomSlope);
                                    g.setColor(lineColor);
                                    g.drawLine(drawX, drawY, drawX + leftSlope, drawY + bottomSlope);
                                    break;
                            }
                        } else if (tileId > 0) {
                            // Maps id n to frame n-1 in a sheet four frames wide. For example, id
                            // 5 gives row 1, column 0. Id 4 gives row 1, column -1, which wraps to
                            // row 0, column 3.
                            frameRow = (tileId >> 2);
                            frameCol = (tileId - (frameRow << 2) - 1);
                            if (frameCol < 0) {
                                frameCol = 3;
                                frameRow--;
                            }

                            // Reset for every tile so that one tile's edge trimming does not carry
                            // over to the next.
                            clipShiftX = 0;
                            clipShiftY = 0;
                            clipLeft = 0;
                            clipTop = 0;

                            // Past GameCore.playWidth, the clip narrows by how far drawX lies
                            // beyond it. Left of the screen, the clip starts at x 0 and loses the
                            // hidden part. For example, drawX -5 gives a clip at x 0 that is
                            // tileWidth - 5 wide.
                            if (drawX > GameCore.playWidth) {
                                clipShiftX = GameCore.playWidth - drawX;
                            } else if (drawX < 0) {
                                clipShiftX = drawX;
                                clipLeft = Math.abs(drawX);
                            }

                            if (drawY > GameCore.playHeight) {
                                clipShiftY = GameCore.playHeight - drawY;
                            } else if (drawY < 0) {
                                clipShiftY = drawY;
                                clipTop = Math.abs(drawY);
                            }

                            // The clip limits drawing to this one cell, so only the chosen frame
                            // of the sheet shows.
                            g.setClip(drawX + clipLeft, drawY + clipTop, tileWidth + clipShiftX, tileHeight + clipShiftY);
                            // The whole sheet is positioned so that the chosen frame's top-left
                            // lands on drawX, drawY.
                            g.drawImage(tileImage, drawX - tileWidth * frameCol, drawY - tileHeight * frameRow, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    // Tiles with id 0 or below, and columns left of the map, still advance the x
                    // position, so the columns after them stay aligned.
                    drawX += tileWidth;
                }
            }
            // drawY advances for every row, including rows above the map, so that the rows below
            // stay aligned.
            drawY += tileHeight;
        }
    }
}
