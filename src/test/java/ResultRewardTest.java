/*
 * Ends levels by setting timeRemaining to 1 and checks the result flow. A pass shows a rating
 * picked from score over target, pays coins, saves the next level and moves on; a fail offers
 * retry or the main menu. Passing the last level, 21, returns to the menu with 21 still saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResultRewardTest {

	/**
	 * Sets the type 0 catch count, then runs the clock down from 1 and waits for the result,
	 * menuState 2.
	 */
	private static void timeOut(int score0Catches) {
		((int[]) Emu.get("Actor", "typeCounts"))[0] = score0Catches;
		Emu.set(Emu.game(), "timeRemaining", 1);
		Emu.waitFor("the result", () -> Emu.play("menuState") == 2, 5000);
	}

	/**
	 * Changes the score on the rating screen and reads rewardIndex 200 ms later.
	 */
	private static int rewardFor(int score) {
		Emu.set(Emu.game(), "score", score);
		Emu.sleep(200);
		return Emu.play("rewardIndex");
	}

	@Test
	public void passedLevelPaysItsRatingAndSavesTheNextFailedOneOffersRetryOrMenu() throws Exception {
		Emu.toLevel1Play(false);
		timeOut(2);
		assertEquals("target 10 reached", 10, Emu.play("score"));
		Emu.sleep(200);
		assertNull(Emu.paintError());
		Emu.press(Emu.KEY_5);
		assertEquals("the rating and coins", 3, Emu.play("menuState"));
		assertEquals(0, Emu.play("rewardIndex"));
		// With a target of 10, a score of 13 gives 1.3 and rating 3, 16 gives 4, 17 gives 5, 25
		// gives 6, and exactly 10 gives 0.
		assertEquals("score / target 1.3", 3, rewardFor(13));
		assertEquals("1.4 to 1.6", 4, rewardFor(16));
		assertEquals("1.7 to 1.9", 5, rewardFor(17));
		assertEquals("below 1.0 keeps the last", 5, rewardFor(9));
		assertEquals("over 2.0", 6, rewardFor(25));
		assertEquals(0, rewardFor(10));
		assertNull(Emu.paintError());
		Emu.press(Emu.KEY_5);
		Emu.toLevel(2);
		assertEquals("3 coins for the rating", 3, Emu.play("coins"));
		assertEquals(2, Emu.play("savedLevel"));
		assertArrayEquals(new byte[] { 0, 0, 0, 3, 2, 0, 0, 0 }, NewGameTest.record13());

		Emu.press(Emu.KEY_5);
		timeOut(0);
		int retryRow = Emu.play("cursorY");
		Emu.press(Emu.KEY_8);
		assertNotEquals(retryRow, Emu.play("cursorY"));
		Emu.press(Emu.KEY_8);
		assertEquals(retryRow, Emu.play("cursorY"));
		Emu.press(Emu.KEY_5);
		assertEquals("retry: the level's intro again", 0, Emu.play("menuState"));
		assertEquals(2, Emu.play("level"));
		Emu.sleep(300);
		assertEquals(60, Emu.play("timeRemaining"));

		Emu.press(Emu.KEY_5);
		timeOut(0);
		Emu.press(Emu.KEY_8);
		Emu.press(Emu.KEY_5);
		Emu.waitFor("the main menu", () -> Emu.play("scene") == 2 && Emu.play("menuState") == 0, 10000);

		Emu.set("GamePlay", "savedLevel", (byte) 21);
		Emu.menuTo(1);
		Emu.press(Emu.KEY_5);
		Emu.toLevel(21);
		Emu.press(Emu.KEY_5);
		timeOut(28);
		Emu.press(Emu.KEY_5);
		Emu.press(Emu.KEY_5);
		Emu.waitFor("the menu after the last level", () -> Emu.play("scene") == 2, 10000);
		assertEquals(21, Emu.play("savedLevel"));
		assertEquals(21, NewGameTest.record13()[4]);
	}
}
