/*
 * A multi-step setup form that reuses one text field and one exclusive choice group. A static step
 * number chooses what setStep puts on screen and what commandAction does when OK is pressed. Step
 * 0 takes the pet's name, saves it, jumps to step 4 and shows the menu screen. Step 1 takes an
 * eight-digit birth date, checks it, turns it into a star sign code that is stored in UiConfig and
 * saved, then returns to Main.startScreen. Steps 2 and 3 show two-option questions labelled with
 * StartCanvas.text and move on once an option is selected. The constructor adds no items, so
 * setStep must run before the form is shown.
 */
package game.pet;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ProfileForm extends Form implements CommandListener {
	
	/**
	 * Shared by the name step and the date step; setStep changes its size limit, input constraints
	 * and label, and commandAction empties it on every press.
	 */
	TextField nameField = new TextField("", "", 4, TextField.ANY);
    private Command okCommand;
    private Alert errorAlert;
    /**
     * Used by steps 2 and 3; setStep clears it and appends its two options again each time.
     */
    private ChoiceGroup choices = new ChoiceGroup("", Choice.EXCLUSIVE);
    /**
     * Static, so the current step is shared by every instance and kept between shows;
     * commandAction both reads it and advances it.
     */
    static int step = 1;
    public ProfileForm() {
            super(""); 
            choices.setFitPolicy(Choice.TEXT_WRAP_ON);
            okCommand = new Command("确定", Command.OK, 10);
            // One alert serves both text steps; setStep swaps its message to match the step.
            errorAlert = new Alert("出现错误");
            errorAlert.setString("名字不能为空");
            addCommand(okCommand);
            setCommandListener(this);
    }
    /**
     * Rebuilds the form for step s with deleteAll, so only the current step's item is shown; a
     * value outside 0 to 3 only stores the step and leaves the form content as it was.
     */
    public final void setStep(int s) {
    	step = s;
		switch (s) {
		case 0:
			deleteAll();
			// The name step allows at most three characters of any kind.
			nameField.setMaxSize(3);
			nameField.setConstraints(TextField.ANY);
			append(nameField);
                        nameField.setLabel("请为你的宠物起个名字:");
			break;
		case 1:
			deleteAll();
                        // Eight numeric characters match the year, month and day substrings that
                        // commandAction parses at offsets 0, 4 and 6.
                        nameField.setMaxSize(8);
                        nameField.setConstraints(TextField.NUMERIC);
                        nameField.setLabel("输入你的出生年月日，迎接命运的呼唤吧        例："+"（年月日：20100101）");
			append(nameField);
			break;
		case 2:
			deleteAll();
			choices.deleteAll();
                        choices.setLabel(StartCanvas.text);
                        choices.setFitPolicy(Choice.TEXT_WRAP_ON);
                        choices.append("男子思想", null);
                        choices.append("女子思想", null);
                        append(choices);
			break;
                case 3:
			deleteAll();
			choices.deleteAll();
                        choices.setLabel(StartCanvas.text);
                        choices.append("知道", null);
                        choices.append("不知道", null);
                        append(choices);
			break;
		}
		// The name message is used for step 0 and the date message for every other step, including
		// 2 and 3, where the alert is never shown.
		if (s == 0) {
			errorAlert.setString("名字不能为空");
		} else {
			errorAlert.setString("日期格式错误");
		}
    }

    /**
     * Handles the OK command; the field text is read and cleared before any branch, so a rejected
     * entry has to be typed again.
     */
    public final void commandAction(Command c, Displayable s) {
    	String text = nameField.getString();
    	nameField.setString("");
    	// Every step except the name step resets the start screen's typed length.
    	if (step != 0)
        Main.startScreen.typedLength = 0;
        // Step 0 ends at step 4, so the step 1 test below is not reached in the same call.
        if (step == 0) {
            if (text != null && ! text.equals("")) {
                if (step == 0) {
                    UiConfig.petName = text;
                    SaveData sd = new SaveData();
                    sd.saveName(text);
                    step = 4;
                    Main.display.setCurrent(Main.menuScreen);
                }
 
            } else {
                // On empty or null text the alert is shown and the form comes back after it, with
                // the step unchanged.
                Main.display.setCurrent(errorAlert, this);
            }
        }
        // Validation reads the text as yyyyMMdd; any parse or substring failure, such as fewer
        // than eight digits, falls into the catch below and shows the date alert.
        if (step == 1) {
        	SaveData sd = new SaveData();
        	//验证生日合法性
        	boolean rightNumber = true;
        	try {
        		// The month must be 1 to 12 and the day at least 1; the upper bound for each month
        		// is checked next.
        		if ((Integer.parseInt(text.substring(4, 6)) >= 1) && (Integer.parseInt(text.substring(4, 6)) <= 12) && (Integer.parseInt(text.substring(6, 8)) >= 1)) {
        			if (Integer.parseInt(text.substring(4, 6)) == 2) {
        				int year = Integer.parseInt(text.substring(0, 4));
        				// Gregorian leap rule: 20000229 passes because 2000 % 400 == 0, but
        				// 20100229 fails because 2010 is not divisible by 4, so February stops at
        				// 28.
        				if (Integer.parseInt(text.substring(6, 8)) > (year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 29 : 28)) {
        					rightNumber = false; //二月份大于29天(平年28天) 非法
        				}
        			} else if (Integer.parseInt(text.substring(4, 6)) == 1 || 
        					Integer.parseInt(text.substring(4, 6)) == 3 || 
        					Integer.parseInt(text.substring(4, 6)) == 5 || 
        					Integer.parseInt(text.substring(4, 6)) == 7 || 
        					Integer.parseInt(text.substring(4, 6)) == 8 || 
        					Integer.parseInt(text.substring(4, 6)) == 10 || 
        					Integer.parseInt(text.substring(4, 6)) == 12) {
        				if (Integer.parseInt(text.substring(6, 8)) > 31) {
        					rightNumber = false; //大于31天 非法
        				}
        			} else if (Integer.parseInt(text.substring(4, 6)) == 4 || 
        					Integer.parseInt(text.substring(4, 6)) == 6 || 
        					Integer.parseInt(text.substring(4, 6)) == 9 || 
        					Integer.parseInt(text.substring(4, 6)) == 11) {
        				if (Integer.parseInt(text.substring(6, 8)) > 30) {
        					rightNumber = false; //大于30天 非法
        				}
        			}
        			//判断日期是否早于当前日期
        			Calendar calendar = Calendar.getInstance();
        			// Year, then month, then day are compared with the device's current date, so a
        			// date later than today is rejected and today itself is accepted.
        			int nowyear = calendar.get(Calendar.YEAR);//获取年
        			// Calendar months start at 0, so one is added to match the entered 1 to 12.
        			int nowmonth=calendar.get(Calendar.MONTH) + 1;//获取月
        			int nowday=calendar.get(Calendar.DAY_OF_MONTH);//获取日
        			if (Integer.parseInt(text.substring(0, 4)) > nowyear) {
        				rightNumber = false;
        			} else if (Integer.parseInt(text.substring(0, 4)) == nowyear){
        				if (Integer.parseInt(text.substring(4, 6)) > nowmonth) {
        					rightNumber = false;
        				} else if (Integer.parseInt(text.substring(4, 6)) == nowmonth) {
        					if (Integer.parseInt(text.substring(6, 8)) > nowday) {
        						rightNumber = false;
        					}
        				}
        			}
        		} else {    //月份或日期超出范围
        			rightNumber = false;
        		}
        	// Only a date that passed every check reaches the sign mapping.
        	if (!rightNumber) {
        		Main.display.setCurrent(errorAlert, this);
            } else {
            	int birthmonth = Integer.parseInt(text.substring(4, 6));
            	int birthday = Integer.parseInt(text.substring(6, 8));
            	System.out.println(text.substring(4, 6));
            	System.out.println(text.substring(6, 8));
        		//星座
        		int starType = 0;
        		// Each month has a cutoff day: on or after it the later sign's code is used,
        		// before it the earlier one. For example 19900722 gives month 7 and day 22 >= 22,
        		// so starType is 1, while July 21 gives 6.
        		if (birthmonth == 1) {
                            if (birthday >=20) {
                                System.out.println("水瓶座");
                                starType = 5;
                            }
                            else {
                                System.out.println("山羊座");
                                starType = 11;
                            }
        		} else if (birthmonth == 2) {
                            if (birthday>=19) {
                                starType = 8;
                                System.out.println("双鱼座;");
                            }
                            else {
                                starType = 5;
                                System.out.println("水瓶座;");
                            }
        		} else if (birthmonth == 3) {
                            if (birthday<21) {
                                starType = 8;
                                System.out.println("双鱼座;");
                            }
                            else {
                                starType = 0;
                                System.out.println("白羊座;");
                            }
        		}else if (birthmonth == 4) {
                            if (birthday>=20) {
                                starType = 9;
                                System.out.println("金牛座;");
                            }
                            else {
                                starType = 0;
                                System.out.println("白羊座;");
                            }
        		}else if (birthmonth == 5) {
                            if (birthday>=20) {
                                starType = 3;
                                System.out.println("双子座;");
                            }
                            else {
                                starType = 9;
                                System.out.println("金牛座;");
                            }
        		}else if (birthmonth == 6) {
                            if (birthday>=21) {
                                starType = 6;
                                System.out.println("巨蟹座;");
                            }
                            else {
                                starType = 3;
                                System.out.println("双子座;");
                            }
        		}else if (birthmonth == 7) {
                            if (birthday>=22) {
                                starType = 1;
                                System.out.println("狮子座;");
                            }
                            else {
                                starType = 6;
                                System.out.println("巨蟹座;");
                            }
        		}else if (birthmonth == 8) {
                            if (birthday>=23) {
                                starType = 10;
                                System.out.println("处女座;");
                            }
                            else {
                                starType = 1;
                                System.out.println("狮子座;");
                            }
        		}else if (birthmonth == 9) {
                            if (birthday>=23) {
                                starType = 4;
                                System.out.println("天平座;");
                            }
                            else {
                                starType = 10;
                                System.out.println("处女座;");
                            }
        		}else if (birthmonth == 10) {
                            if (birthday>=23) {
                                starType = 7;
                                System.out.println("天蝎座;");
                            }
                            else {
                                starType = 4;
                                System.out.println("天平座;");
                            }
        		}else if (birthmonth == 11) {
                            if (birthday>=22) {
                                starType = 2;
                                System.out.println("射手座;");
                            }
                            else {
                                starType = 7;
                                System.out.println("天蝎座;");
                            }
        		}else if (birthmonth == 12) {
                            if (birthday>=22) {
                                starType = 11;
                                System.out.println("山羊座");
                            }
                            else {
                                starType = 2;
                                System.out.println("射手座");
                            }
                        }
        		// The code is kept in UiConfig and also saved through SaveData before the start
        		// screen is shown again.
        		UiConfig.starType = starType;
        		sd.saveStarType(UiConfig.starType);
        		Main.display.setCurrent(Main.startScreen);
        		// Moves to step 2 only on a valid date; an invalid one leaves the step at 1 for
        		// another try.
        		step ++;
    		}
        	} catch(Exception e) {
        		Main.display.setCurrent(errorAlert, this); //日期格式非法
        	}
        } else if (step == 2) {
        	// Advances only when one of the two options is selected; otherwise the press does
        	// nothing and the form stays up.
        	if (choices.isSelected(0) || choices.isSelected(1)) {
        		step ++;
        		Main.display.setCurrent(Main.startScreen);
        	}
        }else if (step == 3) {
        	// Same rule as step 2, this time moving on to step 4.
        	if (choices.isSelected(0) || choices.isSelected(1)) {
        		step ++;
        		Main.display.setCurrent(Main.startScreen);
        	}
        }
       System.out.println(text);
    }
}
