/*
 * Checks remote and local notifications with the game started and then paused, so the app counts
 * as in the background. Remote messages go through the messaging service: in the background they
 * are posted as notifications, and once the game resumes they go to the engine instead. Local
 * notifications are scheduled on the alarm shadow, fired and then cancelled.
 */
package com.telrobex.app;

import static com.telrobex.app.GameTest.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import app.ember.FirebaseMessagingService;
import app.ember.MainActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.rallavel.rpgpuzzle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> game;
  private ShadowNotificationManager notifications;

  @Before
  public void startTheGameInTheBackground() {
    // pause() makes GameActivity store active as false, so messages take the background path.
    game = Robolectric.buildActivity(MainActivity.class).setup().pause();
    notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  private static RemoteMessage message(String categoryId, RemoteMessage.Notification payload) {
    // Map.of returns a fixed map, so it is copied into a HashMap to let categoryid be added.
    Map<String, String> data = new HashMap<>(Map.of("epnsid", "e1", "category", "rewards",
        "title", "Gift", "body", "Open me"));
    if (categoryId != null) {
      data.put("categoryid", categoryId);
    }
    return new RemoteMessage(data, payload);
  }

  @Test
  public void aRemoteMessageIsShownInTheBackgroundAndToldToTheEngineWhileActive() {
    FirebaseMessagingService service =
        Robolectric.buildService(FirebaseMessagingService.class).create().get();
    service.onMessageReceived(message("7", null));
    // categoryid 7 becomes the notification id, category becomes the channel, and the tap intent
    // carries the body for MainActivity.
    Notification posted = notifications.getNotification(7);
    assertEquals("Gift", posted.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("rewards", posted.getChannelId());
    assertEquals(R.drawable.ic_stat_ic_notification, posted.getSmallIcon().getResId());
    Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    assertEquals("Open me", opens.getStringExtra("notificationBody"));
    assertEquals("Gift", PushNotificationBuilder.receivedInBgNotificationTitle);

    game.resume();
    service.onMessageReceived(message("8", null));
    assertTrue(engineCalls().contains("onNotificationRecvdWhileActive(e1, rewards, Gift, Open me, false)"));
    // While the game is active, the message goes to the engine with false and nothing is posted,
    // so the count stays at one.
    assertEquals(1, notifications.size());
  }

  @Test
  public void tappingANotificationTellsTheEngineWhichOneItWas() {
    Robolectric.buildService(FirebaseMessagingService.class).create().get()
        .onMessageReceived(message("7", null));
    Intent opens = shadowOf(notifications.getNotification(7).contentIntent).getSavedIntent();
    // Launching with the saved intent acts as a tap, and the activity passes the extras to the
    // engine with true.
    Robolectric.buildActivity(MainActivity.class, opens).setup();
    assertTrue(engineCalls().contains("onLaunchedFromNotification(e1, rewards, Gift, Open me, true)"));
  }

  @Test
  public void aBackgroundMessageReplacesItsCategoryAndOneWithItsOwnPayloadIsNotPostedAgain() {
    FirebaseMessagingService service =
        Robolectric.buildService(FirebaseMessagingService.class).create().get();
    service.onMessageReceived(message("7", null));
    // The same categoryid twice posts under the same id, so the second notification replaces the
    // first.
    service.onMessageReceived(message("7", null));
    assertEquals(1, notifications.size());

    service.onMessageReceived(message(null, null));
    assertEquals(2, notifications.size());
    // With no categoryid, the notification is posted under PushNotificationBuilder.requestCode.
    assertEquals("Gift", notifications.getNotification(PushNotificationBuilder.requestCode)
        .extras.getString(Notification.EXTRA_TITLE));

    // The field is cleared first, so the check below shows that this message set it.
    PushNotificationBuilder.receivedInBgNotificationBody = null;
    service.onMessageReceived(message("9", new RemoteMessage.Notification("Gift", "Open me")));
    // A message with its own payload adds no notification here, yet its body is still recorded.
    assertEquals(2, notifications.size());
    assertEquals("Open me", PushNotificationBuilder.receivedInBgNotificationBody);
  }

  @Test
  public void aRefreshedTokenGoesToAppsFlyer() {
    Robolectric.buildService(TacoFirebaseInstanceIdService.class).create().get().onNewToken("token-1");
    // The token is stored under afUninstallToken in the appsflyer-data preferences.
    assertEquals("token-1", app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE)
        .getString("afUninstallToken", null));
  }

  @Test
  public void aLocalNotificationIsShownWhenDue() {
    // The delay of 60 seconds shows up below as 60,000 ms on the elapsed-realtime clock. "Come
    // back" becomes the text, "Dragons" the title and 5 the id, and the last 0 leaves the alarm
    // unrepeated.
    PushNotificationReceiver.scheduleLocalNotification(app, GameActivity.PushHandler, 60, "daily",
        "Come back", "Dragons", 5, 0);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(0, alarm.interval);
    assertEquals(SystemClock.elapsedRealtime() + 60_000, alarm.triggerAtTime);
    // The alarm's PendingIntent must be immutable.
    assertTrue(shadowOf(alarm.operation).isImmutable());

    alarms.fireAlarm(alarm);
    // Firing only queues the broadcast; idling the main looper delivers it to the receiver, which
    // posts notification 5.
    shadowOf(Looper.getMainLooper()).idle();
    Notification posted = notifications.getNotification(5);
    assertEquals("Dragons", posted.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
    PushNotificationReceiver.cancelAllLocalNotifications(app);
    assertEquals(0, notifications.size());
  }

  @Test
  public void repeatingAlarmsCancellingAndABundleWithNoExtras() {
    PushNotificationReceiver.scheduleLocalNotification(app, GameActivity.PushHandler, 60, "daily",
        "Come back", "Dragons", 5, 1);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    // A last argument of 1 repeats the alarm every 86,400,000 ms, which is one day.
    assertEquals(86_400_000L, alarms.peekNextScheduledAlarm().interval);
    PushNotificationReceiver.cancelLocalNotification(app, GameActivity.PushHandler, 5);
    assertNull(alarms.peekNextScheduledAlarm());

    // An intent with no extras reaches the receiver but posts nothing.
    new MainActivity.PushHandler().onReceive(app, new Intent());
    assertEquals(0, notifications.size());
  }
}
