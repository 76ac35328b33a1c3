/*
 * Stand-in for libTacoGameApp, the game's native engine, which is not part of this repository.
 * It is not the game: it exports every native method that com.telrobex.JniApp declares, reports
 * each call with its arguments through JniApp.log (logcat tag TacoGameApp) and returns a plain
 * value, so that the Java shell can run.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* The SKUs that requestIapSkus hands to the in-app purchase code. */
static const char *SKUS[] = {"com.rallavel.rpgpuzzle.gems_small", "com.rallavel.rpgpuzzle.gems_large",
                             "com.rallavel.rpgpuzzle.starter_pack"};

/* A few buffers per thread, so that one report can hold several converted arguments. */
static __thread char buffers[8][512];
static __thread int next_buffer;

/* String.valueOf(value) as UTF-8: "null" for null, the text itself for a String. */
static const char *str(JNIEnv *env, jobject value) {
  char *buffer = buffers[next_buffer++ % 8];
  jclass string = (*env)->FindClass(env, "java/lang/String");
  jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
  jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, value);
  const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
  snprintf(buffer, sizeof buffers[0], "%s", chars);
  (*env)->ReleaseStringUTFChars(env, text, chars);
  return buffer;
}

/* Arrays.toString(values). */
static const char *arr(JNIEnv *env, jobjectArray values) {
  jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
  jmethodID toString = (*env)->GetStaticMethodID(env, arrays, "toString", "([Ljava/lang/Object;)Ljava/lang/String;");
  return str(env, (*env)->CallStaticObjectMethod(env, arrays, toString, values));
}

static const char *truth(jboolean value) { return value ? "true" : "false"; }

/* Hands one formatted line to JniApp.log. */
static void report(JNIEnv *env, jclass cls, const char *format, ...) {
  char line[4096];
  va_list args;
  va_start(args, format);
  vsnprintf(line, sizeof line, format, args);
  va_end(args);
  jmethodID log = (*env)->GetStaticMethodID(env, cls, "log", "(Ljava/lang/String;)V");
  (*env)->CallStaticVoidMethod(env, cls, log, (*env)->NewStringUTF(env, line));
}

static jobjectArray skus(JNIEnv *env) {
  int count = sizeof SKUS / sizeof SKUS[0];
  jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
  for (int i = 0; i < count; i++) {
    (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, SKUS[i]));
  }
  return result;
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_stackTrace(JNIEnv *env, jclass cls) {
  report(env, cls, "stackTrace()");
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onFacebookRequestDialogComplete(JNIEnv *env, jclass cls, jstring receiptId, jboolean success) {
  report(env, cls, "onFacebookRequestDialogComplete(%s, %s)", str(env, receiptId), truth(success));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_initActivity(JNIEnv *env, jclass cls, jobject activity) {
  report(env, cls, "initActivity(%s)", str(env, activity));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_oneTimeInit(JNIEnv *env, jclass cls, jobject assetManager, jstring filesDir, jint surfaceWidth, jint surfaceHeight, jstring langCode, jstring countryCode, jstring countryName) {
  report(env, cls, "oneTimeInit(%s, %s, %d, %d, %s, %s, %s)", str(env, assetManager), str(env, filesDir), surfaceWidth, surfaceHeight, str(env, langCode), str(env, countryCode), str(env, countryName));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_restoreGlContext(JNIEnv *env, jclass cls) {
  report(env, cls, "restoreGlContext()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_reloadFrameBufferAndUICamera(JNIEnv *env, jclass cls, jint surfaceWidth, jint surfaceHeight) {
  report(env, cls, "reloadFrameBufferAndUICamera(%d, %d)", surfaceWidth, surfaceHeight);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_setDeviceInfo(JNIEnv *env, jclass cls, jstring deviceModel, jstring osVersionStr, jint sdkVersionNum, jfloat screenInches, jint lowMemDevice) {
  report(env, cls, "setDeviceInfo(%s, %s, %d, %g, %d)", str(env, deviceModel), str(env, osVersionStr), sdkVersionNum, (double) screenInches, lowMemDevice);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_oneTimeShutdown(JNIEnv *env, jclass cls) {
  report(env, cls, "oneTimeShutdown()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_update(JNIEnv *env, jclass cls) {
  report(env, cls, "update()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onAppResume(JNIEnv *env, jclass cls) {
  report(env, cls, "onAppResume()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onAppSleep(JNIEnv *env, jclass cls) {
  report(env, cls, "onAppSleep()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onAudioInterrupt(JNIEnv *env, jclass cls) {
  report(env, cls, "onAudioInterrupt()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onAudioCanResume(JNIEnv *env, jclass cls) {
  report(env, cls, "onAudioCanResume()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onDoneKeyPressed(JNIEnv *env, jclass cls, jboolean save) {
  report(env, cls, "onDoneKeyPressed(%s)", truth(save));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onFacebookLoginComplete(JNIEnv *env, jclass cls, jboolean error, jstring code, jstring token) {
  report(env, cls, "onFacebookLoginComplete(%s, %s, %s)", truth(error), str(env, code), str(env, token));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onGalaLoginComplete(JNIEnv *env, jclass cls, jstring galaId) {
  report(env, cls, "onGalaLoginComplete(%s)", str(env, galaId));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onFacebookInviteFriendsComplete(JNIEnv *env, jclass cls, jobjectArray recipientzIds) {
  report(env, cls, "onFacebookInviteFriendsComplete(%s)", arr(env, recipientzIds));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onRemoteNotificationRegistrationComplete(JNIEnv *env, jclass cls, jstring token) {
  report(env, cls, "onRemoteNotificationRegistrationComplete(%s)", str(env, token));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onLaunchedFromNotification(JNIEnv *env, jclass cls, jstring epnsid, jstring category, jstring title, jstring body, jboolean inBackground) {
  report(env, cls, "onLaunchedFromNotification(%s, %s, %s, %s, %s)", str(env, epnsid), str(env, category), str(env, title), str(env, body), truth(inBackground));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onNotificationRecvdInBackground(JNIEnv *env, jclass cls, jstring epnsid, jstring category, jstring title, jstring body, jboolean playSound) {
  report(env, cls, "onNotificationRecvdInBackground(%s, %s, %s, %s, %s)", str(env, epnsid), str(env, category), str(env, title), str(env, body), truth(playSound));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onNotificationRecvdWhileActive(JNIEnv *env, jclass cls, jstring epnsid, jstring category, jstring title, jstring body, jboolean playSound) {
  report(env, cls, "onNotificationRecvdWhileActive(%s, %s, %s, %s, %s)", str(env, epnsid), str(env, category), str(env, title), str(env, body), truth(playSound));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_googleplusSignInResponse(JNIEnv *env, jclass cls, jboolean b) {
  report(env, cls, "googleplusSignInResponse(%s)", truth(b));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onGooglePlayLoginComplete(JNIEnv *env, jclass cls) {
  report(env, cls, "onGooglePlayLoginComplete()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onPlatformProductSyncComplete(JNIEnv *env, jclass cls) {
  report(env, cls, "onPlatformProductSyncComplete()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_amazonInAppPurchaseComplete(JNIEnv *env, jclass cls, jstring sku, jstring receiptId, jstring userId) {
  report(env, cls, "amazonInAppPurchaseComplete(%s, %s, %s)", str(env, sku), str(env, receiptId), str(env, userId));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_googlePlayInAppPurchaseComplete(JNIEnv *env, jclass cls, jstring txaId, jstring signature) {
  report(env, cls, "googlePlayInAppPurchaseComplete(%s, %s)", str(env, txaId), str(env, signature));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_reportPurchaseResult(JNIEnv *env, jclass cls, jstring productId, jint responseCode) {
  report(env, cls, "reportPurchaseResult(%s, %d)", str(env, productId), responseCode);
}

JNIEXPORT jobjectArray JNICALL Java_com_telrobex_JniApp_requestIapSkus(JNIEnv *env, jclass cls) {
  report(env, cls, "requestIapSkus()");
  return skus(env);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_enableInAppPurchases(JNIEnv *env, jclass cls, jboolean enabled) {
  report(env, cls, "enableInAppPurchases(%s)", truth(enabled));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onKeyPressed(JNIEnv *env, jclass cls, jstring keystr) {
  report(env, cls, "onKeyPressed(%s)", str(env, keystr));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onReplaceText(JNIEnv *env, jclass cls, jstring text) {
  report(env, cls, "onReplaceText(%s)", str(env, text));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_alertCompleted(JNIEnv *env, jclass cls, jint id) {
  report(env, cls, "alertCompleted(%d)", id);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onBackButtonPressed(JNIEnv *env, jclass cls) {
  report(env, cls, "onBackButtonPressed()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_touchBegan(JNIEnv *env, jclass cls, jint fingerId, jfloat localX, jfloat localY) {
  report(env, cls, "touchBegan(%d, %g, %g)", fingerId, (double) localX, (double) localY);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_touchMoved(JNIEnv *env, jclass cls, jint fingerId, jfloat localX, jfloat localY) {
  report(env, cls, "touchMoved(%d, %g, %g)", fingerId, (double) localX, (double) localY);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_touchEnded(JNIEnv *env, jclass cls, jint fingerId, jfloat localX, jfloat localY) {
  report(env, cls, "touchEnded(%d, %g, %g)", fingerId, (double) localX, (double) localY);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_touchCancelled(JNIEnv *env, jclass cls, jint fingerId, jfloat x, jfloat y) {
  report(env, cls, "touchCancelled(%d, %g, %g)", fingerId, (double) x, (double) y);
}

JNIEXPORT jdouble JNICALL Java_com_telrobex_JniApp_getSfxVolume(JNIEnv *env, jclass cls) {
  report(env, cls, "getSfxVolume()");
  return 1.0;
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onLocationProviderStatusChanged(JNIEnv *env, jclass cls, jboolean isEnabled) {
  report(env, cls, "onLocationProviderStatusChanged(%s)", truth(isEnabled));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onLocationUpdated(JNIEnv *env, jclass cls, jdouble latitude, jdouble longitude) {
  report(env, cls, "onLocationUpdated(%g, %g)", latitude, longitude);
}

JNIEXPORT jboolean JNICALL Java_com_telrobex_JniApp_isGPSEnabled(JNIEnv *env, jclass cls) {
  report(env, cls, "isGPSEnabled()");
  return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_setGooglePlayServicesState(JNIEnv *env, jclass cls, jboolean googlePlayServicesEnabled) {
  report(env, cls, "setGooglePlayServicesState(%s)", truth(googlePlayServicesEnabled));
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_gameAnalyticsSecretKey(JNIEnv *env, jclass cls) {
  report(env, cls, "gameAnalyticsSecretKey()");
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_gameAnalyticsGameKey(JNIEnv *env, jclass cls) {
  report(env, cls, "gameAnalyticsGameKey()");
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_googleCloudProjectNumber(JNIEnv *env, jclass cls) {
  report(env, cls, "googleCloudProjectNumber()");
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_appsFlyerDevKey(JNIEnv *env, jclass cls) {
  report(env, cls, "appsFlyerDevKey()");
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_appID(JNIEnv *env, jclass cls) {
  report(env, cls, "appID()");
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_galaCustomScheme(JNIEnv *env, jclass cls) {
  report(env, cls, "galaCustomScheme()");
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_helpshiftAppKey(JNIEnv *env, jclass cls) {
  report(env, cls, "helpshiftAppKey()");
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_helpshiftAppID(JNIEnv *env, jclass cls) {
  report(env, cls, "helpshiftAppID()");
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_locString(JNIEnv *env, jclass cls, jstring var) {
  report(env, cls, "locString(%s)", str(env, var));
  return var;
}

JNIEXPORT jboolean JNICALL Java_com_telrobex_JniApp_appPreventSleep(JNIEnv *env, jclass cls) {
  report(env, cls, "appPreventSleep()");
  return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_telrobex_JniApp_compiledAppVersion(JNIEnv *env, jclass cls) {
  report(env, cls, "compiledAppVersion()");
  return 48;
}

JNIEXPORT jboolean JNICALL Java_com_telrobex_JniApp_tacoShip(JNIEnv *env, jclass cls) {
  report(env, cls, "tacoShip()");
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_telrobex_JniApp_autotestEnabled(JNIEnv *env, jclass cls) {
  report(env, cls, "autotestEnabled()");
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_telrobex_JniApp_autotestPlaybackMode(JNIEnv *env, jclass cls) {
  report(env, cls, "autotestPlaybackMode()");
  return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_autotestLogKeyboardEvent(JNIEnv *env, jclass cls, jstring text) {
  report(env, cls, "autotestLogKeyboardEvent(%s)", str(env, text));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_didReceiveRewardForPlacement(JNIEnv *env, jclass cls, jstring ad, jstring product, jint quantity) {
  report(env, cls, "didReceiveRewardForPlacement(%s, %s, %d)", str(env, ad), str(env, product), quantity);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_didClickRewardedVideo(JNIEnv *env, jclass cls, jstring ad, jstring product, jint quantity) {
  report(env, cls, "didClickRewardedVideo(%s, %s, %d)", str(env, ad), str(env, product), quantity);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_rewardedVideoHasChangedAvailability(JNIEnv *env, jclass cls, jboolean available) {
  report(env, cls, "rewardedVideoHasChangedAvailability(%s)", truth(available));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_rewardedVideoDidOpen(JNIEnv *env, jclass cls) {
  report(env, cls, "rewardedVideoDidOpen()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_rewardedVideoDidClose(JNIEnv *env, jclass cls) {
  report(env, cls, "rewardedVideoDidClose()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_rewardedVideoDidFailToShowWithError(JNIEnv *env, jclass cls, jstring description, jint errorCode) {
  report(env, cls, "rewardedVideoDidFailToShowWithError(%s, %d)", str(env, description), errorCode);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onProductSyncComplete(JNIEnv *env, jclass cls, jstring id, jstring title, jstring desc, jstring price, jstring priceCode, jlong micros) {
  report(env, cls, "onProductSyncComplete(%s, %s, %s, %s, %s, %lld)", str(env, id), str(env, title), str(env, desc), str(env, price), str(env, priceCode), (long long) micros);
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_socialNetworkPostComplete(JNIEnv *env, jclass cls, jstring which, jboolean successful) {
  report(env, cls, "socialNetworkPostComplete(%s, %s)", str(env, which), truth(successful));
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_onHelpshiftSessionEnded(JNIEnv *env, jclass cls) {
  report(env, cls, "onHelpshiftSessionEnded()");
}

JNIEXPORT void JNICALL Java_com_telrobex_JniApp_updateHelpshiftMsgCount(JNIEnv *env, jclass cls, jint msgCount) {
  report(env, cls, "updateHelpshiftMsgCount(%d)", msgCount);
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_ironSourceAppKey(JNIEnv *env, jclass cls) {
  report(env, cls, "ironSourceAppKey()");
  return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telrobex_JniApp_facebookAppLinkUrl(JNIEnv *env, jclass cls) {
  report(env, cls, "facebookAppLinkUrl()");
  return (*env)->NewStringUTF(env, "");
}
