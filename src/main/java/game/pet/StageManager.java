package game.pet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.MathUtil;

public final class StageManager {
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
	private short enemyTypeCount = 4;
	// 本关道具的种类
	private short[] toolIds = { 3, 4 };
	// 怪物刷新点
	private short[][] spawnPoints = { { 176, 112 }, { 48, 224 }, { 320, 48 }, { 240, 432 }, { 96, 480 }, { 320, 528 } };
	// 球刷新点
	private short[][] itemPoints = new short[][] { { 16, 144 }, { 192, 208 }, { 256, 240 }, { 384, 48 }, { 432, 176 }, { 32, 384 }, { 96, 592 }, { 288, 592 }, { 288, 592 }, { 352, 464 }, };
	// 道具刷新点
	private short[][] creaturePoints = { { 144, 80 }, { 352, 128 }, { 48, 432 }, { 192, 416 }, { 192, 416 }, { 288, 384 }, { 400, 560 }, };

	// 塔等级
	private static short minType = 1;
	private static short maxType = 1;
	// 塔刷新点
	private short[][] blockPoints = { { 32, 64 }, { 276, 64 }, { 416, 64 }, { 128, 228 }, { 336, 144 }, { 96, 384 }, { 336, 368 }, { 256, 448 }, { 416, 464 }, { 32, 544 }, { 352, 592 } };
	private short[] extraIds = new short[0];
	public short[][] spawnTable; // 帮助条目：{种类, 编号}
	public String[][] helpText;  // 帮助条目对应的文字
	private int totalWeight = 0; // 初始化，当前塔模型总等级和

	private int maxTotalWeight = 20; // 上限，同屏最多塔模型总等级和

	// 刷新间隔
	private int spawnTimer = 0;
	private int itemTimer = 0;
	private int creatureTimer = 0;

	private boolean enabled = false;

	private StageManager() {
	}

	public final void loadMap(int level) {
		InputStream in = getClass().getResourceAsStream(new StringBuffer("/mapdata/").append(level).append(".data").toString());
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
			this.enemyTypeCount = dis.readShort();
			this.creaturePoints = new short[dis.readShort()][2];
			for (int i = 0; i < this.creaturePoints.length; i++) {
				this.creaturePoints[i][0] = dis.readShort();
				this.creaturePoints[i][1] = dis.readShort();
			}
			this.blockPoints = new short[dis.readShort()][2];
			for (int i = 0; i < this.blockPoints.length; i++) {
				this.blockPoints[i][0] = dis.readShort();
				this.blockPoints[i][1] = dis.readShort();
			}
			this.maxTotalWeight = dis.readShort();
			minType = dis.readShort();
			maxType = dis.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (level == 0)
			return;
		// 进入关卡首先加载
		this.buildHelpTable();
	}

	private void buildHelpTable() {
		int count = this.stageIds.length + this.extraIds.length + this.toolIds.length;
		this.spawnTable = new short[count][2];
		this.helpText = new String[count][2];
		int idx = 0;
		// 在关卡中能碰到的，带入stage.str读取stage信息
		for (int i = 0; i < this.stageIds.length; i++) {
			this.spawnTable[idx][0] = 1;
			this.spawnTable[idx][1] = (short) Monster.typeIds[this.stageIds[i] - 1];
			this.helpText[idx] = readHelpEntry(Monster.typeIds[this.stageIds[i] - 1], "/help/stage.str");
			idx++;
		}

		// 道具，带入tool.str读取tool信息
		for (int i = 0; i < this.toolIds.length; i++) {
			this.spawnTable[idx][0] = 3;
			this.spawnTable[idx][1] = (short) Tool.typeIds[this.toolIds[i] - 1];
			this.helpText[idx] = readHelpEntry(Tool.typeIds[this.toolIds[i] - 1], "/help/tool.str");
			idx++;
		}
	}

	private String[] readHelpEntry(int key, String resPath) {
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
		}
		return entry;
	}

	/* 初始化地图，刷新stage，塔，道具，工具 */
	public final void spawnObjects() {
		/* 清除bullets, blocks, items, monsters */
		clearLists();
		/* 初始化，随机分布monsters，并保证其中一个为本关首个种类 */
		int[] index = new int[this.spawnPoints.length];
		for (int i = 0; i < this.spawnPoints.length; i++) {
			index[i] = MathUtil.randomBetween(1, this.typeCount);
		}
		index[MathUtil.randomBetween(0, this.spawnPoints.length - 1)] = this.stageIds[0];
		for (int i = 0; i < this.spawnPoints.length; i++) {
			Monster m = Monster.create(Monster.typeIds[index[i] - 1], this.spawnPoints[i][0], this.spawnPoints[i][1]);
			GameState.monsters.addElement(m);
		}
		/* 刷新新的塔 */
		this.totalWeight = 0;
		int rand = MathUtil.randomBetween(0, this.blockPoints.length / 2);
		for (int i = 0; i < this.blockPoints.length; i++) {
			int x = MathUtil.randomBetween(1, 100);
			Tower block = null;
			if (rand == i && Player2.level >= 7) {
				int var_block_dir = MathUtil.randomBetween((Config.season / 3 * 3 + 6) % 12, (Config.season / 3 * 3 + 8) % 12);
				block = Tower.create(maxType, MathUtil.randomBetween(1, 6), var_block_dir);
			} else if (x <= 65) {
				int var_block_dir = MathUtil.randomBetween((Config.season / 3 * 3 + 6) % 12, (Config.season / 3 * 3 + 8) % 12);
				block = Tower.create(MathUtil.randomBetween(minType, maxType), MathUtil.randomBetween(1, 6), var_block_dir);
			} else {
				int var_block_dir;
				if (MathUtil.randomBetween(0, 1) == 1) {
					var_block_dir = MathUtil.randomBetween((Config.season / 3 * 3 + 3) % 12, (Config.season / 3 * 3 + 5) % 12);
				} else {
					var_block_dir = MathUtil.randomBetween((Config.season / 3 * 3 + 9) % 12, (Config.season / 3 * 3 + 11) % 12);
				}
				block = Tower.create(MathUtil.randomBetween(minType, maxType), 7, var_block_dir);
			}
			block.position.x = this.blockPoints[i][0];
			block.position.y = this.blockPoints[i][1];
			block.homeX = this.blockPoints[i][0];
			block.homeY = this.blockPoints[i][1];
			GameState.towers.addElement(block);
			this.totalWeight += block.level;
			if (this.totalWeight > this.maxTotalWeight)
				break;
		}
		/* 初始化，随机分布items */
		for (int i = 0; i < this.itemPoints.length; i++) {
			if (Config.mode == 1) {
				if (i % 3 == 0) {
					GameState.rings.addElement(new Ring(5, Assets.getTreeSprite(), this.itemPoints[i][0], this.itemPoints[i][1]));
				} else {
					GameState.particles.addElement(new Particle(Assets.getFateFlowerSprite(), this.itemPoints[i][0], this.itemPoints[i][1]));
				}
			} else {
				Bullet.create(1, this.itemPoints[i][0], this.itemPoints[i][1], 1);
			}
		}
		/* 初始化，随机分布道具 */
		index = new int[this.creaturePoints.length];
		for (int i = 0; i < this.creaturePoints.length; i++) {
			index[i] = MathUtil.randomBetween(1, this.enemyTypeCount);
		}
		index[MathUtil.randomBetween(0, this.creaturePoints.length - 1)] = this.toolIds[0];
		for (int i = 0; i < this.creaturePoints.length; i++) {
			Tool item = Tool.create(Tool.typeIds[index[i] - 1], this.creaturePoints[i][0], this.creaturePoints[i][1]);
			GameState.items.addElement(item);
		}
	}

	public static void clearLists() {
		/* 清除bullets, blocks, items, monsters */
		GameState.monsters.removeAllElements();
		GameState.towers.removeAllElements();
		GameState.items.removeAllElements();
		GameState.bullets.removeAllElements();
		GameState.floatTexts.removeAllElements();
		GameState.enemies.removeAllElements();
		GameState.smokes.removeAllElements();
		GameState.particles.removeAllElements();
		GameState.rings.removeAllElements();

		Player2.pendingShots.removeAllElements();
		Player2.pendingHits.removeAllElements();
		Player2.pendingTexts.removeAllElements();
	}

	public final void update() {
		// 各容器当前数量
		int bulletsSize = GameState.bullets.size();
		int blocksSize = GameState.towers.size();
		int itemsSize = GameState.items.size();
		int monstersSize = GameState.monsters.size();
		int particleSize = GameState.particles.size();
		int ringSize = GameState.rings.size();

		if (!GameState.menuOpen) {
			if (blocksSize < this.blockPoints.length) {
				/* 定时刷新塔 */
				if (this.spawnTimer == 0) {
					this.spawnTimer = MathUtil.randomBetween(200, 200);
				}
				if (this.spawnTimer > 0) {
					this.spawnTimer--;
					if (this.spawnTimer <= 0) {
						/* 定时刷新塔 */
						int topNum = 1;
						StageManager tmp = this;
						int spawnBlock = topNum;
						if (tmp.enabled && tmp.totalWeight < this.maxTotalWeight) {
							if (GameState.towers.size() < tmp.blockPoints.length) {
								for (int i = 0; i < spawnBlock; i++) {
									int x = MathUtil.randomBetween(0, tmp.mapWidth);
									int y = MathUtil.randomBetween(0, tmp.mapHeight);
									if (MathUtil.isOnScreen(x, y, 50, 50, 0, 0, 176, 208)) {
										System.out.println("在屏幕内！重新更新");
										i--;
										continue;
									}
									Tower block = null;
									int x2 = MathUtil.randomBetween(1, 100);
									if (x2 <= 65) {
										int var_block_dir = MathUtil.randomBetween((Config.season / 3 * 3 + 6) % 12, (Config.season / 3 * 3 + 8) % 12);
										block = Tower.create(MathUtil.randomBetween(minType, maxType), MathUtil.randomBetween(1, 6), var_block_dir);
									} else {
										int var_block_dir;
										if (MathUtil.randomBetween(0, 1) == 1)
											var_block_dir = MathUtil.randomBetween((Config.season / 3 * 3 + 3) % 12, (Config.season / 3 * 3 + 5) % 12);
										else
											var_block_dir = MathUtil.randomBetween((Config.season / 3 * 3 + 9) % 12, (Config.season / 3 * 3 + 11) % 12);
										block = Tower.create(MathUtil.randomBetween(minType, maxType), 7, var_block_dir);
									}
									block.position.x = x - Viewport.cameraX;
									block.position.y = y - Viewport.cameraY;
									block.homeX = x - Viewport.cameraX;
									block.homeY = y - Viewport.cameraY;
									GameState.towers.addElement(block);
								}
							}
						}
						/* 本次塔刷新结束，下一次倒计时刷新 */
						this.spawnTimer = 0;
					}
				}
			}
			if (particleSize < this.itemPoints.length) {
				if (Config.mode == 1) {
					if (this.itemTimer == 0) {
						this.itemTimer = MathUtil.randomBetween(100, 100);
					}
					if (this.itemTimer > 0) {
						this.itemTimer--;
					} else if (this.itemTimer <= 0) {
						this.itemTimer = 0;
						int maxItems = 1;
						StageManager manager = this;
						int itemCount = maxItems;
						if (manager.enabled) {
							for (int i = 0; i < itemCount; i++) {
								int brick_pos_x = MathUtil.randomBetween(0, manager.mapWidth);
								int brick_pos_y = MathUtil.randomBetween(0, manager.mapHeight);

								GameState.particles.addElement(new Particle(Assets.getFateFlowerSprite(), brick_pos_x, brick_pos_y));
							}
						}
					}
				}
			}
			if (itemsSize < this.creaturePoints.length) {
				if (this.creatureTimer == 0) {
					this.creatureTimer = MathUtil.randomBetween(6000, 12000);
				}
				if (this.creatureTimer > 0) {
					this.creatureTimer--;
					if (this.creatureTimer <= 0) {
						StageManager manager = this;
						if (manager.enabled) {
							Tool t = Tool.create(Tool.typeIds[MathUtil.randomBetween(1, Player2.level + 1) - 1], MathUtil.randomBetween(0, manager.mapWidth) - Viewport.cameraX, MathUtil.randomBetween(0, manager.mapHeight)
									- Viewport.cameraY);
							GameState.items.addElement(t);
						}
					}
				}
			}
		}
		// 镜像处理particles
		for (int i = particleSize - 1; i >= 0; i--) {
			Particle particle;
			particle = (Particle) GameState.particles.elementAt(i);
			int x2;
			int x1;
			if (Player2.posX > particle.position.x) {
				x1 = 0;
				x2 = Player2.posX - this.mapWidth + 176 + x1;
				if (particle.position.x <= x2)
					particle.position.x += this.mapWidth;
			} else {
				x2 = Player2.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (particle.position.x >= x1)
					particle.position.x -= this.mapWidth;
			}
			if (Player2.posY > particle.position.y) {
				x1 = 0;
				x2 = Player2.worldY - this.mapHeight + 208 + x1;
				if (particle.position.y <= x2)
					particle.position.y += this.mapHeight;
			} else {
				x2 = Player2.worldY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (particle.position.y >= x1)
					particle.position.y -= this.mapHeight;
			}
		}
		// 镜像处理rings
		for (int i = ringSize - 1; i >= 0; i--) {
			Ring ring;
			ring = (Ring) GameState.rings.elementAt(i);
			if (ring != Player2.host) {
				ring.position.setFrame(0);
			}

			int x2;
			int x1;
			if (Player2.posX > ring.position.x) {
				x1 = 0;
				x2 = Player2.posX - this.mapWidth + 176 + x1;
				if (ring.position.x <= x2)
					ring.position.x += this.mapWidth;
			} else {
				x2 = Player2.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (ring.position.x >= x1)
					ring.position.x -= this.mapWidth;
			}
			if (Player2.posY > ring.position.y) {
				x1 = 0;
				x2 = Player2.worldY - this.mapHeight + 208 + x1;
				if (ring.position.y <= x2)
					ring.position.y += this.mapHeight;
			} else {
				x2 = Player2.worldY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (ring.position.y >= x1)
					ring.position.y -= this.mapHeight;
			}
		}
		// 镜像处理bullets
		for (int i = bulletsSize - 1; i >= 0; i--) {
			Bullet bullet;
			bullet = (Bullet) GameState.bullets.elementAt(i);
			int x2;
			int x1;
			if (Player2.posX > bullet.position.x) {
				x1 = 0;
				x2 = Player2.posX - this.mapWidth + 176 + x1;
				if (bullet.position.x <= x2)
					bullet.position.x += this.mapWidth;
			} else {
				x2 = Player2.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (bullet.position.x >= x1)
					bullet.position.x -= this.mapWidth;
			}
			if (Player2.posY > bullet.position.y) {
				x1 = 0;
				x2 = Player2.worldY - this.mapHeight + 208 + x1;
				if (bullet.position.y <= x2)
					bullet.position.y += this.mapHeight;
			} else {
				x2 = Player2.worldY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (bullet.position.y >= x1)
					bullet.position.y -= this.mapHeight;
			}
		}
		int weightSum = 0;
		// 镜像处理blocks
		for (int i = blocksSize - 1; i >= 0; i--) {
			Tower block;
			block = (Tower) GameState.towers.elementAt(i);
			weightSum += block.level;
			int x2;
			int x1;
			if (Player2.posX > block.position.x) {
				x1 = 0;
				x2 = Player2.posX - this.mapWidth + 176 + x1;
				if (block.position.x <= x2) {
					block.position.x += this.mapWidth;
					block.homeX += this.mapWidth;
				}
			} else {
				x2 = Player2.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (block.position.x >= x1) {
					block.position.x -= this.mapWidth;
					block.homeX -= this.mapWidth;
				}
			}
			if (Player2.posY > block.position.y) {
				x1 = 0;
				x2 = Player2.worldY - this.mapHeight + 208 + x1;
				if (block.position.y <= x2) {
					block.position.y += this.mapHeight;
					block.homeY += this.mapHeight;
				}
			} else {
				x2 = Player2.worldY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (block.position.y >= x1) {
					block.position.y -= this.mapHeight;
					block.homeY -= this.mapHeight;
				}
			}
		}
		this.totalWeight = weightSum;
		// 镜像处理items
		for (int i = itemsSize - 1; i >= 0; i--) {
			Tool item;
			item = (Tool) GameState.items.elementAt(i);
			int x2;
			int x1;
			if (Player2.posX > item.position.x) {
				x1 = 0;
				x2 = Player2.posX - this.mapWidth + 176 + x1;
				if (item.position.x <= x2)
					item.position.x += this.mapWidth;
			} else {
				x2 = Player2.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (item.position.x >= x1)
					item.position.x -= this.mapWidth;
			}
			if (Player2.posY > item.position.y) {
				x1 = 0;
				x2 = Player2.worldY - this.mapHeight + 208 + x1;
				if (item.position.y <= x2)
					item.position.y += this.mapHeight;
			} else {
				x2 = Player2.worldY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (item.position.y >= x1)
					item.position.y -= this.mapHeight;
			}
		}
		// 镜像处理monsters
		for (int i = monstersSize - 1; i >= 0; i--) {
			Monster monster;
			monster = (Monster) GameState.monsters.elementAt(i);
			int x2;
			int x1;
			if (Player2.posX > monster.position.x) {
				x1 = 0;
				x2 = Player2.posX - this.mapWidth + 176 + x1;
				if (monster.position.x <= x2)
					monster.position.x += this.mapWidth;
			} else {
				x2 = Player2.posX + this.mapWidth - 176;
				x1 = 0 + x2;
				if (monster.position.x >= x1)
					monster.position.x -= this.mapWidth;
			}
			if (Player2.posY > monster.position.y) {
				x1 = 0;
				x2 = Player2.worldY - this.mapHeight + 208 + x1;
				if (monster.position.y <= x2)
					monster.position.y += this.mapHeight;
			} else {
				x2 = Player2.worldY + this.mapHeight - 208;
				x1 = 0 + x2;
				if (monster.position.y >= x1)
					monster.position.y -= this.mapHeight;
			}
		}
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
