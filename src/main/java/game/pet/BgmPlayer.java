/*
 * Plays one looping MIDI resource at a time and keeps a volume from 0 to 100 that also works as an
 * on/off switch. While the volume is 0, play only records the path. setVolume starts that
 * remembered path when the level leaves 0, and stops a started player when it returns to 0.
 * volumeUp and volumeDown move the level in steps of 25.
 */
package game.pet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class BgmPlayer implements PlayerListener {
    private Player player;
    private VolumeControl volumeControl;
    private int volume;
    public String path;

    public BgmPlayer() {
	this.volume = 0;
        this.path = "/mid/menu.mid";
    }

    /**
     * Applies the level to the live control first, then handles two transitions: going from 0 to
     * nonzero starts the stored path, and going from nonzero to 0 releases a started player.
     */
    public final void setVolume(final int level) {
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(level);
        }
	if (level != 0 && this.volume == 0) {
	    // Set before play, because play's zero-volume guard would otherwise return without
	    // starting anything.
	    this.volume = level;
	    this.play(this.path);
	}

	if (level == 0) {
	    if (this.player != null){
		// Only a started player is stopped, closed and dropped; the control reference is cleared
		// whenever a player exists.
		if (this.player.getState() == Player.STARTED) {
		    try {
			this.player.stop();
			this.player.close();
		    }
		    catch (MediaException ex) {
			ex.printStackTrace();
		    }
		    this.player = null;
		}
		this.volumeControl = null;
	    }
	}

	this.volume = level;
    }

    public final int getVolume(){
	return this.volume;
    }

    /**
     * The path is stored even when muted so that a later setVolume can resume it; any failure
     * while creating or preparing the player is logged and playback is abandoned.
     */
    public final void play(final String path) {
        this.path = path;
	if (this.volume == 0)
	    return;
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
        try {
            // The previous player is stopped if it is running and closed before the new one is
            // created, so only one player is held.
            if (this.player != null) {
                if (this.player.getState() == Player.STARTED) {
                    this.player.stop();
                }
                this.player.close();
                this.player = null;
                this.volumeControl = null;
                System.gc();
            }
            this.player = Manager.createPlayer(resourceAsStream, "audio/midi");
            this.player.realize();
            this.player.prefetch();
            this.player.addPlayerListener(this);
            this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            this.volumeControl.setLevel(this.volume);
        }
	catch (IOException ex2) {
            ex2.printStackTrace();
            return;
        }
	catch (MediaException ex3) {
            ex3.printStackTrace();
            return;
        }
        try {
            // A loop count of -1 repeats the track without end.
            this.player.setLoopCount(-1);
            this.player.start();
        }
	catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    public final void volumeUp() {
        // For example, 90 becomes min(100, 115) = 100; from 0, the step to 25 starts playback
        // through setVolume.
        this.setVolume(Math.min(100, this.volume + 25));
    }

    public final void volumeDown() {
        // For example, 10 becomes max(0, -15) = 0, which releases a started player.
        this.setVolume(Math.max(0, this.volume - 25));
    }

    public final void playerUpdate(final Player player, final String s, final Object obj) {
        System.out.println(player + ":" + s);
    }
}
