/*
 * Asks for a player name once a finished run qualifies for the score table. Pressing OK records
 * the score, sorts and saves the table, switches the menu canvas to its best-times screen, resumes
 * the music and shows that canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends Form
        implements CommandListener {
  
  
  TextField nameField = new TextField("Enter name:", GameCanvas.playerName, 10, TextField.ANY);
  int score;
  

  public NameEntryForm(int _score) {
    super(PuzzleMidlet.GAME_NAME);
    score = _score;
    this.append(nameField);
    Command command = new Command("OK", Command.OK, 1);
    this.addCommand(command);
    this.setCommandListener(this);
  }

  
  public void commandAction(Command command, Displayable displayable) {
    if (command.getCommandType() == Command.OK) {
      PuzzleMidlet.menuCanvas.addScore(nameField.getString().toLowerCase(), score, PuzzleMidlet.difficulty);
      PuzzleMidlet.menuCanvas.sortAllScores();
      PuzzleMidlet.menuCanvas.saveScores();
      // The name is kept as typed, not lowercased, and the next form's field starts from it.
      GameCanvas.playerName = nameField.getString();
      GameCanvas.screenState = GameCanvas.SCREEN_BEST_TIMES;
      PuzzleMidlet.musicPlayer.resume();
      Display.getDisplay(PuzzleMidlet.midlet).setCurrent(PuzzleMidlet.menuCanvas);
    }
  }
  
}
