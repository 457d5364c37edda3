import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs MainMIDlet inside MicroEmulator in this JVM and reaches into the game through the MIDlet's
 * own class loader, which is where the running game's classes live.
 */
public class Emu {

	public static final int KEY_4 = '4', KEY_6 = '6', KEY_2 = '2', KEY_8 = '8', KEY_5 = '5';
	public static final int KEY_STAR = '*', KEY_0 = '0', KEY_POUND = '#', SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static ClassLoader loader;

	/** Starts the MIDlet (once a JVM: the build runs each test class in its own JVM). */
	public static synchronized void start() {
		if (loader != null) {
			return;
		}
		Headless.main(new String[] { "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240",
				"320", "--appclasspath", "target/classes", "MainMIDlet" });
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
				&& MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMIDlet"), 20000);
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		loader = midlet.getClass().getClassLoader();
		waitFor("the game canvas", () -> get("MainMIDlet", "canvas") != null, 20000);
	}

	public static Class<?> type(String name) {
		try {
			return Class.forName(name, true, loader);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A static field of the named class, or a field of the object given. */
	public static Object get(Object owner, String name) {
		try {
			if (owner instanceof String) {
				return field(type((String) owner), name).get(null);
			}
			return field(owner.getClass(), name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static int num(Object owner, String name) {
		Object v = get(owner, name);
		return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
	}

	public static void set(Object owner, String name, Object value) {
		try {
			if (owner instanceof String) {
				field(type((String) owner), name).set(null, value);
			} else {
				field(owner.getClass(), name).set(owner, value);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a method of the named class (static) or of the object given. */
	public static Object call(Object owner, String name, Object... args) {
		Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(owner instanceof String ? null : owner, args);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	public static Object canvas() {
		return get("MainMIDlet", "canvas");
	}

	/** The running GamePlay, the scene machine. */
	public static Object game() {
		return get(canvas(), "gameView");
	}

	/** A field of GamePlay, static or not. */
	public static int play(String name) {
		try {
			return num(Modifier.isStatic(type("GamePlay").getDeclaredField(name).getModifiers()) ? "GamePlay" : game(), name);
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	public static int actor(String name) {
		return num("Actor", name);
	}

	public static int item(String arrayField, int i) {
		return java.lang.reflect.Array.getInt(get("Actor", arrayField), i);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses a key as the host delivers it, holds it over a few frames, and lets go. */
	public static void press(int keyCode) {
		hold(keyCode, 250);
	}

	public static void hold(int keyCode, long ms) {
		display().keyPressed(keyCode);
		sleep(ms);
		display().keyReleased(keyCode);
		sleep(200);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public static void waitFor(String what, BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(40);
		}
	}

	/** What the last frame's paint caught and drew instead of the scene, or null. */
	public static String paintError() {
		return (String) get(canvas(), "info");
	}

	/** From a fresh start: answers the music prompt and goes through the splash to the title. */
	public static void toTitle(boolean music) {
		start();
		waitFor("the music prompt", () -> num(get(game(), "splash"), "introTicks") == 24, 20000);
		press(music ? SOFT_LEFT : SOFT_RIGHT);
		waitFor("the title", () -> play("scene") == 2 && play("menuState") == 5, 30000);
	}

	/** From a fresh start to the main menu, music off. */
	public static void toMenu() {
		toTitle(false);
		press(KEY_5);
		waitFor("the menu", () -> play("menuState") == 0, 5000);
	}

	/** Steps the main menu cursor to an entry with key 6. */
	public static void menuTo(int entry) {
		for (int i = 0; i < 8 && play("mainMenuCursor") != entry; i++) {
			press(KEY_6);
		}
		if (play("mainMenuCursor") != entry) {
			throw new AssertionError("menu entry " + entry + " not reached");
		}
	}

	/** From a fresh start: a new game, the tutorial skipped, level 1 in play. */
	public static void toLevel1Play(boolean music) {
		toTitle(music);
		press(KEY_5);
		waitFor("the menu", () -> play("menuState") == 0, 5000);
		press(KEY_5);
		toLevel(0);
		press(SOFT_RIGHT);
		toLevel(1);
		press(KEY_5);
		waitFor("play", () -> play("menuState") == 1 && actor("controlEnabled") == 1, 5000);
	}

	/** Waits for a level's intro to show. */
	public static void toLevel(int level) {
		waitFor("level " + level, () -> play("scene") == 5 && play("level") == level, 20000);
		sleep(300);
	}

	/** The actors in play of one type. */
	public static List<Object> actors(int animType) {
		List<Object> list = new ArrayList<>();
		Object[] all = (Object[]) get("GameCanvas", "actors");
		for (int i = 0; i < num("GameCanvas", "actorCount"); i++) {
			if (num(all[i], "animType") == animType) {
				list.add(all[i]);
			}
		}
		return list;
	}

	/** Holds 4 or 6 until the swing reaches the given value. */
	public static void aim(int swing) {
		for (int i = 0; i < 40 && actor("swing") != swing; i++) {
			int key = swing < actor("swing") ? KEY_4 : KEY_6;
			int before = actor("swing");
			display().keyPressed(key);
			waitFor("a swing step", () -> actor("swing") != before, 2000);
			display().keyReleased(key);
			sleep(150);
		}
		if (actor("swing") != swing) {
			throw new AssertionError("swing " + swing + " not reached");
		}
	}

	/** The swing whose arc, from the lead, passes nearest the given point. */
	public static int swingToward(int x, int y) {
		double best = Double.MAX_VALUE;
		int swing = 0;
		double[] table = (double[]) get("Actor", "arcTable");
		for (int s = -60; s <= 60; s += 10) {
			int k = Math.abs(s) / 10;
			double dx = (s < 0 ? -1 : 1) * table[k], dy = -table[13 - k];
			double px = x - num("Actor", "centerX"), py = y - num("Actor", "floorY") + 24;
			double off = Math.abs(px * dy - py * dx);
			if (off < best) {
				best = off;
				swing = s;
			}
		}
		return swing;
	}

	/** Swings once and waits for the ball to come back to rest. */
	public static void swing() {
		press(KEY_5);
		waitFor("the ball back at rest", () -> actor("mode") == 0, 15000);
		sleep(100);
	}
}
