/*
 * Holds a tile grid read from a stream and a camera whose scroll position follows an Actor inside
 * the map's pixel bounds. setViewport fixes the view size, its screen offset and the horizontal
 * anchors, then calls reset. load reads a header and the tile values, derives pixel sizes and
 * calls reset, which recomputes scroll limits, zeroes the scroll and drops the followed actor.
 * follow stores an actor, runs update to move the scroll, then derives the visible tile range.
 * update clamps the target to the limits, optionally easing it by a quarter of the distance capped
 * at 32 pixels. load and render are instance methods but work on the same static state.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/*                   Esta clase maneja lo relacionado con el mapa o terrenos.
 * 
 *      - Se encarga de cargar el mapa desde la memoria.
 *      - Dibuja el panel del mapa despues de las modificaciones.
 * 
 */

public class TileMap {
    
    // Posiciones internas donde el mapa es guardado

    public static int tileWidth = 16;
    public static int tileHeight = 16;

    public static int drawTileWidth = 16;
    public static int drawTileHeight = 16;

    public static int levelId = -1;
    public static int tilesPerRow;

    public static int mapColumns;
    public static int mapRows;
    public static int mapPixelWidth;
    public static int mapPixelHeight;

    public static short[] tiles;
    public static int tileColumns;
    public static int tileRows;
    public static int tileCount;

    public static int scrollX;
    public static int scrollY;

    public static int viewWidth;
    public static int viewHeight;
    
    private static int viewTilesX;
    private static int viewTilesY;
    
    private static int firstTileX;
    private static int firstTileY;
    private static int lastTileX;
    private static int lastTileY;
    
    public static int offsetX;
    public static int offsetY;

    private static Graphics graphics = null;

    public static Actor followed;
    public static int maxScrollX;
    public static int minScrollX;
    public static int maxScrollY;
    public static int minScrollY;

    public static byte borderX = 32;
    public static byte borderY = 32;

    public static int[] centerOffsets = new int[3];
    public static int focusY;
    public static int targetX;
    public static int targetY;
    public static int easeSteps = 0;
    public static int prevScrollX;
    public static int prevScrollY;
    public static int centerX = 0;
    public static int centerY = 0;
    public static boolean centered;
    public static boolean moved;
    
    public static void setViewport(int width, int height) {
        viewWidth = width;
        viewHeight = height - 0;
                    
        // Example: a width of 240 with 16-pixel tiles gives 17 columns, two more than fit whole.
        viewTilesX = viewWidth / tileWidth + 2;
        viewTilesY = viewHeight / tileHeight + 2;
                       
        // Shifts bind looser than subtraction, so this is half the spare screen space; a 240
        // screen and a 200 view give an offset of 20.
        offsetX = GameCanvas.screenWidth - width >> 1;         
        offsetY = GameCanvas.screenHeight - height >> 1;     
                       
        // The anchors sit at 30%, 70% and 50% of the view width; a width of 240 gives 72, 168 and
        // 120.
        centerOffsets[0] = 3 * viewWidth / 10;
        centerOffsets[1] = viewWidth - centerOffsets[0];
        centerOffsets[2] = viewWidth >> 1;             

        focusY = (viewHeight >> 1) + 30;
        centerX = viewWidth >> 1;
        centerY = viewHeight >> 1;
         
        clearLevelId();
        // Calling reset here recomputes the scroll limits against the new view size and zeroes the
        // scroll.
        reset();
    }
     
    private static void clearLevelId() {
        levelId = -1;
    }
 
    public void load(InputStream input) {          
     
        // The layout is one skipped byte, five unsigned 16-bit values (level id, columns, rows,
        // tile width, tile height), then one 16-bit value per tile.
        GameCanvas.skipBytes(input, 1);      
                       
        levelId = GameCanvas.readUInt16(input);
        mapColumns = GameCanvas.readUInt16(input);
        mapRows = GameCanvas.readUInt16(input);
        tileWidth = GameCanvas.readUInt16(input);
        tileHeight = GameCanvas.readUInt16(input);               
        // Example: a 256-pixel-wide image with 16-pixel tiles gives 16 tiles per row.
        tilesPerRow = GameCanvas.getImageWidth(levelId) / tileWidth;               
        int size = mapColumns * mapRows;  // número de tiles
        mapPixelWidth = mapColumns * tileWidth;        
        mapPixelHeight = mapRows * tileHeight;                
        tiles = new short[size];       
        for (int i = 0; i < size; i++) {           
            // Values above 32767 wrap to negative numbers when narrowed to short.
            tiles[i] = (short) GameCanvas.readUInt16(input);           
        }
      
        tileColumns = mapColumns;                    
        tileRows = mapRows;                      
        drawTileWidth = tileWidth;       
        drawTileHeight = tileHeight;       
        tileCount = tileColumns * tileRows;       
        // reset must follow the size fields, since the scroll limits are computed from them.
        reset();              
    }
 
    public static void reset() {
     
        // Goes negative when the map is smaller than the view; a map 10 columns wide with 16-pixel
        // tiles in a 240 view gives -80, and update then centers the map instead.
        maxScrollX = (mapColumns * tileWidth) - viewWidth;    
        minScrollX = 0;    
        maxScrollY = (mapRows * tileHeight) - viewHeight;    
        minScrollY = 0;    
        scrollX = 0;  
        scrollY = 0;   
        followed = null;
    }
     
    
    
    public void render(Graphics g)
    {           
        graphics = g;     
        // The view is cleared with the current color only while an actor is followed; otherwise
        // only the level is printed.
        if(followed != null) {           
            graphics.setClip(0, 0, viewWidth, viewHeight);          
            graphics.fillRect(0, 0, viewWidth, viewHeight);
        } else {
            System.out.println("error render: level: " + GamePlay.level);
        }
    }

    public static void update(boolean ease) {  
          
        if(followed == null) {      
            // With no actor, only the targets move to the minimum; scrollX, scrollY and moved keep
            // their values.
            targetX = minScrollX;    
            targetY = minScrollY;    
        } else {   
            if (centered) {          
                centerX = centerOffsets[2];        
            } else {                      
                // A flipped actor uses the 70% anchor, otherwise 30%; with posX 500 in a 240 view,
                // unflipped gives 500 - 72 = 428.
                int i = followed.isFlipX() ? 1 : 0;            
                centerX = centerOffsets[i];                       
            }                     
            targetX = followed.posX - centerX;        
            targetY = followed.posY - centerY;           
            if (ease) {               
                easeSteps = 0;                

                if (targetX < scrollX) {                    
                    // Easing moves a quarter of the distance, capped at 32: scroll 100 toward 300
                    // gives min(50, 32), so 132. A distance under 4 gives 0, so the camera can
                    // stay up to 3 pixels short.
                    easeSteps = (scrollX - targetX) >> 2;                    
                    easeSteps = easeSteps > 32 ? 32 : easeSteps;                   
                    targetX = scrollX - easeSteps;               
                } else {                            
                    if (targetX > scrollX) {                  
                        easeSteps = (targetX - scrollX) >> 2;                     
                        easeSteps = easeSteps > 32 ? 32 : easeSteps;                                  
                        targetX = scrollX + easeSteps;                             
                    }                   
                }        
                if (targetY < scrollY) {                      
                    easeSteps = (scrollY - targetY) >> 2;                     
                    easeSteps = easeSteps > 32 ? 32 : easeSteps;                                 
                    targetY = scrollY - easeSteps;                 
                } else {                       
                    if (targetY > scrollY) {                        
                        easeSteps = (targetY - scrollY) >> 2;                 
                        easeSteps = easeSteps > 32 ? 32 : easeSteps;               
                        targetY = scrollY + easeSteps;                        
                    }                    
                }       
            }           

            // Clamping comes after easing, so an eased step never passes the limits.
            if (targetX < minScrollX ) {          
                targetX = minScrollX;            
            } else {                               
                if (targetX > maxScrollX) {                 
                    targetX = maxScrollX;         
                }         
            }                
            if (targetY < minScrollY) {           
                targetY = minScrollY;         
            } else {                   
                if (targetY > maxScrollY) {      
                    targetY = maxScrollY;             
                }                  
            }
  
            prevScrollX = scrollX;       
            prevScrollY = scrollY;        
            scrollX = targetX;            
            scrollY = targetY;        
            if (mapPixelWidth <= viewWidth) {                   
                // A map no wider than the view overrides the clamp with half the negative
                // difference, centering it: 160 in 240 gives -40.
                scrollX = mapPixelWidth - viewWidth >> 1;          
            }                         
            if (mapPixelHeight <= viewHeight) {        
                scrollY = mapPixelHeight - viewHeight >> 1;          
            }              
            // Compares against the scroll from before this call only.
            moved = (prevScrollX != scrollX) || (prevScrollY != scrollY);   
       
        }                    
    }

    /*
     *  Code referente a la camara
     */

    public static void follow(Actor actor, boolean ease)  
    {
        // Following the same actor again returns without updating the scroll or tile range.
        if (followed == actor) {     
            return;
        }
        
        followed = actor;      
        update(ease);      
        if(actor != null) {        
            // Uses the scroll after update; scroll 132 in a 240 view with 16-pixel tiles gives
            // first column 8 and last column (132 + 240) / 16 = 23. Only firstTileX is skipped for
            // a null actor.
            firstTileX = scrollX / tileWidth;      
        }
             
        firstTileY = scrollY / tileHeight;    
        lastTileX = (scrollX + viewWidth) / tileWidth;     
        lastTileY = (scrollY + viewHeight) / tileHeight;              
    }
    
}
