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
     * 检查游戏是否完成
     * @return 游戏是否完成
     */
    boolean isFinished();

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
     * 设置游戏阶段
     * @param stage 阶段编号
     */
    void setStage(int stage);

    /**
     * 暂停游戏
     */
    void pause();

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
     * 更新游戏状态
     */
    void update();
}
