/*
 * Static one-line forwarders that call platform and library methods for other code: setting a
 * video player view's audio focus request, reading a layout's root window insets, and building
 * java.nio.file exceptions.
 */
package com.helpshift.util;

import android.view.WindowInsets;

import com.unity3d.services.ads.adunit.AdUnitRelativeLayout;
import com.unity3d.services.ads.video.VideoPlayerView;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

public final class HtmlUtil$$ExternalSyntheticApiModelOutline0 {
    public static void m(VideoPlayerView videoPlayerView, int n) {
        videoPlayerView.setAudioFocusRequest(n);
    }

    public static WindowInsets m(AdUnitRelativeLayout adUnitRelativeLayout) {
        return adUnitRelativeLayout.getRootWindowInsets();
    }

    /**
     * These three methods take no arguments and have empty bodies.
     */
    public static void m() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    public static FileSystemException m(String str) {
        return new FileSystemException(str);
    }

    /**
     * Arguments pass to the constructor unchanged, in file, other file, reason order; the
     * exception is returned, not thrown.
     */
    public static FileSystemException m(String str, String str2, String str3) {
        return new FileSystemException(str, str2, str3);
    }

    public static FileSystemLoopException m_4(String str) {
        return new FileSystemLoopException(str);
    }

    public static NoSuchFileException m_5(String str, String str2, String str3) {
        return new NoSuchFileException(str, str2, str3);
    }
}
