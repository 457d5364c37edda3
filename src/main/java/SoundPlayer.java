/*
 * Keeps up to 13 sound slots as parallel arrays of names and prefetched media players, loaded by
 * resource name and played by slot index. loadSound returns the slot already holding a name, or
 * fills the lowest free slot, and returns -1 when every slot is taken or loading fails. play first
 * stops whatever is current through stopCurrent, then starts the slot's player and records it as
 * current; setEnabled(false) also goes through stopCurrent. All state is static and shared by
 * every caller.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

    private static boolean enabled;
    /**
     * Slot k of players holds the player loaded for soundNames[k]; a null name marks a free slot.
     */
    private static Player[] players = new Player[13];
    private static String[] soundNames = new String[13];
    private static Player currentPlayer;
    public static int currentSound;
    public static int resumeSound;
    public static VolumeControl volumeControl = null;
    public static String[] mimeTypes = {"audio/x-tone-seq", "audio/x-wav", "audio/midi"};   //recursos de audio
    public static byte TONE_TYPE = 0x0;
    public static byte WAV_TYPE = 0x1;
    public static byte MIDI_TYPE = 0x2;
    public static ByteArrayInputStream[] streams = new ByteArrayInputStream[13];
    public static Sound[] sounds = new Sound[2];
    
    public static void stopCurrent(){
        // detener Sonido
        
        if (currentPlayer != null) {
            // Reset to -1 first, so a negative currentSound leaves nothing to resume, while a
            // non-negative one is copied over.
            resumeSound = -1;
            if (currentSound > -1) {
                resumeSound = currentSound;
            }
            try {
                currentPlayer.stop();
                currentPlayer.realize();
                currentPlayer = null;
            }
            catch (Exception e) {
                // currentPlayer is cleared on both paths, so a failing stop still leaves no
                // current player.
                currentPlayer = null;
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SoundPlayer.enabled = enabled;
        if (!enabled) {
            stopCurrent();
        }
    }
        
    public static int loadSound(String name) {
        
        // cargar perzonalizadamente un sonido
        
        int i = -1;
        int j = -1;

        // i: sonido ya cargado, j: hueco libre
        int index = soundNames.length;
        // Scanning downward, j ends at the lowest free slot, and the loop breaks at the first
        // match; if a match is found, j is never used.
        while (--index >= 0) {
            if (soundNames[index] == null) {
                j = index;
            }else if (soundNames[index].equals(name)) {
                i = index;
                break;
            }
        }

        if (i >= 0) {
            return i;
        }

        if (j < 0) {
            return -1;
        }

        try {
            StringBuffer sfx = new StringBuffer();
            sfx.append('/').append(name);

            String sfxName = sfx.toString();

            byte soundType;
                        
            // sfxName starts with '/', so any "mid" after it picks MIDI: "/theme.mid" gives
            // MIDI_TYPE and "/hit.wav" gives WAV_TYPE.
            if(sfxName.indexOf("mid")>0){
                soundType = MIDI_TYPE;
            } else {
                soundType = WAV_TYPE;
            }
            Player player = Manager.createPlayer(sfxName.getClass().getResourceAsStream(sfxName),mimeTypes[soundType])    ;
            // Slot and name are stored only after creation and prefetch succeed, so any exception
            // leaves the slot free and returns -1.
            player.prefetch();
            players[j] = player;
            soundNames[j] = name;
            return j;
        }
        catch (Exception e) {
            GameCanvas.logMessage("soundCreate(): " + name);
        }

        return -1;
    }
    
    public static void play(int sound, int loops) {
        
        // reproducir un sonido
        
        if (sound < 0 || !enabled) {
                    return;
            }
        int index = sound;
        // An empty slot above 0 returns without touching the current sound, while an empty slot 0
        // reaches stopCurrent first and is only rejected afterwards.
        if (index > 0 && players[index] == null) {
                return;
        }
            
        // se detiene el sonido actual
        stopCurrent();

        // verificación de nulo
        if (players[index] == null) {
            return;
        }
                
        Player player = players[index];
        
        //resetear la cuenta de loops
        try{
            // Under the MIDP Player rules, -1 loops without end and 0 throws; the exception
            // returns here after the current sound has already been stopped.
            player.setLoopCount(loops);
        } catch(Exception e)
        {
            return;
        }
        
        // Iniciar Sonido
        try {
            player.start();
            // Recorded only once start succeeds, so a failed start leaves no current player.
            currentPlayer = player;
        }
        catch (Exception e) {
            GameCanvas.logMessage(" Sounds :soundPlay() error");
        }
    }
    
    public static boolean isStarted(int sound){
        
        // ver si está empezado
        int index = sound;
        
        try {
            // Ids below 13 map to slot 0 and others to sound - 12, so 13 maps to 1 and 15 to 3;
            // slot 0 also requires currentSound to be 0. An out-of-range index or empty slot
            // throws and yields false.
            if (sound < 13){
                index = 0;
            }else{
                index = sound - 13 +1;
            }
            
            if (index == 0) {
                return index == currentSound && players[index].getState() == Player.STARTED;
            }
            return players[index].getState() == Player.STARTED;
        }
        catch (Exception e) {
        }
        
        return false;
    }
    
    public static int getPlayerState() {
        if (currentPlayer != null) {
            return currentPlayer.getState();
        }

        // -1 stands for no current player, since every Player state constant is positive.
        return -1;
    }
    
} //fin de la clase
