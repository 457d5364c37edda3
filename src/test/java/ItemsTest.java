/*
 * Waits for the type 14 creature, aims at it and swings until its slot, taken from its state,
 * gains a charge. It then spends charges with *, 0 and # on power modes 1, 2 and 3, waiting each
 * out until powerMode is back to 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ItemsTest {

	@Test
	public void catchingTheItemAddsAChargeAndKeysSpendThemOnPowerModes() {
		Emu.toLevel1Play(false);
		Object item = Emu.actors(14).get(0);
		Emu.waitFor("the item creature on screen", () -> Emu.num(item, "posX") >= 0 && Emu.num(item, "posX") <= 240, 60000);
		int slot = Emu.num(item, "state");
		Emu.aim(Emu.swingToward(Emu.num(item, "posX"), Emu.num(item, "posY")));
		// Up to eight swings; the loop stops as soon as the slot holds a charge.
		for (int i = 0; i < 8 && Emu.item("itemCounts", slot) == 0; i++) {
			Emu.swing();
			Emu.sleep(300);
		}
		assertEquals("a charge in the item's slot", 1, Emu.item("itemCounts", slot));

		// Two charges go in each slot, so each key below can buy its mode, and the count left
		// shows what was spent.
		Emu.set("Actor", "itemCounts", new byte[] { 2, 2, 2 });
		Emu.press(Emu.KEY_STAR);
		assertEquals("power: the roller catches", 1, Emu.actor("powerMode"));
		assertEquals(1, Emu.item("itemCounts", 0));
		Emu.press(Emu.KEY_STAR);
		assertEquals("an active mode is not bought again", 1, Emu.item("itemCounts", 0));
		Emu.waitFor("the mode ending by itself", () -> Emu.actor("powerMode") == 0, 20000);

		Emu.press(Emu.KEY_0);
		assertEquals("speed", 2, Emu.actor("powerMode"));
		assertEquals(2, Emu.actor("stepSize"));
		Emu.waitFor("the mode ending by itself", () -> Emu.actor("powerMode") == 0, 20000);

		Emu.press(Emu.KEY_POUND);
		assertEquals("freeze", 3, Emu.actor("powerMode"));
		int time = Emu.play("timeRemaining");
		Emu.sleep(2000);
		assertEquals("the clock stops", time, Emu.play("timeRemaining"));
		for (Object creature : Emu.actors(0)) {
			assertEquals("creatures stop", 0, Emu.num(creature, "velX"));
		}
		assertEquals(1, Emu.item("itemCounts", 2));
		Emu.waitFor("the mode ending by itself", () -> Emu.actor("powerMode") == 0, 20000);
		Emu.waitFor("the clock again", () -> Emu.play("timeRemaining") < time, 3000);
		assertNull(Emu.paintError());
	}
}
