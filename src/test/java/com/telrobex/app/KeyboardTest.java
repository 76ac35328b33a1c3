/*
 * Checks the keyboard field that showKeyboard opens: how it handles Enter, Delete and Back, the
 * rules for newlines, and what text and Done calls reach the engine. Each test starts the game in
 * setUp and works on its GameEditText directly.
 */
package com.telrobex.app;

import static com.telrobex.app.GameTest.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

  private GameActivity activity;
  private GameEditText field;

  @Before
  public void startTheGame() {
    activity = GameTest.start();
    field = activity.editText;
  }

  private void press(int keyCode) {
    // Only the key-down is sent, so the field is expected to act on that half alone.
    field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
  }

  private String text() {
    return field.getText().toString();
  }

  @Test
  public void typedTextAndDoneReachTheEngine() {
    InputMethodManager keyboard =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Opens the field with empty text, a limit of 10 characters, no return key and the letter
    // keyboard.
    activity.showKeyboard("", 10, false, false);
    assertEquals(View.VISIBLE, field.getVisibility());
    assertTrue(field.hasFocus());
    assertTrue(shadowOf(keyboard).isSoftInputVisible());

    field.append("hi");
    // Done hands the text on, tells the engine true, hides the field and the soft keyboard, and
    // gives focus back to the game view.
    field.onEditorAction(EditorInfo.IME_ACTION_DONE);

    assertTrue(engineCalls().containsAll(List.of("onReplaceText(hi)", "onDoneKeyPressed(true)")));
    assertEquals(View.GONE, field.getVisibility());
    assertFalse(shadowOf(keyboard).isSoftInputVisible());
    assertTrue(activity.gameView.hasFocus());
  }

  @Test
  public void enterPutsOneNewlineInPlaceOfTheSelection() {
    activity.showKeyboard("abc", 10, true, false);
    // Selecting "b" (from 1 to 2) and pressing Enter gives "a\nc" with the cursor after the
    // newline, at 2. At the end of "ab", Enter appends and the cursor lands at 3.
    field.setSelection(1, 2);
    press(KeyEvent.KEYCODE_ENTER);
    assertEquals("a\nc", text());
    assertEquals(2, field.getSelectionStart());

    field.setText("ab");
    field.setSelection(2);
    press(KeyEvent.KEYCODE_ENTER);
    assertEquals("ab\n", text());
    assertEquals(3, field.getSelectionStart());
  }

  @Test
  public void deleteTakesAJoinedEmojiAsOneCharacterAndALetterAlone() {
    // The text is "a" followed by one joined emoji built from several chars. One delete removes
    // the whole emoji, and the next removes the "a".
    activity.showKeyboard("a\uD83D\uDC69\u200D\uD83D\uDCBB", 20, false, false);
    press(KeyEvent.KEYCODE_DEL);
    assertEquals("a", text());
    press(KeyEvent.KEYCODE_DEL);
    assertEquals("", text());
  }

  @Test
  public void newlinesAreRemovedUnlessTheReturnKeyIsShown() {
    activity.showKeyboard("", 20, false, false);
    field.setText("a\nb");
    assertTrue(engineCalls().contains("onReplaceText(ab)"));

    activity.showKeyboard("", 20, true, false);
    field.setText("c\nd");
    // With the return key shown, the text with its newline is held back until Done sends it.
    assertFalse(engineCalls().contains("onReplaceText(c\nd)"));
    field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertTrue(engineCalls().contains("onReplaceText(c\nd)"));
  }

  @Test
  public void backClosesANumberPadWithoutSaving() {
    activity.showKeyboard("7", 5, false, true);
    // Masked to the class bits, so variation or flag bits cannot affect the check.
    assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
    // Back before the IME is consumed (the call returns true), closes the field and makes
    // onDoneKeyPressed(false) the last engine call.
    assertTrue(field.onKeyPreIme(KeyEvent.KEYCODE_BACK,
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    List<String> calls = engineCalls();
    assertEquals("onDoneKeyPressed(false)", calls.get(calls.size() - 1));
    assertEquals(View.GONE, field.getVisibility());
  }
}
