/*
 * Wraps PuzzleMidlet with a MIDlet lifecycle. On its first call, startApp gets the Display, saves
 * the current screen in lastView and builds and starts wb. fxStart and fxContinueGame later put
 * that saved screen back. Closing takes two steps: the first destroyApp call sets
 * bDestroyAdvShowed, passes values to wb and throws to refuse closing, and a later call tears
 * down. The static fxShowScores and fxEnd use instance and wb, so they need the constructor and
 * startApp to have run first.
 */
package unnamed;

import a.a.a.i;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

public class iMidlet extends PuzzleMidlet {

    public static int APP_ID;
    public static String APP_NAME = "HotBoys";
    public static String APP_IDS = "0";
    static iMidlet instance;
    public boolean qStarted = false;
    public boolean gameMidletStarted = false;
    public static i wb = null;
    private static Displayable lastView;
    private static Display myDisplay;
    boolean bDestroyAdvShowed = false;

    public boolean fxIsStarted() {
        return gameMidletStarted;
    }

    public String fxGetAppName() {
        return APP_NAME;
    }

    public long fxGetAppID() {
        return APP_ID;
    }

    public int fxGetScore() {
        return 0;
    }

    public iMidlet() throws Exception {
        // A non-numeric APP_IDS makes parseInt throw, so the constructor fails.
        APP_ID = Integer.parseInt(APP_IDS);
        instance = this;
    }

    public void fxContinueGame() {
        myDisplay.setCurrent(lastView);
        // The saved screen is cleared once restored.
        lastView = null;
    }

    public void pauseApp() {
    }

    public void fxStart() {
        try {
            gameMidletStarted = true;

            if (lastView != null) {
                myDisplay.setCurrent(lastView);
            }

            super.launchMenu();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fxDestroy() {
        try {
            // Setting the flag first makes destroyApp skip its refusing branch and tear down. Any
            // failure is swallowed, and notifyDestroyed still runs.
            bDestroyAdvShowed = true;
            destroyApp(true);
        } catch (Throwable alt) {
        }
        super.notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (!bDestroyAdvShowed) {
            bDestroyAdvShowed = true;
            wb.a(new int[]{5});
            wb.a((byte) 0x10);
            // The exception refuses this destroy request.
            throw new MIDletStateChangeException("");
        }
        i.b();
        super.destroyApp(true);
        super.notifyDestroyed();
    }

    public void startApp() {
        // startApp can be called again after a pause, and only the first call sets up.
        if (!qStarted) {
            qStarted = true;
            myDisplay = Display.getDisplay(this);
            lastView = myDisplay.getCurrent();
            wb = new i(this);
            wb.a();
        }
    }

    public static void fxShowScores(Canvas parent) {
        // wb must already exist, so startApp has to run before this.
        a.a.a.h.a(i.b_7 + "/wap/ac_showscore.jsp?app=" + APP_NAME + "_" + i.a_7, instance, parent, wb.a_5, null);
    }

    public static void fxEnd() {
        if (!instance.bDestroyAdvShowed) {
            try {
                // If the flag is unset, this call takes the refusing branch, and the exception is
                // swallowed.
                instance.destroyApp(false);
            } catch (Exception e) {
            }
        }
    }
}
