/*
 * Runs the sliding-picture puzzle screen as a frame loop: run advances input, board moves and the
 * level clock, repaints, and limitFrameRate queues the next run through callSerially. Key presses
 * set bit flags that each frame consumes. After a solved board, later key presses step through the
 * time message, the next level, the total-time message and finally the name form or the menu.
 * Static fields here and in the midlet (currentLevel, difficulty, hasSavedGame) carry progress
 * between this canvas and the menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class PuzzleCanvas extends Canvas implements Runnable {

  static final int STATE_IDLE = 0;
  static int state = STATE_IDLE;
  // key flags are named after the direction the blank tile moves
  public static final int FLAG_DOWN = 2;
  public static final int FLAG_UP = 64;
  public static final int FLAG_LEFT = 4;
  public static final int FLAG_RIGHT = 32;
  public static final int FLAG_FIRE = 256;
  public static final int FLAG_SOFT_KEY_1 = 512;
  public static final int FLAG_SOFT_KEY_2 = 1024;
  public static final int FLAG_KEY_STAR = 2048;
  public static final int FLAG_KEY_POUND = 4096;
  protected int keyFlags = 0;
  protected boolean keyHeld = false;
  protected int lastKeyCode = 0; //vlastno vstup
  private static final int STATE_NONE = 0;
  private static Font font;
  private final StringBuffer pendingText = new StringBuffer();
  private final StringBuffer messageText = new StringBuffer();
  private int canvasWidth;
  private int canvasHeight;
  private boolean messageVisible = false;
  private boolean levelWon = false;
  private boolean messageAutoHide = false;
  private boolean showTimer = false;
  private boolean totalTimeShown = false;
  private boolean awaitingInput = false;
  private int moveCount = 0;
  static int totalTime = 0;
  static int levelTime = 0;
  private TileBoard board;
  private BoardRenderer boardView;
  static final int STATE_PLAYING = 0;
  static final int STATE_STOPPED = 1;
  static final int STATE_ENDED = 2;
  static final int FRAME_MILLIS = 50;
  /**
   * Zero means the level clock is not running yet, so updateTimer restarts it without counting the
   * gap.
   */
  static long lastTickMillis = 0L;
  
  PuzzleCanvas() {
    this.setFullScreenMode(true);
    this.updateSize();
    this.newGame();
  }  
 
  /**
   * Sleeps off what is left of the 50 ms frame, then queues run again on the display thread, which
   * keeps the loop alive. For example, a 20 ms frame sleeps 30 ms.
   */
  public final void limitFrameRate(long startMillis, long endMillis) {
        long elapsed = endMillis - startMillis;
        if (elapsed < FRAME_MILLIS) {
            try {
                Thread.sleep(FRAME_MILLIS - elapsed);
            } catch (Exception exception) {
            }
        }
        Display.getDisplay(PuzzleMidlet.midlet).callSerially(this);
    }
  
  void updateSize() {
    this.canvasWidth = this.getWidth();
    this.canvasHeight = this.getHeight();
  }
   
  void startLevel(int levelSize) {
    this.board = new TileBoard(levelSize);
    this.board.shuffle();
    this.boardView = new BoardRenderer(PuzzleMidlet.midlet.getLevelImage(PuzzleMidlet.currentLevel), PuzzleMidlet.tileImage, 0, 0, levelSize);
  }
  
  void resetLevel() {
    this.levelWon = false;
    // Board size is difficulty plus 3, so difficulty 0 builds a size-3 board.
    this.startLevel(PuzzleMidlet.difficulty + 3);

    this.moveCount = 0;    
    levelTime = 0;
    lastTickMillis = 0L;
  }

  void newGame() {
    state = STATE_PLAYING;
    // A saved game keeps its current level and resumes its total time; otherwise play restarts at
    // level 1 from zero. The flag is then cleared so a later call starts fresh.
    if (!PuzzleMidlet.hasSavedGame) {
      totalTime = 0;
      PuzzleMidlet.currentLevel = 1;
    } else {
      totalTime = PuzzleMidlet.savedTime;
    }
    PuzzleMidlet.hasSavedGame = false;
    this.updateSize();
    this.resetLevel();
  }
  
  public void run() {
    long startMillis = System.currentTimeMillis();
    // Returning without queuing another run ends the loop; showNotify starts it again.
    if (state == STATE_STOPPED || state == STATE_ENDED) {
      return;
    }
    try {
      tick();
      refresh();
      this.limitFrameRate(startMillis, System.currentTimeMillis());
      System.gc();
    } catch (Exception exception) {
      System.out.println("exception: Game.run()");
      exception.printStackTrace();
    }
  }
  
  protected void keyPressed(int key_code) {
    int game_action = this.getGameAction(key_code);
    this.lastKeyCode = key_code;
    if (key_code == KEY_NUM8 || game_action == DOWN) {
      keyFlags |= FLAG_UP;
      keyHeld = true;
    } else if (key_code == KEY_NUM2 || game_action == UP) {
      keyFlags |= FLAG_DOWN;
      keyHeld = true;
    } else if (key_code == KEY_NUM4 || game_action == LEFT) {
      keyFlags |= FLAG_LEFT;
      keyHeld = true;
    } else if (key_code == KEY_NUM6 || game_action == RIGHT) {
      keyFlags |= FLAG_RIGHT;
      keyHeld = true;
    } else if (key_code == KEY_NUM5 || game_action == FIRE) {
        keyFlags += FLAG_FIRE;
        keyHeld = true;
        // Fire also turns on the whole-picture view with the level time, except for key codes of
        // ±6 or ±7, which tick treats as leaving for the menu.
        showTimer = Math.abs(lastKeyCode) != 6 && Math.abs(lastKeyCode) != 7;
    }
    else {
      // Other keys set no flag, so they cannot dismiss a message or advance the level end, which
      // react only to nonzero flags.
      keyHeld = true;
    }
  }

  protected void keyReleased(int key_code) {
    int game_action = this.getGameAction(key_code);
    if (key_code == KEY_NUM8 || game_action == DOWN) {
      keyFlags &= 0xffff & ~ FLAG_UP;
      keyHeld = false;
    } else if (key_code == KEY_NUM2 || game_action == UP) {
      keyFlags &= 0xffff & ~ FLAG_DOWN;
      keyHeld = false;
    } else if (key_code == KEY_NUM4 || game_action == LEFT) {
      keyFlags &= 0xffff & ~ FLAG_LEFT;
      keyHeld = false;
    } else if (key_code == KEY_NUM6 || game_action == RIGHT) {
      keyFlags &= 0xffff & ~ FLAG_RIGHT;
      keyHeld = false;
    } else if (key_code == KEY_NUM5 || game_action == FIRE) {
      keyFlags &= 0xffff & ~ FLAG_FIRE;
      keyHeld = false;
      showTimer = false;
    }
    else {
      keyHeld = false;
    }
  }

  private void showMessage(String message) {
    messageVisible = true; 
    messageText.setLength(0);
    messageText.append(message);
    // Clearing the flags keeps the key that caused the message from also dismissing it.
    keyFlags = 0;
  }
  
  void updateGame() {
    // At most one move happens per frame, checked in the order up, down, left, right.
    if ((keyFlags & FLAG_UP) != 0) {
      if (board.moveBlankUp()) {
        moveCount++;
        PuzzleMidlet.musicPlayer.onStop();
      }
    } else if ((keyFlags & FLAG_DOWN) != 0) {
      if (board.moveBlankDown()) {
        moveCount++;
        PuzzleMidlet.musicPlayer.onStop();
      }
    } else if ((keyFlags & FLAG_LEFT) != 0) {
      if (board.moveBlankLeft()) {
        moveCount++;
        PuzzleMidlet.musicPlayer.onStop();
      }
    } else if ((keyFlags & FLAG_RIGHT) != 0) {
      if (board.moveBlankRight()) {
        moveCount++;
        PuzzleMidlet.musicPlayer.onStop();
      }
    }    
    if (board.isSolved()) {
      // Example: a levelTime of 65400 ms is 65 s and prints as 1:05; seconds below 10 get a
      // leading zero.
      int time = levelTime / 1000;
      showMessage(PuzzleMidlet.TEXT_DONE_IN+String.valueOf(time/60)+":"+(time % 60 < 10 ? "0" : "")+String.valueOf(time % 60));
      PuzzleMidlet.musicPlayer.onExit();
      PuzzleMidlet.musicPlayer.vibrate();
      levelWon = true;
    }
  }
  
  void updateTimer() {
    if (lastTickMillis <= 0L) {
      lastTickMillis = System.currentTimeMillis();
    }
    long elapsed = System.currentTimeMillis() - lastTickMillis;
    levelTime += elapsed;
    lastTickMillis = System.currentTimeMillis();
  }
  
  void dismissMessage() {
    // Any flagged key hides the message, and on a won level it switches to awaitingInput. Because
    // the flags are cleared here, the same press cannot also trigger handleLevelEnd in this frame.
    if (messageVisible && keyFlags != 0) {
      keyFlags = 0;
      if (messageAutoHide) {
        messageAutoHide = false;
        messageVisible = false;
        return;
      } else {
        messageVisible = false;
        if (levelWon) {
          awaitingInput = true;
          return;
        }
      }
    }
  }
  
  void handleLevelEnd() {
    // Each flagged press is one step. The first adds the level time and, below level 5, starts the
    // next level. After level 5 it shows the total time instead, and the press after that message
    // is dismissed ends the game.
    if (awaitingInput && keyFlags != 0) {
      keyFlags = 0;
      if (!totalTimeShown) {
        // The totalTimeShown guard keeps the last level's time from being added twice.
        totalTime += levelTime;
      }
      if (PuzzleMidlet.currentLevel < 5 && !totalTimeShown) {
        PuzzleMidlet.currentLevel++;
        awaitingInput = false;
        resetLevel();
        return;
      }
      if (!totalTimeShown) {
        totalTimeShown = true;
        int time = totalTime / 1000;
        showMessage(PuzzleMidlet.TEXT_TOTAL_TIME+String.valueOf(time/60)+":"+(time % 60 < 10 ? "0" : "")+String.valueOf(time % 60));
        return;
      }
      levelWon = false;
      totalTimeShown = false;
      state = STATE_ENDED;
      GameCanvas.menuIndex = 1;
      // The name form opens only when the menu canvas's isLastTimeAtLeast check passes for the
      // total in seconds and this difficulty; otherwise play returns straight to the menu.
      if (PuzzleMidlet.menuCanvas.isLastTimeAtLeast(totalTime / 1000, PuzzleMidlet.difficulty)) {
        NameEntryForm nameEntry = new NameEntryForm(totalTime / 1000);
        Display.getDisplay(PuzzleMidlet.midlet).setCurrent(nameEntry);
      } else {
        Display.getDisplay(PuzzleMidlet.midlet).setCurrent(PuzzleMidlet.menuCanvas);
      }
      PuzzleMidlet.gamePaused = false;
      return;
    }
  }
        
  final void tick() {
    // Key codes of ±6 and ±7 stop the loop, mark the game paused and hand over to the menu canvas.
    if (Math.abs(lastKeyCode) == 6 || Math.abs(lastKeyCode) == 7) {
      state = STATE_STOPPED; //stop
      keyHeld = false;
      lastKeyCode = 0;
      keyFlags = 0;
      PuzzleMidlet.gamePaused = true;
      GameCanvas.menuIndex = 0;
      Display.getDisplay(PuzzleMidlet.midlet).setCurrent(PuzzleMidlet.menuCanvas);
      return;
    } else {
      if (!messageVisible && !awaitingInput) {
        updateGame();
        updateTimer();
      } else {
        dismissMessage();
        handleLevelEnd();
      }
      // While a key is down its flags last one frame, so a press moves the blank a single step;
      // while the picture view is on, the flags are kept.
      if (keyHeld) {
        if (!showTimer) {
         keyFlags = 0;
        }
      }
    }
  }
  
  protected void showNotify() {
    showTimer = false;
    // Zeroing lastTickMillis keeps time spent hidden out of the level clock, and limitFrameRate(0,
    // 0) restarts the loop after a 50 ms wait.
    lastTickMillis = 0L;
    this.limitFrameRate(0L, 0L);
  }
  
  protected void hideNotify() {
    
  }
  
  public void refresh() {
    this.repaint();
    this.serviceRepaints();
  }
  
  public void paint(Graphics graphics) {
      this.drawFrame(graphics);
  }
  
  private void drawFrame(Graphics graphics) {
    int width = this.getWidth();
    int height = this.getHeight();
    graphics.setColor(0x555555);
    graphics.fillRect(0, 0, width, height);
    // After a win, the full picture is drawn, clipped to the fixed 128 by 160 screen size.
    if (awaitingInput) {
      graphics.setClip(0, 0, PuzzleMidlet.SCREEN_WIDTH, PuzzleMidlet.SCREEN_HEIGHT);
      graphics.drawImage(BoardRenderer.fullImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    } else if (showTimer) {
      boardView.drawSolved(graphics, (PuzzleMidlet.difficulty) + 3);
      int time = levelTime / 1000;
      int minutes = time / 60;
      int seconds = time % 60;
      PuzzleMidlet.drawRightText(String.valueOf(minutes)+":"+(seconds < 10 ? "0" : "")+String.valueOf(seconds), 3, graphics, this);
    } else {
      boardView.drawBoard(graphics, board.tiles);    
    }
    // Restores the whole-canvas clip, which the picture clip and the per-glyph clipping of
    // drawRightText change, before the centered message box is drawn.
    graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    graphics.translate(0, 0);
    if (messageVisible) {
      PuzzleMidlet.drawButton(graphics, messageText.toString(), this.canvasWidth, this.canvasHeight, 0, 0);
    }
  }
      
}
