/*
 * Reaches the menu once for the class, then calls the game's byte readers, text wrapping, string
 * loading, tile numbering and map scrolling directly through reflection, on input built by hand.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

	/**
	 * Every test here needs the game's classes and canvas, so the menu is reached once before all
	 * of them.
	 */
	@BeforeClass
	public static void start() {
		Emu.toMenu();
	}

	private static Object make(String type, Class<?>[] types, Object... args) throws Exception {
		return Emu.type(type).getConstructor(types).newInstance(args);
	}

	@Test
	public void readersAndResourceOffsets() {
		// Big-endian: 1 * 256 + 255 = 511, and below, 1 * 256 + 0x80 = 384.
		assertEquals(511, Emu.call("GameCanvas", "readShort", new byte[] { 1, (byte) 0xff }, 0));
		assertEquals(384, Emu.call("GameCanvas", "readInt", new byte[] { 0, 0, 1, (byte) 0x80 }, 0));
		// Seven 0xff bytes and then 0xfe, read as a two's-complement long, give -2.
		assertEquals(-2L, Emu.call("GameCanvas", "decodeLong", new byte[] { -1, -1, -1, -1, -1, -1, -1, -2 }, 0));
		assertEquals("past the end", 65535, Emu.call("GameCanvas", "readUInt16", new ByteArrayInputStream(new byte[0])));
		// At offset 1, a two-byte length of 2 comes before the characters a and b.
		assertEquals("ab", Emu.call("GameCanvas", "readUTFAt", new byte[] { 9, 0, 2, 'a', 'b' }, 1));

		// Level n's item creature, the last element, is in state n % 3 (level 0's in 1).
		Object canvas = Emu.canvas();
		for (int level : new int[] { 0, 5, 21 }) {
			Emu.call(canvas, "loadElements", level);
			assertEquals(16, Emu.num("GameCanvas", "elementCount"));
			// Attribute 2 of element 15 is 14, the animType that ItemsTest looks up for the item
			// creature.
			assertEquals(14, Emu.call("Actor", "readElementAttribute", 15, 2, 1));
			assertEquals(level == 0 ? 1 : level % 3, Emu.call("Actor", "readElementAttribute", 15, 3, 1));
		}
	}

	@Test
	public void textWrapsAtTheWidthAndAtNewlines() throws Exception {
		Object layout = make("TextLayout", new Class<?>[] { int.class, int.class, int.class, int.class }, 15, 2, 4, 0);
		// Each character takes glyph, less 2 for the whole line, so a line of n characters is n *
		// glyph - 2 wide.
		int glyph = (Integer) Emu.call(layout, "getCharWidth", '好') + 2;
		short[][] lines = (short[][]) Emu.call(layout, "wrapLines", "好好好好好好好好好好", glyph * 7 / 2);
		// Ten characters at a limit of 3.5 glyphs split into lines of 4, 4 and 2; each row holds
		// start, end and width.
		assertEquals(3, lines.length);
		assertArrayEquals(new short[] { 0, 3, (short) (glyph * 4 - 2) }, lines[0]);
		assertArrayEquals("the rest is kept", new short[] { 8, 9, (short) (glyph * 2 - 2) }, lines[2]);
		// The newline at index 2 ends the first line, and the next line starts at index 3.
		lines = (short[][]) Emu.call(layout, "wrapLines", "好好\n好", 1000);
		assertEquals(2, lines.length);
		assertEquals(2, lines[0][1]);
		assertEquals(3, lines[1][0]);
	}

	@Test
	public void stringsLoadFromTheLanguagePack() throws Exception {
		Object loader = make("StringLoader", new Class<?>[0]);
		String[] texts = (String[]) Emu.call(loader, "readStrings", "/txt.lang");
		assertEquals(17, texts.length);
		for (String text : texts) {
			assertTrue(text != null && text.length() > 0);
		}
		assertNull("a missing resource", Emu.call(loader, "readStrings", "/none.lang"));
	}

	@Test
	public void tilesAreNumberedRowByRow() throws Exception {
		// A 64 by 32 image cut into 4 by 2 tiles has 16-pixel tiles; tile 6 is row 1, column 2, so
		// x is 32 and y is 16.
		Object sheet = make("TileSheet", new Class<?>[] { Image.class, int.class, int.class }, Image.createImage(64, 32),
				4, 2);
		assertEquals(32, Emu.call(sheet, "getOffsetX", 6));
		assertEquals(16, Emu.call(sheet, "getOffsetY", 6));
	}

	@Test
	public void scrollFollowsWithinTheMapAndCentresASmallOne() throws Exception {
		Object actor = make("Actor", new Class<?>[] { Emu.type("GameCanvas") }, Emu.canvas());
		Emu.set("TileMap", "mapColumns", 30);
		Emu.set("TileMap", "mapRows", 40);
		Emu.set("TileMap", "mapPixelWidth", 480);
		Emu.set("TileMap", "mapPixelHeight", 640);
		Emu.call("TileMap", "reset");
		Emu.set(actor, "posX", 470);
		Emu.set(actor, "posY", 5);
		Emu.call("TileMap", "follow", actor, false);
		// A 480-pixel map on a 240-pixel screen clamps scrollX to 480 - 240 = 240.
		assertEquals("clamped to the right edge", 240, Emu.num("TileMap", "scrollX"));
		assertEquals("clamped to the top", 0, Emu.num("TileMap", "scrollY"));
		Emu.set(actor, "posY", 600);
		Emu.call("TileMap", "update", true);
		assertEquals("easing moves at most 32", 32, Emu.num("TileMap", "scrollY"));
		Emu.set("TileMap", "mapPixelWidth", 128);
		Emu.call("TileMap", "update", false);
		// A map narrower than the screen is centred: (128 - 240) / 2 = -56.
		assertEquals("a narrow map is centred", -56, Emu.num("TileMap", "scrollX"));
	}
}
