/*
 * Opens menu entry 5; the left soft key on its prompt destroys the MIDlet and leaves
 * GameCanvas.exitRequested set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {

	@Test
	public void leftSoftKeyOnThePromptOpensTheLinkAndExits() {
		Emu.toMenu();
		Emu.menuTo(5);
		Emu.press(Emu.KEY_5);
		assertEquals(1, Emu.play("subScreenState"));
		Emu.sleep(300);
		assertNull(Emu.paintError());
		Emu.press(Emu.SOFT_LEFT);
		Emu.waitFor("the MIDlet destroyed", () -> Emu.get("MainMIDlet", "canvas") == null, 5000);
		assertTrue(Emu.num("GameCanvas", "exitRequested") == 1);
	}
}
