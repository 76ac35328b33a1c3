/*
 * Checks two helpers under Robolectric. The HTML-to-spanned conversion must keep bold as a style
 * span. UnzipUtil must copy one zip entry into a folder, overwriting what is there, and must throw
 * for an entry the zip lacks.
 */
package com.telrobex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.helpshift.util.HtmlUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

  /**
   * Gives each test fresh files, deleted afterwards, so the test APK and the output folder never
   * carry over between tests.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void boldTextKeepsItsSpan() {
    Spanned text = HtmlUtil.fromHtml("Win <b>gems</b>!");
    assertEquals("Win gems!", text.toString());
    StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
    assertEquals(Typeface.BOLD, spans[0].getStyle());
    // Spans are half-open: "Win " puts the start at index 4, and "gems" ends before index 8, where
    // "!" begins.
    assertEquals(4, text.getSpanStart(spans[0]));
    assertEquals(8, text.getSpanEnd(spans[0]));
  }

  @Test
  public void theEngineLibraryIsCopiedOutOfTheApkAndAMissingEntryThrows() throws IOException {
    File apk = folder.newFile("app.apk");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
      zip.putNextEntry(new ZipEntry("lib/armeabi-v7a/libTacoGameApp.so"));
      zip.write(new byte[] {1, 2, 3});
    }
    File dest = folder.newFolder("files");
    // A one-byte file already sits where the copy lands, so the check below shows that
    // REPLACE_EXISTING overwrote it.
    Files.write(new File(dest, "libTacoGameApp.so").toPath(), new byte[] {9});

    UnzipUtil.extractFile(apk.getPath(), "lib/armeabi-v7a/libTacoGameApp.so", dest.getPath());
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dest, "libTacoGameApp.so").toPath()));
    // The x86 path is not in the zip, so getEntry returns null and extractFile throws before any
    // copy.
    assertThrows(IOException.class,
        () -> UnzipUtil.extractFile(apk.getPath(), "lib/x86/libTacoGameApp.so", dest.getPath()));
  }
}
