/*
 * Loads images and animated sprites from bundled resources and hands them out through static
 * getters. Many getters keep one template per kind in a static field or array slot, build it on
 * the first request, and return a new Sprite made from that template. Help, combo, success and
 * fail return the cached object itself. Pet, expression, pet halo and task image are built afresh
 * on each call. Class initialisation loads the UI images, the number image, the four wei sprites
 * and the particle sprite up front. clearAll drops most caches so later getters reload from
 * resources, while clearSuccess and clearFail each drop one.
 */
package game.pet;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PetAssets
{
    /**
     * Every caller of getHelpSprite receives this one instance rather than a copy, until clearAll
     * nulls it.
     */
    private static Sprite helpSprite;

    private static Sprite comboSprite;

    /**
     * Filled once in the static initialiser: slots 0 to 3 come from ui0.png to ui3.png and slot 4
     * from fillUI.png. If one load fails, that slot and all later ones stay null, and clearAll
     * never resets this array.
     */
    public static Image[] uiImages;
    
    /**
     * Loaded last, in the same try block as uiImages, so any earlier UI image failure leaves it
     * null too.
     */
    public static Image numberImage;

    private static Image[] toolImages = new Image[20];//道具本身图片
    
    /**
     * Holds one template per stage index 0 to 19, filled lazily by getStageSprite and nulled by
     * clearAll.
     */
    private static Sprite[] stageSprites = new Sprite[20];
    
    private static Sprite particleSprite;
    
    private static Sprite expressionSprite;
    
    /**
     * Templates for getNpcSprite, indexed 0 to 11 in the same order that getPetSprite and
     * getExpressionSprite use.
     */
    private static Sprite[] npcSprites = new Sprite[12];
    
    /**
     * Holds only the most recent result of getPetSprite; each call replaces it and returns that
     * same object, so later calls never reuse it.
     */
    private static Sprite petSprite;
    
    /**
     * Each getHaloSpriteN method has its own template, loaded on that method's first call;
     * clearAll nulls all four.
     */
    private static Sprite haloSprite1;
    private static Sprite haloSprite2;
    private static Sprite haloSprite3;
    private static Sprite haloSprite4;

    /**
     * Templates for getEffectSprite, indices 0 to 3.
     */
    private static Sprite[] effectSprites = new Sprite[4];
    
    private static Sprite[] npcEffectSprites = new Sprite[2];

    private static Sprite mirrorSprite;
    
    private static Sprite[] toolSprites = new Sprite[20];

    /**
     * Loaded during class initialisation and handed out as this very array by getWeiSprites;
     * clearAll does not touch it.
     */
    private static Sprite[] weiSprites = new Sprite[4];

    private static Sprite fateFlowerSprite;

    private static Sprite treeSprite;

    private static Sprite successSprite;

    private static Sprite failSprite;

    private static Image spareImage;

    private static Image taskBackImage;

    /**
     * Runs once, when the class is first used. The two try blocks are independent, so a failed UI
     * image does not stop the wei and particle sprites from loading, and the reverse also holds.
     */
    static
    {
        try {
            // 加载UI图片
            uiImages = new Image[5];
            // The array is created just above, so each of these checks is true and all five images
            // are loaded.
            if (uiImages[0] == null) {
                uiImages[0] = Image.createImage("/ui/ui0.png");
            }
            if (uiImages[1] == null) {
                uiImages[1] = Image.createImage("/ui/ui1.png");
            }
            if (uiImages[2] == null) {
                uiImages[2] = Image.createImage("/ui/ui2.png");
            }
            if (uiImages[3] == null) {
                uiImages[3] = Image.createImage("/ui/ui3.png");
            }
            if (uiImages[4] == null) {
                uiImages[4] = Image.createImage("/ui/fillUI.png");
            }
            numberImage = Image.createImage("/ui/number.png");
        } catch (Exception e) {
            // Any exception skips the rest of this block: images loaded before it stay set, and
            // the later slots and numberImage stay null.
            e.printStackTrace();
            System.out.println("ui");
        }

        try {
            // File numbers start at 1, so slot 0 reads wei1.sprite and wei1.png, and slot 3 reads
            // wei4.
            for (int i = 0; i < weiSprites.length; i++) {
                weiSprites[i] = new Sprite("/pet/wei" + (i + 1) + ".sprite", "/pet/wei" + (i + 1) + ".png");
            }
            particleSprite = new Sprite("/stage/particle.sprite", "/stage/particle.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the caches for help, combo, success, tree, fate flower, effect, NPC, NPC effect,
     * expression, halo, stage and tool sprites, plus the task background, spare and tool images,
     * so the next getter rebuilds them from resources. weiSprites, particleSprite, mirrorSprite,
     * failSprite, petSprite, uiImages and numberImage are kept. The loop bounds 4, 12 and 20 equal
     * the array lengths.
     */
    public static void clearAll() {
        successSprite = null;
        helpSprite = null;
        comboSprite = null;
        fateFlowerSprite = null;
        treeSprite = null;
        for (int i = 0; i < 4; i++) {
            effectSprites[i] = null;
        }
        npcEffectSprites[0] = null;
        npcEffectSprites[1] = null;
        expressionSprite = null;
        for (int i = 0; i < 12; i++) {
            npcSprites[i] = null;
        }
        haloSprite1 = null;
        haloSprite2 = null;
        haloSprite3 = null;
        haloSprite4 = null;
        for (int i = 0; i < 20; i++) {
            stageSprites[i] = null;
        }
        for (int i = 0; i < 20; i++) {
            toolSprites[i] = null;
        }
        taskBackImage = null;
        spareImage = null;
        for (int i = 0; i < 20; i++) {
            toolImages[i] = null;
        }
        // This only asks the VM to collect garbage; sprites and images that callers still
        // reference stay alive.
        System.gc();
    }
    
    /**
     * Returns a new Sprite built from the cached template for a tool index, loading the template
     * on first use. The index must be 0 to 19, or the array access throws
     * ArrayIndexOutOfBoundsException. Indices 11 and 14 return null and cache nothing, so callers
     * must check for null.
     */
    public static Sprite getToolSprite(int index) {
    	
    	Sprite sprite = null;
    	if(toolSprites[index] == null) {
			switch(index) {
			case 0:
				toolSprites[0] = new Sprite("/tool/duwu.sprite","/tool/duwu.png");
			break;
			case 1:
				toolSprites[1] = new Sprite("/tool/fengli.sprite","/tool/fengli.png");
			break;
			case 2:
				toolSprites[2] = new Sprite("/tool/lezhu.sprite","/tool/lezhu.png");
			break;
			case 3:
				toolSprites[3] = new Sprite("/tool/guwu.sprite","/tool/guwu.png");
			break;
			case 4:
				toolSprites[4] = new Sprite("/tool/kongqiBL.sprite","/tool/kongqiBL.png");
			break;
			case 5:
				toolSprites[5] = new Sprite("/tool/weizhuang.sprite","/tool/weizhuang.png");
			break;
			case 6:
				toolSprites[6] = new Sprite("/tool/miwuZW.sprite","/tool/miwuZW.png");
			break;
			case 7:
				toolSprites[7] = new Sprite("/tool/chongji.sprite","/tool/chongji.png");
			break;
			case 8:
				toolSprites[8] = new Sprite("/tool/darkcloud.sprite", "/tool/darkcloud.png");
			break;
			case 9:
				toolSprites[9] = new Sprite("/tool/yunkaijia.sprite","/tool/yunkaijia.png");
			break;
			case 10:
				toolSprites[10] = new Sprite("/tool/fengbaoZH.sprite","/tool/fengbaoZH.png");
			break;
			// Returning here skips the copy step below, so no null template reaches the Sprite
			// constructor.
			case 11://此道具没有精灵
				return null;
			case 12:
				toolSprites[12] = new Sprite("/tool/colorcrystal.sprite","/tool/colorcrystal.png");
			break;
			case 13:
				toolSprites[13] = new Sprite("/tool/guangmangZR.sprite", "/tool/guangmangZR.png");
			break;
			case 14://此道具没有精灵
				return null;
			case 15:
				toolSprites[15] = new Sprite("/tool/maichong.sprite","/tool/maichong.png");
			break;
			case 16:
				toolSprites[16] = new Sprite("/tool/jingdianchang.sprite","/tool/jingdianchang.png");
			break;
			case 18:
				toolSprites[18] = new Sprite("/tool/superboom.sprite", "/tool/superboom.png");
			break;
			case 19:
				toolSprites[19] = new Sprite("/tool/dianneng.sprite","/tool/dianneng.png");
			break;
			}
		}
    	// Runs on every call, so each caller gets its own Sprite object while the template stays
    	// in the array.
    	sprite = new Sprite(toolSprites[index]);
        return sprite;
    }
    
    /**
     * The template is normally loaded by the static initialiser, and this null check reloads it if
     * that load failed. Unlike getNpcSprite and getToolSprite, this method applies setAction(0) to
     * the copy before returning it.
     */
    public static Sprite getParticleSprite() {
    	Sprite sprite = null;
    	if(particleSprite == null) {
    		 particleSprite = new Sprite("/stage/particle.sprite", "/stage/particle.png");
    	}
    	sprite = new Sprite(particleSprite);
        sprite.setAction(0);
        return sprite;
    }
    
    /**
     * Builds a new Sprite on every call with no caching. The .sprite data comes from /pett/, while
     * the image is the same /npc/ PNG that getNpcSprite uses for that index. Valid indices are 0
     * to 11.
     */
    public static Sprite getPetSprite(int index) {
    	petSprite = null;
    	switch(index) {
    	case 0:
    		petSprite = new Sprite("/pett/sheep.sprite","/npc/sheep.png");
    		break;
    	case 1:
    		petSprite = new Sprite("/pett/cat.sprite", "/npc/cat.png");
    		break;
    	case 2:
    		petSprite = new Sprite("/pett/horse.sprite", "/npc/horse.png");
    		break;
    	case 3:
    		petSprite = new Sprite("/pett/penguin.sprite","/npc/penguin.png");
    		break;
    	case 4:
    		petSprite = new Sprite("/pett/dog.sprite","/npc/dog.png");
    		break;
    	case 5:
    		petSprite = new Sprite("/pett/rabbit.sprite","/npc/rabbit.png");
    		break;
    	case 6:
    		petSprite = new Sprite("/pett/dragon.sprite","/npc/dragon.png");
    		break;
    		case 7:
    			petSprite = new Sprite("/pett/bear.sprite","/npc/bear.png");
    			break;
    		case 8:
    			petSprite = new Sprite("/pett/doublefish1.sprite","/npc/doublefish1.png");
    			break;
    		case 9:
    			petSprite = new Sprite("/pett/turtle.sprite","/npc/turtle.png");
    			break;
    		case 10:
    			petSprite = new Sprite("/pett/bird.sprite","/npc/bird.png");
    			break;
    		case 11:
    			petSprite = new Sprite("/pett/mouse.sprite","/npc/mouse.png");
    			break;
    	}
    	// An index outside 0 to 11 matches no case and leaves petSprite null, so this call then
    	// throws NullPointerException.
    	petSprite.setAction(0);
    	return petSprite;
    }
    
    /**
     * The template is loaded on the first call and kept until clearAll; each call returns a new
     * Sprite made from it.
     */
    public static Sprite getTreeSprite() {
    	if (treeSprite == null) {
            treeSprite = new Sprite("/stage/tree.sprite", "/stage/tree.png");
    	}
    	return new Sprite(treeSprite);
    }
    
    /**
     * The field is nulled just before the check, so the template is reloaded from resources on
     * every call and replaces the previous one; the caller then gets a new Sprite made from it.
     * Index order matches getNpcSprite: 0 uses the sheep files and 11 the mouse files.
     */
    public static Sprite getExpressionSprite(int index) {
    	expressionSprite = null;
    	if(null == expressionSprite) {
    		switch(index) {
        	case 0:
        		expressionSprite = new Sprite("/petExpression/sheepExpression.sprite","/petExpression/sheepExpression.png");
        		break;
        	case 1:
        		expressionSprite = new Sprite("/petExpression/catExpression.sprite", "/petExpression/catExpression.png");
        		break;
        	case 2:
        		expressionSprite = new Sprite("/petExpression/horseExpression.sprite", "/petExpression/horseExpression.png");
        		break;
        	case 3:
        		expressionSprite = new Sprite("/petExpression/penguinExpression.sprite","/petExpression/penguinExpression.png");
        		break;
        	case 4:
        		expressionSprite = new Sprite("/petExpression/dogExpression.sprite","/petExpression/dogExpression.png");
        		break;
        	case 5:
        		expressionSprite = new Sprite("/petExpression/rabbitExpression.sprite","/petExpression/rabbitExpression.png");
        		break;
        	case 6:
        		expressionSprite = new Sprite("/petExpression/dragonExpression.sprite","/petExpression/dragonExpression.png");
        		break;
        		case 7:
        			expressionSprite = new Sprite("/petExpression/bearExpression.sprite","/petExpression/bearExpression.png");
        			break;
        		case 8:
        			expressionSprite = new Sprite("/petExpression/doublefishExpression.sprite","/petExpression/doublefishExpression.png");
        			break;
        		case 9:
        			expressionSprite = new Sprite("/petExpression/turtleExpression.sprite","/petExpression/turtleExpression.png");
        			break;
        		case 10:
        			expressionSprite = new Sprite("/petExpression/birdExpression.sprite","/petExpression/birdExpression.png");
        			break;
        		case 11:
        			expressionSprite = new Sprite("/petExpression/mouseExpression.sprite","/petExpression/mouseExpression.png");
        			break;
        	}
    	}
    	return new Sprite(expressionSprite);
    }
    
    
    
    /**
     * Same pattern as getTreeSprite: a lazy template, a new Sprite per call, and a reset by
     * clearAll.
     */
    public static Sprite getFateFlowerSprite() {
    	if (fateFlowerSprite == null) {
            fateFlowerSprite = new Sprite("/stage/fateflower.sprite", "/stage/fateflower.png");
    	}
    	return new Sprite(fateFlowerSprite);
    }
    
    
    /**
     * Each index from 0 to 19 has its own file pair, loaded once into stageSprites. The copy
     * returned to the caller has setAction(0) applied, as in getParticleSprite.
     */
    public static Sprite getStageSprite(int index) {
    	
    	Sprite sprite = null;
    	if(stageSprites[index] == null) {
			switch(index) {
			case 0:
				stageSprites[0] = new Sprite("/stage/duiliuceng.sprite","/stage/duiliuceng.png");
			break;
			case 1:
				stageSprites[1] = new Sprite("/stage/airfountain.sprite","/stage/airfountain.png");
			break;
			case 2:
				stageSprites[2] = new Sprite("/stage/magneticFiled.sprite","/stage/magneticFiled.png");
			break;
			case 3:
				stageSprites[3] = new Sprite("/stage/xuyun.sprite","/stage/xuyun.png");
			break;
			case 4:
				stageSprites[4] = new Sprite("/stage/baoyudai.sprite","/stage/baoyudai.png");
			break;
			case 5:
				stageSprites[5] = new Sprite("/stage/piliqiu.sprite","/stage/piliqiu.png");
			break;
			case 6:
				stageSprites[6] = new Sprite("/stage/poisonBalk.sprite","/stage/poisonBalk.png");
			break;
			case 7:
				stageSprites[7] = new Sprite("/stage/jidianliu.sprite","/stage/jidianliu.png");
			break;
			case 8:
				stageSprites[8] = new Sprite("/stage/flyaway.sprite","/stage/flyaway.png");
			break;
			case 9:
				stageSprites[9] = new Sprite("/stage/caiyun.sprite", "/stage/caiyun.png");
			break;
			case 10:
				stageSprites[10] = new Sprite("/stage/qiebianfeng.sprite","/stage/qiebianfeng.png");
			break;
			case 11:
				stageSprites[11] = new Sprite("/stage/longjuan.sprite","/stage/longjuan.png");
			break;
			case 12:
				stageSprites[12] = new Sprite("/stage/liuxing.sprite","/stage/liuxing.png");
			break;
			case 13:
				stageSprites[13] = new Sprite("/stage/huozhihong.sprite","/stage/huozhihong.png");
			break;
			case 14:
				stageSprites[14] = new Sprite("/stage/dianhedai.sprite","/stage/dianhedai.png");
			break;
			case 15:
				stageSprites[15] = new Sprite("/stage/yinli.sprite","/stage/yinli.png");
			break;
			case 16:
				stageSprites[16] = new Sprite("/stage/caihongqiao.sprite","/stage/caihongqiao.png");
			break;
			case 17:
				stageSprites[17] = new Sprite("/stage/gongzhenbo.sprite","/stage/gongzhenbo.png");
			break;
			case 18:
				stageSprites[18] = new Sprite("/stage/tianjing.sprite","/stage/tianjing.png");
			break;
			case 19:
				stageSprites[19] = new Sprite("/stage/yuanqidan.sprite","/stage/yuanqidan.png");
			break;
			}
		}
    	sprite = new Sprite(stageSprites[index]);
        sprite.setAction(0);
        return sprite;
    }
    
    
    
    /**
     * Prints the requested index to standard output on every call. It then loads the template for
     * index 0 to 11 on first use and returns a new Sprite made from it, without setting an action.
     */
    public static Sprite getNpcSprite(int index)
    {
    	System.out.println("getNPC:"+index);
        Sprite sprite = null;
        if(npcSprites[index] == null) {
			switch(index) {
			case 0:
				npcSprites[0] = new Sprite("/npc/sheep.sprite","/npc/sheep.png");
			break;
			case 1:
				npcSprites[1] = new Sprite("/npc/cat.sprite", "/npc/cat.png");
			break;
			case 2:
				npcSprites[2] = new Sprite("/npc/horse.sprite", "/npc/horse.png");
			break;
			case 3:
				npcSprites[3] = new Sprite("/npc/penguin.sprite","/npc/penguin.png");
			break;
			case 4:
				npcSprites[4] = new Sprite("/npc/dog.sprite","/npc/dog.png");
			break;
			case 5:
				npcSprites[5] = new Sprite("/npc/rabbit.sprite","/npc/rabbit.png");
			break;
			case 6:
				npcSprites[6] = new Sprite("/npc/dragon.sprite","/npc/dragon.png");
			break;
			case 7:
				npcSprites[7] = new Sprite("/npc/bear.sprite","/npc/bear.png");
			break;
			case 8:
				npcSprites[8] = new Sprite("/npc/doublefish1.sprite","/npc/doublefish1.png");
			break;
			case 9:
				npcSprites[9] = new Sprite("/npc/turtle.sprite","/npc/turtle.png");
			break;
			case 10:
					npcSprites[10] = new Sprite("/npc/bird.sprite","/npc/bird.png");
			break;
			case 11:
				npcSprites[11] = new Sprite("/npc/mouse.sprite","/npc/mouse.png");
			break;
			}
		}
        sprite = new Sprite(npcSprites[index]);
        return sprite;
    }

    /**
     * Valid indices are 0 to 3; slot 0 uses effect0, and the other three slots have their own
     * named files.
     */
    public static Sprite getEffectSprite(int index) {
    	Sprite sprite = null;
    	if(effectSprites[index] == null) {
			switch(index) {
			case 0:
				effectSprites[index] = new Sprite("/effect/effect0.sprite", "/effect/effect0.png");
				break;
			case 1:
				effectSprites[index] = new Sprite("/effect/wind.sprite", "/effect/wind.png");
			break;
			case 2:
				effectSprites[index] = new Sprite("/effect/electry.sprite", "/effect/electry.png");
				break;
			case 3:
				effectSprites[index] = new Sprite("/effect/fire.sprite", "/effect/fire.png");
			break;
			}
		}
    	sprite = new Sprite(effectSprites[index]);
    	return sprite;
    }

    /**
     * Returns the cached instance itself, not a copy, so all callers share one object and any
     * change one makes is seen by the others. clearAll drops it.
     */
    public static Sprite getHelpSprite()
    {
    	Sprite sprite = null;
        if (helpSprite == null)
        {
            helpSprite = new Sprite("/help/show.sprite", "/help/show.png");
        }
        sprite = helpSprite;
        return sprite;
    }

    /**
     * Shares one instance across callers in the same way as getHelpSprite.
     */
    public static Sprite getComboSprite()
    {
    	Sprite sprite = null;
        if (comboSprite == null)
        {
            comboSprite = new Sprite("/effect/combo.sprite", "/effect/combo.png");
        }
        sprite = comboSprite;
        return sprite;
    }

    /**
     * Follows the same lazy-template pattern as the other three halo getters, each with its own
     * field and file pair.
     */
    public static Sprite getHaloSprite1()
    {
    	Sprite sprite = null;
        if (haloSprite1 == null)
        {
            haloSprite1 = new Sprite("/npc/npcguanghuan1.sprite", "/npc/npcguanghuan1.png");
        }
        sprite = new Sprite(haloSprite1);
        return sprite;
    }
    
    public static Sprite getHaloSprite2()
    {
    	Sprite sprite = null;
        if (haloSprite2 == null)
        {
            haloSprite2 = new Sprite("/npc/npcguanghuan2.sprite", "/npc/npcguanghuan2.png");
        }
        sprite = new Sprite(haloSprite2);
        return sprite;
    }
    
    public static Sprite getHaloSprite3()
    {
    	Sprite sprite = null;
        if (haloSprite3 == null)
        {
            haloSprite3 = new Sprite("/npc/npcguanghuan3.sprite", "/npc/npcguanghuan3.png");
        }
        sprite = new Sprite(haloSprite3);
        return sprite;
    }
    
    public static Sprite getHaloSprite4()
    {
    	Sprite sprite = null;
        if (haloSprite4 == null)
        {
            haloSprite4 = new Sprite("/npc/npcguanghuan4.sprite", "/npc/npcguanghuan4.png");
        }
        sprite = new Sprite(haloSprite4);
        return sprite;
    }
    /**
     * Loads from resources on every call and keeps no reference, so clearAll has nothing of it to
     * release.
     */
    public static Sprite getPetHeloSprite() {
    	Sprite sprite = null;
    	sprite = new Sprite("/pet/pethelo.sprite", "/pet/pethelo.png");
    	return sprite;
    }
    
    /**
     * Valid indices are 0 and 1; each template is loaded once and copied on every call.
     */
    public static Sprite getNpcEffectSprite(int index) {
    	Sprite sprite = null;
    	if(npcEffectSprites[index] == null) {
			switch(index) {
			case 0:
				npcEffectSprites[index] = new Sprite("/npc/huahuo.sprite", "/npc/huahuo.png");
			break;
			case 1:
				npcEffectSprites[index] = new Sprite("/npc/xiaobaoza.sprite", "/npc/xiaobaoza.png");
			break;
			}
		}
    	sprite = new Sprite(npcEffectSprites[index]);
    	return sprite;
    }
    
    /**
     * Cached like the tool templates, but in its own field, which clearAll does not release.
     */
    public static Sprite getMirrorSprite() {
    	Sprite sprite = null;
    	if(mirrorSprite == null) {
    		mirrorSprite = new Sprite("/tool/jingshi.sprite","/tool/jingshi.png");
    	}
    	sprite = new Sprite(mirrorSprite);
        return sprite;
    }
    
    
    /**
     * Returns the internal weiSprites array itself, so changes a caller makes to its slots persist
     * for later callers. Null slots, such as those left if the static initialiser stopped early,
     * are loaded here with the same 1-based file numbering.
     */
    public static Sprite[] getWeiSprites() {
    	
    	Sprite weiSprite[] = weiSprites;
    	for(int i = 0; i < weiSprites.length; i++) {
			if(weiSprite[i] == null) {
				weiSprite[i] = new Sprite("/pet/wei" + (i + 1) + ".sprite", "/pet/wei" + (i + 1) + ".png");
			}
		}
    	return weiSprite;
    }


    /**
     * Shares one instance across callers; clearSuccess or clearAll drops it so the next call
     * reloads it.
     */
    public static Sprite getSuccessSprite() {
        if (successSprite == null) {
            successSprite = new Sprite("/menu/success.sprite", "/menu/success.png");
        }
        return successSprite;
    }

    public static void clearSuccess() {
        successSprite = null;
    }

    /**
     * Shares one instance across callers; only clearFail releases it, because clearAll leaves
     * failSprite set.
     */
    public static Sprite getFailSprite() {
        if (failSprite == null) {
            failSprite = new Sprite("/menu/fail.sprite", "/menu/fail.png");
        }
        return failSprite;
    }

    public static void clearFail() {
        failSprite = null;
    }

    /**
     * On IOException the cache stays null and null is returned, so the next call tries the load
     * again.
     */
    public static Image getTaskBackImage() {
        if (taskBackImage == null) {
            try {
                taskBackImage = Image.createImage("/menu/taskback.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return taskBackImage;
    }

    /**
     * Resource names start at 1 while indices start at 0: index 0 loads /tool/1.png and index 19
     * loads /tool/20.png. A failed load returns null and is tried again on the next call.
     */
    public static Image getToolImage(int index) {
        if (toolImages[index] == null) {
            try {
                toolImages[index] = Image.createImage("/tool/" + (index + 1) + ".png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return toolImages[index];
    }
    
    /**
     * Creates a new Image on every call with no caching, and returns null if the load throws
     * IOException.
     */
    public static Image getTaskImage() {
    	Image img = null;
    		try {
				img = Image.createImage("/menu/task.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
    	return img;
    }

}
