import static org.junit.Assert.*;

import org.junit.Test;

public class LevelLoadTest {

	@Test
	public void loadingFillsTheBarThenTheIntroShowsTheLevel() {
		Emu.toMenu();
		Emu.press(Emu.KEY_5);
		Emu.waitFor("the loading screen", () -> Emu.play("scene") == 1 && Emu.play("pendingScene") == 5, 5000);
		assertEquals("19 images and 5 data steps", 24, Emu.play("loadTotal"));
		Emu.waitFor("the bar half full", () -> Emu.play("loadIndex") > 12, 10000);
		Emu.waitFor("level 0", () -> Emu.play("scene") == 5, 20000);

		Object[] images = (Object[]) Emu.get(Emu.game(), "images");
		for (int i = 0; i < 19; i++) {
			assertNotNull("game image " + i, images[i]);
		}
		Object[] parts = (Object[]) Emu.get("GameCanvas", "parts");
		for (int i = 0; i < 16; i++) {
			assertNotNull("sprite " + i, parts[i]);
		}
		assertEquals(22, Emu.play("levelMax"));
		assertEquals(16, Emu.num("GameCanvas", "elementCount"));
		assertEquals(1, Emu.actors(10).size());

		assertEquals(0, Emu.play("menuState"));
		Emu.waitFor("the tutorial title typed", () -> ((int[]) Emu.get(Emu.game(), "introTypedChars"))[2] == ((String[][]) Emu
				.get("GamePlay", "INTRO_TEXTS"))[0][2].length(), 5000);
		assertNull(Emu.paintError());

		Emu.press(Emu.SOFT_RIGHT);
		Emu.toLevel(1);
		assertEquals(0, Emu.play("menuState"));
		assertEquals("the time limit", 60, Emu.play("timeRemaining"));
		assertNull(Emu.paintError());
		Emu.press(Emu.KEY_5);
		assertEquals(1, Emu.play("menuState"));
	}
}
