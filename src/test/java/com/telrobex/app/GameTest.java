/*
 * Drives the game activity, its renderer and its game view under Robolectric, and checks what
 * reaches the engine by reading back log lines tagged TacoGameApp. Most tests start MainActivity
 * through start(), call a view or renderer method directly and compare the recorded calls as
 * strings. Calls that the GL thread makes later are polled for with awaitCall, and the rest are
 * checked at once.
 */
package com.telrobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import app.ember.MainActivity;

import com.rallavel.rpgpuzzle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

  /** What the engine stand-in reported, one call a line. */
  public static List<String> engineCalls() {
    // Each message is one call in a form such as "touchBegan(0, 10, 20)", so tests compare plain
    // strings.
    return ShadowLog.getLogsForTag("TacoGameApp").stream().map(log -> log.msg)
        .collect(Collectors.toList());
  }

  /** Waits for a call that the GL thread makes later. */
  public static void awaitCall(String call) throws InterruptedException {
    // Polls at most 250 times, 20 ms apart, which is about five seconds; after that the assertion
    // below fails and lists every call seen.
    for (int i = 0; i < 250 && !engineCalls().contains(call); i++) {
      Thread.sleep(20);
    }
    assertTrue(call + " in " + engineCalls(), engineCalls().contains(call));
  }

  public static GameActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  static long count(String prefix) {
    return engineCalls().stream().filter(call -> call.startsWith(prefix)).count();
  }

  static MotionEvent touch(int action, float... xy) {
    // xy holds one x,y pair per pointer: four values give pointers 0 and 1, and an odd last value
    // is dropped.
    int pointers = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
    for (int i = 0; i < pointers; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    // Times, meta state, buttons, device, edge flags, source and flags are all zero and both
    // precisions are 1, so only the action and the coordinates vary.
    return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void startsTheGame() {
    GameActivity activity = start();
    assertTrue(engineCalls().contains("initActivity(" + activity + ")"));
    ViewGroup content = (ViewGroup) activity.gameView.getParent();
    assertSame(content, activity.editText.getParent());
    assertSame(content, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    assertEquals(View.GONE, activity.editText.getVisibility());
    assertEquals(activity.getAppTitle(), activity.getTitle());
    assertEquals(0, count("onLaunchedFromNotification("));
  }

  @Test
  public void firstSurfaceInitialisesOnceAndPlaysTheLogoThenFramesUpdate() {
    GameActivity activity = start();
    // tacoInited is static and outlives an activity, so it is cleared here to make the next size
    // change count as the first surface.
    ReflectionHelpers.setStaticField(GameView.class, "tacoInited", false);
    // mRenderer is the GLSurfaceView field that holds the renderer passed to setRenderer; calling
    // the renderer directly bypasses the GL thread.
    GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.gameView, "mRenderer");
    renderer.onSurfaceChanged(null, 640, 480);
    // A second size change, here rotated, must not initialise again: both counts below stay at
    // one, and oneTimeInit keeps 640 by 480.
    renderer.onSurfaceChanged(null, 480, 640);
    renderer.onDrawFrame(null);

    assertEquals(1, count("setDeviceInfo("));
    assertEquals(1, count("oneTimeInit("));
    assertTrue(engineCalls().stream().anyMatch(call -> call.matches("oneTimeInit\\(.*, 640, 480, .*")));
    assertTrue(engineCalls().contains("update()"));

    ViewGroup content = (ViewGroup) activity.gameView.getParent();
    // Index 2 is the logo VideoView, which was added after the game view and the keyboard field.
    VideoView logo = (VideoView) content.getChildAt(2);
    assertEquals("android.resource://com.rallavel.rpgpuzzle/" + R.raw.logo,
        shadowOf(logo).getVideoURIString());
    // Ending the video runs the completion listener, which removes the video and leaves the two
    // original children.
    shadowOf(logo).getOnCompletionListener().onCompletion(null);
    assertEquals(2, content.getChildCount());
  }

  @Test
  public void aSurfaceCreatedAfterTheOneTimeInitRestoresTheGlContext() {
    GameActivity activity = start();
    GameView.tacoInited = false;
    GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.gameView, "mRenderer");
    // With the flag false, the first surface restores nothing. The size change then runs the
    // one-time init, so the next created surface counts as a new GL context and restores it.
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 640, 480);
    assertEquals(0, count("restoreGlContext()"));
    renderer.onSurfaceCreated(null, null);
    assertEquals(1, count("restoreGlContext()"));
  }

  @Test
  public void backWithTheKeyboardClosedReachesTheEngineAndTheGameStays() {
    GameActivity activity = start();
    // Both halves of the press are sent because the platform acts on back at the key-up.
    // onBackPressed never calls super, so the activity does not finish.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(engineCalls().contains("onBackButtonPressed()"));
    assertFalse(activity.isFinishing());
  }

  @Test
  public void touchesReachTheEngine() {
    GameView view = start().gameView;
    view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
    // The pointer index sits in the action's upper bits, shifted by ACTION_POINTER_INDEX_SHIFT, so
    // this is pointer 1 going down while pointer 0 stays down.
    view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
    view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
    view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
    view.onTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
    view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 13, 23));

    List<String> touches = engineCalls().stream().filter(call -> call.startsWith("touch"))
        .collect(Collectors.toList());
    // DOWN and UP report only pointer 0, the POINTER_ actions report only the indexed pointer, and
    // MOVE reports every pointer in order.
    assertEquals(List.of("touchBegan(0, 10, 20)", "touchBegan(1, 30, 40)",
        "touchMoved(0, 11, 21)", "touchMoved(1, 31, 41)", "touchEnded(1, 31, 41)",
        "touchEnded(0, 12, 22)", "touchCancelled(0, 13, 23)"), touches);
  }

  @Test
  public void anUpWhileTypingHandsTheTextOnAndClosesTheKeyboard() {
    GameActivity activity = start();
    // The return key is hidden, so the newline is taken out and the engine sees "abcd".
    activity.showKeyboard("ab\ncd", 20, false, false);
    assertTrue(activity.editText.hasFocus());
    activity.gameView.onTouchEvent(touch(MotionEvent.ACTION_UP, 5, 6));

    List<String> calls = engineCalls();
    int replaced = calls.lastIndexOf("onReplaceText(abcd)");
    assertTrue(replaced >= 0);
    // The touch-up closes the keyboard before it is handled, so Done with false reaches the engine
    // before the touch itself.
    assertEquals(List.of("onDoneKeyPressed(false)", "touchEnded(0, 5, 6)"),
        calls.subList(replaced + 1, calls.size()).stream()
            .filter(call -> call.startsWith("onDone") || call.startsWith("touch"))
            .collect(Collectors.toList()));
    assertEquals(View.GONE, activity.editText.getVisibility());
  }

  @Test
  public void pauseSleepsTheEngineAndResumeMarksTheAppActive() throws InterruptedException {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    controller.pause();
    awaitCall("onAppSleep()");
    // The default is the opposite of the expected value, so a missing key would fail the check.
    assertFalse(controller.get().getSharedPreferences("tacoPushSharedPrefs", Context.MODE_PRIVATE)
        .getBoolean("active", true));
    // onAppResume already ran during setup, so the log is cleared to make the wait below match
    // only the call from this resume.
    ShadowLog.clear();
    controller.resume();
    awaitCall("onAppResume()");
    assertTrue(controller.get().getSharedPreferences("tacoPushSharedPrefs", Context.MODE_PRIVATE)
        .getBoolean("active", false));
  }

  @Test
  public void audioFocusGainAndLossReachTheEngineAndTransientLossDoesNothing()
      throws InterruptedException {
    GameActivity activity = start();
    AudioManager.OnAudioFocusChangeListener listener = shadowOf(
        (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
    // A transient loss alone must leave the engine untouched; a gain brings onAudioCanResume, and
    // only a full loss brings onAudioInterrupt.
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    awaitCall("onAudioCanResume()");
    assertEquals(0, count("onAudioInterrupt()"));
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    awaitCall("onAudioInterrupt()");
  }

  @Test
  public void rewardedVideoEventsReachTheEngine() throws InterruptedException {
    GameView view = start().gameView;
    view.onRewardedVideoAvailabilityChanged(true);
    view.onRewardedVideoAdOpened();
    view.onRewardedVideoAdRewarded("level_end", "gems", 5);
    view.onRewardedVideoAdShowFailed("no fill", 509);
    view.onRewardedVideoAdClosed();
    view.onRewardedVideoAdClicked("level_end", "gems", 5);
    // Waits for the last event sent, then checks the earlier five without waiting.
    awaitCall("didClickRewardedVideo(level_end, gems, 5)");
    assertTrue(engineCalls().containsAll(List.of("rewardedVideoHasChangedAvailability(true)",
        "rewardedVideoDidOpen()", "didReceiveRewardForPlacement(level_end, gems, 5)",
        "rewardedVideoDidFailToShowWithError(no fill, 509)", "rewardedVideoDidClose()")));
  }
}
