package unnamed;

import java.util.TimerTask;

/**
 * Each firing of this timer task calls PuzzleMidlet.onTimeout.
 */
class GameTimerTask extends TimerTask {

  private final GameCanvas canvas;

  GameTimerTask(GameCanvas _canvas) {
    canvas = _canvas;
  }
  
  public void run() {
   PuzzleMidlet.onTimeout();
  }
  
}
