/*
 * Parses a sprite description from a stream into part, frame and action tables and renders frames
 * from them. load reads the three tables in a fixed order and must run before the other methods.
 * drawFrame places each part using its module's source rectangle from GameCanvas.modTable and
 * draws it with GameCanvas.drawTransformed.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class SpriteData
{
  public short[] partIds;
  public short[] partModules;
  public short[][] actionFrames;
  public byte[] frameAttrs;
  public byte[] modes;
  public short[][] frameParts;
  public byte[] actionFrameCounts;
  public short[] frameRects;
  public byte[] frameFlags;

  public SpriteData()
  {
  }

  public void load(InputStream is)
    throws Exception
  {
    // Parts come first: a count, then an id and a module index per part, kept in parallel arrays.
    int count = GameCanvas.readByte(is);
    this.partIds = new short[count];
    this.partModules = new short[count];
    for (int i = 0; i < count; i++) {
      this.partIds[i] = ((short)GameCanvas.readUInt16(is));
      this.partModules[i] = ((short)GameCanvas.readUInt16(is));
    }

    count = GameCanvas.readUInt16(is);
    // Frame i owns slots i << 2 to (i << 2) + 3 in each of these three arrays.
    this.frameAttrs = new byte[count << 2];
    this.frameRects = new short[count << 2];
    this.frameFlags = new byte[count << 2];
    this.frameParts = new short[count][];
    for (int i = 0; i < count; i++)
    {
      // Five shorts per part: part index, module frame, transform, x, y.
      int partCount = GameCanvas.readByte(is);
      this.frameParts[i] = new short[partCount * 5];
      for (int j = 0; j < partCount * 5; j++) {
        this.frameParts[i][j] = ((short)GameCanvas.readUInt16(is));
      }

      // Per frame the stream holds its parts, then four attribute bytes, four rectangle shorts and
      // four flag bytes, in exactly this order.
      GameCanvas.readFully(is, this.frameAttrs, i << 2, 4);

      for (int j = 0; j < 4; j++) {
        this.frameRects[((i << 2) + j)] = ((short)GameCanvas.readUInt16(is));
      }

      GameCanvas.readFully(is, this.frameFlags, i << 2, 4);
    }

    count = GameCanvas.readUInt16(is);
    this.actionFrames = new short[count][];
    this.actionFrameCounts = new byte[count];
    // Seven mode bytes per action, at i * 7; is.read() is cast directly, so end of stream stores
    // -1.
    this.modes = new byte[count * 7];
    for (int i = 0; i < count; i++)
    {
      int stepCount = GameCanvas.readByte(is);
      this.actionFrameCounts[i] = (byte) stepCount;
      this.actionFrames[i] = new short[stepCount * 2];

      for (int j = 0; j < stepCount * 2; j++) this.actionFrames[i][j] = ((short)GameCanvas.readUInt16(is));
      for (int j = 0; j < 7; j++) this.modes[(i * 7 + j)] = ((byte)is.read());
    }
  }

  /**
   * Step i of action part_no is the short pair at i << 1, and this returns its first short as 0 to
   * 65535; for example i = 3 reads index 6. An out-of-range action or step gives -1.
   */
  public int getPartId(int part_no, int i)
  {
    if ((part_no < 0) || (part_no >= this.actionFrameCounts.length))
      return -1;
    if ((i < 0) || (i >= this.actionFrameCounts[part_no]))
      return -1;
    return this.actionFrames[part_no][(i << 1)] & 0xFFFF;
  }

  public void drawFrame(Graphics g, int x, int y, boolean flip_x, boolean flip_y, int frame_no, short[] part_imgs)
  {
    short[] part_datum = this.frameParts[frame_no];
    for (int idx = 0; idx < part_datum.length; idx += 5) {
      int part_no = part_datum[idx] & 0xFFFF;
      // part_imgs maps a part to an elementImages index; -1 hides that part.
      if (part_imgs[part_no] == -1)
        continue;
      int part_frame_no = part_datum[(idx + 1)] & 0xFFFF;
      // modTable holds x, y, width and height per module frame, so frame 2 starts at index 8.
      part_frame_no <<= 2;
      int part_mode = part_datum[(idx + 2)] & 0xFF;

      int mt_x = GameCanvas.modTable[this.partModules[part_no]][part_frame_no] & 0xFFFF;
      int mt_y = GameCanvas.modTable[this.partModules[part_no]][(part_frame_no + 1)] & 0xFFFF;
      int mt_w = GameCanvas.modTable[this.partModules[part_no]][(part_frame_no + 2)] & 0xFFFF;
      int mt_h = GameCanvas.modTable[this.partModules[part_no]][(part_frame_no + 3)] & 0xFFFF;

      int tx = x;
      int ty = y;

      // Flipping toggles transform bit 0 and mirrors the offset about x, using the height as drawn
      // width when the 0x4 rotation bit is set; an offset of 5 and width 10 give tx = x - 15.
      // Flipping y does the same with bit 1.
      if (flip_x) {
        part_mode = part_mode ^ 0x1;
        tx -= part_datum[(idx + 3)] + (isRotated(part_mode) ? mt_h : mt_w);
      }
      else {
        tx += part_datum[(idx + 3)];
      }
      if (flip_y) {
        part_mode = part_mode ^ 0x2;
        ty -= part_datum[(idx + 4)] + (isRotated(part_mode) ? mt_w : mt_h);
      }
      else
      {
        ty += part_datum[(idx + 4)];
      }

      GameCanvas.drawTransformed(tx, ty, mt_w, mt_h, mt_x, mt_y, GameCanvas.elementImages[part_imgs[part_no]], g, part_mode);
    }
  }

  public static boolean isRotated(int mode)
  {
    return (mode & 0x4) != 0;
  }

  public int size()
  {
    return this.partIds.length;
  }

  public void clear()
  {
    this.partIds = null;
    this.partModules = null;
    this.actionFrames = null;
    this.actionFrameCounts = null;
    this.modes = null;
    this.frameParts = null;
    this.frameAttrs = null;
    this.frameRects = null;
    this.frameFlags = null;
  }
}
