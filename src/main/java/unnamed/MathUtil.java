/*
 * Provides whole-degree fixed-point trigonometry, integer randomness, distance and eight-way
 * direction helpers, plus drawing helpers for digit strips and ring markers. sin and cos fold any
 * angle onto one 0–90 degree table scaled by 4096, and pointOnCircle shifts their products back
 * down by 12 bits. distance and directionIndex both rely on the private Newton square root. Every
 * random helper funnels into randomInRange over one shared Random. The drawing helpers change the
 * caller's colour or clip and do not restore it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 数学计算工具类
 */
public final class MathUtil {
    /**
     * 预计算的正弦值表（定点数）
     * 索引0-90度，存储放大4096倍的正弦值
     */
    private static final int[] sineTable = new int[]{0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096};

    /**
     * 随机数生成器
     */
    private static Random random = new Random();

    /**
     * 计算两点之间的距离
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        // The root is truncated toward zero by the cast, so (0,0) to (3,4) yields 5 and (0,0) to
        // (1,1) yields 1.
        return (int) sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
    }

    /**
     * 生成指定范围内的随机整数
     * @param min 最小值
     * @param max 最大值
     * @return min到max范围内的随机整数
     */
    public static int randomBetween(int min, int max) {
        // This guard keeps randomInRange from receiving a reversed range; equal bounds skip the
        // generator entirely.
        if (min > max) {
            throw new IllegalArgumentException("参数不正确");
        }
        if (min == max) {
            return min;
        }
        return randomInRange(min, max);
    }

    /**
     * 生成min到max之间（含两端）的随机整数
     * @param min 最小值
     * @param max 最大值
     * @return min到max的随机整数
     */
    public static int randomInRange(int min, int max) {
        // The unsigned shift clears the sign bit so the remainder is never negative; for min 3 and
        // max 5 the remainder is 0–2, giving 3–5 inclusive.
        return (random.nextInt() >>> 1) % (max - min + 1) + min;
    }

    /**
     * 根据百分比概率判断是否成功
     * @param probability 成功概率（0-100）
     * @param scale 未使用
     * @return 是否成功
     */
    public static boolean chance(int probability, int scale) {
        // randomInRange(0, 99) gives 100 equally weighted outcomes, so probability 30 succeeds on
        // 30 of them; 0 never succeeds and 100 or more always does.
        return randomInRange(0, 99) < probability;
    }

    /**
     * 正弦值（角度制）
     * 使用预计算的表实现定点运算
     * @param angle 角度（任意整数，按360取模）
     * @return 放大4096倍的正弦值
     */
    public static int sin(int angle) {
        // Java's remainder keeps the dividend's sign, so -30 stays -30 and the next step turns it
        // into 330.
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        if (angle < 90) {
            return sineTable[angle];
        }
        if (angle < 180) {
            // Quadrants reuse the 0–90 table by symmetry: 120 reads index 60 (3547), 200 gives
            // -index 20 (-1400), and 330 gives -index 30 (-2048).
            return sineTable[180 - angle];
        }
        if (angle < 270) {
            return -sineTable[angle - 180];
        }
        return -sineTable[360 - angle];
    }

    /**
     * 余弦值（角度制）
     * 使用预计算的正弦表实现定点运算
     * @param angle 角度（任意整数，按360取模）
     * @return 放大4096倍的余弦值
     */
    public static int cos(int angle) {
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        if (angle < 90) {
            // Cosine is the table read in reverse: 0 reads index 90 (4096), 100 gives -index 10
            // (-711), and 300 reads index 30 (2048).
            return sineTable[90 - angle];
        }
        if (angle < 180) {
            return -sineTable[angle - 90];
        }
        if (angle < 270) {
            return -sineTable[270 - angle];
        }
        return sineTable[angle - 270];
    }

    /**
     * 计算圆周上的点坐标
     * @param centerX 圆心X坐标
     * @param centerY 圆心Y坐标
     * @param angle 角度
     * @param radius 半径
     * @return 包含[x, y]坐标的数组
     */
    public static int[] pointOnCircle(int centerX, int centerY, int angle, int radius) {
        int[] coords = new int[2];
        coords[0] = centerX + ((cos(angle) * radius) >> 12);
        // The y term is subtracted so positive angles point up the screen: centre (50,50), angle
        // 90, radius 20 gives (50,30). The shift by 12 divides the 4096 scale back out, rounding
        // toward negative infinity.
        coords[1] = centerY - ((sin(angle) * radius) >> 12);
        return coords;
    }

    /**
     * 牛顿迭代法计算平方根
     * @param arg 被开方数
     * @return 平方根
     */
    private static double sqrt(double arg) {
        // Iteration stops once successive estimates differ by less than 1e-7 and returns the
        // earlier estimate. For zero the estimate halves until that threshold is met, returning a
        // tiny positive value rather than exactly zero.
        double guess = 1.5d;
        double threshold = 1.0E-7d;
        while (true) {
            double nextGuess = (guess + (arg / guess)) / 2.0d;
            double diff = guess - nextGuess > 0.0d ? guess - nextGuess : nextGuess - guess;
            if (diff < threshold) {
                return guess;
            }
            guess = nextGuess;
        }
    }

    /**
     * 计算两点之间的方向索引（8方向）
     * 根据两点相对位置返回8个方向之一的索引值
     * @param x1 起点X坐标
     * @param y1 起点Y坐标
     * @param x2 终点X坐标
     * @param y2 终点Y坐标
     * @return 方向索引（0-7）
     */
    public static int directionIndex(double x1, double y1, double x2, double y2) {
        // ratio is the sine of the direction with y pointing up; the 0.5 and 0.866 cut-offs are
        // sin 30° and sin 60°. When the two points coincide the tiny root keeps the division
        // finite, ratio is 0, and the result is 0.
        double ratio = (y1 - y2) / sqrt(((x2 - x1) * (x2 - x1)) + ((y2 - y1) * (y2 - y1)));
        // On screen the indices run clockwise: 0 right, 1 down-right, 2 down, 3 down-left, 4 left,
        // 5 up-left, 6 up, 7 up-right. For example, (0,0) to (10,-10) gives ratio 0.707 and index
        // 7.
        if (x2 >= x1) {
            if (ratio >= -0.5d && ratio <= 0.5d) {
                return 0;
            }
            if (ratio > 0.5d && ratio <= 0.866d) {
                return 7;
            }
            if (ratio > 0.866d && ratio <= 1.0d) {
                return 6;
            }
            if (ratio >= -0.866d && ratio < -0.5d) {
                return 1;
            }
            if (ratio >= -1.0d && ratio < -0.866d) {
                return 2;
            }
            return 0;
        } else if (x2 < x1) {
            if (ratio >= -0.5d && ratio <= 0.5d) {
                return 4;
            }
            if (ratio > 0.5d && ratio <= 0.866d) {
                return 5;
            }
            if (ratio >= -0.866d && ratio < -0.5d) {
                return 3;
            }
            if (ratio < -0.866d) {
                return 2;
            }
            if (ratio > 0.866d) {
                return 6;
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * 判断矩形区域是否与176x208的屏幕区域相交
     * @param x 矩形左上角X
     * @param y 矩形左上角Y
     * @param width 矩形宽度
     * @param height 矩形高度
     * @param screenWidth 未使用
     * @param screenHeight 未使用
     * @param offsetX 未使用
     * @param offsetY 未使用
     * @return 是否至少部分在屏幕内
     */
    public static boolean isOnScreen(int x, int y, int width, int height, int screenWidth, int screenHeight, int offsetX, int offsetY) {
        // Bounds are inclusive, so a rectangle whose right edge lies exactly at x 0 still counts
        // as visible.
        return x + width >= 0 && x <= 176 && y <= 208 && y + height >= 0;
    }

    /**
     * 绘制图像文本（用于显示数字）
     * @param g 图形上下文
     * @param text 要显示的文本
     * @param fontImage 字体图像
     * @param x 起始X坐标
     * @param y 起始Y坐标
     */
    public static void drawImageText(Graphics g, String text, Image fontImage, int x, int y) {
        int glyph = 0;
        int charHeight = fontImage.getHeight();
        // Each glyph cell is one tenth of the image width; '/', '+' and '*' share cell 10, '-',
        // ':' and '#' share cell 11, and other characters use their offset from '0'.
        int glyphWidth = fontImage.getWidth() / 10;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '/' || text.charAt(i) == '+' || text.charAt(i) == '*') {
                glyph = 10;
            } else if (text.charAt(i) == '-' || text.charAt(i) == ':' || text.charAt(i) == '#') {
                glyph = 11;
            } else {
                glyph = text.charAt(i) - '0';
            }
            g.setClip((i * glyphWidth) + x, y, glyphWidth, charHeight);
            // The clip exposes only slot i while the whole strip is shifted left by the glyph
            // index: for "25" with width 8, the second character draws the image at x-32 so
            // columns 40–47 fall in the 8–15 slot. The clip is left on the last slot.
            g.drawImage(fontImage, ((i - glyph) * glyphWidth) + x, y, 0);
        }
    }

    /**
     * 绘制标记（两个同心圆，颜色和半径由类型决定）
     * @param g 图形上下文
     * @param markerType 标记类型
     * @param x 标记中心X
     * @param y 标记中心Y
     */
    public static void drawMarker(Graphics g, int markerType, int x, int y) {
        switch (markerType) {
            case 1:
                g.setColor(217, 220, 91);
                // The radius grows by 2 per type, from 24 for type 1 to 60 for type 19; the second
                // circle one pixel larger thickens the ring. Unknown types draw nothing and leave
                // the colour unchanged.
                drawCircle(g, x, y, 22 + (markerType << 1));
                drawCircle(g, x, y, (22 + (markerType << 1)) + 1);
                return;
            case 2:
                g.setColor(150, 209, 30);
                break;
            case 3:
                g.setColor(152, 104, 193);
                break;
            case 4:
                g.setColor(211, 160, 48);
                break;
            case 5:
                g.setColor(195, 88, 88);
                break;
            case 6:
                g.setColor(70, 158, 158);
                break;
            case 7:
                g.setColor(181, 99, 152);
                break;
            case 8:
                g.setColor(86, 111, 186);
                break;
            case 9:
                g.setColor(101, 163, 206);
                break;
            case 10:
                g.setColor(188, 206, 116);
                break;
            case 11:
                g.setColor(200, 130, 123);
                break;
            case 12:
                g.setColor(131, 200, 123);
                break;
            case 13:
                g.setColor(182, 123, 200);
                break;
            case 14:
                g.setColor(200, 181, 123);
                break;
            case 15:
                g.setColor(101, 151, 221);
                break;
            case 16:
                g.setColor(112, 190, 170);
                break;
            case 17:
                g.setColor(200, 140, 123);
                break;
            case 18:
                g.setColor(119, 108, 199);
                break;
            case 19:
                g.setColor(139, 195, 120);
                break;
            default:
                return;
        }
        drawCircle(g, x, y, 22 + (markerType << 1));
        drawCircle(g, x, y, (22 + (markerType << 1)) + 1);
    }

    /**
     * 绘制圆（辅助方法）
     */
    private static void drawCircle(Graphics g, int x, int y, int radius) {
        // drawArc takes the bounding box, so the box starts radius pixels up and left of the
        // centre and is twice the radius wide and high.
        g.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
    }
}
