/*
 * Drives AndroidSound, the sound-effect cache over a SoundPool, and Player, the music player over
 * MediaPlayer, the way the engine does. The sound test swaps in a Pool whose load ids start at 1
 * and hands in load completions itself. That lets it trace loading on first play, looping, stops
 * that each end one play, and the unloading of the least recently played sound. The player test
 * keeps every shadow MediaPlayer that is made and idles the main looper so preparation and
 * completion run. It checks the state kept across stop and how close resets it.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sounds (AndroidSound) and music (Player) as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceSoundTest {
    /** Numbers its loads from 1 as a device's SoundPool does (Robolectric's answers 0 for a file). */
    private static class Pool extends SoundPool {
        Pool() {
            super(10, AudioManager.STREAM_MUSIC, 0);
        }

        @Override
        public int load(AssetFileDescriptor afd, int priority) {
            // Routing each descriptor load to the path overload makes the shadow record every
            // playback under the one path "sample", which the test queries.
            return load("sample", priority);
        }
    }

    /**
     * Asset paths used as sound keys. Pool ignores the descriptor, so only the number of distinct
     * paths matters.
     */
    private static final String[] ASSETS = {"sounds/click.wav", "resolution/16x9/bkg_splash.png",
            "resolution/16x9/jb_logo.png", "resolution/16x9/load_bar.png", "resolution/16x9/load_devider.png",
            "resolution/16x9/logo_planet.png", "resolution/16x9/text.png"};

    @Test
    public void soundsLoadOnFirstPlayAndPlayOnceLoaded() {
        TestApp.started();
        AndroidSound sound = GameService.getInstance().getAndroidSound();
        Pool pool = new Pool();
        // The cache is its own pool's load listener. Setting the private soundPool field to this
        // Pool makes its loads and plays visible.
        pool.setOnLoadCompleteListener(sound);
        ReflectionHelpers.setField(sound, "soundPool", pool);

        // Adding the same path twice returns the same index. Loading waits for the first play.
        int click = sound.addSound(ASSETS[0]);
        assertEquals(click, sound.addSound(ASSETS[0]));
        // The first play starts the load and returns stream 0. Once completion for pool id 1
        // arrives, the pending play runs once with loop 0.
        assertEquals(0, sound.play(click, false));
        assertFalse(sound.isPlaying(click));
        sound.onLoadComplete(pool, 1, 0);
        List<ShadowSoundPool.Playback> played = shadowOf(pool).getPathPlaybacks("sample");
        assertEquals(1, played.size());
        assertEquals(1, played.get(0).soundId);
        assertEquals(0, played.get(0).loop);
        assertTrue(sound.isPlaying(click));

        // A looping play records loop -1 and the volume set beforehand. It returns a real stream
        // because the sample is loaded.
        sound.setVolume(click, 0.5f);
        int stream = sound.play(click, true);
        assertNotEquals(0, stream);
        played = shadowOf(pool).getPathPlaybacks("sample");
        assertEquals(-1, played.get(1).loop);
        assertEquals(0.5f, played.get(1).leftVolume, 0);
        // Two plays are active, so the first stop leaves the sound playing and only the second
        // ends it.
        sound.stop(click, stream);
        assertTrue(sound.isPlaying(click));
        sound.stop(click, stream);
        assertFalse(sound.isPlaying(click));

        // At most five stay loaded: the least recently played one is unloaded and loads again.
        int[] pos = new int[ASSETS.length];
        // Assets 1 to 5 take indexes 1 to 5, and each first play answers 0 while it loads.
        // Together with click, that makes six sounds.
        for (int i = 1; i < ASSETS.length - 1; i++) {
            pos[i] = sound.addSound(ASSETS[i]);
            assertEquals(i, pos[i]);
            assertEquals(0, sound.play(pos[i], false));
        }
        // Playing asset 1 again makes it the most recently played before click is asked for.
        assertNotEquals(0, sound.play(pos[1], false));
        // Click was the least recently played, so it was unloaded to keep five. It loads again
        // under pool id 7, and its play waits for that completion.
        assertEquals(0, sound.play(click, false));
        sound.onLoadComplete(pool, 7, 0);
        played = shadowOf(pool).getPathPlaybacks("sample");
        assertEquals(7, played.get(played.size() - 1).soundId);
        // Reloading click pushed out asset 2, now the least recently played, while asset 1 stayed
        // loaded.
        assertEquals(0, sound.play(pos[2], false));
        assertNotEquals(0, sound.play(pos[1], false));
    }

    @Test
    public void playerPlaysAnAssetAndTellsTheEngineItsEnd() {
        // Every source reports a 1000 ms duration with no preparation delay, so idling one second
        // later reaches the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // EMULATE makes calls in a wrong state behave as on a device instead of throwing. Each
            // shadow is kept, so index n is the n-th MediaPlayer the Player made.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        TestApp.started();
        // 42 is the id the engine gets back in the completion call.
        Player player = GameService.getInstance().createPlayer("sounds/click.wav", 42);

        // Volume and seek set before start are applied once the player is prepared, which idling
        // the main looper lets happen.
        player.setVolume(0.25f);
        player.seekTo(300);
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(0.25f, players.get(0).getLeftVolume(), 0);
        assertEquals(300, player.getCurrentPosition());
        player.pause();
        assertFalse(player.isPlaying());
        // A seek made after pause is remembered through stop.
        player.seekTo(100);
        player.stop();
        assertFalse(player.isPlaying());

        // A start after stop makes a new player with the volume and position kept.
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // Index 1 is the second MediaPlayer, made by the restart.
        assertEquals(0.25f, players.get(1).getLeftVolume(), 0);
        assertEquals(100, player.getCurrentPosition());

        // close forgets them: the next start plays from the beginning to the end.
        player.close();
        assertFalse(player.isPlaying());
        // Engine calls are cleared, so the completion is the only one left to check.
        TestApp.clearEngine();
        player.start();
        // The third MediaPlayer starts at the default volume and at position 0.
        assertNotEquals(0.25f, players.get(2).getLeftVolume(), 0);
        assertEquals(0, player.getCurrentPosition());
        // One second covers the 1000 ms track. Its end reaches the engine as playerCompleted with
        // the id given at creation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
        assertEquals(Collections.singletonList("playerCompleted 42"), TestApp.engine());
    }
}
