// Stand-in for the ad and portal SDK's page opener (a.a.a.h): it asks the
// host to open the portal page and shows the game's screen again.
package a.a.a;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class h {

    public static void a(String url, MIDlet midlet, Displayable back, Object a5, Object extra) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            System.out.println(e.getMessage());
        }
        Display.getDisplay(midlet).setCurrent(back);
    }
}
