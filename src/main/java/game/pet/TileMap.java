/*
 * Loads one level's tile layers, tile sheet and background colour. It then draws any layer as
 * 32x32 tiles from the sheet, wrapping the map at its edges. The layers, colour and camera offset
 * are static, so other classes read them directly, and loadMap must run before drawing because the
 * grid size and tiles per row come from the file. drawTiles cycles the animated tile ids, while
 * drawAnimated scrolls the animated and foam layers diagonally.
 */
package game.pet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Packed RGB value read from the colour file, printed as red, green and blue bytes.
     */
    static int colorCode;
    /**
     * Added to world coordinates to get screen coordinates; sprites in other classes are drawn
     * with the same offset.
     */
    static int cameraX, cameraY;
    private int tileWidth = 32;
    private int tileHeight = 32;
    private int rows = 13, cols = 10;
    static short[][] baseLayer;
    static short[][] decorLayer;
    static short[][] animLayer;
    private static short[][] foamLayer;

    private int viewRows = 7, viewCols = 7;

    static Image tileImage;


    /**
     * Tile ids that animate: drawTiles adds frameStep to them, cycling through frameCount frames.
     * loadMap replaces these defaults.
     */
    private short[] frameTiles = new short[]{1, 3, 5, 7, 9, 11};
    private short frameStep = 0;
    private short frameCount = 2;
    private int frameDelay = 5;


    /**
     * Map file by index: 0, 1, 4 and 7 use 1; 2, 5 and 8 use 2; 3, 6 and 9 use 3; any other index
     * asks for map file 0.
     */
    public final void loadMap(int index) {
        baseLayer = null;
        decorLayer = null;
        animLayer = null;
        tileImage = null;
        System.gc();

        cols = 23;
        rows = 30;
        cameraX = cameraY = 0;
        InputStream in;
        int mapIndex = 0;
        switch (index) {
            case 0:
            case 1:
            case 4:
            case 7:
                mapIndex = 1;
                break;
            case 2:
            case 5:
            case 8:
                mapIndex = 2;
                break;
            case 3:
            case 6:
            case 9:
                mapIndex = 3;
                break;
        }
        in = getClass().getResourceAsStream("/mapback/" + mapIndex + ".map");
        DataInputStream dis = new DataInputStream(in);
        try {
            // File layout: byte tiles per row, short cols, short rows, short n with n animated
            // tile ids, short frameCount, then four layers (base, decor, animated, foam). Each
            // layer has a short flag where -1 means absent, or else rows*cols shorts row by row.
            tilesPerRow = dis.readByte();

            cols = dis.readShort();
            rows = dis.readShort();

            //获取动画对象
            this.frameTiles = new short[dis.readShort()];
            for (int i = 0; i < frameTiles.length; i++) {
                frameTiles[i] = dis.readShort();
            }
            frameCount = dis.readShort();

            //获取基础层
            if (dis.readShort() != -1) {
                baseLayer = new short[rows][cols];
                for (int i = 0; i < baseLayer.length; i++) {
                    for (int j = 0; j < baseLayer[i].length; j++) {
                        baseLayer[i][j] = dis.readShort();
                    }
                }
            } else {
                baseLayer = null;
            }

            if (dis.readShort() != -1) {
                //获取装饰层
                decorLayer = new short[rows][cols];
                for (int i = 0; i < decorLayer.length; i++) {
                    for (int j = 0; j < decorLayer[i].length; j++) {
                        decorLayer[i][j] = dis.readShort();
                    }
                }
            } else {
                decorLayer = null;
            }

            if (dis.readShort() != -1) {
                animLayer = new short[rows][cols];
                for (int i = 0; i < animLayer.length; i++) {
                    for (int j = 0; j < animLayer[i].length; j++) {
                        animLayer[i][j] = dis.readShort();
                    }
                }
            } else {
                animLayer = null;
            }
            if (dis.readShort() != -1) {
                foamLayer = new short[rows][cols];
                for (int i = 0; i < foamLayer.length; i++) {
                    for (int j = 0; j < foamLayer[i].length; j++) {
                        foamLayer[i][j] = dis.readShort();
                    }
                }
            } else {
                foamLayer = null;
            }


            in.close();
            dis.close();


            System.out.println("------------");
            in = getClass().getResourceAsStream("/mapback/mapcolor");
            System.out.println(in);
            dis = new DataInputStream(in);
            // The colour file is a list of ints; reading index ints (one for index 0) leaves the
            // index-th colour in colorCode, for example the third for index 3.
            int c = 0;
            if (index == 0)
                c = 1;
            else
                c = index;
            for (int i = 1; i <= c; i++) {
                colorCode = dis.readInt();
            }
            System.out.println("color:" + (colorCode >> 16 & 0xFF) + " " + (colorCode >> 8 & 0xFF) + " " + (colorCode & 0xFF));
            in.close();
            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (Exception ex) {
            }
        }
        System.out.println("loadFile");
        // The tile sheet uses the level index itself rather than mapIndex, so index 4 loads
        // map4.png, and index 0 loads map1.png.
        int mindex = index;
        if (index == 0) mindex = 1;
        try {
            tileImage = Image.createImage("/map" + mindex + ".png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private int animX = 0, animY = 0, animX2 = 0, animY2 = 0;
    private byte tilesPerRow = 15;

    /**
     * Each call scrolls the animated or foam layer by 1 px on both axes, wrapped to the map size,
     * plus the camera; any other layer is drawn at the camera offset only. Stored ids are 1-based,
     * so 0 means empty.
     */
    public final void drawAnimated(short[][] layer, Graphics g, Image image, int px, int py) {
        int dx = 1;
        dx %= (cols * tileWidth);
        int startCol, startRow, mapX, mapY;
        startCol = startRow = mapX = mapY = 0;
        if (layer == animLayer) {
            animX += dx;
            animY += 1;
            mapX = animX;
            mapY = animY;
        } else if (layer == foamLayer) {
            animX2 += dx;
            animY2 += 1;
            mapX = animX2;
            mapY = animY2;
        }

        mapX %= (cols * tileWidth);
        mapY %= (rows * tileHeight);

        mapX += cameraX;
        mapY += cameraY;


        // Starts one tile above and left of the view; the 7x7 grid covers the 176x208 screen plus
        // that margin.
        startRow = -mapY / tileHeight - 1;
        startCol = -mapX / tileWidth - 1;

        for (int y = startRow; y < startRow + viewRows; y++) {
            for (int x = startCol; x < startCol + viewCols; x++) {
                int mx = x % cols;
                int my = y % rows;
                // Java's % keeps the sign, so negative indices are lifted into range to wrap
                // around the map.
                if (y < 0 || x < 0) {
                    mx = (mx < 0) ? mx + cols : mx;
                    my = (my < 0) ? my + rows : my;
                }
                int id = layer[my][mx] - 1;
                if (id < 0) continue;
                // The clip limits drawing to one cell, and the whole sheet is shifted so the
                // wanted tile lands there. Example with 15 per row: id 17 is column 2, row 1, so
                // the sheet is drawn 64 px left and 32 px up.
                g.setClip(
                        mapX + x * tileWidth,
                        mapY + y * tileHeight,
                        tileWidth, tileHeight
                );

                g.drawImage(image, mapX + x * tileWidth - id % tilesPerRow * tileWidth,
                        mapY + y * tileHeight - id / tilesPerRow * tileHeight, Graphics.LEFT | Graphics.TOP);

            }
        }
        // Restores a full-screen clip for the drawing that follows.
        g.setClip(0, 0, 176, 208);
    }

    public final void drawTiles(short[][] layer, Graphics g, Image image) {
        int startCol, startRow;
        startRow = -cameraY / tileHeight - 1;
        startCol = -cameraX / tileWidth - 1;
        for (int y = startRow; y < startRow + viewRows; y++) {
            for (int x = startCol; x < startCol + viewCols; x++) {
                int mx = x % cols;
                int my = y % rows;
                if (y < 0 || x < 0) {
                    mx = (mx < 0) ? mx + cols : mx;
                    my = (my < 0) ? my + rows : my;
                }
                int id = layer[my][mx];
                // frameStep advances only when a cell holding the last listed animated id is
                // drawn: frameDelay counts down from 5, so every sixth such cell moves all
                // animated tiles one frame on.
                for (int cutIndex = 0; cutIndex < frameTiles.length; ++cutIndex) {
                    if (id == frameTiles[cutIndex]) {
                        id += this.frameStep;
                        if (cutIndex == (frameTiles.length - 1)) {
                            --frameDelay;
                            if (frameDelay < 0) {
                                frameDelay = 5;
                                frameStep++;
                                frameStep %= frameCount;
                            }
                        }
                        break;
                    }
                }
                id--;
                if (id < 0) continue;
                g.setClip(cameraX + x * tileWidth, cameraY + y * tileHeight, tileWidth, tileHeight);
                g.drawImage(image, cameraX + x * tileWidth - id % tilesPerRow * tileWidth, cameraY + y * tileHeight - id / tilesPerRow * tileHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(0, 0, 176, 208);
    }
}
