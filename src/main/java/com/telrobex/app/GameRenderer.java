package com.telrobex.app;

import android.opengl.GLSurfaceView;

import com.telrobex.JniApp;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs on the GL thread and hands each size change and frame to the view that set it.
 */
class GameRenderer implements GLSurfaceView.Renderer {

  private final GameView view;

  GameRenderer(GameView view) {
    this.view = view;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // A new GL context after the one-time init, as when the activity is created again.
    if (GameView.tacoInited) {
      JniApp.restoreGlContext();
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    view.onSurfaceChanged(gl, width, height);
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    view.onDrawFrame(gl);
  }
}
