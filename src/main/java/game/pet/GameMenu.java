/*
 * Draws and drives the title-screen menu and the pause menu, keeping its screen position in the
 * static GameCanvas fields gameState, nextState and subState. The caller sets nextState (setScreen
 * and enterLoading do this), and initState then copies it into gameState, loads the title and
 * dialog images and sets how many entries the cursor wraps over. handleKey moves the cursor, and a
 * confirm press turns the highlighted index into the new subState. The index is saved in
 * lastCursor so that the back keys can restore the highlight. paint redraws the whole screen for
 * the current gameState and subState, and calls initState itself while imgTitle is still null.
 */
package game.pet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.TaskManager;

public final class GameMenu {
	
	/**
	 * List position saved when a confirm press opens a sub-screen; the right soft key and the back
	 * paths copy it back into cursor.
	 */
	private byte lastCursor ;
	
	/**
	 * Highlighted row; on confirm from a list it becomes the subState, so its value doubles as a
	 * screen number. handleKey wraps it within 0..number-1.
	 */
	byte cursor = 0 ;
	
	/**
	 * Entry count the cursor wraps over: set by initState to 9 for the main menu, 6 for the pause
	 * menu, or 4 for the game list in subState 2.
	 */
	private int number = 0 ;
    
    public int counter = 0 ;

	/**
	 * str[0] is the label drawVolume places left of the volume bars.
	 */
	private String[] str = {"音量调节:", "按确认键退出"} ;

	private int off_x ;

	private int off_y ;
	
	private int pane_width;

	private int off_str_y;
	
	private int pane_height;
	
	/**
	 * Holds 0..8; the shown code reads only its length, which must equal menuStr's nine labels
	 * that the cursor indexes.
	 */
	private int[] mainMenu;

	private String[] menuStr ;
	
	/**
	 * Its length sets number and bounds the pause-menu paint loop over pauseStr, so the two arrays
	 * must keep the same size.
	 */
	private int[] gamePauseMenu;
	
	/**
	 * Entry 0 is the back row; confirming it returns to the main menu instead of starting a game.
	 */
	private String[] gameStr;

	private String[] pauseStr ;

	private int row ;

	/**
	 * Characters per help line; drawHelp wraps its text after this many characters.
	 */
	private int colum ;

	/**
	 * Number of lit volume bars, recomputed as the player's volume divided by 25, so a volume of
	 * 75 lights 3 of the 4 bars.
	 */
	private int volume ;
	
	/**
	 * Set together with back by the left soft key in the restart dialog (subState 0); once true,
	 * that dialog stops acting on soft keys.
	 */
	public boolean selected = false ;
	
	public boolean back;
	
	private Image imgTitle;
	
	private Image yesNoImage;
	
	/**
	 * Help page 0..3, wrapping both ways and reset to 0 when help is left.
	 */
	private int hlpPage ;

	private Image lastImage;
	

	public GameMenu() {
		mainMenu = new int[9];
		mainMenu[1] = 1 ;
		mainMenu[2] = 2 ;
		mainMenu[3] = 3 ;
		mainMenu[4] = 4 ;
		mainMenu[5] = 5 ;
		mainMenu[6] = 6 ;
		mainMenu[7] = 7 ;
		mainMenu[8] = 8 ;
		

		menuStr = new String[]{"开 始 游 戏", "继 续 游 戏", "命 运 试 炼",
				"更 多 游 戏", "游 戏 设 置", "删 除 记 录", "关 于 游 戏", "游 戏 帮 助", "退 出 游 戏"};

		gamePauseMenu = new int[6]; 
		gamePauseMenu[0] = 1 ;
		gamePauseMenu[1] = 8 ;
		gamePauseMenu[2] = 9 ;
		gamePauseMenu[3] = 10 ;
		gamePauseMenu[4] = 11 ;
		gamePauseMenu[5] = 7 ;
		
		pauseStr = new String[]{"继 续 游 戏", "场 景 图 鉴", "技 能 图 鉴", "声 音 设 置", "游 戏 帮 助", "回 主 菜 单"} ;
		gameStr = new String[] {" 返    回 ", "试 炼 方 块", "灵 魂 链 接", "生 命 赛 跑"} ;
		
		// Provisional; drawHelp overwrites row from the text length. For example, with a 12-pixel
		// character width, colum = 132 / 12 = 11.
		row = 65 / UiConfig.lineHeight;
		colum = 132 / UiConfig.charWidth;
		volume = 0;
		selected = false;

		imgLeftRight = null;
		lastImage = null;

		cursor = 0;
		number = 0;
	}
	
	/**
	 * Must run after nextState is set and before the first paint, because paint dereferences
	 * imgTitle and yesNoImage. A failed image load is only printed, so the field stays null.
	 */
	protected final void initState() {
		if (imgTitle == null) {
			try {
				imgTitle = Image.createImage("/ui/title.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		if (yesNoImage == null) {
			try {
				yesNoImage = Image.createImage("/ui/yesNo.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Commits the pending state; every state change made through setScreen takes effect here.
		GameCanvas.gameState = GameCanvas.nextState;

		cursor = 0;
								
		pane_width = 50;

		pane_height = 15;

		off_str_y = pane_height - 5;

		switch (GameCanvas.gameState){
		case -5:

			if (GameCanvas.subState == -1 ) {
				// Centres the 50-pixel pane on the 176-pixel screen: (176 - 50) >> 1 = 63.
				off_x = (176 - pane_width) >> 1;
				off_y = 104;
			}
			if (GameCanvas.subState == 2) {
				off_x = (176 - pane_width) >> 1;
				off_y = 104;
			
			}
			
			number = mainMenu.length;
			break;
			
		case -13:
			if (GameCanvas.subState == -1) {
				off_x = (176 - pane_width) >> 1;
				off_y = 115;
			}
			
			number = gamePauseMenu.length;
			break;
		}
		// The game list shows four gameStr rows, so this override replaces the nine-entry count
		// set for subState 2 above.
		if (GameCanvas.subState == 2){
			number = 4;
		}
		
		try {
			Image.createImage("/ui/select.png");
		} catch (Exception ex2) {
			return;
		}
	}
	
	/**
	 * Switches to state 22 and queues state 12 as the next one, loading the bar image only once.
	 */
	static void enterLoading(int timeout) {
		GameCanvas.gameState = 22;
		if (GameCanvas.barImage == null) {
			try {
				GameCanvas.barImage = Image.createImage("/menu/loading.png");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		GameCanvas.nextState = 12;
	}


	/**
	 * Parks gameState at 33 and records the destination; initState later copies nextState into
	 * gameState.
	 */
	static void setScreen(int s, int subState) {

		GameCanvas.gameState = 33;
		GameCanvas.nextState = s;
		GameCanvas.subState = subState;
	}

	protected final void handleKey(int key) {
		switch (GameCanvas.gameState) {
		case -5:
			// Up/down navigation applies only to the main list and the game list, and is skipped
			// while the pointer is held.
			if (GameCanvas.subState == -1 || GameCanvas.subState == 2) {
				if (!GameCanvas.pointerDown) {
					switch (key) {
					case -1: 	//up
					case 50: 
						// Wraps upward, so moving up from row 0 with nine entries lands on row 8.
						cursor -- ;
						if (cursor < 0) {
							cursor = (byte) (number - 1);
						}
						break ;
	
					case -2: 	//down
					case 56:
						cursor++ ;
						if (cursor > number - 1) {
							cursor = 0;
						}
						break;
					default:
						break;	
					}
				}
			}
			if (GameCanvas.subState == 0 && !selected) {
				switch (key) {
				case -7:		//right soft key
				case 22:
					GameCanvas.subState = -1;
					cursor = lastCursor;

					break ;
					
				case -6:		//left soft key
				case 21:
					back = true;
					selected = true;
					break ;
					
				default:
					break;	
				}
				// Returning here keeps the confirm switch below from also handling this key.
				return;
			}
		
			// delete records
			if (GameCanvas.subState == 5) {
				switch (key) {
				case -7:
				case 22: 
					cursor = lastCursor;
					GameCanvas.subState = -1;
					break;
					
				case -6:
				case 21: 
					//清除所有记录
					{
						// Resets the save data: star type cleared if stored, nine answers zeroed
						// with a -1 marker, level 0, name blanked if stored, and ten test results
						// set to -1.
						SaveData sData1 = new SaveData();
						if (sData1.getRecordCount(sData1.starTypeKey) != 0) {
							sData1.saveStarType(-1);
						}
						short[] acArray = new short[9];
						for (int i = 0; i < 9; i++) {
							acArray[i] = 0;
						}
						sData1.saveAnswers(acArray, (short) -1);
						sData1.saveLevel(0);
						Tree.level = 0;
						if (sData1.getRecordCount(sData1.nameKey) != 0) {
							sData1.saveName("");
						}
						short[] trArray = new short[10];
						for (int j = 0; j < trArray.length; j++) {
							trArray[j] = -1;
						}
						sData1.saveTestResult(trArray);
					}
					
					// Teardown runs in this order: images are released, the canvas thread is
					// stopped, the singletons are dropped and assets cleared before the MIDlet is
					// destroyed.
					releaseImages();
					GameCanvas.subState = -1;
					GameCanvas.instance.stopThread();
					GameCanvas.instance = null;
					Main.menuScreen = null;
					PetAssets.clearAll();
					System.gc();
					try {
						Main.instance.destroyApp(false);
					} catch (MIDletStateChangeException ex) {
						ex.printStackTrace();
					}
					Main.instance.notifyDestroyed();
					break ;
				default:
					break;
				}
				return;
			}
			
			// exit confirmation
			if (GameCanvas.subState == 8) {
				switch (key) {
				case -7:
				case 22: 
					cursor = lastCursor;
					GameCanvas.subState = -1;
					break;
					
				case -6:
				case 21: 
					// Confirming exit goes to the subState 9 screen instead of quitting at once.
					GameCanvas.subState = 9 ;
					break;
				default:
					break;
				}
				return;
			}
			
			if (GameCanvas.subState == 9) {
				// Both soft keys end the app, and the left one first calls openWebsite; the
				// finally block makes notifyDestroyed run even if the earlier calls throw.
				if (key == -6) {
					 
					try {
						Main.instance.destroyApp(false);
						Main.instance.openWebsite();
					} catch (Exception e){
						
					} finally {
						Main.instance.notifyDestroyed();
					}
				}
				if (key == -7) {
					 try {
							Main.instance.destroyApp(false);
						} catch (Exception e){
							
						} finally {
							Main.instance.notifyDestroyed();
						}
				}
			}
			
			//help
			if (GameCanvas.subState == 7) {
				switch (key) {
					
				case -7:
					GameCanvas.subState = -1;
					cursor = lastCursor;
					hlpPage = 0;
					break ;
					
				case -4:
				case 5:
				case 54:
					// Forward from page 3 wraps to page 0, and backward from page 0 wraps to page
					// 3.
					hlpPage++ ;
					if (hlpPage > 3) {
						hlpPage = 0 ;
					}
					break;
					
				case -3:
				case 2:
				case 52:
					hlpPage -- ;
					if (hlpPage < 0 ) {
						hlpPage = 3 ;
					}
					break;
					
				default:
					break;	
				}
			}
			
			//volume
			if (GameCanvas.subState == 4) {
				switch (key) {
					
				case -7:
					GameCanvas.subState = -1;
					cursor = lastCursor;
					break ;
					
				case -4:
				case 54:
					if (volume > 4) {
						volume = 4 ;
					}
					
					UiConfig.sound.volumeUp();
					break;
					
				case -3:
				case 52:
					if (volume < 0) {
						volume = 0 ;
					}
					
					UiConfig.sound.volumeDown();
					break;
					
				default:
					break;	
				}
				// Re-reads the player's level after the change so that the drawn bars match it.
				volume = UiConfig.sound.getVolume() / 25;
			}
			
			// about
			if (GameCanvas.subState == 6) {
				switch (key) {
					
				case -7:
					GameCanvas.subState = -1;
					cursor = lastCursor;
					break ;
					
				default:
					break;	
				}
			}
			// A confirm press is -5 or Canvas.KEY_NUM5 (53). From the list, menuStr order maps to
			// subStates: 0 restart, 2 game list, 3 openWebsite and exit, 4 volume, 5 delete, 6
			// about, 7 help, 8 exit.
			switch (key) {
			case -5:
			case 53:
				switch(GameCanvas.subState){
				case -1:
					GameCanvas.subState = cursor ;
					 lastCursor = cursor;	
					 cursor = 0;
					 if (GameCanvas.subState == 2){
						 // Re-enters through initState so that number becomes 4 for the game list.
						 setScreen(-5, 2);
					 }
					 if (GameCanvas.subState == 3){
						try {
							Main.instance.destroyApp(false);
							Main.instance.openWebsite();
						} catch (Exception e){
							
						} finally {
							Main.instance.notifyDestroyed();
						}
					 }
					 break;
					 
				case 5:
					
					setScreen(-5, -1);
					cursor = lastCursor;
					break;
				case 2:
					
					// Row 0 is back; any other row pauses the canvas and picks game cursor - 1, so
					// row 2 selects game 1.
					if (cursor != 0) {
					
					GameCanvas.instance.paused = true;
					
					TaskManager.INSTANCE.selectGame(cursor - 1);
					TaskManager.INSTANCE.setState(3);
					} else {
						GameCanvas.subState = -1;
						cursor = lastCursor;
						number = mainMenu.length;
					}
					break;
				case 8:
					setScreen(-5, -1);
					break;
				}
				break;
			default:
				break;
			}
			break;
			
		case -13:
			
			// Pause-menu navigation uses the same wrap as the main list.
			if ( GameCanvas.subState == -1 && !GameCanvas.pointerDown) {
				switch (key) {
				case -1: 	//up
				case 50: 
					cursor -- ;
					if (cursor < 0) {
						cursor = (byte) (number - 1);
					}
					break ;
					
				case -2: 	//down
				case 56:
					cursor++ ;
					if (cursor > number - 1) {
						cursor = 0;
					}

					break;
				default:
					break;	
				}
			}
			
			if (GameCanvas.subState == 5) {
				if (key == -6 || key == 21) {
					// Leaving for the main menu restarts the menu music before the screen switch.
					UiConfig.sound.play("/mid/menu.mid");
					setScreen(-5, -1);
				} else if (key == -7 || key == 22) {

					cursor = lastCursor;
					GameCanvas.subState = -1;
				}
				return;
			}
			
			if (GameCanvas.subState == 3) {
				switch (key) {
					
				case -7:
					GameCanvas.subState = -1;
					cursor = lastCursor;
					break ;
					
				case -4:
				case 54:
					if (volume > 4) {
						volume = 4 ;
					}
					UiConfig.sound.volumeUp();
					break;
					
				case -3:
				case 52:
					if (volume < 0) {
						volume = 0 ;
					}
					UiConfig.sound.volumeDown();
					break;
					
				default:
					break;	
				}
				volume = UiConfig.sound.getVolume() / 25;
			}
			
			if (GameCanvas.subState == 4) {
				
				switch (key) {
					
				case -7:
					GameCanvas.subState = -1;
					cursor = lastCursor;
					hlpPage = 0;
					break ;
					
				case -4:
				case 5:
				case 54:
					hlpPage++ ;
					if (hlpPage > 3) {
						hlpPage = 0 ;
					}
					break;
					
				case -3:
				case 2:
				case 52:
					hlpPage -- ;
					if (hlpPage < 0 ) {
						hlpPage = 3 ;
					}
					break;
					
				default:
					break;	
				}
			}
			
			switch (key) {
			case -7:
				if (GameCanvas.subState == 3) {
					GameCanvas.subState = -1;
					cursor = lastCursor;
				}
				break;
				
			case -5:
			case 53:
				switch(GameCanvas.subState){
				// Opens the highlighted pause entry; its index becomes the subState, with 3
				// volume, 4 help and 5 back to main menu.
				case -1 :
					lastCursor = cursor;
					GameCanvas.subState = cursor;
					cursor = 0;
					break ; 
					
				case 0:
					// The continue entry sets gameState directly and skips the setScreen path.
					GameCanvas.gameState = 12;
					break;
				}
				break;
				
			default:
				break;
			}
			break;
		}
		System.out.println("lastCursor:" + lastCursor);
		System.out.println("cursor:" + cursor);
	}
	
	/**
	 * Clears the screen, lazily initialises, draws the title image and then the layer for the
	 * current state. Rows are 20 pixels apart, for example pause row 5 has its baseline at 74 + 5
	 * * 20 = 174.
	 */
	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		
		
		if (imgTitle == null) {
			initState(); 
		}
		g.setColor(0);
		g.setFont(GameCanvas.font);
		g.drawImage(imgTitle, 0, 0, Graphics.TOP | Graphics.LEFT);

		switch (GameCanvas.gameState) {
		case -13:
			switch (GameCanvas.subState) {
			case -1:
				g.setColor(122, 94, 39);
				g.fillRect(0, 0, 176, 208);
				for (int i = 0; i < gamePauseMenu.length; i++) {
					g.setColor(0, 0, 0);
					// Each label is drawn black, then white one pixel to the right, giving a drop
					// shadow; the selected row is then redrawn in yellow.
					g.drawString(pauseStr[i], 87, 74 + i * 20, Graphics.BASELINE | Graphics.HCENTER);
					g.setColor(255, 255, 255);
					g.drawString(pauseStr[i], 88, 74 + i * 20, Graphics.BASELINE | Graphics.HCENTER);
				}
				g.setColor(0, 0, 0);
				g.drawString(pauseStr[cursor], 88, 74 + cursor * 20, Graphics.BASELINE | Graphics.HCENTER);
				g.setColor(255, 255, 0);
				g.drawString(pauseStr[cursor], 87, 74 + cursor * 20, Graphics.BASELINE | Graphics.HCENTER);
				g.setClip(0, 0, 176, 208);
				break;
			case 0:
				break;
				
			//volume
			case 3:
				drawVolume(g);
				break;
				
			//help
			case 4:
				drawHelp(g);
				break;
				
			// back to main menu
			case 5:
				g.setColor(0);
				g.drawString("返回主菜单?", (176 - UiConfig.font.stringWidth("返回主菜单?")) >> 1, 130, 0);
				drawLeftDialog(g);
				drawRightDialog(g);
				break;
			}
			break;
			
		case -5:
			switch (GameCanvas.subState) {
			case -1:
					// The main menu shows only the current label, framed by an up triangle above
					// and a down triangle below; entry 3 is drawn in red.
					pane_height = 10 ;
					

					g.setColor(211, 113, 13);
					g.fillTriangle(88, 124, 68, 134, 108, 134);
					
					g.setColor(255, 255, 255);
					g.drawLine(88, 124, 68, 134);
					g.drawLine(68, 134, 108, 134);
					g.drawLine(108, 134, 88, 124);
					
					if (cursor == 3) {
						
						g.setColor(255, 0, 0);
					} else {
						g.setColor(255, 255, 0);
					}
					g.drawString(menuStr[cursor], 88, 154, Graphics.BASELINE | Graphics.HCENTER);
					
					g.setColor(211, 113, 13);
					g.fillTriangle(88, 169, 68, 159, 108, 159);

					g.setColor(255, 255, 255);
					g.drawLine(88, 169, 68, 159);
					g.drawLine(68, 159, 108, 159);
					g.drawLine(108, 159, 88, 169);
					g.setClip(0, 0, 176, 208);
				break;
			case 0:
				g.drawString("是否重新开始游戏？", 88, 104, 65);
				drawLeftDialog(g);
				drawRightDialog(g);
				break;
				
			//help
			case 7:
				drawHelp(g);
				break;
				
			//volume
			case 4:
				drawVolume(g);
				break ;
				
			// exit confirmation
			case 8:
				g.setColor(0);
				g.fillRect(0, 0, 176, 208);
				
				g.setColor(255, 255, 255);
				g.drawString("是否确定离开心灵世界？", 88, 104, Graphics.BASELINE | Graphics.HCENTER );
				g.setColor(0);
				drawLeftDialog(g);
				drawRightDialog(g);
				break;
				
			case 9:
				g.setColor(0);
				g.fillRect(0, 0, 176, 208);
				if (lastImage == null) {
					try {
						lastImage = Image.createImage("/last.png");
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				
				// Centres the image, so a 100-pixel-wide image starts at x = 38.
				g.drawImage(lastImage, (176 - lastImage.getWidth()) >> 1, 
					(208 - lastImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
				
				g.setColor(255, 255, 255);
				g.drawString("更多精彩游戏", (176 - UiConfig.font.stringWidth("更多精彩游戏")) >> 1, 80, 0);
				g.drawString("尽在游戏频道", (176 - UiConfig.font.stringWidth("尽在游戏频道")) >> 1, 100, 0);
				g.drawString("wap.portal.example", (176 - UiConfig.font.stringWidth("wap.portal.example")) >> 1, 140, 0);
				g.drawString("确定", 0, 208, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("退出", 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
				break;
				
			case 2:
				g.setColor(0, 0, 0);
				// Uses the same shadow scheme as the pause list, with the first row at baseline
				// 114.
				for (int i = 0; i < gameStr.length; i++) {
					g.drawString(gameStr[i], 87, 114 + i * 20, Graphics.BASELINE | Graphics.HCENTER);
				}
				g.setColor(255, 255, 255);
				for (int i = 0; i < gameStr.length; i++) {
					g.drawString(gameStr[i], 88, 114 + i * 20, Graphics.BASELINE | Graphics.HCENTER);
				}
				g.setColor(255, 255, 255);
				g.drawString(gameStr[cursor], 87, 114 + cursor * 20, Graphics.BASELINE | Graphics.HCENTER);
				g.setColor(255, 255, 0);
				g.drawString(gameStr[cursor], 88, 114 + cursor * 20, Graphics.BASELINE | Graphics.HCENTER);
				g.setClip(0, 0, 176, 208);
				break;
			case 1:
			break;
			case 5:
				g.drawString("删除记录并退出？", 88, 104, 65);
				drawLeftDialog(g);
				drawRightDialog(g);
				break;
			
			case 6:
				g.setColor(0);
				g.fillRect(0, 0, 176, 208);
				g.setColor(255, 255, 255);
				
				// drawn bottom-up, one line height apart
				String[] strs = { "Powered by Example Studio", "独家发行", "示例工作室", "中国大陆地区由", "版本：V 1.0" };
				
				g.drawString(strs[0], 60, 198, Graphics.BASELINE | Graphics.LEFT);
				g.drawString(strs[1], 60, 198 - UiConfig.lineHeight, Graphics.BASELINE | Graphics.LEFT);
				g.drawString(strs[2], 60, 198 - UiConfig.lineHeight * 2, Graphics.BASELINE | Graphics.LEFT);
				g.drawString(strs[3], 60, 198 - UiConfig.lineHeight * 3, Graphics.BASELINE | Graphics.LEFT);
				g.drawString(strs[4], 60, 198 - UiConfig.lineHeight * 4, Graphics.BASELINE | Graphics.LEFT);
				
				g.setColor(0);
				drawRightDialog(g);
			break;
			
			
			}
		}
	}

	/**
	 * yesNoImage stacks two labels vertically; clipping to its top half shows the upper label in
	 * the bottom-left corner.
	 */
	private void drawLeftDialog(Graphics g) {
		int y = yesNoImage.getHeight() >>> 1;

		g.setClip(0, 208-y, yesNoImage.getWidth(), y);
		g.drawImage(yesNoImage, 0, 208-y, Graphics.TOP | Graphics.LEFT);
	}

	private void drawRightDialog(Graphics g) {
		// The image is drawn one half-height higher so that only its lower label falls inside the
		// clip. With a 40x30 image the clip is (136, 193, 40, 15), the image top is at 178, and
		// rows 15..29 show.
		int y = yesNoImage.getHeight() >>> 1;
		int x = yesNoImage.getWidth();

		g.setClip(176 - x, 208 - y, x, y);
		g.drawImage(yesNoImage, 176 - x, 208 - y - y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Nulling imgTitle makes the next paint call initState, which reloads the title and dialog
	 * images.
	 */
	public final void releaseImages() {
		imgTitle = null;
		yesNoImage = null;
		imgLeftRight = null;
	}

	private Image imgLeftRight;
	
	private void drawHelp(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 176, 208);
		g.setColor(255, 255, 255);
		
		if (imgLeftRight == null) {
			try {
				imgLeftRight = Image.createImage("/ui/leftright.png");
			} catch (IOException ex) { ex.printStackTrace(); }
		}
		
		String title = "";
		String content = "";
		
		switch (hlpPage) {
		case 0:
			title = "主游戏";
			content = "主游戏采用一键式操作，点击[确认键]或数字[5键]控制你的宠物的移动方向";
			break;

		case 1:
			title = "命运抉择";
			content = "在游戏开始前，你需要接受一系列的命运抉择，这时你可以根据提示，通过[确认键]或数字[5键]实现转页面，通过数字[1键]或[2键]实现选择";
			break;

		case 2:
			title = "命运小游戏";
			content = "在游戏的过程中，还会有一定的机率触发命运小游戏，命运小游戏的玩法多样，但都通过[方向键]或者数字[2键]、[4键]、[6键]、[8键]实现游戏控制，并通过[确认键]或数字[5键]实现变化或确认";
			break;
			
		case 3:
			title = "客服信息";
			content = "客服电话：000-00000000   客服Email：help@support.example";
			break;
		}
		
		// Centres the title as if it were four characters wide.
		g.drawString(title, (176 - 4 * UiConfig.charWidth) / 2, 20, Graphics.TOP | Graphics.LEFT);

		int line = 0;
		
		// Centres the wrapped block vertically: with 44 characters, colum 11 and a 14-pixel line
		// height, row = 4 and offY = (208 - 56) >> 1 = 76.
		row = content.length() / colum;
		
		int offY = (208 - row * UiConfig.lineHeight) >> 1;

		// wrap the text every "colum" characters
		while (content.length() > colum) {
			g.drawString(content.substring(0, colum), (176 - colum * UiConfig.charWidth) / 2, offY + line * UiConfig.lineHeight, Graphics.TOP | Graphics.LEFT);
			content = content.substring(colum);
			line++;
		}
		
		g.drawString(content, (176 - colum * UiConfig.charWidth) / 2, offY + line * UiConfig.lineHeight, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0);
		drawRightDialog(g);

		// Shows two 8-pixel slices of imgLeftRight: the first clip shows its columns 0..7 at x =
		// 80, and drawing at x = 82 under the clip at x = 90 shows its columns 8..15.
		g.setClip(80, 188, 8, 13);
		g.drawImage(imgLeftRight, 80, 188, Graphics.TOP | Graphics.LEFT);
		g.setClip(90, 188, 8, 13);
		g.drawImage(imgLeftRight, 82, 188, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 176, 208);
	}

	private void drawVolume(Graphics g) {
		g.setColor(255, 255, 255);
		
		g.drawString(str[0], 
				(176 - (str[0].length() * UiConfig.charWidth + 30))>>1,
				57 + ((208 - UiConfig.lineHeight) >> 1), Graphics.LEFT | Graphics.TOP);
		
		// Centres the label plus 30 pixels of bars on screen; the bars start right after the
		// label.
		int left = (176 - (str[0].length() * UiConfig.charWidth + 30))>>1;
		int offX = left + str[0].length() * UiConfig.charWidth;
		int offY = 60 + ((208 - UiConfig.lineHeight) >> 1);
		
		// Four bars, each 5 pixels taller and 5 pixels higher than the last, so every bottom sits
		// at offY + 10.
		for (int i = 0; i < 4; i++) {
			g.fillRect(offX + i * 10, offY - i * 5, 7, 10 + i * 5);
		}
		
		// Lit bars overpaint the first volume outlines in red; with a volume of 3, bars 0..2 are
		// filled.
		g.setColor(0xED1941);
		volume = UiConfig.sound.getVolume() / 25;
		if (volume >= 0) {
			for (int i = 0; i < volume; i++) {
				g.fillRect(offX + i * 10, offY - i * 5, 7, 10 + i * 5);
			}
		}
		
		drawRightDialog(g);
	}
}
