/*
 * Boots the game and walks through the splash: the music prompt, key 5 to answer it, the logo, the
 * loading scene and then the title, checking that nothing failed to paint.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartAndSplashTest {

	@Test
	public void splashAsksForMusicThenLoadsTheTitle() {
		Emu.start();
		Emu.waitFor("the music prompt", () -> Emu.num(Emu.get(Emu.game(), "splash"), "introTicks") == 24, 20000);
		// Half a second idle shows that the prompt holds at 24 ticks instead of moving on by
		// itself.
		Emu.sleep(500);
		assertEquals(0, Emu.play("scene"));
		assertEquals("the prompt waits for an answer", 24, Emu.num(Emu.get(Emu.game(), "splash"), "introTicks"));
		Emu.press(Emu.KEY_5);
		assertTrue("5 turns music on", Emu.play("musicOn") == 1);
		Emu.waitFor("the logo animation", () -> Emu.num("SplashScreen", "frameIndex") > 10, 5000);
		Emu.waitFor("the loading screen", () -> Emu.play("scene") == 1 && Emu.play("pendingScene") == 2, 10000);
		Emu.waitFor("the title", () -> Emu.play("scene") == 2, 10000);
		assertEquals(5, Emu.play("menuState"));
		assertNull(Emu.paintError());
	}
}
