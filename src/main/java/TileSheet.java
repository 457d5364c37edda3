/*
 * Treats one image as a grid of equal tiles numbered row by row, and draws a tile by handing its
 * source offset and size to GameCanvas.drawImageAnchored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSheet
{
  public Image image;
  private int columns;
  public int tileWidth;
  public int tileHeight;

  /**
   * Integer division drops any leftover pixels at the right and bottom edges.
   */
  public TileSheet(Image image, int columns, int rows)
  {
    this.image = image;
    this.columns = columns;
    this.tileWidth = (image.getWidth() / columns);
    this.tileHeight = (image.getHeight() / rows);
  }

  /**
   * The whole image forms a single tile, so columns is 1 and tile 0 is the only one inside the
   * image.
   */
  public TileSheet(String path)
  {
    this.image = GameCanvas.makeImage(path);

    this.tileWidth = this.image.getWidth();
    this.tileHeight = this.image.getHeight();
    this.columns = (this.image.getWidth() / this.tileWidth);
  }

  public TileSheet(String path, int columns, int rows)
  {
    this.columns = columns;
    this.image = GameCanvas.makeImage(path);
    this.tileWidth = (this.image.getWidth() / columns);
    this.tileHeight = (this.image.getHeight() / rows);
  }

  public Image getImage()
  {
    return this.image;
  }

  public int getTileHeight()
  {
    return this.tileHeight;
  }

  /**
   * With 3 columns of 16 px, tile 7 starts at x = 16 and, in getOffsetY, at row 2.
   */
  public int getOffsetX(int tile)
  {
    return tile % this.columns * this.tileWidth;
  }

  public int getOffsetY(int tile)
  {
    return tile / this.columns * this.tileHeight;
  }

  public void drawTile(Graphics graphics, int tile, int x, int y, int anchor)
  {
    GameCanvas.drawImageAnchored(x, y, this.tileWidth, this.tileHeight, getOffsetX(tile), getOffsetY(tile), anchor,
        this.image, graphics);
  }

  /**
   * Draws the left half of a tile: a strip half a tile wide from the tile's own x offset.
   */
  public void drawTileHalf(Graphics graphics, int tile, int x, int y, int anchor)
  {
    GameCanvas.drawImageAnchored(x, y, this.tileWidth / 2, this.tileHeight, getOffsetX(tile), getOffsetY(tile), anchor,
        this.image, graphics);
  }
}
