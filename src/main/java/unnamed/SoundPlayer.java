/*
 * Plays sounds through the MMAPI Manager and Player, with one slot per entry of
 * SoundPaths.baseNames. Each slot is loaded on its first play: loadSound reads the resource bytes,
 * picks a MIME type from the extension found, and caches both the bytes and the Player.
 * playingIndex records the slot last started, so play can stop it before starting another. release
 * closes the players but keeps the bytes, so later plays rebuild players from memory without
 * reading resources again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

    /**
     * Static, so it is shared by every instance. It is -1 before any start and after a failed
     * start.
     */
    private static int playingIndex = -1;

    private Player[] players;

    private byte[][] soundData;

    private String[] mimeTypes;

    public SoundPlayer() {
        // All three arrays are indexed by slot and start empty; nothing is loaded here.
        players = new Player[SoundPaths.baseNames.length];
        soundData = new byte[SoundPaths.baseNames.length][];
        mimeTypes = new String[SoundPaths.baseNames.length];
    }

	public final void loadMusic() {
		loadSound(0);
	}

	/**
	 * Returns the whole resource, or null on any failure. A missing resource yields a null stream,
	 * and the exception from reading it is caught like any other.
	 */
	private byte[] loadResource(String resourceName) {
        System.out.println("ATTEMPTING TO LOAD SOUND " + resourceName);

        byte[] soundData = null;
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(resourceName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Reads one byte at a time until read returns -1.
            for (int currentByte = is.read(); currentByte >= 0; currentByte = is
                    .read()) {
                baos.write(currentByte);
            }

            soundData = baos.toByteArray();
        } catch (Exception ex) {
            System.out.println("FAILED");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
            }
        }

        return soundData;

    }

    /**
     * Prepares the player for a slot of SoundPaths.baseNames and caches both the bytes and the
     * player. Extensions are tried in order, and the first file found decides. Its MIME type
     * follows the extension index: 0 midi, 1 wav, 2 amr. If that player fails, the call returns
     * false without trying later extensions.
     */
    private boolean loadSound(int theSoundID) {

        if (theSoundID < 0 || theSoundID >= players.length) {

            return false;

        }

        System.out.println("sFX.loadSound(" + theSoundID + ")");

        // Cached bytes let a released player be rebuilt with the stored MIME type, skipping the
        // resource search.
        if (soundData[theSoundID] != null) {

            if (players[theSoundID] != null) {

                return true;

            }

            try {

                players[theSoundID] = Manager.createPlayer(
                        new ByteArrayInputStream(soundData[theSoundID]),
                        mimeTypes[theSoundID]);
                if (players[theSoundID] != null) {
                    return true;
                }

            } catch (Exception ex) {
                return false;
            }

        }

        for (int i = 0; i < SoundPaths.soundExtensions.length; i++) {

            // Each attempt overwrites the slot's bytes, so a missing file leaves null and the next
            // extension is tried. If none is found, the slot stays null and the call returns
            // false.
            soundData[theSoundID] = loadResource(SoundPaths.baseNames[theSoundID]
                    + (SoundPaths.soundExtensions[i]));

            if (soundData[theSoundID] != null) {

                // Set up the MIME Type
                switch (i) {

                case 0:

                    mimeTypes[theSoundID] = "audio/midi";

                    break;

                case 1:

                    mimeTypes[theSoundID] = "audio/wav";

                    break;

                case 2:

                    mimeTypes[theSoundID] = "audio/amr";

                    break;

                }

                System.out.println("Loaded Sound " + theSoundID + ": "
                        + mimeTypes[theSoundID] + " : "
                        + soundData[theSoundID].length);

                try {
                    // attempt to create a player for the format found
                    ByteArrayInputStream bis = new ByteArrayInputStream(
                            soundData[theSoundID]);
                    players[theSoundID] = Manager.createPlayer(bis,
                            mimeTypes[theSoundID]);

                    if (players[theSoundID] != null) {
                        System.out.println("Player created for Sound "
                                + theSoundID + ": " + mimeTypes[theSoundID]);
                        return true;
                    } else {
                        System.out
                                .println("Player creation failed for Sound "
                                        + theSoundID + ": "
                                        + mimeTypes[theSoundID]);

                        return false;
                    }

                } catch (Exception ex) {
                    System.out.println("Player creation threw for Sound "
                            + theSoundID + ": " + mimeTypes[theSoundID]);

                    System.out.println("Reason: " + ex.toString());
                    return false;
                }

            }

        }
        return false;
    }

    /** Stops the current sound and releases all players */
    public final void release() {
        if (players == null) {
            return;
        }

        // playingIndex keeps its value after release; stopSound then finds a null player and does
        // nothing.
        stopSound(playingIndex);

        for (int i = 0; i < players.length; i++) {

            if (players[i] != null) {

                players[i].close();

                players[i] = null;

                System.gc();
            }
        }

    }

    /** Plays the given sound; sound 0 loops */
    public final void play(int theSoundID) {
        System.out.println("sFX.playSound(" + theSoundID + ")");

        // sfxOn gates music as well as effects.
        if (!GameLevel.sfxOn) {
            return;
        }

        // While sound 0 is started, every request is ignored, including playing sound 0 again.
        // isPlaying(0) reads players[0] before the range check runs.
        if (isPlaying(0) || theSoundID < 0 || theSoundID >= players.length) {
            System.out
                    .println("Incorrect sound to play or currently player is currently active ("
                            + theSoundID + ")");

            return;
        }

        try {
            // stopSound is reached only when this slot already has a player; a slot with no player
            // yet starts without stopping the one in playingIndex.
            if (players[theSoundID] != null) {

                // if this sound is already playing, leave it running
                if (playingIndex == theSoundID
                        && players[playingIndex].getState() == Player.STARTED) {

                    return;
                }

                stopSound(playingIndex);
            }

            // load the sound, if we havent yet
            if (loadSound(theSoundID) && players[theSoundID] != null) {

                // set to loop, if thats applicable
                if (theSoundID == 0) {

                    // A loop count of -1 repeats without end; every other sound plays once.
                    players[theSoundID].setLoopCount(-1);

                } else {

                    players[theSoundID].setLoopCount(1);

                }

                // play the sound
                players[theSoundID].start();
                playingIndex = theSoundID;
            }
        } catch (Exception ex) {
            // Any exception from loading, setting the loop count or start clears playingIndex, so
            // the next play will not try to stop it.
            playingIndex = -1;
            System.out.println("Failed to start sound " + theSoundID + "");

        }
    }

	public final void playMusic () {
		play(0);
	}

	public final void stopAll() {

        release();
    }

    /** Is theSound already playing or not? */
    private boolean isPlaying(int theSoundID) {
        // A slot with no player counts as not playing.
        if (players[theSoundID] == null
                || players[theSoundID].getState() != Player.STARTED) {
            return false;
        }
        return true;
    }

    /** Stops the given sound if the id is valid */
    private void stopSound(int theSoundID) {
        if (theSoundID < 0 || theSoundID >= players.length
                || players[theSoundID] == null) {
            return;
        }

        // Errors from stop are ignored, so stopping never throws to the caller.
        try {
            players[theSoundID].stop();
        } catch (Exception ex) {
        }

    }

}
