// Stand-in for the ad and portal SDK's launcher (a.a.a.i) that the game was
// wrapped with: it shows no ads and only hands on to the game's iMidlet.
package a.a.a;

import unnamed.iMidlet;

public class i {

    /** The portal's user id. */
    public static String a_7 = "0";

    /** The portal's base address: this machine. */
    public static String b_7 = "http://localhost";

    /** Handed on to the portal pages; the stand-in has none. */
    public Object a_5 = null;

    private iMidlet midlet;

    public i(iMidlet midlet) {
        this.midlet = midlet;
    }

    /** Start: no ad, straight on to the game. */
    public void a() {
        midlet.fxStart();
    }

    /** Shows the ads named; the stand-in shows none. */
    public void a(int[] ads) {
    }

    /** The exit step: ends the app. */
    public void a(byte step) {
        midlet.fxDestroy();
    }

    /** Releases what the SDK holds; the stand-in holds nothing. */
    public static void b() {
    }
}
