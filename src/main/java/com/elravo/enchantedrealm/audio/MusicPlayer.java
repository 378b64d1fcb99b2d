/*
 * Plays a fixed list of music tracks in rotation on a background thread, moving through playing,
 * fading and silence states. resume() loads every track into musics and starts a thread running
 * run(), and pause() interrupts that thread, then stops and disposes the loaded tracks and leaves
 * musics empty. run() plays the current track at full or zero volume, sleeps until the fade
 * window, lowers the volume in steps, stops the track, waits in silence and moves to the next
 * index. mute() and unmute() share isMuted with the thread and also set the volume of the current
 * track directly.
 */
package com.elravo.enchantedrealm.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;

public class MusicPlayer implements Runnable {

    /**
     * playing starts the current track, fading lowers its volume step by step, and silence
     * advances to the next track after a pause.
     */
    private enum playerState { playing, fading, silence; }
    private static final float VOLUME = 0.5f;
    /**
     * Length in ms of one fade step; with DURATION_FADE_OUT at 5000 a full fade takes 40 steps.
     */
    private static final int FADE_ITERATION = 125;
    private static final int DURATION_FADE_OUT = 5000;
    private static final int DURATION_SILENCE = 10000;
    /**
     * Track file names under SoundManager.soundPath; lengths holds the duration for the track at
     * the same index.
     */
    private static final String[] FILES = { "tema1.ogg", "tema2.ogg", "tema3.ogg", "tema6.ogg" };
    private Thread player;
    private ArrayList<Music> musics = new ArrayList<Music>(FILES.length);
    private int[] lengths;
    private playerState state = playerState.playing;
    /**
     * Index into both musics and lengths; it starts at 1, so the second track plays first, and
     * resume() sets it back to 1.
     */
    private int current = 1;
    private boolean isMuted = false;

    public MusicPlayer() {
        // Playback durations in ms, one per entry in FILES; the 3000 ms track is shorter than the
        // fade, so run() sleeps its full length instead.
        lengths = new int[] { 60*1000, 60*1000, 60*1000, 3*1000 };
        resume();
    }

    @Override
    public void run() {
        MtLog.i("music player run");
        boolean isDead = false;
        float vol = 0;
        // fade from full volume to zero over DURATION_FADE_OUT
        float volDecrement = VOLUME / (DURATION_FADE_OUT / FADE_ITERATION);
        int sleepTime = 0;
        while (!isDead) {
            if (state == playerState.playing) {
                vol = isMuted ? 0.f : VOLUME;
                // The state is switched before play so that the next loop pass begins fading.
                state = playerState.fading;
                try {
                    musics.get(current).setVolume(vol);
                    musics.get(current).play();
                    musics.get(current).setLooping(false);
                } catch (Exception ex) { isDead = true; continue; }

                // Sleeps until the fade window: a 60000 ms track sleeps 55000 ms, and a 3000 ms
                // track gives -2000, so it sleeps 3000 instead.
                sleepTime = lengths[current] - DURATION_FADE_OUT;
                if (sleepTime < 0) sleepTime = lengths[current];
                isDead = trySleep(sleepTime);
            }
            else if (state == playerState.fading) {
                // Each step takes 0.5 / 40 = 0.0125, so volume reaches about zero after 40 steps
                // and drops below it on the next one.
                vol -= volDecrement;
                float musicVolume = vol;
                if (vol < 0f || isMuted) musicVolume = 0f;
                try {
                    musics.get(current).setVolume(musicVolume);
                } catch (Exception ex) { isDead = true; continue; }

                // While muted the loop stays in fading and sleeps 125 ms per pass, so the track
                // only moves to silence after unmute().
                if (vol < 0f && !isMuted) {
                    state = playerState.silence;
                    try {
                        musics.get(current).stop();
                    } catch (Exception ex) { isDead = true; continue; }
                }
                else {
                    isDead = trySleep(FADE_ITERATION);
                }
            }
            else if (state == playerState.silence) {
                state = playerState.playing;
                // Wraps around: index 3 becomes 0.
                current = (current + 1) % lengths.length;
                isDead = trySleep(DURATION_SILENCE);
            }
        }
    }

    /**
     * Returns true when interrupted, which run() treats as the signal to stop.
     */
    private boolean trySleep(int time) {
        boolean interrupted = false;
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            interrupted = true;
        }
        return interrupted;
    }

    public void pause() {
        MtLog.i("music player pause");
        try {
            // The interrupt makes the running sleep return true, so run() exits; an exception, as
            // when player is null, is ignored.
            player.interrupt();
        } catch (Exception e) { }

        synchronized (musics) {
            // Every track is stopped and disposed, and musics then points to the emptied copy, so
            // later get() calls by run(), mute() or unmute() throw.
            ArrayList<Music> old = (ArrayList<Music>) musics.clone();
            for (Music m: old) {
                m.stop();
                m.dispose();
            }
            old.clear();
            musics = old;
        }
    }

    public void resume() {
        MtLog.i("music player resume");
        // Reads the sound setting so that the new thread starts at zero volume if sound is off.
        isMuted = !MtApplication.getInstance().player.enableSound;
        synchronized (musics) {
            for (String path: FILES) {
                // Tracks are appended, so the list must be empty, as pause() leaves it, for the
                // indices to match lengths.
                musics.add(Gdx.audio.newMusic(Gdx.files.internal(SoundManager.soundPath + path)));
            }
        }
        current = 1;
        player = new Thread(this);
        player.start();
    }

    public void mute() {
        isMuted = true;
        // Changes the current track at once; run() also reads isMuted on its next step.
        musics.get(current).setVolume(0f);
    }

    public void unmute() {
        isMuted = false;
        musics.get(current).setVolume(VOLUME);
    }
}
