/*
 * Checks single rules of the puzzle and its stores, reaching a running game through the Host
 * helpers. Board checks compare against laidOut, which builds the same 3×3 array that Host.layout
 * writes, so an equal board means a key slid nothing. Tests that change shared statics or stores
 * put them back in finally blocks or at their end, because the MIDlet and its record stores carry
 * over to later tests in this JVM.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** The rules and error paths that the jobs rest on, in the game as the Headless host runs it. */
public class RulesTest {

    /**
     * A solved 3×3 board with the values at gap and 8 swapped; gap 2 gives {0, 1, 8, 3, 4, 5, 6,
     * 7, 2}.
     */
    private static int[] laidOut(int gap) {
        int[] tiles = {0, 1, 2, 3, 4, 5, 6, 7, 8};
        tiles[gap] = 8;
        tiles[8] = gap;
        return tiles;
    }

    @Test
    public void aKeyWithNoPieceToSlideDoesNothingAndCountsNoMove() throws Exception {
        PuzzleCanvas game = Host.newGame();
        int moves = (Integer) Host.get(game, "moveCount");
        // With the gap at top right, index 2, there is no piece to its right for '4' and none
        // above for '8'.
        Host.layout(2);
        Host.press('4');
        Host.press('8');
        assertArrayEquals(laidOut(2), Host.tiles());
        // With the gap at bottom left, index 6, '6' and '2' have no piece to slide.
        Host.layout(6);
        Host.press('6');
        Host.press('2');
        assertArrayEquals(laidOut(6), Host.tiles());
        assertEquals(moves, Host.get(game, "moveCount"));
    }

    @Test
    public void aBoardIsSolvedOnlyInTheSolvedOrder() {
        // A new board starts solved; swapping two tiles, or one blank move that returns true,
        // unsolves it.
        TileBoard board = new TileBoard(4);
        assertTrue(board.isSolved());
        board.tiles[0] = 1;
        board.tiles[1] = 0;
        assertFalse(board.isSolved());
        board = new TileBoard(4);
        assertTrue(board.moveBlankUp());
        assertFalse(board.isSolved());
    }

    @Test
    public void noVibrationWhileVibrationIsOff() throws Exception {
        Host.newGame();
        int[] vibrations = Host.countVibrations();
        // Turned off only for this test; the finally block turns it back on for later tests.
        GameCanvas.vibrationOn = false;
        try {
            Host.solveLevel();
            assertTrue(Host.message(), Host.message().startsWith("done in "));
            assertEquals(0, vibrations[0]);
        } finally {
            GameCanvas.vibrationOn = true;
        }
    }

    @Test
    public void bestTimesSortAndKeepFiveAndASlowerTimeIsNotEntered() throws Exception {
        GameCanvas menu = Host.menu();
        try {
            // Six times go into the difficulty 1 list, and sorting keeps the five fastest, so 60
            // drops out.
            menu.clearScores();
            for (int time : new int[] {50, 10, 40, 30, 60, 20}) {
                menu.addScore("p" + time, time, 1);
            }
            menu.sortAllScores();
            assertEquals(Arrays.asList(10, 20, 30, 40, 50), menu.hardTimes);
            assertEquals(Arrays.asList("p10", "p20", "p30", "p40", "p50"), menu.hardNames);
            // The check is true while the slowest kept time is at least the given one: 50 >= 50
            // holds and 50 >= 51 does not.
            assertTrue(menu.isLastTimeAtLeast(50, 1));
            assertFalse(menu.isLastTimeAtLeast(51, 1));
        } finally {
            // Restores the lists from the defaults and the store.
            menu.populateDefaults();
            menu.loadScores();
        }
    }

    @Test
    public void aTotalSlowerThanTheFifthBestReturnsToTheMenu() throws Exception {
        // A total of 1000 * 1000 is far above every default best time, so no name is asked for and
        // the menu returns on item 1.
        Host.playToEnd(1000 * 1000);
        Host.press('2');
        Host.press('2');
        Host.waitFor(() -> Host.current() == PuzzleMidlet.menuCanvas);
        assertEquals(1, GameCanvas.menuIndex);
    }

    @Test
    public void settingsBestTimesAndProgressSurviveTheirRecordStores() throws Exception {
        GameCanvas menu = Host.menu();
        GameCanvas.musicVolume = 35;
        GameCanvas.vibrationOn = false;
        // Saved, overwritten, then loaded, so the asserts see only what went through store "A".
        GameCanvas.saveSettings();
        GameCanvas.musicVolume = 80;
        GameCanvas.vibrationOn = true;
        GameCanvas.loadSettings();
        assertEquals(35, GameCanvas.musicVolume);
        assertFalse(GameCanvas.vibrationOn);

        // Time 1 sorts first in the difficulty 2 list and must survive a save, a reset to defaults
        // and a load.
        menu.addScore("zed", 1, 2);
        menu.sortAllScores();
        menu.saveScores();
        menu.populateDefaults();
        menu.loadScores();
        assertEquals("zed", menu.getName(0, 2));

        // saveProgress runs with a paused game; savedTime receives the saved totalTime.
        PuzzleMidlet.gamePaused = true;
        PuzzleMidlet.difficulty = 2;
        PuzzleMidlet.currentLevel = 4;
        PuzzleCanvas.totalTime = 99000;
        menu.saveProgress();
        PuzzleMidlet.difficulty = 0;
        PuzzleMidlet.currentLevel = 1;
        PuzzleMidlet.hasSavedGame = false;
        menu.loadProgress();
        assertEquals(2, PuzzleMidlet.difficulty);
        assertEquals(4, PuzzleMidlet.currentLevel);
        assertEquals(99000, PuzzleMidlet.savedTime);
        assertTrue(PuzzleMidlet.hasSavedGame);

        // Puts difficulty, vibration and the best times back for later tests.
        PuzzleMidlet.difficulty = 0;
        GameCanvas.vibrationOn = true;
        menu.populateDefaults();
        menu.loadScores();
    }

    @Test
    public void missingRecordStoresGiveTheDefaults() throws Exception {
        GameCanvas menu = Host.menu();
        // All three stores are deleted; a store that is already missing is ignored.
        for (String name : new String[] {"A", "B", "C"}) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (RecordStoreNotFoundException missing) {
            }
        }
        GameCanvas.vibrationOn = false;
        // With no store, loadSettings turns vibration on and writes store "A" with one record.
        GameCanvas.loadSettings();
        assertTrue(GameCanvas.vibrationOn);
        RecordStore settings = RecordStore.openRecordStore("A", false);
        assertEquals(1, settings.getNumRecords());
        settings.closeRecordStore();

        menu.populateDefaults();
        menu.loadScores();
        assertEquals(Arrays.asList(300, 420, 600, 720, 900), menu.normalTimes);

        // With no store "C", no saved game is offered.
        PuzzleMidlet.hasSavedGame = false;
        menu.loadProgress();
        assertFalse(PuzzleMidlet.hasSavedGame);
    }

    @Test
    public void continueIsOfferedWhileAGameIsPaused() throws Exception {
        Host.newGame();
        Host.menu();
        // While a game is paused, item 0 joins the cycle: '6' goes 0 to 1, two '4' go 1, 0, 5, and
        // '6' wraps 5 to 0.
        Host.press('6');
        assertEquals(1, GameCanvas.menuIndex);
        Host.press('4');
        Host.press('4');
        assertEquals(5, GameCanvas.menuIndex);
        Host.press('6');
        assertEquals(0, GameCanvas.menuIndex);
    }

    @Test
    public void musicVolumeStaysWithin0And100() throws Exception {
        Host.menu();
        Host.settingsRow(3);
        int volume = GameCanvas.musicVolume;
        // Presses enough times to pass 100 in steps of 5 from the starting volume, so the clamp at
        // 100 is reached; the next loop does the same for 0.
        for (int i = volume; i <= 100; i += 5) {
            Host.press('6');
        }
        assertEquals(100, GameCanvas.musicVolume);
        for (int i = 100; i >= 0; i -= 5) {
            Host.press('4');
        }
        assertEquals(0, GameCanvas.musicVolume);
        // Brings the volume back to where it was, then fire on row 4 leaves the settings.
        while (GameCanvas.musicVolume != volume) {
            Host.press('6');
        }
        Host.press('8');
        Host.press('5');
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void aVolumeChangeWithMusicOffFromTheStartKeepsTheGameTakingKeys() throws Exception {
        Host.menu();
        // Music off is saved, and the MIDlet is exited and restarted, so it comes up with no music
        // playing.
        GameCanvas.musicOn = false;
        GameCanvas.musicVolume = 50;
        GameCanvas.saveSettings();
        try {
            Host.select(5);
            Host.start();
            Host.settingsRow(3);
            Host.press('6');
            // After the volume change the next '8' must still reach row 4, showing keys are still
            // handled.
            assertEquals(55, GameCanvas.musicVolume);
            Host.press('8');
            assertEquals(4, GameCanvas.optionIndex);
            Host.press('5');
        } finally {
            // Music is switched back on and saved for later tests.
            GameCanvas.musicOn = true;
            GameCanvas.saveSettings();
        }
    }

    @Test
    public void helpScrollingStopsAtItsBounds() throws Exception {
        GameCanvas menu = Host.menu();
        Host.select(3);
        Host.waitFor(() -> (Integer) Host.get(menu, "pageCount") > 0);
        // '2' at the top leaves the offset at 5.
        Host.press('2');
        assertEquals(5, Host.get(menu, "scrollOffset"));
        int pages = (Integer) Host.get(menu, "pageCount");
        int step = (Integer) Host.get(menu, "scrollStep");
        // One press more than pageCount shows scrolling stops at 5 - pages * step.
        for (int i = 0; i <= pages; i++) {
            Host.press('8');
        }
        assertEquals(5 - pages * step, Host.get(menu, "scrollOffset"));
        Host.press('5');
    }
}
