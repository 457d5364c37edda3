/*
 * From the title with music off, checks that blinkTimer falls to 0 and rises again, then that 8
 * opens the menu. It checks that 4 and 6 step over entries 0 to 6, skip entry 1 with no save and
 * wrap at both ends, and that 5 or the left soft key opens an entry.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void titleBlinksThenMenuStepsAndWrapsOverItsEntries() {
		Emu.toTitle(false);
		assertEquals("right soft key turns music off", 0, Emu.play("musicOn"));
		Emu.waitFor("the prompt hidden", () -> Emu.play("blinkTimer") == 0, 3000);
		Emu.waitFor("the prompt shown", () -> Emu.play("blinkTimer") > 0, 3000);

		Emu.press(Emu.KEY_8);
		Emu.waitFor("the menu", () -> Emu.play("menuState") == 0, 3000);
		assertEquals(0, Emu.play("mainMenuCursor"));
		Emu.press(Emu.KEY_6);
		assertEquals("continue is skipped with no save", 2, Emu.play("mainMenuCursor"));
		Emu.press(Emu.KEY_4);
		assertEquals(0, Emu.play("mainMenuCursor"));
		Emu.press(Emu.KEY_4);
		assertEquals("back from the first entry wraps", 6, Emu.play("mainMenuCursor"));
		Emu.press(Emu.KEY_6);
		assertEquals("on from the last entry wraps", 0, Emu.play("mainMenuCursor"));

		Emu.menuTo(3);
		Emu.press(Emu.KEY_5);
		assertEquals("5 opens the entry", 1, Emu.play("subScreenState"));
		Emu.press(Emu.SOFT_RIGHT);
		assertEquals(0, Emu.play("subScreenState"));
		Emu.press(Emu.SOFT_LEFT);
		assertEquals("left soft key opens it too", 1, Emu.play("subScreenState"));
		assertNull(Emu.paintError());
	}
}
