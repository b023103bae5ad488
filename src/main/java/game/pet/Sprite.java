/*
 * Plays a frame animation cut from a grid-shaped image. The constructor reads a table of cell
 * indices by action, frame and phase, and draw copies the current cell centred on a point.
 * setAction and setFrame pick the row and restart it at phase 0. nextFrame, called once per tick
 * directly or through advance or update, steps through the phases and then either wraps or marks
 * the run finished, as setLoop or setMode chose. Several methods only forward to others under
 * another name.
 */
package game.pet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated image cut from a PNG sheet of equal cells, described by a .sprite data file:
 * big-endian short cellWidth, short cellHeight, byte actions, per action byte frames,
 * per frame byte phases, then one byte cell index per phase.
 */
public final class Sprite {
    /**
     * The centre of the sprite, not its corner: draw, paint(Graphics) and the collision tests all
     * treat x, y as the middle of a cell.
     */
    public int x, y;
    public boolean visible = true;

    private Image image;
    private int cellWidth, cellHeight;
    private byte[][][] cells; // [action][frame][phase] -> cell index in the sheet
    private int action, frame, phase;
    private boolean loop = false;
    private boolean finished = false;
    private byte palette = 0; // the sheets hold one colour set, number 0

    /**
     * Each count byte sizes the next array level before that level's contents are read, so the
     * file must follow the layout exactly or every later byte lands in the wrong place.
     */
    public Sprite(String spriteFile, String pngFile) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(spriteFile));
            cellWidth = in.readShort();
            cellHeight = in.readShort();
            cells = new byte[in.readByte()][][];
            for (int a = 0; a < cells.length; a++) {
                cells[a] = new byte[in.readByte()][];
                for (int f = 0; f < cells[a].length; f++) {
                    cells[a][f] = new byte[in.readByte()];
                    in.readFully(cells[a][f]);
                }
            }
            in.close();
            image = Image.createImage(pngFile);
        } catch (IOException e) {
            throw new RuntimeException(spriteFile + ": " + e);
        }
    }

    /**
     * Shares the image and the cell table by reference but copies all animation and position
     * state, so the copy animates on its own.
     */
    public Sprite(Sprite other) {
        image = other.image;
        cellWidth = other.cellWidth;
        cellHeight = other.cellHeight;
        cells = other.cells;
        x = other.x;
        y = other.y;
        visible = other.visible;
        action = other.action;
        frame = other.frame;
        phase = other.phase;
        loop = other.loop;
        finished = other.finished;
        palette = other.palette;
    }

    public void setAction(int a) {
        action = a;
        setFrame(0);
    }

    public void setAnimation(int a) {
        setAction(a);
    }

    public int getAction() {
        return action;
    }

    public int getAnimation() {
        return action;
    }

    public int getAnimationCount() {
        return cells.length;
    }

    public void setFrame(int f) {
        frame = f;
        phase = 0;
        finished = false;
    }

    public void setLevel(int f) {
        setFrame(f);
    }

    public int getFrame() {
        return frame;
    }

    public int getDirection() {
        return frame;
    }

    public int getFrameCount() {
        return cells[action].length;
    }

    public int getPhase() {
        return phase;
    }

    /**
     * With three phases and no loop, the phase goes 0, 1, 2. The next call then sets finished and
     * leaves phase at 2, so draw keeps showing the last cell.
     */
    public void nextFrame() {
        if (phase + 1 < cells[action][frame].length) {
            phase++;
        } else if (loop) {
            phase = 0;
        } else {
            finished = true;
        }
    }

    public void advance() {
        nextFrame();
    }

    public void update() {
        nextFrame();
    }

    public boolean isFinished() {
        return finished;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Mode 1 loops; any other value plays the animation once.
     */
    public void setMode(byte m) {
        phase = 0;
        finished = false;
        loop = m == 1;
    }

    public void setPalette(byte p) {
        palette = p;
    }

    public void draw(Graphics g, int x, int y) {
        if (!visible) {
            return;
        }
        // The mask reads the byte as 0..255 so indices above 127 do not go negative.
        int cell = cells[action][frame][phase] & 0xff;
        // Cells are numbered row by row. A sheet 64 pixels wide with 16-pixel cells has 4 columns,
        // so cell 6 is taken from sx 32, sy 16.
        int columns = image.getWidth() / cellWidth;
        int sx = cell % columns * cellWidth;
        int sy = cell / columns * cellHeight;
        g.drawRegion(image, sx, sy, cellWidth, cellHeight, 0, x - cellWidth / 2, y - cellHeight / 2,
                Graphics.TOP | Graphics.LEFT);
    }

    public void paint(Graphics g, int x, int y) {
        draw(g, x, y);
    }

    public void paint(Graphics g) {
        draw(g, x, y);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void moveTo(int x, int y) {
        setPosition(x, y);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Image getImage() {
        return image;
    }

    public boolean collidesWith(Sprite s) {
        return collidesWithRect(s.x, s.y, s.cellWidth, s.cellHeight);
    }

    public boolean overlaps(Sprite s) {
        return collidesWith(s);
    }

    /**
     * The two boxes are centred on their points, so they overlap when twice the distance between
     * centres is below the summed sizes on both axes. For example, widths 20 and 10 with centres
     * 14 apart give 28 < 30, a hit.
     */
    public boolean collidesWithRect(int x, int y, int w, int h) {
        return Math.abs(this.x - x) * 2 < cellWidth + w && Math.abs(this.y - y) * 2 < cellHeight + h;
    }
}
