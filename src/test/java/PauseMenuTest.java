/*
 * In level 1, opens the pause menu with the right soft key and walks its rows: row 0 resumes, row
 * 1 is the music page and row 2 is help. Row 3 holds confirm rows, where no returns to the pause
 * menu and the other row goes to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest {

	@Test
	public void resumeMusicHelpAndBackToTheMainMenu() {
		Emu.toLevel1Play(false);
		Emu.press(Emu.SOFT_RIGHT);
		assertEquals(4, Emu.play("menuState"));
		Emu.press(Emu.KEY_5);
		assertEquals("row 0 resumes", 1, Emu.play("menuState"));

		Emu.press(Emu.SOFT_RIGHT);
		Emu.press(Emu.KEY_2);
		// From row 0, 2 wraps to the last row, 3.
		assertEquals("up from the first row wraps", 3, Emu.play("menuCursor"));
		Emu.press(Emu.KEY_8);
		Emu.press(Emu.KEY_8);
		assertEquals(1, Emu.play("menuCursor"));
		Emu.press(Emu.KEY_5);
		assertEquals("the music page", 2, Emu.play("selectedOption"));
		Emu.press(Emu.KEY_5);
		assertEquals("音乐：开", 1, Emu.play("musicOn"));
		Emu.press(Emu.KEY_5);
		assertEquals("音乐：关", 0, Emu.play("musicOn"));
		Emu.press(Emu.SOFT_RIGHT);
		assertEquals(0, Emu.play("selectedOption"));
		assertEquals(4, Emu.play("menuState"));

		Emu.press(Emu.KEY_8);
		Emu.press(Emu.KEY_5);
		assertEquals("the help page", 3, Emu.play("selectedOption"));
		Emu.sleep(200);
		assertNull(Emu.paintError());
		Emu.press(Emu.SOFT_RIGHT);

		Emu.press(Emu.KEY_8);
		Emu.press(Emu.KEY_5);
		assertEquals("the confirm rows", 6, Emu.play("selectedOption"));
		// first marks the row that leaves the level; the row that 8 moves to answers no.
		int first = Emu.play("cursorPos");
		Emu.press(Emu.KEY_8);
		assertNotEquals(first, Emu.play("cursorPos"));
		Emu.press(Emu.KEY_5);
		assertEquals("no: back to the pause menu", 0, Emu.play("selectedOption"));
		assertEquals(4, Emu.play("menuState"));
		assertEquals("still in the level", 5, Emu.play("scene"));
		Emu.press(Emu.KEY_5);
		Emu.press(Emu.KEY_8);
		assertEquals(first, Emu.play("cursorPos"));
		Emu.press(Emu.KEY_5);
		Emu.waitFor("the main menu", () -> Emu.play("scene") == 2 && Emu.play("menuState") == 0, 10000);
		assertNull(Emu.paintError());
	}
}
