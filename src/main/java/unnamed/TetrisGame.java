/*
 * Runs a falling-block puzzle on a 10-column, 13-row grid: start() builds the grid, loads images
 * and spawns a piece, then the host calls update() each tick, onKeyPressed or onPointerPressed for
 * input, and paint and paintOverlay to draw. moveOrLock tests the four-block piece against
 * gameGrid, locking it and spawning the next. update() then finds full rows, lets paint flash them
 * until the next drop, and removes them while adding to lines and score. Meeting targetLines wins
 * the round, or in record mode raises the level and restarts, saving scores through SaveData.
 * stop() drops the arrays, so start() must come before other calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.pet.SaveData;
import game.pet.UiConfig;
import game.pet.PetAssets;
import game.pet.Sprite;
import game.pet.GameCanvas;
import game.pet.PetGameScreen;

/**
 * Game state lives in fields shared by every method; the grid and piece arrays exist only between
 * start() and stop().
 */
public final class TetrisGame implements GameObject {
    /**
     * Rows removed in the current round; start() resets it to 0, and paintOverlay shows
     * targetLines minus this value.
     */
    private int linesCleared;
    
    /**
     * True until setRecordMode is called. In this mode reaching the target wins the round, and
     * high scores are neither loaded nor saved.
     */
    private boolean finiteMode = true;
    private short level;
    /**
     * Rows needed to finish the level. setLevel sets it to (level + 10) / 3, so level 1 needs 3
     * and level 5 needs 5.
     */
    private int targetLines = 3;
    /**
     * Counts update() calls between drops, and also serves as the frame counter that paint reads
     * for the row-clear flash.
     */
    private short dropTimer = 0;
    /**
     * A drop happens on the call after dropTimer reaches this value, so with 10 the piece falls
     * one row every 11 update() calls.
     */
    private short dropInterval = 10;
    
    /**
     * Row-major field with cell (column j, row i) at j + i * 10; -1 is empty and any other value
     * is an index into blockImages. Rows 0 to 12 are used, and rows 0 to 3 lie above the visible
     * area because paint draws row i at y = (i - 4) * 15.
     */
    private short[] gameGrid;
    /**
     * Column and row of each of the four blocks of the falling piece. Rotations of every shape but
     * S leave block 1 in place as the pivot.
     */
    private short[] pieceX;
    private short[] pieceY;
    private short[] pieceColor;

    /**
     * The ones digit is the shape 0 to 6 chosen in spawnPiece, and the tens digit is the rotation
     * state that rotatePiece steps; for example, 12 is the L shape turned once.
     */
    private short pieceType;
    
    private boolean isOver = false;
    private boolean clearing = false;

    // Line clear animation tracking
    private short fullRowCount = 0;  // number of full rows detected
    private short lowestFullRow = 0; // bottom-most full row

    /**
     * Fire animation drawn over each cell of the rows being cleared; paint advances it by one
     * frame per call while clearing.
     */
    private Sprite fireEffect;

    private boolean won = false;
    /**
     * Key code of the last press, passed to moveOrLock as the direction so that a collision can be
     * undone by the matching shift.
     */
    private int lastKey;
    
    // Block images
    private Image[] blockImages = new Image[5];
    
    private Image numberImage;
    
    private Image fontImage;

    private Image panelImage;
    
    // Timing
    private long startTime;

    // High score data
    private int score = 0;
    /**
     * Only slot 0, the best score, is read or raised here; the whole array is what SaveData loads
     * and saves.
     */
    private int[] highScores = new int[6];

    /**
     * Resets the round. A failure while loading the UI images is printed and the fields are left
     * as they were. Grid and piece arrays are recreated here, which is why update() can call
     * start() to begin the next level.
     */
    public final void start() {
        isOver = false;
        
        // Load UI elements
        try {
            numberImage = Image.createImage("/ui/littleGameNumber.png");
            fontImage = Image.createImage("/ui/littleGameFont.png");
            panelImage = Image.createImage("/ui/di.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Initialize grid
        gameGrid = new short[500];
        // Every cell starts empty. With 500 entries, the index j + i * 10 stays in range for rows
        // well past 12, so collision reads for a block below the floor return a value instead of
        // throwing.
        for (int i = 0; i < gameGrid.length; i++) {
           gameGrid[i] = -1;
        }

        // Initialize current piece (4 blocks)
        pieceX = new short[4];
        pieceY = new short[4];
        pieceColor = new short[4];

        // Load block images
        for (int i = 0; i < blockImages.length; i++) {
            try {
                // File numbers start at 1, so blockImages[c] holds block(c + 1), matching the
                // color index c stored in the grid.
                blockImages[i] = Image.createImage("/effect/block" + (i + 1) + ".png");
            } catch (Exception e) {
                // Handle missing block images silently
            }
        }
        
        fireEffect = new Sprite("/effect/fire2.sprite", "/effect/fire.png");
        
        // Spawn first piece
        spawnPiece();
        // When the round ends, endGame or the win branch of update() replaces this with the
        // elapsed milliseconds.
        startTime = System.currentTimeMillis();
        this.linesCleared = 0;

        // Load high scores on first level
        if (level == 1 && !finiteMode) {
            // Saved scores are read and the score reset only in record mode at level 1; higher
            // levels keep the running score across the restart that update() triggers.
            loadHighScore();
            score = 0;
        }
    }

    /**
     * Releases the grid, piece arrays and images for collection and then requests garbage
     * collection; paint or update needs start() before it runs again.
     */
    public final void stop() {
        // Clean up resources
        gameGrid = null;
        pieceX = null;
        pieceY = null;
        pieceColor = null;
        blockImages = null;
        panelImage = null;
        fontImage = null;
        highScores = null;
        numberImage = null;
        pieceX = null;
        pieceY = null;
        linesCleared = 0;
        
        if(finiteMode){
            blockImages = null;
        }
        System.gc();
    }
    
    /**
     * Example: level 7 gives (7 + 10) / 3 = 5 lines to clear, using integer division.
     */
    public final void setLevel(int level) {
        this.level = (short) level;
        this.targetLines = level + 10;
        targetLines/=3;
    }
       
    /**
     * Draws in three layers: a page frame and patterned backdrop cut from PetAssets.uiImages[0],
     * the locked cells of gameGrid, and the falling piece on top. Cells are 15 pixels square and
     * the field's left edge is at x = 12, so columns 0 to 9 span x 12 to 161.
     */
    public final void paint(Graphics g) {
        // Clear screen
        g.setColor(0xf0f078);
        g.fillRect(0, 0, 176, 208);
        

        // --- Draw book background pages ---
        Image pageImg = PetAssets.uiImages[0];
        int pageW = pageImg.getWidth();
        int pageH = pageImg.getHeight();
        int bookW = 176;
        int bookH = 208;
        int BOOK_COVER_H1 = 18;

        // Horizontal book cover: left side (transform=0)
        g.drawRegion(pageImg, 0, BOOK_COVER_H1, 6, 44, 0, 0, 0, 20);
        g.drawRegion(pageImg, 0, BOOK_COVER_H1, 6, 44, 0, 0, 0 + 44, 20);
        g.drawRegion(pageImg, 0, BOOK_COVER_H1, 6, 44, 0, 0, pageH, 20);
        g.drawRegion(pageImg, 0, BOOK_COVER_H1, 6, 44, 0, 0, pageH + 44 - 10, 20);

        // Horizontal book cover: right side
        g.drawRegion(pageImg, 170, BOOK_COVER_H1, 6, 44, 0, 170, 0, 20);
        g.drawRegion(pageImg, 170, BOOK_COVER_H1, 6, 44, 0, 170, 0 + 44, 20);
        g.drawRegion(pageImg, 170, BOOK_COVER_H1, 6, 44, 0, 170, pageH, 20);
        g.drawRegion(pageImg, 170, BOOK_COVER_H1, 6, 44, 0, 170, pageH + 44 - 10, 20);

        // Horizontal book cover: bottom edge
        int coverY2 = bookH - pageH;
        g.drawRegion(pageImg, 0, 0, pageW, 14, 1, 0, coverY2, Graphics.LEFT | Graphics.BOTTOM);
        int EFFECT_TOP_Y = 0;
        int EFFECT_BOTTOM_Y = 138;
        // Limits the backdrop to x 7 to 168 and y 0 to 137, the play area, so the page fill and
        // squares below don't cover the frame; setClip afterwards restores the full screen.
        g.clipRect(7, EFFECT_TOP_Y, bookW - 14, EFFECT_BOTTOM_Y);
        // Horizontal book page background
        g.setColor(0xf0f078);
        g.fillRect(0, 0, bookW, bookH);
        // Horizontal book effect squares
        int squareSize = 24;
        int step = 48;
        // The outer index steps horizontally and the inner one vertically, both in 48-pixel steps.
        // Each pass draws a 24-pixel square and a second one offset by 24 in both directions,
        // giving a checkerboard over 4 by 5 tiles.
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 5; x++) {
                g.drawRegion(pageImg, 118, 14, squareSize, squareSize, 0, 7 + y * step, x * step, 20);
                g.drawRegion(pageImg, 118, 16, squareSize, squareSize, 0, 31 + y * step, squareSize + x * step, 20);
            }
        g.setClip(0, 0, bookW, bookH);
        
        // Draw stacked blocks
        for (int i = 0; i < 13; i++) {
            for (int j = 0; j < 10; j++) {
                // Only rows 0 to 12 are scanned; rows 0 to 3 get a negative y and fall outside the
                // screen.
                if (gameGrid[j + i * 10] != -1) {
                    // While clearing, the fullRowCount rows ending at lowestFullRow blink. Each
                    // block shows only when dropTimer is 1, 3 or 5, and the fire sprite is drawn
                    // on its cell every frame. With lowestFullRow 12 and fullRowCount 2, rows 11
                    // and 12 blink.
                    if (this.clearing) {
                        // Completed rows flash with fire
                        if (i <= lowestFullRow && i > lowestFullRow - fullRowCount) {
                            // 3-frame flash: visible on frames 1,3,5
                            if (dropTimer == 1 || dropTimer == 3 || dropTimer == 5) {
                                g.drawImage(blockImages[gameGrid[j + i * 10]], j * 15 + 12, (i - 4) * 15, 0);
                            }
                            // Fire burning inline with block-remove
                            fireEffect.draw(g, j * 15 + 12, (i - 4) * 15);
                        } else {
                            // Rows outside the clear range draw normally while clearing.
                            g.drawImage(blockImages[gameGrid[j + i * 10]], j * 15 + 12, (i - 4) * 15, 0);
                        }
                    }
                    if (!clearing) {
                        g.drawImage(blockImages[gameGrid[j + i * 10]], j * 15 + 12, (i - 4) * 15, 0);
                    }
                }
            }
        }
        if (this.clearing) {
            // Advanced once per paint, so the fire animation follows the paint rate rather than
            // update().
            fireEffect.nextFrame();
        }
        // Draw falling piece
        for (int i = 0; i < pieceX.length; i++) {
            // Drawn last so the falling piece sits above the locked cells; blocks in rows 0 to 3
            // are off-screen above the field.
            g.drawImage(blockImages[pieceColor[i]], pieceX[i] * 15 + 12, (pieceY[i] - 4) * 15, 0);
        }
    } 
    
    /**
     * Draws the stats panel at the bottom left. The labels come from fontImage split into eight
     * equal-width cells: cells 0 and 1 on the third line above y 203, cells 2–3 and 6–7 on the
     * second, and cells 4–7 on the last. MathUtil.drawImageText draws the numbers beside them from
     * numberImage.
     */
    public final void paintOverlay(Graphics graphics) {
        graphics.setFont(UiConfig.font);
        
        // Draw UI panel
        graphics.drawImage(panelImage, 7, 208 - panelImage.getHeight(),0);
        
        graphics.setColor(100, 100, 255);
        
        // Draw game stats
        graphics.drawRegion(fontImage, 0, 0, fontImage.getWidth() / 8, fontImage.getHeight(), 0, 15, 203 - fontImage.getHeight() * 3, 0);
        graphics.drawRegion(fontImage, fontImage.getWidth() / 8, 0, fontImage.getWidth() / 8, fontImage.getHeight(), 0, 15 + fontImage.getWidth() / 8 * 3, 203 - fontImage.getHeight() * 3, 0);
        graphics.drawRegion(fontImage, (fontImage.getWidth() / 8) << 1, 0, (fontImage.getWidth() / 8) << 1, fontImage.getHeight(), 0, 15, 203 - (fontImage.getHeight() << 1), 0);
        graphics.drawRegion(fontImage, (fontImage.getWidth() / 8) * 6, 0, (fontImage.getWidth() / 8) << 1, fontImage.getHeight(), 0, 15 + ((fontImage.getWidth() / 8) << 1), 203 - (fontImage.getHeight() << 1), 0);
        graphics.drawRegion(fontImage, (fontImage.getWidth() / 8) << 2, 0, (fontImage.getWidth() / 8) << 2, fontImage.getHeight(), 0, 15, 203 - fontImage.getHeight(), 0);
        
        // Draw numbers using image text
        MathUtil.drawImageText(graphics, level + "", numberImage, 22 + fontImage.getWidth() / 8, 204 - fontImage.getHeight() * 3);
        // Shows the lines still needed; for example, a target of 5 with 2 cleared displays 3.
        MathUtil.drawImageText(graphics, targetLines - linesCleared + "", numberImage, 15 + ((fontImage.getWidth() / 8) << 2), 204 - fontImage.getHeight() * 3);
        // Scores are shown with a trailing 0, so a stored score of 7 appears as 70; the best score
        // below is shown the same way.
        MathUtil.drawImageText(graphics, score + "0", numberImage, 15 + ((fontImage.getWidth() / 8) << 2), 204 - (fontImage.getHeight() << 1));
        MathUtil.drawImageText(graphics, highScores[0] + "0", numberImage, 15 + ((fontImage.getWidth() / 8) << 2), 204 - fontImage.getHeight());
        
        graphics.setClip(0, 0, 176, 208);
    }
    
    /**
     * One game tick, in a fixed order: advance or drop the piece, lock it on collision, remove
     * rows that finished flashing, look for new full rows, then check the level target. Detection
     * and removal happen on different ticks so that paint can flash the rows between them.
     */
    public final void update() {
        // Drop the piece one row each time the timer reaches the interval
        if (dropTimer >= dropInterval) {
            // The drop moves the piece first and checks afterwards; a piece that has entered a
            // filled cell or row 13 is pushed back up and locked by moveOrLock below. Ending the
            // drop also ends any flash, so removal can run on this same tick.
            shiftPiece(0, 1);
            dropTimer = 0;
            clearing = false;
        } else {
            dropTimer++;
        }
        // -2 selects the lock branch of moveOrLock; a result of true means the piece hit something
        // and was locked.
        if (moveOrLock(-2)) {
            if (!isOver) {
                spawnPiece();
            }
        }

        // When all flash/fire frames are done, compact the grid
        if (!this.clearing && this.fullRowCount > 0) {
            // Remove every full row, from the lowest up; the rows above drop by one each time
            for (int row = this.lowestFullRow, left = this.fullRowCount; row > 0 && left > 0; row--) {
                // The loop walks upward from the lowest full row and stops once fullRowCount rows
                // are removed or row 0 is reached. Each row is tested again because earlier
                // removals move rows down.
                boolean full = true;
                for (int j = 0; j < 10; j++) {
                    if (this.gameGrid[j + row * 10] == -1) {
                        full = false;
                    }
                }
                if (!full) {
                    continue;
                }
                // Removing a row copies each row above it one place down, working from the bottom
                // up so that no row is overwritten before it is copied; row 0 keeps its old
                // contents.
                for (int i = row; i > 0; i--) {
                    for (int j = 0; j < 10; j++) {
                        this.gameGrid[j + i * 10] = this.gameGrid[j + (i - 1) * 10];
                    }
                }
                // Cancels the loop's row-- so that the same index is tested again with the row
                // that just fell into it. Example: with rows 11 and 12 full, lowestFullRow is 12
                // and the count is 2. Row 12 is removed, old row 11 drops to 12, is tested again
                // and removed, and left reaches 0.
                row++;
                left--;
            }
            // Four rows at once add 5 to both lines and score; fewer rows add one each, so 3 rows
            // add 3.
            if(this.fullRowCount != 4){
                this.linesCleared += this.fullRowCount;
                this.score += this.fullRowCount;
                System.out.println("point " + this.score);
            }else{
                this.linesCleared += this.fullRowCount + 1;
                this.score += this.fullRowCount + 1;
            }
            // Resetting the count re-enables the detection pass below on this same tick.
            this.fullRowCount = 0;
            this.lowestFullRow = 0;
        }
        // Check for completed lines
        if(this.fullRowCount == 0){
            // Scanning from top to bottom leaves lowestFullRow at the bottom-most full row. The
            // first hit starts the flash by setting clearing and restarting dropTimer at 0, which
            // also delays the next drop by a full interval.
            for (int i = 0; i < 13; i++) {
                boolean lineComplete = true;
                for (int j = 0; j < 10; j++) {
                    if (this.gameGrid[j + i * 10] == -1) {
                        lineComplete = false;
                        break;
                    }
                }
                if (lineComplete) {
                    this.fullRowCount++;
                    this.lowestFullRow = (short) i;
                    if(!this.clearing){
                        this.clearing = true;
                        this.dropTimer = 0;
                    }
                }
            }
        }
        // In the default mode, meeting the target marks a win, turns startTime into elapsed time
        // and raises the host flags, then returns without touching the grid.
        if(linesCleared >= targetLines) {
            if(finiteMode) {
                this.won = true;
                this.startTime=System.currentTimeMillis()-this.startTime;
                System.out.println("You Win!");
                GameCanvas.instance.active=true;
                PetGameScreen.introPlaying = true;
                return;
            }

            // In record mode the level rises and start() rebuilds the grid. targetLines becomes 10
            // * level / 3 after the restart, so moving to level 3 needs 10 lines. start() resets
            // linesCleared, so this check doesn't fire again on the next tick.
            ++this.level;
            this.targetLines = 10 * this.level;
            this.start();
            if(!this.finiteMode) {
                this.saveHighScore();
            }
            PetGameScreen.introPlaying = true;
            this.targetLines /= 3;
        }
    }
    
    /**
     * Skips the move when it would take the block above row 0, leaving that block where it is
     * during a rotation near the top.
     */
    private void moveBlock(int blockIndex, int deltaX, int deltaY) {
        if (pieceY[blockIndex] + deltaY >= 0) {
            pieceX[blockIndex] += deltaX;
            pieceY[blockIndex] += deltaY;
        }
    }

    /**
     * Moves all four blocks with no bounds or collision check; callers either test first or
     * correct the position afterwards through moveOrLock.
     */
    private void shiftPiece(int deltaX, int deltaY) {
        for (int i = 0; i < pieceX.length; i++) {
            pieceX[i] += deltaX;
            pieceY[i] += deltaY;
        }
    }
    
    /**
     * Finds the first block, in index order, that sits on a filled cell or at row 13 or below;
     * blocks with a negative coordinate are skipped. On a hit it undoes a -3 or -4 side move, or
     * for -2 pushes the piece up and locks it, and returns true; with no hit it returns false. Any
     * exception, such as an out-of-range grid index, ends the game.
     */
    private boolean moveOrLock(int direction) {
        try {
            if (isOver) {
                return false;
            }

            for (int i = 0; i < pieceX.length; i++) {
                if (pieceX[i] >= 0 && pieceY[i] >= 0 &&
                    (gameGrid[pieceX[i] + pieceY[i] * 10] != -1 || pieceY[i] >= 13)) {
                    
                    // Compensate for collision
                    if (direction == -3 && !isOver) shiftPiece(1, 0);
                    if (direction == -4 && !isOver) shiftPiece(-1, 0);
                    if (direction == -2) {
                        // A collision for a block at row 4 or above means the stack has reached
                        // the spawn rows, so the game ends; for example, a new piece whose row-4
                        // cell is already filled.
                        if (pieceY[i] <= 4) {
                            endGame();
                            return false;
                        }
                        
                        if (!isOver) shiftPiece(0, -1);

                        // Shift up once more if the piece still overlaps
                        if (pieceX[i] >= 0 && pieceY[i] >= 4) {
                            boolean collision = false;
                            for (int j = 0; j < pieceX.length; j++) {
                                if (gameGrid[pieceX[j] + pieceY[j] * 10] != -1 || pieceY[j] >= 13) {
                                    collision = true;
                                    break;
                                }
                            }
                            
                            if (collision && !isOver) {
                                shiftPiece(0, -1);
                            }
                        }
                        
                        // Lock piece into place
                        if (pieceX[i] >= 0 && pieceY[i] >= 0) {
                            // Every block gets the color of the block that collided; spawnPiece
                            // gives all four blocks the same color, so the locked piece keeps one
                            // color.
                            for (int j = 0; j < pieceX.length; j++) {
                                gameGrid[pieceX[j] + pieceY[j] * 10] = pieceColor[i];
                            }
                        }
                        
                        if (!isOver) {
                            spawnPiece();
                            return true;
                        }
                    }
                    
                    // For the side directions, the shift back undoes the move; any other direction
                    // value changes nothing but still reports the collision.
                    return true;
                }
            }
        } catch (Exception e) {
            System.out.println("数组越界");
            e.printStackTrace();
            endGame();
        }
        
        return false;
    }

    /**
     * True only after a default-mode round reaches its target; endGame sets it back to false.
     */
    public final boolean isWon() {
       return won;
    }

    /**
     * Ends the round: startTime becomes the elapsed milliseconds, isOver blocks further input and
     * locking, and the host flags start its outro. It is called on a blocked spawn, on an
     * exception caught in moveOrLock, and by the quit keys.
     */
    private void endGame() {
        this.startTime = System.currentTimeMillis() - this.startTime;
        isOver = true;
        GameCanvas.instance.active=true;
        PetGameScreen.outroPlaying = true;
        System.out.println("gameOver");
        won = false;
        
        if (!finiteMode) {
            saveHighScore();
        }
    }
    
    /**
     * Places all blocks at column 5, row 4, the top visible row, then offsets three of them by
     * shape. Assigning pieceType also resets its rotation digit to 0. Example, case 5: the blocks
     * end up at (5,4), (6,4), (5,5) and (4,5).
     */
    private void spawnPiece() {
        pieceType = (short) MathUtil.randomBetween(0, 6);
        
        // Set initial block colors
        short blockColorIndex = (short) MathUtil.randomBetween(0, 4);
        for (int i = 0; i < pieceX.length; i++) {
            pieceColor[i] = blockColorIndex;
        }
        
        // Position blocks at spawn location
        for (int i = 0; i < pieceX.length; i++) {
            pieceX[i] = 5;
            pieceY[i] = 4;
        }
        
        // Position each block according to piece type
        switch (pieceType) {
            case 0: // O-shape
                moveBlock(0, -1, 0);
                moveBlock(2, 0, 1);
                moveBlock(3, -1, 1);
                break;
            case 1: // I-shape
                moveBlock(1, 0, 1);
                moveBlock(2, 0, 2);
                moveBlock(3, 0, 3);
                break;
            case 2: // L-shape
                moveBlock(1, 0, 1);
                moveBlock(2, 0, 2);
                moveBlock(3, 1, 2);
                break;
            case 3: // J-shape
                moveBlock(1, 0, 1);
                moveBlock(2, 0, 2);
                moveBlock(3, -1, 2);
                break;
            case 4: // Z-shape
                moveBlock(0, -1, 0);
                moveBlock(2, 0, 1);
                moveBlock(3, 1, 1);
                break;
            case 5: // S-shape
                moveBlock(1, 1, 0);
                moveBlock(2, 0, 1);
                moveBlock(3, -1, 1);
                break;
            case 6: // T-shape
                moveBlock(0, -1, 0);
                moveBlock(2, 1, 0);
                moveBlock(3, 0, 1);
                break;
        }
    }
    
    /**
     * Turns the piece by moving blocks around the pivot and stepping the tens digit of pieceType.
     * I, Z and S toggle between states 0 and 1; L, J and T cycle from 0 to 3 and return by
     * subtracting 30; O is unchanged. Four calls in a row return any shape to its start. Nothing
     * is checked here; onKeyPressed tests the result.
     */
    private void rotatePiece() {
        switch (pieceType % 10) {
            case 0: // O-shape does not rotate
                break;
                
            case 1: // I-shape rotations
                switch (pieceType / 10) {
                    case 0: // Vertical to Horizontal
                        // Example from spawn, with blocks at (5,4), (5,5), (5,6) and (5,7): block
                        // 0 goes to (4,5), block 2 to (6,5) and block 3 to (7,5), forming a
                        // horizontal row through the pivot at (5,5).
                        moveBlock(0, -1, 1);
                        moveBlock(2, 1, -1);
                        moveBlock(3, 2, -2);
                        pieceType += 10;
                        break;
                    case 1: // Horizontal to Vertical
                        moveBlock(0, 1, -1);
                        moveBlock(2, -1, 1);
                        moveBlock(3, -2, 2);
                        pieceType -= 10;
                        break;
                }
                break;
                
            case 2: // L-shape rotations
                switch (pieceType / 10) {
                    case 0: // Rotate 1
                        moveBlock(0, -1, 1);
                        moveBlock(2, 1, -1);
                        moveBlock(3, 0, -2);
                        pieceType += 10;
                        break;
                    case 1: // Rotate 2
                        moveBlock(0, 1, 1);
                        moveBlock(2, -1, -1);
                        moveBlock(3, -2, 0);
                        pieceType += 10;
                        break;
                    case 2: // Rotate 3
                        moveBlock(0, 1, -1);
                        moveBlock(2, -1, 1);
                        moveBlock(3, 0, 2);
                        pieceType += 10;
                        break;
                    case 3: // Rotate 4
                        moveBlock(0, -1, -1);
                        moveBlock(2, 1, 1);
                        moveBlock(3, 2, 0);
                        pieceType -= 30;
                        break;
                }
                break;
                
            case 3: // J-shape rotations
                switch (pieceType / 10) {
                    case 0: // Rotate 1
                        moveBlock(0, -1, 1);
                        moveBlock(2, 1, -1);
                        moveBlock(3, 2, 0);
                        pieceType += 10;
                        break;
                    case 1: // Rotate 2
                        moveBlock(0, 1, 1);
                        moveBlock(2, -1, -1);
                        moveBlock(3, 0, -2);
                        pieceType += 10;
                        break;
                    case 2: // Rotate 3
                        moveBlock(0, 1, -1);
                        moveBlock(2, -1, 1);
                        moveBlock(3, -2, 0);
                        pieceType += 10;
                        break;
                    case 3: // Rotate 4
                        moveBlock(0, -1, -1);
                        moveBlock(2, 1, 1);
                        moveBlock(3, 0, 2);
                        pieceType -= 30;
                        break;
                }
                break;
                
            case 4: // Z-shape rotations
                switch (pieceType / 10) {
                    case 0: // Rotate 1
                        moveBlock(0, 1, -1);
                        moveBlock(2, -1, -1);
                        moveBlock(3, -2, 0);
                        pieceType += 10;
                        break;
                    case 1: // Rotate 2
                        moveBlock(0, -1, 1);
                        moveBlock(2, 1, 1);
                        moveBlock(3, 2, 0);
                        pieceType -= 10;
                        break;
                }
                break;
                
            case 5: // S-shape rotations
                switch (pieceType / 10) {
                    case 0: // Rotate 1
                        // S turns around block 0. From spawn, block 1 goes from (6,4) to (5,3),
                        // block 2 from (5,5) to (6,4), and block 3 from (4,5) to (6,5).
                        moveBlock(1, -1, -1);
                        moveBlock(2, 1, -1);
                        moveBlock(3, 2, 0);
                        pieceType += 10;
                        break;
                    case 1: // Rotate 2
                        moveBlock(1, 1, 1);
                        moveBlock(2, -1, 1);
                        moveBlock(3, -2, 0);
                        pieceType -= 10;
                        break;
                }
                break;
                
            case 6: // T-shape rotations
                switch (pieceType / 10) {
                    case 0: // Rotation 1
                        moveBlock(0, 1, 1);
                        moveBlock(2, -1, -1);
                        moveBlock(3, 1, -1);
                        pieceType += 10;
                        break;
                    case 1: // Rotation 2
                        moveBlock(0, 1, -1);
                        moveBlock(2, -1, 1);
                        moveBlock(3, -1, -1);
                        pieceType += 10;
                        break;
                    case 2: // Rotation 3
                        moveBlock(0, -1, -1);
                        moveBlock(2, 1, 1);
                        moveBlock(3, -1, 1);
                        pieceType += 10;
                        break;
                    case 3: // Rotation 4
                        moveBlock(0, -1, 1);
                        moveBlock(2, 1, -1);
                        moveBlock(3, 1, 1);
                        pieceType -= 30;
                        break;
                }
                break;
        }
    }
    
    /**
     * Maps key codes to actions on the current piece and ignores input after the game ends.
     * lastKey is passed on to moveOrLock, so only the codes -3, -4 and -2 get that method's undo
     * or lock step.
     */
    public final void onKeyPressed(int keyCode) {
        if (isOver) {
            return;
        }
        
        // Store the last key
        lastKey = keyCode;
        
        boolean canMove = true;
        int i;
        
        switch (keyCode) {
            case -5:
            case -1:
            case 53: // Rotate piece
            case 50:
                rotatePiece();
                
                // Verify rotation is valid
                for (i = 0; i < 4; i++) {
                    if (gameGrid[pieceX[i] + pieceY[i] * 10] != -1 ||
                        pieceX[i] >= 10 || pieceX[i] < 0 ||
                        pieceY[i] >= 13) {
                        
                        // Rotation invalid - reverse it
                        rotatePiece();
                        rotatePiece();
                        rotatePiece();
                        break;
                    }
                }
                break;
                
            case -3:
            case 52: // Move left
                // Check if movement is blocked
                for (i = 0; i < 4; i++) {
                    // Blocked if any block is already in column 0 or has a filled cell to its
                    // left; the moveOrLock call afterwards still handles any overlap.
                    if (pieceX[i] == 0 || gameGrid[pieceX[i] - 1 + pieceY[i] * 10] != -1) {
                        canMove = false;
                    }
                }
                
                if (canMove) {
                    shiftPiece(-1, 0);
                }
                
                moveOrLock(lastKey);
                break;
                
            case -4:
            case 54: // Move right
                // Check if movement is blocked
                for (i = 0; i < 4; i++) {
                    // Blocked if any block is already in column 9 or has a filled cell to its
                    // right.
                    if (pieceX[i] == 9 || gameGrid[pieceX[i] + 1 + pieceY[i] * 10] != -1) {
                        canMove = false;
                    }
                }
                
                if (canMove) {
                    shiftPiece(1, 0);
                }
                
                moveOrLock(lastKey);
                break;
                
            case -7:
            case 22: // Quit
                endGame();
                break;
                
            case -2:
            case 56: // Instant drop
                // Check if instant drop is possible
                for (i = 0; i < 4; i++) {
                    // The drop is refused while any block is at row 13 or below.
                    if (pieceY[i] >= 13) {
                        canMove = false;
                    }
                }
                
                if (canMove) {
                    // Drop piece repeatedly until it locks
                    while (true) {
                        // Steps down one row at a time until moveOrLock reports a collision or the
                        // game ends. With code -2 that call locks the piece and spawns the next
                        // one; with 56 the piece is left overlapping, and the next update() call,
                        // which uses -2, lifts it back and locks it.
                        if (moveOrLock(lastKey)) {
                            return;
                        }
                        if(isOver) {
                            return;
                        }
                        shiftPiece(0, 1);
                    }
                }
        }
    }
    
    public final void onKeyReleased() {
    }

    public final void setRecordMode(int mode) {
        // Switches to record mode whatever value is passed; it must be called before start() for
        // high scores to load at level 1.
        finiteMode = false;
    }
    
    // High score methods
    private void loadHighScore() {
        SaveData saveData;
        // Uses the saved results when the "littleGame" store has records; otherwise it keeps the
        // current array and zeroes it.
        if ((saveData = new SaveData()).getRecordCount("littleGame") != 0) {
            highScores = saveData.loadGameResults();
            return;
        }
        
        for (int i = 0; i < highScores.length; i++) {
            highScores[i] = 0;
        }
    }

    private void saveHighScore() {
        SaveData saveData = new SaveData();
        // Raises only the best score in slot 0, then writes the whole array back even when nothing
        // changed.
        if (highScores[0] < score) {
            highScores[0] = score;
        }
        saveData.saveGameResults(highScores);
    }
    
    public final void onPointerPressed(int x, int y) {
        // Splits the screen into touch zones: x below 58 moves left and x above 116 moves right.
        // In the middle band, a tap above y 138, the play area, rotates the piece, and a tap below
        // it drops the piece.
        if (x < 58) {
            onKeyPressed(-3);
            return;
        }
        
        if (x > 116) {
            onKeyPressed(-4);
            return;
        }
        
        if (y < 138) {
            onKeyPressed(-5);
            return;
        }

        onKeyPressed(-2);
    }

    public final void onPointerDragged(int x, int y) {
    }
}
