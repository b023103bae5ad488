/*
 * Holds one stage's layout and spawn rules, and fills the shared PetGameScreen lists from them.
 * loadMap replaces the built-in defaults with values from a per-level binary resource. For levels
 * other than 0 it also builds the help table from string resources. spawnObjects clears every list
 * and places hazards, creatures, items and tools at the loaded points. update, called repeatedly,
 * refills lists on countdown timers once setEnabled(true) has been called, and shifts objects by a
 * whole map width or height so the map repeats around Tree's position.
 */
package game.pet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.MathUtil;

public final class StageManager {
	/**
	 * The constructor is private, so this is the only instance and every method works on its
	 * fields.
	 */
	public static final StageManager INSTANCE = new StageManager();
	// 地图数据
	// 地图宽度
	private short mapWidth = 480;
	// 地图高度
	private short mapHeight = 640;
	// 怪物随机种类上限
	private short typeCount = 4;
	// stage怪物的种类
	private short[] stageIds = { 2, 3 };
	// 道具随机种类上限
	private short toolTypeCount = 4;
	// 本关道具的种类
	private short[] toolIds = { 3, 4 };
	// 怪物刷新点
	private short[][] spawnPoints = { { 176, 112 }, { 48, 224 }, { 320, 48 }, { 240, 432 }, { 96, 480 }, { 320, 528 } };
	// 球刷新点
	private short[][] itemPoints = new short[][] { { 16, 144 }, { 192, 208 }, { 256, 240 }, { 384, 48 }, { 432, 176 }, { 32, 384 }, { 96, 592 }, { 288, 592 }, { 288, 592 }, { 352, 464 }, };
	// 道具刷新点
	private short[][] toolPoints = { { 144, 80 }, { 352, 128 }, { 48, 432 }, { 192, 416 }, { 192, 416 }, { 288, 384 }, { 400, 560 }, };

	// 塔等级
	private static short minType = 1;
	/**
	 * minType and maxType are static, unlike the layout fields, and give the range of the first
	 * argument passed to Creature.create in both spawnObjects and update; loadMap overwrites both.
	 */
	private static short maxType = 1;
	// 塔刷新点
	private short[][] creaturePoints = { { 32, 64 }, { 276, 64 }, { 416, 64 }, { 128, 228 }, { 336, 144 }, { 96, 384 }, { 336, 368 }, { 256, 448 }, { 416, 464 }, { 32, 544 }, { 352, 592 } };
	/**
	 * This array is empty, so it adds nothing to the row count in buildHelpTable, which fills rows
	 * only from stageIds and toolIds.
	 */
	private short[] extraIds = new short[0];
	/**
	 * Row i matches helpText row i. The kind is 1 for stage rows and 3 for tool rows, and the
	 * second value is the looked-up index, not the raw id.
	 */
	public short[][] spawnTable; // 帮助条目：{种类, 编号}
	public String[][] helpText;  // 帮助条目对应的文字
	/**
	 * spawnObjects resets this and adds each creature's level as it places it. update then
	 * recomputes it from the creatures present when that call began.
	 */
	private int totalWeight = 0; // 初始化，当前塔模型总等级和

	/**
	 * update spawns only while totalWeight is strictly below this. spawnObjects stops after the
	 * first creature that pushes the sum above it, so the starting sum can exceed it by one
	 * creature's level.
	 */
	private int maxTotalWeight = 20; // 上限，同屏最多塔模型总等级和

	// 刷新间隔
	private int spawnTimer = 0;
	/**
	 * Each timer counts down by one per update call while its list is below its cap; a value of 0
	 * means it is reloaded on the next such call.
	 */
	private int itemTimer = 0;
	private int toolTimer = 0;

	/**
	 * Gates only the spawning inside update; spawnObjects and the wrapping ignore it.
	 */
	private boolean enabled = false;

	private StageManager() {
	}

	/**
	 * Reads 16-bit shorts strictly in this order: width, height, counted stage ids, counted tool
	 * ids, typeCount, counted spawn and item point pairs, toolTypeCount, counted tool and creature
	 * point pairs, maxTotalWeight, minType, maxType. Reordering any read misaligns every later
	 * field.
	 */
	public final void loadMap(int level) {
		InputStream in = getClass().getResourceAsStream("/mapdata/" + level + ".data");
		DataInputStream dis = new DataInputStream(in);
		try {
			this.mapWidth = dis.readShort();
			this.mapHeight = dis.readShort();
			this.stageIds = new short[dis.readShort()];
			for (int i = 0; i < this.stageIds.length; i++)
				this.stageIds[i] = dis.readShort();
			this.toolIds = new short[dis.readShort()];
			for (int i = 0; i < this.toolIds.length; i++)
				this.toolIds[i] = dis.readShort();
			this.typeCount = dis.readShort();
			// Each point is read as x then y.
			this.spawnPoints = new short[dis.readShort()][2];
			for (int i = 0; i < this.spawnPoints.length; i++) {
				this.spawnPoints[i][0] = dis.readShort();
				this.spawnPoints[i][1] = dis.readShort();
			}
			this.itemPoints = new short[dis.readShort()][2];
			for (int i = 0; i < this.itemPoints.length; i++) {
				this.itemPoints[i][0] = dis.readShort();
				this.itemPoints[i][1] = dis.readShort();
			}
			this.toolTypeCount = dis.readShort();
			this.toolPoints = new short[dis.readShort()][2];
			for (int i = 0; i < this.toolPoints.length; i++) {
				this.toolPoints[i][0] = dis.readShort();
				this.toolPoints[i][1] = dis.readShort();
			}
			this.creaturePoints = new short[dis.readShort()][2];
			for (int i = 0; i < this.creaturePoints.length; i++) {
				this.creaturePoints[i][0] = dis.readShort();
				this.creaturePoints[i][1] = dis.readShort();
			}
			this.maxTotalWeight = dis.readShort();
			minType = dis.readShort();
			maxType = dis.readShort();
		} catch (IOException e) {
			// After an IOException, fields already read keep their new values and the rest keep
			// their earlier values.
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
			}
		}
		// Level 0 loads the layout but leaves spawnTable and helpText as they were.
		if (level == 0)
			return;
		// 进入关卡首先加载
		this.buildHelpTable();
	}

	/**
	 * Stored ids are 1-based: stage id 2 reads Hazard.sceneIndices[1], and that index both goes
	 * into spawnTable and selects the entry read from stage.str.
	 */
	private void buildHelpTable() {
		int count = this.stageIds.length + this.extraIds.length + this.toolIds.length;
		this.spawnTable = new short[count][2];
		this.helpText = new String[count][2];
		int idx = 0;
		// 在关卡中能碰到的，带入stage.str读取stage信息
		for (int i = 0; i < this.stageIds.length; i++) {
			this.spawnTable[idx][0] = 1;
			this.spawnTable[idx][1] = (short) Hazard.sceneIndices[this.stageIds[i] - 1];
			this.helpText[idx] = readHelpEntry(Hazard.sceneIndices[this.stageIds[i] - 1], "/help/stage.str");
			idx++;
		}

		// 道具，带入tool.str读取tool信息
		for (int i = 0; i < this.toolIds.length; i++) {
			// Tool rows follow the stage rows and use Stage.typeIds and tool.str in the same way.
			this.spawnTable[idx][0] = 3;
			this.spawnTable[idx][1] = (short) Stage.typeIds[this.toolIds[i] - 1];
			this.helpText[idx] = readHelpEntry(Stage.typeIds[this.toolIds[i] - 1], "/help/tool.str");
			idx++;
		}
	}

	/**
	 * Entries sit back to back as pairs of UTF strings and key is 1-based, so the loop skips key-1
	 * pairs. For key 3 it discards four strings and returns the fifth and sixth; a key of 1 or
	 * less skips nothing.
	 */
	private String[] readHelpEntry(int key, String resPath) {
		// The resource is opened anew on each call and closed in finally, so every lookup reads
		// from the start of the file.
		InputStream in = getClass().getResourceAsStream(resPath);
		DataInputStream dis = new DataInputStream(in);
		for (int i = 1; i < key; i++) {
			try {
				dis.readUTF();
				dis.readUTF();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String[] entry = new String[2];
		try {
			// 读取需要的条目
			entry[0] = dis.readUTF();
			entry[1] = dis.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
			}
		}
		return entry;
	}

	/* 初始化地图，刷新stage，塔，道具，工具 */
	public final void spawnObjects() {
		/* 清除bullets, creatures, items, hazards */
		clearLists();
		/* 初始化，随机分布hazards，并保证其中一个为本关首个种类 */
		int[] index = new int[this.spawnPoints.length];
		// Each hazard point gets a random type number between 1 and typeCount.
		for (int i = 0; i < this.spawnPoints.length; i++) {
			index[i] = MathUtil.randomBetween(1, this.typeCount);
		}
		// One randomly chosen point is then overwritten with stageIds[0], so the level's first
		// stage kind is always placed.
		index[MathUtil.randomBetween(0, this.spawnPoints.length - 1)] = this.stageIds[0];
		for (int i = 0; i < this.spawnPoints.length; i++) {
			// Type numbers are 1-based, hence the -1 when indexing Hazard.sceneIndices.
			Hazard m = Hazard.create(Hazard.sceneIndices[index[i] - 1], this.spawnPoints[i][0], this.spawnPoints[i][1]);
			PetGameScreen.hazards.addElement(m);
		}
		/* 刷新新的塔 */
		this.totalWeight = 0;
		// Picks one point from the first half of the list. At that point, once Tree.level is at
		// least 7, the creature is created with maxType instead of a random type.
		int rand = MathUtil.randomBetween(0, this.creaturePoints.length / 2);
		for (int i = 0; i < this.creaturePoints.length; i++) {
			// A roll of 65 or less out of 1 to 100 takes the first branch.
			int x = MathUtil.randomBetween(1, 100);
			Creature creature = null;
			if (rand == i && Tree.level >= 7) {
				// starType/3*3 rounds starType down to a multiple of 3, call it b, and the
				// direction window is b+6 to b+8 mod 12. For starType 4, b is 3 and the window is
				// 9 to 11. Because b is a multiple of 3, the mod never splits the window, so the
				// lower bound stays below the upper.
				int direction = MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 6) % 12, (UiConfig.starType / 3 * 3 + 8) % 12);
				creature = Creature.create(maxType, MathUtil.randomBetween(1, 6), direction);
			} else if (x <= 65) {
				int direction = MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 6) % 12, (UiConfig.starType / 3 * 3 + 8) % 12);
				creature = Creature.create(MathUtil.randomBetween(minType, maxType), MathUtil.randomBetween(1, 6), direction);
			} else {
				int direction;
				// The other branch uses 7 as the second argument and picks one of two side
				// windows, b+3 to b+5 or b+9 to b+11 mod 12. For starType 4 these are 6 to 8 and 0
				// to 2.
				if (MathUtil.randomBetween(0, 1) == 1) {
					direction = MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 3) % 12, (UiConfig.starType / 3 * 3 + 5) % 12);
				} else {
					direction = MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 9) % 12, (UiConfig.starType / 3 * 3 + 11) % 12);
				}
				creature = Creature.create(MathUtil.randomBetween(minType, maxType), 7, direction);
			}
			creature.body.x = this.creaturePoints[i][0];
			creature.body.y = this.creaturePoints[i][1];
			// Home starts at the spawn point, and the wrap in update later shifts it together with
			// the body.
			creature.homeX = this.creaturePoints[i][0];
			creature.homeY = this.creaturePoints[i][1];
			PetGameScreen.creatures.addElement(creature);
			this.totalWeight += creature.level;
			// The check follows the addition, so the creature that crosses maxTotalWeight is kept
			// and the remaining points stay empty.
			if (this.totalWeight > this.maxTotalWeight)
				break;
		}
		/* 初始化，随机分布items */
		for (int i = 0; i < this.itemPoints.length; i++) {
			// With evolutionPath 1, indices 0, 3, 6 and 9 get an ElapsedTimer tree and the rest
			// get flowers. Otherwise each point gets a Particle.spawnRing ring.
			if (UiConfig.evolutionPath == 1) {
				if (i % 3 == 0) {
					PetGameScreen.fateTrees.addElement(new ElapsedTimer(5, PetAssets.getTreeSprite(), this.itemPoints[i][0], this.itemPoints[i][1]));
				} else {
					PetGameScreen.flowers.addElement(new Placement(PetAssets.getFateFlowerSprite(), this.itemPoints[i][0], this.itemPoints[i][1]));
				}
			} else {
				Particle.spawnRing(1, this.itemPoints[i][0], this.itemPoints[i][1], 1);
			}
		}
		/* 初始化，随机分布道具 */
		index = new int[this.toolPoints.length];
		for (int i = 0; i < this.toolPoints.length; i++) {
			index[i] = MathUtil.randomBetween(1, this.toolTypeCount);
		}
		// As with hazards, one random tool point is forced to toolIds[0], and type numbers index
		// Stage.typeIds after subtracting 1.
		index[MathUtil.randomBetween(0, this.toolPoints.length - 1)] = this.toolIds[0];
		for (int i = 0; i < this.toolPoints.length; i++) {
			Stage item = Stage.create(Stage.typeIds[index[i] - 1], this.toolPoints[i][0], this.toolPoints[i][1]);
			PetGameScreen.items.addElement(item);
		}
	}

	/**
	 * Static, so it can run without the instance. spawnObjects calls it first, so nothing from an
	 * earlier layout survives, including Tree's three branch lists.
	 */
	public static void clearLists() {
		/* 清除bullets, creatures, items, hazards */
		PetGameScreen.hazards.removeAllElements();
		PetGameScreen.creatures.removeAllElements();
		PetGameScreen.items.removeAllElements();
		PetGameScreen.bullets.removeAllElements();
		PetGameScreen.floatTexts.removeAllElements();
		PetGameScreen.missiles.removeAllElements();
		PetGameScreen.smokes.removeAllElements();
		PetGameScreen.flowers.removeAllElements();
		PetGameScreen.fateTrees.removeAllElements();

		Tree.backBranches.removeAllElements();
		Tree.midBranches.removeAllElements();
		Tree.frontBranches.removeAllElements();
	}

	/**
	 * Sizes are taken before any spawning, so objects added in this call are neither wrapped nor
	 * counted into totalWeight until the next call.
	 */
	public final void update() {
		// 各容器当前数量
		int bulletsSize = PetGameScreen.bullets.size();
		int creatureCount = PetGameScreen.creatures.size();
		int itemsSize = PetGameScreen.items.size();
		int hazardCount = PetGameScreen.hazards.size();
		int flowerCount = PetGameScreen.flowers.size();
		int fateTreeCount = PetGameScreen.fateTrees.size();

		// No spawning happens during the tutorial, but the wrapping below still runs.
		if (!PetGameScreen.inTutorial) {
			if (creatureCount < this.creaturePoints.length) {
				/* 定时刷新塔 */
				if (this.spawnTimer == 0) {
					// The countdown is reloaded from randomBetween(200, 200). After it fires it is
					// set back to 0, so the next call reloads it.
					this.spawnTimer = MathUtil.randomBetween(200, 200);
				}
				if (this.spawnTimer > 0) {
					this.spawnTimer--;
					if (this.spawnTimer <= 0) {
						/* 定时刷新塔 */
						int topNum = 1;
						int spawnCount = topNum;
						// A spawn needs the enabled flag, room under maxTotalWeight as of the last
						// update, and fewer creatures than creature points.
						if (this.enabled && this.totalWeight < this.maxTotalWeight) {
							if (PetGameScreen.creatures.size() < this.creaturePoints.length) {
								for (int i = 0; i < spawnCount; i++) {
									int x = MathUtil.randomBetween(0, this.mapWidth);
									int y = MathUtil.randomBetween(0, this.mapHeight);
									// If the drawn map point falls within the 50 by 50 and 176 by
									// 208 areas tested by isOnScreen, i-- repeats the draw. The
									// loop runs until it finds a point outside.
									if (MathUtil.isOnScreen(x, y, 50, 50, 0, 0, 176, 208)) {
										System.out.println("在屏幕内！重新更新");
										i--;
										continue;
									}
									Creature creature = null;
									int x2 = MathUtil.randomBetween(1, 100);
									if (x2 <= 65) {
										int direction = MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 6) % 12, (UiConfig.starType / 3 * 3 + 8) % 12);
										creature = Creature.create(MathUtil.randomBetween(minType, maxType), MathUtil.randomBetween(1, 6), direction);
									} else {
										int direction;
										if (MathUtil.randomBetween(0, 1) == 1)
											direction = MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 3) % 12, (UiConfig.starType / 3 * 3 + 5) % 12);
										else
											direction = MathUtil.randomBetween((UiConfig.starType / 3 * 3 + 9) % 12, (UiConfig.starType / 3 * 3 + 11) % 12);
										creature = Creature.create(MathUtil.randomBetween(minType, maxType), 7, direction);
									}
									// The stored position is the drawn point minus TileMap.cameraX
									// and cameraY. Flowers below are stored without this offset.
									creature.body.x = x - TileMap.cameraX;
									creature.body.y = y - TileMap.cameraY;
									creature.homeX = x - TileMap.cameraX;
									creature.homeY = y - TileMap.cameraY;
									PetGameScreen.creatures.addElement(creature);
								}
							}
						}
						/* 本次塔刷新结束，下一次倒计时刷新 */
						this.spawnTimer = 0;
					}
				}
			}
			// Flowers are refilled only when evolutionPath is 1. The timer fires on the call that
			// reaches 0, is reset to 0 there, and is reloaded to 100 on the next call.
			if (flowerCount < this.itemPoints.length) {
				if (UiConfig.evolutionPath == 1) {
					if (this.itemTimer == 0) {
						this.itemTimer = MathUtil.randomBetween(100, 100);
					}
					if (this.itemTimer > 0) {
						this.itemTimer--;
					}
					if (this.itemTimer <= 0) {
						this.itemTimer = 0;
						int maxItems = 1;
						int itemCount = maxItems;
						if (this.enabled) {
							for (int i = 0; i < itemCount; i++) {
								int flowerX = MathUtil.randomBetween(0, this.mapWidth);
								int flowerY = MathUtil.randomBetween(0, this.mapHeight);

								PetGameScreen.flowers.addElement(new Placement(PetAssets.getFateFlowerSprite(), flowerX, flowerY));
							}
						}
					}
				}
			}
			if (itemsSize < this.toolPoints.length) {
				if (this.toolTimer == 0) {
					// Tools refill much more slowly, after a countdown drawn between 6000 and
					// 12000 calls.
					this.toolTimer = MathUtil.randomBetween(6000, 12000);
				}
				if (this.toolTimer > 0) {
					this.toolTimer--;
					if (this.toolTimer <= 0) {
						if (this.enabled) {
							// The type index is drawn from 1 to Tree.level + 1, minus 1. At
							// Tree.level 2 the tool uses Stage.typeIds[0], [1] or [2].
							Stage t = Stage.create(Stage.typeIds[MathUtil.randomBetween(1, Tree.level + 1) - 1], MathUtil.randomBetween(0, this.mapWidth) - TileMap.cameraX, MathUtil.randomBetween(0, this.mapHeight)
									- TileMap.cameraY);
							PetGameScreen.items.addElement(t);
						}
					}
				}
			}
		}
		// 镜像处理flowers
		for (int i = flowerCount - 1; i >= 0; i--) {
			Placement flower;
			flower = (Placement) PetGameScreen.flowers.elementAt(i);
			int x2;
			int x1;
			// Keeps each flower within one map width of Tree.posX. A flower left of posX at or
			// below posX - mapWidth + 176 moves right by mapWidth. One at or beyond posX +
			// mapWidth - 176 moves left. With mapWidth 480 and posX 300, a flower at x -20 is at
			// or below -4 and becomes 460.
			if (Tree.posX > flower.sprite.x) {
				x1 = 0;
				x2 = Tree.posX - this.mapWidth + 176 + x1;
				if (flower.sprite.x <= x2)
					flower.sprite.x += this.mapWidth;
			} else {
				x2 = Tree.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (flower.sprite.x >= x1)
					flower.sprite.x -= this.mapWidth;
			}
			// The vertical test compares against Tree.posY, but the thresholds use Tree.orbitY,
			// with 208 in place of 176.
			if (Tree.posY > flower.sprite.y) {
				x1 = 0;
				x2 = Tree.orbitY - this.mapHeight + 208 + x1;
				if (flower.sprite.y <= x2)
					flower.sprite.y += this.mapHeight;
			} else {
				x2 = Tree.orbitY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (flower.sprite.y >= x1)
					flower.sprite.y -= this.mapHeight;
			}
		}
		// 镜像处理fateTrees
		for (int i = fateTreeCount - 1; i >= 0; i--) {
			ElapsedTimer fateTree;
			fateTree = (ElapsedTimer) PetGameScreen.fateTrees.elementAt(i);
			// Every fate tree except Tree.host is reset to frame 0 on each call.
			if (fateTree != Tree.host) {
				fateTree.sprite.setFrame(0);
			}

			int x2;
			int x1;
			if (Tree.posX > fateTree.sprite.x) {
				x1 = 0;
				x2 = Tree.posX - this.mapWidth + 176 + x1;
				if (fateTree.sprite.x <= x2)
					fateTree.sprite.x += this.mapWidth;
			} else {
				x2 = Tree.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (fateTree.sprite.x >= x1)
					fateTree.sprite.x -= this.mapWidth;
			}
			if (Tree.posY > fateTree.sprite.y) {
				x1 = 0;
				x2 = Tree.orbitY - this.mapHeight + 208 + x1;
				if (fateTree.sprite.y <= x2)
					fateTree.sprite.y += this.mapHeight;
			} else {
				x2 = Tree.orbitY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (fateTree.sprite.y >= x1)
					fateTree.sprite.y -= this.mapHeight;
			}
		}
		// 镜像处理bullets
		for (int i = bulletsSize - 1; i >= 0; i--) {
			Particle bullet;
			bullet = (Particle) PetGameScreen.bullets.elementAt(i);
			int x2;
			int x1;
			// Bullets wrap by the same rule on their sprite position.
			if (Tree.posX > bullet.sprite.x) {
				x1 = 0;
				x2 = Tree.posX - this.mapWidth + 176 + x1;
				if (bullet.sprite.x <= x2)
					bullet.sprite.x += this.mapWidth;
			} else {
				x2 = Tree.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (bullet.sprite.x >= x1)
					bullet.sprite.x -= this.mapWidth;
			}
			if (Tree.posY > bullet.sprite.y) {
				x1 = 0;
				x2 = Tree.orbitY - this.mapHeight + 208 + x1;
				if (bullet.sprite.y <= x2)
					bullet.sprite.y += this.mapHeight;
			} else {
				x2 = Tree.orbitY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (bullet.sprite.y >= x1)
					bullet.sprite.y -= this.mapHeight;
			}
		}
		int weightSum = 0;
		// 镜像处理creatures
		for (int i = creatureCount - 1; i >= 0; i--) {
			Creature creature;
			creature = (Creature) PetGameScreen.creatures.elementAt(i);
			// Only creatures counted at the start of the call add to the new weight sum.
			weightSum += creature.level;
			int x2;
			int x1;
			if (Tree.posX > creature.body.x) {
				x1 = 0;
				x2 = Tree.posX - this.mapWidth + 176 + x1;
				if (creature.body.x <= x2) {
					creature.body.x += this.mapWidth;
					// homeX moves with body.x, so the creature keeps the same home offset after a
					// wrap.
					creature.homeX += this.mapWidth;
				}
			} else {
				x2 = Tree.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (creature.body.x >= x1) {
					creature.body.x -= this.mapWidth;
					creature.homeX -= this.mapWidth;
				}
			}
			if (Tree.posY > creature.body.y) {
				x1 = 0;
				x2 = Tree.orbitY - this.mapHeight + 208 + x1;
				if (creature.body.y <= x2) {
					creature.body.y += this.mapHeight;
					creature.homeY += this.mapHeight;
				}
			} else {
				x2 = Tree.orbitY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (creature.body.y >= x1) {
					creature.body.y -= this.mapHeight;
					creature.homeY -= this.mapHeight;
				}
			}
		}
		// This becomes the weight that the next call's spawn check compares against
		// maxTotalWeight.
		this.totalWeight = weightSum;
		// 镜像处理items
		for (int i = itemsSize - 1; i >= 0; i--) {
			Stage item;
			item = (Stage) PetGameScreen.items.elementAt(i);
			int x2;
			int x1;
			// Items wrap their position field by the same rule.
			if (Tree.posX > item.position.x) {
				x1 = 0;
				x2 = Tree.posX - this.mapWidth + 176 + x1;
				if (item.position.x <= x2)
					item.position.x += this.mapWidth;
			} else {
				x2 = Tree.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (item.position.x >= x1)
					item.position.x -= this.mapWidth;
			}
			if (Tree.posY > item.position.y) {
				x1 = 0;
				x2 = Tree.orbitY - this.mapHeight + 208 + x1;
				if (item.position.y <= x2)
					item.position.y += this.mapHeight;
			} else {
				x2 = Tree.orbitY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (item.position.y >= x1)
					item.position.y -= this.mapHeight;
			}
		}
		// 镜像处理hazards
		for (int i = hazardCount - 1; i >= 0; i--) {
			Hazard hazard;
			hazard = (Hazard) PetGameScreen.hazards.elementAt(i);
			int x2;
			int x1;
			// Hazards wrap their sprite position by the same rule.
			if (Tree.posX > hazard.sprite.x) {
				x1 = 0;
				x2 = Tree.posX - this.mapWidth + 176 + x1;
				if (hazard.sprite.x <= x2)
					hazard.sprite.x += this.mapWidth;
			} else {
				x2 = Tree.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (hazard.sprite.x >= x1)
					hazard.sprite.x -= this.mapWidth;
			}
			if (Tree.posY > hazard.sprite.y) {
				x1 = 0;
				x2 = Tree.orbitY - this.mapHeight + 208 + x1;
				if (hazard.sprite.y <= x2)
					hazard.sprite.y += this.mapHeight;
			} else {
				x2 = Tree.orbitY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (hazard.sprite.y >= x1)
					hazard.sprite.y -= this.mapHeight;
			}
		}
	}

	/**
	 * Takes effect on the next update call, gating all three spawn timers at once.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
