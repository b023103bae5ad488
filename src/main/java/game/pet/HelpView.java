/*
 * Shows a help catalogue of tool entries (mode 2) or stage entries (any other mode), as a
 * scrolling list and a detail page. initialize sets the entry count to the saved level plus one,
 * or one when no level is saved, then reads each entry's title, text and number from a bundled
 * resource. paint draws the list while GameCanvas.subState is -1 and the detail page, with
 * preview, mini map, arrows and wrapped text, while it is -14. handleKey moves the selection,
 * switches screens with the confirm keys and reloads the preview sprite. selectedIndex,
 * scrollOffset and slideOffset are shared by handleKey and paint, so initialize must run before
 * either.
 */
package game.pet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpView {


    /**
     * Index into helpEntries, kept in 0..itemCount-1 by handleKey.
     */
    private int selectedIndex = 0;  // 当前选中索引
    /**
     * Row of the selected entry within the visible list, so the first visible entry is
     * selectedIndex minus this value; kept in 0..visibleRows-1.
     */
    private int scrollOffset = 0;   // 滚动偏移
    private int visibleRows = 0;    // 显示的行数

    
    /**
     * Zero until initialize runs, which makes paint draw only the background.
     */
    int itemCount = 0;     
    private int mode;
    /**
     * Set by handleKey; the detail page draws it, so the confirm key loads it before switching to
     * that page.
     */
    private Sprite preview=null;


    /**
     * Only filled in mode 2, one icon per entry, chosen by the number in the entry's third field.
     */
    private Image[] icons;  // 缓存已加载的图片

    private Image miniMap;//缩略地图
    private Image arrows;//左右箭头

    /**
     * Each row holds title, body text and the entry's number as a decimal string, as built by
     * readHelpEntry; 20 slots, of which itemCount are used.
     */
    private String[][]//用于储存图鉴帮助文档
    helpEntries=null;

    /**
     * Wrapping is by character count, not measured width: with a character width of 12 this gives
     * 147/12 = 12 characters per line.
     */
    private int charsPerLine = 147/UiConfig.charWidth;//一行能显示的字数
    
    /**
     * Set to 3 or -3 by a left or right move on the detail page; each paint steps it one toward
     * zero while drawing the alternate arrow.
     */
    private int slideOffset=0;//箭头的位移变量   
        
    /**
     * Resets selection and scrolling, so the list reopens at the first entry.
     */
    public final void initialize(int mode) {
        
        this.mode = mode;
        selectedIndex = 0;
        scrollOffset = 0;
        slideOffset=0;

        SaveData _sd;
        if((_sd=new SaveData()).getRecordCount(_sd.levelKey)!=0)
            itemCount=_sd.loadLevel()+1;
        else {itemCount=1;}
        try {
            // The first image is created and discarded; any load failure is printed and skips the
            // loads after it.
            Image.createImage("/menu/menu.png");
            miniMap = Image.createImage("/ui/miniMap.png");
            arrows= Image.createImage("/ui/leftright.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        helpEntries = new String[20][];
        icons = new Image[20];

        
        if (mode == 2) {// 加载技能数据
            for (int i = 0; i < itemCount; i++) {
                    //读取信息并储存在helpEntries中
                helpEntries[i] = readHelpEntry(i+1, "/help/tool1.str");
                // The entry's third field is the tool number used to fetch its icon.
                icons[i] = (PetAssets.getToolImage(Integer.parseInt(helpEntries[i][2])));
            }

        } else {// 加载关卡数据
            for (int i = 0; i < itemCount; i++) {
                helpEntries[i] = readHelpEntry(i + 1, "/help/stage1.str");
            }
        }

        // 计算可显示的行数
        visibleRows = 0;
        // Stops at the first row count whose height, 65 plus lineHeight+3 per row, is at least
        // 208: with a line height of 12, 9 rows give 200 < 208, so the result is 10.
        while ((visibleRows * (UiConfig.lineHeight + 3)+65) < 208) {
            visibleRows++;
        }
    }

    //读取help文档内容
    private String[] readHelpEntry(int n,String filePath) {
        // The stream is reopened on each call and records have no index, so loading k entries
        // reads the start of the resource k times.
        InputStream is = getClass().getResourceAsStream(filePath);
        DataInputStream dis = new DataInputStream(is);
        
        // 跳过前面的条目
        for(int i=1;i<n;i++)
        {
            // Each record is two modified-UTF-8 strings and a 4-byte int, so skipping n-1 records
            // leaves the stream at record n; a read error is printed and skipping goes on.
            try {
                dis.readUTF();
                dis.readUTF();
                dis.readInt();
            } catch (IOException e) {
            e.printStackTrace();
            }
            
        }
        String[] entry = new String[3];
        try {
            entry[0] = dis.readUTF();//帮助标题
            entry[1] = dis.readUTF();//帮助内容
            entry[2] = Integer.toString(dis.readInt());//值
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the DataInputStream also closes the resource stream under it.
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
        return entry;
    }

    /**
     * Redraws the whole 176x208 screen; on the detail page each call also advances the preview
     * animation and the arrow countdown.
     */
    public final void paint(Graphics g) {
        
        g.setColor(255, 255, 0);
        g.fillRect(0, 0, 176, 208);
        // True only before initialize, which always sets at least one entry.
        if (itemCount == 0)
            return;

        switch (GameCanvas.subState) {
            case -1:
                {
                //------------列表界面--------------
                g.setFont(UiConfig.font);

                if (mode==2) {
                    g.setColor(0, 0, 255);
                    g.drawString("技能图鉴", 0, 0, 0);
                    g.setColor(0x00000000);
                } else
                
                {
                    g.setColor(0, 0, 255);
                    g.drawString("场景图鉴", 0, 0, 0);
                    g.setColor(0x00000000);
                    
    
                }

        
                // 绘制列表框
                int boxWidth = (UiConfig.charWidth*5+176)>>>1;
                // The box width is the mean of the screen width and five character widths: with
                // charWidth 12 that is (60+176)/2 = 118, so boxX = 29.
                int boxX = (176 - boxWidth) / 2;

                g.setColor(241,216,160);
                g.fillRoundRect(boxX, 13*2, boxWidth, visibleRows*(UiConfig.lineHeight+5)+6, 10, 10);

                g.setColor(199,83,24);
                g.drawRoundRect(boxX, 13*2, boxWidth, visibleRows*(UiConfig.lineHeight+5)+6, 10, 10);

                //返回按钮
                g.setColor(88,208,248);
                g.fillRoundRect(176-(UiConfig.charWidth<<1)-4, 208-(UiConfig.lineHeight)-6, (UiConfig.charWidth<<1)+4, (UiConfig.lineHeight)+6, 10, 10);

                g.setColor(216,248,248);
                g.fillRoundRect(176-(UiConfig.charWidth<<1)-3, 208-(UiConfig.lineHeight)-4, (UiConfig.charWidth<<1)+1, (UiConfig.lineHeight)+2, 10, 10);

                // 绘制可见项目
                int endIndex = selectedIndex - scrollOffset;
                int y = 0;

                // Draws up to visibleRows+1 rows from the first visible entry and stops after the
                // last entry: with selectedIndex 5 and scrollOffset 2, rows show entries 3, 4, 5
                // and on, and row 2 is the selected one.
                for ( int i = 0;i <= visibleRows && endIndex < itemCount;i++,endIndex++) {

                    g.setColor(199,83,24);
                    g.drawRoundRect(boxX+2, 13*2+2+i*(UiConfig.lineHeight+2), boxWidth-11, (UiConfig.lineHeight+2)+2, 10, 10);


                    // The row whose position equals scrollOffset is the selected entry, drawn in
                    // blue; the others are red.
                    if (scrollOffset == i) {
                        g.setColor(0x000000ff);
                    } else {
                        g.setColor(0x00ff0000);
                    }

                    // 绘制图标和文字
                    if (mode==2) {
                        // The title is offset past the icon column in both modes, even when no
                        // icon is drawn.
                        g.drawImage(icons[endIndex],  boxX + 5, 15*2 + y, 0);
                    }

                    g.drawString(helpEntries[endIndex][0], boxX +5+17+(UiConfig.charWidth>>>1), 15*2 + y, 0);
                    y += UiConfig.lineHeight+2;
                }

                g.setColor(0x00ff0000);
                g.drawString("返回", 176-2, 208-3, Graphics.RIGHT | Graphics.BASELINE);
            }
            break;

            case -14: {
                //--------------------描述界面---------------------

                if (selectedIndex == 7 && mode != 1) {
                    // Index 7 outside mode 1 shows a text message instead of the preview sprite.
                    g.setColor(0,0,0);
                    g.drawString("无效果显示",88,104,Graphics.HCENTER|Graphics.BASELINE);
                } else {
                    // Draws and then advances the preview, so its animation moves one frame per
                    // paint.
                    preview.draw(g,88,77);
                    preview.nextFrame();
                }
                
                
                //绘制帮助信息
                int _strLength=0;//存储一次性读取的行数用于切换帮助文档的高度判定
                // Counts the extra lines the body needs at charsPerLine characters each: a
                // 30-character body with 12 per line gives 2.
                String _temp=helpEntries[selectedIndex][1];
                while(_temp.length()>charsPerLine){
                    _temp=_temp.substring(charsPerLine);
                    _strLength++;
                }

                int _MGapHeight=0;
                // The title, body lines and one more line must fit the box's default height of
                // 69-lineHeight, and any excess raises the box: with line height 12 and 2 extra
                // lines, 5*12 = 60 exceeds 57, so it moves up 3.
                if(((_strLength+3)*UiConfig.lineHeight)>(69-(UiConfig.lineHeight))){
                    _MGapHeight=((_strLength+3)*UiConfig.lineHeight)-(69-(UiConfig.lineHeight));
                }

                //缩略地图
                int w=miniMap.getWidth();
                // The mini map image is a vertical strip of nine equal frames.
                int h=(miniMap.getHeight()/9);

                g.setColor(150,225,255);
                g.fillRect(0,3*2,176,h+3*2);

                // 关卡名称底框
                g.setColor(255,255,0);
                g.fillRoundRect(110,9,176,(UiConfig.lineHeight)+3,5*6,5*6);

                // Uses frame selectedIndex-1, clamped at 0, so entries 0 and 1 share the first
                // frame; drawn untransformed at (0, 9).
                g.drawRegion(
                    miniMap, 
                    0, 
                    (selectedIndex-1<0?0:selectedIndex-1)*h, 
                    w, 
                    h,
                    0,
                    0, 
                    (9), 
                    0
                    );
                //帮助框
                g.setColor(150,225,255);
                int _x=3+UiConfig.charWidth,_y=143-_MGapHeight;

                // The arrows image holds four equal-width frames side by side: 2 and 3 are always
                // drawn at the left and right edges, while 0 and 1 are drawn over them during a
                // move.
                int _arr_w=(arrows.getWidth()>>>2);

                // The height grows by the same gap the top moves up, so the box bottom stays at
                // 208 minus lineHeight.
                g.fillRoundRect(3,139-_MGapHeight,167,69-(UiConfig.lineHeight)+_MGapHeight,5*6,5*6);
                
                //箭头
                
                g.drawRegion(
                    arrows,
                    _arr_w<<1,
                    0,
                    _arr_w,
                    arrows.getHeight(),
                    0, 
                    1, 
                    139-_MGapHeight+(69-(UiConfig.lineHeight)+_MGapHeight)/2,
                    0x00000004| g.VCENTER
                );

                // Anchor 0x0A is RIGHT|VCENTER, placing this arrow against the right edge, while
                // the left arrow uses LEFT (4); both are centred on the help box.
                g.drawRegion(
                    arrows,
                    _arr_w*3,
                    0,
                    _arr_w,
                    arrows.getHeight(),
                    0, 
                    176-1, 
                    139-_MGapHeight+(69-(UiConfig.lineHeight)+_MGapHeight)/2,
                    0x0000000A| g.VCENTER
                );

                // After a right move this draws frame 1 over the right arrow for three paints
                // while counting down.
                if(slideOffset>0){
                    slideOffset--;
                    g.drawRegion(
                        arrows,
                        _arr_w,
                        0,
                        _arr_w,
                        arrows.getHeight(),
                        0, 
                        176-1, 
                        139-_MGapHeight+(69-(UiConfig.lineHeight)+_MGapHeight)/2,
                        0x0000000A| g.VCENTER
                    );
                    
                }
                else if(slideOffset<0){
                    // The mirror case after a left move, drawing frame 0 at the left while
                    // counting up to zero.
                    slideOffset++;
                    g.drawRegion(
                        arrows,
                        0,
                        0,
                        _arr_w,
                        arrows.getHeight(),
                        0, 
                        1, 
                        139-_MGapHeight+(69-(UiConfig.lineHeight)+_MGapHeight)/2,
                        0x00000004| g.VCENTER
                    );
                }



                g.setColor(0x00000000);
                // Entry 0 has its own label; the others show their index in it.
                if(selectedIndex!=0)
                    g.drawString("第"+selectedIndex+"关",110+(UiConfig.charWidth),9,0);
                else 
                    g.drawString("新手关",110+(UiConfig.charWidth),9,0);

                g.drawString(
                    helpEntries[selectedIndex][0], _x,_y,0
                    );

                int j=0;
                String temp=helpEntries[selectedIndex][1];
                // Wraps exactly as the earlier count, so _strLength full lines are drawn under the
                // title.
                while(temp.length()>charsPerLine){
                    g.drawString(
                    temp.substring(0,charsPerLine), 
                    _x, 
                    _y+(j+1)*UiConfig.lineHeight
                    ,0);
                    temp=temp.substring(charsPerLine);
                    j++;
                }
                // The remainder, at most charsPerLine characters, goes on the last line.
                g.drawString(
                temp, 
                _x, 
                _y+(j+1)*UiConfig.lineHeight
                ,0);

                g.drawString("按确定键或5号键返回",88,208,Graphics.HCENTER|Graphics.BASELINE);

            }
            break;
            default: ;
        }
    }

    /**
     * The first block moves the selection with different direction keys per screen; the second
     * switch handles exit and confirm.
     */
    public final void handleKey(int k) {
        

        // On the list screen, direction keys are ignored while the pointer is down; the detail
        // page always takes them.
        if(!GameCanvas.pointerDown||GameCanvas.subState!=-1){
            if(GameCanvas.subState==-1){
                switch (k) {
                    case -2:  //down
                    case 6:
                    case 56:  //8键
                        // Moving down stops at the last entry; the highlight row moves down to the
                        // last visible row, after which the list scrolls instead.
                        if (selectedIndex < itemCount - 1) {
                            selectedIndex++;
                            if (scrollOffset < visibleRows - 1) {
                                scrollOffset++;
                            }else{scrollOffset=visibleRows-1;}
                        }
                        break;

                    case -1:  //up
                    case 1:
                    case 50:  //2键
                        if (selectedIndex > 0) {
                            selectedIndex--;
                            // Moving up lowers the highlight row until the top, after which the
                            // list scrolls; at scrollOffset 1 both branches give 0.
                            if (scrollOffset > 1) {
                                scrollOffset--;
                            } else {
                                scrollOffset = 0;
                            }
                        }
                        break;
                    default: ;
                }
            }
            else{
                switch (k) {
                    case -4:  //right
                    case 5:
                    case 54:  //6键
                        // Same movement as the list keys, so going back to the list keeps the new
                        // selection in view.
                        if (selectedIndex < itemCount - 1) {
                            selectedIndex++;
                            if (scrollOffset < visibleRows - 1) {
                                scrollOffset++;
                            }else{scrollOffset=visibleRows-1;}

                            slideOffset=3;

                        }
                        break;

                    case -3:  //left
                    case 2:
                    case 52:  //4键
                        if (selectedIndex > 0) {
                            selectedIndex--;
                            if (scrollOffset > 1) {
                                scrollOffset--;
                            } else {
                                scrollOffset = 0;
                            }

                            slideOffset=-3;
                        }
                        break;
                    default: ;
                }

                // Every key on the detail page reloads the preview for the current entry, even if
                // the selection did not change.
                if(mode==2)
                {
    
                    // For tool numbers 14, 11 and 17 no sprite is fetched and the previous preview
                    // stays.
                    if (Integer.parseInt(helpEntries[selectedIndex][2])!=14&&
                    Integer.parseInt(helpEntries[selectedIndex][2])!=11&&
                    Integer.parseInt(helpEntries[selectedIndex][2])!=17) {
                        preview=PetAssets.getToolSprite(Integer.parseInt(helpEntries[selectedIndex][2]));
                        System.out.println(selectedIndex);
                    }
                        
                }else{

                    preview=PetAssets.getStageSprite(Integer.parseInt(helpEntries[selectedIndex][2]));
        
                }
            }
        }

        switch (k) {
            case -7:
            case 22:
                // Exit works only from the list; it hands control back to the menu and drops the
                // loaded data, so initialize must run again before the next paint.
                if (GameCanvas.subState == -1) {
                    GameMenu.setScreen(-13, -1);
                    preview = null;
                    helpEntries=null;
                    icons=null;
                    miniMap=null;
                    System.gc();
                }
                break;

            case 53: //5号键
            case -5:  //确定键
                
                // The preview is loaded before the switch, so the detail page has a sprite on its
                // first paint.
                if(mode==2)
                {

                    if (Integer.parseInt(helpEntries[selectedIndex][2])!=14&&
                    Integer.parseInt(helpEntries[selectedIndex][2])!=11&&
                    Integer.parseInt(helpEntries[selectedIndex][2])!=17) 
                        preview=PetAssets.getToolSprite(Integer.parseInt(helpEntries[selectedIndex][2]));
                        
                }else{

                    preview=PetAssets.getStageSprite(Integer.parseInt(helpEntries[selectedIndex][2]));
        
                }

                

                // Confirm toggles the screen: the list opens the detail page and the detail page
                // returns to the list.
                if(GameCanvas.subState==-1)
                    GameCanvas.subState=-14;

                else GameCanvas.subState=-1;
                
                return;
            default: ;
        }

    }

}
