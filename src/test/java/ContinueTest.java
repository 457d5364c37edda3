/*
 * Saves level 3, 300 coins and items 1, 2 and 9 into record 13 and checks its bytes, then clears
 * the fields and reads the record back. It then continues from the menu and checks that level 3
 * starts with the same coins and items.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void loadsTheSavedLevelWithItsCoinsAndItems() throws Exception {
		Emu.toMenu();
		Emu.set("GamePlay", "level", (byte) 3);
		Emu.set("GamePlay", "coins", 300);
		Emu.set("Actor", "itemCounts", new byte[] { 1, 2, 9 });
		Emu.call("GamePlay", "saveRecord", 13);
		// 300 is 1 * 256 + 44, written big-endian.
		assertArrayEquals("int coins, byte level, three item bytes", new byte[] { 0, 0, 1, 44, 3, 1, 2, 9 },
				NewGameTest.record13());

		// What the game reads when it starts.
		Emu.set("GamePlay", "coins", 0);
		Emu.set("GamePlay", "savedLevel", (byte) 0);
		Emu.set("Actor", "itemCounts", new byte[3]);
		Emu.call("GamePlay", "readRecord", 13);
		assertEquals(300, Emu.play("coins"));
		assertEquals(3, Emu.play("savedLevel"));

		Emu.press(Emu.KEY_6);
		assertEquals("continue is offered once saved", 1, Emu.play("mainMenuCursor"));
		Emu.press(Emu.KEY_5);
		Emu.toLevel(3);
		assertEquals(300, Emu.play("coins"));
		assertArrayEquals(new byte[] { 1, 2, 9 }, (byte[]) Emu.get("Actor", "itemCounts"));
		assertNull(Emu.paintError());
	}
}
