/*
 * Runs the scripted walkthrough that plays before level 1. A rounded speech box grows open and
 * shows a long message one page at a time; once the last page is dismissed, the player plays a
 * step whose goal must be met before the next message appears. One set of fields (stage,
 * remaining, typing, boxHidden, message) is shared by two parallel scripts, and
 * UiConfig.evolutionPath picks which script runs. paint animates the box and draws either the
 * current page or a one-line goal prompt. onKey pages through text, arms step counters and counts
 * confirm presses; both onKey and update test step goals, and on success they queue the next
 * message, may spawn objects into PetGameScreen's static lists, and reset the box.
 */
package game.pet;

import javax.microedition.lcdui.Graphics;

import unnamed.MathUtil;

/**
 * One instance drives one run of the walkthrough. The constructor must run before paint, update or
 * onKey, because it sets the first message and paint reads that field without a null check.
 */
public final class Tutorial {

    /**
     * Index of the current step. It only grows, by one per goal met. It tops out at 6 on the
     * evolutionPath 1 script and at 5 on the other, and in both cases that last step calls
     * startLevel.
     */
    private int stage = 0;
    /**
     * Step counter. In step 0 it holds confirm presses left, which onKey sets to 10. In step 1
     * onKey sets it first and paint then overwrites it every frame with a list size. It starts at
     * 0, but stage 0's "remaining <= 0" test cannot fire early: that test only runs once typing is
     * false, and onKey sets remaining to 10 in the same call that clears typing.
     */
    private int remaining = 0; 
    /**
     * True while the speech box owns the screen and confirm keys page through text. False once the
     * last page is dismissed and the step's goal is being played.
     */
    public boolean typing = true;
    /**
     * Text not yet shown. Each accepted page press cuts charsPerBox characters off the front, so
     * the field always begins with the visible page.
     */
    private String message = null;
    /**
     * Rows that fit a 73-pixel text area, using integer division; for example, a lineHeight of 14
     * gives 5 rows. Computed once at construction, so later changes to UiConfig are not picked up.
     * lineHeight must be between 1 and 73 to keep this positive.
     */
    private int linesPerPage = 73 / UiConfig.lineHeight; //每页多少行
    /**
     * Characters per row in 115 pixels; for example, a charWidth of 12 gives 9. charWidth must be
     * between 1 and 115, since a zero result would leave paint's row loop never shortening its
     * text.
     */
    private int charsPerLine = 115 / UiConfig.charWidth; //每行多少个字
    /**
     * Page size in characters; with the 5 rows and 9 characters above this is 45. Both paging in
     * onKey and cutting in paint use it, so they agree on where each page ends.
     */
    private int charsPerBox = linesPerPage * charsPerLine;
    /**
     * The player's pet. Its activeEvent, branches and growth ratio serve as step goals, and paint
     * gives it mood 2 while the box is shown.
     */
    private Tree pet;
    private PetGameScreen scene;
    /**
     * Latches when pet.activeEvent is first seen non-null. Together with targetGone it detects one
     * full appear-then-clear cycle of that event.
     */
    private boolean sawTarget = false; //是否看到过目标
    /**
     * Latches once activeEvent is null again after sawTarget. The environment step ends on it, and
     * both flags stay set until a step clears them.
     */
    private boolean targetGone = false; //目标是否已消失
    /**
     * Current box width in pixels during the grow animation. It restarts from 20 whenever a new
     * message is queued.
     */
    private int boxWidth = 20;
    /**
     * True until the box reaches full width. While true, text and the tail are not drawn, onKey
     * ignores every key, and update skips all goal checks.
     */
    private boolean boxHidden = true;
    private int boxX = 14;
    /**
     * 176 - 14 - 7 = 155, so the fully open box spans x 14 to 169. Text is centred at x 88.
     */
    private int boxMaxWidth = 176 - boxX - 7;
    private int boxY = 52;
    /**
     * With the top at 52, the box bottom lies at y 132, which is where the tail starts.
     */
    private int boxHeight = 80;
    /**
     * Time of the last accepted paging press; it is 0 until the first one. While typing, confirm
     * presses within 300 ms of it are ignored.
     */
    private long lastKeyTime; // 上一次按键时间

    /**
     * Sets the scene's phase to 1, then clears StageManager's lists and disables it before the
     * first message is queued. Since typing and boxHidden both start true, the first paint begins
     * the grow animation.
     */
    public Tutorial(PetGameScreen scene, Tree pet) {
        this.scene = scene;
        this.pet = pet;
        this.scene.phase = 1;
        StageManager.clearLists();
        StageManager.INSTANCE.setEnabled(false);
        message = "下面，我们开始新的旅途吧！在这个世界中，我会以独特的移动方式漫游着，主人你只需要按动你手机里的“确定”键或“5”键，就能根据你的意志改变我的移动方向，现在，先来个热身，请主人用你的意志操控我10次吧~";
    }

    /**
     * Draws nothing at all while PetGameScreen.introPlaying is set, and this class sets that flag
     * on every step advance. Otherwise it draws the growing box and its current page while typing,
     * or a goal prompt afterwards.
     */
    public final void paint(Graphics g) {
        if (PetGameScreen.introPlaying) {
            return;
        }

        if (typing) {
            int tempColor = g.getColor();
            g.setColor(13822463); // 框颜色

            // 对话框宽度增长
            boxWidth += 11; // 调节速度
            // Each typing frame adds 11 px. Starting from 20 it takes 13 calls to open: after 12
            // calls the width is 152, still short of 155, and the 13th gives 163, which is
            // clamped. The animation speed therefore follows the paint rate, and text appears on
            // that same 13th frame.
            if (boxWidth >= boxMaxWidth) {
                boxWidth = boxMaxWidth;
                boxHidden = false; // 允许打字
            }

            // 对话框下方的三角形
            int x1 = boxX + (boxMaxWidth >> 2);
            // The tail hangs from the box's left half. x1 = 14 + (155 >> 2) = 52 and x2 = 52 + 38
            // = 90, both at y 132, with the apex at (93, 150).
            int y1 = boxY + boxHeight;
            int y2 = y1;
            int x2 = x1 + (boxMaxWidth >> 2);
            int y3 = y1 + 18;
            int x3 = x2 + 3;

            // The tail is only drawn once the box is at full width.
            if (!(boxHidden)) {
                g.fillTriangle(x1, y1, x2, y2, x3, y3);
            }

            g.setColor(13822463);
            // 框
            g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 30, 30);  // 距离左边14
            g.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 30, 30);

            // Set on every frame the box is drawn, including while it is still growing.
            pet.setMood(2);

            // Restores the colour found on entry. When text follows, the colour is switched to
            // black and left that way after return.
            g.setColor(tempColor);
            if (!(boxHidden)) {

                g.setColor(0x000000);  // 字体颜色
                g.setFont(UiConfig.font); //设置字体

                String line;

                // 截取足够长的, 按charsPerBox来截取
                if (message.length() <= charsPerBox) {
                    // At most one page is taken from message. The rest waits until onKey cuts this
                    // page off.
                    line = new String(message);
                } else {
                    line = new String(message.substring(0, charsPerBox));
                }

                // 逐行显示 按charsPerLine来截取
                int i = 0;
                // Each full row is drawn top-anchored at 52 + i * lineHeight and then removed. A
                // 45-character page with 9 per row draws rows i = 0 to 3, leaving exactly 9
                // characters, which is not more than 9, so the loop stops with i = 4.
                while (line.length() > charsPerLine) {
                    g.drawString(line.substring(0, charsPerLine), 88, 52 + i * UiConfig.lineHeight, Graphics.HCENTER | Graphics.TOP);
                    line = line.substring(charsPerLine);
                    i++;
                }

                // The last row is bottom-anchored at 52 + (i + 1) * lineHeight, the bottom edge of
                // slot i, so it lines up with the top-anchored rows. In the example above it lands
                // at 52 + 5 * 14 = 122. A message no longer than one row stays at i = 0.
                g.drawString(line, 88, 52 + (i + 1) * UiConfig.lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
            }
            // While typing, no goal prompt is drawn.
            return;
        }
        // Once dialogue is dismissed, one white line is drawn centred at y 13 for the current
        // stage. Here evolutionPath 0 gets the five-prompt set and any other value the six-prompt
        // set. A stage with no case, meaning the final one, draws nothing.
        if (UiConfig.evolutionPath == 0) {
            int tempColor = g.getColor();
            switch (stage) {
                case 0: {
                    // 绘制按键剩余次数提示
                    g.setColor(0xffffff);
                    g.drawString("按键剩余" + remaining, 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor);
                    break;
                }
                case 1: {
                    // 绘制当前演示吸收能量的提示
                    int tempColor1 = g.getColor();
                    g.setColor(0xffffff);
                    g.drawString("演示吸收能量" + remaining, 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor1);

                    // Refreshed after drawing, so the number on screen is one frame old. On the
                    // first frame it shows onKey's 10, and from then on the count of
                    // PetGameScreen.bullets. The goal checks treat zero as done.
                    remaining = PetGameScreen.bullets.size();
                    break;
                }
                case 2: {
                    g.setColor(0xffffff);
                    g.drawString("寻找红色宝物", 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor);
                    break;
                }
                case 3: {
                    // 绘制碰撞目标的提示
                    g.setColor(0xffffff);
                    g.drawString("寻找敌人，碰撞消灭它", 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor);
                    break;
                }
                case 4: {
                    g.setColor(0xffffff);
                    g.drawString("和场景碰撞，感受场景作用", 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor);
                    break;
                }
            }
        } else {
            int tempColor = g.getColor();
            switch (stage) {
                case 0: {
                    // 绘制按键剩余次数提示
                    g.setColor(0xffffff);
                    g.drawString("按键剩余" + remaining, 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor);
                    break;
                }
                case 1: {
                    // 绘制剩余花朵数量的提示
                    int tempColor1 = g.getColor();
                    g.setColor(0xffffff);
                    g.drawString("花剩余" + remaining, 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor1);

                    // Same one-frame lag, counting PetGameScreen.flowers. onKey arms it with 3 and
                    // three flowers are spawned, so the first frame already matches.
                    remaining = PetGameScreen.flowers.size();
                    break;
                }
                case 2: {
                    g.setColor(0xffffff);
                    g.drawString("寻找红色道具", 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor);
                    break;
                }
                case 3: {
                    g.setColor(0xffffff);
                    g.drawString("碰撞生命之树，充满生命值", 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor);
                    break;
                }
                case 4: {
                    g.setColor(0xffffff);
                    g.drawString("寻找小怪，碰撞杀死它", 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor);
                    break;
                }
                case 5: {
                    g.setColor(0xffffff);
                    g.drawString("和场景碰撞，感受场景作用", 88, 13, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(tempColor);
                    break;
                }
            }
        }
    }

    /**
     * On each call, first tracks pet.activeEvent for an appear-then-clear cycle. Then, only when
     * the box is fully open and dialogue is dismissed, it tests the current step's goal and, on
     * success, queues the next step.
     */
    public final void update() {
        // 检测目标是否出现
        if (pet.activeEvent != null && !sawTarget) {
            sawTarget = true;
        }
        // 检测是否消失
        if (!targetGone && sawTarget && pet.activeEvent == null) {
            targetGone = true;
        }

        // 窗口缩放完毕,且还未进入等待键盘状态
        if (!boxHidden && !typing) {
            // evolutionPath 1 runs the seven-step script (stages 0–6) here. Any other value runs
            // the six-step script, which mirrors onKey's evolutionPath 0 branch. Goals can be met
            // from either method, whichever runs first.
            if (UiConfig.evolutionPath == 1) {
                switch (stage) {
                    case 0: {
                        typing = false;
                        // This repeats onKey's step 0 test. On success each step follows the same
                        // pattern: set introPlaying, bump stage, set typing and boxHidden, and
                        // reset the width to 20. paint then draws nothing until introPlaying is
                        // cleared, after which the box grows again with the new message.
                        if (remaining <= 0) {
                            remaining = 0;
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "怎么样？是不是很简单，「共存」之路的进化需要寻找这个世界的能量泉源——“命运之花”，并涉取它们的能量， “命运之花”广布于富饶的心灵世界的每个角落，主人，快带我去寻找几朵“命运之花”吧！";
                            //创建3个“命运之花”
                            Placement flower1 = new Placement(PetAssets.getFateFlowerSprite(), Tree.posX - 100, Tree.posY - 100);
                            Placement flower2 = new Placement(PetAssets.getFateFlowerSprite(), Tree.posX - 50, Tree.posY - 50);
                            Placement flower3 = new Placement(PetAssets.getFateFlowerSprite(), Tree.posX + 80, Tree.posY + 40);
                            // The three flowers sit at offsets (-100, -100), (-50, -50) and (+80,
                            // +40) from Tree.posX/posY. paint turns their count into remaining.
                            PetGameScreen.flowers.addElement(flower1);
                            PetGameScreen.flowers.addElement(flower2);
                            PetGameScreen.flowers.addElement(flower3);
                        }
                        break;
                    }
                    case 1: {
                        typing = false;
                        // Step 1 ends when paint's flower count has dropped to zero.
                        if (remaining <= 0) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;



                            //打印消息
                            message = "哈哈，好强大的能量啊！在心灵的世界中，常常能碰到很多神奇的宝物，只要得到它们我就能获得强大的新能力，主人啊~~我很想要这些宝物呀，快带我去找一个吧";
                            // Four kind-1 items are placed 88 px away on each diagonal around the
                            // pet, and Tree.water is then set to 100.
                            Stage tool1 = Stage.create(1, Tree.posX + 88, Tree.posY - 88);
                            PetGameScreen.items.addElement(tool1);
                            Stage tool2 = Stage.create(1, Tree.posX + 88, Tree.posY + 88);
                            PetGameScreen.items.addElement(tool2);
                            Stage tool3 = Stage.create(1, Tree.posX - 88, Tree.posY - 88);
                            PetGameScreen.items.addElement(tool3);
                            Stage tool4 = Stage.create(1, Tree.posX - 88, Tree.posY + 88);
                            PetGameScreen.items.addElement(tool4);

                            // 充能能量设为100
                            Tree.water = 100;

                        }
                        break;
                    }
                    case 2: {
                        typing = false;
                        // Step 2 ends once the pet holds at least one branch. The other items are
                        // then cleared from PetGameScreen.items.
                        if (pet.branches.size() >= 1) {
                            PetGameScreen.items.removeAllElements();

                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "哇，这一招真厉害，我的力量有限，一次最多只能带三个啊，主人，那边出现了一个“命运之树”，“命运之树”是永恒的象征，拥有着无穷无尽的能量，在心灵的世界中非常稀有，我真是个幸运的孩子，主人，我要“命运之树”";

                            // Clears the activeEvent latches here, so step 5's targetGone test
                            // counts only cycles that start after this point.
                            sawTarget = false;
                            targetGone = false;

                            //创建树
                            ElapsedTimer fateTree = new ElapsedTimer(5, PetAssets.getTreeSprite(), Tree.posX - 80, Tree.posY - 50);
                            // Adds a tree built with 5 and the tree sprite at offset (-80, -50),
                            // then sets Tree.hostTicks to 1.
                            PetGameScreen.fateTrees.addElement(fateTree);
                            Tree.hostTicks = 1;

                        }
                        break;
                    }
                    case 3: {
                        typing = false;
                        // Step 3 needs both a growth ratio of at least 1.0 and a non-null
                        // Tree.host.
                        if ((pet.getGrowthRatio() >= 1.0) && (Tree.host != null)) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "在涉取“命运之花”和“命运之树”强大的能量时，很容易会吸引到其它掠食者的注意而遭到攻击，在遇到一些碍事的小不点时就直接把他们撞成小粒子吧，不过，小粒子对重视能量均衡的「共存」没有什么用处，看，主人，那边就有个凶狠的小不点，撞他撞他~~";

                            Creature creature;
                            // The third argument comes from MathUtil.randomBetween. starType is
                            // rounded down to a multiple of 3, and the two bounds are that value
                            // plus 6 and plus 8, each taken mod 12. For example, starType 4 gives
                            // 3, so the bounds are 9 and 11; starType 7 gives 6, so 12 % 12 = 0
                            // and 14 % 12 = 2.
                            creature = Creature.create(1, 1, MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 6) % 12, (UiConfig.starType / 3 * 3 + 8) % 12));
                            // Sight range 15, placed at offset (+88, -50) from the pet.
                            creature.sightRange = 15;
                            creature.body.setPosition(Tree.posX + 88, Tree.posY - 50);
                            PetGameScreen.creatures.addElement(creature);
                        }
                        break;
                    }
                    case 4: {
                        typing = false;
                        // Step 4 ends when PetGameScreen.creatures is empty, whichever creatures
                        // it held.
                        if (PetGameScreen.creatures.size() <= 0) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "心灵世界是一个变幻莫测的世界，常常会碰到一些拥有意想不到的效果的环境，如会把宠物吸走的“对流层”，有的环境甚至带有伤害效果，但如果能掌握好这些环境，就能帮助我更好地掌握好这个世界，主人，带我去亲身感受一下这些环境吧";

                            // One kind-1 hazard at offset (-160, -88).
                            Hazard hazard = Hazard.create(1, Tree.posX - 160, Tree.posY - 88);
                            PetGameScreen.hazards.addElement(hazard);
                        }
                        break;
                    }
                    case 5: {
                        typing = false;
                        // Step 5 ends once activeEvent has appeared and cleared since step 2 reset
                        // the latches.
                        if (targetGone) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "主人，现在你大概了解了这个世界了吧，在这个世界的每一个新的角落里都会有独特的新宝物和新环境，所以在进入新的世界前，我都会帮忙主人你更好地了解它们，下面，我们的旅程正式开始";

                            sawTarget = false;
                            targetGone = false;
                        }
                        break;
                    }
                    // The last step has no goal. The first call after its final page is dismissed
                    // loads level 1.
                    case 6: {
                        typing = false;
                        System.out.println("开始第一关");
                        startLevel();
                    }

                }
            } else {
                // Script for evolutionPath values other than 1. Its steps and spawns match onKey's
                // evolutionPath 0 branch one for one.
                switch (stage) {
                    case 0: {
                        typing = false;
                        if (remaining <= 0) {
                            remaining = 0;
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            message = "怎么样？是不是很简单，「天择」之路的进化需要通过吸取这个世界中的“命运能量”来进行，只要这些小不点出现在我的视线范围内，我就能自动把它们吸收干净";
                            // Instead of flowers, this script spawns a particle ring at the pet's
                            // position.
                            Particle.spawnRing(10, Tree.posX, Tree.posY, 0);
                        }
                        break;
                    }
                    case 1: {
                        typing = false;
                        // For evolutionPath 0, paint keeps remaining equal to
                        // PetGameScreen.bullets.size(), so this ends once that list is empty.
                        if (remaining <= 0) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;



                            //打印消息
                            message = "哈哈，好强大的能量啊！在心灵的世界中，常常能碰到很多神奇的宝物，只要得到它们我就能获得强大的新能力，主人啊~~我很想要这些宝物呀，快带我去找一个吧！";
                            Stage tool1 = Stage.create(1, Tree.posX + 88, Tree.posY - 88);
                            PetGameScreen.items.addElement(tool1);
                            Stage tool2 = Stage.create(1, Tree.posX + 88, Tree.posY + 88);
                            PetGameScreen.items.addElement(tool2);
                            Stage tool3 = Stage.create(1, Tree.posX - 88, Tree.posY - 88);
                            PetGameScreen.items.addElement(tool3);
                            Stage tool4 = Stage.create(1, Tree.posX - 88, Tree.posY + 88);
                            PetGameScreen.items.addElement(tool4);

                            // 充能能量设为100
                            Tree.water = 100;

                        }
                        break;
                    }
                    case 2: {
                        typing = false;
                        // Same branch goal as in the other script. The creature is created the
                        // same way as above, with the same starType-based bounds.
                        if (pet.branches.size() >= 1) {
                            PetGameScreen.items.removeAllElements();

                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "哇，这一招真厉害，我的力量有限，一次最多只能带三个，主人主人，你看，那边出现了一个敌人，碰撞它就能让这个敌人释放出自己的命运能量，我仿佛已经看到一堆强大的“命运能量”了，主人，快帮忙我消灭它吧";

                            Creature creature;
                            creature = Creature.create(1, 1, MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 6) % 12, (UiConfig.starType / 3 * 3 + 8) % 12));
                            creature.sightRange = 15;
                            creature.body.setPosition(Tree.posX + 88, Tree.posY - 50);
                            PetGameScreen.creatures.addElement(creature);
                        }
                        break;
                    }
                    case 3: {
                        typing = false;
                        // Creature list empty: queue the collision explanation and spawn a hazard
                        // at (-160, -88).
                        if (PetGameScreen.creatures.size() <= 0) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "两个宠物碰撞互相碰撞会让双方都损失掉相同的能量，通常能量较弱的一方能量会被完全释放，所以，我们应该尽量避免和过于强大的敌人进行碰撞而选择较弱小的猎物，敌人的等级一般可以在它们身周的光环里可以看出";
                            Hazard hazard = Hazard.create(1, Tree.posX - 160, Tree.posY - 88);
                            PetGameScreen.hazards.addElement(hazard);
                        }
                        break;
                    }
                    case 4: {
                        typing = false;
                        // There is no latch reset earlier in this script, so any appear-then-clear
                        // cycle since construction satisfies this.
                        if (targetGone) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "主人，现在你大概了解了这个世界了吧，在这个世界的每一个新的角落里都会有独特的新宝物和新环境，所以在进入新的世界前，我都会帮忙主人你更好地了解它们，下面，我们的旅程正式开始";

                            sawTarget = false;
                            targetGone = false;
                        }
                        break;
                    }
                    // Last step: loads level 1, then falls through to the empty default.
                    case 5: {
                        typing = false;
                        System.out.println("开始第一关");
                        startLevel();
                    }
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Ignores every key while the box is still growing. While typing, only -5 or '5' does
     * anything; after dialogue, any key reruns the current step's goal check, and only those two
     * keys count in step 0.
     */
    public final void onKey(int keyCode) {
        if (boxHidden) {
            return;
        }
        if (UiConfig.evolutionPath == 0) {
            System.out.println("天择");
            if (typing) { // 在等待状态下
                System.out.println("天择" + typing + " " + stage);
                if (keyCode == -5 || keyCode == '5') { // 按确定键或5键
                    System.out.println("state:" + stage);

                    // 按键冷却
                    if (System.currentTimeMillis() - lastKeyTime < 300) {
                        System.out.println("按键冷却中");
                        if (lastKeyTime == 0) {
                            lastKeyTime = System.currentTimeMillis();
                        }
                        return;
                    } else {
                        lastKeyTime = System.currentTimeMillis();
                    }

                    // A message longer than one page loses its first page and stays in typing. A
                    // 100-character message with 45-character pages goes 100 → 55 → 10, so the
                    // third accepted press ends typing.
                    if (message.length() > charsPerBox) {
                        message = message.substring(charsPerBox);
                        return;
                    } else {
                        typing = false;// 退出等待态
                    }

                    // 根据进阶段数决定初始化
                    switch (stage) {
                        case 0:
                            remaining = 10;
                            break;
                        case 1:
                            remaining = 10;
                            break;
                    }
                }
            } else {// 在进阶段数中
                // Reached by any key once dialogue is dismissed, so a key press can complete a
                // step in the same way update does.
                switch (stage) {
                    case 0: {
                        typing = false;// 退出等待态
                        if (keyCode == -5 || keyCode == '5') { // 按确定键或5键
                            // 这个阶段的进阶要求
                            remaining--;
                        }
                        // There is no cooldown on counted presses: ten quick confirm presses all
                        // count, and step 0 completes inside the tenth call.
                        if (remaining <= 0) {
                            remaining = 0;
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;

                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            message = "怎么样？是不是很简单，「天择」之路的进化需要通过吸取这个世界中的“命运能量”来进行，只要这些小不点出现在我的视线范围内，我就能自动把它们吸收干净";
                            Particle.spawnRing(10, Tree.posX, Tree.posY, 0);
                        }
                        break;
                    }
                    case 1: {
                        typing = false;
                        if (remaining <= 0) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;



                            //打印消息
                            message = "哈哈，好强大的能量啊！在心灵的世界中，常常能碰到很多神奇的宝物，只要得到它们我就能获得强大的新能力，主人啊~~我很想要这些宝物呀，快带我去找一个吧！";
                            // Same four diagonal items and water reset as in update's matching
                            // step.
                            Stage tool1 = Stage.create(1, Tree.posX + 88, Tree.posY - 88);
                            PetGameScreen.items.addElement(tool1);
                            Stage tool2 = Stage.create(1, Tree.posX + 88, Tree.posY + 88);
                            PetGameScreen.items.addElement(tool2);
                            Stage tool3 = Stage.create(1, Tree.posX - 88, Tree.posY - 88);
                            PetGameScreen.items.addElement(tool3);
                            Stage tool4 = Stage.create(1, Tree.posX - 88, Tree.posY + 88);
                            PetGameScreen.items.addElement(tool4);

                            // 充能能量设为100
                            Tree.water = 100;

                        }
                        break;
                    }
                    case 2: {
                        typing = false;
                        // The goal and spawn match update's step 2 for this script.
                        if (pet.branches.size() >= 1) {
                            PetGameScreen.items.removeAllElements();

                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "哇，这一招真厉害，我的力量有限，一次最多只能带三个，主人主人，你看，那边出现了一个敌人，碰撞它就能让这个敌人释放出自己的命运能量，我仿佛已经看到一堆强大的“命运能量”了，主人，快帮忙我消灭它吧";

                            Creature creature;
                            // Same creature and bounds as in update: starType 4 gives 9 and 11.
                            creature = Creature.create(1, 1, MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 6) % 12, (UiConfig.starType / 3 * 3 + 8) % 12));
                            creature.sightRange = 15;
                            creature.body.setPosition(Tree.posX + 88, Tree.posY - 50);
                            PetGameScreen.creatures.addElement(creature);
                        }
                        break;
                    }
                    case 3: {
                        typing = false;
                        // Creature list empty: move to the hazard step.
                        if (PetGameScreen.creatures.size() <= 0) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "两个宠物碰撞互相碰撞会让双方都损失掉相同的能量，通常能量较弱的一方能量会被完全释放，所以，我们应该尽量避免和过于强大的敌人进行碰撞而选择较弱小的猎物，敌人的等级一般可以在它们身周的光环里可以看出";
                            Hazard hazard = Hazard.create(1, Tree.posX - 160, Tree.posY - 88);
                            PetGameScreen.hazards.addElement(hazard);
                        }
                        break;
                    }
                    case 4: {
                        typing = false;
                        // Ends on targetGone, then clears both latches.
                        if (targetGone) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "主人，现在你大概了解了这个世界了吧，在这个世界的每一个新的角落里都会有独特的新宝物和新环境，所以在进入新的世界前，我都会帮忙主人你更好地了解它们，下面，我们的旅程正式开始";

                            sawTarget = false;
                            targetGone = false;
                        }
                        break;
                    }
                    // Loads level 1 and falls through to the empty default.
                    case 5: {
                        typing = false;
                        System.out.println("开始第一关");
                        startLevel();
                    }
                    default:
                        break;
                }
            }

            // 共存作战模式
        } else {
            // Script for evolutionPath values other than 0. Its steps mirror update's
            // evolutionPath 1 branch.
            System.out.println("共存");
            if (typing) { // 在等待状态下
                System.out.println("共存" + typing);
                if (keyCode == -5 || keyCode == '5') { // 按确定键或5键
                    System.out.println("state:" + stage);

                    // 按键冷却
                    if (System.currentTimeMillis() - lastKeyTime < 300) {
                        System.out.println("按键冷却中");
                        if (lastKeyTime == 0) {
                            lastKeyTime = System.currentTimeMillis();
                        }
                        return;
                    } else {
                        lastKeyTime = System.currentTimeMillis();
                    }

                    if (message.length() > charsPerBox) {
                        message = message.substring(charsPerBox);
                        return;
                    } else {
                        typing = false;// 退出等待态
                    }

                    // 根据进阶段数决定初始化
                    switch (stage) {
                        case 0:
                            remaining = 10;
                            break;
                        case 1:
                            // Step 1 needs 3, matching the three flowers spawned when step 0
                            // completed. paint keeps it in line with PetGameScreen.flowers.size().
                            remaining = 3;
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                    }
                }
            } else {// 在进阶段数中
                switch (stage) {
                    case 0: {
                        typing = false;// 退出等待态
                        if (keyCode == -5 || keyCode == '5') { // 按确定键或5键
                            // 这个阶段的进阶要求
                            remaining--;
                        }
                        // Ten counted presses end step 0 here and spawn the three flowers.
                        if (remaining <= 0) {
                            remaining = 0;
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;

                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            message = "怎么样？是不是很简单，「共存」之路的进化需要寻找这个世界的能量泉源——“命运之花”，并涉取它们的能量， “命运之花”广布于富饶的心灵世界的每个角落，主人，快带我去寻找几朵“命运之花”吧！";
                            //创建3个“命运之花”
                            Placement flower1 = new Placement(PetAssets.getFateFlowerSprite(), Tree.posX - 100, Tree.posY - 100);
                            Placement flower2 = new Placement(PetAssets.getFateFlowerSprite(), Tree.posX - 50, Tree.posY - 50);
                            Placement flower3 = new Placement(PetAssets.getFateFlowerSprite(), Tree.posX + 80, Tree.posY + 40);
                            PetGameScreen.flowers.addElement(flower1);
                            PetGameScreen.flowers.addElement(flower2);
                            PetGameScreen.flowers.addElement(flower3);
                        }
                        break;
                    }
                    case 1: {
                        typing = false;
                        // Ends once the flower count reaches zero.
                        if (remaining <= 0) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "哈哈，好强大的能量啊！在心灵的世界中，常常能碰到很多神奇的宝物，只要得到它们我就能获得强大的新能力，主人啊~~我很想要这些宝物呀，快带我去找一个吧";
                            Stage tool1 = Stage.create(1, Tree.posX + 88, Tree.posY - 88);
                            PetGameScreen.items.addElement(tool1);
                            Stage tool2 = Stage.create(1, Tree.posX + 88, Tree.posY + 88);
                            PetGameScreen.items.addElement(tool2);
                            Stage tool3 = Stage.create(1, Tree.posX - 88, Tree.posY - 88);
                            PetGameScreen.items.addElement(tool3);
                            Stage tool4 = Stage.create(1, Tree.posX - 88, Tree.posY + 88);
                            PetGameScreen.items.addElement(tool4);

                            // 充能能量设为100
                            Tree.water = 100;

                        }
                        break;
                    }
                    case 2: {
                        typing = false;
                        // One branch held: clear the items, reset the latches and add the tree.
                        if (pet.branches.size() >= 1) {
                            PetGameScreen.items.removeAllElements();

                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "哇，这一招真厉害，我的力量有限，一次最多只能带三个啊，主人，那边出现了一个“命运之树”，“命运之树”是永恒的象征，拥有着无穷无尽的能量，在心灵的世界中非常稀有，我真是个幸运的孩子，主人，我要“命运之树”";

                            sawTarget = false;
                            targetGone = false;

                            //创建树
                            ElapsedTimer fateTree = new ElapsedTimer(5, PetAssets.getTreeSprite(), Tree.posX - 80, Tree.posY - 50);
                            PetGameScreen.fateTrees.addElement(fateTree);
                            Tree.hostTicks = 1;

                        }
                        break;
                    }
                    case 3: {
                        typing = false;
                        // Needs full growth and a host, as in update.
                        if ((pet.getGrowthRatio() >= 1.0) && (Tree.host != null)) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "在涉取“命运之花”和“命运之树”强大的能量时，很容易会吸引到其它掠食者的注意而遭到攻击，在遇到一些碍事的小不点时就直接把他们撞成小粒子吧，不过，小粒子对重视能量均衡的「共存」没有什么用处，看，主人，那边就有个凶狠的小不点，撞他撞他~~";

                            Creature creature;
                            // Creature bounds as above; for example, starType 7 gives 0 and 2.
                            creature = Creature.create(1, 1, MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 6) % 12, (UiConfig.starType / 3 * 3 + 8) % 12));
                            creature.sightRange = 15;
                            creature.body.setPosition(Tree.posX + 88, Tree.posY - 50);
                            PetGameScreen.creatures.addElement(creature);
                        }
                        break;
                    }
                    case 4: {
                        typing = false;
                        // Creature list empty: spawn the hazard.
                        if (PetGameScreen.creatures.size() <= 0) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "心灵世界是一个变幻莫测的世界，常常会碰到一些拥有意想不到的效果的环境，如会把宠物吸走的“对流层”，有的环境甚至带有伤害效果，但如果能掌握好这些环境，就能帮助我更好地掌握好这个世界，主人，带我去亲身感受一下这些环境吧";

                            Hazard hazard = Hazard.create(1, Tree.posX - 160, Tree.posY - 88);
                            PetGameScreen.hazards.addElement(hazard);
                        }
                        break;
                    }
                    case 5: {
                        typing = false;
                        // Ends on a full activeEvent cycle after step 2's reset.
                        if (targetGone) {
                            System.out.println("达成！！！");
                            PetGameScreen.introPlaying = true;
                            stage++;
                            // 打字框消失，为下次做准备
                            typing = true;
                            boxHidden = true;
                            boxWidth = 20;

                            //打印消息
                            message = "主人，现在你大概了解了这个世界了吧，在这个世界的每一个新的角落里都会有独特的新宝物和新环境，所以在进入新的世界前，我都会帮忙主人你更好地了解它们，下面，我们的旅程正式开始";

                            sawTarget = false;
                            targetGone = false;
                        }
                        break;
                    }
                    // Final step: loads level 1.
                    case 6: {
                        typing = false;
                        System.out.println("开始第一关");
                        startLevel();
                    }
                }
            }

        }
    }

    /**
     * Records level 1 through a new SaveData and sets Tree.level to 1 before the scene loads it.
     * It then unpauses PetGameScreen, switches map view on and sets GameCanvas.scrolling.
     */
    private void startLevel() {
        SaveData saveData = new SaveData();
        saveData.saveLevel(1);
        Tree.level = 1;
        scene.loadLevel(1);
        PetGameScreen.paused = false;
        PetGameScreen.mapView = true;
        GameCanvas.scrolling = true;
    }


}
