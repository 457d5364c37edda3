/*
 * Plays the tutorial from the menu through four stages, waiting at each until its tip is typed and
 * doing what that stage needs: aiming, swinging until a catch, grabbing and using an item, then
 * swinging until the last tip. It ends by checking that level one follows and is saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TutorialTest {

	/**
	 * Waits for the stage, then for its first tip in phase 1, and checks that painting raised no
	 * error.
	 */
	private static void tipWaitingForThePlayer(int stage) {
		Emu.waitFor("stage " + stage, () -> Emu.play("tutorialStage") == stage, 40000);
		Emu.waitFor("stage " + stage + "'s tip typed", () -> Emu.play("tipIndex") >= 1 && Emu.play("tutorialPhase") == 1,
				20000);
		Emu.sleep(200);
		assertNull(Emu.paintError());
	}

	@Test
	public void fourStagesOfTipsLeadToLevelOne() throws Exception {
		Emu.toMenu();
		Emu.press(Emu.KEY_5);
		Emu.toLevel(0);
		Emu.press(Emu.KEY_5);
		assertEquals(7, Emu.play("menuState"));

		tipWaitingForThePlayer(1);
		Emu.hold(Emu.KEY_4, 200);
		Emu.waitFor("stage 1 ending when the player aims", () -> Emu.play("tutorialStage") == 2, 10000);

		tipWaitingForThePlayer(2);
		Emu.aim(0);
		// Up to 40 swings half a second apart, stopping once the stage advances.
		for (int i = 0; i < 40 && Emu.play("tutorialStage") == 2; i++) {
			Emu.swing();
			Emu.sleep(500);
		}
		assertEquals("stage 2 ends on a catch", 3, Emu.play("tutorialStage"));

		tipWaitingForThePlayer(3);
		Object item = Emu.actors(14).get(0);
		assertTrue("the item creature is brought on screen", Emu.num(item, "posX") >= 0 && Emu.num(item, "posX") <= 240);
		// Aims at the item creature's current position before swinging.
		Emu.aim(Emu.swingToward(Emu.num(item, "posX"), Emu.num(item, "posY")));
		for (int i = 0; i < 8 && Emu.item("itemCounts", 1) == 0; i++) {
			Emu.swing();
			Emu.sleep(300);
		}
		Emu.waitFor("the tip to use it", () -> Emu.play("tipIndex") == 2 && Emu.play("tutorialPhase") == 1, 10000);
		Emu.press(Emu.KEY_0);
		Emu.waitFor("stage 3 ending when the item is used", () -> Emu.play("tutorialStage") == 4, 30000);

		tipWaitingForThePlayer(4);
		Emu.aim(0);
		for (int i = 0; i < 60 && Emu.play("tipIndex") != 2; i++) {
			Emu.swing();
		}
		Emu.waitFor("the last tip", () -> Emu.play("tipIndex") == 2 && Emu.play("tutorialPhase") == 1, 10000);
		Emu.press(Emu.KEY_5);
		Emu.toLevel(1);
		// Field 4 of record 13, as NewGameTest reads it, must show level one.
		assertEquals(1, NewGameTest.record13()[4]);
		assertEquals(1, Emu.play("savedLevel"));
	}
}
