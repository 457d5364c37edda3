/*
 * Chooses music at the prompt by hand, then checks that slot 0 plays on the splash and slot 1 on
 * the title. It also checks that the sound page, reached by menu entry 2, stops and restarts slot
 * 1 with each press of 5.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MusicTest {

	/**
	 * True only if the slot has a player, that player is currentPlayer, and its state is 400,
	 * STARTED in the media API.
	 */
	private static boolean playing(int slot) {
		Object[] players = (Object[]) Emu.get("SoundPlayer", "players");
		return players[slot] != null && Emu.get("SoundPlayer", "currentPlayer") == players[slot]
				&& (Integer) Emu.call("SoundPlayer", "getPlayerState") == 400;
	}

	@Test
	public void logoTuneOnTheSplashMenuTuneElsewhereAndTheSoundPageTogglesIt() {
		Emu.start();
		Emu.waitFor("the music prompt", () -> Emu.num(Emu.get(Emu.game(), "splash"), "introTicks") == 24, 20000);
		Emu.press(Emu.SOFT_LEFT);
		Emu.waitFor("logo.mid playing", () -> playing(0), 5000);
		assertEquals("logo.mid", ((String[]) Emu.get("SoundPlayer", "soundNames"))[0]);

		Emu.waitFor("the title", () -> Emu.play("scene") == 2 && Emu.play("menuState") == 5, 30000);
		Emu.waitFor("m0.mid playing", () -> playing(1), 5000);
		assertEquals("m0.mid", ((String[]) Emu.get("SoundPlayer", "soundNames"))[1]);

		Emu.press(Emu.KEY_5);
		Emu.menuTo(2);
		Emu.press(Emu.KEY_5);
		assertEquals(1, Emu.play("subScreenState"));
		Emu.press(Emu.KEY_5);
		assertEquals("音乐：关", 0, Emu.play("musicOn"));
		Emu.waitFor("the music stopped", () -> (Integer) Emu.call("SoundPlayer", "getPlayerState") == -1, 3000);
		Emu.press(Emu.KEY_5);
		assertEquals("音乐：开", 1, Emu.play("musicOn"));
		Emu.waitFor("m0.mid playing again", () -> playing(1), 5000);
		assertNull(Emu.paintError());
	}
}
