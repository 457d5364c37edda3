/*
 * Opens help (entry 3) and checks that its text, taken from texts at the index IndexTables.help,
 * names keys 5, # and *. It then opens about (entry 4) and checks that creditScroll grows over
 * half a second.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest {

	@Test
	public void helpShowsItsTextAndAboutScrolls() {
		Emu.toMenu();
		Emu.menuTo(3);
		Emu.press(Emu.KEY_5);
		assertEquals(1, Emu.play("subScreenState"));
		Emu.sleep(300);
		assertNull(Emu.paintError());
		String help = ((String[]) Emu.get("GamePlay", "texts"))[Emu.num("IndexTables", "help")];
		assertTrue("help names the keys the game reads", help.contains("5") && help.contains("#") && help.contains("*"));
		Emu.press(Emu.SOFT_RIGHT);
		assertEquals(0, Emu.play("subScreenState"));

		Emu.menuTo(4);
		Emu.press(Emu.KEY_5);
		int scroll = Emu.play("creditScroll");
		Emu.sleep(500);
		assertTrue("about scrolls", Emu.play("creditScroll") > scroll);
		assertNull(Emu.paintError());
	}
}
