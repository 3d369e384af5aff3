/*
 * Runs a vertically scrolling shooter on a full-screen MIDP GameCanvas. A worker thread in run()
 * repaints about every frameDelay ms, and paint() picks what to draw from the static screenState:
 * 3 splash, 0 menu, 2 text pages, 20 loading or ending, 21 level setup, 1 gameplay. Key callbacks
 * turn key codes into GameCanvas bit flags. Those flags are collected in keyState and
 * keyStateSnapshot, and each paint reads them once; during play the callbacks also set steering
 * and speed directly. Most state is static and shared by the key callback thread and the paint
 * thread. Settings and progress go through a SettingsStore named "AirTarget", read and written
 * whole on each call.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameView extends GameCanvas implements Runnable
{
	/**
	 * Set to this view as the last step of the constructor.
	 */
	public static GameView instance;

	/**
	 * Number of 40 ms units since the splash was first painted; drawSplash leaves the splash once
	 * this passes 25.
	 */
	public int splashTimer;

	/**
	 * Millisecond clock cut to int; 0 means the splash timer has not started yet.
	 */
	public int splashStartTime;

	private Image akizaImage;

	/**
	 * run() adds one each frame while keyHeld is set, and clears keyHeld once this goes past 8.
	 */
	public int pressCounter;

	public boolean keyHeld;

	/**
	 * All four overlay box values stay -1 until handleMenuKeys first sizes the box, and -1 width
	 * is the signal to compute them.
	 */
	private int menuWidth;

	private int menuHeight;

	private int menuX;

	private int menuY;

	/**
	 * Bits of keys held down now; keyReleased clears them one by one.
	 */
	private int keyState;

	/**
	 * Copy of keyState taken at each press, so a tap that is pressed and released between two
	 * paints still reaches paint.
	 */
	private int keyStateSnapshot;

	/**
	 * Credits that drawLevelScreen scrolls after the last level: 25 rows at 13 px pitch. The blank
	 * runs at both ends let the text enter from below and leave at the top.
	 */
	public static final String[] endingLines = { 
		"", "", "", "", 
		"", "", "", "", 
		"", "", "", "", 
		"", "", "", "", 
		"", "", 
		
		"YOU'VE BEEN", 
		"ALIVE", 
		"YOU", 
		"DESTROY", 
		
		"ALL OF", 
		"YOUR", 
		"ENEMIES", 
		"THAT WOULD", 
		
		"BE DESIRE", 
		"WHEN", 
		"KILLED", 
		"YOU", 
		
		"BUT, ", 
		"THEY CANT", 
		"THEY FAILED", 
		"YOU KILLEDALL", 
		
		".", 
		"", 
		"", 
		"", 
		
		"", 
		"", 
		"", 
		"", 
		
		"", 
		"", 
		"", 
		"AIR TARGET", 
		
		"", 
		"BY SKYFORGE.example", 
		
		"", 
		"", 
		"", 
		"", 
		
		"", 
		"", 
		"", 
		"", 
		
		"", 
		"", 
		"", 
		"", 
		
		"", 
		"", };

	/**
	 * Index of the first credit row on screen; it moves up by one each time endingOffset wraps.
	 */
	public static int endingLineIndex;

	/**
	 * Frames drawn in the credit scroll; scrolling starts only once this passes 2.
	 */
	public static int endingTick;

	/**
	 * Pixel shift of the credit rows, from 0 to 12, that gives a smooth scroll inside one 13 px
	 * row.
	 */
	public static int endingOffset;

	/**
	 * Set on level setup when levelScore holds the designer value (at most -1000).
	 */
	private boolean cheatEnabled;

	public static int bankColor;

	/**
	 * Height of panel.png, -1 until loadPanels runs; drawGameFrame draws the progress bar just
	 * above it.
	 */
	public static int panelHeight;

	/**
	 * Ranges 0..90 and is added to the plane's y offset. At 90 the world scrolls 8 px a frame,
	 * above 80 it scrolls 6, and otherwise 4.
	 */
	public int throttle;

	/**
	 * openMenu(12) only replaces the last About line when this is 3; the static block sets it to
	 * 0.
	 */
	public static int mode;

	public long lastKeyTime;

	/**
	 * One-shot bonus for holding '#' during play; startNewGame arms it again.
	 */
	public static boolean bonusReady;

	public static int menuStep;

	/**
	 * Chosen screen: 0 menu, 1 play, 2 text page, 3 splash, 20 loading or credits, 21 level setup,
	 * 99 designer entry.
	 */
	public static int screenState;

	public static AirTarget midlet;

	/**
	 * Volatile so the loop in run() sees stop() clear it and ends after the current frame.
	 */
	private volatile Thread gameThread;

	public static int frameTick;

	/**
	 * Target length of one frame in ms; 80 gives about 12.5 frames a second.
	 */
	public static int frameDelay;

	public static Random random;

	public static Image gameOverImage;

	public static Image panelImage;

	public static Image fuelImage;

	/**
	 * Strip of digit cells, each 14 px wide, with '0' at the left; drawDigits picks one cell
	 * through a clip.
	 */
	public static final Image numberFont;

	/**
	 * Current score. A value at most -1000, taken from the LEVEL property, marks designer mode and
	 * holds a level number.
	 */
	public static int levelScore;

	public static int highScore;

	/**
	 * True when the panel images are missing; startNewGame then loads them again.
	 */
	public static boolean panelsUnloaded;

	/**
	 * Background of the main menu. When it is null, handleMenuKeys draws the small boxed overlay;
	 * when set, it draws the full screen with a bottom label.
	 */
	public static Image splashImage;

	/**
	 * 0 for the main menu and 1 for the pause menu; it chooses how the selected item is acted on.
	 */
	public static int menuLevel;

	public static final String[] mainMenuItems;

	public static final String[] pauseMenuItems;

	public static final String[] rulesText;

	public static String[] currentMenu;

	public static int menuCursor;

	/**
	 * Stored as 0 or 1 and flipped with (x+1)%2.
	 */
	public static int vibrationFlag;

	/**
	 * 1 plays music. The menu also shows 2 as "EFFECT", and a toggle turns 2 into (2+1)%2 = 1.
	 */
	public static int soundFlag;

	/**
	 * Changed on every pause menu paint by toggleBar.
	 */
	public boolean barDrawn;

	/**
	 * Which text page is open: 10 level picker, 11 rules, 12 about, 15 high score, 20
	 * property-built page.
	 */
	public static int menuKind;

	/**
	 * Page being shown. Right arrow raises it without a limit, and the pagination in drawMenu
	 * pulls it back to the last page.
	 */
	public static int pageIndex;

	public static int linesPerPage;

	public static final String[] aboutText;

	public static final String[] blankText;

	/**
	 * Lines of the open text page; resetMenu clears it.
	 */
	public static String[] currentLines;

	/**
	 * Makes the first paint fill the screen black once.
	 */
	public static boolean screenCleared;

	/**
	 * The loading screen stays up until 2000 ms after this time.
	 */
	public static long levelStartTime;

	/**
	 * Box lit in the seven-box loading bar; it cycles 0..6.
	 */
	public static int loadingStep;

	public static int scrollOffsetV;

	public static int mapOffsetX;

	/**
	 * World y of the top of the screen. drawGameFrame adds 4, 6 or 8 each frame; 960 px make one
	 * saved segment and 9300 fill the progress bar.
	 */
	public static int scrollY;

	/**
	 * 4 while up is held, 1 while down is held, and 2 otherwise. It also sets the fuel drain
	 * period 12-2*mode: 4, 8 or 10 frames.
	 */
	public static int playerSpeedMode;

	/**
	 * Counts gameplay frames and times fuel drain and the gauge blink.
	 */
	public static int frameCount;

	private boolean leftPressed;

	private boolean rightPressed;

	public static Plane plane;

	private PetrolLevel level;

	private Bullet bullet;

	public Enemy enemies;

	/**
	 * Saved as currentLevel*10+levelSegment, so a segment must fit in one digit.
	 */
	public static int currentLevel;

	public static int levelSegment;

	/**
	 * Set by resetLevel. Until then handleKeyPress and handleKeyRelease drop keys once play has
	 * scrolled past 3 px.
	 */
	private boolean levelReady;

	/**
	 * Time lives reached 0, or the time of the crash. The respawn, overlay and menu return are
	 * timed from it.
	 */
	public static long gameOverTime;

	/**
	 * False on every non-game screen. The first play frame sets it, so GAME_A can open the pause
	 * menu only from the second frame.
	 */
	public static boolean playing;

	private static final Image fontImage;

	/**
	 * Width of the font image divided by 58; drawText moves by this much for each character.
	 */
	private static final int glyphWidth;

	private static final int glyphHeight;

	private static int lineSpacing;

	private MusicPlayer musicPlayer;

	public static Image smallFont;

	/**
	 * -1 before the check, 0 when it fails, and 1 or 2 on a match; openMenu(20) needs 2.
	 */
	private static int activationStatus;

	public GameView(final AirTarget midlet)
	{
		// Passing false keeps key events on, so keyPressed and keyReleased get called next to the
		// polled GameCanvas state.
		super(false);
		this.akizaImage = null;
		this.pressCounter = 0;
		this.keyHeld = false;
		this.menuWidth = -1;
		this.menuHeight = -1;
		this.menuX = -1;
		this.menuY = -1;
		this.cheatEnabled = false;
		this.throttle = 0;
		this.musicPlayer = new MusicPlayer(this);
		this.gameThread = null;
		this.barDrawn = false;
		this.levelReady = false;
		this.setFullScreenMode(true);
		GameView.midlet = midlet;
		// loadSetting reads the field whose argument is non-negative, so these three lines read
		// vibration, sound and high score.
		vibrationFlag = loadSetting(1, -1, -1, -1, -1);
		soundFlag = loadSetting(-1, 1, -1, -1, -1);
		highScore = loadSetting(-1, -1, -1, -1, 1);
		// Starts on the splash screen; the static block's value of 0 is replaced here.
		GameView.screenState = 3;
		GameView.scrollY = 0;
		this.leftPressed = false;
		this.rightPressed = false;
		this.enemies = new Enemy();
		this.level = new PetrolLevel(this.enemies);
		this.bullet = new Bullet(true);
		this.levelReady = false;
		panelsUnloaded = true;
		this.onAction(-100);
		if (soundFlag == 1)
		{
			this.onAction(-2);
			// With stored sound on, onAction(10000) starts the music right away.
			this.onAction(10000);
		}
		else if (soundFlag == 0)
		{
			this.onAction(-200);
		}
		else if (soundFlag == 2)
		{
			this.onAction(-1);
		}
		instance = this;
	}

	/**
	 * Drops the panel images and sets the flag, so the next startNewGame loads them again.
	 */
	private static void unloadPanels()
	{
		panelImage = null;
		fuelImage = null;
		panelsUnloaded = true;
		System.gc();
	}

	/**
	 * Loads the HUD images. panelHeight must be set before any play frame, because the progress
	 * bar position uses it.
	 */
	private static void loadPanels()
	{
		try
		{
			panelImage = Image.createImage("/panel.png");
			GameView.panelHeight = GameView.panelImage.getHeight();
			fuelImage = Image.createImage("/panel_fuel.png");
			panelsUnloaded = false;
		}
		catch (Exception ex)
		{
			// On failure panelsUnloaded is not cleared, so the next new game tries again.
			System.out.println("Constructerdaki resim yuklemede hata : " + ex);
		}
	}

	/**
	 * Makes a new Plane that shares the view's current bullet, loads the panels if needed, and
	 * arms the '#' bonus. resetLevel must still run before play.
	 */
	private final void startNewGame()
	{
		plane = new Plane(this.bullet);
		if (panelsUnloaded)
		{
			loadPanels();
		}
		bonusReady = true;
		menuStep = 0;
	}

	private void drawSplash(final Graphics graphics)
	{
		// The first splash paint starts the timer; after that, elapsed time is counted in 40 ms
		// units.
		if (this.splashStartTime == 0)
		{
			// Cutting to int is fine here: the int difference of two such values still equals the
			// real gap for short gaps.
			this.splashStartTime = (int)System.currentTimeMillis();
			this.splashTimer = 0;
		}
		if (this.akizaImage == null)
		{
			this.akizaImage = loadImage("/akiza.png");
		}
		graphics.setColor(15954977);
		graphics.fillRect(0, 0, 240, 320);
		// Anchor 3 is HCENTER|VCENTER, so the image is centered on the 240x320 screen.
		graphics.drawImage(this.akizaImage, 120, 160, 3);
		// Only whole 40 ms units count. For example, 95 ms adds 2 units and the timestamp moves to
		// now, so the extra 15 ms is dropped.
		final int n = ((int)System.currentTimeMillis() - this.splashStartTime) / 40;
		if (n != 0)
		{
			this.splashStartTime = (int)System.currentTimeMillis();
			this.splashTimer += n;
		}
		if (this.splashTimer <= 25)
		{
			return;
		}
		// After about 26 units the splash gives way to the main menu, and the splash image is
		// released.
		loadMenu(0);
		screenState = 0;
		this.akizaImage = null;
		System.gc();
		// The license check below runs only once, while the status is still unknown (-1).
		if (activationStatus != -1)
		{
			return;
		}
		String string2 = "";
		String string;
		// Joins the properties OYUN-1, OYUN-2, ... until the first one that is missing.
		for (int i = 1; (string = midlet.getAppProperty(new StringBuffer("OYUN-").append(i).toString())) != null; ++i)
		{
			string2 = new StringBuffer(String.valueOf(string2)).append(string).toString();
		}
		final String appProperty = midlet.getAppProperty("PUBLISHERNO");
		final String appProperty2 = midlet.getAppProperty("PUBLISHERKEY");
		final String appProperty3 = midlet.getAppProperty("APPTYPE");
		checkLicense(new StringBuffer(String.valueOf(string2)).append(appProperty).toString(), appProperty2, appProperty3);
		// A check that sets no result still leaves the status at 0, so the check is not run again.
		if (activationStatus == -1)
		{
			activationStatus = 0;
		}
	}

	/**
	 * Starts the frame thread, then reads the CCHECKER property and exits the MIDlet unless it
	 * equals the fixed string.
	 */
	public final synchronized void start()
	{
		this.gameThread = new Thread(this);
		this.gameThread.start();
		String appProperty = "";
		try
		{
			appProperty = midlet.getAppProperty("CCHECKER");
		}
		catch (Exception e)
		{
		}
		if (appProperty == null)
		{
			// A missing property becomes empty text, so the equals call below cannot be made on
			// null.
			appProperty = "";
		}
		try
		{
			if (!appProperty.equals("AKZERG"))
			{
				midlet.exitApp();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Clearing the field ends the run() loop at the next check, since that loop compares it with
	 * its own thread.
	 */
	public final synchronized void stop()
	{
		this.gameThread = null;
	}

	/**
	 * Frame loop: paint one frame, then sleep for the rest of frameDelay. For example, a 30 ms
	 * frame waits 50 ms; a frame of 80 ms or more only yields.
	 */
	public final void run()
	{
		final Thread currentThread = Thread.currentThread();
		try
		{
			while (this.gameThread == currentThread)
			{
				final long currentTimeMillis = System.currentTimeMillis();
				// frameTick goes back to 0 every 120 frames.
				if ((++GameView.frameTick % 120) == 0)
				{
					GameView.frameTick = 0;
				}
				if (this.pressCounter > 8)
				{
					this.keyHeld = false;
				}
				if (this.keyHeld)
				{
					++this.pressCounter;
				}
				// serviceRepaints blocks until paint has finished, so the elapsed time includes
				// drawing.
				this.repaint();
				this.serviceRepaints();
				final long n = System.currentTimeMillis() - currentTimeMillis;
				if (n < GameView.frameDelay)
				{
					synchronized (this)
					{
						// wait() needs the monitor. start() and stop() are synchronized on the
						// same object.
						this.wait(GameView.frameDelay - n);
					}
				}
				else
				{
					Thread.yield();
				}
			}
		}
		catch (InterruptedException ex)
		{
		}
	}

	/**
	 * Sets the menu to main (0) or pause (1), loads the splash background only for the main menu,
	 * and reads sound and vibration again from the store.
	 */
	private static void loadMenu(final int n)
	{
		try
		{
			if (n == 0)
			{
				currentMenu = GameView.mainMenuItems;
				// If this image fails to load, the catch skips setting menuLevel, but the cursor
				// is still reset below.
				splashImage = Image.createImage("/Splash.png");
			}
			else if (n == 1)
			{
				currentMenu = GameView.pauseMenuItems;
			}
			menuLevel = n;
			System.gc();
			vibrationFlag = loadSetting(1, -1, -1, -1, -1);
			soundFlag = loadSetting(-1, 1, -1, -1, -1);
			GameView.menuCursor = 0;
		}
		catch (Exception ex)
		{
		}
		menuCursor = 0;
	}

	private static void releaseAssets()
	{
		smallFont = null;
		splashImage = null;
		System.gc();
	}

	/**
	 * Handles menu input and drawing in one call. LEFT and RIGHT move the cursor with wraparound:
	 * with 8 items, LEFT from 0 gives (0-1+8)%8 = 7. GAME_A or FIRE acts on the item under the
	 * cursor, as chosen by menuLevel. Then the menu is drawn.
	 */
	private void handleMenuKeys(final Graphics graphics, final int n)
	{
		try
		{
			if ((n & LEFT_PRESSED) != 0x0)
			{
				menuCursor = (menuCursor - 1 + currentMenu.length) % currentMenu.length;
			}
			else if ((n & RIGHT_PRESSED) != 0x0)
			{
				menuCursor = (menuCursor + 1) % currentMenu.length;
			}
			else if ((n & GAME_A_PRESSED) == 0x0 && (n & FIRE_PRESSED) == 0x0)
			{
				// FIRE_PRESSED is already known to be clear here, so this block never runs
				if ((n & FIRE_PRESSED) != 0x0)
				{
					if (GameView.menuCursor == 0 && this.cheatEnabled)
					{
						screenState = 99;
					}
					if (GameView.menuStep == 1000)
					{
						GameView.menuStep = 0;
						releaseAssets();
						screenState = 1;
						return;
					}
					if (GameView.menuStep < 1000)
					{
						if ((GameView.menuStep + 1) % GameView.pauseMenuItems.length == GameView.menuCursor)
						{
							++GameView.menuStep;
						}
						else
						{
							GameView.menuStep = 0;
						}
						if (GameView.menuStep == GameView.pauseMenuItems.length)
						{
							GameView.menuStep = 1000;
							releaseAssets();
							screenState = 1;
						}
						return;
					}
				}
			}
			else if (menuLevel == 0)
			{
				switch (menuCursor)
				{
				// CONTINUE starts again from the saved level and segment; if reading them throws,
				// play starts at level 0.
				case 0:
				{
					releaseAssets();
					screenState = 20;
					try
					{
						final int[] savedLevel = this.readSavedLevel();
						currentLevel = savedLevel[0];
						levelSegment = 0;
						GameView.levelScore = 0;
					}
					catch (Exception ex)
					{
						currentLevel = 0;
						levelSegment = 0;
						GameView.levelScore = 0;
					}
					this.startNewGame();
					GameView.levelStartTime = System.currentTimeMillis();
					return;
				}
				// NEW GAME starts at level 0 unless the LEVEL property gives a start point.
				case 1:
				{
					releaseAssets();
					screenState = 20;
					currentLevel = 0;
					levelSegment = 0;
					GameView.levelScore = 0;
					final String appProperty = midlet.getAppProperty("LEVEL");
					if (appProperty != null)
					{
						try
						{
							final int intValue = Integer.valueOf(appProperty);
							// Values 0..1400 with last two digits under 7 mean level*100+segment.
							// For example, 305 gives level 3 and segment 5.
							if (intValue <= 1400 && intValue % 100 < 7 && intValue >= 0)
							{
								currentLevel = intValue / 100;
								levelSegment = intValue % 100;
							}
							else if (intValue <= -1000)
							{
								GameView.levelScore = intValue;
								currentLevel = -1 * intValue % 100;
								levelSegment = -1 * intValue % (10 * 100) / 100;
							}
						}
						catch (Exception ex2)
						{
							currentLevel = 0;
							levelSegment = 0;
						}
					}
					this.startNewGame();
					GameView.levelStartTime = System.currentTimeMillis();
					return;
				}
				case 2:
					// Flips sound, starts or stops the music to match, and stores only the sound
					// field.
					soundFlag = (GameView.soundFlag + 1) % 2;
					this.onAction(10000);
					storeSettings(-1, GameView.soundFlag, -1, -1, -1);
					break;
				case 3:
					vibrationFlag = (GameView.vibrationFlag + 1) % 2;
					storeSettings(GameView.vibrationFlag, -1, -1, -1, -1);
					break;
				// RULES, ABOUT and HIGH SCORE each open a text page (11, 12, 15) on screen state
				// 2.
				case 4:
					releaseAssets();
					screenState = 2;
					openMenu(11);
					return;
				case 5:
					releaseAssets();
					screenState = 2;
					openMenu(12);
					return;
				case 6:
					releaseAssets();
					screenState = 2;
					openMenu(15);
					return;
				case 7:
					midlet.exitApp();
					return;
				}
			}
			else if (menuLevel == 1)
			{
				switch (menuCursor)
				{
				case 0:
				{
					// Resumes play without resetLevel, so the plane and scroll stay as they were.
					releaseAssets();
					screenState = 1;
					return;
				}
				case 1:
					soundFlag = (GameView.soundFlag + 1) % 2;
					this.onAction(10000);
					storeSettings(-1, GameView.soundFlag, -1, -1, -1);
					break;
				case 2:
					vibrationFlag = (GameView.vibrationFlag + 1) % 2;
					storeSettings(GameView.vibrationFlag, -1, -1, -1, -1);
					break;
				// Back to the main menu. This frees the HUD images, and saveProgress records the
				// level and segment reached.
				case 3:
				{
					unloadPanels();
					releaseAssets();
					screenState = 0;
					loadMenu(0);
					saveProgress();
					return;
				}
				case 4:
					midlet.exitApp();
					saveProgress();
					return;
				}
			}
		}
		catch (Exception ex4)
		{
		}
		if (splashImage == null)
		{
			// Sizes the overlay box once. Its width is the longest item or extra label times
			// glyphWidth, plus two glyphs and 4 px. Its height is three rows of glyphHeight+3.
			// With an 8 px glyph, "VIBRATION OFF" gives 104+20 = 124 px, centered at x 58.
			if (this.menuWidth == -1)
			{
				final String[] array = new String[currentMenu.length + 5];
				System.arraycopy(currentMenu, 0, array, 0, currentMenu.length);
				array[currentMenu.length] = "VIBRATION OFF";
				array[currentMenu.length + 1] = "SOUND EFFECT";
				array[currentMenu.length + 2] = "";
				array[currentMenu.length + 3] = "";
				array[currentMenu.length + 4] = "";
				for (int i = 0; i < array.length; ++i)
				{
					final int n2 = array[i].length() * GameView.glyphWidth;
					if (this.menuWidth < n2)
					{
						this.menuWidth = n2;
					}
				}
				this.menuWidth += 2 * GameView.glyphWidth + 4;
				this.menuHeight += 3 * (GameView.glyphHeight + 3);
				this.menuHeight += 4;
				this.menuX = (240 - this.menuWidth) / 2;
				this.menuY = (320 - this.menuHeight) / 2;
			}
			graphics.setColor(0);
			graphics.fillRect(this.menuX, this.menuY, this.menuWidth, this.menuHeight);
			graphics.setColor(16777215);
			graphics.drawRect(this.menuX, this.menuY, this.menuWidth - 1, this.menuHeight - 1);
			// Starts one item before the cursor, so the middle row (k=1) is the selected item; it
			// gets a '*' and one more glyph of indent.
			for (int j = (GameView.menuCursor - 1 + currentMenu.length) % currentMenu.length, k = 0; k < 3; ++k)
			{
				int n3;
				if (k == 1)
				{
					n3 = 2 + GameView.glyphWidth * 2;
					drawText(graphics, "*", this.menuX + 2, this.menuY + 2 + k * (GameView.glyphHeight + 3), 20);
				}
				else
				{
					n3 = 2 + GameView.glyphWidth;
				}
				String s = currentMenu[(j + k) % currentMenu.length];
				// Adds the current state to the SOUND and VIBRATION labels.
				if (currentMenu[(j + k) % currentMenu.length].equals("SOUND"))
				{
					s = s + ((GameView.soundFlag == 1) ? " ON" : ((GameView.soundFlag == 2) ? " EFFECT" : " OFF"));
				}
				else if (currentMenu[(j + k) % currentMenu.length].equals("VIBRATION"))
				{
					s = s + ((vibrationFlag == 1) ? " ON" : " OFF");
				}
				drawText(graphics, s, this.menuX + n3, this.menuY + 2 + k * (GameView.glyphHeight + 3), 20);
			}
			return;
		}
		// Full-screen style: main menu draws the background, pause menu clears a strip at the
		// bottom. Then the selected item is shown centered at y 307; anchor 17 is TOP|HCENTER.
		if (menuLevel == 0)
		{
			graphics.drawImage(splashImage, 0, 0, 20);
		}
		else if (menuLevel == 1)
		{
			toggleBar(graphics);
		}
		graphics.setColor(16776960);
		if (currentMenu[GameView.menuCursor].equals("SOUND"))
		{
			if (GameView.soundFlag == 1)
			{
				drawText(graphics, "<SOUND ON>", 120, 307, 17);
			}
			else
			{
				drawText(graphics, "< SOUND OFF >", 120, 307, 17);
			}
		}
		else if (currentMenu[GameView.menuCursor].equals("VIBRATION"))
		{
			drawText(graphics, (GameView.vibrationFlag == 1) ? "<VIBRATION ON>" : "<VIBRATION OFF>", 120, 307, 17);
		}
		else
		{
			drawText(graphics, "< " + currentMenu[GameView.menuCursor] + " >", 120, 307, 17);
		}
	}

	/**
	 * Clears an 11 px bottom strip and a 22 px bottom strip on alternate calls, and returns true
	 * after the wider one.
	 */
	private boolean toggleBar(final Graphics graphics)
	{
		if (!this.barDrawn)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 309, 240, 11);
			this.barDrawn = true;
			return false;
		}
		if (this.barDrawn)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 298, 240, 22);
			this.barDrawn = false;
			return true;
		}
		this.barDrawn = false;
		return true;
	}

	/**
	 * Drops the page lines and moves the cursor back to the first item.
	 */
	private static void resetMenu()
	{
		try
		{
			System.gc();
			currentLines = null;
			System.gc();
			menuCursor = 0;
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Picks the lines and the starting lines per page for a text page. drawMenu sets its own value
	 * again for pages 11, 12 and 15 when it draws.
	 */
	private static void openMenu(final int menuKind)
	{
		try
		{
			GameView.menuKind = menuKind;
			GameView.pageIndex = 0;
			GameView.linesPerPage = 8;
			switch (menuKind)
			{
			case 12:
				GameView.currentLines = GameView.aboutText;
				if (mode == 3)
				{
					// Writes into the shared aboutText array, so the new last line stays for later
					// visits.
					GameView.currentLines[GameView.currentLines.length - 1] = "INFO[AT]SKYFORGE[DOT]EXAMPLE";
					break;
				}
				break;
			case 11:
				GameView.currentLines = GameView.rulesText;
				GameView.linesPerPage = 9;
				break;
			case 10:
				GameView.currentLines = GameView.blankText;
				GameView.linesPerPage = 6;
				break;
			case 20:
			{
				// Without status 2 this page closes the MIDlet instead.
				if (activationStatus != 2)
				{
					midlet.destroyApp(true);
					return;
				}
				final Vector<String> v = new Vector<String>();
				String appProperty;
				String string = "";
				// Each OYUN-n value is split at its first '/' into seven lines: the first part, a
				// fixed line, the second part, the PUBLISHERNO value, two fixed lines, and a
				// blank. The last blank is then removed.
				for (int i = 1; (appProperty = midlet.getAppProperty(new StringBuffer("OYUN-").append(i).toString())) != null; ++i)
				{
					string = new StringBuffer(String.valueOf(string)).append(appProperty).toString();
					v.addElement(appProperty);
				}
				final String appProperty2 = midlet.getAppProperty("PUBLISHERNO");
				final Vector<String> v2 = new Vector<String>();
				for (int j = 0; j < v.size(); ++j)
				{
					final String s4 = v.elementAt(j);
					// A value with no '/' makes substring throw. The catch below logs it and
					// leaves currentLines unchanged; the same happens when there are no properties
					// and removeElementAt(-1) fails.
					final int index = s4.indexOf("/");
					final String substring = s4.substring(0, index);
					final String substring2 = s4.substring(index + 1);
					v2.addElement(substring);
					v2.addElement("KISA MESAJLA");
					v2.addElement(new StringBuffer(String.valueOf(substring2)).append("").toString());
					v2.addElement(new StringBuffer(String.valueOf(appProperty2)).append("").toString());
					v2.addElement("GONDER OYUN");
					v2.addElement("CEBINE GELSIN");
					v2.addElement("");
				}
				v2.removeElementAt(v2.size() - 1);
				v.removeAllElements();
				final String[] currentLines = new String[v2.size()];
				for (int k = 0; k < v2.size(); ++k)
				{
					currentLines[k] = v2.elementAt(k).toString();
				}
				v2.removeAllElements();
				System.gc();
				GameView.currentLines = currentLines;
				GameView.linesPerPage = 7;
				break;
			}
			case 15:
			{
				GameView.linesPerPage = 9;
				// The high score goes on the third line, below two blank lines.
				final String[] currentLines2 = { "", "", String.valueOf(GameView.highScore) };
				GameView.currentLines = currentLines2;
				break;
			}
			}
			System.gc();
		}
		catch (Exception ex2)
		{
			System.out.println("  hata var = " + ex2);
		}
	}

	/**
	 * Runs the text page screen. LEFT and RIGHT change the page, with a floor of 0 and the upper
	 * limit applied during pagination. GAME_A or FIRE goes back to the main menu, and page 10 also
	 * stores progress 1. Otherwise the header and the lines of the current page are drawn.
	 */
	private static void drawMenu(final Graphics graphics, final int n)
	{
		if ((n & LEFT_PRESSED) != 0x0)
		{
			--GameView.pageIndex;
			if (GameView.pageIndex < 0)
			{
				GameView.pageIndex = 0;
			}
		}
		else if ((n & RIGHT_PRESSED) != 0x0)
		{
			++GameView.pageIndex;
		}
		else if ((n & GAME_A_PRESSED) != 0x0 || (n & FIRE_PRESSED) != 0x0)
		{
			switch (GameView.menuKind)
			{
			case 12:
				resetMenu();
				loadMenu(0);
				screenState = 0;
				GameView.linesPerPage = 11;
				return;
			case 11:
				resetMenu();
				loadMenu(0);
				screenState = 0;
				GameView.linesPerPage = 11;
				return;
			case 15:
				resetMenu();
				loadMenu(0);
				screenState = 0;
				GameView.linesPerPage = 9;
				return;
			case 20:
				resetMenu();
				loadMenu(0);
				screenState = 0;
				return;
			case 10:
				storeSettings(-1, -1, 1, -1, -1);
				resetMenu();
				screenState = 0;
				loadMenu(0);
				return;
			}
		}
		graphics.setColor(-10536131);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16711680);
		switch (GameView.menuKind)
		{
		// Level picker: LEFT and RIGHT also change currentLevel, kept in 1..10. The bar fill is
		// 220*level/10-2 px wide; level 5 gives 108.
		case 10:
		{
			final int n2 = 162;
			final int n3 = 8;
			graphics.setColor(-16777216);
			graphics.drawRoundRect(10, 160, 220, 10, 10, 10);
			graphics.drawString("", 121, 91, 17);
			graphics.drawString(String.valueOf(GameView.currentLevel), 120, 106, 17);
			try
			{
				final Image image = Image.createImage("/menuImage.png");
				graphics.drawImage(image, 0, 288, 20);
			}
			catch (Exception ex)
			{
			}
			graphics.setColor(-8664218);
			if ((n & LEFT_PRESSED) != 0x0)
			{
				--GameView.currentLevel;
				if (GameView.currentLevel < 1)
				{
					GameView.currentLevel = 1;
				}
			}
			else if ((n & RIGHT_PRESSED) != 0x0)
			{
				++GameView.currentLevel;
				if (GameView.currentLevel > 10)
				{
					GameView.currentLevel = 10;
				}
			}
			graphics.fillRoundRect(11, n2, 220 * GameView.currentLevel / 10 - 2, n3, 10, 10);
			break;
		}
		case 12:
			graphics.setColor(-256);
			drawText(graphics, "ABOUT", 120, 10, 17);
			GameView.linesPerPage = 10;
			break;
		case 11:
			graphics.setColor(-256);
			drawText(graphics, "RULES", 120, 10, 17);
			GameView.linesPerPage = 10;
			break;
		case 15:
			drawText(graphics, "HIGH SCORE", 120, 10, 17);
			GameView.linesPerPage = 8;
			break;
		}
		GameView.lineSpacing = 14;
		graphics.setColor(16777215);
		int linesPerPage;
		if (GameView.pageIndex == 0)
		{
			if (currentLines.length < GameView.linesPerPage)
			{
				linesPerPage = currentLines.length;
			}
			else
			{
				linesPerPage = GameView.linesPerPage;
			}
		}
		else if (currentLines.length % GameView.linesPerPage == 0)
		{
			GameView.pageIndex = currentLines.length / GameView.linesPerPage - 1;
			linesPerPage = GameView.linesPerPage;
		}
		else if (GameView.pageIndex * GameView.linesPerPage > currentLines.length - GameView.linesPerPage)
		{
			GameView.pageIndex = currentLines.length / GameView.linesPerPage;
			linesPerPage = currentLines.length - GameView.pageIndex * GameView.linesPerPage;
		}
		else
		{
			linesPerPage = GameView.linesPerPage;
		}
		for (int i = GameView.pageIndex * GameView.linesPerPage; i < GameView.pageIndex * GameView.linesPerPage + linesPerPage; ++i)
		{
			// The last About line uses the small variable-width font, with 1 px spacing and the
			// third font band.
			if (12 == GameView.menuKind && i == currentLines.length - 1)
			{
				drawSmallText(graphics, currentLines[i], 120, 30 + (i - GameView.pageIndex * GameView.linesPerPage) * GameView.lineSpacing, 1, 2, 17);
			}
			else
			{
				drawText(graphics, currentLines[i], 120, 30 + (i - GameView.pageIndex * GameView.linesPerPage) * GameView.lineSpacing, 17);
			}
			// On the last drawn line, and only when there are enough lines for another page, shows
			// arrows: "  >" on the first page, "<  " on the last, and "< >" between.
			if (i == GameView.pageIndex * GameView.linesPerPage - 1 + linesPerPage && currentLines.length / GameView.linesPerPage > 0)
			{
				graphics.setColor(-256);
				if (GameView.pageIndex == 0)
				{
					final int color = graphics.getColor();
					drawText(graphics, "  >", 121, 305, 33);
					graphics.setColor(color);
				}
				else if (GameView.pageIndex == currentLines.length / GameView.linesPerPage)
				{
					final int color2 = graphics.getColor();
					drawText(graphics, "<  ", 120, 305, 33);
					graphics.setColor(color2);
				}
				else
				{
					final int color3 = graphics.getColor();
					drawText(graphics, "< >", 120, 305, 33);
					graphics.setColor(color3);
				}
			}
		}
		drawText(graphics, "MAIN MENU", 120, 307, 17);
	}

	public final void paint(final Graphics graphics)
	{
		// Reads the key bits once and then clears both fields, so each press reaches only one
		// frame. A key still held does not repeat until it is pressed again.
		final int takeKeyFlags = this.takeKeyFlags();
		this.clearKeyFlags();
		if (!screenCleared)
		{
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 240, 320);
			screenCleared = true;
		}
		// When the canvas is hidden, only the one-time clear can happen.
		if (!this.isShown())
		{
			return;
		}
		if (screenState == 1)
		{
			this.drawGameFrame(graphics, takeKeyFlags);
		}
		else if (screenState == 0)
		{
			this.handleMenuKeys(graphics, takeKeyFlags);
			GameView.playing = false;
		}
		else if (screenState == 2)
		{
			drawMenu(graphics, takeKeyFlags);
			GameView.playing = false;
		}
		else if (screenState == 3)
		{
			this.drawSplash(graphics);
			GameView.playing = false;
		}
		else if (screenState == 20)
		{
			drawLevelScreen(graphics);
			GameView.playing = false;
		}
		else if (screenState == 21)
		{
			// Level setup: play starts next frame, unless levelScore carries the designer value.
			// In that case its sign is flipped, the level is its last two digits, and the screen
			// goes to state 99.
			screenState = 1;
			if (GameView.levelScore <= -1000)
			{
				screenState = 99;
				GameView.levelScore *= -1;
				GameView.currentLevel = GameView.levelScore % 100;
				System.out.println("map desinger enemiez");
				this.cheatEnabled = true;
			}
			this.resetLevel();
			GameView.playing = false;
		}
	}

	/**
	 * Joins the bits set at the last press with those still held, then clears the press copy.
	 */
	private int takeKeyFlags()
	{
		final int n = this.keyStateSnapshot | this.keyState;
		this.keyStateSnapshot = 0;
		return n;
	}

	private void clearKeyFlags()
	{
		this.keyState = 0;
		this.keyStateSnapshot = 0;
	}

	/**
	 * Turns a key code into GameCanvas bits. Codes -6 and -7 become GAME_A and GAME_B. Keys 1, 3,
	 * 7 and 9 give two diagonal bits. Other keys give 1 << getGameAction, which matches the
	 * FIRE_PRESSED-style constants. Diagonal results match no single-bit case in handleKeyPress.
	 */
	private final int mapKeyCode(final int n)
	{
		int n2;
		if (n == -6)
		{
			n2 = GAME_A_PRESSED;
		}
		else if (n == -7)
		{
			n2 = GAME_B_PRESSED;
		}
		else
		{
			switch (n)
			{
			default:
				n2 = (1 << this.getGameAction(n));
				break;
			case KEY_NUM1:
				n2 = UP_PRESSED | LEFT_PRESSED;
				break;
			case KEY_NUM3:
				n2 = UP_PRESSED | RIGHT_PRESSED;
				break;
			case KEY_NUM7:
				n2 = DOWN_PRESSED | LEFT_PRESSED;
				break;
			case KEY_NUM9:
				n2 = DOWN_PRESSED | RIGHT_PRESSED;
				break;
			}
		}
		return n2;
	}

	/**
	 * During play the key acts at once as well; a '#' press records its time for the hold bonus.
	 */
	public final void keyPressed(final int n)
	{
		final int mapKeyCode = this.mapKeyCode(n);
		this.keyState |= mapKeyCode;
		this.keyStateSnapshot = this.keyState;
		if (screenState == 1)
		{
			this.handleKeyPress(mapKeyCode);
		}
		if (n == KEY_POUND)
		{
			this.lastKeyTime = System.currentTimeMillis();
		}
	}

	/**
	 * Releasing '#' during play after a long hold uses the one-shot bonus. The longer test runs
	 * first: over 10 s jumps to the last level, over 3 s gives 5 more lives and a full tank.
	 */
	public final void keyReleased(final int n)
	{
		final int mapKeyCode = this.mapKeyCode(n);
		this.keyState &= ~mapKeyCode;
		if (screenState == 1)
		{
			this.handleKeyRelease(mapKeyCode);
			if (n == KEY_POUND)
			{
				if (System.currentTimeMillis() - this.lastKeyTime > 10000L && GameView.bonusReady)
				{
					GameView.bonusReady = false;
					GameView.currentLevel = PetrolLevel.getLevelCount() - 1;
					screenState = 20;
					GameView.levelStartTime = System.currentTimeMillis();
				}
				else if (System.currentTimeMillis() - this.lastKeyTime > 3000L && GameView.bonusReady)
				{
					GameView.bonusReady = false;
					GameView.plane.lives += 5;
					GameView.plane.fuel = 60;
				}
			}
		}
	}

	public final void showNotify()
	{
		super.showNotify();
	}

	public final void hideNotify()
	{
		super.hideNotify();
	}

	/**
	 * Reads the whole record and changes only the fields whose argument is non-negative. It then
	 * saves and closes the store, so every call is a full read-modify-write.
	 */
	private static void storeSettings(final int vibration, final int sound, final int progress, final int score, final int highScore)
	{
		final SettingsStore settingsStore = new SettingsStore("AirTarget");
		settingsStore.loadSettings();
		if (vibration >= 0)
		{
			settingsStore.vibration = vibration;
		}
		if (sound >= 0)
		{
			settingsStore.sound = sound;
		}
		if (score >= 0)
		{
			settingsStore.score = score;
		}
		if (highScore >= 0)
		{
			settingsStore.highScore = highScore;
		}
		if (progress >= 0)
		{
			settingsStore.progress = progress;
		}
		settingsStore.saveData();
		settingsStore.close();
		System.gc();
	}

	/**
	 * Each argument works as a selector. A later non-negative argument wins over an earlier one,
	 * and all negative gives 0. For example, loadSetting(-1,-1,-1,-1,1) returns the high score.
	 */
	public static int loadSetting(final int vibration, final int sound, final int progress, final int score, final int highScore)
	{
		final SettingsStore settingsStore = new SettingsStore("AirTarget");
		settingsStore.loadSettings();
		int value = 0;
		if (vibration >= 0)
		{
			value = settingsStore.vibration;
		}
		if (sound >= 0)
		{
			value = settingsStore.sound;
		}
		if (progress >= 0)
		{
			value = settingsStore.progress;
		}
		if (score >= 0)
		{
			value = settingsStore.score;
		}
		if (highScore >= 0)
		{
			value = settingsStore.highScore;
		}
		settingsStore.close();
		System.gc();
		return value;
	}

	private static void drawLevelScreen(final Graphics graphics)
	{
		// Past the last level this shows the credits instead. For 62 lines it scrolls while
		// endingLineIndex+24 < 62 (index up to 37), counts on blank to 66, then returns to the
		// main menu.
		if (GameView.currentLevel >= PetrolLevel.getLevelCount())
		{
			graphics.setClip(0, 0, 240, 320);
			if (GameView.endingLineIndex + 24 < GameView.endingLines.length)
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				for (int i = 0; i < 25; ++i)
				{
					drawText(graphics, GameView.endingLines[GameView.endingLineIndex + i], 88, -GameView.endingOffset + i * 13, 17);
				}
				// After three still frames the rows move up 1 px a frame, and every 13 px the
				// index moves to the next line.
				if (GameView.endingTick > 2)
				{
					++GameView.endingOffset;
					if (GameView.endingOffset >= 13)
					{
						GameView.endingOffset = 0;
						++GameView.endingLineIndex;
					}
				}
				++GameView.endingTick;
			}
			else if (GameView.endingLineIndex + 24 >= GameView.endingLines.length && GameView.endingLineIndex + 25 < GameView.endingLines.length + 30)
			{
				++GameView.endingLineIndex;
			}
			else
			{
				GameView.endingLineIndex = 0;
				loadMenu(0);
				screenState = 0;
			}
			return;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16711680);
		// Seven outlined boxes, one filled; loadingStep moves the fill each frame.
		for (int j = 0; j < 7; ++j)
		{
			graphics.drawRect(50 + j * 20, 110, 18, 12);
			if (GameView.loadingStep == j)
			{
				graphics.fillRect(50 + j * 20, 110, 18, 12);
			}
		}
		drawText(graphics, "LEVEL " + (GameView.currentLevel + 1), 120, 140, 17);
		drawText(graphics, "LOADING..", 120, 140 + GameView.glyphHeight * 2, 17);
		GameView.loadingStep = (GameView.loadingStep + 1) % 7;
		// After 2 s the next paint runs level setup (state 21).
		if (System.currentTimeMillis() - GameView.levelStartTime > 2000L)
		{
			screenState = 21;
		}
	}

	/**
	 * Draws one play frame. After a crash it shows the wreck and waits for respawn or game over.
	 * While alive it applies throttle and scroll, moves the plane, and then draws the world,
	 * bullet, stations, enemies, plane and HUD in that order.
	 */
	private void drawGameFrame(final Graphics graphics, final int n)
	{
		++GameView.frameCount;
		graphics.setClip(0, 0, 240, 320);
		if (!GameView.plane.alive)
		{
			// With lives left, 1.5 s after the crash the plane comes back at the segment it
			// reached. For example, scrollY 2500 gives segment 2, and a score above the high score
			// is saved first.
			if (System.currentTimeMillis() - GameView.gameOverTime >= 1500L && GameView.plane.lives > 0)
			{
				GameView.plane.alive = true;
				GameView.levelSegment = GameView.scrollY / 960;
				if (GameView.levelScore > GameView.highScore)
				{
					GameView.highScore = GameView.levelScore;
					storeSettings(-1, -1, -1, -1, GameView.highScore);
				}
				this.resetLevel();
			}
			this.level.render(graphics, GameView.scrollY);
			this.drawStations(graphics);
			this.bullet.update();
			GameView.plane.paintExplosion(graphics, GameView.scrollY);
			this.level.updateFinish(this.bullet, graphics, GameView.scrollY);
			this.enemies.renderAll(this.bullet, GameView.plane, graphics, GameView.scrollY);
			drawHud(graphics);
			graphics.setColor(16711680);
			// Progress bar above the panel: scrollY*240/9300 px. For example, 4650 gives 120 px.
			graphics.drawRect(0, 320 - GameView.panelHeight - 2, GameView.scrollY * 240 / 9300, 2);
			// lives = -1 marks that the game over steps have started, so the timestamp is taken
			// only once.
			if (GameView.plane.lives == 0)
			{
				if (GameView.gameOverImage == null)
				{
					GameView.gameOverImage = loadImage("/gameover.png");
				}
				GameView.plane.lives = -1;
				GameView.gameOverTime = System.currentTimeMillis();
				if (GameView.levelScore > GameView.highScore)
				{
					GameView.highScore = GameView.levelScore;
					GameView.levelScore = 0;
					storeSettings(-1, -1, -1, -1, GameView.highScore);
				}
			}
			else if (GameView.plane.lives <= -1)
			{
				// The game over image shows after 1 s; after 3 s progress is saved and the main
				// menu opens.
				if (System.currentTimeMillis() - GameView.gameOverTime >= 1000L)
				{
					graphics.setClip(0, 0, 240, 320);
					graphics.drawImage(GameView.gameOverImage, 0, 0, 20);
				}
				if (System.currentTimeMillis() - GameView.gameOverTime >= 3000L)
				{
					GameView.levelSegment = 0;
					GameView.levelScore = 0;
					screenState = 0;
					saveProgress();
					GameView.currentLevel = 0;
					GameView.gameOverImage = null;
					System.gc();
					loadMenu(0);
					graphics.fillRect(0, 0, 240, 320);
					GameView.menuCursor = 0;
					GameView.levelScore = 0;
				}
			}
		}
		else
		{
			// GAME_A opens the pause menu only once playing is set, which the first alive frame
			// does below.
			if ((n & GAME_A_PRESSED) != 0x0 && GameView.playing)
			{
				screenState = 0;
				loadMenu(1);
			}
			if (!GameView.playing)
			{
				GameView.playing = true;
			}
			// Up raises throttle by 3 to a limit of 90, which takes 30 frames from 0. Cruise
			// lowers it by 1 toward 0. Down lowers it by 3, and once it reaches 0 each frame moves
			// the scroll back 1 px.
			if (GameView.playerSpeedMode == 4 && this.throttle < 90)
			{
				this.throttle += 3;
				if (this.throttle > 90)
				{
					this.throttle = 90;
				}
			}
			else if (GameView.playerSpeedMode == 2 && this.throttle > 0)
			{
				--this.throttle;
				if (this.throttle < 0)
				{
					this.throttle = 0;
				}
			}
			else if (GameView.playerSpeedMode == 1 && this.throttle >= 0)
			{
				this.throttle -= 3;
				if (this.throttle <= 0)
				{
					this.throttle = 0;
					--GameView.scrollY;
					--this.level.screenY;
				}
			}
			if (this.throttle == 90)
			{
				GameView.scrollY += 8;
				this.level.screenY += 8;
			}
			else if (this.throttle > 80)
			{
				GameView.scrollY += 6;
				this.level.screenY += 6;
			}
			else
			{
				GameView.scrollY += 4;
				this.level.screenY += 4;
			}
			// Throttle pushes the plane down the screen by up to 90 px below its base offset of
			// 60.
			GameView.plane.posY = GameView.scrollY + 60 + this.throttle;
			this.level.render(graphics, GameView.scrollY);
			GameView.plane.move(this.rightPressed, this.leftPressed);
			this.updateCollisions();
			this.bullet.update();
			this.level.updateFinish(this.bullet, graphics, GameView.scrollY);
			this.drawStations(graphics);
			this.enemies.renderAll(this.bullet, GameView.plane, graphics, GameView.scrollY);
			GameView.plane.paint(graphics, GameView.scrollY);
			drawHud(graphics);
			graphics.setColor(16711680);
			graphics.drawRect(0, 320 - GameView.panelHeight - 2, GameView.scrollY * 240 / 9300, 1);
		}
	}

	/**
	 * Sets up play for currentLevel and levelSegment. It loads the level, gives the plane a new
	 * bullet shared with the view, and fills the tank. Plane positions come from scrollY as it
	 * stands after loadLevel; the plane must already exist from startNewGame.
	 */
	private void resetLevel()
	{
		GameView.playerSpeedMode = 2;
		this.level.loadLevel(GameView.currentLevel, GameView.levelSegment);
		this.bullet = null;
		this.bullet = new Bullet(true);
		GameView.plane.bullet = this.bullet;
		GameView.plane.alive = true;
		GameView.plane.fuel = 60;
		this.levelReady = true;
		this.leftPressed = false;
		this.rightPressed = false;
		GameView.plane.setPosition(120, GameView.scrollY + 48);
		GameView.plane.ceiling = GameView.scrollY + 100;
		this.throttle = 0;
		GameView.menuStep = 0;
	}

	/**
	 * Matches exactly one bit: FIRE shoots from 6 px right of the plane, LEFT or RIGHT steers one
	 * way only, UP and DOWN set the speed mode.
	 */
	private void handleKeyPress(final int n)
	{
		if (!this.levelReady && GameView.scrollY > 3 && GameView.playing)
		{
			return;
		}
		switch (n)
		{
		case FIRE_PRESSED:
			if (this.bullet != null && GameView.plane != null && this.bullet.launch(GameView.plane.posX + 6, GameView.plane.posY, 0, 14))
			{
				this.onAction(0);
				return;
			}
			break;
		case RIGHT_PRESSED:
			this.leftPressed = false;
			this.rightPressed = true;
			break;
		case LEFT_PRESSED:
			this.leftPressed = true;
			this.rightPressed = false;
			break;
		case UP_PRESSED:
			GameView.playerSpeedMode = 4;
			break;
		case DOWN_PRESSED:
			GameView.playerSpeedMode = 1;
			break;
		}
	}

	/**
	 * Releasing UP or DOWN returns to cruise (mode 2); releasing a direction stops that turn.
	 */
	private void handleKeyRelease(final int n)
	{
		if (!this.levelReady && GameView.scrollY > 3 && GameView.playing)
		{
			return;
		}
		switch (n)
		{
		case RIGHT_PRESSED:
			this.rightPressed = false;
			break;
		case LEFT_PRESSED:
			this.leftPressed = false;
			break;
		case UP_PRESSED:
		case DOWN_PRESSED:
			GameView.playerSpeedMode = 2;
			break;
		}
	}

	/**
	 * Terrain contact counts as a hit with no bullet.
	 */
	private void updateCollisions()
	{
		if (this.level.isBlocked(GameView.plane))
		{
			GameView.plane.hit(null);
		}
	}

	/**
	 * Draws the stations starting at firstVisible. The first visible index is kept so later frames
	 * skip those above it. The loop stops at the first hidden station after a visible one, or at
	 * one whose y (entry index 1) plus 32 is below the screen. Touching a visible station refuels;
	 * otherwise fuel drains.
	 */
	private void drawStations(final Graphics graphics)
	{
		boolean b = false;
		boolean b2 = false;
		for (int i = this.level.firstVisible; i < this.level.entities.length; ++i)
		{
			if (this.level.entities[i] != null)
			{
				if (this.level.isVisible(i, GameView.scrollY))
				{
					if (!b)
					{
						b = true;
						this.level.firstVisible = i;
					}
					if (this.level.collidesWith(i, GameView.plane))
					{
						b2 = true;
					}
					if (this.bullet.isFired())
					{
						this.level.checkHit(i, this.bullet);
					}
				}
				else if (b || this.level.entities[i][1] + 32 > 320 + GameView.scrollY)
				{
					break;
				}
				this.level.drawEntity(graphics, i, GameView.scrollY);
			}
		}
		if (b2)
		{
			// Always true, so touching a station adds 1 fuel every frame, up to 60.
			if (GameView.frameCount % 1 == 0)
			{
				++GameView.plane.fuel;
				if (GameView.plane.fuel >= 60)
				{
					GameView.plane.fuel = 60;
				}
			}
		}
		else if (GameView.frameCount % (12 - 2 * GameView.playerSpeedMode) == 0)
		{
			--GameView.plane.fuel;
			if (GameView.plane.fuel <= 0)
			{
				GameView.plane.hit(null);
			}
		}
	}

	/**
	 * Draws the bottom panel with anchor 33 (BOTTOM|HCENTER). The fuel gauge image is shifted left
	 * by 60-fuel px inside a 60x10 clip. The gauge is steady above 30, shown 3 of 4 frames from 18
	 * to 30, and every other frame at 17 or below.
	 */
	private static void drawHud(final Graphics graphics)
	{
		graphics.drawImage(GameView.panelImage, 120, 320, 33);
		graphics.setClip(28, 300, 60, 10);
		if (GameView.plane.fuel > 30)
		{
			graphics.drawImage(GameView.fuelImage, 28 + GameView.plane.fuel - 60, 300, 20);
		}
		else if (GameView.plane.fuel > 17)
		{
			if (GameView.frameCount % 4 < 3)
			{
				graphics.drawImage(GameView.fuelImage, 28 + GameView.plane.fuel - 60, 300, 20);
			}
		}
		else if (GameView.frameCount % 2 == 0)
		{
			graphics.drawImage(GameView.fuelImage, 28 + GameView.plane.fuel - 60, 300, 20);
		}
		// Lives of -1 during game over are shown as 0.
		if (GameView.plane.lives < 0)
		{
			drawDigits(graphics, 0, 93, 299, 1);
		}
		else
		{
			drawDigits(graphics, GameView.plane.lives, 93, 299, 1);
		}
		drawDigits(graphics, GameView.levelScore, 128, 299, 6);
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws n right-aligned in a field of n4 cells, each 14 px wide. Padding cells show the
	 * leftmost cell of the strip ('0'), and each digit d shifts the strip left by d*14 in its
	 * clip. For example, 42 in 6 cells gives "000042".
	 */
	private static void drawDigits(final Graphics graphics, final int n, final int n2, final int n3, final int n4)
	{
		final String string = String.valueOf(n);
		for (int i = 0; i < n4 - string.length(); ++i)
		{
			graphics.setClip(-2 + n2 + 1 + i * 14, n3, 14, 18);
			graphics.drawImage(GameView.numberFont, -2 + n2 + 1 + i * 14, n3, 20);
		}
		for (int j = 0; j < string.length(); ++j)
		{
			graphics.setClip(-2 + n2 + 1 + (j + (n4 - string.length())) * 14, n3, 14, 18);
			graphics.drawImage(GameView.numberFont, -2 - (string.charAt(j) - 48) * 14 + n2 + 1 + (j + (n4 - string.length())) * 14, n3, 20);
		}
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Returns null when the image cannot be loaded and logs the path and the stack trace.
	 */
	public static final Image loadImage(final String s)
	{
		Image image = null;
		try
		{
			image = Image.createImage(s);
		}
		catch (Exception ex)
		{
			System.err.println("fileName=" + s + ", y\u00fcklenemedi.");
			ex.printStackTrace();
		}
		System.gc();
		return image;
	}

	public static final Sprite loadSprite(final String s, final int n, final int n2)
	{
		// Cuts the image into frames n wide and n2 high.
		return new Sprite(loadImage(s), n, n2);
	}

	/**
	 * Draws s with the fixed-width font by clipping one glyph per character. Most characters use
	 * cell char-'!', so 'A' is cell 32. The listed accented letters use fixed cells. A space gives
	 * -1, which places the strip to the right of the clip, so nothing is drawn. The caller's clip
	 * is restored at the end.
	 */
	private static void drawText(final Graphics graphics, final String s, int n, int n2, final int n3)
	{
		final char[] charArray = s.replace('i', '\u0130').replace('\u0131', 'I').replace('\u015f', '\u015e').replace('\u011f', '\u011e').toUpperCase().toCharArray();
		// The anchor is worked out by hand: RIGHT moves left by the full text width, HCENTER by
		// half of it, and BOTTOM or VCENTER move up by a full or half glyph height.
		if ((n3 & Graphics.RIGHT) != 0x0)
		{
			n -= charArray.length * GameView.glyphWidth;
		}
		else if ((n3 & Graphics.HCENTER) != 0x0)
		{
			n -= charArray.length * GameView.glyphWidth / 2;
		}
		if ((n3 & Graphics.BOTTOM) != 0x0)
		{
			n2 -= GameView.glyphHeight;
		}
		else if ((n3 & Graphics.VCENTER) != 0x0)
		{
			n2 -= GameView.glyphHeight / 2;
		}
		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();
		for (int i = 0; i < charArray.length; ++i)
		{
			int n4;
			if (charArray[i] == '\u0130')
			{
				n4 = 60;
			}
			else if (charArray[i] == '\u0131')
			{
				n4 = 92;
			}
			else if (charArray[i] == '\u00dc')
			{
				n4 = 63;
			}
			else if (charArray[i] == '\u00fc')
			{
				n4 = 95;
			}
			else if (charArray[i] == '\u00c7')
			{
				n4 = 58;
			}
			else if (charArray[i] == '\u00e7')
			{
				n4 = 90;
			}
			else if (charArray[i] == '\u015e')
			{
				n4 = 62;
			}
			else if (charArray[i] == '\u015f')
			{
				n4 = 94;
			}
			else if (charArray[i] == '\u011e')
			{
				n4 = 59;
			}
			else if (charArray[i] == '\u011f')
			{
				n4 = 91;
			}
			else if (charArray[i] == '\u00d6')
			{
				n4 = 61;
			}
			else if (charArray[i] == '\u00f6')
			{
				n4 = 93;
			}
			else
			{
				n4 = charArray[i] - '!';
			}
			graphics.setClip(n, n2, GameView.glyphWidth, GameView.glyphHeight);
			graphics.drawImage(GameView.fontImage, n - GameView.glyphWidth * n4, n2, 20);
			n += GameView.glyphWidth;
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Only code 10000 does anything: it plays or stops the music to match soundFlag.
	 */
	public final void onAction(final int n)
	{
		if (n == 10000)
		{
			if (GameView.soundFlag == 1)
			{
				this.musicPlayer.play();
			}
			else
			{
				this.musicPlayer.stop();
			}
		}
	}

	/**
	 * Splits stored progress level*10+segment, so 37 gives level 3 and segment 7. It applies the
	 * result to currentLevel and levelSegment, and returns it with the high score.
	 */
	private int[] readSavedLevel()
	{
		final int[] array = new int[3];
		final int n = loadSetting(-1, -1, 1, -1, -1);
		array[0] = n / 10;
		if (array[0] > PetrolLevel.getLevelCount() || array[0] < 0)
		{
			array[0] = 0;
			array[1] = 0;
		}
		array[1] = n % 10;
		if (array[1] < 0 || array[1] > 7)
		{
			array[1] = 0;
			array[0] = 0;
		}
		array[2] = loadSetting(-1, -1, -1, -1, 1);
		currentLevel = array[0];
		levelSegment = array[1];
		saveProgress();
		return array;
	}

	/**
	 * Saves level*10+segment only when it is greater than the stored value, with segment set to
	 * scrollY/960. For level 2 at scrollY 3000 that gives 23. The score is saved every time.
	 */
	private static void saveProgress() {
        levelSegment = GameView.scrollY / 960;
        int savedProgress = loadSetting(-1, -1, 1, -1, -1);
        int progress;
        if ((progress = GameView.currentLevel * 10 + GameView.levelSegment) > savedProgress) {
            storeSettings(-1, -1, progress, -1, -1);
        }
        storeSettings(-1, -1, -1, GameView.levelScore, -1);
    }

	/**
	 * Finds where a character lies in the small variable-width font: [x offset, width]. Lowercase
	 * is folded to uppercase. Digits and A–J are 3 px from 0 and 30, 'M' is 5 px at 67. Other
	 * characters give offset -3, which draws a blank 3 px gap.
	 */
	private static int[] glyphRect(char c)
	{
		if (c >= 'a' && c <= 'z')
		{
			c += 'A' - 'a';
		}
		final int[] array = new int[2];
		array[0] = -3;
		array[1] = 3;
		if (c >= '0' && c <= '9')
		{
			array[0] = ((c - '0') * 3);
			array[1] = 3;
		}
		else if (c <= 'J' && c >= 'A')
		{
			array[0] = (30 + (c - 'A') * 3);
			array[1] = 3;
		}
		else if (c == 'K')
		{
			array[0] = 60;
			array[1] = 4;
		}
		else if (c == 'L')
		{
			array[0] = 64;
			array[1] = 3;
		}
		else if (c == 'M')
		{
			array[0] = 67;
			array[1] = 5;
		}
		else if (c == 'N')
		{
			array[0] = 72;
			array[1] = 5;
		}
		else if (c == 'O')
		{
			array[0] = 77;
			array[1] = 4;
		}
		else if (c >= 'P' && c <= 'U')
		{
			array[0] = (81 + (c - 'P') * 3);
			array[1] = 3;
		}
		else if (c >= 'V' && c <= 'X')
		{
			array[0] = (99 + (c - 'V') * 5);
			array[1] = 5;
		}
		else if (c >= 'Y' && c <= 'Z')
		{
			array[0] = (114 + (c - 'Y') * 3);
			array[1] = 3;
		}
		else if (c == '.')
		{
			array[0] = 120;
			array[1] = 2;
		}
		else if (c == ',')
		{
			array[0] = 122;
			array[1] = 2;
		}
		else if (c == '[')
		{
			array[0] = 124;
			array[1] = 2;
		}
		else if (c == ']')
		{
			array[0] = 126;
			array[1] = 2;
		}
		else if (c == '<')
		{
			array[0] = 128;
			array[1] = 4;
		}
		else if (c == '>')
		{
			array[0] = 132;
			array[1] = 4;
		}
		return array;
	}

	/**
	 * Draws s in the small font. n3 is extra spacing between glyphs, and n4 picks a 9 px band of
	 * the font image: 0 moves up 9, 2 moves up 18, any other value 0. The width for RIGHT or
	 * HCENTER adds up glyph widths plus spacing; "AB" with spacing 1 is 8 px, so it moves 4 px
	 * left when centered.
	 */
	private static void drawSmallText(final Graphics graphics, final String s, int n, int n2, final int n3, final int n4, final int n5)
	{
		if (GameView.smallFont == null)
		{
			GameView.smallFont = loadImage("/kucukfont.png");
		}
		int n6;
		if (n4 == 0)
		{
			n6 = -9;
		}
		else if (n4 == 2)
		{
			n6 = -18;
		}
		else
		{
			n6 = 0;
		}
		int i = 0;
		if ((n5 & Graphics.RIGHT) != 0x0)
		{
			int n7 = 0;
			for (int j = 0; j < s.length(); ++j)
			{
				n7 += glyphRect(s.charAt(j))[1] + n3;
			}
			n -= n7;
		}
		else if ((n5 & Graphics.HCENTER) != 0x0)
		{
			int n8 = 0;
			for (int k = 0; k < s.length(); ++k)
			{
				n8 += glyphRect(s.charAt(k))[1] + n3;
			}
			n -= n8 / 2;
		}
		if ((n5 & Graphics.BOTTOM) != 0x0)
		{
			n2 -= 9;
		}
		else if ((n5 & Graphics.VCENTER) != 0x0)
		{
			n2 -= 4;
		}
		while (i < s.length())
		{
			final int[] glyphRect = glyphRect(s.charAt(i));
			graphics.setClip(n, n2, glyphRect[1], 9);
			graphics.drawImage(GameView.smallFont, n - glyphRect[0], n2 + n6, 20);
			n += glyphRect[1] + n3;
			++i;
		}
		graphics.setClip(0, 0, 240, 320);
	}

	// Compares the even-position characters of the keys with those of the hashes
	private static void checkLicense(final String s, final String s2, final String s3)
	{
		// Null inputs, or a key that is not 16 characters, end with status 0.
		if (s == null || s2 == null || s3 == null)
		{
			activationStatus = 0;
			return;
		}
		if (s2.length() != 16)
		{
			activationStatus = 0;
			return;
		}
		// hashString puts hash digits at even positions and random digits at odd ones. Only
		// positions 0, 2, ... 14 are compared, so the random digits never matter.
		final String hash = hashString(s);
		String string = "";
		String string2 = "";
		for (int i = 0; i < 15; i += 2)
		{
			string = new StringBuffer(String.valueOf(string)).append(s2.charAt(i)).toString();
			string2 = new StringBuffer(String.valueOf(string2)).append(hash.charAt(i)).toString();
		}
		if (!string2.equals(string))
		{
			activationStatus = 0;
			return;
		}
		String string3 = "";
		String string4 = "";
		// APPTYPE matching the hash of the text with "1" added gives status 1; matching the hash
		// with "2" added gives status 2.
		final String hashString = hashString(new StringBuffer(String.valueOf(s)).append(1).toString());
		for (int k = 0; k < 15; k += 2)
		{
			string3 = new StringBuffer(String.valueOf(string3)).append(s3.charAt(k)).toString();
			string4 = new StringBuffer(String.valueOf(string4)).append(hashString.charAt(k)).toString();
		}
		if (string3.equals(string4))
		{
			activationStatus = 1;
			return;
		}
		String string5 = "";
		String string6 = "";
		final String hashString2 = hashString(new StringBuffer(String.valueOf(s)).append(2).toString());
		for (int n = 0; n < 15; n += 2)
		{
			string5 = new StringBuffer(String.valueOf(string5)).append(s3.charAt(n)).toString();
			string6 = new StringBuffer(String.valueOf(string6)).append(hashString2.charAt(n)).toString();
		}
		if (string5.equals(string6))
		{
			activationStatus = 2;
			return;
		}
		activationStatus = 0;
	}

	/**
	 * Returns 16 hex characters. The table-based CRC of the platform-encoded bytes starts from 0
	 * with no final inversion, is made non-negative, and is written as uppercase hex. Short
	 * results are padded on the right with '1', so "1A2B" becomes "1A2B1111". Each digit is then
	 * followed by one random hex digit.
	 */
	private static String hashString(final String s)
	{
		int n = 0;
		int n3 = 0;
		String s2 = "";
		// CRC-32 lookup table
		final int[] array = new int[256];
		for (int i = 0; i < 256; ++i)
		{
			int j = i;
			int k = 8;
			while (--k >= 0)
			{
				if ((j & 0x1) != 0x0)
				{
					j = (0xEDB88320 ^ j >>> 1);
				}
				else
				{
					j >>>= 1;
				}
			}
			array[i] = j;
		}
		final byte[] bytes = s.getBytes();
		int n4 = bytes.length;
		while (--n4 >= 0)
		{
			n = (array[(n ^ bytes[n3++]) & 0xFF] ^ n >>> 8);
		}
		int abs = n;
		if (abs < 0)
		{
			abs = -1 * abs;
		}
		final Random random = new Random();
		String hexString;
		for (hexString = Integer.toString(abs, 16).toUpperCase(); hexString.length() < 8; 
				hexString = new StringBuffer(String.valueOf(hexString)).append(1).toString())
		{
		}
		// each hash digit is followed by a random hex digit
		for (int l = 0; l < 8; ++l)
		{
			int nextInt = random.nextInt() % 16;
			if (nextInt < 0)
			{
				nextInt *= -1;
			}
			final String hexString2 = Integer.toString(nextInt, 16);
			s2 = new StringBuffer(String.valueOf(s2)).append(hexString.charAt(l)).append(hexString2).toString();
		}
		return s2;
	}

	/**
	 * Runs at class load. It sets the shared defaults and loads the two fonts; the glyph size
	 * comes from the font image, split into 58 cells across.
	 */
	static
	{
		GameView.endingLineIndex = 0;
		GameView.endingTick = 0;
		GameView.panelHeight = -1;
		GameView.mode = 0;
		GameView.bonusReady = false;
		GameView.menuStep = 0;
		GameView.screenState = 0;
		GameView.frameTick = 0;
		GameView.frameDelay = 80;
		GameView.random = new Random();
		GameView.levelScore = 0;
		GameView.panelsUnloaded = false;
		GameView.menuLevel = 0;
		mainMenuItems = new String[] { "CONTINUE", "NEW GAME", "SOUND", "VIBRATION", "RULES", "ABOUT", "HIGH SCORE", "EXIT" };
		pauseMenuItems = new String[] { "CONTINUE", "SOUND", "VIBRATION", "MAIN MENU", "EXIT" };
		rulesText = new String[] { "MISSION:", 
            
            "", "DESTROY", "ALL", "ENEMIES!", 
            
            "", "", "ENEMIES", "AND", 
            
            "BULLET.", "BE CAREFUL", "ABOUT", "YOUR", 
            
            "FUEL CANNOT", "BE EMPTY.", "", "", 
            
            "", "", "", "", 
            
            "GAME KEYS", "", "4 - TO LEFT  ", 
            "6 - TO RIGHT ", "2 - SPEED UP ", "8 - SLOW DOWN", 
            "5 - FIRE     ", "GAME A - MENU", "", "", 
            
            "FOR CHEATS,", "LOOK TO", "SITE", "SKYFORGE.EXAMPLE" };
		currentMenu = null;
		menuCursor = 1;
		vibrationFlag = 0;
		soundFlag = 0;
		linesPerPage = 5;
		aboutText = new String[] { "", "", "", "SKYFORGE", "AIR TARGET", "", "", "", "" };
		blankText = new String[] { " " };
		currentLines = null;
		screenCleared = false;
		loadingStep = 0;
		scrollOffsetV = 0;
		mapOffsetX = 12;
		scrollY = 0;
		playerSpeedMode = 0;
		frameCount = 0;
		gameOverTime = 0L;
		GameView.playing = false;
		fontImage = loadImage("/military_font.png");
		glyphWidth = GameView.fontImage.getWidth() / 58;
		glyphHeight = GameView.fontImage.getHeight();
		lineSpacing = GameView.glyphHeight + 2;
		GameView.activationStatus = -1;
		numberFont = loadImage("/panel_numbers.png");
	}
}
