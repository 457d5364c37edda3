/*
 * Runs the game as a scene state machine: an intro, a loading scene that brings in one resource or
 * setup step per frame, a title menu with sub pages, and the game scene, where menuState picks the
 * stage intro, play, result, reward, pause menu, shop or tutorial. updateGame advances the logic,
 * handleKeyInput turns key presses into state changes, and paint draws the current scene into
 * screenGraphics. enterScene stores the target in pendingScene and switches to the loading scene.
 * loadNextImage then calls switchScene once images, level steps and sprite steps are done. Much of
 * the state is static and shared with GameCanvas, Actor and SoundPlayer, and progress is kept in
 * record 13 of an RMS store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * GamePlay — 游戏总控 / 场景状态机
 *
 * 负责：
 *   - 场景切换 → 资源加载 → 逻辑更新 → 渲染 → 输入处理
 *   - 各场景渲染：片头/加载/主菜单/关卡（选关、计时、结算、奖励、暂停、商店、教学）
 *   - 存档系统：RMS 记录读写
 */
public class GamePlay {

    // ==================== 场景常量 ====================

    /** 片头 Logo 场景 */
    public static final byte SCENE_IDLE = 0;

    /** 加载场景：显示「vancl.png」和进度条 */
    public static final byte SCENE_LOAD = 1;

    /** 标题和主菜单 */
    public static final byte SCENE_MENU = 2;

    /** 主游戏场景 */
    public static final byte SCENE_GAME = 5;

    // ==================== 场景状态字段 ====================

    /** 当前场景 ID */
    public static byte scene = 0;

    /** 游戏画面渲染和输入处理的主画布 */
    public static GameCanvas canvas;

    /** 屏幕缓冲区的绘图对象 */
    public static Graphics screenGraphics;

    /** 当前关卡 */
    public static byte level;

    /** 关卡总数 */
    public static byte levelMax;

    /** 上一个场景 ID 与即将进入的场景 ID */
    public static int lastScene = -2;
    /**
     * pendingScene is the scene the loading scene hands over to. loadNextImage indexes
     * RESOURCE_NAMES with it, so it must hold 0 to 5 before loading starts. lastScene is
     * overwritten with the current scene by every enterScene call. getSceneItemCount compares
     * against it, so base images are not reloaded when the target equals it.
     */
    public static int pendingScene = -1;

    /** 当前场景的基础图片数量 */
    public static int resourceCount;

    /** 当前场景的总加载项数量（进度条除数） */
    public static int loadTotal;

    /** 当前加载项下标（逐帧递增） */
    public static int loadIndex;

    /** 关卡场景额外的加载步数 */
    public static int frameOffset;

    /** 当前场景的帧计数器 */
    public static int frameCount;

    /** 当前场景加载的图片 */
    public Image[] images = new Image[20];

    // 图片尺寸缓存
    public short[] imgWidth = new short[20];
    /**
     * imgWidth and imgHeight cache the size of images[i], written as each base image is loaded.
     * The short cast holds sizes up to 32767 pixels.
     */
    public short[] imgHeight = new short[20];

    /**
     * Loaded lazily by drawMoreGamesScreen. The frame that loads it draws nothing else for that
     * page.
     */
    private Image exitImage = null;

    /** 每个场景的基础图片资源 */
    public static final String[][] RESOURCE_NAMES = {new String[0], new String[0], {"fengmian_shengwu.png"},
            new String[0], new String[0],
            {"sky_1.png", "sky_2.png", "sky_3.png", "sea.png", "haidi.png", "yun_1.png", "yun_2.png",
            "dibianlan_dise.png", "dibianlan_gai.png", "WZ_jiemian.png", "WZ_fenshushuzi_hongse.png",
            "WZ_fenshushuzi_huangse.png", "WZ_shijianshuzi_bai.png", "WZ_shijianshuzi_hong.png", "WZ_erjicaidan.png",
            "WZ_guanshushuzi_hongse.png", "WZ_guochangwenzi.png", "WZ_guoguanpingjia.png", "WZ_jiaoxue.png"}};

    /**
     * Set to the current time in milliseconds whenever switchScene enters the intro scene.
     */
    public static long sceneStartTime;

    /** 底栏道具格的宽度和高度（像素） */
    public static int digitWidth;
    /**
     * Both are rewritten at the end of each drawHud call from images[8], one third of its width
     * and its full height. They stay zero until the first game frame has been drawn.
     */
    public static int digitHeight;

    /** 教学阶段的等待计时器 */
    public int stateTimer;

    /**
     * Cleared by the first startGameScene call. Later entries into the game scene return before
     * reaching that point.
     */
    public static boolean firstEntry = true;

    /** 结算界面光标箭头的纵向偏移 */
    public int arrowOffset = 15;

    /** 各评价等级奖励的金币数 */
    public int[] rewardCoins = {3, 5, 10, 12, 15, 20, 30};

    /** 当前评价等级 */
    public int rewardIndex = 0;

    /** 暂停菜单光标 */
    public int menuCursor;

    /** 暂停菜单：0 = 选择中，否则为已打开的子项 */
    public static byte selectedOption;

    /** 暂停菜单光标对应的子项 */
    public static byte selectedAction;

    /** 暂停菜单绘制行计数 */
    public int drawRow = 0;

    /**
     * Raised by the level reward in nextLevel and on the last level, lowered by shop purchases.
     * Stored as the leading int of record 13 and read back from it by readRecord.
     */
    public static int coins = 0;

    /** 商店状态：0 = 选择物品，1 = 确认 */
    public static byte shopState;

    /** 当前选中商品索引 */
    public static byte shopIndex;

    /** 每个商品光标的 Y 坐标 */
    public int[] shopY = {0, 0, 0};

    /** 商店提示文字的打字机下标 */
    public int typedChars = 1;

    /** 每种道具的金币花费，顺序与 shopNames 一致 */
    public int[] costs = {30, 25, 20};

    /**
     * Prompt strings for drawShopText. Entry 0 is joined with the item name while browsing, and
     * entry 1 with the name and a question mark while confirming. Entry 2 is shown when coins are
     * below the cost, and entry 3 when the item count has reached 9.
     */
    public String[] shopTexts = {"\u63095\u952e\u8d2d\u4e70", "\u786e\u5b9a\u8d2d\u4e70",
            "\u91d1\u5e01\u4e0d\u8db3\uff0c\u65e0\u6cd5\u8d2d\u4e70", "\u5df2\u5230\u8fbe\u6700\u5927\u6570\u91cf9 "};

    /**
     * Indexed by shopIndex 0 to 2, in the same order as costs and Actor.itemCounts.
     */
    public String[] shopNames = {"\u201c\u5f3a\u529b\u201d", "\u201c\u52a0\u901f\u201d", "\u201c\u9759\u6b62\u201d"};

    /** 结算界面光标的 Y 坐标 */
    public int cursorY;

    /** 关于页面的滚动位置与速度 */
    public int creditScroll = 0;
    /**
     * drawCredits adds scrollSpeed to creditScroll on each credits frame. Opening a sub page from
     * the title sets creditScroll to minus half the screen height, so the text starts lower and
     * scrolls up into the window.
     */
    public int scrollSpeed = 4;

    /** 教学开场每行文字的打字机下标 */
    public int[] introTypedChars = {1, 1, 1};

    /**
     * Reads the language pack into texts. loadSceneSprites does this once, while texts is still
     * null.
     */
    public static StringLoader loader = new StringLoader();

    /**
     * Shared by tutorial tips, credits and prompt pages. Its char spacing and colour carry over
     * between calls, so each drawer sets them before drawing.
     */
    public static TextLayout textLayout = new TextLayout(15, 2, 4, 0);

    /** 语言包文本 */
    public static String[] texts = null;

    /** 教学开场文字 */
    public static final String[][] INTRO_TEXTS = {{"\u7ae0\u9c7c\u54e5\u6355\u98df\u8bad\u7ec3",
            "\u63095\u952e\u5f00\u59cb", "\u6309\u8fd4\u56de\u952e\u8df3\u8fc7\u6559\u5b66"}};

    /** 教学当前提示的下标，-1 = 未开始 */
    public static int tipIndex = -1;

    /** 教学提示是否已完整显示 */
    public boolean textDone;

    /** 是否隐藏教学提示 */
    public boolean hideTip;

    /** 「按任意键」文字的闪烁计时 */
    public static byte blinkTimer;

    public String[] menuItems = {"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u58f0\u97f3\u8bbe\u7f6e",
            "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
            "\u9000\u51fa\u6e38\u620f"};

    public int menuOffsetY = -45;

    /** 单个汉字宽度 */
    public int fontWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("\u597d");

    /**
     * Swapped by keys 4 and 6 while selectedAction is 2.
     */
    public byte toggleState;

    /** 暂停菜单确认框的光标位置 */
    public int cursorPos;

    /**
     * Loaded by loadNextImage before any loading page is drawn. drawLoadingScreen uses it, and
     * drawBackground draws it at the window's bottom-right corner in the game scene.
     */
    private Image vanclImage;
    /**
     * Built once in loadGameData if it is still null.
     */
    private static TileSheet soundSetSprite;
    /**
     * Two-tile sheet built at sprite step 1. Tile 1 is the cursor on the result, pause and shop
     * screens, and the title draws both tiles beside the menu button.
     */
    private TileSheet arrowSprite;
    private TileSheet yellowDigits;
    /**
     * Points at timerDigits or timerDigitsAlt. drawTimerHud picks one each frame, alternating them
     * in the last ten seconds.
     */
    private TileSheet timerDigitsCurrent;
    /**
     * Eleven tiles cut from images[12]. Tiles 0 to 9 are drawn for digit values, and tile 10 is
     * drawn between minutes and seconds.
     */
    private TileSheet timerDigits;
    private TileSheet timerDigitsAlt;
    /**
     * Ten tiles from images[15], drawn by drawStageIntro for the level number.
     */
    private TileSheet levelDigits;
    private TileSheet tutorialSprite;
    private TileSheet stageTextSprite;
    /**
     * Seven tiles, one per rewardIndex value 0 to 6.
     */
    private TileSheet ratingSprite;
    /**
     * Seven-tile sheet. The title draws tile mainMenuCursor, and the pause menu draws tiles 1 to 3
     * as its first three rows.
     */
    private TileSheet startMenuSprite;
    /**
     * Its whole image is passed to GameCanvas.drawImageAnchored to draw the soft-key labels, and
     * drawExitScreen draws its tile 0 centred.
     */
    private TileSheet exitMenuSprite;
    private TileSheet redDigits;
    private TileSheet labelSprite;
    /**
     * Drawn as the fourth row of the pause menu, under the three startMenuSprite rows.
     */
    private Image backMenuImage;
    /**
     * Only its tile height is read, as exitOptionHeight, which spaces the two confirm rows of the
     * pause sub pages.
     */
    private TileSheet exitMenuSprite2;
    private TileSheet smallDigitSprite;
    /**
     * Created at sprite step 1 with three slots. Slot 0 is the mask tile repeated every 10 pixels,
     * and slot 1 is the centred window. Slot 2 is not filled by any code here.
     */
    private Image[] windowImages;

    /** 窗口图片的尺寸 */
    public int windowHeight = 0;
    /**
     * Set from windowImages[1] at sprite step 1 and zero before it. cursorY, cursorPos and shopY
     * are built from them, so those values are computed after that step has run.
     */
    public int windowWidth = 0;

    /** 退出选项图块的高度 */
    public int exitOptionHeight = 0;

    /**
     * Six tiles built at sprite step 4. Tiles 0 to 2 are the item rows and tiles 4 and 5 the
     * header.
     */
    private TileSheet shopSprite;

    /** 剩余时间（秒） */
    private int timeRemaining;

    /** 关卡配置表：{目标分数, 时间限制秒} */
    private int[][] levelTargets = {{6, 60}, {10, 60}, {15, 60}, {20, 60}, {30, 70}, {35, 70}, {40, 70}, {50, 80},
            {55, 80}, {60, 80}, {70, 90}, {75, 90}, {80, 90}, {90, 100}, {95, 100}, {100, 100}, {110, 110},
            {115, 110}, {120, 110}, {130, 120}, {135, 120}, {140, 120}};

    /** 当前关卡得分 */
    public int score = 0;

    /** 每种猎物的得分 */
    public int[] scoreValues = {5, 4, 3, 2, 5, 6, 8, 0, 0, 0, 0, 0, 0, 0, 0};

    /** 时间不足时数字的闪烁计时 */
    public int blinkCounter;

    /** 浮动得分 */
    public byte floatingScore;
    /**
     * floatTimer counts the frames the floating score has shown. At 20 it clears
     * Actor.lastCaughtType, which ends the display.
     */
    public int floatTimer;
    public int floatX;
    /**
     * floatX and floatY are recomputed on each drawFloatingScore call from Actor.lastSwing.
     */
    public int floatY;

    /** 计时器帧计数 */
    public int timeTickCounter;

    /** 场景图块的加载步骤 */
    public int loadStep = 0;

    public static byte subState = 0;

    /** 存档中的关卡 */
    public static byte savedLevel;

    /**
     * Set true at the end of loadGameData, after the save has been read and the canvas game
     * initialised.
     */
    public static boolean dataLoaded = false;

    public Image[] tempImages = null;

    public int relWaitTime = 0;

    /** 片头 */
    public SplashScreen splash;

    /**
     * Set by the result and stage-intro drawers. drawBottomButtons skips its labels while it is
     * set. drawHud then draws the left label itself and clears the flag, so the effect lasts one
     * frame per draw.
     */
    public boolean redrawNeeded = false;

    /** 场景内的子状态 */
    public byte menuState = 5;

    /** 教学阶段（1~4） */
    public static byte tutorialStage = 1;

    /** 天空背景图索引 */
    public static byte backgroundIndex;

    /** 教学阶段内的步骤 */
    public static byte tutorialPhase;

    /** 主菜单光标 */
    public static byte mainMenuCursor;

    /** 主菜单子页面：0 = 无，1 = 打开 */
    public static byte subScreenState;

    /** 片头结束后置 1，主菜单才接受确认 */
    public static byte menuReady;

    /**
     * The player's music choice. updateMusic passes it to SoundPlayer each update, and the intro,
     * the title music page and the pause music page set or flip it.
     */
    public static boolean musicOn = false;
    /**
     * When set while paused, the key 5 that ends the pause also turns musicOn back on.
     */
    public static boolean resumeMusicPending = false;
    /**
     * While set, paint shows only the resume prompt and input reads key 5 only.
     */
    public static boolean paused = false;

    public static int lastTouchX = -1;
    /**
     * lastTouchX and lastTouchY are reset to -1 by resetTouch on scene changes. paintScene passes
     * them to updateDisplay.
     */
    public static int lastTouchY = -1;

    public static String[] softKeyLabels = {"\u786e\u951f\u65a4\u62f7", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7",
            "\u951f\u65a4\u62f7\u505c", "\u951f\u65a4\u62f7\u951f", "\u53d6\u951f\u65a4\u62f7"};

    private static final byte[] keyOrder = {0, 1, 2, 3, 4, 5, -1};
    /**
     * Text-id sequences for drawItemList, with each entry passed to GameCanvas.getText. The two
     * menu lists are recognised by reference, not by content, to get the highlight box, so
     * currentSequence must point at these very arrays.
     */
    public static final byte[] MENU_LIST = {6, 28, 2, 5, -1};
    public static final byte[] MENU_LIST_FULL = {6, 29, 28, 2, 5, -1};
    public static final byte[] SHORT_LIST = {40, 41, 2};
    public static final byte[] TEXT_LIST = {30, 31, 32, 1};
    public static final byte[] MESSAGE_LIST = {50, 7, 0};

    // 文字列表的行高、选中项和总数
    public static int rowHeight;
    /**
     * Half of rowHeight, set with it in computeRowMetrics.
     */
    public static int halfRowHeight;
    /**
     * Index in currentSequence of the highlighted row. drawItemList passes it to clampScroll and
     * fills the highlight at rowY[selectedItem - firstVisible].
     */
    public static int selectedItem;
    public static int totalItems;
    /**
     * The sequence drawItemList shows, and the size of that sequence, kept in totalItems.
     */
    public static byte[] currentSequence;
    public static int listY;
    /**
     * Fixed room for 14 row positions. drawItemList reads rowY[i] for the rows it draws, so every
     * index it reaches must fall below 14.
     */
    public static int[] rowY = new int[14];
    /**
     * While true, handleKeyInput does nothing but call onIdle, and paintScene draws the item list
     * over the scene. switchScene, enterScene and exitTransition set it false.
     */
    public static boolean transitioning;
    public static int listHeight;
    /**
     * Rows shown at once in drawItemList. The list is drawn from firstVisible for visibleItems
     * entries, so it must not exceed the sequence length.
     */
    public static int visibleItems;
    public static int selectionWidth;
    public static int selectionHeight;
    /**
     * Recomputed on each drawItemList call by clampScroll, which keeps the selected item centred
     * where the list length allows.
     */
    public static int firstVisible;

    // 待播放的音乐请求
    private static int pendingFlags;
    /**
     * Sound and loop of the single pending request, applied by playPendingSound.
     */
    private static int pendingSound;
    /**
     * pendingLoop also stays as the loop value for resumeMusic, which replays a sound with the
     * last requested loop.
     */
    private static int pendingLoop;

    /**
     * Written as the first boolean of record 12.
     */
    private static boolean savedFlag;

    public static String[] recordNames = new String[13];
    public static byte[] recordFlags = new byte[13];
    /**
     * Reset to 0 by every requestSound.
     */
    public static int pendingAck;

    /** 为 true 时切换关卡会读取存档 */
    public static boolean recordsEnabled;

    public static int spareCounter = 0;

    /**
     * Record id holding coins, level and item counts. On a new store, initRecordStore adds 13
     * records, so ids 1 to 13 exist before this one is read or set.
     */
    private static final int RECORD_LEV = 13;
    /**
     * Store name opened by every record method below.
     */
    public static final String RMS_NAME = "crashOfTheTit_reacord";

    /**
     * The canvas goes into the static field before enterScene, because switchScene calls
     * canvas.updateSize when the intro starts.
     */
    public GamePlay(GameCanvas canvas) {
        GamePlay.canvas = canvas;
        // From the initial scene 0 this gives resourceCount 0 and loadTotal 0 and switches to
        // SCENE_LOAD with pendingScene 0. The first loadNextImage finds loadIndex 0 >= 0 and
        // enters the intro at once, and paintScene shows white until then.
        enterScene(SCENE_IDLE);
        // paintScene calls splash.drawIntro while in the intro, so the splash and its images must
        // exist before the first paint.
        splash = new SplashScreen();
        splash.loadImages();
    }

    // ==================== 关卡导航 ====================

    /**
     * 前往下一关，最后一关之后回到第 0 关，并发放当前评价的金币奖励。
     */
    public void nextLevel() {
        // Example: if levelMax is 22 and level is 21, nextLevel becomes 22, which is above 21, and
        // wraps to 0.
        int nextLevel = level + 1;
        if (nextLevel > levelMax - 1) {
            nextLevel = 0;
        }
        // The coin reward uses rewardIndex as last set by drawRewardScreen, which computes it
        // while painting the reward screen that this key press leaves.
        coins += rewardCoins[rewardIndex];
        // setLevelAndLoad reads the level's record when recordsEnabled is set. enterScene from the
        // game scene keeps the loaded images, resets the world and runs just the five level steps
        // and the sprite steps.
        setLevelAndLoad(nextLevel);
        Actor.clearTypeCounts();
        enterScene(SCENE_GAME);
    }

    /**
     * Actor.levelChanged is set even for a rejected index. An index outside 0 to levelMax - 1 is
     * logged and changes neither level nor scene.
     */
    public void changeLevel(int index) {
        Actor.levelChanged = true;
        if (index < 0 || index >= levelMax) {
            GameCanvas.logMessage(
                    new StringBuffer().append("GamePlay changeLevel() ").append(
                            index).append(" ,size: ").append(levelMax).toString());
            return;
        }
        Actor.clearTypeCounts();
        setLevelAndLoad(index);
        enterScene(SCENE_GAME);
    }

    /**
     * Called by switchScene whenever the game scene is entered. The actors get one update here
     * before the first updateGame frame. The code after the firstEntry check runs on the first
     * call and clears the flag.
     */
    private static void startGameScene() {
        canvas.updateActors();

        if (!firstEntry) {
            return;
        }

        firstEntry = false;
    }

    /**
     * 根据小字体高度计算列表行高。
     */
    public static void computeRowMetrics() {
        // Example: a small font 14 pixels high gives rowHeight 16 and halfRowHeight 8.
        rowHeight = GameCanvas.smallFontHeight + 2;
        halfRowHeight = rowHeight >> 1;
    }

    /**
     * 计算列表区域高度（屏幕高度的 2/3）。
     */
    public static void computeListHeight() {
        // Multiplication comes before the integer division, so a 320-pixel screen gives 640 / 3 =
        // 213.
        listHeight = GameCanvas.screenHeight * 2 / 3;
    }

    /**
     * Runs one level-loading step, with type given by loadNextImage as loadIndex - resourceCount.
     * Type 0 resets the world, 1 applies the frame data for index, 2 loads its map and 3 its
     * elements. Type 4 and others do nothing. Types 0 and 1 also collect garbage and sleep 300 ms,
     * so those frames stall. An exception is logged and loading moves on to the next step.
     */
    public void loadSceneResource(int index, int type) {

        try {
            switch (type) {
                case 0:
                    GameCanvas.resetWorld();
                    pauseAndCollect(300);
                    break;
                case 1:
                    canvas.applyFrameDiff(index);
                    pauseAndCollect(300);
                    break;
                case 2:
                    canvas.loadMap(index);
                    break;
                case 3:
                    canvas.loadElements(index);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            GameCanvas.logMessage("GamePlay loadSceneResource error!  frame: " + type);
            e.printStackTrace();
        }

    }

    /**
     * Reloads the current level in place, without the loading scene. The world is reset, the
     * elements are reloaded and TileMap.followed is cleared. switchScene then re-enters the game
     * scene, which resets keys, touch and frameCount. A failed reload is logged and the scene
     * still switches.
     */
    public static void restartGame() {
        try {
            GameCanvas.resetWorld();
            canvas.loadElements(level);
            TileMap.followed = null;
        } catch (Exception e) {
            GameCanvas.logMessage("restart()");
            e.printStackTrace();
        }
        switchScene(SCENE_GAME);
    }

    /**
     * 暂停时停止音乐；关卡进行中时打开暂停菜单。
     */
    public void onVisibilityChanged() {
        // In the game scene with the hold flag clear, music stops. Unless the stage intro
        // (menuState 0) is showing, the pause menu then opens with its cursor on the first row. In
        // any other case only the music stops.
        if (scene == SCENE_GAME && !GameCanvas.initialized) {
            stopMusic();
            if (menuState == 0) {
                return;
            }
            menuState = 4;
            menuCursor = 0;
        } else {
            stopMusic();
        }
    }

    /**
     * 关闭文字列表并恢复被中断的音乐。
     */
    private void exitTransition() {
        // Keys are cleared before resuming music, so the confirm that closed the menu is not read
        // again by play on the next frame.
        transitioning = false;
        GameCanvas.clearKeys();
        resumeMusic();
    }

    public void onIdle() {
    }

    /**
     * Moves the state machine on this frame's key presses. The paused and transitioning states
     * come first, then the scene and, in the game scene, menuState decide what each key does. In
     * the game scene Actor.handleInput runs after the menu switch on paths that break from it.
     * Paths that return skip it for that frame.
     */
    public void handleKeyInput() {

        // While paused only key 5 is read. Keys are cleared so the press does not act again in
        // the resumed scene, and music that was on comes back.
        if (paused) {
            if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5)) {
                GameCanvas.clearKeys();
                paused = false;
                if (resumeMusicPending) {
                    musicOn = true;
                    resumeMusicPending = false;
                }
            }
            return;
        }

        // While the item list is up, no scene sees keys. onIdle has no body.
        if (transitioning) {
            onIdle();
            return;
        }
        switch (scene) {
            case SCENE_IDLE:
                // 片头结束时选择是否开启音乐
                if (splash.introTicks == 24) {
                    // At intro step 24, the left soft key or key 5 turns music on and the right soft
                    // key turns it off.
                    // Either choice sets menuReady, so the main menu accepts confirms, and
                    // advances the intro.
                    if (!GameCanvas.isKeyPressed(GameCanvas.getSoftKeyLeft())
                            && !GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5)) {
                        if (GameCanvas.isKeyPressed(GameCanvas.getSoftKeyRight())) {
                            musicOn = false;
                            menuReady = 1;
                            splash.introTicks++;
                        }
                        break;
                    }
                    musicOn = true;
                    menuReady = 1;
                    splash.introTicks++;
                }
                break;
            // The title is in press-any-key mode while menuState is 5. Any held key switches to 0,
            // where drawTitleBackground adds the menu buttons.
            case SCENE_MENU:
                if (menuState == 5) {
                    if (GameCanvas.anyKeyHeld()) {
                        menuState = 0;
                    }
                    break;
                }
                // With no sub page open, keys 4 and 6 move the title cursor, and key 5 or the left
                // soft key acts on the entry under it.
                if (subScreenState == 0) {
                    if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM4)) {
                        if (subScreenState == 1) {
                            return;
                        }
                        // Key 4 steps back and key 6 steps forward over entries 0 to 6, wrapping.
                        // Without record 13, entry 1 is skipped: back goes to 0 and forward goes
                        // to 2. Example: 0 forward with no save goes to 2.
                        mainMenuCursor = (byte) (mainMenuCursor <= 0 ? 6 : mainMenuCursor - 1);
                        // 没有存档时跳过「继续游戏」
                        if (!hasRecord(RECORD_LEV) && mainMenuCursor == 1) {
                            mainMenuCursor = 0;
                        }
                        break;
                    }
                    if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM6)) {
                        if (subScreenState == 1) {
                            return;
                        }
                        mainMenuCursor = (byte) (mainMenuCursor >= 6 ? 0 : mainMenuCursor + 1);
                        if (!hasRecord(RECORD_LEV) && mainMenuCursor == 1) {
                            mainMenuCursor = 2;
                        }
                        break;
                    }
                    if (!GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5)
                            && !GameCanvas.isKeyPressed(GameCanvas.getSoftKeyLeft())) {
                        break;
                    }
                    // The tutorial state is reset before any entry is acted on. A game that starts
                    // on level 0 therefore begins the tutorial at stage 1, phase 0, with no tip
                    // shown and untyped text.
                    Actor.pauseTicks = 0;
                    tutorialStage = 1;
                    stateTimer = 0;
                    tutorialPhase = 0;
                    textLayout.resetTyping();
                    tipIndex = -1;
                    hideTip = false;
                    // Entries only act once menuReady is 1. It is set by the intro music choice or
                    // when returning from a level.
                    if (mainMenuCursor == 0 && menuReady == 1) {
                        if (subScreenState == 1) {
                            return;
                        }
                        // savedLevel comes from record 13 through readRecord. At 0 or below a new
                        // game starts at once. Otherwise page 0 opens to confirm restarting over
                        // the save.
                        if (savedLevel <= 0) {
                            // Progress is cleared and record 13 is written with level 0 before
                            // loading, so a later continue finds a saved level of 0.
                            coins = 0;
                            score = 0;
                            level = 0;
                            savedLevel = 0;
                            Actor.clearCharges();
                            Actor.clearTypeCounts();
                            writeRecord(RECORD_LEV, savedLevel);
                            enterScene(SCENE_GAME);
                            // enterScene has already moved to SCENE_LOAD, so the call inside
                            // changeLevel starts the load again from there. That second load is
                            // the one that completes.
                            changeLevel(0);
                        } else {
                            // 已有存档时先询问是否重新开始
                            subScreenState = 1;
                        }
                        // Sets the credits scroll half a screen below its origin so the text
                        // enters from below.
                        creditScroll = -(GameCanvas.screenHeight >> 1);
                        break;
                    }
                    // Continue skips any page and loads straight into savedLevel.
                    if (mainMenuCursor == 1 && menuReady == 1) {
                        enterScene(SCENE_GAME);
                        changeLevel(savedLevel);
                        break;
                    }
                    // Entries 2 to 6 open their sub page. drawSubScreen picks the page from
                    // mainMenuCursor.
                    if (menuReady == 1) {
                        creditScroll = -(GameCanvas.screenHeight >> 1);
                        subScreenState = 1;
                    }
                    break;
                }
                // Inside a sub page keys 2 and 8 are ignored. Confirm is the left soft key, or key 5
                // on the music page (cursor 2) only.
                if (subScreenState == 1 && !GameCanvas.isKeyPressed(GameCanvas.KEY_NUM2)
                        && !GameCanvas.isKeyPressed(GameCanvas.KEY_NUM8)) {
                    if (!GameCanvas.isKeyPressed(GameCanvas.getSoftKeyLeft())
                            && (!GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5) || mainMenuCursor != 2)) {
                        if (GameCanvas.isKeyPressed(GameCanvas.getSoftKeyRight())) {
                            // The right soft key closes pages 0 and 2-6. On page 7 it requests exit instead.
                            if (mainMenuCursor != 5 && mainMenuCursor != 6 && mainMenuCursor != 3
                                    && mainMenuCursor != 4 && mainMenuCursor != 0) {
                                if (mainMenuCursor == 2) {
                                    subScreenState = 0;
                                    break;
                                }
                                if (mainMenuCursor == 7) {
                                    GameCanvas.exitRequested = true;
                                }
                                break;
                            }
                            subScreenState = 0;
                        }
                        break;
                    }
                    // Reached on the left soft key, or on key 5 while the music page is open. Page
                    // 0 confirms a new game with the same reset as a start without a save.
                    if (mainMenuCursor == 0) {
                        coins = 0;
                        score = 0;
                        level = 0;
                        savedLevel = 0;
                        Actor.clearCharges();
                        Actor.clearTypeCounts();
                        writeRecord(RECORD_LEV, savedLevel);
                        enterScene(SCENE_GAME);
                        changeLevel(0);
                        break;
                    }
                    // Confirm on the exit page goes to page 7, the more-games screen, and does not
                    // exit yet.
                    if (mainMenuCursor == 6) {
                        mainMenuCursor = 7;
                        break;
                    }
                    // Flips musicOn. updateMusic passes the new value to SoundPlayer on the next
                    // update.
                    if (mainMenuCursor == 2) {
                        musicOn = !musicOn;
                        break;
                    }
                    // Pages 3 and 4 do nothing on confirm. Pages 5 and 7 go on to the platform
                    // request.
                    if (mainMenuCursor != 5 && mainMenuCursor != 7) {
                        break;
                    }
                    // platformRequest asks the device to open the address. Exit is requested only
                    // when that call returns without throwing ConnectionNotFoundException.
                    try {
                        GameCanvas.midlet.platformRequest("http://moregames.example/go");
                        GameCanvas.exitRequested = true;
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SCENE_GAME:
                switch (menuState) {
                    case 0:
                        // In the stage intro, confirm starts play (menuState 1), or the tutorial
                        // (7) on level 0. The right soft key on level 0 skips the tutorial
                        // to level 1.
                        if (!GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5)
                                && !GameCanvas.isKeyPressed(GameCanvas.getSoftKeyLeft())) {
                            if (GameCanvas.isKeyPressed(GameCanvas.getSoftKeyRight()) && level <= 0) {
                                changeLevel(1);
                            }
                            break;
                        }
                        // Level 0 is the tutorial level, so confirm there moves to menuState 7
                        // instead of play.
                        if (level <= 0) {
                            menuState = 7;
                            break;
                        }
                        menuState = 1;
                        break;
                    // Result screen. On a failed level keys 2 and 8 move cursorY between the two
                    // option rows. Confirm goes to the reward screen on success, or acts on the
                    // selected row.
                    case 2:
                        if (!GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5)
                                && !GameCanvas.isKeyPressed(GameCanvas.getSoftKeyLeft())) {
                            if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM2)) {
                                if (stageTextSprite == null) {
                                    System.out.println("imgSuccess   null");
                                    return;
                                }
                                System.out.println("imgSuccess   null");
                                // The two rows sit at base = windowHeight - screenHeight/2 +
                                // windowHeight/4 + 2 * tile height, and at base + label tile
                                // height + 10. Any other value goes to the first row. Example:
                                // windowHeight 200, screen 320 and tile 20 give base 200 - 160 +
                                // 50 + 40 = 130.
                                if (!isLevelComplete()) {
                                    cursorY = cursorY == windowHeight - (GameCanvas.screenHeight >> 1)
                                            + (windowHeight >> 2) + (stageTextSprite.getTileHeight() << 1)
                                            ? windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                                            + (stageTextSprite.getTileHeight() << 1) + labelSprite.getTileHeight() + 10
                                            : windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                                            + (stageTextSprite.getTileHeight() << 1);
                                }
                                break;
                            }
                            // Key 8 does the same flip as key 2, since there are two rows.
                            if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM8) && !isLevelComplete()) {
                                cursorY = cursorY == windowHeight - (GameCanvas.screenHeight >> 1)
                                        + (windowHeight >> 2) + (stageTextSprite.getTileHeight() << 1)
                                        ? windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                                        + (stageTextSprite.getTileHeight() << 1) + labelSprite.getTileHeight() + 10
                                        : windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                                        + (stageTextSprite.getTileHeight() << 1);
                            }
                            break;
                        }
                        // A passed level ignores the cursor and moves to the reward screen. The
                        // return skips Actor.handleInput for this frame.
                        if (isLevelComplete()) {
                            menuState = 3;
                            return;
                        }
                        // 光标在第一项：重玩本关；否则回到主菜单
                        if (cursorY == windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                                + (stageTextSprite.getTileHeight() << 1)) {
                            // Retry reloads the level in place, refills the timer and clears the
                            // counts. It shows the stage intro again and puts the cursor back on
                            // the first row.
                            restartGame();
                            resetStageState();
                            menuState = 0;
                            cursorY = windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                                    + (stageTextSprite.getTileHeight() << 1);
                            Actor.clearTypeCounts();
                            return;
                        }
                        // The second row returns to the title with the buttons shown and confirms
                        // enabled. The cursor lands on continue (1) when the level was above 1,
                        // otherwise on start (0).
                        enterScene(SCENE_MENU);
                        menuState = 0;
                        subScreenState = 0;
                        mainMenuCursor = level > 1 ? (byte) 1 : (byte) 0;
                        cursorY = windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                                + (stageTextSprite.getTileHeight() << 1);
                        menuReady = 1;
                        Actor.clearTypeCounts();
                        return;
                    // Reward screen, where key 5 advances. Below level 21 the next level loads and
                    // record 13 is saved with the new level. At level 21 the reward is added, the
                    // record saved, and the title entered.
                    case 3:
                        if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5)) {
                            GameCanvas.clearKeys();
                            if (level < 21) {
                                nextLevel();
                                Actor.levelCounter = 0;
                                saveRecord(RECORD_LEV);
                                savedLevel = level;
                                resetStageState();
                                menuState = 0;
                                // The cursor is parked off the rows here. updateGame puts it back
                                // on the first row when the next play runs out of time.
                                cursorY = -25;
                                Actor.clearTypeCounts();
                                break;
                            }
                            // The last level does not go through nextLevel, so its reward is added
                            // here directly.
                            coins += rewardCoins[rewardIndex];
                            saveRecord(RECORD_LEV);
                            enterScene(SCENE_MENU);
                            menuState = 0;
                        }
                        break;
                    case 4:
                        // With no sub page open, keys 2 and 8 move menuCursor over 0 to 3 with
                        // wrap. With a sub page open they swap cursorPos between the two confirm
                        // rows.
                        if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM2)) {
                            if (selectedOption == 0) {
                                menuCursor--;
                                if (menuCursor < 0) {
                                    menuCursor = 3;
                                }
                                break;
                            }
                            // The two confirm rows are screenHeight - windowHeight + 5 and that
                            // value plus twice exitOptionHeight. Example: 320, 200 and 15 give 125
                            // and 155.
                            cursorPos = cursorPos == GameCanvas.screenHeight - windowHeight + 5
                                    ? GameCanvas.screenHeight - windowHeight + (exitOptionHeight << 1) + 5
                                    : GameCanvas.screenHeight - windowHeight + 5;
                            break;
                        }
                        if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM8)) {
                            if (selectedOption == 0) {
                                menuCursor++;
                                if (menuCursor > 3) {
                                    menuCursor = 0;
                                }
                                break;
                            }
                            cursorPos = cursorPos == GameCanvas.screenHeight - windowHeight + 5
                                    ? GameCanvas.screenHeight - windowHeight + (exitOptionHeight << 1) + 5
                                    : GameCanvas.screenHeight - windowHeight + 5;
                            break;
                        }
                        // Without a confirm, keys 4 and 6 swap toggleState on the music page, and
                        // the right soft key backs out as described below.
                        if (!GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5)
                                && !GameCanvas.isKeyPressed(GameCanvas.getSoftKeyLeft())) {
                            if (!GameCanvas.isKeyPressed(GameCanvas.KEY_NUM4)
                                    && !GameCanvas.isKeyPressed(GameCanvas.KEY_NUM6)) {
                                if (GameCanvas.isKeyPressed(GameCanvas.getSoftKeyRight())) {
                                    // The right soft key returns to play when no sub page is open.
                                    // Otherwise it only closes the sub page.
                                    menuState = selectedOption == 0 ? (byte) 1 : menuState;
                                    if (selectedAction == 2) {
                                    }
                                    selectedOption = 0;
                                    return;
                                }
                                break;
                            }
                            if (selectedAction == 2) {
                                toggleState = toggleState < 1 ? (byte) 1 : (byte) 0;
                            }
                            break;
                        }
                        // The confirm acts on selectedAction. updateGame maps menuCursor 0 to 3
                        // onto actions 1, 2, 3 and 6 while no sub page is open.
                        switch (selectedAction) {
                            case 1:
                                // Resume returns to play after restoring any music that was
                                // interrupted.
                                exitTransition();
                                menuState = 1;
                                break;
                            case 2:
                                // The first confirm opens the music page, and later confirms there
                                // flip musicOn.
                                if (selectedOption == 0) {
                                    selectedOption = selectedAction;
                                    break;
                                }
                                musicOn = !musicOn;
                                break;
                            case 3:
                                if (selectedOption == 0) {
                                    selectedOption = selectedAction;
                                }
                                break;
                            case 5:
                                if (selectedOption == 0) {
                                    selectedOption = selectedAction;
                                }
                                break;
                            case 6:
                                if (selectedOption == 0) {
                                    selectedOption = selectedAction;
                                    break;
                                }
                                // The first row is at the lower y. Confirming it returns to the
                                // title with menuReady set, so the title accepts confirms at once.
                                if (cursorPos <= GameCanvas.screenHeight - windowHeight + 5) {
                                    enterScene(SCENE_MENU);
                                    menuState = 0;
                                    subScreenState = 0;
                                    selectedOption = 0;
                                    cursorY = windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                                            + (stageTextSprite.getTileHeight() << 1);
                                    menuReady = 1;
                                    Actor.clearTypeCounts();
                                    break;
                                }
                                // The second row declines: back to the pause menu, as the right soft key
                                // does.
                                selectedOption = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Shop. In state 0 keys 2 and 8 browse the three items with wrap. A confirm
                    // moves to state 1, and the second confirm tries the purchase and returns to
                    // state 0. typedChars resets on each change so the prompt types out again.
                    case 6:
                        if (GameCanvas.isKeyPressed(GameCanvas.getSoftKeyRight())) {
                            if (shopState == 0) {
                                exitTransition();
                                menuState = 1;
                                return;
                            }
                            if (shopState == 1) {
                                shopState = 0;
                                typedChars = 1;
                            }
                            break;
                        }
                        if (!GameCanvas.isKeyPressed(GameCanvas.getSoftKeyLeft())
                                && !GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5)) {
                            if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM2)) {
                                if (shopState == 0) {
                                    shopIndex = shopIndex <= 0 ? (byte) 2 : (byte) (shopIndex - 1);
                                    typedChars = 1;
                                }
                                break;
                            }
                            if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM8) && shopState == 0) {
                                shopIndex = shopIndex >= 2 ? (byte) 0 : (byte) (shopIndex + 1);
                                typedChars = 1;
                            }
                            break;
                        }
                        if (shopState == 0) {
                            shopState = 1;
                            typedChars = 1;
                            break;
                        }
                        if (shopState == 1) {
                            // Example: 27 coins with item 1 (cost 25) and 3 held gives 2 coins and
                            // 4 held. With 20 coins, or 9 already held, nothing changes.
                            if (coins >= costs[shopIndex] && Actor.itemCounts[shopIndex] < 9) {
                                coins -= costs[shopIndex];
                                Actor.itemCounts[shopIndex]++;
                            } else if (Actor.itemCounts[shopIndex] >= 9) {
                            }
                            typedChars = 1;
                            shopState = 0;
                        }
                        break;
                    // Tutorial keys act in phase 1. updateGame sets that phase once a tip after
                    // the first has finished typing.
                    case 7:
                        switch (tutorialPhase) {
                            case 1:
                                switch (tutorialStage) {
                                    case 1:
                                        // In stage 1, key 4 or 6 on tip 1 ends the stage. Phase 3
                                        // starts the end timer in updateGame.
                                        if (!GameCanvas.isKeyPressed(GameCanvas.KEY_NUM4)
                                                && !GameCanvas.isKeyPressed(GameCanvas.KEY_NUM6)) {
                                            return;
                                        }
                                        // For stage 1, control is enabled for this frame's input
                                        // on tip 1. On any other tip it is switched back off
                                        // before Actor.handleInput runs.
                                        Actor.controlEnabled = true;
                                        if (tipIndex == 1) {
                                            tutorialPhase = 3;
                                            break;
                                        }
                                        Actor.controlEnabled = false;
                                        break;
                                    case 2:
                                        // Stage 2 lets the player act while tip 1 is up. The stage
                                        // ends in updateGame once the score rises above 0.
                                        Actor.controlEnabled = tipIndex == 1;
                                        if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5)) {
                                        }
                                        break;
                                    case 3:
                                        // Stage 3 enables control on tips 1 and 2. updateGame
                                        // jumps to tip 2 once an item of type 1 is held.
                                        if (tipIndex == 2) {
                                            Actor.controlEnabled = true;
                                            break;
                                        }
                                        if (tipIndex == 1) {
                                            Actor.controlEnabled = true;
                                        }
                                        break;
                                    case 4:
                                        Actor.controlEnabled = true;
                                        // Stage 4 ends the tutorial on key 5 once the last tip is
                                        // up. changeLevel sets level 1 first, so the save stores
                                        // level 1.
                                        if (GameCanvas.isKeyPressed(GameCanvas.KEY_NUM5) && tipIndex == 2) {
                                            menuState = 0;
                                            changeLevel(1);
                                            saveRecord(RECORD_LEV);
                                            resetStageState();
                                            tipIndex = -1;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Actors read input after the menu handling, so a controlEnabled change made above
                // takes effect this same frame.
                Actor.handleInput();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the scene directly, without a loading pass. The loader calls it when loading ends, and
     * restartGame calls it to re-enter play. Counters, touch and keys are reset first so no input
     * or frame count carries into the new scene.
     */
    public static void switchScene(int newScene) {
        scene = (byte) newScene;

        // 清理瞬时字段，防止上个场景状态泄漏到新场景
        frameCount = 0;
        loadIndex = 0;
        // Clears GameCanvas.initialized, the hold flag that stops updateGame.
        clearTransient();
        resetTouch();
        GameCanvas.clearKeys();
        // Turns the action flag back on, which updateDisplay checks.
        GameCanvas.isDoActionEnable = true;
        transitioning = false;

        switch (newScene) {
            case SCENE_IDLE:
                // Intro timing starts here, and the canvas refreshes its size before the intro
                // draws.
                sceneStartTime = System.currentTimeMillis();
                canvas.updateSize();
                break;
            case SCENE_LOAD:
                // Any playing sound stops during loading, and updateMusic requests no music while
                // in this scene.
                SoundPlayer.stopCurrent();
                break;
            case SCENE_GAME:
                startGameScene();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a move to newScene through the loading scene. Leaving a different scene drops the 20
     * image slots and resets SoundPlayer.currentSound. Re-entering the menu or game scene keeps
     * the images and resets the world. Base image and step counts are then set, and SCENE_LOAD
     * begins.
     */
    public void enterScene(int newScene) {

        lastScene = scene;
        pendingScene = newScene;

        if (lastScene != newScene) {
            releaseImages(lastScene);
            SoundPlayer.currentSound = -1;
        } else if (lastScene != SCENE_MENU && lastScene != SCENE_GAME) {
            if (newScene == SCENE_MENU) {
                setLevelAndLoad(1);
            }
        } else {
            GameCanvas.resetWorld();
        }

        // Example: starting a game from the title first moves to SCENE_LOAD. The changeLevel call
        // then re-enters from scene 1, so resourceCount is 19 and loadTotal is 19 + 5 = 24.
        resourceCount = getSceneItemCount(newScene);
        loadTotal = computeLoadTotal(newScene, resourceCount);
        switchScene(SCENE_LOAD);

        transitioning = false;
        resetTouch();
    }

    /**
     * Example: scene 5 entered from scene 1 gives 19, while scene 5 from scene 5 gives 0 because
     * its images were kept. Scenes 0, 1, 3 and 4 and ids outside the table give 0.
     */
    private static int getSceneItemCount(int sceneId) {
        if (sceneId >= 0 && sceneId < RESOURCE_NAMES.length) {
            int count = RESOURCE_NAMES[sceneId].length;
            // 场景未变化时不重新加载基础资源
            if (sceneId == lastScene) {
                count = 0;
            }
            return count;
        }
        return 0;
    }

    /**
     * 计算场景的总加载项：基础资源 + 关卡/菜单场景的 5 个额外步骤。
     */
    private static int computeLoadTotal(int sceneId, int count) {
        // For the menu the five extra steps load nothing and advance the bar. For the game scene
        // they are the level steps of loadSceneResource. Example: the menu from the intro gives 1
        // + 5 = 6.
        frameOffset = 0;
        if (sceneId == SCENE_GAME || sceneId == SCENE_MENU) {
            frameOffset = 5;
        }
        return count + frameOffset;
    }

    private void drawLoadingScreen(Graphics g) {
        if (loadTotal <= 0) {
            return;
        }

        GameCanvas.fillScreen(g, 0xffffff);
        // The bar is three quarters of the screen wide, centred, and 15 pixels above the bottom.
        // Example: a 240 by 320 screen gives barW 180, loadingX 30 and loadingY 305.
        final int barW = GameCanvas.screenWidth * 3 >> 2;
        final int loadingX = GameCanvas.screenWidth - barW >> 1;
        final int loadingY = GameCanvas.screenHeight - 10 - 5;

        // The bar keeps drawing through the sprite steps, when loadIndex is already at or past
        // loadTotal.
        GameCanvas.drawBar(g, loadIndex, loadTotal, loadingX, loadingY, barW, 5, true);

        g.drawImage(vanclImage, 8, 18, Graphics.TOP | Graphics.LEFT);

        int curX = 20;

        g.setFont(GameCanvas.smallFont);
        g.setFont(GameCanvas.smallFont);

        g.setColor(0x0);
        // The text lines are placed at fixed y values from 40 to 280 with bottom anchors. A screen
        // shorter than 280 pixels cuts off the later lines.
        g.drawString("\u7231\u6d77\u6d0b\uff0c\u7231\u81ea\u7531\uff0c", (GameCanvas.screenWidth >> 1) + curX, 40,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("\u7231\u88f8\u6cf3\uff0c\u4e0d\u7231\u8db3\u7403\u3002", (GameCanvas.screenWidth >> 1) + curX, 70,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("\u4e0d\u662f\u4fdd\u7f57\uff0c\u4e0d\u662f\u795e\u517d\u3002", (GameCanvas.screenWidth >> 1) + curX,
                100, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("\u4e0d\u662f\u9884\u8a00\u5e1d\uff0c", (GameCanvas.screenWidth >> 1) + curX - 20, 130,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(0xff5500);
        g.drawString("\u6211\u662f", (GameCanvas.screenWidth >> 1) - 40, 160, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(0xff5500);
        g.drawString("\u7ae0\u9c7c\u54e5\u3002", (GameCanvas.screenWidth >> 1) + curX - 10, 160,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(0x0);
        g.drawString("\u6562\u548c\u84dd\u9cb8\u53eb\u677f\uff0c", GameCanvas.screenWidth >> 1, 180,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("\u80fd\u628a\u9ca8\u9c7c\u903c\u75af\u3002", (GameCanvas.screenWidth >> 1) + curX - 18, 200,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("\u6211\u53ea\u4ee3\u8868\u6211\u81ea\u5df1", GameCanvas.screenWidth >> 1, 250,
                Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(0xff5500);
        g.drawString("\u4e60\u6211\u7edd\u6280 \u5403\u559d\u4e0d\u6101", (GameCanvas.screenWidth >> 1) + curX - 10, 280,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Draws the end-of-level window over the mask. A passed level shows its banner, the score
     * label and the score digits. A failed level shows the fail banner, two option labels and the
     * arrow at cursorY - arrowOffset. Both set redrawNeeded for drawHud.
     */
    private void drawResultScreen(Graphics g) {

        drawBackground(g);
        if (isLevelComplete()) {
            stageTextSprite.drawTile(g, 1, GameCanvas.screenWidth >> 1,
                    windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2),
                    Graphics.BOTTOM | Graphics.HCENTER);
            labelSprite.drawTile(g, 3, (GameCanvas.screenWidth >> 1) - 60,
                    (GameCanvas.screenHeight >> 1) - 15, Graphics.TOP | Graphics.LEFT);
            // Digits go left to right at centre + 40 - digitsLeft * 10, so the last one lands at
            // +30, and the loop below adds zero tiles at +50 and +40. Example: score 42 draws 4 at
            // +20, 2 at +30 and zeros at +40 and +50.
            int digitsLeft = new StringBuffer().append(score).append("").toString().length();
            int digitIndex = 0;
            while (digitsLeft > 0) {
                yellowDigits.drawTile(g,
                        Integer.parseInt(new StringBuffer().append(score).append("").toString()
                                .substring(0 + digitIndex, 1 + digitIndex)),
                        (GameCanvas.screenWidth >> 1) + 40 - digitsLeft * 10,
                        (GameCanvas.screenHeight >> 1) - 15, Graphics.TOP | Graphics.LEFT);
                digitsLeft--;
                digitIndex++;
            }
            for (int curX = (GameCanvas.screenWidth >> 1) + 50; curX >= (GameCanvas.screenWidth >> 1) + 40;
                    curX -= 10) {
                yellowDigits.drawTile(g, 0, curX, (GameCanvas.screenHeight >> 1) - 15, Graphics.TOP | Graphics.LEFT);
            }
            redrawNeeded = true;
        } else {
            stageTextSprite.drawTile(g, 2, (GameCanvas.screenWidth >> 1) + 30,
                    windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2),
                    Graphics.BOTTOM | Graphics.HCENTER);
            labelSprite.drawTile(g, 4, (GameCanvas.screenWidth >> 1) - 40, (GameCanvas.screenHeight >> 1) - 15,
                    Graphics.TOP | Graphics.LEFT);
            labelSprite.drawTile(g, 5, (GameCanvas.screenWidth >> 1) - 40, (GameCanvas.screenHeight >> 1) + 15,
                    Graphics.TOP | Graphics.LEFT);
            arrowSprite.drawTile(g, 1, (GameCanvas.screenWidth >> 1) - 60, cursorY - arrowOffset,
                    Graphics.HCENTER | Graphics.VCENTER);
            redrawNeeded = true;
        }
    }

    /**
     * Picks rewardIndex from score over the level target, truncated to tenths. 10 to 13 give 0 to
     * 3, 14 to 16 give 4, 17 to 19 give 5, and 20 and above give 6. Below 10 the previous value
     * stays. Example: score 17 on target 15 is 11 tenths, so index 1 and 5 coins.
     */
    private void drawRewardScreen(Graphics g) {
        final float ratio = (float) score / levelTargets[level][0];
        System.out.println();
        switch ((int) (ratio * 10.0F)) {
            case 10:
                rewardIndex = 0;
                break;
            case 11:
                rewardIndex = 1;
                break;
            case 12:
                rewardIndex = 2;
                break;
            case 13:
                rewardIndex = 3;
                break;
            case 14:
                rewardIndex = 4;
                break;
            case 15:
                rewardIndex = 4;
                break;
            case 16:
                rewardIndex = 4;
                break;
            case 17:
                rewardIndex = 5;
                break;
            case 18:
                rewardIndex = 5;
                break;
            case 19:
                rewardIndex = 5;
                break;
            case 20:
                rewardIndex = 6;
                break;
            default:
                break;
        }

        if ((int) (ratio * 10.0F) > 20) {
            rewardIndex = 6;
        }
        drawBackground(g);

        int offset = 0;
        // On 240-pixel-wide screens the banner, rating and coin text all move up by 20 pixels.
        if (GameCanvas.screenWidth == 240) {
            offset = -20;
        }
        stageTextSprite.drawTile(g, 3, GameCanvas.screenWidth >> 1,
                windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2) + offset,
                Graphics.BOTTOM | Graphics.HCENTER);
        // The shift binds after the additions, so (windowHeight - screenHeight / 2 + tile height)
        // is doubled as a whole before offset is added.
        ratingSprite.drawTile(g, rewardIndex, GameCanvas.screenWidth >> 1,
                (windowHeight - (GameCanvas.screenHeight >> 1) + stageTextSprite.getTileHeight() << 1) + offset,
                Graphics.BOTTOM | Graphics.HCENTER);
        GameCanvas.resetClip(g);
        g.setColor(0xffffff);
        // Uses the same rewardIndex chosen above in this call, so the coin text and the rating
        // always agree.
        g.drawString("\u83b7\u5f97" + rewardCoins[rewardIndex] + "\u91d1\u5e01\u5956\u52b1",
                GameCanvas.screenWidth >> 1,
                (windowHeight - (GameCanvas.screenHeight >> 1) + stageTextSprite.getTileHeight() << 1) + 20 + offset,
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * 暂停菜单及其子页面。
     */
    private void drawPauseMenu(Graphics g) {

        // menuTop is the window's top edge. Rows 1 to 4 sit one startMenuSprite tile height apart
        // below it. Example: screen 320, window 200 and tile 30 give menuTop 60 and rows at 90,
        // 120, 150 and 180.
        drawBackground(g);
        final int menuTop = GameCanvas.screenHeight - windowHeight >> 1;

        if (selectedOption == 0) {
            drawRow++;
            startMenuSprite.drawTile(g, 1, (GameCanvas.screenWidth >> 1) + 20,
                    drawRow * startMenuSprite.tileHeight + menuTop, Graphics.HCENTER | Graphics.VCENTER);
            drawRow++;
            startMenuSprite.drawTile(g, 2, (GameCanvas.screenWidth >> 1) + 20,
                    drawRow * startMenuSprite.tileHeight + menuTop, Graphics.HCENTER | Graphics.VCENTER);
            drawRow++;
            startMenuSprite.drawTile(g, 3, (GameCanvas.screenWidth >> 1) + 20,
                    drawRow * startMenuSprite.tileHeight + menuTop, Graphics.HCENTER | Graphics.VCENTER);
            drawRow++;
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(backMenuImage, (GameCanvas.screenWidth >> 1) + 20,
                    drawRow * startMenuSprite.tileHeight + menuTop, Graphics.HCENTER | Graphics.VCENTER);
            // The arrow sits (menuCursor + 1) tile heights below menuTop, so cursor values 0 to 3
            // line up with rows 1 to 4. drawRow is then reset so the next frame counts rows from
            // zero.
            arrowSprite.drawTile(g, 1, (GameCanvas.screenWidth >> 1) - 50,
                    menuCursor * startMenuSprite.tileHeight + startMenuSprite.tileHeight + menuTop,
                    Graphics.HCENTER | Graphics.VCENTER);
            drawRow = 0;
        } else if (selectedAction == 2) {
            drawMusicToggle(g);
        } else if (selectedAction == 3) {
            drawHelpPanel(g);
        } else if (selectedAction == 6) {
            drawReturnPrompt(g);
        }
    }

    /**
     * 铺满遮罩并绘制居中窗口。
     */
    private void drawBackground(Graphics g) {
        // Tiles windowImages[0] every 10 pixels across the screen, so a 240 by 320 screen takes 24
        // by 32 tiles, then centres windowImages[1] on it.
        GameCanvas.resetClip(g);
        for (int x = 0; x < GameCanvas.screenWidth; x += 10) {
            for (int y = 0; y < GameCanvas.screenHeight; y += 10) {
                g.drawImage(windowImages[0], x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.drawImage(windowImages[1], GameCanvas.screenWidth - windowWidth >> 1,
                GameCanvas.screenHeight - windowHeight >> 1, Graphics.TOP | Graphics.LEFT);
        if (scene != SCENE_GAME) {
            return;
        }
        g.drawImage(vanclImage, (GameCanvas.screenWidth >> 1) + (windowWidth >> 1),
                (GameCanvas.screenHeight >> 1) + (windowHeight >> 1), Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void drawShopScreen(Graphics g) {

        drawBackground(g);
        g.setColor(0xffffff);
        g.setFont(GameCanvas.smallFont);

        shopSprite.drawTile(g, 4, (GameCanvas.screenWidth >> 1) - 45,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 7, Graphics.TOP | Graphics.HCENTER);
        shopSprite.drawTile(g, 5, (GameCanvas.screenWidth >> 1) - 9,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 7, Graphics.TOP | Graphics.HCENTER);
        // loadSprites builds yellowDigits earlier in the same game frame, so the return matters
        // only if this runs before that.
        if (yellowDigits == null) {
            return;
        }
        // Coin digits are right-aligned with the last one at centre + 50. Example: 135 coins draws
        // 1 at +30, 3 at +40 and 5 at +50.
        int len = new StringBuffer().append(coins).append("").toString().length();
        int index = 0;
        while (len > 0) {
            yellowDigits.drawTile(g,
                    Integer.parseInt(new StringBuffer().append(coins).append("").toString()
                            .substring(0 + index, 1 + index)),
                    (GameCanvas.screenWidth >> 1) + 60 - len * 10,
                    windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 7 + 3,
                    Graphics.TOP | Graphics.LEFT);
            len--;
            index++;
        }

        // 道具名称
        shopSprite.drawTile(g, 0, (GameCanvas.screenWidth >> 1) - 18,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight(),
                Graphics.TOP | Graphics.HCENTER);
        shopSprite.drawTile(g, 1, (GameCanvas.screenWidth >> 1) - 18,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight() + 20,
                Graphics.TOP | Graphics.HCENTER);
        shopSprite.drawTile(g, 2, (GameCanvas.screenWidth >> 1) - 18,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight() + 40,
                Graphics.TOP | Graphics.HCENTER);

        // 价格 30 / 25 / 20
        yellowDigits.drawTile(g, 3, (GameCanvas.screenWidth >> 1) + 15,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight() + 3,
                Graphics.TOP | Graphics.LEFT);
        yellowDigits.drawTile(g, 0, (GameCanvas.screenWidth >> 1) + 25,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight() + 3,
                Graphics.TOP | Graphics.LEFT);
        yellowDigits.drawTile(g, 2, (GameCanvas.screenWidth >> 1) + 15,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight() + 23,
                Graphics.TOP | Graphics.LEFT);
        yellowDigits.drawTile(g, 5, (GameCanvas.screenWidth >> 1) + 25,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight() + 23,
                Graphics.TOP | Graphics.LEFT);
        yellowDigits.drawTile(g, 2, (GameCanvas.screenWidth >> 1) + 15,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight() + 43,
                Graphics.TOP | Graphics.LEFT);
        yellowDigits.drawTile(g, 0, (GameCanvas.screenWidth >> 1) + 25,
                windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight() + 43,
                Graphics.TOP | Graphics.LEFT);

        // shopY holds the three row positions set at sprite step 5, so the arrow follows shopIndex
        // 0 to 2.
        arrowSprite.drawTile(g, 1, (GameCanvas.screenWidth >> 1) - 58, shopY[shopIndex],
                Graphics.TOP | Graphics.HCENTER);
        drawShopText(g);
    }

    /**
     * Shows one more character of the state's message on each call, up to its full length.
     * Example: a 9-character prompt shows 1, 2 and so on to 9 characters over nine frames, then
     * stays. Any browse or state change resets typedChars to 1.
     */
    private void drawShopText(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        int width = GameCanvas.screenWidth;
        if (shopState == 0) {
            g.drawSubstring(new StringBuffer().append(shopTexts[0]).append(shopNames[shopIndex]).toString(), 0,
                    typedChars, width >> 1,
                    windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight() + 63,
                    Graphics.TOP | Graphics.HCENTER);
            typedChars = typedChars >= shopTexts[0].length() + shopNames[shopIndex].length()
                    ? shopTexts[0].length() + shopNames[shopIndex].length() : typedChars + 1;
        } else if (shopState == 1) {
            // In the confirm state, the full-count message is chosen before the coin check,
            // matching the order of the purchase rule in handleKeyInput.
            if (Actor.itemCounts[shopIndex] >= 9) {
                g.drawSubstring(shopTexts[3], 0, typedChars, width >> 1,
                        windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5
                                + shopSprite.getTileHeight() + 63,
                        Graphics.TOP | Graphics.HCENTER);
                typedChars = typedChars >= shopTexts[3].length() ? shopTexts[3].length() : typedChars + 1;
                return;
            }
            if (coins >= costs[shopIndex]) {
                g.drawSubstring(new StringBuffer().append(shopTexts[1]).append(shopNames[shopIndex]).append("?")
                                .toString(), 0, typedChars, width >> 1,
                        windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5
                                + shopSprite.getTileHeight() + 63,
                        Graphics.TOP | Graphics.HCENTER);
                typedChars = typedChars >= shopTexts[1].length()
                        + new StringBuffer().append(shopNames[shopIndex]).append("?").toString().length()
                        ? shopTexts[1].length()
                        + new StringBuffer().append(shopNames[shopIndex]).append("?").toString().length()
                        : typedChars + 1;
                return;
            }
            // 金币不足
            g.drawSubstring(shopTexts[2], 0, typedChars, width >> 1,
                    windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5 + shopSprite.getTileHeight() + 63,
                    Graphics.TOP | Graphics.HCENTER);
            typedChars = typedChars >= shopTexts[2].length() ? shopTexts[2].length() : typedChars + 1;
            return;
        }
    }

    private void drawBottomButtons(Graphics g) {
        g.setClip(GameCanvas.screenWidth - 35, 16, GameCanvas.screenWidth + 25, GameCanvas.screenHeight);

        // While redrawNeeded is set both labels are skipped, and drawHud draws the left one itself
        // after this call. The left label is also left out while the help page is open.
        if (!redrawNeeded) {
            if (selectedOption != 3) {
                GameCanvas.drawImageAnchored(1, GameCanvas.screenHeight, 36,
                        exitMenuSprite.getTileHeight(), 141, 0, 36, exitMenuSprite.getImage(), g);
            }
            GameCanvas.drawImageAnchored(GameCanvas.screenWidth, GameCanvas.screenHeight, 36,
                    exitMenuSprite.getTileHeight(), 201, 0, 40, exitMenuSprite.getImage(), g);
        }

        if (selectedOption == selectedAction && selectedAction == 3) {
            return;
        }
    }

    /**
     * 「关于游戏」滚动文字。
     */
    private void drawCredits(Graphics g) {

        // creditScroll wraps once it passes the number of language strings times the character
        // height. It then restarts at minus 12 pixels per string, so the text scrolls in again
        // from below. Example: 20 strings of height 12 wrap after 240 to -240.
        creditScroll += scrollSpeed;
        if (creditScroll > texts.length * textLayout.getCharHeight()) {
            creditScroll = -texts.length * 12;
        }

        g.setFont(GameCanvas.smallFont);
        g.setColor(0xffffff);
        textLayout.setCharSpacing(1);
        g.setFont(GameCanvas.smallFont);
        textLayout.setColor(0xffffff);
        // The clip keeps the scrolling text inside the window, 10 pixels below its top and 26
        // pixels shorter.
        g.setClip(GameCanvas.screenWidth - windowWidth >> 1, (GameCanvas.screenHeight - windowHeight >> 1) + 10,
                windowWidth, windowHeight - 26);

        textLayout.drawWrapped(g, texts[IndexTables.about], (GameCanvas.screenWidth - windowWidth >> 1) + 20 - 8,
                windowHeight - (GameCanvas.screenHeight >> 1) + 5 - creditScroll, windowWidth - 40,
                windowHeight + 180, Graphics.TOP | Graphics.LEFT);

        GameCanvas.resetClip(g);

        GameCanvas.drawImageAnchored(GameCanvas.screenWidth, GameCanvas.screenHeight, 36,
                exitMenuSprite.getTileHeight(), 201, 0, 40, exitMenuSprite.getImage(), g);
    }

    /**
     * score is the value drawTimerHud last computed. level indexes levelTargets, whose 22 rows
     * cover levels 0 to 21.
     */
    public boolean isLevelComplete() {
        return score >= levelTargets[level][0];
    }

    private void drawStageIntro(Graphics g) {

        final byte oldLevel = level;
        // resetStageState runs on each intro frame, so the timer stays full and the catch counts
        // stay clear until play starts.
        resetStageState();
        drawBackground(g);

        if (oldLevel < 1) {
            tutorialSprite.drawTile(g, 0, (GameCanvas.screenWidth >> 1) - 16,
                    (GameCanvas.screenHeight - windowHeight >> 1) + tutorialSprite.tileHeight + 10,
                    Graphics.BOTTOM | Graphics.HCENTER);
            stageTextSprite.drawTileHalf(g, 1, (GameCanvas.screenWidth >> 1) + 39,
                    (GameCanvas.screenHeight - windowHeight >> 1) + tutorialSprite.tileHeight + 10,
                    Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            for (int i = 0; i < 2; i++) {
                stageTextSprite.drawTileHalf(g, i, (GameCanvas.screenWidth >> 1) - 30 + i * 90,
                        windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        // 关卡序号
        if (oldLevel >= 1 && oldLevel < 11) {
            // Levels 1 to 10 draw one tile, level - 1. Levels 11 to 20 draw a left tile (1 for
            // level 20, otherwise 9) and a right tile ((level - 1) % 10, or 9 for level 20).
            // Example: level 13 draws tiles 9 and 2, and level 21 draws tiles 1 and 0.
            levelDigits.drawTile(g, oldLevel - 1, (GameCanvas.screenWidth >> 1) + 7,
                    windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5,
                    Graphics.BOTTOM | Graphics.HCENTER);
        } else if (oldLevel > 10 && oldLevel <= 20) {
            levelDigits.drawTile(g, oldLevel == 20 ? 1 : 9, (GameCanvas.screenWidth >> 1) - 10,
                    windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5,
                    Graphics.BOTTOM | Graphics.HCENTER);
            levelDigits.drawTile(g, oldLevel % 10 != 0 ? (oldLevel - 1) % 10 : 9, (GameCanvas.screenWidth >> 1) + 20,
                    windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5,
                    Graphics.BOTTOM | Graphics.HCENTER);
        } else if (oldLevel > 20) {
            levelDigits.drawTile(g, 1, (GameCanvas.screenWidth >> 1) - 10,
                    windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5,
                    Graphics.BOTTOM | Graphics.HCENTER);
            levelDigits.drawTile(g, (oldLevel - 1) % 10, (GameCanvas.screenWidth >> 1) + 20,
                    windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (oldLevel >= 1) {
            GameCanvas.resetClip(g);
            labelSprite.drawTile(g, 0, (GameCanvas.screenWidth >> 1) - 20,
                    (GameCanvas.screenHeight >> 1) - 15, Graphics.BOTTOM | Graphics.HCENTER);
            labelSprite.drawTile(g, 2, (GameCanvas.screenWidth >> 1) - 20,
                    (GameCanvas.screenHeight >> 1) + 15, Graphics.BOTTOM | Graphics.HCENTER);

            // 目标分数
            int digitsLeft = new StringBuffer().append(levelTargets[level][0]).append("").toString().length();
            // The target digits end at +20, and the loop below adds zero tiles at +40 and +30.
            // Example: target 15 draws 1 at +10 and 5 at +20.
            int digitIndex = 0;
            while (digitsLeft > 0) {
                redDigits.drawTile(g,
                        Integer.parseInt(new StringBuffer().append(levelTargets[level][0]).append("").toString()
                                .substring(0 + digitIndex, 1 + digitIndex)),
                        (GameCanvas.screenWidth >> 1) + 30 - digitsLeft * 10,
                        (GameCanvas.screenHeight >> 1) - 15, Graphics.BOTTOM | Graphics.HCENTER);
                digitsLeft--;
                digitIndex++;
            }
            for (int curX = (GameCanvas.screenWidth >> 1) + 40; curX >= (GameCanvas.screenWidth >> 1) + 30;
                    curX -= 10) {
                redDigits.drawTile(g, 0, curX, (GameCanvas.screenHeight >> 1) - 15,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }

            // 时间限制
            int timeCounts = new StringBuffer().append(levelTargets[level][1]).append("").toString().length();
            // The time limit is drawn as its plain digits. Example: 60 seconds draws 6 at +20 and
            // 0 at +30.
            int timeIndex = 0;
            while (timeCounts > 0) {
                yellowDigits.drawTile(g,
                        Integer.parseInt(new StringBuffer().append(levelTargets[level][1]).append("").toString()
                                .substring(0 + timeIndex, 1 + timeIndex)),
                        (GameCanvas.screenWidth >> 1) + 40 - timeCounts * 10,
                        (GameCanvas.screenHeight >> 1) + 15, Graphics.BOTTOM | Graphics.HCENTER);
                timeCounts--;
                timeIndex++;
            }
            redrawNeeded = true;
        } else {
            GameCanvas.resetClip(g);
            g.setColor(0xffffff);
            g.setFont(GameCanvas.smallFont);
            int top = tutorialSprite.tileHeight;
            // On level 0 the three intro lines type out together, each showing one more character
            // per frame until it is complete.
            g.drawSubstring(INTRO_TEXTS[0][0], 0, introTypedChars[0], (GameCanvas.screenWidth - windowWidth >> 1) + 15,
                    (GameCanvas.screenHeight - windowHeight >> 1) + top + 15, Graphics.TOP | Graphics.LEFT);
            introTypedChars[0] = introTypedChars[0] >= INTRO_TEXTS[0][0].length()
                    ? INTRO_TEXTS[0][0].length() : introTypedChars[0] + 1;
            g.drawSubstring(INTRO_TEXTS[0][1], 0, introTypedChars[1], (GameCanvas.screenWidth - windowWidth >> 1) + 15,
                    (GameCanvas.screenHeight - windowHeight >> 1) + top + 35, Graphics.TOP | Graphics.LEFT);
            introTypedChars[1] = introTypedChars[1] >= INTRO_TEXTS[0][1].length()
                    ? INTRO_TEXTS[0][1].length() : introTypedChars[1] + 1;
            g.drawSubstring(INTRO_TEXTS[0][2], 0, introTypedChars[2], (GameCanvas.screenWidth - windowWidth >> 1) + 15,
                    (GameCanvas.screenHeight - windowHeight >> 1) + top + 55, Graphics.TOP | Graphics.LEFT);
            introTypedChars[2] = introTypedChars[2] >= INTRO_TEXTS[0][2].length()
                    ? INTRO_TEXTS[0][2].length() : introTypedChars[2] + 1;
        }
    }

    /**
     * 教学提示文字（逐字显示）。
     */
    private void drawTutorialTip(Graphics g) {
        textLayout.setCharSpacing(2);
        textLayout.setColor(0xffffff);
        GameCanvas.resetClip(g);
        switch (tutorialStage) {
            case 1:
                // The tip comes from this stage's IndexTables entry at tipIndex, with -1 read as
                // 0. textDone reports when the whole tip is shown, and updateGame uses it to leave
                // phase 0.
                textDone = textLayout.drawTyping(g, texts[IndexTables.stage1Tips[tipIndex < 0 ? 0 : tipIndex]], 1, 10,
                        (GameCanvas.screenHeight >> 1) - 60, GameCanvas.screenWidth - 40, 200,
                        Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                textDone = textLayout.drawTyping(g, texts[IndexTables.stage2Tips[tipIndex < 0 ? 0 : tipIndex]], 1, 10,
                        (GameCanvas.screenHeight >> 1) - 60, GameCanvas.screenWidth - 40, 200,
                        Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                // Stage 3 and 4 tips can be hidden through hideTip, which updateGame sets while
                // Actor.powerMode is 2.
                if (!hideTip) {
                    textDone = textLayout.drawTyping(g, texts[IndexTables.stage3Tips[tipIndex < 0 ? 0 : tipIndex]], 1,
                            10, (GameCanvas.screenHeight >> 1) - 60, GameCanvas.screenWidth - 40, 200,
                            Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                if (!hideTip) {
                    textDone = textLayout.drawTyping(g, texts[IndexTables.stage4Tips[tipIndex < 0 ? 0 : tipIndex]], 1,
                            10, (GameCanvas.screenHeight >> 1) - 60, GameCanvas.screenWidth - 40, 200,
                            Graphics.TOP | Graphics.LEFT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 底栏：软键、道具数量。
     */
    private void drawHud(Graphics g) {
        // Clips to the height of the bottom bar image images[7] and draws the bar.
        g.setClip(0, GameCanvas.screenHeight - images[7].getHeight(), GameCanvas.screenWidth,
                images[7].getHeight());
        g.drawImage(images[7], 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // In states 1, 5, 7 and others the two labels and the images[9] corners are drawn. The
        // shop and pause menu draw the soft keys instead. States 0, 2 and 3 draw them on level 0
        // and draw neither above it.
        if (menuState != 6 && menuState != 4 && menuState != 0 && menuState != 2 && menuState != 3) {
            labelSprite.drawTile(g, 0, 5, 5, Graphics.TOP | Graphics.LEFT);
            labelSprite.drawTile(g, 1, 5, 25, Graphics.TOP | Graphics.LEFT);
            if (level >= 1) {
                g.setClip(2, GameCanvas.screenHeight - 25, 38, 20);
                g.drawImage(images[9], 2, GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
            }
            g.setClip(GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 25, 38, 20);
            g.drawImage(images[9], GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 5,
                    Graphics.BOTTOM | Graphics.RIGHT);
        } else if (menuState == 6 || menuState == 4 || level <= 0) {
            drawBottomButtons(g);
        }
        g.setClip(5, 0, GameCanvas.screenWidth, GameCanvas.screenHeight + 5);
        g.drawImage(images[8], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight + 5,
                Graphics.BOTTOM | Graphics.HCENTER);
        GameCanvas.resetClip(g);
        // Item counts are drawn at one third of images[8] apart. Example: a 90-wide bar on a 240
        // screen places them at 95, 125 and 155. redDigits has tiles 0 to 9, matching the shop's
        // cap of 9.
        for (int i = 0; i <= 2; i++) {
            redDigits.drawTile(g, Actor.itemCounts[i],
                    (GameCanvas.screenWidth >> 1) - images[8].getWidth() / 2 + images[8].getWidth() / 3
                            + images[8].getWidth() / 3 * i - 10,
                    GameCanvas.screenHeight - redDigits.tileHeight, Graphics.TOP | Graphics.LEFT);
        }
        // The left soft-key label that drawBottomButtons skipped while redrawNeeded was set is
        // drawn here, once.
        if (redrawNeeded) {
            redrawNeeded = false;
            g.setClip(GameCanvas.screenWidth - 35, 16, GameCanvas.screenWidth + 25, GameCanvas.screenHeight);
            GameCanvas.drawImageAnchored(1, GameCanvas.screenHeight, 36,
                    exitMenuSprite.getTileHeight(), 141, 0, 36, exitMenuSprite.getImage(), g);
        }
        // These are derived from images[8] after it has been drawn.
        digitWidth = images[8].getWidth() / 3;
        digitHeight = images[8].getHeight();
    }

    private void drawTitleScreen(Graphics g) {
        drawTitleBackground(g);
        // The prompt shows while blinkTimer is 1 to 8. On 9 it resets to 0 and draws nothing, so
        // the text shows for 8 of every 9 frames.
        blinkTimer++;

        g.setFont(GameCanvas.smallFont);
        if (blinkTimer <= 8) {
            g.drawString("\u8bf7\u6309\u4efb\u610f\u952e\u5f00\u59cb\u6e38\u620f", GameCanvas.screenWidth >> 1,
                    (GameCanvas.screenHeight >> 2) * 3, Graphics.TOP | Graphics.HCENTER);
        } else {
            blinkTimer = 0;
        }
    }

    //画背景
    private void drawTitleBackground(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // images[0] is the title image, the single base image listed for the menu scene.
        g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(GameCanvas.smallFont);
        g.setColor(0xffffff);

        // The press-any-key state shows the title image without the menu buttons.
        if (menuState == 5) {
            return;
        }
        drawMenuButtons(g);
    }

    private void drawMenuButtons(Graphics g) {
        // The button tile is mainMenuCursor, so the sheet's seven tiles match entries 0 to 6. The
        // two arrow tiles sit 72 pixels either side of it.
        startMenuSprite.drawTile(g, mainMenuCursor, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 2) * 3,
                Graphics.HCENTER | Graphics.VCENTER);
        arrowSprite.drawTile(g, 0, (GameCanvas.screenWidth >> 1) - 72, (GameCanvas.screenHeight >> 2) * 3,
                Graphics.HCENTER | Graphics.VCENTER);
        arrowSprite.drawTile(g, 1, (GameCanvas.screenWidth >> 1) + 72, (GameCanvas.screenHeight >> 2) * 3,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * 主菜单子页面。
     */
    private void drawSubScreen(Graphics g) {
        System.out.println(new StringBuffer().append("imgWindowHerght").append(windowHeight).toString());
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        drawBackground(g);
        // Cursor 1 (continue) has no page because it loads the game directly.
        switch (mainMenuCursor) {
            case 0:
                drawNewGamePrompt(g);
                break;
            case 2:
                drawMusicToggle(g);
                break;
            case 3:
                drawHelpPanel(g);
                break;
            case 4:
                drawCredits(g);
                break;
            case 5:
                drawMoreGamesPrompt(g);
                break;
            case 6:
                drawExitScreen(g);
                break;
            case 7:
                drawMoreGamesScreen(g);
                break;
            default:
                break;
        }
    }

    private void drawNewGamePrompt(Graphics g) {
        textLayout.setCharSpacing(1);
        textLayout.setColor(0xffffff);
        GameCanvas.resetClip(g);
        // Wrap width is the window less one character width and 20 pixels.
        textLayout.drawWrapped(g, texts[IndexTables.newGamePrompt], (GameCanvas.screenWidth - windowWidth >> 1) + 10,
                windowHeight - (GameCanvas.screenHeight >> 1) + 5, windowWidth - (fontWidth + 20), windowHeight,
                Graphics.TOP | Graphics.LEFT);
        drawBottomButtons(g);
    }

    private void drawMoreGamesPrompt(Graphics g) {
        textLayout.setColor(0x0fffffff);
        int maxWidth = windowWidth - (fontWidth + 10);
        textLayout.drawWrapped(g, texts[IndexTables.moreGamesPrompt], (GameCanvas.screenWidth - windowWidth >> 1) + 8,
                (GameCanvas.screenHeight >> 1) - 20, maxWidth, windowHeight + 2, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xffffff);
        GameCanvas.resetClip(g);
        // Two one-character labels sit at the bottom-left and bottom-right corners.
        g.drawString("\u662f", 10, GameCanvas.screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u5426", GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20,
                Graphics.TOP | Graphics.LEFT);
    }

    private void drawMoreGamesScreen(Graphics g) {
        // 第一帧只加载图片
        if (exitImage == null) {
            try {
                // A failed load leaves exitImage null, so the next frame tries again.
                exitImage = Image.createImage("/exit.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(exitImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                Graphics.HCENTER | Graphics.VCENTER);
        textLayout.setColor(0x0fffffff);
        textLayout.drawWrapped(g,
                "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f \n \u5c3d\u5728\u6e38\u620f\u9891\u9053 \n wap.moregames.example",
                10, 10, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20,
                Graphics.HCENTER | Graphics.VCENTER);
        g.drawString("\u662f", 10, GameCanvas.screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u5426", GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20,
                Graphics.TOP | Graphics.LEFT);
    }

    private void drawHelpPanel(Graphics g) {
        textLayout.setColor(0xffffff);
        GameCanvas.resetClip(g);
        textLayout.drawWrapped(g, texts[IndexTables.help], (GameCanvas.screenWidth - windowWidth >> 1) + 20 - 8,
                (GameCanvas.screenHeight - windowHeight >> 1) + 7, windowWidth - 40, windowHeight + 2,
                Graphics.TOP | Graphics.LEFT);

        // The right label is drawn from the title menu. In the pause menu drawHud supplies the
        // soft keys.
        if (scene == SCENE_MENU) {
            GameCanvas.drawImageAnchored(GameCanvas.screenWidth, GameCanvas.screenHeight, 36,
                    exitMenuSprite.getTileHeight(), 201, 0, 40, exitMenuSprite.getImage(), g);
        }
    }

    private void drawMusicToggle(Graphics g) {
        // Both scenes draw the same content: the current musicOn text and the two soft-key labels.
        // A flip by confirm therefore shows on the next frame.
        if (scene == SCENE_GAME) {
            resetClip(g);
            GameCanvas.drawText(musicOn ? "\u97f3\u4e50\uff1a\u5f00" : "\u97f3\u4e50\uff1a\u5173", g,
                    GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 0xffffff, 0,
                    Graphics.TOP | Graphics.HCENTER);
            GameCanvas.drawImageAnchored(1, GameCanvas.screenHeight, 36, exitMenuSprite.getTileHeight(), 141, 0, 36,
                    exitMenuSprite.getImage(), g);
            GameCanvas.drawImageAnchored(GameCanvas.screenWidth, GameCanvas.screenHeight, 36,
                    exitMenuSprite.getTileHeight(), 201, 0, 40, exitMenuSprite.getImage(), g);
        } else {
            resetClip(g);
            GameCanvas.drawText(musicOn ? "\u97f3\u4e50\uff1a\u5f00" : "\u97f3\u4e50\uff1a\u5173", g,
                    GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 0xffffff, 0,
                    Graphics.TOP | Graphics.HCENTER);
            GameCanvas.drawImageAnchored(1, GameCanvas.screenHeight, 36, exitMenuSprite.getTileHeight(), 141, 0, 36,
                    exitMenuSprite.getImage(), g);
            GameCanvas.drawImageAnchored(GameCanvas.screenWidth, GameCanvas.screenHeight, 36,
                    exitMenuSprite.getTileHeight(), 201, 0, 40, exitMenuSprite.getImage(), g);
        }
    }

    /**
     * 逐字绘制文字，超过右边界或遇到换行时换行（行高 14）。
     */
    public static void drawWrappedText(Graphics g, String text, int x, int y, int right, int bottom) {
        g.setColor(0xffffff);
        // Draws one character at a time in the small proportional font, moving down 14 pixels per
        // line. xCur advances by the character's width before drawing. Example: from x 15 with
        // 12-pixel characters, the first is drawn at 27. A line breaks once that position passes
        // right.
        int xCur = x;
        int yCur = y;
        for (int i = 0; i < text.length(); i++) {
            xCur += Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
                    .stringWidth(String.valueOf(text.charAt(i)));
            if (text.charAt(i) == '\n') {
                yCur += 14;
                xCur = x;
                i++;
            } else {
                if (xCur > right) {
                    xCur = x;
                    yCur += 14;
                }
                g.drawString(new StringBuffer().append(text.charAt(i)).append("").toString(), xCur, yCur,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawExitScreen(Graphics g) {
        GameCanvas.drawImageAnchored(1, GameCanvas.screenHeight, 36, exitMenuSprite.getTileHeight(), 141, 0,
                36, exitMenuSprite.getImage(), g);
        GameCanvas.drawImageAnchored(GameCanvas.screenWidth, GameCanvas.screenHeight, 36,
                exitMenuSprite.getTileHeight(), 201, 0, 40, exitMenuSprite.getImage(), g);
        // Draws exitMenuSprite tile 0 centred. The soft keys are drawn again through
        // drawBottomButtons in the title scene.
        exitMenuSprite.drawTile(g, 0, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                Graphics.HCENTER | Graphics.VCENTER);
        if (scene != SCENE_MENU) {
            return;
        }
        drawBottomButtons(g);
    }

    private void drawReturnPrompt(Graphics g) {
        drawWrappedText(g, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 15, GameCanvas.screenHeight >> 1,
                GameCanvas.screenWidth - 10, GameCanvas.screenHeight >> 1);
    }

    private void resetStageState() {
        // Refills the timer from the level's limit and clears the last catch, the blink counter
        // and Actor.typeCounts, which score is built from. Actor states are reset when lastScene
        // is the game scene.
        timeRemaining = levelTargets[level][1];
        Actor.lastCaughtType = -1;
        blinkCounter = 0;
        if (lastScene == SCENE_GAME) {
            Actor.leadActor.setState(0, false);
            Actor.ballActor.setState(0, false);
        }
        for (int i = 0; i < Actor.typeCounts.length; i++) {
            Actor.typeCounts[i] = 0;
        }
    }

    private boolean hasTimeLeft() {
        return timeRemaining > 0;
    }

    /**
     * 目标分数、当前分数和剩余时间。
     */
    private void drawTimerHud(Graphics g) {
        // 剩余 10 秒以内时数字闪烁
        if (timeRemaining <= 10) {
            // blinkCounter cycles 0 to 20, and the alternate digits show while it is below 10. In
            // the last ten seconds the digits therefore swap about every 10 frames.
            blinkCounter = blinkCounter < 20 ? blinkCounter + 1 : 0;
            timerDigitsCurrent = blinkCounter < 10 ? timerDigitsAlt : timerDigits;
        } else {
            timerDigitsCurrent = timerDigits;
        }

        // 目标分数
        int pad = 4 - new StringBuffer().append(levelTargets[level][0]).append("").toString().length();
        // The target is padded with leading zero tiles from x 40, then followed by zero tiles at
        // 80 and 90. Example: target 15 draws zeros at 40 and 50, 1 at 60 and 5 at 70.
        int padIndex = 0;
        while (pad > 0) {
            redDigits.drawTile(g, 0, padIndex * 10 + 40, 8, Graphics.TOP | Graphics.LEFT);
            pad--;
            padIndex++;
        }
        int length = new StringBuffer().append(levelTargets[level][0]).append("").toString().length();
        int index = 0;
        while (length > 0) {
            redDigits.drawTile(g,
                    Integer.parseInt(new StringBuffer().append(levelTargets[level][0]).append("").toString()
                            .substring(0 + index, 1 + index)), 80 - length * 10, 8, Graphics.TOP | Graphics.LEFT);
            length--;
            index++;
        }
        for (int x = 90; x >= 80; x -= 10) {
            redDigits.drawTile(g, 0, x, 8, Graphics.TOP | Graphics.LEFT);
        }

        // 当前分数
        score = Actor.typeCounts[0] * scoreValues[0] + Actor.typeCounts[1] * scoreValues[1]
                + Actor.typeCounts[2] * scoreValues[2] + Actor.typeCounts[3] * scoreValues[3]
                + Actor.typeCounts[4] * scoreValues[4] + Actor.typeCounts[5] * scoreValues[5]
                + Actor.typeCounts[6] * scoreValues[6];
        // score is recomputed above from the catch counts of types 0 to 6. Example: 2 of type 0
        // and 1 of type 6 give 2 * 5 + 8 = 18. A score of 0 shows six zero tiles from x 40 to 90.
        if (score == 0) {
            for (int i = 0; i < 6; i++) {
                yellowDigits.drawTile(g, 0, i * 10 + 40, 28, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            int scorePad = 4 - new StringBuffer().append(score).append("").toString().length();
            int scorePadIndex = 0;
            while (scorePad > 0) {
                yellowDigits.drawTile(g, 0, scorePadIndex * 10 + 40, 28, Graphics.TOP | Graphics.LEFT);
                scorePad--;
                scorePadIndex++;
            }
            int scoreLength = new StringBuffer().append(score).append("").toString().length();
            int scoreIndex = 0;
            while (scoreLength > 0) {
                yellowDigits.drawTile(g,
                        Integer.parseInt(new StringBuffer().append(score).append("").toString()
                                .substring(0 + scoreIndex, 1 + scoreIndex)),
                        80 - scoreLength * 10, 28, Graphics.TOP | Graphics.LEFT);
                scoreLength--;
                scoreIndex++;
            }
            for (int x = 90; x >= 80; x -= 10) {
                yellowDigits.drawTile(g, 0, x, 28, Graphics.TOP | Graphics.LEFT);
            }
        }

        // 分钟
        if (timeRemaining < 60) {
            // Minutes take one tile: 0 under a minute, otherwise the first digit of timeRemaining
            // / 60. Example: 125 seconds gives 2 minutes.
            timerDigitsCurrent.drawTile(g, 0, GameCanvas.screenWidth - 40 - 2, 10, Graphics.TOP | Graphics.RIGHT);
        } else {
            timerDigitsCurrent.drawTile(g,
                    Integer.parseInt(new StringBuffer().append(timeRemaining / 60).append("").toString()
                            .substring(0, 1)),
                    GameCanvas.screenWidth - 40 - 2, 10, Graphics.TOP | Graphics.RIGHT);
        }

        // 冒号
        timerDigitsCurrent.drawTile(g, 10, GameCanvas.screenWidth - 40 + 4, 10, Graphics.TOP | Graphics.RIGHT);

        // 秒
        if (timeRemaining % 60 < 10) {
            // Seconds below 10 draw a zero tile and then the value itself as the tile index.
            // Example: 125 seconds shows 0 and 5.
            timerDigitsCurrent.drawTile(g, 0, GameCanvas.screenWidth - 40 + 16, 10, Graphics.TOP | Graphics.RIGHT);
            timerDigitsCurrent.drawTile(g, timeRemaining % 60, GameCanvas.screenWidth - 40 + 26, 10,
                    Graphics.TOP | Graphics.RIGHT);
        } else {
            // Two-digit seconds draw their digits at +16 and +26 from screenWidth - 40. Example:
            // 83 seconds shows 1, the separator, then 2 and 3.
            int x = GameCanvas.screenWidth - 40 + 16;
            int secondIndex = 0;
            while (x <= GameCanvas.screenWidth - 40 + 26) {
                timerDigitsCurrent.drawTile(g,
                        Integer.parseInt(new StringBuffer().append(timeRemaining % 60).append("").toString()
                                .substring(0 + secondIndex, 1 + secondIndex)),
                        x, 10, Graphics.TOP | Graphics.RIGHT);
                x += 10;
                secondIndex++;
            }
        }
        drawFloatingScore(g);

        // 教学中提示未结束时不计时
        if (tutorialStage < 4 && menuState == 7) {
            return;
        }
        // The timer is also held on stage 4's last tip, which waits for key 5.
        if (tutorialStage == 4 && tipIndex == 2) {
            return;
        }

        // One tick per HUD frame, so the time shown depends on the frame rate.
        tickTimer();
    }

    private void tickTimer() {
        timeTickCounter++;
        // One second is taken every 12 calls, and time stops at 0. While Actor.powerMode is 3 the
        // counter keeps growing, so the first call after that state ends takes a second at once.
        if (Actor.powerMode != 3 && timeTickCounter >= 12) {
            timeRemaining = timeRemaining <= 0 ? 0 : timeRemaining - 1;
            timeTickCounter = 0;
        }
    }

    private void drawFloatingScore(Graphics g) {
        // Types 7 to 14 score 0, so a catch of those types shows nothing.
        floatingScore = (byte) (Actor.lastCaughtType > -1 ? scoreValues[Actor.lastCaughtType] : 0);
        if (Actor.lastSwing == 0) {
            floatX = GameCanvas.screenWidth >> 1;
            floatY = (GameCanvas.screenHeight >> 1) + 50;
        } else if (Actor.lastSwing < 0) {
            floatX = (GameCanvas.screenWidth >> 1) - 30;
            floatY = (GameCanvas.screenHeight >> 1) + 80;
        } else if (Actor.lastSwing > 0) {
            floatX = (GameCanvas.screenWidth >> 1) + 30;
            floatY = (GameCanvas.screenHeight >> 1) + 80;
        }
        // The tile equals the points, followed by two zero tiles. Example: type 6 shows tiles 8, 0
        // and 0. After 20 frames the catch is cleared and the display ends.
        if (floatingScore > 0) {
            floatTimer++;
            if (floatTimer >= 20) {
                Actor.lastCaughtType = -1;
                floatTimer = 0;
                return;
            }
            yellowDigits.drawTile(g, floatingScore, floatX, floatY, Graphics.TOP | Graphics.LEFT);
            yellowDigits.drawTile(g, 0, floatX + 10, floatY, Graphics.TOP | Graphics.LEFT);
            yellowDigits.drawTile(g, 0, floatX + 20, floatY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 创建关卡图块并绘制天空、海面、海底和云。
     */
    private void loadSprites(Graphics g) {
        // Builds the game tile sheets on the first game frame from the base images, whose order
        // follows RESOURCE_NAMES for scene 5. Slots 0 to 2 are skies, 3 is sea, 4 is the sea
        // floor, 5 and 6 are clouds, and 10 to 18 are the text and digit sheets.
        if (timerDigits == null) {
            timerDigits = new TileSheet(images[12], 11, 1);
        }
        if (timerDigitsAlt == null) {
            timerDigitsAlt = new TileSheet(images[13], 11, 1);
        }
        if (stageTextSprite == null) {
            stageTextSprite = new TileSheet(images[16], 4, 1);
            // cursorY is first placed on the result screen's first row once windowHeight and the
            // tile height are both known.
            cursorY = windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                    + (stageTextSprite.getTileHeight() << 1);
        }
        if (levelDigits == null) {
            levelDigits = new TileSheet(images[15], 10, 1);
        }
        if (ratingSprite == null) {
            ratingSprite = new TileSheet(images[17], 7, 1);
        }
        if (labelSprite == null) {
            labelSprite = new TileSheet(images[14], 6, 1);
        }
        if (yellowDigits == null) {
            yellowDigits = new TileSheet(images[11], 10, 1);
        }
        if (redDigits == null) {
            redDigits = new TileSheet(images[10], 10, 1);
        }
        if (tutorialSprite == null) {
            tutorialSprite = new TileSheet(images[18], 1, 1);
        }

        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (images[3] != null) {
            // The sea starts at the height of images[0] whichever sky is drawn, and is repeated
            // across the screen width.
            for (int i = 0; i <= GameCanvas.screenWidth; i += images[3].getWidth()) {
                g.drawImage(images[3], i, images[0].getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (images[0] != null) {
            // backgroundIndex is 0 to 2, set from the level in updateGame.
            for (int i = 0; i <= GameCanvas.screenWidth; i += images[backgroundIndex].getWidth()) {
                g.drawImage(images[backgroundIndex], i, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (images[4] != null) {
            GameCanvas.resetClip(g);
            // The sea floor is anchored to the screen bottom, and the two clouds are
            // bottom-anchored near the top at fixed x positions.
            g.drawImage(images[4], 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (images[5] != null && images[6] != null) {
            g.drawImage(images[5], GameCanvas.screenWidth >> 2, 13, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(images[6], GameCanvas.screenWidth >> 1, 20, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * 按步骤加载菜单与商店的图块，每次调用一步。
     */
    private void loadSceneSprites(int step) {
        try {
            switch (step) {
                case 1:
                    // Steps 1, 3, 4 and 5 act. Step 5 uses windowHeight from step 1 and shopSprite
                    // from step 4, so the steps run in increasing order. Step 1 also loads the
                    // music track.
                    if (startMenuSprite == null) {
                        startMenuSprite = new TileSheet("/WZ_kaishicaidan.png", 7, 1);
                    }
                    if (arrowSprite == null) {
                        arrowSprite = new TileSheet("/fengmian_fangxiangbiao.png", 2, 1);
                    }
                    if (windowImages == null) {
                        windowImages = new Image[3];
                        windowImages[0] = Image.createImage("/chuangkouzhezhao.png");
                        windowImages[1] = Image.createImage("/chuangkouzhezhao-2.png");
                        windowHeight = windowImages[1].getHeight();
                        windowWidth = windowImages[1].getWidth();
                        SoundPlayer.loadSound("m0.mid");
                    }
                    break;
                case 3:
                    if (exitMenuSprite == null) {
                        exitMenuSprite = new TileSheet("/WZ_tuichuxuanxiang.png", 2, 1);
                    }
                    if (exitMenuSprite2 == null) {
                        exitMenuSprite2 = new TileSheet("/WZ_tuichuxuanxiang2.png", 3, 1);
                    }
                    // Refreshed on each step 3, even when the sheet already exists.
                    exitOptionHeight = exitMenuSprite2.getTileHeight();
                    if (backMenuImage == null) {
                        backMenuImage = Image.createImage("/BackMune.png");
                    }
                    break;
                case 4:
                    if (smallDigitSprite == null) {
                        smallDigitSprite = new TileSheet("/WZ_xiaoshuzi.png", 11, 1);
                    }
                    if (shopSprite == null) {
                        shopSprite = new TileSheet("/WZ_shop.png", 6, 1);
                    }
                    break;
                case 5:
                    // Sets the first pause confirm row and the three shop row positions, each 20
                    // pixels apart.
                    cursorPos = GameCanvas.screenHeight - windowHeight + 5;
                    shopY[0] = windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5
                            + shopSprite.getTileHeight() + 3;
                    shopY[1] = windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5
                            + shopSprite.getTileHeight() + 23;
                    shopY[2] = windowHeight - (GameCanvas.screenHeight >> 1) + windowHeight / 5
                            + shopSprite.getTileHeight() + 43;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The language pack loads on whichever step runs first while texts is null.
        if (texts == null) {
            texts = loader.readStrings("/txt.lang");
        }
    }

    /**
     * 每帧加载一个资源；全部完成后进入目标场景。
     */
    private void loadNextImage() {

        // Loaded before anything else so drawLoadingScreen has it on the first loading frame.
        if (vanclImage == null) {
            try {
                vanclImage = Image.createImage("/vancl.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Base images load one per frame, images[i] from RESOURCE_NAMES[pendingScene][i]. Next
        // come the level steps, which run for the game scene.
        if (loadIndex < resourceCount) {
            images[loadIndex] = GameCanvas.makeImage(RESOURCE_NAMES[pendingScene][loadIndex]);
            imgWidth[loadIndex] = (short) images[loadIndex].getWidth();
            imgHeight[loadIndex] = (short) images[loadIndex].getHeight();
        } else if (loadIndex < loadTotal && pendingScene == SCENE_GAME) {
            // 基础资源完成后加载关卡数据
            loadSceneResource(level, loadIndex - resourceCount);
        }

        // After loadTotal, one sprite step runs per frame up to step 6, and the frame after that
        // switches scene. loadStep is incremented after its reset, so later loads start at step 1.
        // Example: the menu from the intro takes frames 0 to 5, steps 0 to 6, then the switch.
        if (loadIndex >= loadTotal) {
            if (pendingScene != SCENE_IDLE) {
                if (loadStep <= 6) {
                    loadSceneSprites(loadStep);
                } else {
                    // The switch happens here, which clears loadIndex and frameCount. The
                    // increment below then leaves loadIndex at 1.
                    switchScene(pendingScene);
                    loadStep = 0;
                }
                loadStep++;
            } else {
                switchScene(pendingScene);
            }
        }
        loadIndex++;
    }

    private void releaseImages(int sceneId) {
        switch (sceneId) {
            default:
                // Drops all 20 image slots whatever the scene id, then collects garbage with a 500
                // ms pause. Tile sheets and window images stay loaded.
                for (int i = 0; i < 20; i++) {
                    images[i] = null;
                }
                pauseAndCollect(500);
                return;
        }
    }

    /**
     * 加载存档和公共资源。
     */
    public static void loadGameData() {
        // Called once the intro ends, right after enterScene starts the menu load.
        if (soundSetSprite == null) {
            soundSetSprite = new TileSheet("/WZ_shengyinxuanxiang.png");
        }
        // The store is prepared first because readRecord opens it without creating it. Record 13
        // then fills coins, savedLevel and the item counts.
        initRecordStore();
        readRecord(RECORD_LEV);
        canvas.initGame();
        dataLoaded = true;
    }

    public void paint() {
        // screenGraphics must be set before the first paint.
        if (paused) {
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameCanvas.drawText("\u4e2d\u5fc3\u952e\uff08\u62165\u952e\uff09\u7ee7\u7eed", screenGraphics,
                    GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 0xffffff, 0,
                    Graphics.TOP | Graphics.HCENTER);
            return;
        }
        paintScene(screenGraphics);
    }

    public static void setLevelAndLoad(int newLevel) {
        // level is cast to a byte. With recordsEnabled, the record whose id equals the level is
        // read. readRecord decodes record 13 and skips other ids.
        level = (byte) newLevel;
        if (recordsEnabled) {
            readRecord(toRecordIndex(level));
        }
    }

    private void paintScene(Graphics g) {
        switch (scene) {
            case SCENE_IDLE:
                // drawIntro returning true ends the intro: the menu load starts and the save is
                // read, both during this paint.
                if (splash.drawIntro(g)) {
                    enterScene(SCENE_MENU);
                    loadGameData();
                }
                break;
            case SCENE_LOAD:
                // Loading toward the intro shows a plain white screen.
                if (pendingScene == SCENE_IDLE) {
                    GameCanvas.fillScreen(g, 0xffffff);
                    break;
                }
                drawLoadingScreen(g);
                break;
            case SCENE_MENU:
                // The press-any-key title and the menu buttons are drawn first, and any sub page
                // is layered over them.
                if (menuState == 5) {
                    drawTitleScreen(g);
                } else if (menuState == 0 || subScreenState == 1) {
                    drawTitleBackground(g);
                }
                if (subScreenState == 1) {
                    drawSubScreen(g);
                }
                break;
            case SCENE_GAME:
                // World, backgrounds and actors are drawn first, then the menuState overlay, with
                // the HUD bar last.
                canvas.viewport.render(g);
                loadSprites(g);
                canvas.drawActors(g);
                switch (menuState) {
                    case 0:
                        drawStageIntro(g);
                        break;
                    case 1:
                        drawTimerHud(g);
                        break;
                    case 2:
                        drawResultScreen(g);
                        break;
                    case 3:
                        drawRewardScreen(g);
                        break;
                    case 4:
                        drawPauseMenu(g);
                        break;
                    // State 5 draws the pause menu as state 4 does.
                    case 5:
                        drawPauseMenu(g);
                        break;
                    case 6:
                        drawShopScreen(g);
                        break;
                    case 7:
                        drawTutorialTip(g);
                        drawTimerHud(g);
                        break;
                    default:
                        break;
                }
                drawHud(g);
                break;
            default:
                break;
        }

        // The item list is drawn over every scene while transitioning is set.
        if (transitioning) {
            drawItemList(g);
        }

        updateDisplay(lastTouchX, lastTouchY);
    }

    public static void resetClip(final Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void clearTransient() {
        // Clears the hold flag that updateGame and onVisibilityChanged check.
        if (!GameCanvas.initialized) {
            return;
        }
        GameCanvas.initialized = false;
    }

    private void updateStageEnd() {
        // Example: stage 2 ends 36 frames after the score rises, then stage 3 begins at phase 0
        // with no tip.
        if (tutorialPhase == 3) {
            stateTimer++;
            // The stage end waits 36 frames, or 360 while Actor.powerMode is 2, then starts the next
            // stage. The stage stays at 4 once reached.
            if (stateTimer >= (Actor.powerMode == 2 ? 360 : 36)) {
                stateTimer = 0;
                tutorialPhase = 0;
                textLayout.resetTyping();
                tipIndex = -1;
                tutorialStage = tutorialStage >= 4 ? tutorialStage : (byte) (tutorialStage + 1);
                hideTip = false;
            }
        }
    }

    private void updateStageStart() {
        // Phase 2 is a pause between tips: 12 frames in stage 1 and 24 from stage 2 on. After it,
        // the next tip starts typing.
        final int maxWait = tutorialStage >= 2 ? 24 : 12;
        if (tutorialPhase == 2) {
            stateTimer++;
            if (stateTimer >= maxWait) {
                stateTimer = 0;
                tutorialPhase = 0;
                textLayout.resetTyping();
                // tipIndex moves from -1 or 0 to 1, from 1 to 2, and stays at 2.
                tipIndex = tipIndex <= 0 ? 1 : tipIndex >= 2 ? 2 : tipIndex + 1;
            }
        }
    }

    /**
     * 每帧逻辑更新，在 paint() 之前调用。
     */
    public void updateGame() {
        // Sound requests and music run before the hold check, so they continue while
        // GameCanvas.initialized holds back the rest of the frame.
        playPendingSound();
        updateMusic();

        if (GameCanvas.initialized) {
            return;
        }
        switch (scene) {
            case SCENE_IDLE:
                // The intro loads the logo tune on each update and keeps level at 0.
                SoundPlayer.loadSound("logo.mid");
                level = 0;
                break;
            case SCENE_LOAD:
                loadNextImage();
                break;
            case SCENE_GAME:
                canvas.updateActors();
                switch (menuState) {
                    case 0:
                        // 每 7 关更换一次天空背景
                        if (level >= 1 && level <= 7) {
                            backgroundIndex = 0;
                        } else if (level >= 8 && level <= 14) {
                            backgroundIndex = 1;
                        } else if (level >= 15 && level <= 21) {
                            backgroundIndex = 2;
                        }
                        // Controls stay off during the stage intro. On level 0 item charges are
                        // cleared. Level 0 is in none of the background ranges and keeps the
                        // previous sky.
                        Actor.controlEnabled = false;
                        if (level <= 0) {
                            Actor.clearCharges();
                        }
                        break;
                    case 1:
                        // Level 0 is routed to the tutorial state instead of play.
                        if (level <= 0) {
                            menuState = 7;
                        }
                        Actor.controlEnabled = true;
                        // When time runs out, play moves to the result screen and the cursor goes
                        // to its first row. A state already set to 3 is kept.
                        if (!hasTimeLeft()) {
                            menuState = menuState == 3 ? menuState : (byte) 2;
                            cursorY = windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                                    + (stageTextSprite.getTileHeight() << 1);
                        }
                        break;
                    case 2:
                        Actor.controlEnabled = false;
                        break;
                    case 3:
                        Actor.controlEnabled = false;
                        break;
                    case 4:
                        Actor.controlEnabled = false;
                        // The mapping from cursor row to action is kept while a sub page is open,
                        // so the open page keeps its action.
                        if (selectedOption == 0) {
                            if (menuCursor == 0) {
                                selectedAction = 1;
                            } else if (menuCursor == 1) {
                                selectedAction = 2;
                            } else if (menuCursor == 2) {
                                selectedAction = 3;
                            } else if (menuCursor == 3) {
                                selectedAction = 6;
                            }
                        }
                        break;
                    case 6:
                        Actor.controlEnabled = false;
                        break;
                    case 7:
                        // Phase timers run before the stage logic, so a phase changed by a timer
                        // is handled by that logic in the same frame.
                        if (tutorialPhase == 2) {
                            updateStageStart();
                        } else if (tutorialPhase == 3) {
                            updateStageEnd();
                        }
                        switch (tutorialStage) {
                            case 1:
                                if (tutorialPhase == 0) {
                                    // While typing, the stage stays in phase 0 with controls off.
                                    // A finished first tip (-1 or 0) leads to the phase-2 pause
                                    // and then tip 1. Later tips wait for input in phase 1.
                                    tutorialPhase = textDone ? tipIndex <= 0 ? (byte) 2 : (byte) 1 : (byte) 0;
                                    Actor.controlEnabled = false;
                                }
                                break;
                            case 2:
                                if (tutorialPhase == 0) {
                                    tutorialPhase = textDone ? tipIndex <= 0 ? (byte) 2 : (byte) 1 : (byte) 0;
                                    Actor.controlEnabled = false;
                                }
                                // Stage 2 ends as soon as any points are scored.
                                if (score > 0) {
                                    tutorialPhase = 3;
                                }
                                break;
                            case 3:
                                // powerMode 2 hides the tip and starts the stage end, which then
                                // waits 360 frames. The return also skips the frameCount
                                // increment.
                                if (Actor.powerMode == 2) {
                                    hideTip = true;
                                    tutorialPhase = 3;
                                    return;
                                }
                                if (tutorialPhase == 0) {
                                    hideTip = false;
                                    tutorialPhase = textDone ? tipIndex <= 0 ? (byte) 2 : (byte) 1 : (byte) 0;
                                    Actor.controlEnabled = false;
                                }
                                // Holding a type-1 item jumps to tip 2 once. While tip 2 is up,
                                // the return skips the rest of the frame, including frameCount.
                                if (Actor.itemCounts[1] > 0) {
                                    if (tipIndex == 2) {
                                        return;
                                    }
                                    textLayout.resetTyping();
                                    tutorialPhase = 0;
                                    tipIndex = 2;
                                }
                                break;
                            case 4:
                                if (tutorialPhase == 0) {
                                    // Stage 4 resets the timer and counts while its tip types, so
                                    // play starts with level 0's full 60 seconds and no score.
                                    resetStageState();
                                    tutorialPhase = textDone ? tipIndex <= 0 ? (byte) 2 : (byte) 1 : (byte) 0;
                                    Actor.controlEnabled = false;
                                }
                                // Reaching 6 points, level 0's target, moves to the next tip. On
                                // tip 2 it waits for key 5 in handleKeyInput.
                                if (score >= 6) {
                                    if (tipIndex == 2) {
                                        return;
                                    }
                                    tutorialPhase = 2;
                                    break;
                                }
                                // Running out of time in stage 4 shows the result screen, as in
                                // normal play.
                                if (!hasTimeLeft()) {
                                    menuState = menuState == 3 ? menuState : (byte) 2;
                                    cursorY = windowHeight - (GameCanvas.screenHeight >> 1) + (windowHeight >> 2)
                                            + (stageTextSprite.getTileHeight() << 1);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Counts completed updates in the current scene. switchScene resets it.
        frameCount++;
    }

    public static void resetTouch() {
        lastTouchX = -1;
        lastTouchY = -1;
    }

    private static void updateDisplay(int x, int y) {
        if (!GameCanvas.isDoActionEnable) {
            return;
        }
    }

    /**
     * 将目标居中后限制在 [0, mapSize - viewSize] 范围内。
     *
     * @param target 目标位置
     * @param viewSize 视口大小
     * @param mapSize 地图大小
     */
    public static int clampScroll(int target, int viewSize, int mapSize) {
        // A view at least as large as the map does not scroll.
        if (viewSize >= mapSize) {
            return 0;
        }
        // Example: target 5, view 4, map 10 gives 5 - 2 = 3 above 0 and 5 + 2 = 7 below 10, so 3.
        // Target 9 gives 11, which reaches 10, so 6. Target 1 gives 0.
        int pos = target - (viewSize >> 1);
        if (pos <= 0) {
            return 0;
        }
        pos = target + (viewSize >> 1);
        if (pos >= mapSize) {
            return mapSize - viewSize;
        }
        return target - (viewSize >> 1);
    }

    private void drawHighlightBox(int x, int y, int w, int h) {
        // Draws onto screenGraphics, not a passed Graphics. It fills the box, then adds two
        // outlines one pixel apart.
        screenGraphics.setColor(0x832052);
        screenGraphics.fillRect(x, y, w, h);
        screenGraphics.setColor(0xff7b10);
        screenGraphics.drawRect(x, y, w, h - 2);
        screenGraphics.drawRect(x - 1, y - 1, w + 2, h);
    }

    public void drawItemList(final Graphics graphics) {
        resetClip(graphics);

        // The highlight is drawn for the two menu sequences. Other sequences show their text
        // alone.
        firstVisible = clampScroll(selectedItem, visibleItems, totalItems);
        if (currentSequence == MENU_LIST_FULL || currentSequence == MENU_LIST) {
            final int left = GameCanvas.screenWidth - selectionWidth >> 1;
            drawHighlightBox(left, listY - 2, selectionWidth, selectionHeight);

            graphics.setColor(0xff7b10);
            graphics.fillRect(left, rowY[selectedItem - firstVisible] - 1, selectionWidth, rowHeight);
        }

        // Reads currentSequence from firstVisible for visibleItems entries and rowY by the same
        // index.
        for (int i = firstVisible; i < firstVisible + visibleItems; ++i) {
            GameCanvas.drawText(GameCanvas.getText(currentSequence[i]), graphics,
                    GameCanvas.centerX, rowY[i], 0xffffff, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * 回收内存并暂停指定毫秒。
     *
     * @param time 毫秒
     */
    public static void pauseAndCollect(int time) {
        // Blocks the calling thread for time milliseconds, delaying the frame it runs in. An
        // interrupt is only logged.
        System.gc();
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            GameCanvas.logMessage("releasePage  sleep error");
            ex.printStackTrace();
        }
    }

    /**
     * 恢复被中断的音乐。
     */
    public static void resumeMusic() {
        // Replays resumeSound with the last pendingLoop through the pending request if it is not
        // already started. resumeSound is cleared whether or not a replay was requested.
        if (SoundPlayer.isEnabled() && SoundPlayer.resumeSound > -1) {
            if (!SoundPlayer.isStarted(SoundPlayer.resumeSound)) {
                requestSound(SoundPlayer.resumeSound, pendingLoop);
            }
            SoundPlayer.resumeSound = -1;
        }
    }

    /**
     * 停止所有音乐。
     */
    public static void stopMusic() {
        SoundPlayer.stopCurrent();
    }

    /**
     * 登记一个播放请求，下一帧由 playPendingSound() 执行。
     */
    public static void requestSound(int soundId, int loop) {
        // One request is held at a time: a later call before playPendingSound replaces both sound
        // and loop.
        pendingFlags |= 2;
        pendingSound = soundId;
        pendingLoop = loop;
        pendingAck = 0;
    }

    public static void playPendingSound() {
        if ((pendingFlags & 2) != 0) {
            SoundPlayer.play(pendingSound, pendingLoop);
        }
        // The flags are cleared whether or not anything played, so each request plays at most
        // once.
        pendingFlags = 0;
    }

    /**
     * 音乐开启且未在播放时，按场景播放对应音乐。
     */
    private void updateMusic() {
        // Runs every frame. SoundPlayer follows musicOn, and while the player is not started,
        // play is requested again: track 0 with loop 1 on the logo scene, track 1 with loop -1
        // elsewhere, nothing while loading.
        SoundPlayer.setEnabled(musicOn);
        if (musicOn && SoundPlayer.getPlayerState() != Player.STARTED) {
            if (scene == SCENE_IDLE) {
                SoundPlayer.play(0, 1);
            } else if (scene != SCENE_LOAD) {
                SoundPlayer.play(1, -1);
            }
        }
    }

    /**
     * Maps a level to the record id of the same number.
     */
    public static int toRecordIndex(int index) {
        return index;
    }

    // ==================== 存档 ====================

    public static synchronized void initRecordStore() {
        try {
            // Opens the store, creating it if needed. With fewer than 13 records it adds 13 empty
            // ones, so a new store gets ids 1 to 13 and RECORD_LEV exists.
            RecordStore store = RecordStore.openRecordStore(RMS_NAME, true);
            int numRecords = store.getNumRecords();
            if (numRecords == 0 || numRecords < 13) {
                for (int i = 0; i < 13; i++) {
                    store.addRecord(null, 0, 0);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            GameCanvas.logMessage("initRecord() error");
            e.printStackTrace();
        }
    }

    public static synchronized boolean hasRecord(int index) {
        boolean result = false;
        try {
            // Any exception, such as a missing store or id, reads as no record. An empty record of
            // size 0 also counts as missing, which is how a new store reports no save.
            RecordStore store = RecordStore.openRecordStore(RMS_NAME, false);
            result = store.getRecordSize(index) != 0;
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return result;
    }

    public static synchronized void saveRecord(int type) {
        try {
            System.out.println(new StringBuffer().append("saveDate").append(level).toString());
            RecordStore store = RecordStore.openRecordStore(RMS_NAME, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Record 13 layout: int coins, then level and three item counts as bytes, 8 bytes in
            // all. Record 12 holds two booleans, and other ids get an empty record.
            switch (type) {
                case 12:
                    out.writeBoolean(savedFlag);
                    out.writeBoolean(recordsEnabled);
                    break;
                case 13:
                    out.writeInt(coins);
                    out.writeByte(level);
                    out.writeByte(Actor.itemCounts[0]);
                    out.writeByte(Actor.itemCounts[1]);
                    out.writeByte(Actor.itemCounts[2]);
                    break;
                default:
                    break;
            }
            // savedLevel follows level on every save, whichever record type is written.
            savedLevel = level;
            byte[] data = bytes.toByteArray();
            store.setRecord(type, data, 0, data.length);
            store.closeRecordStore();
            out.flush();
            out.close();
            bytes.close();
        } catch (Exception e) {
            GameCanvas.logMessage(new StringBuffer().append("type: ").append(type).toString());
            GameCanvas.logMessage(new StringBuffer().append("writeRecord has error:").append(e).toString());
        }
    }

    public static synchronized void writeRecord(int type, int levelValue) {
        try {
            RecordStore store = RecordStore.openRecordStore(RMS_NAME, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Same layout as saveRecord, but the level byte comes from levelValue and savedLevel
            // is left alone. A new game uses this to store level 0.
            switch (type) {
                case 12:
                    out.writeBoolean(savedFlag);
                    out.writeBoolean(recordsEnabled);
                    break;
                case 13:
                    out.writeInt(coins);
                    out.writeByte(levelValue);
                    out.writeByte(Actor.itemCounts[0]);
                    out.writeByte(Actor.itemCounts[1]);
                    out.writeByte(Actor.itemCounts[2]);
                    break;
                default:
                    break;
            }
            byte[] data = bytes.toByteArray();
            store.setRecord(type, data, 0, data.length);
            store.closeRecordStore();
            out.flush();
            out.close();
            bytes.close();
        } catch (Exception e) {
            GameCanvas.logMessage(new StringBuffer().append("type: ").append(type).toString());
            GameCanvas.logMessage(new StringBuffer().append("writeRecord has error:").append(e).toString());
        }
    }

    public static synchronized boolean readRecord(int type) {
        boolean result = false;
        try {
            // Decodes record 13 in the order saveRecord writes it: coins, then savedLevel (which
            // resets the title cursor to 0), then the three item counts. The guards check
            // store.getSize(), the whole store's size in bytes. Other ids are read but not
            // decoded.
            RecordStore store = RecordStore.openRecordStore(RMS_NAME, false);
            // Checked on this store: hasRecord's own open and close would close it on a host that
            // does not count opens.
            if (store.getRecordSize(type) != 0) {
                byte[] record = store.getRecord(type);
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);
                switch (type) {
                    case 13:
                        coins = in.readInt();
                        if (store.getSize() > 0) {
                            savedLevel = in.readByte();
                            mainMenuCursor = 0;
                        }
                        if (store.getSize() >= 4) {
                            Actor.itemCounts[0] = in.readByte();
                            Actor.itemCounts[1] = in.readByte();
                            Actor.itemCounts[2] = in.readByte();
                        }
                        break;
                    default:
                        break;
                }
                in.close();
            } else {
                System.out.println(new StringBuffer().append("loadRecord has null!  type: ").append(type).toString());
            }
            // An exception, such as a missing store, is printed and the values read so far stay
            // set.
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("loadRecord has error:").append(e).toString());
            System.out.println(new StringBuffer().append("type: ").append(type).toString());
        }
        return result;
    }
}
