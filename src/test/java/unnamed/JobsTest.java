/*
 * Drives the puzzle game end to end through the Host helpers, asserting on the static state of
 * GameCanvas, PuzzleCanvas and PuzzleMidlet and on the record stores after each key has been
 * handled. The tests run in name order, and that order matters: j05 picks up the name entry form
 * that j04 left on screen. The MIDlet, its statics and its record stores carry over from one test
 * to the next in this JVM, so most tests first call Host.menu or Host.newGame to get back to a
 * known screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** One test a job, each through iMidlet as MicroEmulator's Headless host runs it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    @Test
    public void j01StartShowsTheMainMenuOnNewGameWithMusic() throws Exception {
        // Host.menu starts the MIDlet on first use, so this test also covers the launch.
        GameCanvas menu = Host.menu();
        assertTrue(iMidlet.instance.fxIsStarted());
        // On a fresh start the menu opens on item 1; item 0 is offered only while a game is
        // paused, as j06 and j07 check.
        assertEquals(1, GameCanvas.menuIndex);
        assertEquals(5, menu.normalNames.size());
        // 300 is the first default best time, the same list RulesTest reads back after deleting
        // the stores.
        assertEquals(300, menu.getTime(0, 0));
        // Polled, because the player may begin a little after the menu is up.
        Host.waitFor(() -> PuzzleMidlet.musicPlayer.isPlaying());
    }

    @Test
    public void j02MainMenuCyclesPastContinueAndFireSelects() throws Exception {
        GameCanvas menu = Host.menu();
        // Five RIGHT presses from item 1 go 2, 3, 4, 5 and wrap to 1, skipping item 0 because no
        // game is paused.
        int[] seen = new int[5];
        for (int i = 0; i < seen.length; i++) {
            Host.press(menu.getKeyCode(Canvas.RIGHT));
            seen[i] = GameCanvas.menuIndex;
        }
        assertArrayEquals(new int[] {2, 3, 4, 5, 1}, seen);
        // LEFT from item 1 wraps the other way, to item 5.
        Host.press(menu.getKeyCode(Canvas.LEFT));
        assertEquals(5, GameCanvas.menuIndex);
        // Item 3 opens screen state 5, which j09 scrolls as the instructions; fire returns to
        // screen state 2, the main menu.
        Host.select(3);
        assertEquals(5, GameCanvas.screenState);
        Host.press('5');
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void j03PlayALevel() throws Exception {
        PuzzleCanvas game = Host.newGame();
        assertEquals(9, Host.tiles().length);
        // The gap (value 8) now stands at the centre, index 4, with tile 4 at index 8.
        Host.layout(4);
        // '2' slides the piece below the gap up, so the gap moves from index 4 to 7 and tile 7
        // takes index 4.
        Host.press('2');
        assertArrayEquals(new int[] {0, 1, 2, 3, 7, 5, 6, 8, 4}, Host.tiles());
        // DOWN does the reverse: the piece above slides down and the gap returns from 7 to 4.
        Host.press(game.getKeyCode(Canvas.DOWN));
        assertArrayEquals(new int[] {0, 1, 2, 3, 8, 5, 6, 7, 4}, Host.tiles());
        // LEFT slides the piece right of the gap leftward, moving the gap from 4 to 5; '6' then
        // moves it back.
        Host.press(game.getKeyCode(Canvas.LEFT));
        assertArrayEquals(new int[] {0, 1, 2, 3, 5, 8, 6, 7, 4}, Host.tiles());
        Host.press('6');
        assertArrayEquals(new int[] {0, 1, 2, 3, 8, 5, 6, 7, 4}, Host.tiles());

        // Pressed directly instead of through Host.press, so the key is still held while showTimer
        // is read; the timer shows only while '5' is down.
        game.keyPressed('5');
        Thread.sleep(150);
        assertTrue((Boolean) Host.get(game, "showTimer"));
        game.keyReleased('5');
        assertFalse((Boolean) Host.get(game, "showTimer"));

        // Counting restarts at zero here, so only the vibration of the coming solve is seen.
        int[] vibrations = Host.countVibrations();
        // The gap goes to the second-last index and '4' slides the last tile into it, solving the
        // board in one move.
        Host.solveLevel();
        assertTrue(Host.message(), Host.message().matches("done in \\d+:\\d\\d"));
        assertEquals(1, vibrations[0]);
        // The first '2' after the message leaves the game waiting for input; the second moves on
        // to level 2 with a fresh, unsolved board.
        Host.press('2');
        assertTrue((Boolean) Host.get(game, "awaitingInput"));
        Host.press('2');
        assertEquals(2, PuzzleMidlet.currentLevel);
        assertFalse(((TileBoard) Host.get(game, "board")).isSolved());
    }

    @Test
    public void j04FinishTheGameOpensTheNameEntry() throws Exception {
        // With 0 the total stays as played, which is fast enough to beat the fifth default best
        // time.
        Host.playToEnd(0);
        assertTrue(Host.message(), Host.message().matches("total time \\d+:\\d\\d"));
        // Two presses dismiss the message and move on; a fast total leads to the name entry.
        Host.press('2');
        Host.press('2');
        Host.waitFor(() -> Host.current() instanceof NameEntryForm);
    }

    /** Goes on with the game that j04 finished. */
    @Test
    public void j05NameEntryStoresTheNameWithTheTime() throws Exception {
        // The cast holds only when j04 ran just before and left the form showing.
        NameEntryForm form = (NameEntryForm) Host.current();
        form.nameField.setString("Ace");
        // Calls the form's handler directly, as the host would for its OK command.
        form.commandAction(new Command("OK", Command.OK, 1), form);
        GameCanvas menu = PuzzleMidlet.menuCanvas;
        Host.waitFor(() -> Host.current() == menu);
        // Screen state 6 is the best times list, the one j10 opens as item 4.
        assertEquals(6, GameCanvas.screenState);
        // The name comes back lower-cased, and the fast total takes first place in the difficulty
        // 0 list.
        assertEquals("ace", menu.getName(0, 0));
        assertEquals(form.score, menu.getTime(0, 0));
        // The list stays at five, so the new entry pushed the slowest one out.
        assertEquals(5, menu.normalNames.size());
        RecordStore scores = RecordStore.openRecordStore("B", false);
        assertEquals(15, scores.getNumRecords());
        scores.closeRecordStore();
        // Fire leaves the best times for the main menu.
        Host.press('5');
    }

    @Test
    public void j06PauseAndContinueTheSameGame() throws Exception {
        Host.menu();
        // Time spent in the menu before starting, so the next check can tell whether it leaked
        // into the level timer.
        Thread.sleep(1500);
        PuzzleCanvas game = Host.newGame();
        Host.waitFor(() -> PuzzleCanvas.levelTime > 0);
        // Under one second shows the 1.5 s in the menu was not counted.
        assertTrue("menu time counted", PuzzleCanvas.levelTime < 1000);
        int[] board = Host.tiles().clone();
        // The left soft key pauses the game and shows the menu.
        Host.press(Host.SOFT_LEFT);
        Host.waitFor(() -> Host.current() == PuzzleMidlet.menuCanvas);
        int time = PuzzleCanvas.levelTime;
        Thread.sleep(1500);
        // With a game paused the menu opens on item 0, which continues it.
        assertEquals(0, GameCanvas.menuIndex);
        Host.press('5');
        Host.waitFor(() -> Host.current() == game);
        assertArrayEquals(board, Host.tiles());
        Host.waitFor(() -> PuzzleCanvas.levelTime > time);
        // Again under one second past the paused time, so the 1.5 s pause was not added.
        assertTrue("paused time counted", PuzzleCanvas.levelTime < time + 1000);
    }

    @Test
    public void j07SavedProgressIsOfferedAtTheNextStart() throws Exception {
        Host.newGame();
        Host.solveLevel();
        Host.press('2');
        Host.press('2');
        // The total after level 1 is what the saved progress must bring back.
        int total = PuzzleCanvas.totalTime;
        Host.menu();
        try {
            // Ends the MIDlet through the host's access object; a MIDletStateChangeException may
            // come out of the exit step and is ignored.
            MIDletBridge.getMIDletAccess(PuzzleMidlet.midlet).destroyApp(true);
        } catch (MIDletStateChangeException exitStepShown) {
        }
        // Zeroed so a matching total after continuing can only come from the saved record.
        PuzzleCanvas.totalTime = 0;
        Host.start();
        assertEquals(0, GameCanvas.menuIndex);
        // Exiting through menu item 5 saves again, and the second start must still open on item 0.
        Host.select(5);
        Host.start();
        assertEquals(0, GameCanvas.menuIndex);
        Host.press('5');
        Host.waitFor(() -> Host.current() instanceof PuzzleCanvas);
        assertEquals(2, PuzzleMidlet.currentLevel);
        assertEquals(total, PuzzleCanvas.totalTime);
    }

    @Test
    public void j08SettingsChangeAndSave() throws Exception {
        Host.menu();
        // Row 0 of the settings, screen state 4, is difficulty: fire steps it from 0 to 1 and '4'
        // steps it back.
        Host.settingsRow(0);
        assertEquals(4, GameCanvas.screenState);
        Host.press('5');
        assertEquals(1, PuzzleMidlet.difficulty);
        Host.press('4');
        assertEquals(0, PuzzleMidlet.difficulty);
        // Row 1 toggles vibration, row 2 toggles music twice, row 3 raises the volume by 5 from
        // 50, and fire on row 4 leaves the settings.
        Host.press('8');
        Host.press('5');
        assertFalse(GameCanvas.vibrationOn);
        Host.press('8');
        Host.press('5');
        assertFalse(PuzzleMidlet.musicPlayer.isPlaying());
        Host.press('5');
        assertTrue(PuzzleMidlet.musicPlayer.isPlaying());
        Host.press('8');
        Host.press('6');
        assertEquals(55, GameCanvas.musicVolume);
        Host.press('8');
        Host.press('5');
        assertEquals(2, GameCanvas.screenState);

        // The statics are overwritten and reloaded to show that leaving the settings wrote them to
        // the store.
        GameCanvas.musicVolume = 50;
        GameCanvas.vibrationOn = true;
        GameCanvas.loadSettings();
        assertEquals(55, GameCanvas.musicVolume);
        assertFalse(GameCanvas.vibrationOn);
    }

    @Test
    public void j09InstructionsScrollAndGoBack() throws Exception {
        GameCanvas menu = Host.menu();
        Host.select(3);
        assertEquals(5, GameCanvas.screenState);
        // pageCount stays 0 until the help text has been laid out, hence the wait.
        Host.waitFor(() -> (Integer) Host.get(menu, "pageCount") > 0);
        Host.press('8');
        // '8' scrolls down, taking the offset below its top value of 5; '2' brings it back to 5.
        assertTrue((Integer) Host.get(menu, "scrollOffset") < 5);
        Host.press('2');
        assertEquals(5, Host.get(menu, "scrollOffset"));
        Host.press(Host.SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void j10BestTimesSwitchDifficultyAndGoBack() throws Exception {
        GameCanvas menu = Host.menu();
        Host.select(4);
        assertEquals(6, GameCanvas.screenState);
        // Best times open on level 0; RIGHT and '6' step up, wrapping from 2 to 0, and '4' wraps
        // from 0 back to 2.
        assertEquals(0, GameCanvas.selectedLevel);
        int[] seen = new int[4];
        int[] keys = {menu.getKeyCode(Canvas.RIGHT), '6', '6', '4'};
        for (int i = 0; i < keys.length; i++) {
            Host.press(keys[i]);
            seen[i] = GameCanvas.selectedLevel;
        }
        assertArrayEquals(new int[] {1, 2, 0, 2}, seen);
        Host.press('5');
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void j11ExitSavesProgressAndEndsTheMidlet() throws Exception {
        Host.newGame();
        Host.menu();
        iMidlet game = iMidlet.instance;
        // Exit clears both PuzzleMidlet.midlet and the host's context for the MIDlet.
        Host.select(5);
        assertNull(PuzzleMidlet.midlet);
        assertNull(MIDletBridge.getMIDletContext(game));
        RecordStore progress = RecordStore.openRecordStore("C", false);
        int id = progress.enumerateRecords(null, null, false).nextRecordId();
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(progress.getRecord(id)));
        progress.closeRecordStore();
        // The first two ints of the progress record read back as 0 and 1, the values of the new
        // game just started.
        assertEquals(0, record.readInt());
        assertEquals(1, record.readInt());
    }

    @Test
    public void j12SdkCallbacks() throws Exception {
        GameCanvas menu = Host.menu();
        iMidlet game = iMidlet.instance;
        assertEquals("HotBoys", game.fxGetAppName());
        assertEquals(0, game.fxGetAppID());
        assertEquals(0, game.fxGetScore());
        final String[] asked = {null};
        // The listener records the next host message; the page request made by fxShowScores shows
        // up there with its address in the text.
        Message.addListener((level, title, text, cause) -> asked[0] = title + " " + text);
        iMidlet.fxShowScores(menu);
        Host.waitFor(() -> asked[0] != null);
        assertTrue(asked[0], asked[0].endsWith("http://localhost/wap/ac_showscore.jsp?app=HotBoys_0"));
        // After the request the menu is shown again.
        assertSame(menu, Host.current());
    }
}
