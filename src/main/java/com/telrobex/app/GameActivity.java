package com.telrobex.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.amazon.device.iap.PurchasingService;
import com.rallavel.rpgpuzzle.R;
import com.telrobex.JniApp;
import com.telrobex.audio.Song;
import com.telrobex.graphics.TextRendering;
import com.telrobex.iap.amazon.AmazonPurchaseListener;

/**
 * Loads the engine, hands itself to it and holds what the engine reaches through it: the game
 * view, the keyboard field, the music, text rendering and the Amazon purchase cache.
 */
public abstract class GameActivity extends Activity {

  /**
   * The app's local-notification receiver class, set by the subclass.
   */
  public static Class<?> PushHandler;

  GameView gameView;
  GameEditText editText;
  public Song song;
  public TextRendering textRendering;
  private FrameLayout layout;

  public abstract String getAppTitle();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    JniApp.initNativeLib(this);
    DangerousPermissions.init(this);
    JniApp.initActivity(this);
    // Opened from a notification that PushNotificationBuilder posted while the app was not active.
    if (getIntent().hasExtra("notificationId")) {
      JniApp.onLaunchedFromNotification(getIntent().getStringExtra("notificationId"),
          getIntent().getStringExtra("notificationCategory"),
          getIntent().getStringExtra("notificationTitle"),
          getIntent().getStringExtra("notificationBody"), true);
    }

    gameView = new GameView(this);
    editText = new GameEditText(this, null);
    // Hidden until the engine asks for the keyboard.
    editText.setVisibility(View.GONE);
    layout = new FrameLayout(this);
    layout.addView(gameView);
    layout.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    setContentView(layout);
    setTitle(getAppTitle());

    song = new Song(this);
    textRendering = new TextRendering();
    textRendering.setGameActivity(this);

    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    audioManager.requestAudioFocus(gameView::onAudioFocusChange, AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN);

    PurchasingService.registerListener(this, new AmazonPurchaseListener(this));
    AmazonPurchaseListener.init();
  }

  @Override
  protected void onPause() {
    super.onPause();
    gameView.onPause();
    song.onPause();
    setActive(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    gameView.onResume();
    gameView.queueEvent(JniApp::onAppResume);
    song.onResume();
    setActive(true);
  }

  /**
   * With the keyboard closed, the engine decides what back does.
   */
  @Override
  public void onBackPressed() {
    JniApp.onBackButtonPressed();
  }

  @Override
  protected void onDestroy() {
    song.destroy();
    super.onDestroy();
  }

  /**
   * The flag that PushNotificationBuilder reads to choose its path.
   */
  private void setActive(boolean active) {
    getSharedPreferences("tacoPushSharedPrefs", MODE_PRIVATE).edit().putBoolean("active", active)
        .apply();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    DangerousPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * The folder of the game's data inside the assets.
   */
  public String getRezPath() {
    return "rez/";
  }

  /**
   * Shows the logo video over the game until it ends or fails.
   */
  public void playGalaLogoVideo() {
    runOnUiThread(() -> {
      VideoView video = new VideoView(this);
      video.setOnCompletionListener(mp -> layout.removeView(video));
      video.setOnErrorListener((mp, what, extra) -> {
        layout.removeView(video);
        return true;
      });
      layout.addView(video);
      video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.logo));
      video.start();
    });
  }

  /**
   * Opens the keyboard field with the engine's text, the cursor at its end.
   */
  public void showKeyboard(String text, int maxLength, boolean showReturnKey,
      boolean displayNumpad) {
    runOnUiThread(() -> {
      editText.showReturnKey = showReturnKey;
      editText.displayNumpad = displayNumpad;
      int inputType = displayNumpad ? InputType.TYPE_CLASS_NUMBER
          : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
      editText.setInputType(showReturnKey ? inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE
          : inputType);
      editText.setMaxLength(maxLength);
      editText.setText(text);
      editText.setSelection(editText.getText().length());
      // Set after the text, so the engine's own text is not handed back to it.
      editText.keyboardShowing = true;
      editText.setVisibility(View.VISIBLE);
      editText.requestFocus();
      ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
          .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    });
  }

  /**
   * Closes the keyboard field and gives focus back to the game. The callers tell the engine.
   */
  public void hideKeyboard(boolean done) {
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    editText.keyboardShowing = false;
    editText.setVisibility(View.GONE);
    gameView.requestFocus();
  }

  //
  // Amazon in-app purchases
  //

  /**
   * A purchase kept until the engine has completed it.
   */
  public static class CachedAmazonPurchaseData {

    public String sku;
    public String receiptId;
    public String userId;

    @Override
    public String toString() {
      return "CachedAmazonPurchaseData(sku=" + sku + ", receiptId=" + receiptId + ", userId="
          + userId + ")";
    }
  }

  private SharedPreferences amazonPurchasePrefs() {
    return getSharedPreferences("tacoAmazonPurchase", MODE_PRIVATE);
  }

  public void requestAmazonPurchase(String sku) {
    AmazonPurchaseListener.amazonPurchaseIapSku = sku;
    AmazonPurchaseListener.isRequestingAmazonPurchase = true;
    PurchasingService.purchase(sku);
  }

  public void getAmazonPurchaseUpdates() {
    AmazonPurchaseListener.isRequestingAmazonPurchaseUpdates = true;
    PurchasingService.getPurchaseUpdates(true);
  }

  public void cacheAmazonPurchaseData(String sku, String receiptId, String userId) {
    amazonPurchasePrefs().edit().putString("sku", sku).putString("receiptId", receiptId)
        .putString("userId", userId).apply();
  }

  public CachedAmazonPurchaseData getCachedAmazonPurchaseData() {
    SharedPreferences prefs = amazonPurchasePrefs();
    CachedAmazonPurchaseData data = new CachedAmazonPurchaseData();
    data.sku = prefs.getString("sku", null);
    data.receiptId = prefs.getString("receiptId", null);
    data.userId = prefs.getString("userId", null);
    return data;
  }

  public boolean cachedAmazonPurchaseDataExists(CachedAmazonPurchaseData data) {
    return data != null && data.receiptId != null && !data.receiptId.isEmpty();
  }

  public void clearCachedPurchaseData() {
    amazonPurchasePrefs().edit().clear().apply();
  }
}
