/*
 * Runs a two-stage splash, one step per drawIntro call. While introTicks is below 25 it draws logo
 * images on black, holding at tick 24 with a text prompt and two corner soft keys. From tick 25
 * on, each call draws one animFrames row through drawAnimFrame and advances the static frameIndex.
 * The ten images are loaded from IMAGE_PATHS at construction and released after the last row, the
 * only call on which drawIntro returns true.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen
{
  /**
   * Indexed like images; the static block at the end fills all ten entries before any instance
   * exists.
   */
  public static final String[] IMAGE_PATHS;
  /**
   * Static and reset by every constructor; drawSoftKeys reads it, so an instance must have been
   * built first.
   */
  public static Font font = null;

  /**
   * Static, so every instance shares one animation position; it only returns to 0 after the final
   * row.
   */
  public static int frameIndex = 0;
  public static int frameDelay = 40;
  private final int initialState;
  public Image[] images;
  /**
   * Horizontal offsets of the three columns from the background's left edge; rows using images 3
   * and 4 are pinned to entries 0 and 2 instead of their own column.
   */
  public int[] columnX = { 35, 88, 140 };
  /**
   * Vertical offsets added to top + 100 for every image other than 5.
   */
  public int[] yOffsets = { 16, 14, 5, 1, -3, -2, 2 };
  public int[] altOffsets = { 16, 12, 2, -8, -12 };

  /**
   * For image 5 the row value picks what to draw rather than a position: entry 0 draws images[8],
   * 1 draws images[5], 2 draws images[9], and 3 draws nothing because it matches no branch;
   * matching is by value, so the entries must stay distinct.
   */
  public int[] blinkStates = { 18, 15, -2, 0 };
  public int baseY = 72;
  // Each row: image and y offset for each of the three columns (-1 = none), then the frame duration.
  public int[][] animFrames = { { 2, this.yOffsets[6], 0, this.yOffsets[6], 1, this.yOffsets[6], 500 }, { 2, this.yOffsets[2], 0, this.yOffsets[2], 1, this.yOffsets[2], frameDelay }, { 2, this.yOffsets[1], 0, this.yOffsets[1], 1, this.yOffsets[1], frameDelay }, { 2, this.yOffsets[0], 0, this.yOffsets[0], 1, this.yOffsets[0], frameDelay, 2 }, { -1, this.blinkStates[0], -1, this.blinkStates[0], -1, this.blinkStates[0], frameDelay }, { -1, this.blinkStates[0], 5, this.blinkStates[0], -1, this.blinkStates[0], frameDelay }, { -1, this.blinkStates[0], 5, this.blinkStates[1], -1, this.blinkStates[0], frameDelay }, { -1, this.blinkStates[0], 5, this.blinkStates[2], -1, this.blinkStates[0], frameDelay }, { -1, this.blinkStates[0], 5, this.blinkStates[3], -1, this.blinkStates[0], frameDelay }, { -1, this.blinkStates[0], 5, this.blinkStates[0], -1, this.blinkStates[0], frameDelay }, { -1, this.blinkStates[0], 5, this.blinkStates[1], 5, this.blinkStates[0], frameDelay, 1 }, { -1, this.blinkStates[0], 5, this.blinkStates[2], 5, this.blinkStates[1], frameDelay }, { 5, this.blinkStates[0], 5, this.blinkStates[3], 5, this.blinkStates[2], frameDelay }, { 5, this.blinkStates[1], 5, this.blinkStates[0], 5, this.blinkStates[3], frameDelay }, { 5, this.blinkStates[2], 5, this.blinkStates[1], 5, this.blinkStates[0], frameDelay }, { 5, this.blinkStates[3], 5, this.blinkStates[2], 5, this.blinkStates[1], frameDelay }, { 5, this.blinkStates[0], 5, this.blinkStates[3], 5, this.blinkStates[2], frameDelay }, { 5, this.blinkStates[1], 5, this.blinkStates[0], 5, this.blinkStates[3], frameDelay }, { 5, this.blinkStates[2], 2, this.yOffsets[0], 5, this.blinkStates[0], frameDelay }, { 5, this.blinkStates[3], 2, this.yOffsets[1], 5, this.blinkStates[1], frameDelay }, { 5, this.blinkStates[0], 2, this.yOffsets[2], 5, this.blinkStates[2], frameDelay }, { 5, this.blinkStates[1], 2, this.yOffsets[3], 5, this.blinkStates[3], frameDelay }, { 5, this.blinkStates[2], 2, this.yOffsets[4], 5, this.blinkStates[0], frameDelay }, { 5, this.blinkStates[3], 2, this.yOffsets[5], 5, this.blinkStates[1], frameDelay }, { 3, this.yOffsets[0], 2, this.yOffsets[6], 5, this.blinkStates[2], frameDelay }, { 3, this.yOffsets[1], 2, this.yOffsets[6], 5, this.blinkStates[3], frameDelay }, { 3, this.yOffsets[2], 2, this.yOffsets[6], 5, this.blinkStates[0], frameDelay }, { 3, this.yOffsets[3], 2, this.yOffsets[6], 5, this.blinkStates[1], frameDelay }, { 3, this.yOffsets[4], 2, this.yOffsets[6], 5, this.blinkStates[2], frameDelay }, { 3, this.yOffsets[5], 2, this.yOffsets[6], 5, this.blinkStates[3], frameDelay }, { 4, this.yOffsets[0], 2, this.yOffsets[6], 3, this.yOffsets[6], frameDelay }, { 4, this.yOffsets[1], 2, this.yOffsets[6], 3, this.yOffsets[6], frameDelay }, { 4, this.yOffsets[2], 2, this.yOffsets[6], 3, this.yOffsets[6], frameDelay }, { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 }, { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 }, { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 }, { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 }, { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 }, { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 }, { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 }, { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 }, { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 }, { 4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000 } };
  /**
   * Below 25 the intro branch runs; drawIntro itself only counts up to 24.
   */
  public int introTicks;

  public SplashScreen()
  {
    this.initialState = 0;

    this.images = new Image[10];
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    loadImages();

    this.introTicks = 0;
  }

  public void loadImages()
  {
    try
    {
      // Slots already filled are skipped, so calling this again only fetches missing images; an
      // IOException ends the loop and leaves that slot and later ones null.
      for (int i = 0; i < this.images.length; i++) {
        if (this.images[i] == null) {
          this.images[i] = Image.createImage(IMAGE_PATHS[i]);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void unloadImages()
  {
    // Dropping the references lets the images be reclaimed; loadImages can refill the same slots.
    for (int i = 0; i < this.images.length; i++)
      if (this.images[i] != null)
        this.images[i] = null;
  }

  /**
   * Returns true only on the call that draws the last animFrames row; every other call returns
   * false.
   */
  public boolean drawIntro(Graphics graphics)
  {
    if (this.introTicks < 25) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

      // images[7] sits just above the screen centre and images[2] 20 px below it, both centred
      // horizontally.
      graphics.drawImage(this.images[7], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
      graphics.drawImage(this.images[2], GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) + 20, Graphics.TOP | Graphics.HCENTER);

      int height = GameCanvas.screenHeight;
      int width = GameCanvas.screenWidth;
      // introTicks is not incremented here, so each later call redraws the prompt; nothing in this
      // method moves it on to 25.
      if (this.introTicks == 24) {
        graphics.setFont(font);
        graphics.setColor(16777215);
        // Places the prompt two font heights plus 11 px above the bottom: a 208 px screen and 12
        // px font give y = 173. The x expression is (width - stringWidth) >> 1, since shift binds
        // looser than minus.
        int y = height - 2 * font.getHeight() - 11;
        graphics.drawString("是否开启音乐", width - font.stringWidth("是否开启音乐") >> 1, y, Graphics.TOP | Graphics.LEFT);
        // The four one-pixel coloured lines start 5 px below the bottom of the prompt text.
        y += font.getHeight() + 5;

        graphics.setColor(12176845);
        graphics.drawLine(0, y, width, y);
        graphics.setColor(362688);
        graphics.drawLine(0, y + 1, width, y + 1);

        graphics.setColor(1130591);
        graphics.drawLine(0, y + 2, width, y + 2);

        graphics.setColor(729651);
        graphics.drawLine(0, y + 3, width, y + 3);

        drawSoftKeys(graphics, "是", "否");
      }
      else {
        this.introTicks += 1;
      }
    }
    else {
      drawAnimFrame(graphics);
      frameIndex += 1;

      // Resetting frameIndex lets a later run start from row 0; loadImages must be called again
      // first, because the images are dropped here.
      if (frameIndex >= this.animFrames.length) {
        frameIndex = 0;

        unloadImages();

        return true;
      }
    }
    return false;
  }

  /**
   * Each non-null label gets a square box fontHeight + 6 wide in a bottom corner, built from three
   * fills each inset one pixel further, with the label drawn 3 px in from the box edge; a null
   * label leaves that corner empty.
   */
  private static void drawSoftKeys(Graphics graphics, String leftLabel, String rightLabel)
  {
    int width = GameCanvas.screenWidth;
    int height = GameCanvas.screenHeight;
    int fontHeight = font.getHeight();

    graphics.setClip(0, 0, width, height);
    graphics.setColor(16777215);
    graphics.setFont(font);

    if (leftLabel != null) {
      graphics.setColor(12176844);
      graphics.fillRoundRect(0, height - fontHeight - 6, fontHeight + 6, fontHeight + 6, 2, 2);

      graphics.setColor(942992);
      graphics.fillRoundRect(1, height - fontHeight - 5, fontHeight + 4, fontHeight + 4, 1, 1);

      graphics.setColor(1192779);
      graphics.fillRect(2, height - fontHeight - 4, fontHeight + 2, fontHeight + 2);

      graphics.setColor(16777215);
      graphics.drawString(leftLabel, 3, height - fontHeight - 3, Graphics.TOP | Graphics.LEFT);
    }

    if (rightLabel != null) {
      graphics.setColor(12176844);
      graphics.fillRoundRect(width - fontHeight - 6, height - fontHeight - 6, fontHeight + 6, fontHeight + 6, 2, 2);

      graphics.setColor(942992);
      graphics.fillRoundRect(width - fontHeight - 5, height - fontHeight - 5, fontHeight + 4, fontHeight + 4, 1, 1);

      graphics.setColor(1192779);
      graphics.fillRect(width - fontHeight - 4, height - fontHeight - 4, fontHeight + 2, fontHeight + 2);

      graphics.setColor(16777215);
      graphics.drawString(rightLabel, width - fontHeight - 3, height - fontHeight - 3, Graphics.TOP | Graphics.LEFT);
    }
  }

  public void drawAnimFrame(Graphics graphics)
  {
    int width = GameCanvas.screenWidth;
    int height = GameCanvas.screenHeight;

    if (this.images[6] == null)
      System.out.println("IMG_PAGE[6] is null");
    // left and top center the background, and every column position is measured from its top-left
    // corner.
    int left = width - this.images[6].getWidth() >> 1;
    int top = height - this.images[6].getHeight() >> 1;

    graphics.setClip(0, 0, width, height);
    graphics.setColor(0);
    graphics.fillRect(0, 0, width, height);
    graphics.drawImage(this.images[6], left, top, Graphics.TOP | Graphics.LEFT);

    // Each row holds an (image, value) pair per column at indexes n*2 and n*2+1.
    for (int n = 0; n < 3; n++) {
      if (this.animFrames[frameIndex][(n * 2)] != -1)
      {
        int columnOffset = this.columnX[n];
        if (this.animFrames[frameIndex][(n * 2)] == 3)
        {
          columnOffset = this.columnX[0];
        }
        else if (this.animFrames[frameIndex][(n * 2)] == 4)
        {
          columnOffset = this.columnX[2];
        }

        // Nudges images[8] and images[9] one pixel left in columns 1 and 2; column 0 is unshifted.
        int[] shifts = { 0, -1, -1 };

        // Image 5 uses the blink selection described at blinkStates, with images[8] and images[9]
        // top-anchored 73 and 72 px below the background top.
        if (this.animFrames[frameIndex][(n * 2)] == 5) {
          if (this.animFrames[frameIndex][(n * 2 + 1)] == this.blinkStates[0])
          {
            graphics.drawImage(this.images[8], left + columnOffset + shifts[n], top + 73, Graphics.HCENTER | Graphics.TOP);
          }
          else if (this.animFrames[frameIndex][(n * 2 + 1)] == this.blinkStates[1])
          {
            graphics.drawImage(this.images[this.animFrames[frameIndex][(n * 2)]], left + columnOffset, top + 100, Graphics.HCENTER | Graphics.VCENTER);
          }
          else if (this.animFrames[frameIndex][(n * 2 + 1)] == this.blinkStates[2])
          {
            graphics.drawImage(this.images[9], left + columnOffset + shifts[n], top + 72, Graphics.HCENTER | Graphics.TOP);
          }
        }
        else {
          // Drawn centered on the column, 100 px below the background top plus the
          // row's offset.
          graphics.drawImage(this.images[this.animFrames[frameIndex][(n * 2)]], left + columnOffset, top + this.animFrames[frameIndex][(n * 2 + 1)] + 100, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
    }
  }

  static
  {
    // Index 6 is drawn as the animation background, 7 and 2 in the intro, and 8 and 9 for image
    // 5's blink states; 0 to 5 are the ids animFrames rows name.
    String[] paths = new String[10];
    paths[0] = "/logo0.png";
    paths[1] = "/logo1.png";
    paths[2] = "/logo2.png";
    paths[3] = "/logo3.png";
    paths[4] = "/logo4.png";

    paths[5] = "/logo5.png";
    paths[6] = "/lbg.png";

    paths[7] = "/gameLogo.png";

    paths[8] = "/logo51.png";
    paths[9] = "/logo52.png";

    IMAGE_PATHS = paths;
  }
}
