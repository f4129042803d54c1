/*
 * Holds a square sliding puzzle as a row-major array in which each value is that tile's solved
 * position and the largest value is the blank. Each move method swaps the blank with one neighbour
 * and reports whether a swap happened. shuffle applies random moves, and isSolved checks for the
 * starting identity layout.
 */
package unnamed;

import java.util.Random;

public class TileBoard {

  public int[] tiles;

  private int size;

  private final Random rng = new Random();

  TileBoard(int _size) {
    tiles = new int[_size * _size];

    // set up the target arrangement
    for (int i = 0; i < (_size * _size); i++) {
      tiles[i] = i;
     
    }
    size = _size;
   
  }

  public boolean moveBlankUp() {
    for (int i = 0; i < tiles.length; i++) {
        
      // Cells in the last row have no cell below, and skipping them keeps i + size in range. If
      // the blank is in the top row, nothing matches and the method returns false.
      if (i + size >= tiles.length) {
        continue;
      }

      if (tiles[i + size] == (tiles.length - 1)) {
           
        // blank is here, swap needed
        int tmp = tiles[i];
        tiles[i] = tiles[i + size];
        tiles[i + size] = tmp;

        return true;
      }
    }

    return false;
  }
  
  public boolean moveBlankDown() {
    for (int i = 0; i < tiles.length; i++) {
            
      if (i - size < 0) {
        continue;
      }

      if (tiles[i - size] == (tiles.length - 1)) {
        
        // blank is here, swap needed
        int tmp = tiles[i];
        tiles[i] = tiles[i - size];
        tiles[i - size] = tmp;

        return true;
      }
    }

    return false;
  }
  
  public boolean moveBlankLeft() {
    for (int i = 0; i < tiles.length; i++) {
            
      // The i % size == 0 test skips the first column, whose i - 1 would be the end of the
      // previous row. The blank, found at i - 1, ends up at i.
      if (i - 1 < 0 || (i % size) == 0) {
        continue;
      }

      if (tiles[i - 1] == (tiles.length - 1)) {
        
        // blank is here, swap needed
        int tmp = tiles[i];
        tiles[i] = tiles[i - 1];
        tiles[i - 1] = tmp;

        return true;
      }
    }

    return false;
  }
  
  public boolean moveBlankRight() {
    for (int i = 0; i < tiles.length; i++) {
            
      if (i + 1 >= tiles.length || (i % size) == (size - 1)) {
        continue;
      }

      if (tiles[i + 1] == (tiles.length - 1)) {
        
        // blank is here, swap needed
        int tmp = tiles[i];
        tiles[i] = tiles[i + 1];
        tiles[i + 1] = tmp;

        return true;
      }
    }

    return false;
  }
  
  private int nextRandom(int n) {
    // Masking the sign bit keeps the remainder within 0..n-1.
    return (rng.nextInt() & 0x7fffffff) % n;
  }

  public void shuffle() {
    int moves = 200;

    // Moves blocked by an edge return false and change nothing, so fewer than 200 swaps may
    // happen. Using only legal moves keeps the board solvable.
    for (int i = 0; i < moves; i++) {
      switch (nextRandom(4)) {
        case 0:
          moveBlankUp();
          break;
        case 1:
          moveBlankDown();
          break;
        case 2:
          moveBlankLeft();
          break;
        case 3:
          moveBlankRight();
          break;
      }
    }
  }
      public boolean isSolved() {
    // check all nodes occupy the same position as in the target arrangement
    for (int i = 0; i < tiles.length; i++) {
      if (tiles[i] != i) {
        return false;
      }
    }

    return true;
  }
  
}
