/*
 * Runs a pair-matching puzzle on an 8-column by 7-row grid of numbered blocks, where start builds
 * and shuffles the board and the key and pointer handlers only move a cursor and record up to two
 * selected cells. update then decides whether the two equal values can be joined by at most three
 * straight segments through empty cells or just outside the board, clears them, counts down time
 * and checks for a cleared target. paint and paintOverlay read the same shared grid, selection,
 * path and effect fields to draw the board, the found path, the removal effect, the time bar and
 * the counters. In classic mode a cleared target ends the game with a win; otherwise the level
 * rises, time and target are retuned and start rebuilds the board.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.pet.GameCanvas;
import game.pet.PetAssets;
import game.pet.PetGameScreen;
import game.pet.SaveData;
import game.pet.Sprite;
import game.pet.UiConfig;

/**
 * Number Link 数字连线游戏
 * 通过方向键选择两个数字，相同且最多经两个拐点可连接即可消除
 */
public final class NumberLinkGame implements GameObject {

    /** 是否为经典模式 */
    private boolean classicMode = true;

    /** 剩余计数（每次消除减2） */
    private int bonus;

    /** 方块图片数组（block1~5） */
    private Image[] blockImages = new Image[5];

    /** 屏幕宽度 */
    private int screenWidth;

    /** 屏幕高度 */
    private int screenHeight;

    // ========== 游戏板数据 ==========

    /** 方块网格（存储数字值，0表示空） */
    private int[][] grid;

    /** 游戏板列数 */
    private int cols;

    /** 游戏板行数 */
    private int rows;

    /** 每个方块格子边长（像素） */
    private int cellSize;

    // ========== 光标控制 ==========

    /** 当前选中的列索引 */
    private int cursorCol;

    /** 当前选中的行索引 */
    private int cursorRow;

    /** 选择指示器图片 */
    private Image cursorImage;

    // ========== 游戏板显示 ==========

    /** 游戏板左上角X偏移 */
    private int boardX = 16;

    /** 游戏板左上角Y偏移 */
    private int boardY = 35;

    // ========== 选择状态 ==========

    /** 已选择的方块数 */
    private int selectedCount;

    // ========== 选择指示器偏移 ==========

    /** 选择指示器X偏移 */
    private int selectOffsetX = 21;

    /** 选择指示器Y偏移 */
    private int selectOffsetY = 23;

    // ========== 第一个选中的方块 ==========

    /** 第一个选中的行索引 */
    private int firstRow;

    /** 第一个选中的列索引 */
    private int firstCol;

    /** 第二个选中的行索引 */
    private int secondRow;

    /** 第二个选中的列索引 */
    private int secondCol;

    // ========== 中间拐点位置 ==========

    /** 中间拐点1的行索引 */
    private int pathRow1;

    /** 中间拐点1的列索引 */
    private int pathCol1;

    /** 中间拐点2的行索引 */
    private int pathRow2;

    /** 中间拐点2的列索引 */
    private int pathCol2;

    /** 连接类型：0=不可达, 1=水平直连, 2=垂直直连, 3/4=一个拐点, 5=两个拐点 */
    private int linkType;

    // ========== 倒计时 ==========

    /** 当前关卡 */
    private int level = 1;

    /** 是否通关成功 */
    private boolean won;

    /** 游戏开始时间戳 */
    private long startTime;

    /** 剩余时间（帧数） */
    private int timeLeft = 1300;

    /** 总时间（帧数） */
    private int totalTime = 1300;

    // ========== 资源管理 ==========

    /** 数字贴图（用于绘制数字文本） */
    private Image numberImage;

    /** 标签文字贴图 */
    private Image fontImage;

    /** 倒计时贴图 */
    private Image timeImage;

    /** 底部背景贴图 */
    private Image backgroundImage;

    // ========== 特效 ==========

    /** 消除特效Sprite（fire3.sprite） */
    private Sprite fireSprite;

    // ========== 特效动画 ==========

    /** 是否有连线/消除动画正在播放 */
    private boolean effectActive = false;

    /** 动画帧计数器 */
    private int effectFrame = 0;

    /** 动画总帧数 */
    private int effectLimit = 10;

    /** 消除的两个数字值 */
    private int[] linkValues = new int[2];

    /** 被消除的两个方块位置 [row1,col1, row2,col2] */
    private int[] linkPath = new int[4];

    // ========== 进度 ==========

    /** 已消除的方块数 */
    private int clearedCount = 0;

    /** 目标消除方块数 */
    private int targetPairs = 10;

    // ========== 动画 ==========

    /** 帧计时器 */
    private int frameCounter;

    /**
     * Counts 70 ms steps within a blink window in paint; after the fifth step it returns to zero
     * and ends the window.
     */
    private int animFrame;

    /**
     * Time in milliseconds when the current one-second blink window in paint began; zero until
     * paint first sets it.
     */
    private long blinkStartTime;

    /**
     * Time when the last blink window finished; paint waits more than 5000 ms from here before
     * opening the next one.
     */
    private long lastBlinkTime;

    /**
     * Time of the last animFrame step, used to space steps at least 70 ms apart.
     */
    private long lastFrameTime;

    // ========== 分数与存档 ==========

    /** 当前分数 */
    private int score = 0;

    /** 最佳分数存档 */
    private int[] bestScores = new int[6];

    /**
     * 初始化游戏
     * 加载贴图资源，创建随机游戏板
     */
    public final void start() {
        // Starts at 64 and drops by 2 with each matched pair in update; start resets it, so it
        // restarts on every new level as well.
        bonus = 64;
        // Fixed 176 by 208 canvas size used by paint for the full-screen fill.
        screenWidth = 176;
        screenHeight = 208;

        // 加载图片
        try {
            // One catch covers every image here, so if one file fails to load, the images after it
            // stay unset and start continues.
            numberImage = Image.createImage("/ui/littleGameNumber.png");
            fontImage = Image.createImage("/ui/littleGameFont.png");
            timeImage = Image.createImage("/ui/time.png");
            backgroundImage = Image.createImage("/ui/di.png");
            for (int i = 0; i < blockImages.length; i++) {
                // Files are numbered from 1, so block value v in the grid is drawn with
                // blockImages[v - 1].
                blockImages[i] = Image.createImage("/effect/block" + (i + 1) + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 加载精灵
        fireSprite = new Sprite("/effect/fire3.sprite", "/effect/fire.png");

        // 初始化游戏板尺寸
        cols = 8;
        // Seven rows by eight columns gives 56 cells, an even count, so the grid can be filled
        // entirely with pairs.
        rows = 7;
        // Each cell is 18 pixels; paint places cell (r, c) at x = 16 + 18c and y = 35 + 18r - 20,
        // so cell (2, 3) sits at (70, 51).
        cellSize = 18;
        grid = new int[rows][cols];

        // 随机光标位置（用于键盘控制）
        cursorCol = MathUtil.randomInRange(0, cols - 1);
        cursorRow = MathUtil.randomInRange(0, rows - 1);

        try {
            // Loaded in its own try so the cursor image is still attempted when a block image
            // above failed.
            cursorImage = Image.createImage("/ui/lilikan.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 初始化网格：按 1,1,2,2,3,3,... = 成对数字
        int pairIndex = 0;
        // pairIndex cycles through 0..9 because blockImages.length << 1 is 10, giving values
        // 1,1,2,2,3,3,4,4,5,5 in reading order; the 56 cells take five full cycles plus
        // 1,1,2,2,3,3, so values 1 to 3 appear twelve times and 4 and 5 ten times, each an even
        // count that the shuffle keeps.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                grid[y][x] = pairIndex / 2 + 1;
                pairIndex++;
                pairIndex %= blockImages.length << 1;
            }
        }

        // 打乱网格（交换随机位置）
        shuffleGrid(grid);

        // Best scores are read only when starting level 1 outside classic mode; later levels call
        // start again from update and keep the running score because this branch is skipped.
        if (level == 1 && !classicMode) {
            loadBest();
            score = 0;
        }
        // clearedCount is reset for each new board, while targetPairs carries over from setLevel
        // or from the level-up step in update.
        clearedCount = 0;
    }

    /**
     * Mixes the grid only by swapping values between cells, so how many of each value exist, and
     * therefore their even counts, never changes. Each of 30 rounds picks one random cell and
     * swaps it in turn with every cell outside its row and column, 6 times 7 = 42 swaps per round
     * on this board; the chosen cell keeps handing its current value on, so values rotate along
     * that sequence.
     */
    private void shuffleGrid(int[][] mat) {
        int tmp = 0;
        int ranX = 0;
        int ranY = 0;

        for (int times = 0; times < 30; times++) {
            ranY = MathUtil.randomInRange(0, rows - 1);
            ranX = MathUtil.randomInRange(0, cols - 1);

            System.out.println("ranY:" + ranY);
            System.out.println("ranX:" + ranX);

            for (int ry = 0; ry < rows; ry++) {
                for (int rx = 0; rx < cols; rx++) {
                    /*随机挑选位置并交换*/
                    if (ranX == rx || ranY == ry) {
                        continue;
                    }
                    tmp = mat[ry][rx];
                    mat[ry][rx] = mat[ranY][ranX];
                    mat[ranY][ranX] = tmp;
                }
            }
        }
    }

    /**
     * 停止游戏，释放所有资源
     */
    public final void stop() {
        // After these references are cleared, start must run again before paint, update or
        // saveBest, since they read the grid, the images and bestScores.
        fontImage = null;
        grid = null;
        backgroundImage = null;
        bestScores = null;
        numberImage = null;
        blockImages = null;
        cursorImage = null;

        // Asks the VM to collect the released images; the VM may treat it only as a hint.
        System.gc();
    }

    /**
     * 游戏是否胜利
     */
    public final boolean isWon() {
        return won;
    }

    /**
     * 按键处理
     * 方向键移动光标，确认键选择方块
     */
    public final void onKeyPressed(int keyCode) {
        // Each action accepts two codes; 50, 52, 53, 54 and 56 are the MIDP keypad codes of digits
        // 2, 4, 5, 6 and 8, so the digits 2, 4, 6 and 8 mirror the direction codes and 5 confirms.
        switch (keyCode) {
            case -7:
            case 22:
                // Ends the round as a loss through the same method used when time runs out.
                gameOver();
                break;
            case -4:
            case 54:
                /*右*/
                if (cursorCol == cols - 1) {
                    // Movement wraps: stepping right from the last column returns to column 0, and
                    // the other three directions wrap the same way.
                    cursorCol = 0;
                } else {
                    cursorCol++;
                }
                break;
            case -3:
            case 52:
                /*左*/
                if (cursorCol == 0) {
                    cursorCol = cols - 1;
                } else {
                    cursorCol--;
                }
                break;

            case -2:
            case 56:
                /*下*/
                if (cursorRow == rows - 1) {
                    cursorRow = 0;
                } else {
                    cursorRow++;
                }
                break;
            case -1:
            case 50:
                /*上*/
                if (cursorRow == 0) {
                    cursorRow = rows - 1;
                } else {
                    cursorRow--;
                }
                break;

            case -5:
            case 53:
                /*确认*/
                if (grid[cursorRow][cursorCol] != 0
                        && (selectedCount == 0 || cursorRow != firstRow || cursorCol != firstCol)) {

                    // A cell is accepted only if it still holds a block and is not the first
                    // selection again; after the second choice, the next update reads
                    // firstRow/firstCol and secondRow/secondCol and resets the count to zero.
                    selectedCount++;
                    switch (selectedCount) {
                        case 1:
                            firstCol = cursorCol;
                            firstRow = cursorRow;
                            break;
                        case 2:
                            secondCol = cursorCol;
                            secondRow = cursorRow;
                            break;
                    }
                }
                break;

        }
    }

    /**
     * Empty because every move happens on press.
     */
    public final void onKeyReleased() {
    }

    /**
     * 水平方向是否可无障碍连接
     */
    private boolean isHorizontalClear(int r1, int c1, int r2, int c2) {
        // Checks only the cells strictly between the two columns and never the endpoints, so an
        // endpoint may be a block or a virtual column -1 or cols just outside the board. For
        // example c1 = 3 and c2 = -1 takes the first branch and checks columns 0, 1 and 2. Equal
        // columns run no loop and return true.
        if (r1 != r2) {
            return false;
        }
        int minX;
        int maxX;
        if (c1 > c2) {
            for (minX = c2 + 1; minX < c1; minX++) {
                if (grid[r1][minX] != 0) {
                    return false;
                }
            }
            return true;

        } else {
            for (maxX = c2 - 1; maxX > c1; maxX--) {
                if (grid[r1][maxX] != 0) {
                    return false;
                }
            }
            return true;

        }
    }

    /**
     * 垂直方向是否可无障碍连接
     */
    private boolean isVerticalClear(int r1, int c1, int r2, int c2) {
        // Mirrors isHorizontalClear for one column: only rows strictly between r1 and r2 are
        // checked, so rows -1 and rows serve as virtual border positions; r1 = 2 and r2 = 7 checks
        // rows 6, 5, 4 and 3.
        if (c1 != c2) {
            return false;
        }
        int minY;
        int maxY;
        if (r1 > r2) {
            for (minY = r2 + 1; minY < r1; minY++) {
                if (grid[minY][c1] != 0) {
                    return false;
                }
            }
            return true;

        } else {
            for (maxY = r2 - 1; maxY > r1; maxY--) {
                if (grid[maxY][c1] != 0) {
                    return false;
                }
            }
            return true;

        }
    }

    /**
     * 该位置是否为空
     */
    private boolean isEmpty(int r1, int c1) {
        // Has no bounds check, so callers must pass a cell inside the grid.
        return grid[r1][c1] == 0;
    }

    /**
     * L型转角检测
     */
    private int findLinkType(int r1, int c1, int r2, int c2) {
        // Corner (r1, c2): go along row r1 to column c2, then along column c2 to row r2. The
        // corner itself must be empty because the straight checks skip their endpoints.
        final boolean byY = isEmpty(r1, c2)
                && isHorizontalClear(r1, c1, r1, c2)
                && isVerticalClear(r1, c2, r2, c2);

        // Corner (r2, c1): go along column c1 to row r2, then along row r2 to column c2.
        final boolean byX = isEmpty(r2, c1)
                && isVerticalClear(r1, c1, r2, c1)
                && isHorizontalClear(r2, c1, r2, c2);

        // If both corners work, type 3 wins; paint draws type 3 through (firstRow, secondCol) and
        // type 4 through (secondRow, firstCol).
        if (byY) {
            return 3;

        }
        if (byX) {
            return 4;

        }
        return 0;
    }

    /**
     * 是否已清空或达到目标消除数
     */
    private boolean isBoardCleared() {
        // clearedCount rises by 2 per match, so the target counts cells: the default of 10 ends
        // the round after 5 matches. A board with no blocks left also counts as cleared, whatever
        // the target.
        if (clearedCount >= targetPairs) {
            return true;
        }
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (grid[i][j] != 0) {
                    return false;

                }
            }
        }
        return true;
    }

    /**
     * Ends the round as a loss by raising GameCanvas.instance.active and
     * PetGameScreen.outroPlaying and clearing won; outside classic mode the best score is saved.
     * startTime is replaced by the difference between now and its previous value.
     */
    private void gameOver() {
        startTime = System.currentTimeMillis() - startTime;
        GameCanvas.instance.active = true;
        PetGameScreen.outroPlaying = true;
        System.out.println("gameOver");
        won = false;

        if (!classicMode) {
            saveBest();
        }
    }

    /**
     * 游戏帧更新（每帧调用）
     * 处理连线消除逻辑、动画播放、倒计时
     */
    public final void update() {
        // frameCounter wraps to 0 after passing 600 and drives the one-in-three blink of the first
        // selection in paint.
        frameCounter++;
        if (frameCounter > 600) {
            frameCounter = 0;
        }

        // Runs once per completed selection; selectedCount is reset to 0 at the end of this block
        // whether or not the pair matched, so a failed pair simply clears the selection.
        if (this.selectedCount == 2) {
            linkType = 0;
            // Only equal values are tested; unequal ones leave linkType at 0.
            if (grid[firstRow][firstCol] == grid[secondRow][secondCol]) {
                // 第一步：快速检查两条直接路径
                if (isHorizontalClear(firstRow, firstCol, secondRow, secondCol)) {
                    linkType = 1;
                } else if (isVerticalClear(firstRow, firstCol, secondRow, secondCol)) {
                    linkType = 2;
                } else if ((linkType = findLinkType(firstRow, firstCol, secondRow, secondCol)) != 0) {
                    // 一个拐点即可连接
                } else {
                    // 第二步：尝试从起点出发，直到找到一个拐点能与终点连接
                    boolean linked = false;

                    final int x1 = firstCol;
                    final int y1 = firstRow;
                    final int x2 = secondCol;
                    final int y2 = secondRow;

                    // 向上找拐点
                    for (int ty = y1 - 1; ty >= 0; ty--) {
                        if (grid[ty][x1] != 0) {
                            break;
                        }
                        pathCol1 = x1;
                        pathRow1 = ty;
                        // A type 3 result puts the second corner on the first corner's row, at the
                        // second cell's column.
                        int result = findLinkType(ty, pathCol1, y2, x2);
                        if (result != 0) {
                            switch (result) {
                                case 3:
                                    pathRow2 = ty;
                                    pathCol2 = x2;
                                    break;

                            }
                            linkType = 5;
                            linked = true;
                            break;

                        }
                    }

                    // 向下找拐点
                    if (!linked) {
                        // Same walk downward from the first cell.
                        for (int ty = y1 + 1; ty < rows; ty++) {
                            if (grid[ty][x1] != 0) {
                                break;
                            }
                            pathCol1 = x1;
                            pathRow1 = ty;

                            final int result = findLinkType(ty, x1, y2, x2);
                            if (result != 0) {
                                switch (result) {
                                    case 3:
                                        pathRow2 = ty;
                                        pathCol2 = x2;
                                        break;
                                }
                                linked = true;
                                linkType = 5;
                                break;

                            }
                        }
                    }

                    // 向左找拐点
                    if (!linked) {
                        // Leftward walk along the first cell's row; here a type 4 result puts the
                        // second corner in the first corner's column, on the second cell's row.
                        for (int tx = x1 - 1; tx >= 0; tx--) {
                            if (grid[y1][tx] != 0) {
                                break;
                            }
                            pathCol1 = tx;
                            pathRow1 = y1;
                            final int result = findLinkType(y1, pathCol1, y2, x2);
                            if (result != 0) {
                                switch (result) {
                                    case 4:
                                        pathCol2 = tx;
                                        pathRow2 = y2;

                                        break;

                                }
                                linked = true;
                                linkType = 5;
                                break;

                            }
                        }
                    }

                    // 向右找拐点
                    if (!linked) {
                        // Same walk to the right.
                        for (int tx = x1 + 1; tx < cols; tx++) {
                            if (grid[y1][tx] != 0) {
                                break;
                            }
                            pathCol1 = tx;
                            pathRow1 = y1;
                            int result = findLinkType(y1, pathCol1, y2, x2);
                            if (result != 0) {
                                switch (result) {
                                    case 4:
                                        pathCol2 = tx;
                                        pathRow2 = y2;

                                        break;

                                }
                                linked = true;
                                linkType = 5;
                                break;

                            }
                        }
                    }

                    // 检查沿边界的U型路径
                    if (!linked) {
                        // Border routes run their middle segment along row -1, row rows, column -1
                        // or column cols, just outside the grid, which the clear checks accept
                        // because they skip endpoints. For cells (2, 1) and (4, 5) the top route
                        // needs rows 0 and 1 of column 1 and rows 0 to 3 of column 5 to be empty.
                        if ((isVerticalClear(y1, x1, -1, x1) & isVerticalClear(y2, x2, -1, x2))) {
                            // 上边界
                            pathCol1 = x1;
                            pathRow1 = -1;
                            pathCol2 = x2;
                            pathRow2 = -1;
                            linked = true;
                            linkType = 5;
                        } else if (isHorizontalClear(y1, x1, y1, -1) & isHorizontalClear(y2, x2, y2, -1)) {
                            // 左边界
                            pathCol1 = -1;
                            pathRow1 = y1;
                            pathCol2 = -1;
                            pathRow2 = y2;
                            linked = true;
                            linkType = 5;
                        } else if ((isVerticalClear(y1, x1, rows, x1) & isVerticalClear(y2, x2, rows, x2))) {
                            // 下边界
                            pathCol1 = x1;
                            pathRow1 = rows;
                            pathCol2 = x2;
                            pathRow2 = rows;
                            linked = true;
                            linkType = 5;
                        } else if (isHorizontalClear(y1, x1, y1, cols) & isHorizontalClear(y2, x2, y2, cols)) {
                            // 右边界
                            pathCol1 = cols;
                            pathRow1 = y1;
                            pathCol2 = cols;
                            pathRow2 = y2;
                            linked = true;
                            linkType = 5;
                        }
                    }
                }
            }
            System.out.println("linkType:" + linkType);
            // The values and positions are copied before clearing so paint can still flash the
            // removed blocks and place the fire effect on them.
            if (linkType != 0) {
                effectActive = true;
                effectFrame = 0;
                linkValues[0] = grid[firstRow][firstCol];
                linkValues[1] = grid[secondRow][secondCol];
                linkPath[0] = firstRow;
                linkPath[1] = firstCol;
                linkPath[2] = secondRow;
                linkPath[3] = secondCol;
                // Clearing both cells here turns them into empty cells that later paths may pass
                // through.
                grid[firstRow][firstCol] = 0;
                grid[secondRow][secondCol] = 0;
                // score counts cells, two per match; paintOverlay shows it with a trailing 0.
                score += 2;
                clearedCount += 2;
                bonus -= 2;
                System.gc();
            }
            selectedCount = 0;
        }

        System.out.println(timeLeft);
        // timeLeft counts update calls, so the default 1300 lasts 1300 updates however fast they
        // come.
        timeLeft--;

        // The clear check runs before the timeout check, so a board finished on the same update
        // that time runs out still counts as cleared.
        if (isBoardCleared()) {
            // Classic mode stops after one board: won is set and the shared flags
            // GameCanvas.instance.active and PetGameScreen.introPlaying are raised.
            if (classicMode) {
                won = true;
                startTime = System.currentTimeMillis() - startTime;
                System.out.println("You Win!");
                GameCanvas.instance.active = true;

                PetGameScreen.introPlaying = true;
            } else {
                // Next level: time becomes 1300 - 20 * level, so level 2 gets 1260 updates, and
                // the cell target doubles up to the 56-cell board, 10, 20, 40, then 56. The best
                // score is saved and start rebuilds the board while keeping the score.
                level++;
                timeLeft = 1300 - level * 20;
                totalTime = timeLeft;
                targetPairs = targetPairs << 1;
                if (targetPairs >= cols * rows) {
                    targetPairs = cols * rows;
                }
                PetGameScreen.introPlaying = true;
                if (!classicMode) {
                    saveBest();
                }
                start();

            }
        } else if (timeLeft < 0) {
            gameOver();
        }

        // 更新特效动画
        if (effectActive) {
            // The match sets effectFrame to 0 and this step raises it to 1 on the same update; the
            // effect ends once it passes effectLimit, so with the limit of 10 it lasts ten
            // updates, and paint flashes the removed blocks on frames 1, 3 and 5.
            effectFrame++;
            if (effectFrame > effectLimit) {
                effectActive = false;
                effectFrame = 0;
            }
        }
    }

    /**
     * 绘制连线路径（单段直线）
     */
    private void drawPath(Graphics g, int r1, int c1, int r2, int c2) {
        // Joins points offset by cellSize >> 2, which is 4 pixels for 18-pixel cells, with the
        // same -20 vertical shift as the blocks; border positions land just outside the grid, so
        // column -1 maps to x = 16 - 18 + 4 = 2.
        g.setColor(0x2A7D3A);
        g.drawLine(boardX + cellSize * c1 + (cellSize >> 2),
                boardY + cellSize * r1 + (cellSize >> 2) - 20,
                boardX + cellSize * c2 + (cellSize >> 2),
                boardY + cellSize * r2 + (cellSize >> 2) - 20);
    }

    /**
     * 游戏画面绘制（每帧调用）
     * 绘制背景、方块网格、倒计时条等
     */
    public final void paint(Graphics g) {
        g.setColor(0xF0F078);
        g.fillRect(0, 0, screenWidth, screenHeight);

        int height = PetAssets.uiImages[0].getHeight();
        int width = PetAssets.uiImages[0].getWidth();
        g.drawImage(PetAssets.uiImages[0], 0, 0, 20);

        // Left edge strips at x = 0 and right edge strips at x = 170 are 6 by 44 regions of the
        // shared UI image, drawn at y = 44, y = height and y = height + 34.
        g.drawRegion(PetAssets.uiImages[0], 0, 18, 6, 44, 0, 0, 44, 20);
        g.drawRegion(PetAssets.uiImages[0], 0, 18, 6, 44, 0, 0, height, 20);
        g.drawRegion(PetAssets.uiImages[0], 0, 18, 6, 44, 0,
                0, height + 44 - 10, 20);

        g.drawRegion(PetAssets.uiImages[0], 170, 18, 6, 44, 0,
                170, 44, 20);
        g.drawRegion(PetAssets.uiImages[0], 170, 18, 6, 44, 0, 170, height, 20);
        g.drawRegion(PetAssets.uiImages[0], 170, 18, 6, 44, 0,
                170, height + 44 - 10, 20);

        // Transform 1 is Sprite.TRANS_MIRROR_ROT180 in MIDP 2, which flips the top strip
        // vertically to form the bottom edge.
        g.drawRegion(PetAssets.uiImages[0], 0, 0,
                width, 14, 1, 0, 208 - height, Graphics.BOTTOM | Graphics.LEFT);
        // 画背景格子
        g.clipRect(7, 12, 162, 126);
        // Inside the clip set just above, the play area is repainted and tiled with two offset 24
        // by 24 patterns on a 48-pixel step; the clip is then reset to the full screen.
        g.setColor(0xF0F078);
        g.fillRect(0, 0, 176, 208);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 5; j++) {
                g.drawRegion(PetAssets.uiImages[0], 118, 14, 24, 24, 0, 7 + i * 48, j * 48, 20);
                g.drawRegion(PetAssets.uiImages[0], 118, 16, 24, 24, 0, 31 + i * 48, 24 + j * 48, 20);
            }
        }
        g.setClip(0, 0, 176, 208);
        boolean isFlash = false;
        // A blink window lasts 1000 ms from blinkStartTime; a new one opens only when more than
        // 5000 ms have passed since lastBlinkTime, which is set by animFrame's fifth 70 ms step.
        // Both branches draw the grid the same way.
        if (System.currentTimeMillis() - blinkStartTime < 1000) {
            isFlash = true;
        } else if (System.currentTimeMillis() - lastBlinkTime > 5000) {
            blinkStartTime = System.currentTimeMillis();
        }
        if (isFlash) {
            // 遍历网格，绘制每个非零方块
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    if (grid[r][c] != 0) {
                        // blockImages 索引从0开始，grid值从1开始，所以减1
                        g.drawImage(blockImages[grid[r][c] - 1], boardX + cellSize * c,
                                boardY + cellSize * r - 20, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            if (System.currentTimeMillis() - lastFrameTime > 70) {
                animFrame++;
                lastFrameTime = System.currentTimeMillis();
                if (animFrame >= 5) {
                    animFrame = 0;
                    lastBlinkTime = System.currentTimeMillis();
                }
            }
        } else {

            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    if (grid[r][c] != 0) {
                        // blockImages 索引从0开始，grid值从1开始，所以减1
                        g.drawImage(blockImages[grid[r][c] - 1], boardX + cellSize * c,
                                boardY + cellSize * r - 20, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        // 播放消除动画帧（隔帧绘制）
        if (effectActive && (effectFrame == 1 || effectFrame == 3 || effectFrame == 5)) {
            // Redraws the two removed blocks from linkValues on odd effect frames, so they flicker
            // after leaving the grid.
            g.drawImage(blockImages[linkValues[0] - 1], boardX + cellSize * linkPath[1],
                    boardY + cellSize * linkPath[0] - 20, Graphics.TOP | Graphics.LEFT);
            g.drawImage(blockImages[linkValues[1] - 1], boardX + cellSize * linkPath[3],
                    boardY + cellSize * linkPath[2] - 20, Graphics.TOP | Graphics.LEFT);
        }

        // 绘制消除特效
        if (effectActive) {
            // The fire sprite is drawn on both removed cells and advances one frame per paint
            // while the effect is active.
            fireSprite.draw(g, boardX + cellSize * linkPath[1], boardY + cellSize * linkPath[0] - 20);
            fireSprite.draw(g, boardX + cellSize * linkPath[3], boardY + cellSize * linkPath[2] - 20);
            fireSprite.nextFrame();
        }

        // 绘制游标选择框
        g.setClip(boardX + cursorCol * cellSize - 3, boardY
                + cursorRow * cellSize - 23, 20, 21);
        // The clip limits the cursor image to a 20 by 21 box starting 3 pixels left of and above
        // the block at x = 16 + 18c, y = 15 + 18r.
        g.drawImage(cursorImage, boardX + cursorCol * cellSize - 3, boardY
                + cursorRow * cellSize - 23, Graphics.TOP | Graphics.LEFT);

        System.out.println("selectedNum:" + selectedCount);
        // With one selection, every third frameCounter value draws the image at boardX + (firstCol
        // + 1) * 18, which is 21 pixels right of a clip only 20 wide, so nothing shows and the
        // marker blinks. With two, the second cell is marked until update resets the count.
        switch (selectedCount) {
            case 1:
                if (frameCounter % 3 == 0) {
                    g.setClip(boardX + (firstCol + 1) * cellSize - selectOffsetX,
                            boardY + firstRow * cellSize - selectOffsetY, 20, 21);
                    g.drawImage(cursorImage, boardX + (firstCol + 1) * cellSize,
                            boardY + firstRow * cellSize - selectOffsetY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(boardX + (firstCol + 1) * cellSize - selectOffsetX,
                            boardY + firstRow * cellSize - selectOffsetY, 20, 21);
                    g.drawImage(cursorImage, boardX + (firstCol + 1) * cellSize - selectOffsetX,
                            boardY + firstRow * cellSize - selectOffsetY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                g.setClip(boardX + (secondCol + 1) * cellSize - selectOffsetX,
                        boardY + secondRow * cellSize - selectOffsetY, 20, 21);
                g.drawImage(cursorImage, boardX + (secondCol + 1) * cellSize - selectOffsetX,
                        boardY + secondRow * cellSize - selectOffsetY, Graphics.TOP | Graphics.LEFT);
                break;

        }

        // 绘制连线路径
        g.setClip(0, 0, 240, 320);
        // Draws one, two or three segments according to linkType; type 5 runs from the first cell
        // through pathRow1/pathCol1 and pathRow2/pathCol2 to the second cell.
        switch (linkType) {
            case 1:
            case 2:
                drawPath(g, firstRow, firstCol, secondRow, secondCol);
                break;
            case 3:
                drawPath(g, firstRow, firstCol, firstRow, secondCol);
                drawPath(g, firstRow, secondCol, secondRow, secondCol);
                break;
            case 4:
                drawPath(g, firstRow, firstCol, secondRow, firstCol);
                drawPath(g, secondRow, firstCol, secondRow, secondCol);
                break;
            case 5:
                drawPath(g, firstRow, firstCol, pathRow1, pathCol1);
                drawPath(g, pathRow1, pathCol1, pathRow2, pathCol2);
                drawPath(g, pathRow2, pathCol2, secondRow, secondCol);
                break;
        }
        // Resetting here means a found path is drawn by this paint only.
        linkType = 0;
    }

    /**
     * 绘制HUD覆盖层
     * 绘制倒计时条、关卡信息、分数等
     */
    public final void paintOverlay(Graphics g) {

        // The clip width is timeImage width * timeLeft / totalTime, multiplied first to keep
        // integer precision; with a 160-pixel image and 650 of 1300 left it shows 80 pixels.
        g.setClip(8, 139, timeImage.getWidth() * timeLeft / totalTime, timeImage.getHeight() / 2 + 2);
        g.drawImage(timeImage, 8, 139, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
        g.setFont(UiConfig.font);

        g.drawImage(backgroundImage, 7, 208 - backgroundImage.getHeight(),
                Graphics.TOP | Graphics.LEFT);
        g.setColor(100, 100, 255);

        // fontImage is cut into eight equal-width slices by getWidth() / 8; labels use slices 0,
        // 1, 2-3, 6-7 and 4-7, laid on three rows whose last one ends at y = 203, 5 pixels above
        // the screen bottom.
        g.drawRegion(fontImage, 0, 0, fontImage.getWidth() / 8,
                fontImage.getHeight(), 0, 15,
                203 - fontImage.getHeight() * 3, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(fontImage, fontImage.getWidth() / 8, 0,
                fontImage.getWidth() / 8, fontImage.getHeight(),
                0, 15 + fontImage.getWidth() / 8 * 3,
                203 - fontImage.getHeight() * 3, 20);
        g.drawRegion(fontImage, fontImage.getWidth() / 8 * 2, 0,
                fontImage.getWidth() / 8 * 2, fontImage.getHeight(),
                0, 15, 203 - fontImage.getHeight() * 2,
                Graphics.TOP | Graphics.LEFT);

        g.drawRegion(fontImage, fontImage.getWidth() / 8 * 6, 0,
                fontImage.getWidth() / 8 * 2, fontImage.getHeight(),
                0, 15 + fontImage.getWidth() / 8 * 2,
                203 - fontImage.getHeight() * 2,
                Graphics.TOP | Graphics.LEFT);
        g.drawRegion(fontImage, fontImage.getWidth() / 8 * 4, 0,
                fontImage.getWidth() / 8 * 4, fontImage.getHeight(),
                0, 15, 203 - fontImage.getHeight(),
                Graphics.TOP | Graphics.LEFT);

        // Values drawn are the level, the cells still to clear (targetPairs - clearedCount), the
        // score and bestScores[3], the last two with a literal 0 appended, so 14 shows as 140.
        MathUtil.drawImageText(g, level + "", numberImage, 22 + fontImage.getWidth() / 8,
                204 - fontImage.getHeight() * 3);
        MathUtil.drawImageText(g, targetPairs - clearedCount + "", numberImage, 15 + fontImage.getWidth() / 8 * 4,
                204 - fontImage.getHeight() * 3);
        MathUtil.drawImageText(g, score + "0", numberImage, 15 + fontImage.getWidth() / 8 * 4,
                204 - fontImage.getHeight() * 2);
        MathUtil.drawImageText(g, bestScores[3] + "0", numberImage, 15 + fontImage.getWidth() / 8 * 4,
                204 - fontImage.getHeight());
        g.setClip(0, 0, 176, 208);
    }

    /**
     * 切换为闯关模式（非经典模式）
     */
    public final void setRecordMode(int mode) {
        // Any call switches to levelled mode, in which start loads best scores at level 1 and
        // level-ups and gameOver save them.
        classicMode = false;
    }

    /**
     * 设置关卡
     * 调整难度参数
     */
    public final void setLevel(int level) {
        // Level sets the time budget and the target: level 1 gives 1280 updates and a 10-cell
        // target, level 3 gives 1240 and 40, and level 4 would give 80, capped to the board's cell
        // count.
        this.level = level;
        timeLeft = 1300 - this.level * 20;
        this.totalTime = this.timeLeft;
        targetPairs = 10 << (this.level - 1);
        if (targetPairs >= cols * rows) {
            targetPairs = cols * rows;
        }
    }

    /**
     * Reads the saved results array when SaveData reports records under "littleGame"; otherwise
     * zeroes the existing array in place.
     */
    private void loadBest() {
        SaveData sd = new SaveData();
        if (sd.getRecordCount("littleGame") != 0) {
            bestScores = sd.loadGameResults();
        } else {
            for (int i = 0; i < bestScores.length; i++) {
                bestScores[i] = 0;
            }
        }

    }

    /**
     * Slot 3 of the saved array holds this game's best; it is raised only when the current score
     * is higher, and the whole array is written back on every call.
     */
    private void saveBest() {
        SaveData sd = new SaveData();
        if (bestScores[3] < score) {
            bestScores[3] = score;
        }
        sd.saveGameResults(bestScores);
    }

    /**
     * Maps a touch to a cell by inverting paint's placement: column (x - 16) / 18 and row (y - 15)
     * / 18, so (70, 51) selects row 2, column 3. The separate lower-bound checks on x and y are
     * needed because integer division truncates toward zero, so x = 10 gives column 0. A hit
     * reuses the confirm key path; a miss moves the cursor to (0, 0).
     */
    public final void onPointerPressed(int x, int y) {
        cursorCol = (x - boardX) / cellSize;
        cursorRow = (y - boardY + 20) / cellSize;
        if (x >= boardX && y >= boardY - 20 && cursorCol >= 0 && cursorCol < cols && cursorRow >= 0 && cursorRow < rows) {
            onKeyPressed(-5);
        } else {
            cursorCol = 0;
            cursorRow = 0;
        }
    }

    /**
     * Drags do nothing; selection happens on press only.
     */
    public final void onPointerDragged(int x, int y) {
    }
}
