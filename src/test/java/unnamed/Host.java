package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Runs the suite in MicroEmulator's Headless host, in this JVM, and sends it keys as the host does. */
final class Host {

    /**
     * Key codes sent for the two soft keys; the game takes SOFT_LEFT as pause and SOFT_RIGHT as
     * back.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /**
     * Made once, so the device proxy is put in only once; each countVibrations call sets it back
     * to 0.
     */
    private static int[] vibrations;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Has the host start the MIDlet, the first time or again after it ended, and waits for the main menu. */
    static GameCanvas start() throws Exception {
        // Kept so the wait below needs a new instance, not the one from an earlier run.
        final iMidlet before = iMidlet.instance;
        // No emulator yet means the first start in this JVM, which boots the Headless host; after
        // that the running host is asked to init the MIDlet again.
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--usesystemclassloader", "unnamed.iMidlet"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor(() -> iMidlet.instance != before);
        return menu();
    }

    /** Goes back to the main menu, pausing a game in play; starts the MIDlet where it has ended. */
    static GameCanvas menu() throws Exception {
        // The MIDlet has ended, as after the exit item.
        if (PuzzleMidlet.midlet == null) {
            return start();
        }
        if (current() instanceof PuzzleCanvas) {
            press(SOFT_LEFT);
        }
        // screenState 2 is the main menu.
        waitFor(() -> current() == PuzzleMidlet.menuCanvas && GameCanvas.screenState == 2);
        return PuzzleMidlet.menuCanvas;
    }

    static Displayable current() {
        return PuzzleMidlet.midlet == null ? null : Display.getDisplay(PuzzleMidlet.midlet).getCurrent();
    }

    static void waitFor(Condition condition) throws Exception {
        // Ten seconds, polled every 20 ms; an AssertionError makes JUnit report a failed test, not
        // an error.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key on the current canvas; a game key is held until a frame has taken it. */
    static void press(int keyCode) throws Exception {
        Displayable canvas = current();
        // Precondition: the current screen is a GameCanvas or a PuzzleCanvas. The menu canvas gets
        // press and release at once.
        if (canvas instanceof GameCanvas) {
            ((GameCanvas) canvas).keyPressed(keyCode);
            ((GameCanvas) canvas).keyReleased(keyCode);
            Thread.sleep(20);
        } else {
            final PuzzleCanvas game = (PuzzleCanvas) canvas;
            game.keyPressed(keyCode);
            // The key stays down until keyFlags is 0 again and lastKeyCode is not the left soft
            // key; then it is released and the game gets 100 ms.
            waitFor(() -> game.keyFlags == 0 && game.lastKeyCode != SOFT_LEFT);
            game.keyReleased(keyCode);
            Thread.sleep(100);
        }
    }

    /** Moves the main menu to the item and selects it with fire. */
    static void select(int index) throws Exception {
        // index must be one the menu cycles through, or this never ends; '6' steps right and wraps
        // (2, 3, 4, 5, 1 with no paused game).
        while (GameCanvas.menuIndex != index) {
            press('6');
        }
        press('5');
    }

    /** Opens the settings from the main menu and moves to the row. */
    static void settingsRow(int row) throws Exception {
        // Settings is item 2; '8' steps down the rows, so row must exist.
        select(2);
        while (GameCanvas.optionIndex != row) {
            press('8');
        }
    }

    /** Starts a new game from the main menu and waits for its board. */
    static PuzzleCanvas newGame() throws Exception {
        menu();
        select(1);
        waitFor(() -> current() instanceof PuzzleCanvas);
        return PuzzleMidlet.gameCanvas;
    }

    static int[] tiles() throws Exception {
        // board is read by reflection, and layout swaps in a new one, so an array taken before
        // layout is stale.
        return ((TileBoard) get(PuzzleMidlet.gameCanvas, "board")).tiles;
    }

    /** Lays the board out solved but for the gap, which stands at index gap. */
    static void layout(int gap) throws Exception {
        // difficulty + 3 tiles a side: difficulty 0 gives 3 by 3, 9 tiles.
        TileBoard board = new TileBoard(PuzzleMidlet.difficulty + 3);
        int last = board.tiles.length - 1;
        // Swaps the gap value (the last) to index gap; for 3 by 3 and gap 4 this gives
        // {0,1,2,3,8,5,6,7,4}.
        board.tiles[gap] = last;
        board.tiles[last] = gap;
        field(PuzzleMidlet.gameCanvas, "board").set(PuzzleMidlet.gameCanvas, board);
    }

    /** Solves the level with its last slide, as the player would. */
    static void solveLevel() throws Exception {
        // Gap one left of its place, so '4' moves it into the last index: 3 by 3, gap 7 to 8, and
        // the board is solved.
        layout(tiles().length - 2);
        press('4');
    }

    /** Plays all five levels up to the total time; totalMillis, when above 0, stands for the time taken. */
    static void playToEnd(int totalMillis) throws Exception {
        newGame();
        for (int level = 1; level <= 5; level++) {
            solveLevel();
            // The first '2' clears the level message and the second goes on.
            press('2');
            if (level == 5 && totalMillis > 0) {
                // Set so that totalTime + levelTime equals totalMillis: with totalTime 20000 and
                // totalMillis 1000000, levelTime is 980000.
                PuzzleCanvas.levelTime = totalMillis - PuzzleCanvas.totalTime;
            }
            press('2');
        }
    }

    /** Counts, from now on, the host device's vibrate calls. */
    static int[] countVibrations() {
        if (vibrations == null) {
            // Wraps the device current at the first call and passes every call on to it.
            final Device device = DeviceFactory.getDevice();
            final int[] count = {0};
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                    new Class[] {Device.class}, (proxy, method, args) -> {
                        if (method.getName().equals("vibrate")) {
                            count[0]++;
                        }
                        return method.invoke(device, args);
                    }));
            vibrations = count;
        }
        vibrations[0] = 0;
        return vibrations;
    }

    static String message() throws Exception {
        return get(PuzzleMidlet.gameCanvas, "messageText").toString();
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    private static Field field(Object owner, String name) throws Exception {
        // Only fields declared on the owner's own class are found; one from a superclass gives
        // NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private Host() {
    }
}
