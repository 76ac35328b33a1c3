package com.telrobex.app;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telrobex.JniApp;

/**
 * Represents an EditText that is used to get keyboard input from the user.
 */
class GameEditText extends EditText {

  protected boolean keyboardShowing = false;
  protected boolean showReturnKey = false;
  protected boolean displayNumpad = false;
  protected boolean dirty = false;
  private GameActivity activity;

  public GameEditText(final GameActivity ctx, AttributeSet attrs) {
    super(ctx.getApplication(), attrs);
    activity = ctx;

    setId(0);
    setCursorVisible(true);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    setBackgroundColor(Color.WHITE);
    setTextColor(Color.BLACK);

    // Handles the enter and delete keys directly on the text.
    setOnKeyListener(new OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {

        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

          int start = getSelectionStart();
          int end = getSelectionEnd();
          String text = getText().toString();
          if (text.length() == 0) {
            // The text is empty, so the newline becomes its only character and the cursor goes
            // after it.
            text = "\n";
            setText(text);
            setSelection(1);

          } else {
            // The selection is replaced by one newline, e.g. "abc" with 1..2 selected becomes
            // "a\nc".
            text = text.substring(0, start) + "\n" + text.substring(end, text.length());
            setText(text);
            ++start;
            // The cursor goes after the newline: "ab" with cursor 2 becomes "ab\n" with cursor 3.
            if (start > text.length()) {
              start = text.length() - 1;
            }
            setSelection(start);
          }
          return true;

        } else if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                   (keyCode == KeyEvent.KEYCODE_DEL)) {

          if (getText().length() > 0) {

            int start = getSelectionStart();
            int end = getSelectionEnd();
            StringBuilder curText = new StringBuilder(getText().toString());

            if (start == end && start > 0) {
              // check for zero width joiner between the previous character and the character
              // before it.
              // basically, we're trying to check if the emoji sequence previously typed
              // contains zero-width joiners or string of zwj or variant selector characters
              // and handle it as a single character, and if it contains only variant characters
              // handle it like it has one emoji followed with some variant characters.
              boolean matched = false;
              // Counts UTF-16 units to remove. For "a" plus one emoji with cursor 3, the unit at 2
              // is a lone low surrogate, so the count grows to 2. At 1, codePointAt reads the
              // whole pair, which is no surrogate, so two units go and the cursor lands at 1.
              int deleteCount = 1;
              while (!matched) {
                boolean followedByVariant, followedByJoiner = false;
                // Inside the loop deleteCount never exceeds start, so this index is never
                // negative.
                int ch = curText.codePointAt(start - deleteCount);
                followedByVariant = _isVariantSelector(ch) || _isFromSurrogatePair(ch) ||
                                    _isZeroWidthJoiner(ch);

                // check if there is a joiner between current character and the previous char.
                if (deleteCount + 1 <= start) {
                  ch = curText.codePointAt(start - (deleteCount + 1));
                  followedByJoiner = _isZeroWidthJoiner(ch);
                }

                if (!followedByVariant && !followedByJoiner) {
                  matched = true;
                } else {
                  deleteCount += 1;
                }

                // Stop once the start of the text is passed.
                if (deleteCount > start) {
                  matched = true;
                }
              }
              // The loop can stop with deleteCount one past start, and the clamp keeps the range
              // from going negative; e.g. a lone joiner with cursor 1 gives 0.
              start = Math.max(0, end - deleteCount);
            }

            // A selection is deleted as it stands; a bare cursor at 0 deletes nothing.
            if (end > 0) {
              curText.replace(start, end, "");
              setText(curText.toString());
              setSelection(start);
            }
          }
          return true;

        } else if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                   (keyCode == KeyEvent.KEYCODE_HENKAN)) {
          return true;

        } else {
          // Other keys and key-up events fall through to default handling.
          return false;
        }
      }
    });

    addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        // In single-line mode every change is pushed to native code; in return-key mode the text
        // is pushed once, from callDone.
        if (keyboardShowing && !showReturnKey) {
          JniApp.onReplaceText(_removeNewLines(getText().toString()));
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });

    // Finish editing when the IME sends the done or next action.
    setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
          callDone();
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Only keyboardShowing and dirty carry over; text, showReturnKey and displayNumpad start at
   * their defaults.
   */
  public GameEditText(GameEditText src, GameActivity ctx, AttributeSet attrs) {
    this(ctx, attrs);
    keyboardShowing = src.keyboardShowing;
    dirty = src.dirty;
  }

  public void setMaxLength(int maxLength) {
    // Replaces any filters already set rather than adding to them.
    setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // Back is acted on at release: native code is told done without save, and the event is
    // consumed.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
      JniApp.onDoneKeyPressed(false);
      activity.hideKeyboard(false);
      return true;
    } else {
      return super.onKeyPreIme(keyCode, event);
    }
  }

  public void onRestore() {
    keyboardShowing = false;
    dirty = false;
    JniApp.onDoneKeyPressed(false);
  }

  public void callDone() {

    dirty = false;

    if (JniApp.autotestEnabled()) {
      JniApp.autotestLogKeyboardEvent(getText().toString());
    }

    JniApp.onDoneKeyPressed(true);
    if (showReturnKey) {
      _replaceText();
    }
    activity.hideKeyboard(true);
  }

  public String _removeNewLines(String src) {
    // Newlines survive only in return-key mode; otherwise CR, LF and CRLF are all removed.
    return !showReturnKey ? src.replaceAll("\\r\\n|\\r|\\n", "") : src;
  }

  public void _replaceText() {
    JniApp.onReplaceText(_removeNewLines(getText().toString()));
  }

  /*
   * A surrogate pair in UTF-16 is made up of two code units: the high surrogate, and the
   * low surrogate.
   */
  public boolean _isFromSurrogatePair(int emojiCharacter) {

    /* returns true for a low surrogate */
    if (emojiCharacter >= Character.MIN_LOW_SURROGATE &&
        emojiCharacter <= Character.MAX_LOW_SURROGATE) {
      // The first range is 0xDC00..0xDFFF, the low surrogates, and the second is 0xD800..0xDBFF,
      // the high ones. codePointAt returns a complete pair as one value above 0xFFFF, so these
      // match only a unit read on its own.
      return true;
    }

    /* returns true for a high surrogate */
    if (emojiCharacter >= Character.MIN_HIGH_SURROGATE &&
        emojiCharacter <= Character.MAX_HIGH_SURROGATE) {
      return true;
    } else {
      return false;
    }
  }

  /*
   * A Zero-width joiner (ZWJ) is a non-printing character used in the computing of written text.
   * It is used between characters that would normally not be connected, in order to cause them to
   * be joined into a ligature.
   */
  public boolean _isZeroWidthJoiner(int c) {
    return c == 0x200D;
  }

  /*
   * A variant selector is a Unicode character which specifies a variation of another character.
   */
  public boolean _isVariantSelector(int emojiCharacter) {
    // U+FE0E and U+FE0F are the text and emoji presentation selectors.
    return emojiCharacter == 0xFE0E || emojiCharacter == 0xFE0F;
  }
}
