package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: it draws a manipulated
 * image through MIDP 2.0 Graphics.drawRegion.
 */
public class DirectUtils {

	private static final int[] TURNS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
			Sprite.TRANS_ROT270 };
	private static final int[] MIRRORED_TURNS = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90,
			Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toTransform(manipulation), x, y, anchor);
			}
		};
	}

	/** A counter-clockwise turn, then a flip, as a Sprite transform (clockwise turn after a mirror). */
	private static int toTransform(int manipulation) {
		int ccw = manipulation & 0x1ff;
		boolean flipH = (manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0;
		boolean flipV = (manipulation & DirectGraphics.FLIP_VERTICAL) != 0;
		if (flipH && flipV) {
			ccw += 180;
			flipH = flipV = false;
		}
		if (flipH) {
			return MIRRORED_TURNS[ccw % 360 / 90];
		}
		if (flipV) {
			return MIRRORED_TURNS[(ccw + 180) % 360 / 90];
		}
		return TURNS[(360 - ccw % 360) % 360 / 90];
	}
}
