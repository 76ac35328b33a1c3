/*
 * Tests under Robolectric how Song drives Android MediaPlayer objects. Each playNew builds a new
 * player that becomes song.player once prepared, and the player before it is released. The
 * activity's lifecycle pauses, resumes and finally clears the player. A newer load discards an
 * older one still loading, a volume set before preparation carries over to the player that starts,
 * and a load error clears loadingPlayer. Preparation only finishes when prepare() runs the main
 * looper, so checks on song.player come after it.
 */
package com.telrobex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import app.ember.MainActivity;

import com.telrobex.app.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SongTest {

  @Before
  public void everySongLastsASecond() {
    // Gives every data source a duration of 1000 ms and no preparation delay, so one looper idle
    // is enough to prepare any player.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  private static void prepare() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aSongFromTheAssetsPlaysAndFollowsTheActivity() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    Song song = controller.get().song;
    song.playNew("rez/song.wav", 0.5f, true, false);
    prepare();
    MediaPlayer first = song.player;
    assertEquals(State.STARTED, shadowOf(first).getState());
    assertTrue(first.isLooping());

    song.playNew("rez/song.wav", 0.5f, false, false);
    prepare();
    MediaPlayer second = song.player;
    // A second playNew gets a new, non-looping player, and the first one reaching END shows that
    // it was released.
    assertTrue(second != first && !second.isLooping());
    assertEquals(State.END, shadowOf(first).getState());

    controller.pause();
    assertEquals(State.PAUSED, shadowOf(second).getState());
    controller.resume();
    assertEquals(State.STARTED, shadowOf(second).getState());
    controller.pause().stop().destroy();
    assertNull(song.player);
  }

  @Test
  public void onlyTheNewestLoadStartsAtTheLastVolume() throws Exception {
    Song song = GameTest.start().song;
    File cached = new File(song.activity.getCacheDir(), "song.wav");
    try (InputStream in = song.activity.getAssets().open("rez/song.wav")) {
      Files.copy(in, cached.toPath());
    }
    song.playNew("rez/song.wav", 1f, false, false);
    MediaPlayer older = song.loadingPlayer;
    // Starts a second load before the first has prepared, so the older player must end without
    // ever starting.
    song.playNew(cached.getPath(), 1f, false, true);
    song.setVolume(0.25f);
    assertTrue(song.isPlaying());
    prepare();

    assertSame(State.END, shadowOf(older).getState());
    assertEquals(State.STARTED, shadowOf(song.player).getState());
    assertEquals(0.25f, shadowOf(song.player).getLeftVolume(), 0f);
    assertFalse(song.player == older);

    song.playNew("rez/song.wav", 1f, false, false);
    shadowOf(song.loadingPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    assertNull(song.loadingPlayer);
  }
}
