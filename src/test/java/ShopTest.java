/*
 * In level 1 with 70 coins, opens the shop with the left soft key and buys the three items, each
 * after a confirm, checking prices of 30, 25 and 20. It also checks that too few coins or a count
 * of 9 buys nothing, and that the right soft key leaves.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShopTest {

	/**
	 * 5 opens the confirm, shopState 1, and 5 again accepts it and goes back to 0.
	 */
	private static void buy() {
		Emu.press(Emu.KEY_5);
		assertEquals("asks first", 1, Emu.play("shopState"));
		Emu.press(Emu.KEY_5);
		assertEquals(0, Emu.play("shopState"));
	}

	@Test
	public void picksAsksAndBuysWithinCoinsAndTheCap() {
		Emu.toLevel1Play(false);
		Emu.set("GamePlay", "coins", 70);
		Emu.press(Emu.SOFT_LEFT);
		assertEquals(6, Emu.play("menuState"));
		Emu.press(Emu.KEY_2);
		assertEquals("up from the first item wraps", 2, Emu.play("shopIndex"));
		Emu.press(Emu.KEY_8);
		assertEquals(0, Emu.play("shopIndex"));

		buy();
		assertEquals(40, Emu.play("coins"));
		assertEquals(1, Emu.item("itemCounts", 0));
		Emu.press(Emu.KEY_8);
		buy();
		assertEquals("speed costs 25", 15, Emu.play("coins"));
		assertEquals(1, Emu.item("itemCounts", 1));
		buy();
		assertEquals("金币不足", 15, Emu.play("coins"));
		assertEquals(1, Emu.item("itemCounts", 1));

		Emu.set("GamePlay", "coins", 100);
		((byte[]) Emu.get("Actor", "itemCounts"))[2] = 9;
		Emu.press(Emu.KEY_8);
		buy();
		assertEquals("the cap of 9", 9, Emu.item("itemCounts", 2));
		assertEquals(100, Emu.play("coins"));
		((byte[]) Emu.get("Actor", "itemCounts"))[2] = 8;
		buy();
		assertEquals("freeze costs 20", 80, Emu.play("coins"));
		assertEquals(9, Emu.item("itemCounts", 2));
		assertNull(Emu.paintError());

		Emu.press(Emu.SOFT_RIGHT);
		assertEquals("right soft key leaves", 1, Emu.play("menuState"));
	}
}
