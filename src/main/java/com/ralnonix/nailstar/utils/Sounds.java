/*
 * Lazily created singleton that plays short effects and one looping background track. initSounds
 * fills a static map from the SOUND_ constants to raw resources, and playSound looks ids up in
 * that map, so initSounds must run first. Each playSound call releases the previous SoundPool,
 * loads one sample and plays it once loading completes. Background music uses a single MediaPlayer
 * created by the first playMusic call. pauseMusic saves the position and resumeMusic seeks back to
 * it, so pauseMusic, resumeMusic and isMusicPlaying need playMusic to have run before them.
 */
package com.ralnonix.nailstar.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ralnonix.nailstar.R;

import java.util.HashMap;

/**
 * Sounds Class, used to play sounds and to play background music.
 *
 * Sound files are stored as resources; sound ids are mapped to the resource ids.
 */

public class Sounds {

    /**
     * Keys into SOUNDS; each value must stay distinct, because the map holds one resource per key.
     */
    public static int SOUND_NEXT_SCREEN = 1;
    public static int SOUND_CHANGE_SKINTONE = 2;
    public static int SOUND_CLIP_NAILS = 3;
    public static int SOUND_GROW_NAILS = 4;
    public static int SOUND_CHOOSE_POLISH = 5;
    public static int SOUND_CHOOSE_GEM = 6;
    public static int SOUND_CAMERA = 7;

    private static Sounds mInstance = null;
    private static final HashMap<Integer, Integer> SOUNDS = new HashMap<>();
    /**
     * Playback position in milliseconds, saved by pauseMusic and sought back to by resumeMusic.
     */
    private int musicLength = 0;
    private MediaPlayer mediaPlayer;
    private SoundPool soundPool;

    protected Sounds() {
    }

    /**
     * Because the method is synchronized, concurrent first calls still create only one instance.
     */
    public static synchronized Sounds getInstance() {
        if (null == mInstance) {
            mInstance = new Sounds();
        }
        return mInstance;
    }

    // Map the sound ids defined above to their raw resources
    public void initSounds() {
        // The size check makes repeated calls harmless; the map is filled only once.
        if (SOUNDS.size() == 0) {
            SOUNDS.put(SOUND_NEXT_SCREEN, R.raw.backforwardaudio);
            SOUNDS.put(SOUND_CHANGE_SKINTONE, R.raw.skintoneaudio);
            SOUNDS.put(SOUND_CLIP_NAILS, R.raw.nailclippersound);
            SOUNDS.put(SOUND_GROW_NAILS, R.raw.growthaudio);
            SOUNDS.put(SOUND_CHOOSE_POLISH, R.raw.nailpolishaudio);
            SOUNDS.put(SOUND_CHOOSE_GEM, R.raw.gemsaudio);
            SOUNDS.put(SOUND_CAMERA, R.raw.cameraaudio);
        }
    }


    // Routine for the playing of a sound file
    public boolean playSound(int soundToPlay, Context context) {
        // Release the previous soundpool, if any.
        if (this.soundPool != null) {
            // Releasing the old pool before creating a new one means only one pool is held at a
            // time.
            this.soundPool.release();
        }

        // Create an instance of the SoundPool class
        this.soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 100);
        // An id with no entry in SOUNDS, or any call made before initSounds, gives null here;
        // unboxing that null into load's int parameter throws NullPointerException.
        int soundID = soundPool.load(context, SOUNDS.get(soundToPlay), 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                AudioManager mgr =
                        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundPool.play(soundID, streamVolume, streamVolume, 0, 0, 1);
            }
        });
        return true;
    }

    public void playMusic(Context context) {
        // Only the first call creates and starts the player; later calls resume from the saved
        // position.
        if (mediaPlayer == null) {
            // MediaPlayer.create returns a player that is already prepared, so start can follow
            // without a prepare step.
            mediaPlayer = MediaPlayer.create(context, R.raw.unbelievable);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            start();
        } else {
            resumeMusic();
        }
    }

    public boolean isMusicPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pauseMusic() {
        mediaPlayer.pause();
        musicLength = mediaPlayer.getCurrentPosition();
    }

    public void resumeMusic() {
        mediaPlayer.seekTo(musicLength);
        start();
    }

    private void start() {
        mediaPlayer.start();
    }
}
