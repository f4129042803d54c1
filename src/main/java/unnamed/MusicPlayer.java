/*
 * Plays a looping MIDI resource through the MIDP media API, gated by GameCanvas.musicOn, and
 * offers a vibration cue gated by GameCanvas.vibrationOn. start releases any existing player, then
 * builds, prefetches and starts a new one at GameCanvas.musicVolume. The pause, stop, destroy and
 * exit hooks all release the player, and resume restarts only when nothing is playing.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {

    private Player player = null;
    private VolumeControl volumeControl = null;
    private PuzzleMidlet owner;
    private volatile int revision = 0;

    private static final byte[] encodedData = {
            2, 74, 58, 64, 4, 0, 125, 28, -125, 76,
            56, -60, -111, 98, 13, 32, -29, 18, 69, -120,
            56, -125, 8, 42, -126, -84, 44, -61, 12, 52,
            -61, -116, 73, 22, 32, -46, 14, 49, 36, 88,
            77, 5, -112, 85, 5, 88, 77, -124, 88, 85,
            -124, -40, 69, -120, 52, -125, 76, 56, -60, -111,
            98, 14, 48, -45, 12, 48, -86, 10, -80, -101,
            8, -80, -45, 14, 49, 36, 88, 85, 5, 88,
            77, -120, 56, -125, 8, 73, 18, 0, 0
    };

    MusicPlayer() {
        owner = PuzzleMidlet.midlet;
    }

    public void start() {

        if (!GameCanvas.musicOn) {
            return;
        }

        // Releasing first keeps repeated start calls from leaving a second player holding the
        // audio device.
        release();

        try {
            // open stream
            player = Manager.createPlayer(getClass().getResourceAsStream("/mm.mid"), "audio/midi");
            // The player must be realized before getControl can return its volume control.
            player.realize();
            player.prefetch();

            volumeControl = (VolumeControl) player.getControl("VolumeControl");

            // play the song in a loop
            player.setLoopCount(-1);
            player.start();

            volumeControl.setLevel(GameCanvas.musicVolume);

        } catch (Exception e) {
            System.out.println(e);
        }

    }

    public void setVolume(int volume) {

        // Before a successful start the control is null, so the call is ignored.
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }

        // A player that is only prefetched or stopped counts as not playing.
        return (player.getState() & Player.STARTED) == Player.STARTED;
    }


    void vibrate() {

        if (GameCanvas.vibrationOn) {
            Display.getDisplay(owner).vibrate(200);
        }
    }


    void onPause() {
        // stop the current music
        release();
    }

    void onShow() {
    }

    void release() {
        try {
            if (player != null) {
                // Errors here are swallowed, so lifecycle hooks never see a failure.
                player.stop();
                player.deallocate();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    void onHide() {
    }

    void onDestroy() {
        // stop the current music
        release();
    }

    void onStop() {
        // stop the current music
        release();
    }

    void onExit() {
        // stop the current music
        release();
    }

    void resume() {

        // start still returns early if music is switched off.
        if (!isPlaying()) {
            start();
        }
    }

}
