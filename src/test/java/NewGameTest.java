/*
 * With no save, a new game starts level 0 at once and writes record 13 as eight zero bytes. After
 * a save of level 4, the same menu entry asks first, and the left soft key starts over, zeroing
 * coins, savedLevel and the record.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NewGameTest {

	static byte[] record13() throws Exception {
		// Opens the store named by RMS_NAME without creating it, reads record 13 and closes the
		// store again.
		RecordStore store = RecordStore.openRecordStore((String) Emu.get("GamePlay", "RMS_NAME"), false);
		byte[] data = store.getRecord(13);
		store.closeRecordStore();
		return data;
	}

	@Test
	public void startsAtOnceWithNoSaveAndAsksFirstOverOne() throws Exception {
		Emu.toMenu();
		assertFalse((Boolean) Emu.call("GamePlay", "hasRecord", 13));
		Emu.press(Emu.KEY_5);
		Emu.toLevel(0);
		assertArrayEquals("coins, level 0, no items", new byte[8], record13());

		// Back to the menu by the pause menu's last row, then over a save of level 4.
		Emu.press(Emu.SOFT_RIGHT);
		Emu.toLevel(1);
		Emu.press(Emu.KEY_5);
		Emu.press(Emu.SOFT_RIGHT);
		// Three presses of 8 reach row 3; 5 opens its confirm rows, and 5 again accepts the row
		// the cursor starts on.
		for (int i = 0; i < 3; i++) {
			Emu.press(Emu.KEY_8);
		}
		Emu.press(Emu.KEY_5);
		Emu.press(Emu.KEY_5);
		Emu.waitFor("the menu", () -> Emu.play("scene") == 2 && Emu.play("menuState") == 0, 10000);
		Emu.set("GamePlay", "level", (byte) 4);
		Emu.set("GamePlay", "coins", 75);
		Emu.set("Actor", "itemCounts", new byte[] { 2, 3, 4 });
		Emu.call("GamePlay", "saveRecord", 13);
		assertEquals(4, Emu.play("savedLevel"));

		Emu.menuTo(0);
		Emu.press(Emu.KEY_5);
		assertEquals("asks first", 1, Emu.play("subScreenState"));
		assertEquals(2, Emu.play("scene"));
		Emu.sleep(200);
		assertNull(Emu.paintError());
		Emu.press(Emu.SOFT_LEFT);
		Emu.toLevel(0);
		assertEquals(0, Emu.play("coins"));
		assertEquals(0, Emu.play("savedLevel"));
		assertArrayEquals(new byte[8], record13());
	}
}
