/*
 * Checks the single rules the play tests rest on by calling the pieces directly: water and banks
 * in PetrolLevel, the bridge, the layout of all 15 levels, a ship turning, tile cutting in
 * ScrollingTileMap, Bullet flight, SettingsStore persistence, continue bounds, plane hits and the
 * publisher key check. Private fields such as the level grid, enemy positions and the activation
 * status are reached through reflection. Most tests begin with Phone.newGame or Phone.boot so the
 * static state is fresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest {
	/**
	 * At y 100, x 120 is water while 10 and 230 are banks. y 9336 + 12 is inside the bridge row.
	 * One shot at x 126 opens the bridge at 122 but not at 140, so a second shot is needed there.
	 * Opening the bridge leaves currentLevel at 0.
	 */
	@Test
	public void banksBlockWaterPassesAndTheBridgeOpensWhereItIsShot() throws Exception {
		Phone.newGame();
		assertTrue(PetrolLevel.isPassable(120, 100));
		assertFalse(PetrolLevel.isPassable(10, 100));
		assertFalse(PetrolLevel.isPassable(230, 100));
		Plane plane = GameView.plane;
		plane.setPosition(120, 200);
		assertFalse(PetrolLevel.instance.isBlocked(plane));
		plane.setPosition(40, 200);
		assertTrue(PetrolLevel.instance.isBlocked(plane));
		plane.setPosition(220, 200);
		assertTrue(PetrolLevel.instance.isBlocked(plane));

		int bridge = 9336 + 12;
		assertFalse(PetrolLevel.isPassable(122, bridge));
		Bullet shot = new Bullet(true);
		shot.launch(126, bridge, 0, 14);
		PetrolLevel.instance.updateFinish(shot, Phone.screen.getGraphics(), 0);
		assertFalse(shot.isFired());
		assertTrue(PetrolLevel.isPassable(122, bridge));
		assertFalse(PetrolLevel.isPassable(140, bridge));
		shot.launch(126, bridge, 0, 14);
		PetrolLevel.instance.updateFinish(shot, Phone.screen.getGraphics(), 0);
		assertTrue(PetrolLevel.isPassable(140, bridge));
		assertEquals(0, GameView.currentLevel);
	}

	/**
	 * For every level, x 120, 127 and 134 must be water 60 below the start of each of the 10
	 * segments, where the plane restarts. Stations must be less than 1900 apart in y, with water
	 * 24 above each, and the last one within 1900 of 9336.
	 */
	@Test
	public void everyLevelLoadsWithWaterAtEachRestartAndFuelWithinReach() throws Exception {
		GameView view = Phone.newGame();
		for (int level = 0; level < 15; ++level) {
			GameView.currentLevel = level;
			GameView.screenState = 20;
			Phone.load(view);
			assertEquals(1, GameView.screenState);
			for (int segment = 0; segment < 10; ++segment) {
				for (int x = 120; x <= 134; x += 7) {
					assertTrue("level " + level + " segment " + segment, PetrolLevel.isPassable(x, segment * 960 + 60));
				}
			}
			int y = 0;
			for (int[] station : PetrolLevel.instance.entities) {
				assertTrue("level " + level + " fuel at " + station[1], station[1] - y < 1900);
				assertTrue(PetrolLevel.isPassable(station[0] + 12, station[1] - 24));
				y = station[1];
			}
			assertTrue(9336 - y < 1900);
		}
	}

	/**
	 * Columns 0 and 1 of the bottom 20 map rows are set to tile 3, opening the water up to the
	 * left edge. After 20 frames the spawned ship's x is still above 0, so it has turned there.
	 */
	@Test
	public void anArmedShipTurnsAtTheLeftEdgeOfOpenWater() throws Exception {
		GameView view = Phone.newGame();
		Field gridField = PetrolLevel.class.getDeclaredField("grid");
		gridField.setAccessible(true);
		ScrollingTileMap grid = (ScrollingTileMap) gridField.get(PetrolLevel.instance);
		for (int row = 0; row < 20; ++row) {
			grid.setTile(0, grid.mapRows - row - 1, 3);
			grid.setTile(1, grid.mapRows - row - 1, 3);
		}
		view.enemies.reset(2);
		Enemy.spawn(1, 0x02000000 | 0x400000 | 200);
		for (int i = 0; i < 20; ++i) {
			view.enemies.renderAll(new Bullet(true), GameView.plane, Phone.screen.getGraphics(), GameView.scrollY);
		}
		Field x = Enemy.class.getDeclaredField("x");
		x.setAccessible(true);
		Field enemies = Enemy.class.getDeclaredField("_enemies");
		enemies.setAccessible(true);
		assertTrue(x.getInt(((Enemy[]) enemies.get(null))[1]) > 0);
	}

	/**
	 * The 20 × 40 image holds four 10 × 20 tiles, two to a row, coloured red, green, blue and
	 * yellow in order. Tile 2 draws green and tile 3 draws blue, so tile n is cut from the (n −
	 * 1)th cell, counted along each row.
	 */
	@Test
	public void aTileIsCutFromItsOwnRowOfATileSetOfTallTiles() throws Exception {
		Phone.boot();
		Image tiles = Image.createImage(20, 40);
		Graphics g = tiles.getGraphics();
		int[] colours = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };
		for (int tile = 0; tile < 4; ++tile) {
			g.setColor(colours[tile]);
			g.fillRect(tile % 2 * 10, tile / 2 * 20, 10, 20);
		}
		ScrollingTileMap map = new ScrollingTileMap(1, 1, tiles, 10, 20, 10, 20);
		map.setTile(0, 0, 2);
		map.setScrollPosition(0, 0);
		map.render(Phone.screen.getGraphics());
		map.render(Phone.screen.getGraphics());
		assertEquals(0x00FF00, Phone.rgb(5, 5));
		map.drawTile(Phone.screen.getGraphics(), 0, 20, 3);
		assertEquals(0x0000FF, Phone.rgb(5, 25));
	}

	/**
	 * A launch while the bullet is in flight returns false and leaves it where it was. Each update
	 * adds the step, 50 + 14 = 64, and after 20 more it has left the screen and can be launched
	 * again. A sideways bullet at x 236 with step 5 survives one update and ends on the next.
	 */
	@Test
	public void aBulletInFlightIsNotLaunchedAgainAndEndsOffTheScreen() throws Exception {
		Phone.boot();
		GameView.scrollY = 0;
		Bullet bullet = new Bullet(true);
		assertTrue(bullet.launch(100, 50, 0, 14));
		assertFalse(bullet.launch(10, 10, 0, 14));
		bullet.update();
		assertEquals(100, bullet.posX);
		assertEquals(64, bullet.posY);
		for (int i = 0; i < 20; ++i) {
			bullet.update();
		}
		assertFalse(bullet.isFired());
		assertTrue(bullet.launch(10, 10, 0, 14));

		Bullet sideways = new Bullet(false);
		sideways.launch(236, 100, 5, 0);
		sideways.update();
		assertTrue(sideways.isFired());
		sideways.update();
		assertFalse(sideways.isFired());
	}

	/**
	 * A new store starts with vibration 1, sound 1 and progress 7. A second store under the same
	 * name reads back every saved field.
	 */
	@Test
	public void theSettingsStoreStartsWithDefaultsAndKeepsWhatIsSaved() throws Exception {
		Phone.boot();
		SettingsStore store = new SettingsStore("AirTarget");
		store.loadSettings();
		assertEquals(1, store.vibration);
		assertEquals(1, store.sound);
		assertEquals(7, store.progress);
		store.vibration = 0;
		store.sound = 2;
		store.progress = 31;
		store.score = 44;
		store.highScore = 99;
		store.saveData();
		store.close();

		SettingsStore back = new SettingsStore("AirTarget");
		back.loadSettings();
		back.close();
		assertEquals(0, back.vibration);
		assertEquals(2, back.sound);
		assertEquals(31, back.progress);
		assertEquals(44, back.score);
		assertEquals(99, back.highScore);
	}

	/**
	 * Saved progress of 160, 28 or -3 falls back to level 0 rather than keeping the 5 set
	 * beforehand.
	 */
	@Test
	public void continueFallsBackToTheFirstLevelOutsideTheSavedBounds() throws Exception {
		for (int saved : new int[] { 160, 28, -3 }) {
			Phone.boot();
			Phone.save(saved, 0);
			GameView view = Phone.pastSplash(Phone.restart());
			GameView.currentLevel = 5;
			Phone.choose(view, "CONTINUE");
			assertEquals("saved " + saved, 0, GameView.currentLevel);
		}
	}

	/**
	 * While scrollY is below plane.ceiling a hit costs no life and refills fuel to 60. At the
	 * ceiling a hit costs one life and kills the plane, and a further hit while it is dead costs
	 * nothing.
	 */
	@Test
	public void belowItsCeilingThePlaneIsNotHitAndAfterwardsLosesOneLife() throws Exception {
		Phone.newGame();
		Plane plane = GameView.plane;
		plane.fuel = 0;
		plane.hit(null);
		assertEquals(3, plane.lives);
		assertTrue(plane.alive);
		assertEquals(60, plane.fuel);

		GameView.scrollY = plane.ceiling;
		plane.hit(null);
		assertEquals(2, plane.lives);
		assertFalse(plane.alive);
		plane.hit(null);
		assertEquals(2, plane.lives);
	}

	/**
	 * With invented descriptor entries and the status forced to -1, passing the splash still
	 * reaches the menu and leaves the status at 0.
	 */
	@Test
	public void aMadeUpPublisherKeyIsRefused() throws Exception {
		GameView view = Phone.boot();
		Phone.descriptor.put("OYUN-1", "AIR TARGET/4455");
		Phone.descriptor.put("PUBLISHERNO", "7000");
		Phone.descriptor.put("PUBLISHERKEY", "0123456789ABCDEF");
		Phone.descriptor.put("APPTYPE", "0123456789ABCDEF");
		Field activation = GameView.class.getDeclaredField("activationStatus");
		activation.setAccessible(true);
		activation.setInt(null, -1);
		Phone.pastSplash(view);
		assertEquals(0, GameView.screenState);
		assertEquals(0, activation.getInt(null));
	}
}
