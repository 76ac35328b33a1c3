/*
 * Loads the native TacoGameApp library and declares the static native entry points the Java side
 * uses to drive it: lifecycle, rendering, input, purchases, ads, notifications and configuration
 * queries. initNativeLib must succeed before any native method is called, because it loads the
 * library and only then reads tacoShip into TACO_SHIP. Until then TACO_SHIP is false, so log and
 * warn write to logcat. Loading first tries the system library path, then extracts the ARMv7 build
 * from the APK into internal storage, then into the external cache, and rethrows the first load
 * error if both extractions fail.
 */
package com.telrobex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class JniApp {

  public static boolean nativeLibLoaded = false;

  /**
   * Tries three load routes in order. Only an IOException from extraction moves on to the next
   * route; a failing System.load throws its own UnsatisfiedLinkError straight to the caller.
   */
  private static void _loadTacoGameApp(Context context) throws UnsatisfiedLinkError {
    UnsatisfiedLinkError originalException = null;
    try {
      System.loadLibrary("TacoGameApp");

    } catch (UnsatisfiedLinkError e) {
      // Kept so that, if both extractions fail, the caller sees the original load failure rather
      // than an extraction error.
      originalException = e;
      // Unable to load TacoGameApp using System.loadLibrary.  Try unzipping APK to internal and
      // then loading.
      ApplicationInfo info = context.getApplicationInfo();
      String filesDirPath = context.getFilesDir().toString();
      try {
        String destPath = filesDirPath + File.separator + "libTacoGameApp.so";
        // Removes any copy left from an earlier run before extracting.
        new File(destPath).delete();
        // The entry path is fixed to the armeabi-v7a folder, so this route only finds the 32-bit
        // ARM build inside the APK at info.sourceDir.
        UnzipUtil
            .extractFile(info.sourceDir, "lib/" + "armeabi-v7a" + "/" + "libTacoGameApp.so",
                filesDirPath);
        // Loads by absolute path, bypassing the system library search.
        System.load(destPath);
      } catch (IOException ioE) {

        // Second route: the same extraction, this time into the external cache directory.
        try {
          // Extraction to the files directory failed, so extract the library to the external
          // cache directory instead.
          String filesDirPathExt = context.getExternalCacheDir().toString();
          String destPath = filesDirPathExt + File.separator + "libTacoGameApp.so";
          new File(destPath).delete();

          UnzipUtil.extractFile(info.sourceDir,
              "lib/" + "armeabi-v7a" + "/" + "libTacoGameApp.so", filesDirPathExt);
          System.load(destPath);

        } catch (IOException moveE) {
          // Reached only when both extractions throw IOException.
          throw originalException;
        }
      }

    }
  }

  /**
   * The flag is set before loading, so a second call does nothing even if the first load threw.
   * TACO_SHIP is read from native code only after a successful load.
   */
  public static void initNativeLib(Context context) throws UnsatisfiedLinkError {
    if (!nativeLibLoaded) {
      nativeLibLoaded = true;
      _loadTacoGameApp(context);
      TACO_SHIP = tacoShip();
    }
  }

  /**
   * Logs to logcat at debug level.  Will not log if TACO_SHIP is true.
   *
   * @param txt The message to log to the console.
   */
  public static void log(String txt) {
    // TACO_SHIP stays false until initNativeLib completes, so messages logged before that always
    // reach logcat.
    if (!TACO_SHIP) {
      android.util.Log.d("TacoGameApp", txt);
    }
  }

  /**
   * Logs to logcat at warning level.  Will not log if TACO_SHIP is true.
   *
   * @param txt The message to log to the console.
   */
  public static void warn(String txt) {
    if (!TACO_SHIP) {
      android.util.Log.w("TacoGameApp", txt);
    }
  }

  /**
   * Written only by initNativeLib from the native tacoShip. It is declared below the methods that
   * read it but still starts as false when the class loads.
   */
  public static boolean TACO_SHIP = false;

  /**
   * These are declarations only; each resolves to a function in the TacoGameApp library, so
   * calling any before initNativeLib succeeds throws UnsatisfiedLinkError.
   */
  public static native String stackTrace();

  //
  // App Lifecycle
  //

  public static native void onFacebookRequestDialogComplete(String receiptId, boolean success);

  public static native void initActivity(Object activity);

  public static native void oneTimeInit(Object assetManager, String filesDir, int surfaceWidth,
      int surfaceHeight, String langCode, String countryCode, String countryName);

  public static native void restoreGlContext();

  public static native void reloadFrameBufferAndUICamera(int surfaceWidth, int surfaceHeight);

  public static native void setDeviceInfo(String deviceModel, String osVersionStr,
      int sdkVersionNum, float screenInches, int lowMemDevice);

  public static native void oneTimeShutdown();

  public static native void update();

  public static native void onAppResume();

  public static native void onAppSleep();

  public static native void onAudioInterrupt();

  public static native void onAudioCanResume();

  public static native void onDoneKeyPressed(boolean save);

  public static native void onFacebookLoginComplete(boolean error, String code, String token);

  public static native void onGalaLoginComplete(String galaId);

  public static native void onFacebookInviteFriendsComplete(String[] recipientzIds);

  public static native void onRemoteNotificationRegistrationComplete(String token);

  public static native void onLaunchedFromNotification(String epnsid, String category,
      String title, String body, boolean inBackground);

  public static native void onNotificationRecvdInBackground(String epnsid, String category,
      String title, String body, boolean playSound);

  public static native void onNotificationRecvdWhileActive(String epnsid, String category,
      String title, String body, boolean playSound);

  public static native void googleplusSignInResponse(boolean b);

  public static native void onGooglePlayLoginComplete();

  public static native void onPlatformProductSyncComplete();

  public static native void amazonInAppPurchaseComplete(String sku, String receiptId, String userId);

  public static native void googlePlayInAppPurchaseComplete(String txaId, String signature);

  public static native void reportPurchaseResult(String productId, int responseCode);

  public static native String[] requestIapSkus();

  public static native void enableInAppPurchases(boolean enabled);

  public static native void onKeyPressed(String keystr);

  public static native void onReplaceText(String text);

  public static native void alertCompleted(int id);

  public static native void onBackButtonPressed();

  /**
   * Each touch call carries a fingerId, letting native code match began, moved, ended and
   * cancelled calls for the same finger.
   */
  public static native void touchBegan(int fingerId, float localX, float localY);

  public static native void touchMoved(int fingerId, float localX, float localY);

  public static native void touchEnded(int fingerId, float localX, float localY);

  public static native void touchCancelled(int fingerId, float x, float y);

  public static native double getSfxVolume();

  public static native void onLocationProviderStatusChanged(boolean isEnabled);

  public static native void onLocationUpdated(double latitude, double longitude);

  public static native boolean isGPSEnabled();

  public static native void setGooglePlayServicesState(boolean googlePlayServicesEnabled);

  /**
   * Service keys, ids and URL schemes come from native code rather than from Java resources.
   */
  public static native String gameAnalyticsSecretKey();

  public static native String gameAnalyticsGameKey();

  public static native String googleCloudProjectNumber();

  public static native String appsFlyerDevKey();

  public static native String appID();

  public static native String galaCustomScheme();

  public static native String helpshiftAppKey();

  public static native String helpshiftAppID();

  public static native String locString(String var);

  public static native boolean appPreventSleep();

  public static native int compiledAppVersion();

  /**
   * Read once by initNativeLib to set TACO_SHIP, which silences log and warn when true.
   */
  public static native boolean tacoShip();

  public static native boolean autotestEnabled();

  public static native boolean autotestPlaybackMode();

  public static native void autotestLogKeyboardEvent(String text);

  public static native void didReceiveRewardForPlacement(String ad, String product, int quantity);

  public static native void didClickRewardedVideo(String ad, String product, int quantity);

  public static native void rewardedVideoHasChangedAvailability(boolean available);

  public static native void rewardedVideoDidOpen();

  public static native void rewardedVideoDidClose();

  public static native void rewardedVideoDidFailToShowWithError(String description, int errorCode);

  public static native void onProductSyncComplete(String id, String title, String desc,
      String price, String priceCode, long micros);

  public static native void socialNetworkPostComplete(String which, boolean successful);

  public static native void onHelpshiftSessionEnded();

  public static native void updateHelpshiftMsgCount(int msgCount);

  public static native String ironSourceAppKey();

  public static native String facebookAppLinkUrl();
}
