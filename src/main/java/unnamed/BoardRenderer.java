/*
 * Draws a sliding-tile puzzle by cutting one picture into a square grid of tiles and painting each
 * tile into its board cell, with a separate image for the empty cell. drawBoard paints a given
 * arrangement and drawSolved paints the solved one. Both go through two private cell painters,
 * which clip to one cell and restore the caller's clip afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardRenderer {
  /**
   * Static, so constructing any renderer or calling setFullImage replaces the picture every
   * renderer draws.
   */
  static Image fullImage;
   private Image blankTileImage;
  private int offsetX;
  private int offsetY;
  private int tileWidth;
  private int tileHeight;
  private int gridSize;

  BoardRenderer(Image fullImage, Image blankTileImage,
                      int offsetX, int offsetY, int tileCount) {
    // create copies of the source images
    setFullImage(fullImage);
    setBlankTileImage(blankTileImage);

    // add an offset for drawing to the screen
    this.offsetX = offsetX;
    this.offsetY = offsetY;

    // store information on the tiled layout of the image
    this.tileWidth = (BoardRenderer.fullImage.getWidth() / tileCount);
    this.tileHeight = (BoardRenderer.fullImage.getHeight() / tileCount);
    gridSize = tileCount;
  }
  
  public void setFullImage(Image image) {
    fullImage = Image.createImage(image);
  }
  
  public void setBlankTileImage(Image image) {
    blankTileImage = Image.createImage(image);
  }

  public void setOffset(int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
  
  public void setTileSize(int tileWidth, int tileHeight) {
    this.tileWidth = tileWidth;
    this.tileHeight =tileHeight;
  }

  private void busyWait(int numLoops) {
    // waste some CPU cycles
    for (int i = 0; i < numLoops; i++) {
    }
  }

  private void drawTile(Graphics g, int position, int imagePosition) {
    
    // The caller's clip is saved so that later drawing is not confined to this cell.
    int clip_x = g.getClipX();
    int clip_y = g.getClipY();
    int clip_width = g.getClipWidth();
    int clip_height = g.getClipHeight();

    
    // The cell index gives the screen row and column in row-major order, and the tile value picks
    // the piece. In a 4x4 grid of 60-pixel tiles, piece 5 drawn in cell 2 goes to x = 120 +
    // offsetX and is taken from picture point (60, 60).
    int screenX = ((position % gridSize) * tileWidth) + offsetX;
    int screenY = ((position / gridSize) * tileHeight) + offsetY;
    int imageX = (imagePosition % gridSize) * tileWidth;
    int imageY = (imagePosition / gridSize) * tileHeight;

    
    g.setClip(screenX, screenY, tileWidth, tileHeight);
    
    // Shifting the whole picture back by the piece's origin, with the clip set to the cell, lets
    // only that piece show.
    g.drawImage(fullImage, screenX - imageX, screenY - imageY,
                      Graphics.TOP | Graphics.LEFT);
    
    g.setColor(0);
    g.drawRect(screenX,screenY,tileWidth-1,tileHeight-1);

    g.setClip(clip_x, clip_y, clip_width, clip_height);
  }
  
  private void drawBlankTile(Graphics g, int position) {
   
    int clip_x = g.getClipX();
    int clip_y = g.getClipY();
    int clip_width = g.getClipWidth();
    int clip_height = g.getClipHeight();

    int screenX = ((position % gridSize) * tileWidth) + offsetX;
    int screenY = ((position / gridSize) * tileHeight) + offsetY;

    g.setClip(screenX, screenY, tileWidth, tileHeight);
    g.drawImage(blankTileImage, screenX, screenY,
                      Graphics.TOP | Graphics.LEFT);

    g.setClip(clip_x, clip_y, clip_width, clip_height);
  }
  
  public void drawBoard(Graphics g, int[] tiles) {
    for (int i = 0; i < tiles.length; i++) {
      // The largest value marks the empty cell.
      if (tiles[i] == (tiles.length - 1)) {
        drawBlankTile(g, i);
      } else {
        drawTile(g, i, tiles[i]);
      }
    }
  }
  
  public void drawSolved(Graphics g, int levelSize) {
    for (int i = 0; i < (levelSize * levelSize); i++) {
      if (i == ((levelSize * levelSize) - 1)) {
        drawBlankTile(g, i);
      } else {
        drawTile(g, i, i);
      }
    }
  }
  
}
