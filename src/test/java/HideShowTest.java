/*
 * With music on in level 1, pauses the app as the host would and calls showNotify, then checks the
 * game stays paused and silent until 5 resumes play and restarts the music.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HideShowTest {

	@Test
	public void hiddenGamePausesAndFiveResumesWithItsMusic() {
		Emu.toLevel1Play(true);
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(1, Emu.play("paused"));
		assertEquals("music stays off while hidden", 0, Emu.play("musicOn"));
		assertEquals("the pause menu opens behind", 4, Emu.play("menuState"));
		Emu.call(Emu.canvas(), "showNotify");
		Emu.sleep(300);
		assertEquals(-1, (int) (Integer) Emu.call("SoundPlayer", "getPlayerState"));

		Emu.press(Emu.SOFT_RIGHT);
		assertEquals("only 5 resumes", 1, Emu.play("paused"));
		Emu.press(Emu.KEY_5);
		assertEquals(0, Emu.play("paused"));
		assertEquals("music that was on comes back", 1, Emu.play("musicOn"));
		// 400 is the STARTED state of a Player in the media API.
		Emu.waitFor("m0.mid playing", () -> (Integer) Emu.call("SoundPlayer", "getPlayerState") == 400, 5000);
		assertNull(Emu.paintError());
	}
}
