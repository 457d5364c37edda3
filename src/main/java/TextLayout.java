/*
 * Breaks text into lines no wider than a pixel limit and draws them one character at a time in the
 * small system font. wrapLines yields [first, last, width] per line, drawLines places the lines by
 * anchor flags and line pitch, and drawTyping feeds drawWrapped a growing prefix across calls; the
 * clip fields limit which glyphs are drawn.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLayout
{
  public int charHeight = 0;
  public int charSpacing = 0;
  public int lineGap = 0;

  public boolean clipEnabled = false;
  public int clipX = 0;
  public int clipY = 0;
  public int clipWidth = 0;
  public int clipHeight = 0;

  public static int slotCount = 20;

  public static short[] slotValues = new short[slotCount];
  public static boolean[] slotFlags = new boolean[slotCount];
  public int spaceWidth;
  public int color;
  /**
   * typedText holds the revealed prefix, typedIndex the last index queued, and typingTicks the
   * calls since it last moved.
   */
  public StringBuffer typedText = new StringBuffer();
  public int typedIndex = 0;
  public int typingTicks = 0;

  public TextLayout(int charHeight, int charSpacing, int lineGap, int spaceWidth)
  {
    this.charHeight = charHeight;
    this.charSpacing = charSpacing;
    this.lineGap = lineGap;
    this.spaceWidth = spaceWidth;
  }

  public TextLayout()
  {
  }

  // Each entry holds the first index, the last index and the pixel width of one line.
  public short[][] wrapLines(String text, int maxWidth)
  {
    char[] chars = text.toCharArray();

    Vector lines = new Vector();

    boolean atLineStart = true;
    int lineStart = 0;
    int wordStart = 0;

    int width = 0;
    // state records the last kind of input: 48 before any character, 67 after a glyph, 83 after a
    // space and 78 at a break.
    int state = 48;

    for (int j = 0; j < chars.length; j++) {
      char c = chars[j];
      switch (c)
      {
      default:
        if (atLineStart)
        {
          lineStart = j;
          atLineStart = false;
        }

        // A glyph right after a space or a break starts a new word, so wordStart follows the
        // latest word.
        if (state == 83)
        {
          wordStart = j;
        }
        else if (state == 78)
        {
          wordStart = j;
        }

        width += getCharWidth(c) + getCharOffset(c);
        state = 67;
        break;
      case ' ':
        width += getCharGap() + getCharOffset(c);
        state = 83;
        break;
      case '\n':
        state = 78;
      }

      // The last character forces a break so the final line is always emitted.
      if (j == chars.length - 1)
      {
        state = 78;
      }

      if ((width >= maxWidth) || (state == 78))
      {
        int lineEnd = j;
        // Leaves out the current character's trailing offset.
        int lineWidth = width - getCharOffset(c);

        short[] line = new short[3];
        // A break with no glyph since the last line adds an all-zero entry, which drawLines skips
        // but still counts as a line.
        if (!atLineStart) {
          line[0] = ((short)lineStart);
          line[1] = ((short)lineEnd);
          line[2] = ((short)lineWidth);
        }
        lines.addElement(line);

        if (wordStart <= lineEnd)
        {
          atLineStart = true;
        }
        else
        {
          lineStart = wordStart;
          width -= (wordStart - lineEnd) * getCharGap() - 2;
        }
        // width - (width - offset) - offset = 0, so the next line measures from zero.
        width -= lineWidth + getCharOffset(c);
      }
    }

    short[][] result = new short[lines.size()][];
    Enumeration elements = lines.elements();
    for (int i = 0; i < result.length; i++) {
      result[i] = ((short[])elements.nextElement());
    }
    return result;
  }

  /**
   * Every non-space character measures as one CJK glyph in the small system font; narrower Latin
   * letters are adjusted only through getCharOffset.
   */
  public int getCharWidth(char ch) {
    if (ch == ' ')
      return getCharGap();
    return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("好");
  }
  /**
   * Tests the whole glyph box at (x, y) against the clip rectangle; with clipping off every
   * position passes.
   */
  private boolean isInClip(int x, int y)
  {
    int glyphWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("好");

    if (!this.clipEnabled)
      return true;
    if (x < this.clipX)
      return false;
    if (x + glyphWidth > this.clipX + this.clipWidth)
      return false;
    if (y < this.clipY)
      return false;
    if (y + this.charHeight > this.clipY + this.clipHeight)
      return false;
    return true;
  }
  /**
   * Swaps ASCII comma and exclamation mark for full-width forms and '.' for '。' except in scenes 4
   * and 7, and turns '：' into ':'. A space returns spaceWidth without drawing; any other character
   * returns the fixed glyph width, even when clipped or a newline.
   */
  public int drawChar(Graphics graphics, char ch, int x, int y) {
    if (ch == '.') {
      if (GamePlay.scene == 7) {
        ch = '.';
      } else {
        ch = GamePlay.scene != 4 ? '。' : '.';
      }
    }
    if (ch == ',') {
      ch = '，';
    }
    if (ch == '!') {
      ch = '！';
    }
    if (ch == '：') {
      ch = ':';
    }
    if (ch == ' ') {
      return getCharGap();
    }
    graphics.setFont(GameCanvas.smallFont);
    graphics.setColor(this.color);
    // Glyphs are drawn 10 px above y, and the clip test uses that same shifted position.
    if ((isInClip(x, y - 10)) && (ch != '\n')) {
      graphics.drawChar(ch, x, y - 10, Graphics.TOP | Graphics.LEFT);
    }
    return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("好");
  }
  public void setColor(int color)
  {
    this.color = color;
  }

  public short[][] drawWrapped(Graphics graphics, String text, int x, int y, int width, int height, int flags)
  {
    short[][] lines = wrapLines(text, width);
    drawLines(graphics, text, lines, x, y, width, height, flags);
    return lines;
  }

  /**
   * Queues text[typedIndex] when typedText has not reached it, moves typedIndex on once
   * typingTicks reaches ticksPerChar, stopping at the last index, and returns true once that last
   * index is reached.
   */
  public boolean drawTyping(Graphics graphics, String text, int ticksPerChar, int x, int y, int width, int height, int flags)
  {
    if (this.typedText.length() <= this.typedIndex)
    {
      this.typedText.append(text.charAt(this.typedIndex));
    }

    if (this.typingTicks >= ticksPerChar)
    {
      this.typedIndex = (this.typedIndex >= text.length() - 1 ? text.length() - 1 : this.typedIndex + 1);
      this.typingTicks = 0;
    }

    drawWrapped(graphics, this.typedText.toString(), x, y, width, height, flags);

    this.typingTicks += 1;

    return this.typedIndex >= text.length() - 1;
  }

  public void resetTyping()
  {
    this.typedText.delete(0, this.typedText.length());
    this.typedIndex = 0;
  }

  public short[][] drawLines(Graphics g, String text, short[][] lines, int x, int y, int width, int height, int flags)
  {
    // Fits as many lines as the height allows, at least one and no more than exist; height 60,
    // charHeight 12 and lineGap 3 give 4.
    int lineCount = height / (getCharHeight() + getLineGap());
    if (lineCount < 1)
      lineCount = 1;
    if (lines.length < lineCount) {
      lineCount = lines.length;
    }

    int totalHeight = lineCount == 1 ? lineCount * getCharHeight() : lineCount * (getLineGap() + getCharHeight());
    int lineY;
    // Flags are Graphics anchors. Without BOTTOM, VCENTER, RIGHT or HCENTER, text is placed
    // top-left.
    if ((flags & Graphics.BOTTOM) != 0)
    {
      // With BOTTOM the block is raised by its total height so that it ends at y.
      lineY = y - totalHeight + getCharHeight();
    }
    else
    {
      if ((flags & Graphics.VCENTER) != 0)
      {
        // With VCENTER, height 60, total 30 and charHeight 12, the first lineY is y + 12 + 15.
        lineY = y + getCharHeight() + (height - totalHeight >> 1);
      }
      else
      {
        lineY = y + getCharHeight();
      }
    }
    if ((flags & Graphics.RIGHT) != 0)
    {
      // x becomes the anchor point; drawLine then subtracts all or half of each line's width.
      x += width;
    }
    else
    {
      if ((flags & Graphics.HCENTER) != 0)
      {
        x += (width / 2);
      }
    }

    for (int lineIndex = 0; lineIndex < lineCount; lineIndex++)
    {
      if (lines[lineIndex][2] != 0)
      {
        drawLine(g, text.toCharArray(), x, lineY, flags, lines[lineIndex]);
      }

      lineY += getLineGap() + getCharHeight();
    }

    return lines;
  }

  public void setCharSpacing(int charSpacing)
  {
    this.charSpacing = charSpacing;
  }

  private void drawLine(Graphics g, char[] text, int x, int y, int flags, short[] line)
  {
    int startX = x;
    if ((flags & Graphics.RIGHT) != 0)
    {
      startX -= line[2];
    }
    else
    {
      if ((flags & Graphics.HCENTER) != 0)
      {
        startX -= line[2] / 2;
      }
    }

    for (int index = line[0]; index < line[1] + 1; index++)
    {
      int width = drawChar(g, text[index], startX, y);

      startX += width + getCharOffset(text[index]);
    }
  }

  public int getCharHeight()
  {
    return this.charHeight;
  }

  public int getLineGap()
  {
    return this.lineGap;
  }

  /**
   * Returns the spacing after a character: charSpacing for most characters including CJK, less for
   * narrower ASCII ones; with charSpacing 2, 'l' gets -7, 'm' -1 and a digit -4. wrapLines and
   * drawLine both use it, so measured and drawn widths agree.
   */
  public int getCharOffset(char ch)
  {
    if (ch >= 'A' && ch <= 'Z')
    {
      if (ch == 'I')
      {
        return this.charSpacing - 9;
      }
      if (ch == 'J')
      {
        return this.charSpacing - 6;
      }

      return this.charSpacing - 4;
    }

    if (ch >= 'a' && ch <= 'z')
    {
      if ((ch != 'm') && (ch != 'w'))
      {
        if (ch == 'l')
        {
          return this.charSpacing - 9;
        }
        if (ch == 't')
        {
          return this.charSpacing - 8;
        }

        return this.charSpacing - 6;
      }

      return this.charSpacing - 3;
    }

    if (ch >= '0' && ch <= '9')
    {
      return this.charSpacing - 6;
    }

    if ((ch != '#') && (ch != '*'))
    {
      if (ch == '.')
      {
        return this.charSpacing - 4;
      }
      if (ch == '$')
      {
        return this.charSpacing - 10;
      }
      if (ch == ',')
      {
        return this.charSpacing - 8;
      }
      if (ch == '?')
      {
        return this.charSpacing - 8;
      }
      if (ch == ':')
      {
        return this.charSpacing - 8;
      }
      if (ch == ' ')
      {
        return this.charSpacing - 8;
      }
      if (ch == '/')
      {
        return this.charSpacing - 8;
      }
      if (ch == '-')
      {
        return this.charSpacing - 8;
      }
      if (ch == '(')
      {
        return this.charSpacing - 8;
      }
      if (ch == ')')
      {
        return this.charSpacing - 8;
      }

      return this.charSpacing;
    }

    return this.charSpacing - 4;
  }

  public int getCharGap()
  {
    return this.spaceWidth;
  }
}
