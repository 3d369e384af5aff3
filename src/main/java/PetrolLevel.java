/*
 * Builds and runs one vertically scrolling level. loadLevel picks a list of 20-row map segments
 * for the level, stacks them into a ScrollingTileMap, and loads enemy and sprite-entity data. It
 * then resets scrolling. Each frame, render draws the visible map, the mutable finish row and the
 * side bands, while updateFinish lets bullets reshape the finish row and ends the level. Collision
 * queries reach tiles through getNodeId and the per-tile 4x4 masks, with rows counted upward from
 * the map bottom. They rely on the static instance and tileStates, so the constructor and
 * loadLevel must run before any query.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PetrolLevel
{
	/**
	 * Set by the constructor so that the static getNodeId and isPassable can reach the current
	 * grid.
	 */
	public static PetrolLevel instance;

	private static int levelIndex;
	public int firstVisible;
	private Enemy enemies;
	/**
	 * World y in pixels, counted up from the map bottom, of the finish row; always topRow * 24.
	 */
	private int finishLine;
	/**
	 * Row index, counted from the bottom, whose tiles come from tileStates instead of the grid.
	 */
	private static int topRow;

	private static Image tileImage;

	/**
	 * Dense index of each layout entry among the distinct segment ids; loadLevel only uses its
	 * length.
	 */
	public static int[] nodeIndex;
	/**
	 * Number of whole 320-pixel screens that render has scrolled past.
	 */
	public int scrollRow = 0;
	public int screenY;
	public long lastTick;
	public int tickCount = 0;
	private ScrollingTileMap grid;
	/**
	 * The ten tile values of the finish row, one per column; the values are 1-based like grid
	 * tiles.
	 */
	public static int[]		tileStates;

	// per tile: 4x4 bitmask of blocked 6-pixel cells
	public static final int collisionMasks[] = {
			0xFFFF, 0xEEEC, 0, 0, 0, 0x7777, 0xFFFF, 0xC8C0,
			0, 0, 0, 0x777F, 0xFEEC, 0, 0, 0,
			0x1113, 0xCCEE, 0x3377, 0xFFFF, 0xFFFF, 0xEEEF, 0xF773, 0x088C,
			0x3330, 0xFFFF, 0x3333, 0xFFFF, 0xC88C, 0xF773, 0x337F, 0xEEEE,
			0xFFFF, 0, 0xCEEF, 0xFFFF, 0x137F, 0x1EEE, 0x3373, 0xCCEC,
			0xF770, 0xFFE8, 0xFFFF, 0x66F6, 0xFFFF, 0xFFFF, 0x6666, 0x6670,
			0x3333, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xFFFF, 0xCCCC, 0};

	public int[][] entities; // each entry: x, y, state (-1 idle, 0..4 animating)
	private Sprite	petrolSprite;

	/**
	 * Loads the 24x48 frame sprite shared by all entities and publishes this object as instance.
	 */
	public PetrolLevel(Enemy e)
	{
		petrolSprite = GameView.loadSprite("/petrol_tile.png", 24, 48);
		enemies = e;
		instance = this;
	}

	public final void loadLevel(int id, int startRow)
	{
		levelIndex = id;
		Vector res = new Vector();
		int index = 0;
		// One segment id per 20-row block of the map; entry 0 ends up at the bottom, where play
		// starts.
		int[] matris = getLevelLayout();

		// Collects distinct ids in first-seen order, numbering them 0, 1, 2 and so on; for layout
		// 0 the ids 0, 1, 2, 3, 4, 11 get 0 to 5.
		for (int i = 0; i < matris.length; i++)
		{
			boolean field = false;
			for (int j = 0; j < res.size(); j++)
			{
				int[] a = (int[]) res.elementAt(j);
				if (a[0] == matris[i])
				{
					field = true;
				}
			}
			if (field == false)
			{
				int tempMatris[] = new int[2];
				tempMatris[0] = matris[i];
				tempMatris[1] = index;
				res.addElement(tempMatris);
				index++;
			}
		}

		int[][] matrisList = new int[res.size()][];
		for (int i = 0; i < res.size(); i++)
		{
			matrisList[i] = (int[]) res.elementAt(i);
		}
		
		nodeIndex = new int[matris.length];
		for (int n = 0; n < nodeIndex.length; n++)
		{
			for (int i = 0; i < matrisList.length; i++)
			{
				if (matris[n] == matrisList[i][0])
				{
					nodeIndex[n] = matrisList[i][1];
					break;
				}
			}
		}

		switch (id)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		{
			// Drops the previous tileset before loading the next so that both are not held at
			// once.
			tileImage = null;
			System.gc();

			tileImage = GameView.loadImage("/map_tile_ice.png");
			GameView.bankColor = 0xB9E6F2;
		}
		break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		{
			tileImage = null;
			System.gc();

			tileImage = GameView.loadImage("/map_tile_forest.png");
			GameView.bankColor = 0x2EAD3D;
		}
		break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		{
			tileImage = null;
			System.gc();

			tileImage = GameView.loadImage("/map_tile_wateland.png");
			GameView.bankColor = 0xCDAA5E;
		}
		break;
		}

		// Read first to learn the segment's width and height before the grid is sized.
		int startRows[][] = readThemeMap(matris[matris.length - 1]);
		// Centers the map: with 10 columns of 24 pixels the offset is (240 - 240) / 2 = 0, so the
		// side bands vanish.
		GameView.mapOffsetX = (240 - (startRows[0].length * 24));
		GameView.mapOffsetX /= 2;
		grid = new ScrollingTileMap(startRows[0].length, startRows.length * matris.length,
				tileImage, 24, 24, 240 - 2
				* GameView.mapOffsetX, 320);
		grid.setOrigin(GameView.mapOffsetX, 0);
		// Segment i is written at grid rows i*20 and up from the top, from the layout read
		// backwards, so the last layout entry sits at the top of the map.
		for (int i = 0; i < matris.length; i++)
		{
			if (i != 0)
			{
				startRows = readThemeMap(matris[matris.length - i - 1]);
			}
			for (int rr = 0; rr < startRows.length; rr++)
			{
				for (int rl = 0; rl < startRows[rr].length; rl++)
				{
					grid.setTile(rl, rr + (i * startRows.length), startRows[rr][rl]);
				}
			}
		}

		// With a 21-entry layout: 24 * 19 * 20 + 216 = 9336 pixels, which is row 389 times 24,
		// matching topRow.
		finishLine = (24 * (nodeIndex.length - 2)) * 20 + 9 * 24;
		topRow = (nodeIndex.length - 2) * 20 + 9;

		int[][] levelData = readLevelData();

		// One slot more than the enemy count; slot 0 is filled below, after the data-driven
		// enemies in slots 1 and up.
		enemies.reset(levelData[0].length + 1);
		for (int i = 1; i < levelData[0].length + 1; i++)
		{
			Enemy.spawn(i, levelData[0][i - 1]);
		}
		entities = new int[levelData[1].length][];
		for (int i = 0; i < levelData[1].length; i++)
		{
			initEntity(i, levelData[1][i]);
		}
		
		// Orders entities by ascending y.
		sortEntities();

		System.gc();
		// The low part, 19 * 320 + 144 + 16 for 21 segments, equals finishLine scaled by 16/24
		// plus 16.
		Enemy.spawn(0, 0x200000 | 0x32000000 | ((nodeIndex.length - 2) * 20 * 16 + 144 + 16));
		firstVisible = 0;
		tileStates = new int[10];
		tileStates[0] = 20 + 16;
		tileStates[1] = 20 + 30;
		tileStates[2] = 20 + 31;
		tileStates[3] = 20 + 32;
		tileStates[4] = 20 + 32;
		tileStates[5] = 20 + 32;
		tileStates[6] = 20 + 32;
		tileStates[7] = 20 + 33;
		tileStates[8] = 20 + 34;
		tileStates[9] = 1;
		Enemy.sortByY();
		// Each startRow step skips three 320-pixel screens, and scrollRow is kept in step with it.
		GameView.scrollY = startRow * 3 * 20 * 16;
		scrollRow = startRow * 3;
	}

	/**
	 * Called with a live bullet. Any bullet beyond finishLine is consumed, whether or not it
	 * changed a tile.
	 */
	public final void updateFinish(Bullet player, Graphics g, int scrollY)
	{
		// a bullet past the finish line reshapes the finish row tiles it hits
		if (player.posY > finishLine)
		{
			// Hitting a tile splits the row there. The tile left of the cut becomes 20+35 and the
			// one right of it 20+29; a neighbour already in either of those states becomes 3.
			switch (tileStates[player.posX / 24])
			{
				case 20 + 29:
					if (tileStates[player.posX / 24 + 1] != 20 + 34)
					{
						tileStates[player.posX / 24] = 3;
						if (tileStates[player.posX / 24 + 1] == 20 + 29
								|| tileStates[player.posX / 24 + 1] == 20 + 35)
						{
							tileStates[player.posX / 24 + 1] = 3;
						}
						else
						{
							tileStates[player.posX / 24 + 1] = 20 + 29;
						}
					}
				break;
				case 20 + 31:
					tileStates[player.posX / 24] = 20 + 35;
					if (tileStates[player.posX / 24 + 1] == 20 + 29
							|| tileStates[player.posX / 24 + 1] == 20 + 35)
					{
						tileStates[player.posX / 24 + 1] = 3;
					}
					else
					{
						tileStates[player.posX / 24 + 1] = 20 + 29;
					}
				break;
				case 20 + 32:
					// The middle tile is cut on the side the bullet struck. For posX 100, 100 % 24
					// = 4 is not over 12, so column 4 becomes 20+29 and column 3 changes.
					if ((player.posX % 24) > 12)
					{
						tileStates[player.posX / 24] = 20 + 35;
						if (tileStates[player.posX / 24 + 1] == 20 + 29
								|| tileStates[player.posX / 24 + 1] == 20 + 35)
						{
							tileStates[player.posX / 24 + 1] = 3;
						}
						else
						{
							tileStates[player.posX / 24 + 1] = 20 + 29;
						}
					}
					else
					{
						tileStates[player.posX / 24] = 20 + 29;
						if (tileStates[player.posX / 24 - 1] == 20 + 29
								|| tileStates[player.posX / 24 - 1] == 20 + 35)
						{
							tileStates[player.posX / 24 - 1] = 3;
						}
						else
						{
							tileStates[player.posX / 24 - 1] = 20 + 35;
						}
					}
				break;
				case 20 + 33:
					tileStates[player.posX / 24] = 20 + 29;
					if (tileStates[player.posX / 24 - 1] == 20 + 29
							|| tileStates[player.posX / 24 - 1] == 20 + 35)
					{
						tileStates[player.posX / 24 - 1] = 3;
					}
					else
					{
						tileStates[player.posX / 24 - 1] = 20 + 35;
					}
				break;
				case 20 + 35:
					if (tileStates[player.posX / 24 - 1] != 20 + 30)
					{
						tileStates[player.posX / 24] = 3;
						if (tileStates[player.posX / 24 - 1] == 20 + 29
								|| tileStates[player.posX / 24 - 1] == 20 + 35)
						{
							tileStates[player.posX / 24 - 1] = 3;
						}
						else
						{
							tileStates[player.posX / 24 - 1] = 20 + 35;
						}
					}
				break;
				default:
				break;
			}
			player.kill();
		}
		// Once the view passes one tile beyond the finish row, the next level starts and the
		// screen state switches.
		if (scrollY > finishLine + 24)
		{
			GameView.currentLevel++;
			GameView.levelSegment = 0;
			GameView.levelStartTime = System.currentTimeMillis();
			GameView.screenState = 20;
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Bubble sort on entities[j][1]. Any exception is printed and yields false, which loadLevel
	 * ignores.
	 */
	private boolean sortEntities()
	{
		try
		{
			int i, j;

			int[] temp;
			for (i = 0; i < entities.length; i++)
				for (j = 0; j < entities.length - i - 1; j++)
					if (entities[j][1] > entities[j + 1][1])
					{
						temp = entities[j];
						entities[j] = entities[j + 1];
						entities[j + 1] = temp;
					}
			return true;
		}
		catch (Exception e)
		{
			System.out.println("Petroller sort olamadi!!");
			return false;
		}
	}

	public final void render(Graphics g, int scrollY)
	{
		// Simplifies to scrollY - scrollRow * 320. For example, scrollRow 0 and scrollY 220 give
		// 220, so scrollRow advances, at most one step per call.
		screenY = -((scrollRow + 1) * 320 - scrollY - 320);
		if(screenY>=220)
		{
			scrollRow++;
		}
		// Equals scrollY + 320 - map height in pixels; for 420 rows of 24 and scrollY 0 that is
		// -9760.
		int yOffset = -((grid.mapRows * grid.tileHeight) - scrollY) + 320;
		grid.setScrollPosition(0, yOffset);
		grid.render(g);

		// The finish row is drawn over the grid from tileStates whenever it lies within one screen
		// above the view.
		if (finishLine - GameView.scrollY < 320)
		{
			for (int r = 0; r < 10; r++)
			{
				grid.drawTile(g, GameView.mapOffsetX + r * grid.tileWidth, 320
						- (finishLine - GameView.scrollY + grid.tileHeight),
						tileStates[r]);
			}
		}

		g.setClip(0, 0, 240, 320);
		// Paints the margins left and right of the centered map in the theme's bank colour.
		g.setColor(GameView.bankColor);
		g.fillRect(0, 0, GameView.mapOffsetX, 320);
		g.fillRect(240 - GameView.mapOffsetX, 0,
				GameView.mapOffsetX, 320);
		// Every five timer ticks, each tick taking over a second, costs 4 points of levelScore, as
		// long as the score stays above 4.
		long currentTime = System.currentTimeMillis() - lastTick;
		if (currentTime > 1000)
		{
			tickCount++;
			if (tickCount >= 5)
			{
				if (GameView.levelScore > 4)
					GameView.levelScore -= 4;
				tickCount = 0;
			}
			lastTick = System.currentTimeMillis();
		}
		currentTime = System.currentTimeMillis() - lastTick;
		if (currentTime > 1000)
		{
			tickCount++;
			if (tickCount >= 5)
			{
				if (GameView.levelScore > 4)
					GameView.levelScore -= 4;
				tickCount = 0;
			}
			lastTick = System.currentTimeMillis();
		}
	}

	public static final int getScreenWidth()
	{
		return 240;
	}

	/**
	 * Returns true when any of the plane's frameInfo points lands on a blocked mask cell. Planes
	 * whose tileY is 2 or less are never blocked.
	 */
	public final boolean isBlocked(Plane plane)
	{
		// The 2x2 tile block tested is (tileX, tileY), the tile to its right, and the two tiles
		// one row below.
		int tileX = plane.posX / 24, tileY = plane.posY / 24;

		if (tileX + 1 < 10 && tileY - 2 > 0)
		{
			for (int framePart = 0; framePart < plane.frameInfo.length; framePart++)
			{
				// Local coordinates run 0 to 47 across the block. y is measured down from the top
				// of row tileY, so y of 24 or more falls in row tileY - 1.
				if (!checkMask(collisionMasks[getNodeId(tileX, tileY)],
						collisionMasks[getNodeId(tileX + 1, tileY)],
						collisionMasks[getNodeId(tileX, tileY - 1)],
						collisionMasks[getNodeId(tileX + 1, tileY - 1)], plane.posX - tileX * 24
								+ plane.frameInfo[framePart][0], (tileY + 1) * 24
								- plane.posY + plane.frameInfo[framePart][1]))
				{
					return true;
				}
			}

			return false;
		}
		else if (tileX == 9 && tileY - 2 > 0)
		{
			// last column: no right-hand neighbour, -1 marks it fully solid
			for (int framePart = 0; framePart < plane.frameInfo.length; framePart++)
			{
				if (!checkMask(collisionMasks[getNodeId(tileX, tileY)], -1,
						collisionMasks[getNodeId(tileX, tileY - 1)], -1, plane.posX - tileX * 24
								+ plane.frameInfo[framePart][0], (tileY + 1) * 24
								- plane.posY + plane.frameInfo[framePart][1]))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns true only when the 6-pixel cell holding the point has a clear bit in its tile's
	 * mask.
	 */
	public static boolean isPassable(int posX, int posY)
	{
		boolean result = false;
		int row, column, u;

		try
		{
			column = posX / 24;
			row = posY / 24;
			// Worked example: posX 30, posY 50 gives column 1, row 2, u = 12, and bit 1 << 2 << 12
			// = 0x4000.
			u = 4 * (3 - (posY % 24) / 6);
			u = 0xFFFF & (1 << (3 - (posX % 24) / 6) << u);
			if ((collisionMasks[getNodeId(column, row)] & u) == 0)
				result = true;
		}
		catch (Exception e)
		{
			// outside the map counts as blocked
		}
		return result;
	}

	/**
	 * Returns a collisionMasks index: the 1-based tile value minus 1. Row counts up from the map
	 * bottom, so it is mirrored into the grid's top-down rows.
	 */
	public static int getNodeId(int column, int row)
	{
		try
		{
			if (row == topRow)
			{
				return tileStates[column] - 1;
			}
			else
			{
				return instance.grid.getTile(column, instance.grid.mapRows - row
						- 1)
						- 1;
			}
		}
		catch (Exception e)
		{
			// On any error the fallback 0 selects collisionMasks[0], which is 0xFFFF, fully
			// blocked.
			System.out.println("getMatrisNode'da hata: [column:" + column
					+ " row:" + row + "] e:" + e);
		}
		return 0;
	}

	public static int getLevelCount()
	{
		return 15;
	}

	/**
	 * x and y span the 48x48 area of four tiles. The quadrant picks the mask, and the result is
	 * true when that cell's bit is clear.
	 */
	private static boolean checkMask(int matO, int matH, int matV, int matVH,
			int x, int y)
	{
		int u, v;
		if (y >= 24)
		{
			if (x >= 24)
			{
				// Within each tile, the row nibble is 3 - y/6 and the bit within it is 3 - x/6; x
				// 30, y 10 selects matH bit 0x400.
				u = 4 * (3 - (y - 24) / 6);
				v = 0xFFFF & (1 << (3 - (x - 24) / 6) << u);
				if ((v & (0xFFFF & matVH)) == 0)
					return true;
				return false;
			}
			else
			{
				u = 4 * (3 - (y - 24) / 6);
				v = 0xFFFF & (1 << (3 - x / 6) << u);
				if ((v & (0xFFFF & matV)) == 0)
					return true;
				return false;
			}

		}
		else
		{
			if (x >= 24)
			{
				u = 4 * (3 - (y) / 6);
				v = 0xFFFF & (1 << (3 - (x - 24) / 6) << u);
				if ((v & (0xFFFF & matH)) == 0)
					return true;
				return false;
			}
			else
			{
				u = 4 * (3 - (y) / 6);
				v = 0xFFFF & (1 << (3 - (x) / 6) << u);
				if ((v & (0xFFFF & matO)) == 0)
					return true;
				return false;
			}
		}
	}

	/**
	 * Returns two arrays: [0] is packed enemy data and [1] is packed entity data. On any read
	 * error it returns null.
	 */
	private int[][] readLevelData()
	{
		int[][] matris = new int[2][];
		int seviyeNo = 0;
		InputStream matrisF = null;
		if (levelIndex >= 0 && levelIndex < 5)
		{
			matrisF = getClass().getResourceAsStream("/ep04");
			seviyeNo = levelIndex;
		}
		else if (levelIndex >= 5 && levelIndex < 10)
		{
			matrisF = getClass().getResourceAsStream("/ep59");
			seviyeNo = levelIndex - 5;
		}
		else if (levelIndex >= 10 && levelIndex <= 14)
		{
			matrisF = getClass().getResourceAsStream("/ep1014");
			seviyeNo = levelIndex - 10;
		}

		DataInputStream ts = new DataInputStream(matrisF);
		int seviyeSat = 0, n = 0;
		try
		{
			// Each record holds a count and that many ints, then a second count and ints. Earlier
			// records are read and discarded until record seviyeNo is reached.
			while (true)
			{
				n = ts.readInt();
				if (seviyeSat == seviyeNo)
				{
					matris[0] = new int[n];

				}
				for (int i = 0; i < n; i++)
				{
					int bab = ts.readInt();
					if (seviyeNo == seviyeSat)
					{
						matris[0][i] = bab;
					}
				}
				n = ts.readInt();
				if (seviyeSat == seviyeNo)
				{
					matris[1] = new int[n];

				}
				for (int i = 0; i < n; i++)
				{
					int bab = ts.readInt();
					if (seviyeNo == seviyeSat)
					{
						matris[1][i] = bab;
					}
				}

				if (seviyeSat == seviyeNo) break;

				seviyeSat++;
			}
			ts.close();
			System.gc();
			return matris;

		}
		catch (Exception e)
		{
			System.gc();
			return null;
		}

	}

	/**
	 * Returns the 20x10 tile block at position state within its group of five, or null if reading
	 * fails or the block is not reached.
	 */
	private int[][] readThemeMap(int state)
	{
		InputStream matrisF = null;
		int seviyeNo = 0;
		if (state >= 0 && state < 5)
		{
			matrisF = getClass().getResourceAsStream("/themas04");
			seviyeNo = state;
		}
		else if (state >= 5 && state < 10)
		{
			matrisF = getClass().getResourceAsStream("/themas59");
			seviyeNo = state - 5;
		}
		else if (state >= 10 && state < 14)
		{
			matrisF = getClass().getResourceAsStream("/themas1013");
			seviyeNo = state - 10;
		}
		DataInputStream ts = new DataInputStream(matrisF);
		try
		{
			int seviyeSat = 0;
			int[][] matris = new int[20][10];
			// Blocks before the wanted one are read only to advance the stream.
			for (int seviye = 0; seviye < 5; seviye++)
			{
				boolean istenen = false;
				for (int i = 0; i < 20; i++)
					for (int j = 0; j < 10; j++)
					{
						int bab = ts.readInt();
						if (seviyeSat == seviyeNo)
						{
							matris[i][j] = bab;
							istenen = true;
						}
					}
				if (istenen == true)
				{
					ts.close();
					System.gc();
					return matris;
				}
				seviyeSat++;
			}
		}
		catch (Exception e)
		{
			System.gc();
			return null;
		}
		System.gc();
		return null;
	}

	/**
	 * Each row lists the 21 segment ids of one level, in order from the bottom of the map up.
	 */
	private static int[] getLevelLayout()
	{
		int[][] matris = new int[16][];
		matris[0] = new int[] { 0, 1, 0, 1, 2, 1, 3, 3, 0, 1, 0, 3, 2, 3, 1, 4,
				3, 4, 1, 11, 1 };
		matris[1] = new int[] { 0, 0, 1, 3, 2, 0, 3, 3, 2, 1, 0, 3, 2, 3, 1, 4,
				3, 4, 1, 11, 0 };
		matris[2] = new int[] { 4, 3, 2, 1, 1, 2, 0, 4, 3, 4, 2, 2, 3, 4, 4, 1,
				2, 5, 4, 11, 1 };
		matris[3] = new int[] { 3, 5, 1, 2, 5, 10, 4, 4, 5, 3, 1, 3, 1, 5, 5, 8,
				6, 6, 2, 11, 1 };
		matris[4] = new int[] { 10, 3, 10, 5, 4, 6, 6, 4, 10, 6, 5, 4, 3, 9, 5,
				9, 6, 7, 7, 11, 4 };
		matris[5] = new int[] { 7, 5, 9, 10, 13, 7, 6, 1, 5, 3, 4, 9, 7, 3, 7,
				7, 1, 8, 1, 11, 1 };
		matris[6] = new int[] { 0, 10, 9, 3, 2, 8, 3, 3, 8, 1, 9, 3, 2, 3, 7, 4,
				3, 6, 1, 11, 2 };
		matris[7] = new int[] { 9, 3, 2, 1, 9, 2, 0, 9, 3, 4, 2, 2, 3, 4, 10, 1,
				8, 5, 8, 11, 1 };
		matris[8] = new int[] { 10, 9, 1, 8, 5, 10, 4, 4, 5, 3, 1, 3, 1, 5, 5, 8,
				6, 6, 2, 11, 1 };
		matris[9] = new int[] { 6, 3, 10, 5, 4, 6, 6, 4, 10, 6, 5, 4, 3, 9, 5, 9,
				6, 7, 7, 11, 3 };
		matris[10] = new int[] { 7, 8, 9, 6, 10, 9, 6, 1, 5, 3, 4, 9, 9, 3, 7,
				10, 1, 8, 1, 11, 1 };
		matris[11] = new int[] { 8, 0, 13, 3, 2, 0, 3, 3, 2, 1, 13, 3, 2, 3, 1,
				4, 13, 4, 1, 11, 1 };
		matris[12] = new int[] { 4, 3, 2, 1, 13, 2, 0, 4, 3, 2, 13, 2, 3, 4, 4, 1,
				2, 5, 4, 11, 1 };
		matris[13] = new int[] { 9, 13, 1, 9, 5, 10, 10, 4, 5, 9, 13, 3, 9, 5, 5,
				8, 6, 8, 2, 11, 1 };
		matris[14] = new int[] { 6, 9, 10, 5, 9, 10, 6, 13, 10, 6, 9, 13, 3, 13,
				5, 9, 8, 7, 7, 11, 3 };
		matris[15] = new int[] { 7, 5, 9, 6, 13, 7, 6, 10, 5, 3, 4, 9, 7, 13, 7,
				7, 10, 8, 1, 11, 3 };

		return matris[levelIndex];
	}

	private void initEntity(int i, int data)
	{
		// Example: data 0x90000040 gives a top byte of -112 after the sign-extending shift; +256
		// makes it 144, so x = 216 and y = 64 * 24 / 16 = 96.
		entities[i] = new int[3];
		// x from the top byte, y from the low 20 bits, both scaled by 24/16
		entities[i][0] = (data & 0xFF000000) >> 24;
		if(entities[i][0]<0)
			entities[i][0] += 0x100;
		entities[i][0] *= 24;
		entities[i][0] /= 16;
		
		entities[i][1] = data & 0x000FFFFF;
		entities[i][1] *= 24;
		entities[i][1] /= 16;
		
		entities[i][2] = -1;
	}
	
	/**
	 * State -1 draws idle frame 0. States 0 to 3 draw frame state+1 and then advance. State 4
	 * moves the entity to x = -30 and draws nothing.
	 */
	public final void drawEntity(Graphics _g, int i, int scrollY)
	{

		if(entities[i][2] == -1)
		{
			petrolSprite.setFrame(0);
			
			// Entity y is its top edge in world pixels; it is converted to a screen y that grows
			// downward.
			petrolSprite.setPosition( (entities[i][0]+ 0 + GameView.mapOffsetX), GameView.scrollOffsetV + 320 -
					(
							(entities[i][1]) - scrollY
					)
			);
	
			petrolSprite.paint(_g);
		}
		else if(entities[i][2] == 4)
		{
			entities[i][0] = -30;
		}
		else
		{
			petrolSprite.setFrame(entities[i][2]+1);
			
			petrolSprite.setPosition( (entities[i][0]+ 0 + GameView.mapOffsetX), GameView.scrollOffsetV + 320 -
					(entities[i][1] - scrollY
							)
			);
	
			petrolSprite.paint(_g);
			entities[i][2]++;
		}

	}
	
	/**
	 * True while y is at or above scrollY and y minus 53 is no more than scrollY + 321.
	 */
	public final boolean isVisible(int i, int scrollY)
	{
		final int E_VISIBLE_UP = 5;
		final int E_HEIGHT = 48;
		
		if(entities[i][1]-E_HEIGHT-E_VISIBLE_UP <= scrollY+321 && entities[i][1]>=scrollY)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Box overlap test: the entity box is shifted 3 pixels right and down against the plane box
	 * [posX+4, posX+28] by [posY-31, posY+5]. Any separation returns false, and the entity's state
	 * is not checked.
	 */
	public final boolean collidesWith(int i, Plane plane)
	{
		final int E_VISIBLE_DOWN = 3;
		final int E_HEIGHT = 48;
		final int E_WIDTH = 24;
		
		if(entities[i][0]+E_VISIBLE_DOWN > plane.posX+4+24)
			return false;
		if(entities[i][0]+E_VISIBLE_DOWN+E_WIDTH < plane.posX+4)
			return false;
		if(entities[i][1]-E_VISIBLE_DOWN<plane.posY+5-36)
			return false;
		if(entities[i][1]-E_VISIBLE_DOWN-E_HEIGHT>plane.posY+5)
			return false;
		
		return true;
	}
	
	/**
	 * Strict comparisons, so points on the 24x48 box edges do not count.
	 */
	private boolean containsPoint(int i, int x, int y)
	{
		final int E_HEIGHT = 48;
		final int E_WIDTH = 24;
		
		if(entities[i][0]<x && entities[i][0]+E_WIDTH>x && entities[i][1]>y && entities[i][1]-E_HEIGHT<y)
		{
			return true;
		}
		
		return false;
	}
	
	public final void checkHit(int i, Bullet b)
	{
		boolean hit = false;
		
		// Bullet hit points are added in x and subtracted in y. The first point inside the entity
		// triggers it and uses up the bullet, even if the entity is already animating.
		for(int p=0; p<Bullet.hitPoints.length; p++)
		{
			if(containsPoint(i, (b.posX+Bullet.hitPoints[p][0]), (b.posY-Bullet.hitPoints[p][1])))
			{
				markTriggered(i);
				hit = true;
				break;
			}
		}
		
		if(hit) 
		{
			b.kill();
		}
	}
	
	/**
	 * Only an idle entity starts its animation, so repeated hits do not restart it.
	 */
	private void markTriggered(int i)
	{
		if(entities[i][2] == -1)
		{
			entities[i][2]=0;
		}
	}
}
