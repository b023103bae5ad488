/*
 * Runs the pet's story dialog. It shows a speech box that widens over several paints, then pages
 * of fixed narration, a choice between two growth paths, and a run of two-option questions whose
 * answers add to nine scores, plus a closing sequence for level 10. startLevel reads the saved
 * name, scores and answered level and sets a step counter. keyPressed counts that step down on the
 * confirm key and moves to the next phase when it reaches zero, while paint picks the text to show
 * from the same flags and step. Each key that advances closes the box and resets the shared grow
 * width, so drawBox reopens it and keys are ignored until it is fully open. When a level's
 * questions run out, the scores are saved and a result text is picked at random.
 */
package game.pet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MathUtil;

/**
 * 剧情对话框类
 */
public final class PetDialog {
    /**
     * 属性标志位
     */
    public boolean choiceShown;
    /**
     * Set once 1 or 2 is pressed on the path choice; until then keyPressed returns before any
     * question handling.
     */
    public boolean chosen;
    /**
     * Set after a path choice only while PetGameScreen.inTutorial is true; the next confirm clears
     * it and hands control back.
     */
    public boolean pathShown;
    /**
     * Set when the narration step reaches zero after the path choice; only then do keys 1 and 2
     * add to the scores.
     */
    public boolean questionsDone;
    /**
     * 是否为 "非新玩家"
     */
    public boolean notNewPlayer = true;
    /**
     * 对话进度/场景关卡 ( step & level )
     */
    private int step = 0;
    /**
     * Level 10 selects the closing sequence in paint and keyPressed; level 0 selects first-level
     * texts and turns the tutorial on in finishDialog.
     */
    private int level = 0;
    /**
     * 对话框行控制
     */
    private int linesPerPage = 65 / UiConfig.lineHeight;
    /**
     * Integer division, so a partial line or character is dropped; text is cut every charsPerLine
     * characters.
     */
    private int charsPerLine = 132 / UiConfig.charWidth;
    /**
     * Reset at the start of each draw, then grown one line at a time while the text needs more
     * room.
     */
    private int charCapacity = linesPerPage * charsPerLine;
    /**
     * 对话框内容: 题目 / 选项AB
     */
    private TextBuffer question;
    /**
     * Position in the current level's question file; advanceQuestion increments it before each
     * read.
     */
    private int questionIndex = 0;
    // 命运密码
    private String fatePassword;
    /**
     * AB选项分数记录 / 初始最新关卡
     */
    private short[] scores = new short[9];
    /**
     * True once this level's questions were already answered or have just run out; paint then
     * shows question.texts[0] alone.
     */
    private boolean answered;
    /**
     * Highest level whose answers were saved, or -1 when none are stored, which makes startLevel
     * treat the player as new.
     */
    private short answerLevel;
    /**
     * Pixels the box and text are shifted upward so long texts fit; recomputed on every draw.
     */
    public int scrollOffset = 0;
    /**
     * 帮助图片
     */
    private Image helpImage = null;
    /**
     * Markers drawn beside the two options in drawQuestion; finishDialog drops all three sprites.
     */
    private Sprite optionButtonA;
    private Sprite optionButtonB;
    private Sprite continueButton;
    /**
     * 结局文字 / 剧情文字
     */
    private String resultText = null;
    private String openingText = null;
    /**
     * 尺寸 & 定位
     */
    private int marginLeft = 14;
    /**
     * With marginLeft 14 this is 176 - 14 - 7 = 155, the width the box grows to.
     */
    private int maxBoxWidth = 176 - marginLeft - 7;
    private int boxY = 77;
    private int boxHeight = 80;
    private int textX = 29;
    private int textY = boxY + 6;
    /**
     * Set by drawQuestion to the question's line count plus one; option B's marker is drawn that
     * many lines below option A's.
     */
    int questionLines;
    /**
     * 对话框展开宽度 / 是否仍在展开
     */
    private static int boxGrowWidth = 20;
    /**
     * True until boxGrowWidth reaches maxBoxWidth; while true, no text is drawn and keyPressed
     * ignores every key.
     */
    private boolean boxClosed = true;

    /**
     * 初始化对话框
     * @param level 对话关卡
     */
    public final void startLevel(int level) {
        // Loads the pet name only when a name record exists; otherwise UiConfig.petName keeps its
        // value.
        SaveData save = new SaveData();
        if (save.getRecordCount(save.nameKey) != 0) {
            UiConfig.petName = save.loadName();
        }
        //对话进度记录
        if (save.getRecordCount(save.answerKey) == 0) {
            for (int i = 0; i < this.scores.length; i++) {
                this.scores[i] = 0;
            }
            this.answerLevel = -1;
        } else {
            // The score array and the answered level come from two separate loadAnswers calls.
            this.scores = save.loadAnswers().answers;
            this.answerLevel = save.loadAnswers().score;
            // findBestIndex picks one of nine result texts (1 to 9); any other value leaves
            // resultText unchanged.
            int bestIndex = save.findBestIndex();
            switch (bestIndex) {
                case 1:
                    this.resultText = "主人，根据你上面的选择，你是一个非常有原则的人，非常严格地要求自己和别人，并不断改进自己追求极致的完美，拥有着不容易和别人妥协性格，我想主人你如果能好好地充实一下自己的感情世界，就能升华到更完美的境界哦";
                    break;
                case 2:
                    this.resultText = "主人，根据你上面的选择，可以看出你是个很喜欢帮助他人的人，因为盼望获得别人的爱和希望与别人建立良好的关系，你常常甘愿迁就他人，甚至会把自己也忽略到了，其实，我想主人你也是很强的哦，很多时候更应该相信一下自己的呀";
                    break;
                case 3:
                    this.resultText = "主人，根据你上面的选择，你是一个很乐于接受挑战的人，拥在很强的争胜欲望，会把自己的价值与成就连成一线，全心全意去追求一个目标，动力十足的你，相信天下没有不可能的事这个道理，不过虽然如此，主人你有时可得注意休息哦";
                    break;
                case 4:
                    this.resultText = "主人，根据你上面的选择，你是一个拥有独特个性的人，有一点点忧郁、有一点点唏嘘，喜欢浪漫却又我行我素，总之一个艺术家可能会拥有的特质，都很容易在你的身上找得到，当然，我倒是觉得主人你有时应该尝试多听取一下别人的意见";
                    break;
                case 5:
                    this.resultText = "主人，根据你上面的选择，你是一个学识丰富而又喜欢思考分析的人，虽然可能你不善表达内心的感受，但是冷静的思维方式更能让你在抽离情感的情况下，更客观地冷眼看这个世界，当然，如果主人你的行动力能更强一点的话你的成就会更高";
                    break;
                case 6:
                    this.resultText = "主人，根据你上面的选择，可以看出你是一个安分守纪的人，做事小心谨慎而又安于现状，喜欢群体生活但又不希望受人注视，你不会轻易地相信他人，但在为别人做事时，又会尽心尽力地完成，其实我觉得保持乐观的态度可能对主人你更有帮助";
                    break;
                case 7:
                    this.resultText = "主人，根据你上面的选择，可以看出主人你是一个乐观豁达的人，凡事都会讲求新鲜感，常常走在时尚的前沿，但另一方面，你又不善于承受压力，所以，我觉得主人你最好能学会不沉迷于一些玩意或兴趣哦，毕竟你还是要顾及自己的身体及其他事情的啊";
                    break;
                case 8:
                    this.resultText = "主人，根据你上面的选择，显示出主人你是一个具有领导特质的人，拥有正义感和强大的实力，不喜欢依靠他人，并对权力情有独钟，是一个做大事的人才，当然，虽然你拥有强大的行动力是件好事，但也得注意要运用在正确的地方才行哦";
                    break;
                case 9:
                    this.resultText = "主人，根据你上面的选择，你是个个性随和的人，与世无争，渴望人人能和平共处，你的理解能力很强，可以很轻松地和别人配合工作，是一个很好的支持者，不过我觉得主人你的性格上有点优柔寡断，有时你能更有主见一点的话，或许会更开心";
            }
        }
        // A new player gets step 3 for three intro pages counted down by keyPressed; others get
        // one narration page.
        if (this.answerLevel == -1) {
            this.notNewPlayer = false;
            this.step = 3;
        } else {
            this.step = 1;
        }
        for (int i = 0; i < scores.length; i++) {
            System.out.println("人格分数:" + scores[i]);
        }
        this.choiceShown = false;
        this.chosen = false;
        this.pathShown = false;
        this.questionsDone = false;

        try {
            // On failure the trace is printed and helpImage stays null.
            this.helpImage = Image.createImage("/help/xixing_xingling.png");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        this.answered = false;
        this.questionIndex = 0;
        this.optionButtonA = new Sprite("/menu/press1.sprite", "/menu/press1.png");
        this.optionButtonB = new Sprite("/menu/press2.sprite", "/menu/press2.png");
        this.continueButton = new Sprite("/menu/press5.sprite", "/menu/press5.png");
        // Level 10 overrides the step to 5 for the five closing pages; paint checks level 10
        // before the new-player branch.
        if (level == 10) {
            this.step = 5;
        }
        this.level = level;
    }

    /**
     * 加载选择题
     */
    private void loadQuestion(int level, int index) {
        // A level already answered skips its questions and ends the dialog at once.
        if (this.answerLevel >= level) {
            this.answered = true;
            finishDialog();
            System.out.println("answerLevel:" + this.answerLevel);
            return;
        }
        // A null result means index is at or past the file's question count, so the level is
        // complete.
        this.question = readQuestion("/question/" + level + ".question", index);
        if (this.question == null) {
            // Records this level as answered and saves the current scores with it before resetting
            // them.
            this.answerLevel = (short) level;

            SaveData save = new SaveData();
            save.saveAnswers(this.scores, this.answerLevel);
            for (int i = 0; i < this.scores.length; i++) {
                this.scores[i] = 0;
            }
            // Reloads the scores just saved, replacing the zeroed array.
            this.scores = save.loadAnswers().answers;
            for (int i = 0; i < 9; i++) {
                System.out.println(scores[i]);
            }
            this.answered = true;

            boolean hasWritten = false;
            short[] prob = new short[10];
            // prob holds the result index chosen for each level, slot by level number, with -1 for
            // none yet.
            if (save.getRecordCount(save.testResultKey) == 0) {
                for (int i = 0; i < prob.length; i++) {
                    prob[i] = -1;
                }
            } else {
                prob = save.loadTestResult();
            }

            int randomList;
            // Keeps drawing until the value matches no stored entry, so no two levels get the same
            // result text.
            do {
                hasWritten = false;
                randomList = MathUtil.randomBetween(0, 17);
                for (int i = 0; i < prob.length; i++) {
                    if (randomList != prob[i]) continue;
                    hasWritten = true;
                    break;
                }
            } while (hasWritten);
            // Stores the pick under this level, so level must be below prob's length of 10.
            prob[level] = (short) randomList;
            save.saveTestResult(prob);
            // The result text replaces the question; since answered is true, paint shows it
            // through texts[0].
            this.question = readEntry("/testResults/" + UiConfig.starType + ".testResults", randomList);
            return;
        }
    }

    /**
     * Level 0 ending starts the tutorial; every ending sets introPlaying, which makes paint return
     * before touching the sprites nulled here.
     */
    private void finishDialog() {
        if (this.level == 0) {
            PetGameScreen.inTutorial = true;
        }
        PetGameScreen.mapView = false;
        PetGameScreen.introPlaying = true;
        this.optionButtonA = null;
        this.optionButtonB = null;
        this.continueButton = null;
        this.helpImage = null;
    }

    /**
     * 加载下一问题
     */
    private void advanceQuestion() {
        // Once answered, further answer keys load nothing.
        if (this.answered) return;
        ++this.questionIndex;
        loadQuestion(this.level, this.questionIndex);
    }

    /**
     * 从文件中读取对话文字
     * @param filename 文件名
     * @param index 索引
     * @return 对话文字
     */
    private TextBuffer readEntry(String filename, int index) {
        // The file is a plain sequence of UTF strings; the first index strings are read and
        // discarded. For example, index 2 returns the third string.
        InputStream t_ins = this.getClass().getResourceAsStream(filename);
        DataInputStream t_dis = new DataInputStream(t_ins);
        TextBuffer t_entry = new TextBuffer();
        try {
            for (int i = 0; i < index; ++i) {
                t_dis.readUTF();
            }
            t_entry.texts[0] = t_dis.readUTF();
            // Only texts[0] is meaningful; texts[1] is null and both score indexes are 0.
            t_entry.bytes[0] = 0;
            t_entry.texts[1] = null;
            t_entry.bytes[1] = 0;
        } catch (Exception e0) {
        } finally {
            try {
                t_dis.close();
                t_ins.close();
                System.gc();
            } catch (Exception ee) {
            }
        }

        return t_entry;
    }

    /**
     * Stores the string in openingText and returns a fresh buffer that is not filled; callers use
     * the field.
     */
    private TextBuffer readOpeningText(String filename, int index) {
        InputStream t_ins = this.getClass().getResourceAsStream(filename);
        DataInputStream t_dis = new DataInputStream(t_ins);
        TextBuffer t_entry = new TextBuffer();
        try {
            for (int i = 0; i < index; ++i) {
                t_dis.readUTF();
            }
            this.openingText = t_dis.readUTF();
        } catch (Exception e0) {
        } finally {
            try {
                t_dis.close();
                t_ins.close();
                System.gc();
            } catch (Exception ee) {
            }
        }

        return t_entry;
    }

    /**
     * File layout: one byte with the question count, then per question a UTF text, a score byte, a
     * UTF text and a score byte.
     */
    private TextBuffer readQuestion(String filename, int index) {
        InputStream t_ins = this.getClass().getResourceAsStream(filename);
        DataInputStream t_dis = new DataInputStream(t_ins);
        TextBuffer t_entry = new TextBuffer();
        try {
            // The count is read as a signed byte.
            int t_numberofQuestions = t_dis.readByte();
            if (index >= t_numberofQuestions) {
                System.out.println("已经没有题目！！！");
                // Returning inside try still runs the finally block, so the streams are closed.
                return null;
            }
            for (int i = 0; i < index; ++i) {
                t_dis.readUTF();
                t_dis.readByte();
                t_dis.readUTF();
                t_dis.readByte();
            }
            t_entry.texts[0] = t_dis.readUTF();
            // Score bytes are 1-based indexes into scores; keyPressed subtracts 1 before
            // incrementing.
            t_entry.bytes[0] = t_dis.readByte();
            t_entry.texts[1] = t_dis.readUTF();
            t_entry.bytes[1] = t_dis.readByte();
        } catch (Exception e0) {
        } finally {
            try {
                t_dis.close();
                t_ins.close();
                System.gc();
            } catch (Exception ee) {
            }
        }

        return t_entry;
    }


    public final void paint(Graphics g) {
        // Clip is reset to the full 176 × 208 area before any drawing.
        g.setClip(0, 0, 176, 208);

        if (PetGameScreen.introPlaying) return;

        // Centers the continue button on the first character column: textX minus half the image
        // width plus half a character.
        int continueX = textX - (this.continueButton.getImage().getWidth() >> 1) + (UiConfig.charWidth >>> 1);
        int continueY = textY + (UiConfig.lineHeight >> 1);
        // Closing pages count down from 5 to 1. Steps 5 and 4 split resultText at character 60, so
        // it must be set and at least 60 characters long.
        if (this.level == 10) {
            if (this.step == 5) {
                drawWrappedText(g, this.resultText.substring(0, 60));
            } else if (this.step == 4) {
                drawWrappedText(g, this.resultText.substring(60));
            } else if (this.step == 3) {
                // Step 2 embeds the fate password that keyPressed creates on reaching step 2.
                drawWrappedText(g, "现在，我们终于来到了心灵世界之颠了，这一路来感谢主人你的照顾，根据约定，我现在必须要回到命运之母的怀抱去参加我的成年仪式了，");
            } else if (this.step == 2) {
                drawWrappedText(g, "主人，我们还会再见面的，请你记住我的命运密码" + this.fatePassword + ",");
            } else {
                drawWrappedText(g, "它将能延续我们之间的联系，我会在新旅途的起点等待你哦");
            }
            this.continueButton.draw(g, continueX, continueY - this.scrollOffset);
            this.continueButton.update();
            return;
        }
        // Intro pages for a new player: step 3 greets, step 2 asks for a name, step 1 follows the
        // name entry.
        if (!this.notNewPlayer) {
            if (this.step == 3) {
                drawWrappedText(g, "你好，我的主人，我是以你的心灵作为营养而衍生出来的心灵宠物，从现在开始，我将会伴随着主人你，一起接受命运旅途的考验，请多多指教");
            }
            if (this.step == 2) {
                drawWrappedText(g, "首先，请主人先赐予我一个名字吧");
            }
            if (this.step == 1) {
                drawWrappedText(g, "谢谢主人，这个名字太棒了，下面，我们先相互了解一下吧");
            }
            this.continueButton.draw(g, continueX, continueY - this.scrollOffset);
            this.continueButton.update();
            return;
        }
        if (this.answered) {
            drawWrappedText(g, this.question.texts[0]);
        } else {
            // Path choice shown and not yet picked: question holds the two path descriptions set
            // in keyPressed.
            if (this.choiceShown && !this.chosen) {
                drawQuestion(g);
                return;
            }
            if (this.pathShown) {
                if (UiConfig.evolutionPath == 0) {
                    drawWrappedText(g, "主人你现在为我选择的是「天择」之路，根据“物竞天择”的原则，我需要通过追猎其它的宠物，并获取他们的“命运能量”才能获得成长");
                } else {
                    drawWrappedText(g, "主人你现在为我选择的是「共存」之路，在这成长的旅途中，我需要寻找这个世界的能量泉源——“命运之花”和“命运之树”，并涉取它们的能量才能获得成长");
                }
                this.continueButton.draw(g, continueX, continueY - this.scrollOffset);
                this.continueButton.update();
                return;
            }
            // Narration before the questions, shown on steps 2 and 1; a level already answered
            // skips it and ends the dialog instead.
            if (!this.questionsDone && this.chosen) {
                if (this.answerLevel < this.level) {
                    if (this.level == 0) {
                        if (this.step == 2) {
                            drawWrappedText(g, "现在，让我先聆听一下主人你的心声吧，这样，我的身心就能更好地和主人你的思想溶合在一起，从而能按照主人你真实的内心世界而成长起来");
                        } else {
                            drawWrappedText(g, "下面，请主人你按照自己的直觉表达一下你自己的真实想法吧");
                        }
                    } else {
                        if (this.step == 2) {
                            drawWrappedText(g, "谢谢主人，我已经开始适应新的习性了，下面，我需要和主人你进行一轮新的精神交流，这次精神交流将会是我成长之路的一个关键过程，");
                        } else {
                            drawWrappedText(g, "请主人你按照自己的直觉表达一下你自己的真实想法吧");
                        }
                    }
                    this.continueButton.draw(g, continueX, continueY - this.scrollOffset);
                    this.continueButton.update();
                    return;
                }
                finishDialog();
                PetGameScreen.introPlaying = false;
                return;
            }
            if (this.choiceShown && this.chosen) {
                drawQuestion(g);
                return;
            } else if (this.level == 0) {
                drawWrappedText(g, "我在这个心灵世界里，可以选择「天择」或「共存」这两种不同的习性，而我选择哪一种习性将会由主人你来决定");
            } else {
                // Opening texts are stored 12 per level, indexed by starType. For example, level 2
                // and starType 3 read entry 3 + 12 = 15.
                readOpeningText("/help/opening.str", (0 + UiConfig.starType) + (this.level - 1) * 12);
                drawWrappedText(g, this.openingText);
            }
        }
        this.continueButton.draw(g, continueX, continueY - this.scrollOffset);
        this.continueButton.update();
    }

    /**
     * Sizes the box and scroll for the text, draws the box, and draws the text only once the box
     * is fully open.
     */
    private void drawWrappedText(Graphics g, String text) {
        g.setFont(UiConfig.font);
        this.charCapacity = this.linesPerPage * this.charsPerLine;
        this.scrollOffset = 0;
        // Each pass adds one line of capacity and raises the box by lineHeight; it stops after the
        // offset passes boxY - lineHeight.
        while (text.length() >= this.charCapacity) {
            if (this.scrollOffset > this.boxY - UiConfig.lineHeight) break;
            this.charCapacity += this.charsPerLine;
            this.scrollOffset += UiConfig.lineHeight;
        }
        // Gives back 30 pixels of any offset above 30, so long texts rise a little less than their
        // extra lines.
        if (this.scrollOffset > 30) {
            this.scrollOffset -= 30;
        }
        drawBox(g);
        if (this.boxClosed) {
            return;
        }
        g.setColor(0);
        int line = 0;
        // Breaks strictly every charsPerLine characters with no word wrapping; anchor 20 is
        // Graphics.TOP | Graphics.LEFT.
        while (text.length() > this.charsPerLine) {
            g.drawString(text.substring(0, this.charsPerLine), this.textX, this.textY - this.scrollOffset + line * UiConfig.lineHeight, 20);
            text = text.substring(this.charsPerLine);
            ++line;
        }
        g.drawString(text, this.textX, this.textY - this.scrollOffset + line * UiConfig.lineHeight, 20);
    }

    private void drawQuestion(Graphics g) {
        this.charCapacity = this.linesPerPage * this.charsPerLine;
        this.scrollOffset = 0;
        // Line counts are estimated by integer division; the +2 below covers the partial last line
        // of each text.
        int questionLength = this.question.texts[0].length() / this.charsPerLine;
        int choiceLength = this.question.texts[1].length() / this.charsPerLine;
        while ((questionLength + choiceLength + 2) * this.charsPerLine >= this.charCapacity) {
            if (this.scrollOffset > this.boxY - UiConfig.lineHeight) break;
            this.charCapacity += this.charsPerLine;
            this.scrollOffset += UiConfig.lineHeight;
        }
        if (this.scrollOffset > 30) {
            this.scrollOffset -= 30;
        }
        drawBox(g);
        if (this.boxClosed) {
            return;
        }
        if (this.question != null && !this.answered) {
            g.setFont(UiConfig.font);
            String drawnChoice = null;
            if (!this.chosen) {
                // Before a pick the image's top half is drawn just above the box, and after a pick
                // its bottom half.
                g.drawRegion(this.helpImage, 0, 0, this.helpImage.getWidth(), this.helpImage.getHeight() / 2, 0, this.marginLeft, this.boxY - this.scrollOffset - this.helpImage.getHeight() / 2, 0);
            } else {
                g.drawRegion(this.helpImage, 0, this.helpImage.getHeight() / 2, this.helpImage.getWidth(), this.helpImage.getHeight() / 2, 0, this.marginLeft, this.boxY - this.scrollOffset - this.helpImage.getHeight() / 2, 0);
            }
            g.setColor(0);
            String drawnText = new String(this.question.texts[0]);
            int line = 0;
            while (drawnText.length() > this.charsPerLine) {
                g.drawString(drawnText.substring(0, this.charsPerLine), this.textX, this.textY - this.scrollOffset + line * UiConfig.lineHeight, 20);
                drawnText = drawnText.substring(this.charsPerLine);
                ++line;
            }
            g.drawString(drawnText, this.textX, this.textY - this.scrollOffset + line * UiConfig.lineHeight, 20);
            drawnChoice = new String(this.question.texts[1]);
            // The choice text continues from the next line, and questionLines records where it
            // starts, so marker B lines up with it.
            this.questionLines = ++line;
            int optionX = this.textX - (this.optionButtonA.getImage().getWidth() >> 1) + (UiConfig.charWidth >>> 1);
            int optionY = this.textY + (UiConfig.lineHeight >> 1) - this.scrollOffset;
            this.optionButtonA.draw(g, optionX, optionY);
            this.optionButtonB.draw(g, optionX, optionY + UiConfig.lineHeight * this.questionLines);
            this.optionButtonA.update();
            this.optionButtonB.update();
            while (drawnChoice.length() > this.charsPerLine) {
                g.drawString(drawnChoice.substring(0, this.charsPerLine), this.textX, this.textY - this.scrollOffset + line * UiConfig.lineHeight, 20);
                drawnChoice = drawnChoice.substring(this.charsPerLine);
                ++line;
            }
            g.drawString(drawnChoice, this.textX, this.textY - this.scrollOffset + line * UiConfig.lineHeight, 20);
            return;
        }
    }

    private void drawBox(Graphics g) {
        int oldColor = g.getColor();
        g.setColor(13822463);
        boxGrowWidth += 11;
        if (boxGrowWidth >= this.maxBoxWidth) {
            boxGrowWidth = this.maxBoxWidth;
            this.boxClosed = false;
        }
        // With maxBoxWidth 155 the tail runs from 14 + 38 = 52 to 90, tipping at 93, 18 pixels
        // below the box bottom.
        int leftArrowEnd = this.marginLeft + (this.maxBoxWidth >> 2);
        int rightArrowStart = leftArrowEnd + (this.maxBoxWidth >> 2);
        int frameBottom = this.boxY + this.boxHeight;
        int x1 = leftArrowEnd;
        int x2 = rightArrowStart;
        int x3 = rightArrowStart + 3;
        int y1 = frameBottom;
        int y2 = frameBottom;
        int y3 = frameBottom + 18;
        // The tail is drawn only once the box is fully open.
        if (!this.boxClosed) {
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
        }
        g.setColor(13822463);
        // The top rises by scrollOffset and the height grows by the same amount, so the bottom
        // stays at 77 + 80 + 10 = 167.
        g.fillRoundRect(this.marginLeft, this.boxY - this.scrollOffset, boxGrowWidth, this.boxHeight + this.scrollOffset + 10, 30, 30);
        g.drawRoundRect(this.marginLeft, this.boxY - this.scrollOffset, boxGrowWidth, this.boxHeight + this.scrollOffset + 10, 30, 30);
        g.setColor(oldColor);
    }

    public final void keyPressed(int keyCode) {
        // No key has effect until the box has finished opening.
        if (this.boxClosed) {
            return;
        }

        // 数字键5或确认键
        if (keyCode == 53 || keyCode == -5) {
            // Each confirm counts the closing pages down. At step 2 the password joins a two-digit
            // random number, the best index and a three-digit random number.
            if (this.level == 10) {
                --this.step;
                if (this.step == 2) {
                    SaveData save = new SaveData();
                    this.fatePassword = "" + MathUtil.randomBetween(10, 99) + save.findBestIndex() + MathUtil.randomBetween(100, 999);
                }
                // At step 0 the step is put back to 1 and the dialog hands over to the menu
                // screen.
                if (this.step == 0) {
                    ++this.step;
                    finishDialog();
                    GameMenu.setScreen(-5, -1);
                    return;
                }
                this.boxClosed = true;
                boxGrowWidth = 20;
                return;
            }
            // Returning player: confirms count down the narration, and at zero the path choice is
            // built from two fixed descriptions.
            if (this.notNewPlayer) {
                if (!this.choiceShown) {
                    --this.step;
                    if (this.step == 0) {
                        this.choiceShown = true;
                        this.question = new TextBuffer();
                        if (this.level == 0) {
                            this.question.texts[0] = "天择:勇敢的「天择」拥有原始而野性的习性，需要在不停的竞争的环境中才能获得成长";
                            this.question.texts[1] = "共存:可爱的「共存」崇尚和平的生活方式，需要依靠智慧去适应环境而获得成长";
                        } else {
                            this.question.texts[0] = "勇敢的「天择」拥有原始而野性的习性，需要通过吞食“命运能量”才能获得成长";
                            this.question.texts[1] = "可爱的「共存」崇尚和平的生活方式，需要寻找“命运之花”和“命运之树”来涉取能量";
                        }

                    }
                    this.boxClosed = true;
                    boxGrowWidth = 20;
                    return;
                }
            } else {
                // New player: step 1 opens the name form with an empty field, and step 0 turns
                // this into a returning player with one page left.
                --this.step;
                if (this.step == 1) {
                    Main.profileForm.nameField.setString("");
                    Main.profileForm.setStep(0);
                    Main.display.setCurrent(Main.profileForm);
                }
                if (this.step == 0) {
                    this.notNewPlayer = true;
                    this.step = 1;
                }
                GameCanvas.instance.setFullScreenMode(true);
                this.boxClosed = true;
                boxGrowWidth = 20;
                return;
            }
        }
        // Keys 49 and 50 are MIDP KEY_NUM1 and KEY_NUM2, picking path 0 or 1.
        if (this.notNewPlayer && this.choiceShown && !this.chosen) {
            if (keyCode == 49 || keyCode == 50) {
                this.chosen = true;
                this.questionsDone = false;
                if (keyCode == 49) {
                    UiConfig.evolutionPath = 0;
                } else if (keyCode == 50) {
                    UiConfig.evolutionPath = 1;
                }
                // Outside the tutorial the stage objects are spawned and the dialog hands over at
                // once; in the tutorial the chosen path is explained first.
                if (!PetGameScreen.inTutorial) {
                    StageManager.INSTANCE.spawnObjects();
                    PetGameScreen.introPlaying = true;
                } else {
                    this.pathShown = true;
                }
                // Two narration pages follow the path choice before the questions.
                this.step = 2;
                this.boxClosed = true;
                boxGrowWidth = 20;
                return;
            }
        }
        if (!this.chosen) {
            return;
        }
        if (keyCode == 53 || keyCode == -5) {
            if (this.pathShown) {
                this.pathShown = false;
                PetGameScreen.introPlaying = true;
                this.boxClosed = true;
                boxGrowWidth = 20;
                return;
            }
        }
        // Once the questions are finished, only confirm responds, and it ends the dialog.
        if (this.answered) {
            if (keyCode != 53 && keyCode != -5) {
                return;
            }
            finishDialog();
        }
        // Each confirm here loads question 0, so the first question is ready when the step hits
        // zero; an already answered level ends the dialog instead.
        if ((keyCode == 53 || keyCode == -5) && !this.questionsDone) {
            --this.step;
            if (this.step == 0) {
                this.questionsDone = true;
            }
            this.boxClosed = true;
            boxGrowWidth = 20;
            loadQuestion(this.level, 0);
            return;
        }
        if (this.notNewPlayer && this.choiceShown && this.chosen && !this.pathShown) {
            if (this.questionsDone) {
                if (keyCode == 49) {
                    // For example, a score byte of 3 on option A increments scores[2] before the
                    // next question loads.
                    int n = this.question.bytes[0] - 1;
                    ++this.scores[n];
                    this.boxClosed = true;
                    boxGrowWidth = 20;
                    advanceQuestion();
                    return;
                }
                if (keyCode == 50) {
                    int n = this.question.bytes[1] - 1;
                    ++this.scores[n];
                    this.boxClosed = true;
                    boxGrowWidth = 20;
                    advanceQuestion();
                    return;
                }
            }
        }
    }
}
