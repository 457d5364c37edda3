/*
 * Follows a new game from the menu through the loading screen to level 0's intro and checks the
 * images, sprites and element data it loaded. It then moves to level 1 and checks that a shared
 * sprite is reused. Last, it builds a sheet by hand to test drawTileHalf.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelLoadTest {

	@Test
	public void loadingFillsTheBarThenTheIntroShowsTheLevel() throws Exception {
		Emu.toMenu();
		Emu.press(Emu.KEY_5);
		Emu.waitFor("the loading screen", () -> Emu.play("scene") == 1 && Emu.play("pendingScene") == 5, 5000);
		assertEquals("19 images and 5 data steps", 24, Emu.play("loadTotal"));
		// A loadIndex over 12 is past half of loadTotal's 24 steps.
		Emu.waitFor("the bar half full", () -> Emu.play("loadIndex") > 12, 10000);
		Emu.waitFor("level 0", () -> Emu.play("scene") == 5, 20000);

		Object[] images = (Object[]) Emu.get(Emu.game(), "images");
		for (int i = 0; i < 19; i++) {
			assertNotNull("game image " + i, images[i]);
		}
		Object[] parts = (Object[]) Emu.get("GameCanvas", "parts");
		for (int i = 0; i < 16; i++) {
			assertNotNull("sprite " + i, parts[i]);
		}
		assertEquals(22, Emu.play("levelMax"));
		assertEquals(16, Emu.num("GameCanvas", "elementCount"));
		assertEquals(1, Emu.actors(10).size());

		assertEquals(0, Emu.play("menuState"));
		Emu.waitFor("the tutorial title typed", () -> ((int[]) Emu.get(Emu.game(), "introTypedChars"))[2] == ((String[][]) Emu
				.get("GamePlay", "INTRO_TEXTS"))[0][2].length(), 5000);
		assertNull(Emu.paintError());

		// A shallow copy keeps level 0's sprite references, so the same object can be checked
		// after level 1 loads.
		Object[] level0Parts = parts.clone();
		Emu.press(Emu.SOFT_RIGHT);
		Emu.toLevel(1);
		assertSame("a sprite both levels use is kept, not loaded again", level0Parts[10], ((Object[]) Emu.get("GameCanvas", "parts"))[10]);
		assertEquals(0, Emu.play("menuState"));
		assertEquals("the time limit", 60, Emu.play("timeRemaining"));
		assertNull(Emu.paintError());
		Emu.press(Emu.KEY_5);
		assertEquals(1, Emu.play("menuState"));

		// The intro's half tiles are the left half of the tile asked for, on a sheet of 4 tiles.
		int[] rgb = new int[400 * 20];
		for (int i = 0; i < rgb.length; i++) {
			// Each tile is 100 columns wide, and its pixels get blue 0x40 times the tile number:
			// column 350 gives 350 / 100 = 3, so 0xc0.
			rgb[i] = 0xff000000 | (i % 400 / 100) * 0x40;
		}
		Image half = Image.createImage(50, 20);
		Object sheet = Emu.type("TileSheet").getConstructor(Image.class, int.class, int.class).newInstance(Image.createRGBImage(rgb, 400, 20, false), 4, 1);
		Emu.call(sheet, "drawTileHalf", half.getGraphics(), 3, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Reads the first row of the 50-pixel half into rgb[0..49]; index 49 is the column just
		// before the tile's middle.
		half.getRGB(rgb, 0, 50, 0, 0, 50, 1);
		assertEquals("tile 3 from its first to its middle column", 0xc0, rgb[0] & 0xff);
		assertEquals(0xc0, rgb[49] & 0xff);
	}
}
