/*
 * Tests TextRendering's measuring and drawing with the DejaVuSans font from the game's assets, and
 * checks that FontCache keeps a loaded font. Measured sizes grow by twice each padding. Drawn
 * results also carry two power-of-two texture sizes, and empty text gives zeros.
 */
package com.telrobex.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telrobex.app.GameActivity;
import com.telrobex.app.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextRenderingTest {

  private static final String FONT = "DejaVuSans.ttf";
  private GameActivity activity;
  private TextRendering text;

  @Before
  public void startTheGame() {
    activity = GameTest.start();
    text = activity.textRendering;
  }

  private int[] draw(String string, int tacoAlign, float padding) {
    return text.drawText(string, FONT, 20f, tacoAlign, 0, 1f, padding, padding, true, 1f, 1f, 1f,
        0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f);
  }

  @Test
  public void measuresAndDrawsTwoLinesWithPadding() {
    text.loadFont(FONT);
    int[] oneLine = text.measureText("Hello", FONT, 20f, 0f, 0f, 0);
    int[] bare = text.measureText("Hello\nWorld", FONT, 20f, 0f, 0f, 0);
    int[] padded = text.measureText("Hello\nWorld", FONT, 20f, 4f, 2f, 0);
    assertTrue(bare[1] > oneLine[1]);
    // Padding counts on both sides: a horizontal padding of 4 and a vertical padding of 2 add 8 to
    // the width and 4 to the height.
    assertArrayEquals(new int[] {bare[0] + 8, bare[1] + 4}, padded);

    int[] drawn = draw("Hello\nWorld", 1, 3f);
    assertArrayEquals(new int[] {bare[0] + 6, bare[1] + 6}, Arrays.copyOf(drawn, 2));
    for (int axis = 0; axis < 2; axis++) {
      int texture = drawn[axis + 2];
      // Each texture side is the smallest power of two that reaches the drawn size. For example, a
      // width of 70 needs 128, since 64 is too small and 128 is under 140.
      assertTrue(Integer.bitCount(texture) == 1 && texture >= drawn[axis] && texture < 2 * drawn[axis]);
    }
  }

  @Test
  public void emptyTextGivesZerosAndAnUnknownAlignmentThrows() {
    assertArrayEquals(new int[] {0, 0}, text.measureText("", FONT, 20f, 0f, 0f, 0));
    assertArrayEquals(new int[] {0, 0, 0, 0}, draw("", 0, 0f));
    assertThrows(RuntimeException.class, () -> draw("Hello", 3, 0f));
  }

  @Test
  public void aFontIsLoadedOnce() {
    FontCache fonts = new FontCache();
    fonts.setAssetManager(activity.getAssets());
    String path = activity.getRezPath() + FONT;
    Object first = fonts.getOrCreate(path);
    fonts.setAssetManager(null);
    // The second lookup runs without an asset manager and still returns the first object, so the
    // font came from the cache.
    assertSame(first, fonts.getOrCreate(path));
  }
}
