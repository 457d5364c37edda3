/*
 * Runs the game on a Nokia full-screen canvas and holds the shared helpers the rest of the game
 * calls statically. A loop thread calls renderFrame about every 80 ms. That forces a synchronous
 * paint, which latches key bits and then has GamePlay handle input, draw and update. Resources
 * come from packed .bin files: each starts with a table of cumulative end offsets, which
 * openResource and readOffset use to reach one entry before closeResource drops the table. Scene
 * elements are byte records that spawnActor and releaseActor move in and out of a fixed, packed
 * actor pool. Images are loaded per level by bitmask diffs, optionally with palette data patched
 * into the PNG bytes.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * Checked by renderFrame after each synchronous repaint; once set, the loop stops and the
	 * MIDlet is destroyed.
	 */
	public static boolean exitRequested = false;
	// 字体指针
	public static Font largeFont;
	public static Font smallFont; // 小字体
	public static Font defaultFont; // 默认系统字体
	public static int smallFontHeight;
	public static int fontHeight;
	public static MainMIDlet midlet = null;
	public Thread mainThread = null;
	public static Graphics g = null;
	public static boolean initialized = false;
	public GamePlay gameView;
	/**
	 * Fonts and their derived heights are set before GamePlay is constructed.
	 */
	public GameCanvas(MainMIDlet midlet) {
		super();

		this.midlet = midlet;

		initFonts();

		gameView = new GamePlay(this);
	}

	private void initFonts() {
		largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		// Width of one wide character in the small font, measured once here.
		cjkWidth = smallFont.stringWidth("好");
		defaultFont = Font.getDefaultFont();
		smallFontHeight = smallFont.getHeight();
		fontHeight = largeFont.getHeight();
		// Called last, after every font field above has been assigned.
		GamePlay.computeRowMetrics();
	}

	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Reads the canvas size and then recomputes everything derived from it; call again whenever
	 * the size may have changed.
	 */
	public void updateSize() {
		screenWidth = getWidth();
		screenHeight = getHeight();

		recomputeLayout();
	}

	public static int centerX;
	public static int centerY;

	public void recomputeLayout() {
		// A shift by one halves the size, e.g. 240x320 gives a centre of 120,160.
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		GamePlay.computeListHeight();

		TileMap.setViewport(screenWidth, screenHeight);
	}

	private static Random random = new Random();

	/**
	 * Inclusive at both ends: min 3, max 5 takes a remainder modulo 3 (0..2) and adds 3, giving
	 * 3..5. max must be at least min, or the modulus is zero or negative.
	 */
	public static int randomRange( int min, int max ) {
		return Math.abs(random.nextInt()) % ( max + 1 - min ) + min;
	}

	/**
	 * Returns 0..max-1; max must be positive.
	 */
	public static int randomBelow( int max ) {
		return  Math.abs(random.nextInt()) % max;
	}

	public static boolean isLogoPath(String path) {
		return path.startsWith("/logo");
	}

	/**
	 * Makes the path absolute for getResourceAsStream-style lookup, e.g. "i3.png" becomes
	 * "/i3.png". On any failure it logs the path and returns null, so callers must cope with a
	 * null image.
	 */
	public static Image makeImage(String path) {		
		Image image = null;
		try {
			if (path.indexOf("/") != 0) {
				path = "/" + path;
			}
			image = Image.createImage(path);

		} catch (Exception ex) {
			logMessage("loadImage error!  path: " + path);
			ex.printStackTrace();
		}
		return image;

	}


	
	//0=use png 1=use *.i	
	public static Image makeImageByPlt(String resourceName, byte[] data) {
		byte[] imgBuf = null;		
		int idatLen = 0;
		int len = 0;
		int i;
		int chunkLen;
		int chunkType;
		int v;

		try {
			if (resourceMode == 1){
				resourceName = resolveResourceName(resourceName);
			}
			InputStream fp = resourceName.getClass().getResourceAsStream(resourceName);

			if (resourceMode == 0) {
				// Load image file
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				while ((v = fp.read()) != -1) {
					out.write(v);
				}
				imgBuf = out.toByteArray();
				out.close();
			} else { // convert the i file to check png files.
				// Create png file image
				skipBytes(fp, 1);

				len = readUInt16(fp);
				idatLen = readUInt16(fp);
				skipBytes(fp, idatLen);
				imgBuf = new byte[12 + 16 + len];
				// Copy 16 bytes to the beginning of imgBuf
				System.arraycopy(pngHeader, 0, imgBuf, 0, 16); // BEGIN
				// Read len bytes to the imgBuf[16]
				readFully(fp, imgBuf, 16, len);
				// Copy 12 bytes to end of imgBuf
				System.arraycopy(pngHeader, 16, imgBuf, imgBuf.length - 12, 12);
			}
			fp.close();

			// Chunks start after the 8-byte signature; each chunk is a 4-byte length, a 4-byte
			// type, the data and a 4-byte CRC, so the next one is 12 + length further on, e.g. a
			// 13-byte chunk at 8 moves i to 33.
			i = 8;
			do {
				chunkLen = readInt(imgBuf, i);
				chunkType = readInt(imgBuf, i + 4);
				switch (chunkType) {
				case 0x504c5445: // plt
					// A palette entry is 3 bytes, so a length not divisible by 3 aborts with null.
					if (chunkLen % 3 != 0) {
						logMessage("MainView createByPlt() error: no plte data found");
						return null;
					}
					// The new palette is copied over the chunk's data in place, starting just past
					// its length and type; data is expected to fit within the chunk.
					System.arraycopy(data, 0, imgBuf, i + 8, data.length);
					break;
				}
				i += 12 + chunkLen;
			} while (i < imgBuf.length && chunkType != 0x49454e44); // end
			Image img = Image.createImage(imgBuf, 0, imgBuf.length);
			return img;
		} catch (Exception ex) {
			logMessage("MainView createByPlt() error: createImage error");
			ex.printStackTrace();
		}
		return null;
	}
	/**
	 * Tells the game view only when coming back from a hidden state. startThread is always called,
	 * but it does nothing while a loop thread already exists.
	 */
	public void showNotify() {
		if (hideFlag) {
			gameView.onVisibilityChanged();
			hideFlag = false;
		}
		startThread();
	}

	/**
	 * hideFlag makes repeated hide calls act once. Music that was playing is remembered in
	 * resumeMusicPending before it is switched off, and the game is paused.
	 */
	public void hideNotify() {

		if (!hideFlag) {
			if(GamePlay.musicOn){
				GamePlay.resumeMusicPending = true;
			}
			GamePlay.paused = true;
			GamePlay.musicOn = false;
			gameView.onVisibilityChanged();
			hideFlag = true;
		}
	}

	public static boolean hideFlag;

	/**
	 * Keeps the Graphics in a static field so helpers drawn during this call can use it.
	 */
	public void paint(Graphics graphics) {
		try {
			g = graphics;
			// Keys are latched before handleKeyInput so the whole frame reads one stable snapshot,
			// and game logic runs after painting.
			latchKeys();
			GamePlay.screenGraphics = graphics;
			gameView.handleKeyInput();
			gameView.paint();
			gameView.updateGame();
		}catch (Exception ex){
			ex.printStackTrace();
			info = ex.getMessage();
			// On any exception a fixed 240x320 area is blacked out and the message, or the
			// exception text when the message is null, is drawn at the top-left.
			graphics.setColor(0);
			graphics.fillRect(0,0,240,320);
			graphics.setColor(0xffffff);
			graphics.drawString(info == null ? ex.toString() : info,0,0,Graphics.TOP|Graphics.LEFT);
		}

	}

	/**
	 * The null check keeps at most one loop thread running per start.
	 */
	public void startThread() {
		if (mainThread == null) {
			mainThread = new Thread(this);
			mainThread.start();
		}
	}

	/**
	 * Clearing the reference ends run's loop after the current frame, because the loop tests
	 * mainThread on each pass.
	 */
	public void stopThread() {
		mainThread = null;
	}

	public static final int SLEEP = 80;
	public static long timeBegin = 0;
	public static long timeDuration = 0;
	public static long timeWait = 0;
	/**
	 * Keeps a fixed frame period: a frame that took 30 ms sleeps 50 ms; one that took 90 ms does
	 * not sleep at all. Interruption ends the loop.
	 */
	public void run() {
		try {
			while (mainThread != null) {
				timeBegin = System.currentTimeMillis();
				renderFrame();
				timeDuration = System.currentTimeMillis() - timeBegin;
				timeWait = SLEEP - timeDuration;
				if (timeWait > 0) {
					Thread.sleep(timeWait);
				}
			}
		} catch (InterruptedException ex) {
			logException(ex);
		}
	}
	public void renderFrame() {
		// serviceRepaints blocks until paint has run, so the frame is fully handled before the
		// exit check below.
		repaint();
		serviceRepaints();
		if (exitRequested) {
			stopThread();
			try {
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			} catch (MIDletStateChangeException e) {
			}
		}
	}
	public final void keyPressed(int keyCode) {
		onKeyDown(mapKeyCode(keyCode));
	}
	/**
	 * keys is the live held-key mask. The two persistent masks collect presses and releases since
	 * the last latch, and the other fields are the per-frame snapshot made by latchKeys.
	 */
	private static int keys;
	private static int pressedKeysPersistent;
	private static int releasedKeysPersistent;
	public static int pressedKeys;
	private static int pressedKeys_update;
	private static int releasedKeys_update;
	public static boolean isDoActionEnable = true;
	/**
	 * While input is disabled, any key event wipes all key state instead of being recorded.
	 */
	public static void onKeyDown(int k) {
		if (!isDoActionEnable) {
			clearKeys();
			return;
		}
		// Persistent bits survive a release in the same frame, so a quick tap is still seen as a
		// press.
		pressedKeysPersistent |= k;
		keys |= k;
	}
	public static void onKeyUp(int k) {
		if (!isDoActionEnable) {
			clearKeys();
			return;
		}
		releasedKeysPersistent |= k;
		keys &= ~k;
	}
	public final void keyReleased(int keyCode) {
		onKeyUp(mapKeyCode(keyCode));
	}
	/**
	 * Latching after zeroing also clears the per-frame snapshot, so no key reads as pressed or
	 * held until new events arrive.
	 */
	public static final void clearKeys() {
		keys = 0;
		pressedKeysPersistent = 0;
		releasedKeysPersistent = 0;
		latchKeys();
	}
	/**
	 * Copies the accumulated masks into the frame snapshot and zeroes the accumulators. A key
	 * pressed between two frames is therefore reported as pressed for exactly one frame, even if
	 * it was released before the latch.
	 */
	private static final void latchKeys() {
		pressedKeys_update = pressedKeysPersistent;
		pressedKeys = keys;
		releasedKeys_update = releasedKeysPersistent;
		pressedKeysPersistent = 0;
		releasedKeysPersistent = 0;
	}
	/**
	 * True only in the frame after a press, not while the key stays down.
	 */
	public static final boolean isKeyPressed(int k) {
		return (pressedKeys_update & k) != 0;
	}
	/**
	 * Uses the held mask captured at latch time, not live input.
	 */
	public static final boolean isKeyHeld(int k) {
		return (pressedKeys & k) != 0;
	}
	public static boolean anyKeyHeld() {
		return pressedKeys != 0;
	}
	/** key code values */
	public static final int KEY_NUM0 = 0x0080;
	public static final int KEY_NUM1 = 0x0100;
	public static final int KEY_NUM2 = 0x0004;
	public static final int KEY_NUM3 = 0x0400;
	public static final int KEY_NUM4 = 0x0001;
	public static final int KEY_NUM5 = 0x0010;
	public static final int KEY_NUM6 = 0x0002;
	public static final int KEY_NUM7 = 0x4000;
	public static final int KEY_NUM8 = 0x0008;
	public static final int KEY_NUM9 = 0x10000;
	public static final int KEY_STAR = 0x20000;
	public static final int KEY_POUND = 0x40000;
	/** 左功能键 */
	public static final int getSoftKeyLeft() {
		return 0x20;
	}
	/** 右功能键 */
	public static final int getSoftKeyRight() {
		return 0x40;
	}
	/**
	 * Resolves a raw code in order: digit and symbol characters, then soft keys -6 and -7, then
	 * the platform's game action. Fire maps to 5 and the arrows to 2, 4, 6 and 8. Anything unknown
	 * gives 0, which leaves every mask unchanged.
	 */
	private int mapKeyCode(int keyCode) {
		switch (keyCode) {
		case '0':
			return KEY_NUM0;
		case '1':
			return KEY_NUM1;
		case '2':
			return KEY_NUM2;
		case '3':
			return KEY_NUM3;
		case '4':
			return KEY_NUM4;
		case '5':
			return KEY_NUM5;
		case '6':
			return KEY_NUM6;
		case '7':
			return KEY_NUM7;
		case '8':
			return KEY_NUM8;
		case '9':
			return KEY_NUM9;
		case '*':
			return KEY_STAR;
		case '#':
			return KEY_POUND;
		}
		if (keyCode == -6) {
			return getSoftKeyLeft();
		}
		if (keyCode == -7) {
			return getSoftKeyRight();
		}
		int gameKey;
		try {
			gameKey = getGameAction(keyCode);
		} catch (IllegalArgumentException ex) {
			return 0;
		}
		switch (gameKey) {
		case Canvas.FIRE:
			return KEY_NUM5;
		case Canvas.RIGHT:
			return KEY_NUM6;
		case Canvas.LEFT:
			return KEY_NUM4;
		case Canvas.UP:
			return KEY_NUM2;
		case Canvas.DOWN:
			return KEY_NUM8;
		default:
			return 0;
		}
	}
	public static void logException(Exception ex) {
		ex.printStackTrace();
	}
	public static void logMessage(String log) {
		System.out.println(log);
	}
	/**
	 * The whole actor pool is created up front and reused; spawning never allocates actors.
	 */
	public void initGame() {
		actors = new Actor[MAX_ACTORS];
		for (int i = 0; i < MAX_ACTORS; i++) {
			actors[i] = new Actor(this);
		}
		viewport = new TileMap();
		// loadResources catches everything, so a failure in one loader leaves the later ones unrun
		// and their tables null.
		loadResources();
	}
	private void loadResources() {
		try {
			loadImage();
			loadMod();
			loadMapping();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public TileMap viewport = null;
	/**
	 * Index 1 is the extension swapped in by resolveResourceName when resourceMode is 1.
	 */
	public static final String[] imageSuffixes = { ".png", ".i" };
	/**
	 * 0 reads plain PNG resources; 1 reads the .i form and rebuilds PNG bytes from it.
	 */
	public static int resourceMode = 0;
	public static short[][] modTable;
	public byte[][] imageData;
	public short[] imageRefs;
	public static long[][] addiMasks;
	public static long[] addiState;
	public static long[][] animMasks;
	public static long[] animState;
	public static byte[] mapIds;
	public static SpriteData[] parts = null;
	/**
	 * Layout of img.bin after the offset table: a 16-bit count of image references, one 16-bit
	 * reference each, then a 16-bit count of palette blobs, each a 16-bit length followed by that
	 * many bytes. elementImages gets one null slot per reference, filled lazily by ensureImage.
	 */
	public void loadImage() throws Exception {
		InputStream inputStream = openResource("/img.bin", 0);
		int num = readOffset(0);
		int ret = 0;

		num = readUInt16(inputStream);

		imageRefs = new short[num];
		elementImages = new Image[num];
		int i = 0;
		for (i = 0; i < num; i++) {
			ret = readUInt16(inputStream);
			imageRefs[i] = (short) ret;
		}
		num = readUInt16(inputStream);

		imageData = new byte[num][];
		for (i = 0; i < num; i++) {
			ret = readUInt16(inputStream);
			imageData[i] = new byte[ret];
			readFully(inputStream, imageData[i], 0, ret);
		}
		closeResource(inputStream);
	}

	public static final byte[] pngHeader = { (byte) 0x89, 0x50, 0x4e, 0x47, 0x0d,
			0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00, 0x0d, 0x49, 0x48, 0x44, 0x52,
			0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae, 0x42,
			0x60, (byte) 0x82 };

	public static Image[] imageCache = null;
	public static Actor[] actors = null;
	public static byte[] elementActorSlots = null;
	public static byte actorCount = 0;
	public static byte[] elementData = null;
	public static int[] elementOffsets = null;
	public static int elementCount;
	public static Actor spawnedActor;
	/**
	 * Spawns each not-yet-spawned element that passes isElementVisible, then updates all active
	 * actors, then the map.
	 */
	public void updateActors() {
		for (int i = 0; i < elementCount; i++) {
			if (elementActorSlots[i] == -1) {
				if (isElementVisible(i)) {
					spawnActor(i);
				}
			}
		}
		tickActors();
		TileMap.update(true);
	}

	/**
	 * Walks from the last active slot down. If an update releases its own actor, releaseActor
	 * moves the last actor, which this loop has already visited, into that slot, so no actor is
	 * skipped or updated twice.
	 */
	public void tickActors() {

		for (int i = actorCount - 1; i >= 0; i--)
			{actors[i].update();}
	}

	/**
	 * Takes the next free pooled actor and marks the element with flag 0x10. If the element is
	 * already spawned, its existing actor is returned. Requires actorCount below MAX_ACTORS. An
	 * out-of-range id returns null.
	 */
	public static Actor spawnActor(int id) {
		if (id >= 0 && id < elementCount) {
			if (elementActorSlots[id] == -1) {
				// Byte 4 of the element record holds the flags that isElementVisible also reads.
				elementData[elementOffsets[id] + 4] |= 0x10;
				spawnedActor = actors[actorCount];
				spawnedActor.slotIndex = (short) actorCount;
				spawnedActor.elementIndex = id;
				// The actor's state is loaded from the element's record and written back by
				// releaseActor.
				spawnedActor.loadState(elementData, elementOffsets[id]);
				elementActorSlots[id] = actorCount;
				actorCount++;
				return spawnedActor;
			}
			return actors[elementActorSlots[id]];
		}
		return null;
	}

	/**
	 * Writes the actor's state back into its element record and marks the element unspawned, so a
	 * later spawn reloads it. Example: with 5 active actors, releasing slot 1 drops the count to
	 * 4, moves the actor from slot 4 into slot 1 and parks the released one at slot 4.
	 */
	public void releaseActor(Actor actor) {
		int actorID = actor.elementIndex;
		if (actorID != 9999 && actorID < elementCount) {
			actor.saveState(elementData, elementOffsets[actorID]);
			elementActorSlots[actorID] = -1;
		}
		actorCount--;
		if (actor.slotIndex != actorCount) {
			int index = actor.slotIndex;
			actors[index] = actors[actorCount];
			actors[index].slotIndex = (short) index;
			actors[actorCount] = actor;
			if (actors[index].elementIndex != 9999) {
				// Actors are kept packed in slots 0 to actorCount-1: the last active actor is
				// moved into the freed slot, and its slot index and its element's slot entry are
				// updated to match. The released actor is parked at the old last slot and reset.
				// An element index of 9999 has no element entry to update.
				elementActorSlots[actors[index].elementIndex] = (byte) index;
			}
		}
		actor.reset();
	}

	/**
	 * Resets every pooled actor, not only the active ones, and empties the pool.
	 */
	public static void resetActors() {
		for (int i = 0; i < MAX_ACTORS; i++) {
			actors[i].reset();
		}
		actorCount = 0;
	}

	public static int elementOffset;
	public static int elementFlags;

	/**
	 * Checks in order: flag 0x10 clear gives false, flag 0x08 set gives true, no followed map
	 * target gives false, and any type other than 10 gives true. Type 10 is visible only when the
	 * view overlaps its span: the view's right and bottom edges must reach elemX and elemY, and
	 * its left and top edges must not pass rangeX and rangeY.
	 */
	public boolean isElementVisible(int index) {
		int type;
		// 9999 is the player, always visible
		if (index == 9999)
			return true;
		if (index >= elementCount) {
			System.out.println("actorID=" + index + ",m_elementCount="
					+ elementCount);
			return false;
		}
		elementOffset = elementOffsets[index];
		elementFlags = elementData[elementOffset + 4];
		type = Actor.readElementAttribute(index, 2, 1);
		if ((elementFlags & 0x10) == 0) {
			return false;
		}
		if ((elementFlags & 0x08) != 0)
			return true;
		if (TileMap.followed == null)
			return false;
		if (type != 10)
			return true;
		// The element fields read here are cached in instance fields. For example, with elemX 100,
		// rangeX 300 and viewWidth 176, any scrollX from -76 to 300 passes the horizontal test.
		tileX = Actor.readElementAttribute(index, 6, 2);
		tileY = Actor.readElementAttribute(index, 8, 2);
		elemX = readShort(elementData, elementOffset + 10);
		elemY = readShort(elementData, elementOffset + 12);
		if (TileMap.scrollX + TileMap.viewWidth < elemX
				|| TileMap.scrollY + TileMap.viewHeight < elemY) {
			return false;
		}
		rangeX = readShort(elementData, elementOffset + 14);
		rangeY = readShort(elementData, elementOffset + 16);
		if (TileMap.scrollX <= rangeX && TileMap.scrollY <= rangeY)
			return true;
		return false;
	}

	public byte[] scratchBytes = new byte[] { 0, 0, 0, 0 };
	public int elemX, rangeX, rangeY, elemY, tileY, tileX;

	public static int[] drawOrder = new int[50];
	public int sortA = 0;
	public int sortB = 0;
	public int sortKeyA;

	public int sortKeyB;
	public int swapTemp;

	private void sortDrawOrder() {
		// The order is rebuilt from slot order on every call, so no ordering carries over between
		// frames.
		for (int i = 0; i < actorCount; i++) {
			drawOrder[i] = i;
		}

		for (int i = 0; i < actorCount; i++) {
			for (int j = actorCount - 1; j > 0; j--) {
				sortA = drawOrder[j];
				sortB = drawOrder[j - 1];
				sortKeyA = actors[sortA].posY;
				sortKeyB = actors[sortB].posY;
				// Orders actors by posY ascending so lower values are drawn first, behind the
				// others. drawOrder has 50 entries, matching MAX_ACTORS.
				if (sortKeyA < sortKeyB && sortA > sortB) {
					swapDrawOrder(j, j - 1);
				}
			}
		}
	}

	public void swapDrawOrder(int a, int b) {
		swapTemp = drawOrder[a];
		drawOrder[a] = drawOrder[b];
		drawOrder[b] = swapTemp;
	}


	/**
	 * Draws in the sorted order, passing the map scroll so actors draw in screen coordinates.
	 */
	public void drawActors(Graphics graphics) {
		//对Y轴排序
		sortDrawOrder();
		int i = 0;
		for (i = 0; i < actorCount; i++) {
			actors[drawOrder[i]].draw(graphics, TileMap.scrollX, TileMap.scrollY);
		}
	}
	private static byte[] offsetTable;
	private static int offsetCount = 0;
	/**
	 * The file starts with a 16-bit entry count and that many 4-byte cumulative end offsets, kept
	 * in a static table until closeResource. The stream is skipped to the start of the requested
	 * entry: index 0 skips nothing, and index n skips to entry n-1's end. Index -1 means the last
	 * entry. With end offsets {100, 250, 400}, index 2 skips 250 bytes.
	 */
	private InputStream openResource(String resource, int index)
			throws IOException {
		InputStream inputStream = resource.getClass().getResourceAsStream(
				resource);
		offsetCount = readUInt16(inputStream);
		offsetTable = new byte[offsetCount * 4];
		readFully(inputStream, offsetTable, 0, offsetCount * 4);
		int i = 0;
		if (index == -1) {
			index = offsetCount - 1;
		}
		if (index > 0) {
			i = readInt(offsetTable, (index - 1) * 4);
		}
		inputStream.skip(i);
		return inputStream;
	}
	/**
	 * Entry length is its end offset minus the previous one: with {100, 250, 400}, index 2 gives
	 * 150 and index 0 gives 100. It is only valid between openResource and closeResource.
	 */
	private int readOffset(int index) {
		int i = 0;

		if (index > 0) {
			i = readInt(offsetTable, (index - 1) * 4);
		}
		return readInt(offsetTable, index * 4) - i;
	}

	private void closeResource(InputStream inputStream) throws Exception {
		inputStream.close();
		offsetTable = null;
	}
	/**
	 * Layout: level count, image-mask count and anim-mask count as bytes, then per level its image
	 * masks, anim masks and map id. The state arrays start all zero, so the first applyFrameDiff
	 * loads every bit the level sets.
	 */
	public void loadMapping() throws Exception {

		int i;
		InputStream inputStream = openResource("/addi.bin", 0);
		int levelNum = readByte(inputStream);
		GamePlay.levelMax = (byte) levelNum;
		int addiCount = readByte(inputStream);
		int animCount = readByte(inputStream);
		addiMasks = new long[levelNum][addiCount];
		addiState = new long[addiCount];
		mapIds = new byte[levelNum];
		animMasks = new long[levelNum][animCount];
		animState = new long[animCount];
		for (i = 0; i < levelNum; i++) {
			for (int n = 0; n < addiCount; n++) {
				addiMasks[i][n] = readLong(inputStream);
			}
			for (int n = 0; n < animCount; n++) {
				animMasks[i][n] = readLong(inputStream);
			}
			mapIds[i] = (byte) readByte(inputStream);
		}

		closeResource(inputStream);
	}

	/**
	 * Layout: a 16-bit table count, then per table a 16-bit entry count k and k*4 16-bit values.
	 * They are stored as shorts, so values above 32767 read back negative.
	 */
	public void loadMod() throws Exception {
		int j;
		int k;

		InputStream inputStream = openResource("/mod.bin", 0);
		readOffset(0);

		int num = readUInt16(inputStream);

		modTable = new short[num][];
		for (j = 0; j < num; j++) {
			k = readUInt16(inputStream);
			modTable[j] = new short[k * 4];
			for (int i = 0; i < k * 4; i++) {
				modTable[j][i] = (short) readUInt16(inputStream);
			}
		}
		closeResource(inputStream);
		// Only the slots are allocated; parts are filled by loadPart during applyFrameDiff.
		parts = new SpriteData[PART_COUNT];
	}
	/**
	 * The part must be loaded, since clear is called on it before the slot is emptied.
	 */
	public void releasePart(int part) throws Exception {
		parts[part].clear();
		parts[part] = null;
	}

	/**
	 * The level id is first mapped through mapIds to select the entry in map.bin.
	 */
	public void loadMap(int id) throws Exception {
		byte mapId = mapIds[id];
		InputStream inputStream = openResource("/map.bin", mapId);
		readOffset(mapId);
		viewport.load(inputStream);
		closeResource(inputStream);

	}

	/**
	 * The level's entry is read whole into elementData. It begins with a 16-bit element count,
	 * followed by records that are each a 16-bit length and that many bytes. elementOffsets points
	 * at each record's length prefix: with lengths 20 and 8, the offsets are 2 and 24. Every slot
	 * starts at -1, meaning no actor is spawned for it.
	 */
	public void loadElements(int levelId) throws Exception {
		System.out.println("loadElements:" + levelId);
		int elementId;
		int len;
		InputStream inputStream = openResource("/scn.bin", levelId);
		elementData = new byte[readOffset(levelId)];
		readFully(inputStream, elementData, 0, elementData.length);

		closeResource(inputStream);
		int offset = 0;
		elementCount = readShort(elementData, offset);
		System.out.println("m_elementCount:" + elementCount);
		elementOffsets = new int[elementCount];
		elementActorSlots = new byte[elementCount];
		for (int i = 0; i < elementCount; i++) {
			elementActorSlots[i] = (byte) -1;
		}
		offset += 2;
		for (elementId = 0; elementId < elementCount; elementId++) {
			elementOffsets[elementId] = offset;
			len = readShort(elementData, offset);
			offset += 2;
			offset += len;
		}
	}

	public static final int PART_COUNT = 16;
	/**
	 * 50 actors; drawOrder is sized to match, and slot indexes fit the byte-typed
	 * elementActorSlots.
	 */
	public static final int MAX_ACTORS = 16 * 3 + 2;

	/**
	 * Drops the level's element data and text pages and returns every element and actor to the
	 * unspawned state.
	 */
	public static void resetWorld() {
		pageNames = null;
		elementData = null;
		if (elementActorSlots != null)
			for (int i = 0; i < elementActorSlots.length; i++) {
				elementActorSlots[i] = (byte) -1;
			}
		resetActors();
		actorCount = 0;
		elementCount = 0;
	}

	public static String[] pageNames;
	public static int actorTotal = 0;

	public void loadPart(InputStream in, int id) throws Exception {
		parts[id] = new SpriteData();

		parts[id].load(in);
	}
	/**
	 * One shared buffer is used by readInt32, readUInt16 and readLong, so each decodes its bytes
	 * before returning.
	 */
	private static byte[] readBuffer = new byte[8];
	public static int readInt32(InputStream in) {
		try {
			for (int i = 0; i < 4; i++) {
				readBuffer[i] = (byte) in.read();
			}
			return readInt(readBuffer, 0);
		} catch (Exception ex) {

		}

		return -1;
	}
	/**
	 * Returns the two bytes as an unsigned big-endian value from 0 to 65535.
	 */
	public static int readUInt16(InputStream in) {
		try {
			for (int i = 0; i < 2; i++) {
				readBuffer[i] = (byte) in.read();
			}
			return readShort(readBuffer, 0);
		} catch (Exception ex) {
		}

		return -1;
	}
	public static int readByte(InputStream in) {
		try {
			return in.read();
		} catch (Exception ex) {
			return -1;
		}
	}
	public static int readFully(InputStream in,byte[] buffer, int offset,
			int len) {
		try {
			for (int i = 0; i < len; i++) {
				buffer[offset + i] = (byte) in.read();
			}
			return len;
		} catch (Exception ex) {

		}

		return -1;
	}

	public static int skipBytes(InputStream in, int byteCount) {

		try {
			for (int i = 0; i < byteCount; i++) {
				in.read();
			}
		} catch (Exception ex) {

		}

		return -1;
	}

	/**
	 * Big-endian unsigned 16-bit value. Negative bytes are lifted by 256: bytes 0x01 and 0xF4 give
	 * 256 - 12 + 256 = 500.
	 */
	public static final int readShort(byte[] buf, int i) {
		int x = buf[i++];
		if (x < 0) {
			x += 256;
		}
		x = (x << 8) + buf[i];
		if (buf[i] < 0) {
			x += 256;
		}
		return x;
	}

	/**
	 * Big-endian 32-bit value built one unsigned byte at a time. Bytes 00 00 01 00 give 256, and a
	 * high top byte ends up as the sign through the shifts.
	 */
	public static final int readInt(byte[] buf, int i) {
		int x = 0;
		for (int j = 0; j < 4; j++) {
			x = (x << 8) + buf[i];
			if (buf[i] < 0) {
				x += 256;
			}
			i++;
		}
		return x;
	}
	/**
	 * Reads a modified-UTF-8 string, with its 2-byte length prefix, starting at byte p; any
	 * failure returns an empty string.
	 */
	public static final String readUTFAt(byte[] data, int p) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			in.skip(p);
			return in.readUTF();
		} catch (Exception ex) {
		}
		return "";
	}
	public static Image[] elementImages = null;
	/**
	 * Loads an image on first use and caches it. The reference's high byte picks the file
	 * "/i<n>.png", and its low byte minus one picks the palette blob, with 0 meaning a plain
	 * image. For example, reference 0x0302 loads "/i3.png" with palette imageData[1].
	 */
	public int ensureImage(int imgIndex) {
		if (elementImages[imgIndex] != null) {
			return imgIndex;
		}
		int suffixIndex = (imageRefs[imgIndex]>> 8) & 0xFF;
		int pngIndex = (imageRefs[imgIndex] & 0xFF) - 1;

		String str = "/i" + suffixIndex + ".png";
		if (pngIndex < 0) {
			elementImages[imgIndex] = makeImage(str);

		} else {

			elementImages[imgIndex] = makeImageByPlt(str,
					imageData[pngIndex] );
		}
		return imgIndex;
	}

	/* 0=use png 1=use *.i */
	public static String resolveResourceName(String resourceName) {
		if (!isLogoPath(resourceName)) {	
			if (resourceMode == 1) {
				int x = resourceName.indexOf(".");
				resourceName = resourceName.substring(0, x)
						+ imageSuffixes[1];

			}
		}
		return resourceName;
	}

	public static int getImageWidth(int imgId) {
		return elementImages[imgId].getWidth();
	}

	/**
	 * Out-of-range ids are ignored; only the cached reference is dropped.
	 */
	public static void releaseImage(int imgId) {
		if (imgId < elementImages.length) {
			if (elementImages[imgId] != null) {
				elementImages[imgId] = null;
			}
		} else {
			return;
		}
	}

	/**
	 * For each 64-bit mask, XOR with the current state finds changed bits. Changed bits set in the
	 * old state are released, and those set in the new mask are loaded. Example: old 0110 and new
	 * 0011 give changed 0101, so image 2 is released, image 0 is loaded and image 1 is kept. Bit k
	 * of mask i is image k + i*64.
	 */
	public void applyFrameDiff(int levelId) throws Exception {
		long[] levelData;
		long changedBits;
		long releasedBits;
		long loadedBits;

		levelData = addiMasks[levelId];
		for (int i = 0; i < levelData.length; i++) {
			changedBits = addiState[i] ^ levelData[i];
			releasedBits = changedBits & addiState[i];
			loadedBits = changedBits & levelData[i];
			for (int k = 0; k < 64; k++) {
				if ((releasedBits & (bitOne << k)) != 0) {
					releaseImage(k + i * 64);
				} else if ((loadedBits & (bitOne << k)) != 0) {
					ensureImage(k + i * 64);
				}
			}
		}
		// The level's masks become the current state, so the next call diffs against this level.
		System.arraycopy(levelData, 0, addiState, 0, addiState.length);

		// animate
		levelData = animMasks[levelId];

		InputStream inputStream = openResource("/anim.bin", 0);
		readOffset(0);
		// Each part is preceded by its int32 size, and every branch consumes exactly one part. The
		// stream stays aligned only if loadPart reads exactly partSize bytes. Since PART_COUNT is
		// 16, k is always 0.
		for (int i = 0; i < PART_COUNT; i++) {
			int k = i / 64;
			changedBits = animState[k] ^ levelData[k];
			releasedBits = changedBits & animState[k];
			loadedBits = changedBits & levelData[k];
			int partSize = readInt32(inputStream);
			if ((releasedBits & (bitOne << i)) != 0) {
				inputStream.skip(partSize);
				releasePart(i);
			} else if ((loadedBits & (bitOne << i)) != 0) {
				loadPart(inputStream, i);
			} else {
				inputStream.skip(partSize);
			}
		}
		System.arraycopy(levelData, 0, animState, 0, animState.length);

		closeResource(inputStream);
	}

	/**
	 * A long one makes shifts up to 63 valid; an int 1 shifted by 32 or more would wrap.
	 */
	public static long bitOne = 1L;

	public static long readLong(InputStream in) {
		try {
			readFully(in, readBuffer, 0, 8);
			return decodeLong(readBuffer, 0);
		} catch (Exception ex) {
		}

		return -1L;
	}
	/**
	 * Big-endian 64-bit value from buf[0] to buf[7]; only the first byte is sign-extended, giving
	 * the sign.
	 */
	public static final long decodeLong(byte[] buf, int i) {
		long x = ((long) buf[0] << 56)
		+ (((long) buf[1] & 0x00FF) << 48)
		+ (((long) buf[2] & 0x00FF) << 40)
		+ (((long) buf[3] & 0x00FF) << 32)
		+ (((long) buf[4] & 0x00FF) << 24)
		+ (((long) buf[5] & 0x00FF) << 16)
		+ (((long) buf[6] & 0x00FF) << 8)
		+ (((long) buf[7] & 0x00FF) << 0);
		return x;
	}

	public static void drawTransformed(int x, int y, int width, int height,
			int offsetX, int offsetY, Image img, Graphics g, int flag) {
		drawTransformedImage(x, y, width, height, offsetX, offsetY,
				img, g, flag);
	}

	public static int drawWidth, drawHeight, sourceX,
	sourceY;

	/**
	 * Draws the width-by-height region at offsetX,offsetY of img at x,y, transformed by flag 1 to
	 * 7. The clip is set to the destination rectangle and the whole image is drawn shifted so that
	 * the region lands in the clip. Because the transform applies to the whole image, source
	 * coordinates are mirrored: a horizontal flip on a 100-pixel-wide image with region x 10 and
	 * width 20 uses sourceX 70.
	 */
	public static void drawTransformedImage(int x, int y, int width,
			int height, int offsetX, int offsetY, Image img, Graphics graphics,
			int flag) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
		drawWidth = width;
		drawHeight = height;
		sourceX = offsetX;
		sourceY = offsetY;

		switch (flag) {

		// 左右镜像
		case 1:
			flag = DirectGraphics.FLIP_HORIZONTAL;
			sourceX = img.getWidth() - offsetX - width;
			break;

		// 上下镜像
		case 2:
			flag = DirectGraphics.FLIP_VERTICAL;
			sourceY = img.getHeight() - offsetY - height;
			break;

		// 旋转180度
		case 3:
			flag = DirectGraphics.ROTATE_180;
			sourceX = img.getWidth() - offsetX - width;
			sourceY = img.getHeight() - offsetY - height;
			break;

		// 旋转270度
		case 4:
			flag = DirectGraphics.ROTATE_270;
			// Quarter turns swap width and height of the drawn rectangle and of the source axes.
			drawWidth = height;
			drawHeight = width;
			sourceX = img.getHeight() - offsetY - height;
			sourceY = offsetX;
			break;

		// 旋转90度，上下镜像
		case 5:
			flag = DirectGraphics.ROTATE_90
			| DirectGraphics.FLIP_VERTICAL;
			drawWidth = height;
			drawHeight = width;
			sourceX = offsetY;
			sourceY = offsetX;
			break;

		// 旋转270度，上下镜像
		case 6:
			flag = DirectGraphics.ROTATE_270
			| DirectGraphics.FLIP_VERTICAL;
			sourceX = img.getHeight() - offsetY - height;
			sourceY = img.getWidth() - offsetX - width;
			drawWidth = height;
			drawHeight = width;
			break;

		// 旋转90度
		case 7:
			flag = DirectGraphics.ROTATE_90;
			drawWidth = height;
			drawHeight = width;
			sourceX = offsetY;
			sourceY = img.getWidth() - offsetX - width;
			break;
		}

		graphics.setClip(x, y, drawWidth, drawHeight);
		// Flag 0 uses plain drawImage; any value not handled above goes to DirectGraphics
		// unchanged.
		if (flag == 0) {
			graphics.drawImage(img, x - sourceX, y - sourceY,
					Graphics.TOP | Graphics.LEFT);
		} else {
			dg.drawImage(img, x - sourceX, y - sourceY,
					Graphics.TOP | Graphics.LEFT, flag);
		}
	}

	/**
	 * The clip is reset first, because the drawing helpers leave it narrowed.
	 */
	public static void fillScreen(Graphics graphics, int color) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(color);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * 画进度条
	 * 
	 * @param graphics
	 *            画笔
	 * @param value
	 *            当前值
	 * @param max
	 *            最大值
	 * @param x
	 *            起始坐标 x
	 * @param y
	 *            起始坐标 y
	 * @param width
	 *            控件宽度
	 * @param height
	 *            控件高度
	 * @param isHorizontal
	 *            控件是否水平的
	 */
	public static final void drawBar(Graphics graphics, int value, int max,int x, int y,int width, int height, boolean isHorizontal) {
		// 重置裁剪区
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// A non-positive max draws nothing, which also keeps the divisions below from using it.
		if (max > 0) {
			// 外框
			graphics.setColor(0x00000000);
			graphics.drawRect(x, y, width, height);
			x += 1;
			y += 1;
			// The border from drawRect covers width+1 by height+1 pixels; the fill area starts
			// just inside it.
			width -= 1;
			height -= 1;

			int widthTemp = width;
			int heightTemp = height;

			// 颜色渐变.
			if (isHorizontal) {
				width -= 1;
				// The fill is clamped to the bar, and its green component grows with it. Example:
				// value 50, max 100 and width 101 shrink to 99, so w = 49 and green = 200*49/99 =
				// 98.
				int w = value * width / max;
				if (w > width) {
					w = width;
				}
				w = (w < 0 ? 0 : w);
				graphics.setColor(0x7f, 200 * w / width, 0);
				graphics.fillRect(x, y, w, heightTemp);
			} else {
				height -= 1;
				int h = value * height / max;
				if (h > height) {
					h = height;
				}
				h = (h < 0 ? 0 : h);
				graphics.setColor(0x7f, 200 * h / height, 0);
				// The vertical bar fills from the bottom up.
				graphics.fillRect(x, y + height - h + 1, widthTemp, h);
			}
			
		}
	}

	public static void resetClip(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/** 画图片 锚点计算. */
	public static void drawImageAnchored(int x, int y, int width,
			int height, int imgX, int imgY, int anchor, Image img,
			Graphics graphics) {
		// Moves x,y from the anchor point to the top-left corner; HCENTER with width 40 at x 100
		// gives 80.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}

		// The clip shows only the frame; the image is shifted by imgX,imgY so that frame lands at
		// x,y.
		graphics.setClip(x, y, width, height);
		graphics.drawImage(img, x - imgX, y - imgY, Graphics.TOP
				| Graphics.LEFT);
	}

	/** 描述文本文字. */
	public static void drawText(String text, Graphics graphics,
			int x, int y, int foregroundColor, int backColor, int textAnchor) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setFont(smallFont);
		// A negative backColor means no outline. Otherwise the text is drawn behind itself offset
		// by +1,+1 and -1,-1.
		if (backColor >= 0) {
			graphics.setColor(backColor);
			graphics.drawString(text, x + 1, y + 1, textAnchor);
			graphics.drawString(text, x - 1, y - 1, textAnchor);
		}
		graphics.setColor(foregroundColor);
		graphics.drawString(text, x, y, textAnchor);
	}

	public static String[] textData;
	public static String getText(int txtIndex) {

		// Out-of-range ids are logged and give the literal string "null"; textData must be loaded
		// first.
		if (txtIndex < 0 || txtIndex >= textData.length) {
			logMessage("m_txtData ID ???! strID: " + txtIndex + " , length: "
					+ textData.length);
			return "null";
		}
		return textData[txtIndex];
	}

	public static short[] cacheImage = new short[400];
	public static short[] spareShortsA = new short[200];

	public static short[] spareShortsB = new short[200];


	/** 其他 */
	public static int cjkWidth;
	public String info = null;

}
