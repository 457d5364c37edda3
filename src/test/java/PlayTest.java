/*
 * In level 1, checks that 4 and 6 step swing by tens between -60 and 60. It then swings straight
 * up until the score rises, and checks that the rise equals the caught types' new counts times
 * scoreValues, with the last catch's value shown in floatingScore.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {

	@Test
	public void aimSwingAndCatchScoreByType() {
		Emu.toLevel1Play(false);
		int time = Emu.play("timeRemaining");
		// Play has started once timeRemaining falls below its first value.
		Emu.waitFor("the clock", () -> Emu.play("timeRemaining") < time, 3000);

		Emu.hold(Emu.KEY_4, 300);
		int swing = Emu.actor("swing");
		assertTrue("4 aims left in steps of 10", swing < 0 && swing % 10 == 0);
		Emu.hold(Emu.KEY_4, 1500);
		assertEquals("left bound", -60, Emu.actor("swing"));
		Emu.hold(Emu.KEY_6, 2500);
		assertEquals("right bound", 60, Emu.actor("swing"));
		assertEquals("the lead faces the aim", 1, Emu.num(Emu.get("Actor", "leadActor"), "facing"));
		Emu.aim(0);

		int[] counts = ((int[]) Emu.get("Actor", "typeCounts")).clone();
		int score = Emu.play("score");
		for (int i = 0; i < 40 && Emu.play("score") == score; i++) {
			Emu.swing();
			Emu.sleep(300);
		}
		assertTrue("a scoring catch", Emu.play("score") > score);
		int[] values = (int[]) Emu.get(Emu.game(), "scoreValues");
		int gained = 0;
		// For example, one new catch of a type worth 5 adds 5 to gained.
		for (int t = 0; t < 15; t++) {
			gained += (Emu.item("typeCounts", t) - counts[t]) * values[t];
		}
		assertEquals("score rises by the caught types' values", score + gained, Emu.play("score"));
		int type = Emu.actor("lastCaughtType");
		assertTrue("the last catch", type >= 0 && Emu.item("typeCounts", type) > counts[type]);
		assertEquals("its score popup", values[type], Emu.play("floatingScore"));
		assertNull(Emu.paintError());
	}
}
