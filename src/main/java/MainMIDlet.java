/*
 * Builds one shared GameCanvas only when none exists and makes it the current display; pausing
 * forwards to its hideNotify, and destruction clears the shared reference and stops current sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMIDlet
	extends MIDlet
{
	public static GameCanvas canvas = null;

	public MainMIDlet() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
		canvas.hideNotify();
	}

	public void startApp() throws MIDletStateChangeException {}

	public void destroyApp(boolean resetScreen) throws MIDletStateChangeException {
		canvas = null;
		SoundPlayer.stopCurrent();
	}
}
