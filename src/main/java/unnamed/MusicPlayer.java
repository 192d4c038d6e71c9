/*
 * Loads every sound resource into memory as raw bytes and plays one of them at a time through a
 * single media Player. loadAllTracks fills the static trackData and trackMimeTypes arrays, one
 * slot per SoundPaths.baseNames entry, and must run before play, which indexes them. play builds a
 * Player from the stored bytes only when the track differs from currentTrack, then steps it
 * through realize, prefetch and start. closePlayer is the one place that tears the Player down,
 * and it resets both player and currentTrack, so the next play of any track builds a fresh Player.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
   
    public static final int MUSIC_INDEX_TITLE = 0;
    
    /**
     * Static, so the loaded bytes are shared by every MusicPlayer instance.
     */
    private static byte[][] trackData;
    /**
     * A slot stays null when no file was found for the track or its extension ends in none of wav,
     * mid or amr.
     */
    private static String[] trackMimeTypes;
    
    /**
     * Extensions are tried in SoundPaths.soundExtensions order, so the first one with a readable
     * resource wins and later ones are never read; readResource returns null for a missing
     * resource, which moves the loop on to the next extension.
     */
    private boolean loadTrack(int index) {
        try {
            // Try each known extension until a file is found
            for (int t = 0; t < SoundPaths.soundExtensions.length; ++t) {
                trackData[index] = readResource(SoundPaths.baseNames[index]
                  + SoundPaths.soundExtensions[t]);
                if (trackData[index] != null) {
                    if (SoundPaths.soundExtensions[t].endsWith("wav")) {
                        trackMimeTypes[index] = "audio/wav";
                    } else if (SoundPaths.soundExtensions[t].endsWith("mid")) {
                        trackMimeTypes[index] = "audio/midi";
                    } else if (SoundPaths.soundExtensions[t].endsWith("amr")) {
                        trackMimeTypes[index] = "audio/amr";
                    }
                    return true;
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return true;
    }
    
    public final void loadAllTracks() {
        trackData = new byte[SoundPaths.baseNames.length][];
        trackMimeTypes = new String[SoundPaths.baseNames.length];
        
        for (int i = 0; i < SoundPaths.baseNames.length; ++i) {
            loadTrack(i);
        }
    }
    
    public Player player = null;
    /**
     * -1 means no track; it is set to a track index only once that track's Player reaches start.
     */
    private int currentTrack = -1;

    

    public final void release() {
        if (player != null) {
            closePlayer();
        }

        player = null;
    }

    /**
     * Calling play again with the current track skips creation and reruns the state steps; a
     * Player already started passes none of the state checks, so nothing changes. Any exception is
     * swallowed, leaving the Player in whatever state it reached.
     */
    public final void play(int track) {
        try {
            // If the current track playing isn't the same as the one being played then create the player
            if (currentTrack != track) {
                closePlayer();
                
                if (trackData[track] != null) {
                    ByteArrayInputStream bais = new ByteArrayInputStream(trackData[track]);
                    player = Manager.createPlayer(bais, trackMimeTypes[track]);
                    bais.close();
                }
            }
            
            if (player != null) {
                if(player.getState() == Player.UNREALIZED){
                    player.realize();
                }
                if(player.getState() == Player.REALIZED){
                    player.prefetch();
                }
                if(player.getState() == Player.PREFETCHED){
                    player.start();
                    currentTrack = track;
                }
            }
        } catch (Exception e) {
            
        }
    }

    public final void playIntro() {
        play(MUSIC_INDEX_TITLE);
    }

    /**
     * Does nothing when a different track, or none, is current.
     */
    public final void stopIntro() {
        if (currentTrack == MUSIC_INDEX_TITLE) {
            closePlayer();
        }
    }

    /**
     * Each step has its own try so a runtime failure in stop or deallocate still lets close run;
     * stop can throw MediaException, which the outer catch takes, skipping the later steps.
     */
    private void closePlayer(){
        if(player != null){
            try{
                try{
                    if(player.getState() == Player.STARTED)player.stop();
                }catch(RuntimeException ex){
                    ex.printStackTrace();
                }
                try{
                    if(player.getState() == Player.PREFETCHED)player.deallocate();
                }catch(RuntimeException ex){
                    ex.printStackTrace();
                }
                try{
                    // Close runs in any state the player is left in, unrealized included.
                    if(player.getState() != Player.CLOSED)player.close();
                }catch(RuntimeException ex){
                    ex.printStackTrace();
                }
            }catch(MediaException ex){
                player = null;
            }
        }
        currentTrack = -1;
        player = null;
    }

    /**
     * Copies the resource one byte at a time into memory; for a missing resource
     * getResourceAsStream returns null, the first read throws, the exception is ignored and the
     * method returns null.
     */
    private byte[] readResource(String resourceName) {
        InputStream is = null;

        ByteArrayOutputStream out = null;
        byte[] abByte = null;

        try {
            is = this.getClass().getResourceAsStream(resourceName);
            out = new ByteArrayOutputStream();

            int ch = is.read();

            while (ch >= 0) {
                out.write(ch);
                ch = is.read();
            }

            abByte = out.toByteArray();
        } catch (Exception ignored) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored2) {
            }
        }

        return abByte;
    }
    
}
