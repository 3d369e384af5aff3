/*
 * Plays the game end to end the way the handset would, pressing keys and stepping frames on a
 * GameView through the Phone helpers and then reading GameView's static fields, the plane and
 * saved data. Each test first reaches a known screen through Phone.boot, mainMenu or newGame,
 * since every value checked is static and shared between tests. Screen states seen here are 3 for
 * the splash, 0 for any menu, 1 for play, 2 for a text page and 20 after a level is chosen or
 * passed. Phone.load is what takes state 20 on to 1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** One test a job, played through GameView's keys and frames as the phone drives it. */
public class JobsTest {
	/**
	 * The entry now highlighted, read from whichever menu is current, main or pause.
	 */
	private static String item() {
		return GameView.currentMenu[GameView.menuCursor];
	}

	/** Frames until the plane is hit, at most the given number. */
	private static void flyUntilHit(GameView view, int frames) {
		// The loop stops on the frame that clears plane.alive, so no frames after the hit are
		// stepped and the test can read the state the hit left behind.
		for (int i = 0; i < frames && GameView.plane.alive; ++i) {
			Phone.frame(view);
		}
	}

	/** Frames with fire held, until the level is left. */
	private static void fireUntilPassed(GameView view, int level) {
		// Each press also steps one frame with fire held. The cap of 400 stops a level that is
		// never left from hanging the test, and the later asserts then fail instead.
		for (int i = 0; i < 400 && GameView.currentLevel == level; ++i) {
			Phone.press(view, Phone.SELECT);
		}
	}

	/**
	 * The splash (state 3) is checked by a pixel colour at (2, 2), and the sleep lets its timer
	 * run out so the next frame shows the main menu. Calling start() ends the midlet, both with
	 * the descriptor as booted and after an invented value is put under the key it reads.
	 */
	@Test
	public void startShowsTheSplashThenTheMainMenuAndQuitsWithoutTheDistributorsValue() throws Exception {
		GameView view = Phone.boot();
		Phone.frame(view);
		assertEquals(3, GameView.screenState);
		assertEquals(0xF37421, Phone.rgb(2, 2));
		Thread.sleep(1100);
		Phone.frame(view);
		assertEquals(0, GameView.screenState);
		assertSame(GameView.mainMenuItems, GameView.currentMenu);
		assertFalse(Phone.destroyed);

		view.start();
		assertTrue(Phone.destroyed);
		view = Phone.restart();
		Phone.descriptor.put("CCHECKER", "MADE-UP");
		view.start();
		assertTrue(Phone.destroyed);
	}

	/**
	 * Eight RIGHT presses pass each item once and land on the first again, and LEFT from the first
	 * wraps round to the last.
	 */
	@Test
	public void mainMenuStepsThroughItsEightItemsAndWraps() throws Exception {
		GameView view = Phone.mainMenu();
		String[] seen = new String[8];
		for (int i = 0; i < 8; ++i) {
			seen[i] = item();
			Phone.press(view, Phone.RIGHT);
		}
		assertArrayEquals(new String[] { "CONTINUE", "NEW GAME", "SOUND", "VIBRATION", "RULES", "ABOUT", "HIGH SCORE", "EXIT" }, seen);
		assertEquals("CONTINUE", item());
		Phone.press(view, Phone.LEFT);
		assertEquals("EXIT", item());
	}

	/**
	 * Choosing the item only moves to state 20, and one frame is stepped before Phone.load. In
	 * level 0 a frame scrolls 4 and a steering frame moves the plane 3, so five frames go from 120
	 * to 135 and back. After 30 frames held, UP scrolls 8 a frame with the plane 150 past scrollY,
	 * and DOWN scrolls 3 with it 60 past.
	 */
	@Test
	public void newGameLoadsLevelOneWhichScrollsAndSteers() throws Exception {
		GameView view = Phone.mainMenu();
		Phone.choose(view, "NEW GAME");
		Phone.frame(view);
		assertEquals(20, GameView.screenState);
		Phone.load(view);
		assertEquals(1, GameView.screenState);
		assertEquals(0, GameView.currentLevel);
		Plane plane = GameView.plane;

		int scroll = GameView.scrollY;
		Phone.frame(view);
		assertEquals(scroll + 4, GameView.scrollY);
		Phone.hold(view, Phone.RIGHT, 5);
		assertEquals(135, plane.posX);
		Phone.hold(view, Phone.LEFT, 5);
		assertEquals(120, plane.posX);

		view.keyPressed(Phone.UP);
		Phone.frames(view, 30);
		scroll = GameView.scrollY;
		Phone.frame(view);
		assertEquals(scroll + 8, GameView.scrollY);
		assertEquals(GameView.scrollY + 150, plane.posY);
		view.keyReleased(Phone.UP);

		view.keyPressed(Phone.DOWN);
		Phone.frames(view, 30);
		scroll = GameView.scrollY;
		Phone.frame(view);
		assertEquals(scroll + 3, GameView.scrollY);
		assertEquals(GameView.scrollY + 60, plane.posY);
		assertTrue(plane.alive);
	}

	/**
	 * Eight frames left put the plane at x 96, in line with a ship, and fire is held until the
	 * first score. That kill is worth 15 points.
	 */
	@Test
	public void aBulletKillsTheShipInItsPathForItsValue() throws Exception {
		GameView view = Phone.newGame();
		Phone.hold(view, Phone.LEFT, 8);
		for (int i = 0; i < 40 && GameView.levelScore == 0; ++i) {
			Phone.press(view, Phone.SELECT);
		}
		assertEquals(15, GameView.levelScore);
		assertTrue(GameView.plane.alive);
	}

	/**
	 * The level property "1" starts at segment 1, so scrollY is 960. Steering left until hit
	 * leaves the plane on a bank with 2 lives, and the next frame marks it dead. Winding
	 * gameOverTime back 1500 ends the wait, and the plane returns at x 120 with the segment's
	 * scroll of 960. Flying straight from a new game gets the plane hit away from any bank.
	 */
	@Test
	public void aBankOrAnEnemyCostsALifeAndThePlaneComesBackAtItsSegment() throws Exception {
		GameView view = Phone.newGame("1");
		assertEquals(960, GameView.scrollY);
		view.keyPressed(Phone.LEFT);
		flyUntilHit(view, 100);
		view.keyReleased(Phone.LEFT);
		Plane plane = GameView.plane;
		assertTrue(PetrolLevel.instance.isBlocked(plane));
		assertEquals(2, plane.lives);
		Phone.frame(view);
		assertFalse(plane.alive);
		GameView.gameOverTime -= 1500;
		Phone.frame(view);
		assertTrue(plane.alive);
		assertEquals(120, plane.posX);
		assertEquals(960, GameView.scrollY);

		view = Phone.newGame();
		flyUntilHit(view, 200);
		plane = GameView.plane;
		assertFalse(plane.alive);
		assertFalse(PetrolLevel.instance.isBlocked(plane));
		assertEquals(2, plane.lives);
	}

	/**
	 * Fuel starts at 60 and 8 frames take one unit, which gives 59. Thirty frames over a station
	 * lift 30 above 45, and a tank of 1 empties within 12 frames at the cost of a life. Ten shots
	 * at the station whose third value is -1 leave its x at -30.
	 */
	@Test
	public void fuelDrainsRisesOverAStationAndAnEmptyTankCostsALife() throws Exception {
		GameView view = Phone.newGame("1");
		Plane plane = GameView.plane;
		Phone.frames(view, 8);
		assertEquals(59, plane.fuel);
		plane.fuel = 30;
		Phone.frames(view, 30);
		assertTrue(plane.fuel > 45);
		plane.fuel = 1;
		flyUntilHit(view, 12);
		assertEquals(2, plane.lives);

		view = Phone.newGame("1");
		int[] station = PetrolLevel.instance.entities[1];
		assertEquals(-1, station[2]);
		for (int i = 0; i < 10; ++i) {
			Phone.press(view, Phone.SELECT);
		}
		assertEquals(-30, station[0]);
	}

	/**
	 * Setting levelSegment to 9 before loading starts at 9 × 960 = 8640. Firing until the level is
	 * left keeps all 3 lives, leaves tileStates[5] at 3 and moves to level 1, which loads at
	 * scroll 0. Passing level 14 gives level 15, whose ending lines advance while state 20 lasts
	 * and which then returns to the main menu.
	 */
	@Test
	public void shootingTheBridgeOpensItPassingLoadsTheNextLevelAndTheLastEndsTheGame() throws Exception {
		GameView view = Phone.mainMenu();
		Phone.choose(view, "NEW GAME");
		GameView.levelSegment = 9; // as after a life lost there
		Phone.load(view);
		assertEquals(8640, GameView.scrollY);
		fireUntilPassed(view, 0);
		assertEquals(3, GameView.plane.lives);
		assertEquals(3, PetrolLevel.tileStates[5]);
		assertEquals(1, GameView.currentLevel);
		assertEquals(20, GameView.screenState);
		Phone.load(view);
		assertEquals(1, GameView.screenState);
		assertEquals(0, GameView.scrollY);

		GameView.currentLevel = 14;
		GameView.levelSegment = 9;
		GameView.screenState = 20;
		Phone.load(view);
		fireUntilPassed(view, 14);
		assertEquals(15, GameView.currentLevel);
		GameView.endingLineIndex = 0;
		Phone.frames(view, 100);
		assertEquals(20, GameView.screenState);
		assertTrue(GameView.endingLineIndex > 0);
		for (int i = 0; i < 2000 && GameView.screenState == 20; ++i) {
			Phone.frame(view);
		}
		assertEquals(0, GameView.screenState);
		assertSame(GameView.mainMenuItems, GameView.currentMenu);
	}

	/**
	 * Each pass first winds gameOverTime back so any respawn wait is over, then flies left into a
	 * bank. Three losses bring lives to -1 and save 51 as the best score. Two more steps of the
	 * clock show the game-over colour at (120, 160) and then the main menu. After a restart the
	 * stored 51 is read back, and a lower score of 20 leaves it at 51.
	 */
	@Test
	public void afterTheLastLifeTheGameOverScreenKeepsTheBestScoreAndReturnsToTheMenu() throws Exception {
		GameView view = Phone.newGame();
		GameView.levelScore = 51;
		for (int life = 3; life > 0; --life) {
			GameView.gameOverTime -= 1500;
			Phone.frame(view);
			view.keyPressed(Phone.LEFT);
			flyUntilHit(view, 100);
			view.keyReleased(Phone.LEFT);
		}
		Phone.frame(view);
		assertEquals(-1, GameView.plane.lives);
		assertEquals(51, Phone.saved().highScore);
		GameView.gameOverTime -= 1000;
		Phone.frame(view);
		assertEquals(0x5A0A0A, Phone.rgb(120, 160));
		GameView.gameOverTime -= 2000;
		Phone.frame(view);
		assertEquals(0, GameView.screenState);
		assertSame(GameView.mainMenuItems, GameView.currentMenu);
		assertEquals(51, Phone.saved().highScore);

		view = Phone.restart();
		assertEquals(51, GameView.highScore);
		Phone.pastSplash(view);
		Phone.choose(view, "NEW GAME");
		Phone.load(view);
		GameView.levelScore = 20;
		GameView.plane.lives = 1;
		view.keyPressed(Phone.LEFT);
		flyUntilHit(view, 100);
		view.keyReleased(Phone.LEFT);
		Phone.frame(view);
		GameView.gameOverTime -= 3000;
		Phone.frame(view);
		assertEquals(0, GameView.screenState);
		assertEquals(51, Phone.saved().highScore);
	}

	/**
	 * A saved progress of 20 resumes, by way of state 20, at level 2 with scroll 0.
	 */
	@Test
	public void continueStartsAtTheSavedLevel() throws Exception {
		Phone.boot();
		Phone.save(20, 0);
		GameView view = Phone.pastSplash(Phone.restart());
		Phone.choose(view, "CONTINUE");
		assertEquals(20, GameView.screenState);
		Phone.load(view);
		assertEquals(1, GameView.screenState);
		assertEquals(2, GameView.currentLevel);
		assertEquals(0, GameView.scrollY);
	}

	/**
	 * Both flags start at 1, each choice sets its flag to 0 and saves it, and a restart reads the
	 * saved 0s over values forced back to 1.
	 */
	@Test
	public void soundAndVibrationFlipSaveAndAreReadBackAtTheNextStart() throws Exception {
		GameView view = Phone.mainMenu();
		assertEquals(1, GameView.soundFlag);
		assertEquals(1, GameView.vibrationFlag);
		Phone.choose(view, "SOUND");
		Phone.choose(view, "VIBRATION");
		assertEquals(0, GameView.soundFlag);
		assertEquals(0, GameView.vibrationFlag);
		assertEquals(0, Phone.saved().sound);
		assertEquals(0, Phone.saved().vibration);

		GameView.soundFlag = 1;
		GameView.vibrationFlag = 1;
		Phone.restart();
		assertEquals(0, GameView.soundFlag);
		assertEquals(0, GameView.vibrationFlag);
	}

	/**
	 * RULES and ABOUT open state 2 with their own lines. RIGHT and LEFT step pageIndex, and SELECT
	 * returns to the main menu.
	 */
	@Test
	public void rulesAndAboutArePagedAndSelectReturnsToTheMainMenu() throws Exception {
		GameView view = Phone.mainMenu();
		Phone.choose(view, "RULES");
		Phone.frame(view);
		assertEquals(2, GameView.screenState);
		assertSame(GameView.rulesText, GameView.currentLines);
		Phone.press(view, Phone.RIGHT);
		assertEquals(1, GameView.pageIndex);
		Phone.press(view, Phone.LEFT);
		assertEquals(0, GameView.pageIndex);
		Phone.press(view, Phone.SELECT);
		assertEquals(0, GameView.screenState);
		assertSame(GameView.mainMenuItems, GameView.currentMenu);

		Phone.choose(view, "ABOUT");
		assertSame(GameView.aboutText, GameView.currentLines);
		Phone.press(view, Phone.SELECT);
		assertEquals(0, GameView.screenState);
	}

	@Test
	public void highScoreShowsTheBestScoreAfterARestart() throws Exception {
		Phone.boot();
		Phone.save(7, 77);
		GameView view = Phone.pastSplash(Phone.restart());
		Phone.choose(view, "HIGH SCORE");
		assertEquals(2, GameView.screenState);
		assertEquals("77", GameView.currentLines[2]);
		Phone.press(view, Phone.SELECT);
		assertSame(GameView.mainMenuItems, GameView.currentMenu);
	}

	/**
	 * LEFT_SOFT during play opens the pause menu in state 0, and CONTINUE resumes play, which
	 * scrolls again. MAIN MENU saves the running score of 33, and EXIT from the pause menu ends
	 * the midlet.
	 */
	@Test
	public void theLeftSoftKeyPausesAndThePauseMenuContinuesSavesOrExits() throws Exception {
		GameView view = Phone.newGame();
		Phone.frame(view);
		Phone.press(view, Phone.LEFT_SOFT);
		assertEquals(0, GameView.screenState);
		assertSame(GameView.pauseMenuItems, GameView.currentMenu);
		int scroll = GameView.scrollY;
		Phone.choose(view, "CONTINUE");
		Phone.frame(view);
		assertEquals(1, GameView.screenState);
		assertNotEquals(scroll, GameView.scrollY);

		GameView.levelScore = 33;
		Phone.press(view, Phone.LEFT_SOFT);
		Phone.choose(view, "MAIN MENU");
		assertSame(GameView.mainMenuItems, GameView.currentMenu);
		assertEquals(33, Phone.saved().score);

		Phone.choose(view, "NEW GAME");
		Phone.load(view);
		Phone.frame(view);
		Phone.press(view, Phone.LEFT_SOFT);
		assertFalse(Phone.destroyed);
		Phone.choose(view, "EXIT");
		assertTrue(Phone.destroyed);
	}

	/**
	 * From the first item, LEFT wraps to EXIT, and SELECT on it ends the midlet.
	 */
	@Test
	public void exitInTheMainMenuEndsTheMidlet() throws Exception {
		GameView view = Phone.mainMenu();
		Phone.press(view, Phone.LEFT);
		Phone.press(view, Phone.SELECT);
		assertTrue(Phone.destroyed);
	}

	/**
	 * Moving lastKeyTime back stands for how long HASH is held. Over 3 seconds adds five lives, 3
	 * to 8, and a second hold in the same game adds none. Over 10 seconds jumps to level 14,
	 * reached through state 20.
	 */
	@Test
	public void holdingHashGivesFiveLivesOrTheLastLevelOnceAGame() throws Exception {
		GameView view = Phone.newGame();
		view.keyPressed(Phone.HASH);
		view.lastKeyTime -= 3001;
		view.keyReleased(Phone.HASH);
		assertEquals(8, GameView.plane.lives);
		view.keyPressed(Phone.HASH);
		view.lastKeyTime -= 3001;
		view.keyReleased(Phone.HASH);
		assertEquals(8, GameView.plane.lives);

		view = Phone.newGame();
		view.keyPressed(Phone.HASH);
		view.lastKeyTime -= 10001;
		view.keyReleased(Phone.HASH);
		assertEquals(14, GameView.currentLevel);
		assertEquals(20, GameView.screenState);
		Phone.load(view);
		assertEquals(1, GameView.screenState);
	}

	/**
	 * "302" gives level 3 at segment 2, a scroll of 2 × 960, while "1450" falls back to level 0 at
	 * scroll 0.
	 */
	@Test
	public void theLevelPropertyStartsANewGameAtItsLevelAndSegment() throws Exception {
		GameView view = Phone.newGame("302");
		assertEquals(3, GameView.currentLevel);
		assertEquals(2 * 960, GameView.scrollY);

		view = Phone.newGame("1450");
		assertEquals(0, GameView.currentLevel);
		assertEquals(0, GameView.scrollY);
	}
}
