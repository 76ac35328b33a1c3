/*
 * Runnable holding one audio focus change code; when run, it tells native code that audio can
 * resume on a gain or was interrupted on a loss.
 */
package com.telrobex.app;

import android.media.AudioManager;

import com.telrobex.JniApp;

class AudioFocusChanged implements Runnable {

  private int focusChange = 0;

  AudioFocusChanged(int focusChange) {this.focusChange = focusChange;}

  @Override
  public void run() {
    // Any other code, such as a transient loss, makes no call.
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
        JniApp.onAudioCanResume();
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
        JniApp.onAudioInterrupt();
        break;
    }
  }
}
