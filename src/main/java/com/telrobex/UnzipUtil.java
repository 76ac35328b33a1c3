package com.telrobex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipUtil {

  /**
   * Copies one entry of a zip file, such as an APK, into destDir under the entry's own file name,
   * replacing any file there.
   *
   * @throws IOException when the zip cannot be read, the entry is missing or the copy fails.
   */
  public static void extractFile(String zipPath, String entryName, String destDir)
      throws IOException {
    try (ZipFile zip = new ZipFile(zipPath)) {
      ZipEntry entry = zip.getEntry(entryName);
      if (entry == null) {
        throw new IOException(entryName + " is not in " + zipPath);
      }
      File dest = new File(destDir, new File(entryName).getName());
      try (InputStream in = zip.getInputStream(entry)) {
        Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
