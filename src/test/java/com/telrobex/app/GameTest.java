package com.telrobex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import app.ember.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

  /** What the engine stand-in reported, one call a line. */
  static List<String> engineCalls() {
    return ShadowLog.getLogsForTag("TacoGameApp").stream().map(log -> log.msg)
        .collect(Collectors.toList());
  }

  static GameActivity start() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void startsTheGame() {
    GameActivity activity = start();
    assertTrue(engineCalls().contains("initActivity(" + activity + ")"));
    ViewGroup content = (ViewGroup) activity.gameView.getParent();
    assertSame(content, activity.editText.getParent());
    assertSame(content, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    assertEquals(View.GONE, activity.editText.getVisibility());
    assertEquals("Dragon Strike: Puzzle RPG", activity.getTitle());
  }
}
