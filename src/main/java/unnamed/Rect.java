/*
 * Axis-aligned rectangle stored by its four edges, with size, point and overlap tests and a red
 * fill for drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Rect {

  public int left;
  public int top;
  public int right;
  public int bottom;

  Rect(int x1, int y1, int x2, int y2){
    setBounds(x1, y1, x2, y2);
  }

  Rect(Rect source) {
    left = source.left;
    top = source.top;
    right = source.right;
    bottom = source.bottom;
  }

  public void setBounds(int x1, int y1, int x2, int y2) {
    left = x1;
    top = y1;
    right = x2;
    bottom = y2;
  }

  public void copyFrom(Rect source) {
    left = source.left;
    top = source.top;
    right = source.right;
    bottom = source.bottom;
  }

  /**
   * Width and height are plain differences; nothing keeps right at or above left, so they can be
   * negative.
   */
  public int width() {
    return right - left;
  }

  public int height() {
    return bottom - top;
  }

  public int area() {
    return height() * width();
  }

  /**
   * Edges are inclusive, so a point on the right or bottom edge counts as inside.
   */
  public boolean contains(int x, int y) {
    if (x >= left && x <= right && y >= top && y <= bottom){
      return true;
    }

    return false;
  }

  /**
   * Rectangles that only touch at an edge count as overlapping, since the comparisons are
   * inclusive.
   */
  public boolean intersects(Rect r) {
    return r.left <= right && r.right >= left && r.top <= bottom && r.bottom >= top;
  }

  
  public void draw(Graphics g){
  
    g.setColor(0xFF1100);
    g.fillRect(left,top,right-left,bottom-top);
    g.drawRect(left,top,right-left,bottom-top);
  }

  
}
