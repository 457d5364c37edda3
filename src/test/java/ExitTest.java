/*
 * Opens menu entry 6 with 5, where the left soft key moves on to page 7 and loads exitImage. The
 * right soft key there destroys the MIDlet, seen as the canvas field becoming null.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitScreenGoesOnToTheLastPageWhereRightSoftKeyExits() {
		Emu.toMenu();
		Emu.menuTo(6);
		Emu.press(Emu.KEY_5);
		Emu.press(Emu.SOFT_LEFT);
		assertEquals("the last page", 7, Emu.play("mainMenuCursor"));
		Emu.waitFor("exit.png", () -> Emu.get(Emu.game(), "exitImage") != null, 3000);
		Emu.sleep(200);
		assertNull(Emu.paintError());
		Emu.press(Emu.SOFT_RIGHT);
		Emu.waitFor("the MIDlet destroyed", () -> Emu.get("MainMIDlet", "canvas") == null, 5000);
	}
}
