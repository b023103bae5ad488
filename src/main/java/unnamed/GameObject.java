package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏对象接口，定义游戏核心生命周期和事件处理方法
 */
public interface GameObject {
    /**
     * 开始游戏
     */
    void start();

    /**
     * 检查游戏是否胜利
     * @return 游戏是否胜利
     */
    boolean isWon();

    /**
     * 停止游戏
     */
    void stop();

    /**
     * 设置游戏关卡
     * @param level 关卡编号
     */
    void setLevel(int level);

    /**
     * 切换为闯关模式（命运试炼，记录成绩）
     * @param mode 未使用
     */
    void setRecordMode(int mode);

    /**
     * 游戏帧更新（每帧调用）
     */
    void update();

    /**
     * 绘制游戏画面
     * @param g 图形上下文
     */
    void paint(Graphics g);

    /**
     * 绘制覆盖层
     * @param g 图形上下文
     */
    void paintOverlay(Graphics g);

    /**
     * 处理按键按下事件
     * @param keyCode 按键代码
     */
    void onKeyPressed(int keyCode);

    /**
     * 处理触摸屏按下事件
     * @param x 触点X坐标
     * @param y 触点Y坐标
     */
    void onPointerPressed(int x, int y);

    /**
     * 处理触摸屏拖动事件
     * @param x 触点X坐标
     * @param y 触点Y坐标
     */
    void onPointerDragged(int x, int y);

    /**
     * 处理按键释放事件
     */
    void onKeyReleased();
}
