/*
 * A 176x208 full-screen intro canvas whose behaviour follows the shared static ProfileForm.step.
 * The run loop does per-step logic about every 100 ms, then repaints synchronously. paint draws
 * into an offscreen buffer and copies it to the screen. Step 6 shows the logo and, after about
 * twenty frames, a sound prompt whose answer sets step 5. Step 5 plays the logo animation and then
 * sets step 1. Steps 1 to 3 type out a prompt and hand over to profileForm on a key press. Step 4
 * stops the loop and shows the menu. start() must be called for any of this to run.
 */
package game.pet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartCanvas
  extends Canvas
  implements Runnable
{
  private Thread thread;
  /**
   * Frame period in milliseconds; a frame that took 30 ms is followed by a 70 ms sleep.
   */
  private int frameDelay = 100;
  /**
   * True once the whole prompt is visible; keyPressed ignores keys while it is false.
   */
  private boolean typed = true;
  private Image buffer;
  private Graphics bufferGraphics;
  private int lineCount;
  private int charsPerLine;
  private int maxChars;
  /**
   * Static prompt set by run for steps 1 to 3; paint reveals its first typedLength characters.
   */
  public static String text = "";
  public int typedLength;
  private Sprite logo = null;
  private Image backdrop;
  private Sprite sprite = null;
  /**
   * Frames spent in step 6, capped at 20, which is roughly two seconds at the default delay.
   */
  private int progress = 0;
  /**
   * Sound answer: -1 before answering, 0 silent, 1 with sound; read in step 4 to start the menu
   * music.
   */
  private int choice = -1;
  
  public StartCanvas()
  {
    // The text box is 65 px tall and 132 px wide. With lineHeight 13 and charWidth 12, this gives
    // 5 rows of 11 characters, so maxChars is 55; partial rows are dropped.
    this.lineCount = 65 / UiConfig.lineHeight;
    this.charsPerLine = (132 / UiConfig.charWidth);
    this.maxChars = (this.lineCount * this.charsPerLine);this.typedLength = 0;
    setFullScreenMode(true);
    this.thread = new Thread(this);
    // Every frame is drawn here first, then copied to the screen in a single drawImage.
    this.buffer = Image.createImage(176, 208);this.bufferGraphics = this.buffer.getGraphics();
    try
    {
      // A load failure is only printed, so the affected fields stay null.
      this.backdrop = Image.createImage("/openBackdrop.png");
      this.logo = new Sprite("/LOGO.sprite", "/LOGO.png");
      new Sprite("/power.sprite", "/power.png");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.bufferGraphics.setFont(UiConfig.font);
  }
  
  public final void paint(Graphics graphics)
  {
    System.out.println("StartCanvas.paint()" + ProfileForm.step);
    setFullScreenMode(true);
    this.bufferGraphics.setColor(255, 255, 255);
    this.bufferGraphics.fillRect(0, 0, 176, 208);
    String typedText;
    if (ProfileForm.step == 6)
    {
      this.bufferGraphics.setColor(0);
      this.bufferGraphics.fillRect(0, 0, 176, 208);
      this.logo.setAction(1);
      this.logo.draw(this.bufferGraphics, 38, 50);
      // The prompt appears only after progress has reached its cap.
      if (this.progress >= 20) {
        GameCanvas.drawSoundPrompt(this.bufferGraphics);
      }
    }
    else if (ProfileForm.step == 5)
    {
      this.bufferGraphics.setColor(0, 0, 0);
      this.bufferGraphics.fillRect(0, 0, 176, 208);
      this.logo.draw(this.bufferGraphics, 0, 0);
      if (this.logo == null) {
        this.logo = new Sprite("/LOGO.sprite", "/LOGO.png");
      }
      // play the logo animation once, then move on to the first question
      this.logo.nextFrame();
      if (this.logo.isFinished())
      {
        ProfileForm.step = 1;
        this.logo = null;
        System.gc();
      }
    }
    else
    {
      // Anchor 3 is HCENTER|VCENTER, which centres the backdrop on the screen midpoint.
      this.bufferGraphics.drawImage(this.backdrop, 88, 104, 3);
      if (ProfileForm.step != 4)
      {
        // typewriter effect: reveal one more character per frame
        if (this.typedLength < text.length())
        {
          this.typed = false;
          this.typedLength += 1;
        }
        else
        {
          this.typed = true;
        }
        typedText = text.substring(0, this.typedLength);
        drawText(this.bufferGraphics, typedText);
      }
      else
      {
        System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
        // Clearing the field ends the run loop after this frame.
        this.thread = null;
        Main.firstLaunch = false;
        Main.showMenu();
        this.backdrop = null;
        this.logo = null;
        if (this.choice == 1)
        {
          UiConfig.sound.play("/mid/menu.mid");
          UiConfig.sound.setVolume(50);
        }
      }
    }
    // Anchor 20 is TOP|LEFT.
    graphics.drawImage(this.buffer, 0, 0, 20);
  }
  
  /**
   * Clips the text to maxChars and splits it into rows of charsPerLine, each centred at x 88 from
   * y 90. With 11 per row, 25 characters give rows of 11, 11 and 3.
   */
  private void drawText(Graphics graphics, String value)
  {
    graphics.setColor(255, 255, 255);
    String line = null;
    if (value.length() <= this.maxChars) {
      line = new String(value);
    } else {
      line = new String(value.substring(0, this.maxChars));
    }
    int row = 0;
    while (line.length() > this.charsPerLine)
    {
      graphics.drawString(line.substring(0, this.charsPerLine), 88, 90 + row * UiConfig.lineHeight, 17);
      line = line.substring(this.charsPerLine);
      row++;
    }
    graphics.drawString(line, 88, 90 + row * UiConfig.lineHeight, 17);
  }
  
  public final void keyPressed(int keyCode)
  {
    if (this.typed) {
      switch (ProfileForm.step)
      {
      case 1: 
        Main.profileForm.setStep(1);
        Main.display.setCurrent(Main.profileForm);
        break;
      case 2: 
        Main.profileForm.setStep(2);
        Main.display.setCurrent(Main.profileForm);
        break;
      case 3: 
        Main.profileForm.setStep(3);
        Main.display.setCurrent(Main.profileForm);
        break;
      case 6: 
        if (this.progress >= 20)
        {
          // Key -7 chooses silent mode by muting the volume; key -6 keeps sound. Both restart the
          // logo action and move to step 5.
          if (keyCode == -7)
          {
            UiConfig.sound.setVolume(0);
            this.choice = 0;
            this.logo.setAction(0);
            ProfileForm.step = 5;
          }
          if (keyCode == -6)
          {
            this.choice = 1;
            this.logo.setAction(0);
            ProfileForm.step = 5;
          }
        }
        break;
      case 4: 
      case 5: 
      default: 
        break;
      }
    }
  }
  
  protected final void pointerPressed(int x, int y)
  {
    // A touch acts as key -5, so in step 6 it matches neither choice and only steps 1 to 3 react.
    keyPressed(-5);
  }
  
  public final void start()
  {
    // A fresh thread is made on each call; run keeps looping while this field is non-null.
    this.thread = new Thread(this);this.thread.start();
  }
  
  public final void run()
  {
    Runtime runtime = Runtime.getRuntime();
    try
    {
      while (this.thread != null)
      {
        long startTime = System.currentTimeMillis();
        
        switch (ProfileForm.step)
        {
        case 1: 
          text = "命运之声在召唤着你，输入你的出生年月日，迎接命运的呼唤吧";
          break;
        case 2: 
          text = "通往命运旅途的通道即将开启，你想用什么样的思想方式迎接这次旅程呢";
          break;
        case 3: 
          text = "现在开始匹配命运能量，首先，你最好能先了解自己，你知道自己的血型是什么吗";
          break;
        case 6: 
          this.progress += 1;
          if (this.progress > 20) {
            this.progress = 20;
          }
          break;
        case 4: 
          System.out.println("StartCanvas.logic()44444444444444444444444");
          // Loaded once and reused on later frames.
          if (this.sprite == null) {
            this.sprite = PetAssets.getExpressionSprite(UiConfig.starType);
          }
          break;
        case 5: 
          break;
        }
        // serviceRepaints waits for paint to finish, so elapsed includes drawing time.
        repaint();
        serviceRepaints();
        long elapsed = System.currentTimeMillis() - startTime;
        // Shifting by 10 converts bytes to KB; the collector is run when under 10 KB is free.
        if (runtime.freeMemory() >> 10 < 10L) {
          System.gc();
        }
        try
        {
          if (elapsed < this.frameDelay) {
            Thread.sleep(this.frameDelay - elapsed);
          }
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
