import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator's headless 240x320 device, on which the tests run the game as the phone would. */
final class Phone {
	/**
	 * Key codes as the default device reports them. 35 is the character code of '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, HASH = 35;

	/** The descriptor's properties; none holds CCHECKER's distributor value. */
	static final Map<String, String> descriptor = new HashMap<String, String>();

	/**
	 * Set by notifyDestroyed in place of ending the emulated MIDlet.
	 */
	static boolean destroyed;

	/**
	 * Frames paint into this image, so rgb reads what the game drew.
	 */
	static final Image screen;

	static {
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			// Every platform request is refused.
			public boolean platformRequest(String url) { return false; }
		};
		Common common = new Common(context) {
			public String getAppProperty(String key) {
				return descriptor.containsKey(key) ? descriptor.get(key) : super.getAppProperty(key);
			}

			public void notifyDestroyed(MIDletContext midletContext) {
				destroyed = true;
			}
		};
		// Memory record stores last only as long as the JVM does, and boot deletes the game's
		// store.
		common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		screen = Image.createImage(240, 320);
	}

	/** A fresh record store and descriptor, then the MIDlet and its view as AirTarget.startApp joins them, without start(). */
	static GameView boot() throws Exception {
		// The store may not exist yet, and the exception from deleting it is ignored.
		try {
			RecordStore.deleteRecordStore("AirTarget");
		} catch (Exception none) {
		}
		descriptor.clear();
		return restart();
	}

	/** The game started again on the same phone: its record store stays. */
	static GameView restart() throws InterruptedException {
		destroyed = false;
		AirTarget midlet = new AirTarget();
		GameView view = new GameView(midlet);
		midlet.gameCanvas = view;
		Display.getDisplay(midlet).setCurrent(view);
		midlet.display = Display.getDisplay(midlet);
		// setCurrent takes effect on the emulator's thread, so this waits until the canvas is
		// shown before any frame.
		while (!view.isShown()) {
			Thread.sleep(5);
		}
		view.serviceRepaints();
		return view;
	}

	/** A fresh phone past the splash, at the main menu. */
	static GameView mainMenu() throws Exception {
		return pastSplash(boot());
	}

	static GameView pastSplash(GameView view) {
		frame(view);
		view.splashTimer = 26; // a second of splash
		frame(view);
		return view;
	}

	static void choose(GameView view, String item) {
		// Never ends if the item is not in the menu showing.
		while (!GameView.currentMenu[GameView.menuCursor].equals(item)) {
			press(view, RIGHT);
		}
		press(view, SELECT);
	}

	/** The loading screen's two seconds passed: the level starts. */
	static void load(GameView view) {
		// Backdates level start past the loading screen's two seconds.
		GameView.levelStartTime -= 2001;
		frames(view, 2);
	}

	static GameView newGame() throws Exception {
		return newGame(null);
	}

	/** NEW GAME, with the descriptor's LEVEL property where one is given. */
	static GameView newGame(String level) throws Exception {
		GameView view = mainMenu();
		if (level != null) {
			// Put after boot cleared the descriptor, so NEW GAME reads it.
			descriptor.put("LEVEL", level);
		}
		choose(view, "NEW GAME");
		load(view);
		return view;
	}

	static void hold(GameView view, int key, int count) {
		view.keyPressed(key);
		frames(view, count);
		view.keyReleased(key);
	}

	static void frame(GameView view) {
		// One paint is one game tick, since the game advances in paint.
		view.paint(screen.getGraphics());
	}

	static void frames(GameView view, int count) {
		for (int i = 0; i < count; ++i) {
			frame(view);
		}
	}

	/** A key pressed for one frame. */
	static void press(GameView view, int key) {
		// Down for exactly one frame.
		view.keyPressed(key);
		frame(view);
		view.keyReleased(key);
	}

	/** The record store as the game left it. */
	static SettingsStore saved() {
		SettingsStore store = new SettingsStore("AirTarget");
		// Read from a fresh handle, so the values are the ones in the store, not in GameView.
		store.loadSettings();
		store.close();
		return store;
	}

	/** The record store as an earlier game would have left it. */
	static void save(int savedLevel, int highScore) {
		SettingsStore store = new SettingsStore("AirTarget");
		store.loadSettings();
		store.progress = savedLevel;
		store.highScore = highScore;
		store.saveData();
		store.close();
	}

	static int rgb(int x, int y) {
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so colours compare as 0xRRGGBB.
		return pixel[0] & 0xFFFFFF;
	}
}
