/*
 * Schedules, cancels and receives local notifications through AlarmManager broadcasts.
 * createLocalNotificationIntent builds the PendingIntent both for scheduling and for cancelling.
 * Its action embeds the id, so a cancel with the same id matches the scheduled alarm even though
 * the extras differ. When the alarm fires, onReceive copies the extras into
 * PushNotificationBuilder's static fields and routes them with a null message, which posts a
 * notification when the app is not active. Subclasses supply the small icon and the target class.
 */
package com.telrobex.app;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.telrobex.JniApp;

public abstract class PushNotificationReceiver extends BroadcastReceiver
{
    public static PendingIntent createLocalNotificationIntent(Context context, Class<?> activityClass, 
                                                              String category, String bodyText, String title, 
                                                              int id, int repeat)
    {        
        // The id in the action keeps PendingIntents apart, since extras do not. For example,
        // package "a.b" with id 7 gives "a.b.7".
        String action = context.getPackageName() + "." + id;
        JniApp.log("createLocalNotificationIntent: " + action);
        
        Intent intent = new Intent(context, activityClass); 
        intent.setAction(action);
        
        intent.putExtra("category", category);
        intent.putExtra("bodyText", bodyText);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("repeat", repeat);

        // The request code is always 0. FLAG_UPDATE_CURRENT replaces the extras of an existing
        // intent with the same id. Android 12 and later require a mutability flag.
        int pendingIntentMutability = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | pendingIntentMutability);
    }

    /**
     * Removes posted notifications only. Scheduled alarms stay.
     */
    public static void cancelAllLocalNotifications(Context context)
    {
        NotificationManager notificationManager = 
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        notificationManager.cancelAll();        
    }
    
    public static void cancelLocalNotification(Context context, Class<?> activityClass, int alertId)
    {        
        JniApp.log("EPNS: java cancelLocalNotification: " + alertId);
        
        // Empty extras are enough here, because AlarmManager matches on the intent's action and
        // component, not its extras.
        PendingIntent pendingIntent = createLocalNotificationIntent(context, activityClass, "", "", "", alertId, 0);
        
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }
    
    public static void scheduleLocalNotification(Context context, Class<?> activityClass, int delayInSeconds,
                                                 String category, String bodyText, String title, int id, int repeatTag)
    {
        PendingIntent pendingIntent = createLocalNotificationIntent(context, activityClass, category, bodyText, title, id, repeatTag);
        
        // Tags map to seconds: 1 is 86400 (24 h), 2 is 604800 (7 days) and 3 is 2592000 (30 days).
        // Any other tag leaves 0 and gives a one-shot alarm.
        int repeatDelay = 0;
        switch (repeatTag)
        {
        case 1: repeatDelay = 86400; break;  // daily
        case 2: repeatDelay = 604800; break; // weekly
        case 3: repeatDelay = 2592000; break; // monthly
        }
        
        // The 1000L multiply is done in long to avoid int overflow. For example, 3600 s gives now
        // plus 3,600,000 ms on the boot-relative clock, which also counts time asleep.
        long when = SystemClock.elapsedRealtime() + delayInSeconds * 1000L;              
        
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (repeatDelay > 0)
        {
            JniApp.log("EPNS: java Queueing repeating alarm notification: " + when);
            // The interval is in milliseconds: daily is 86,400,000.
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
                when, (repeatDelay * 1000L), pendingIntent);
        }
        else
        {
            JniApp.log("EPNS: java Queueing one shot alarm notification: " + when);
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, pendingIntent);            
        }
    }
    
    /**
     * The same preference name PushNotificationBuilder reads for the "active" flag.
     */
    public String getSharedPrefsStr() 
    { 
        return "tacoPushSharedPrefs"; 
    }

    public abstract int getIconId();
    public abstract int getSmallIconId();
    public abstract Class<?> getActivityClass();
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        JniApp.log("EPNS: java PushNotificationReceiver on receive");
                
        try 
        {
            // With no extras, the null Bundle throws, is caught below, and the broadcast is
            // dropped. A missing "id" reads as 0.
            Bundle extras = intent.getExtras();
            PushNotificationBuilder._category = extras.getString("category");
            PushNotificationBuilder._body = extras.getString("bodyText");
            PushNotificationBuilder._title = extras.getString("title");
            PushNotificationBuilder._categoryid = extras.getInt("id");

            // For local notification, just use category as id
            PushNotificationBuilder._epnsid = PushNotificationBuilder._category;
        }
        catch (Exception e)
        {
            JniApp.warn("EPNS: java Exception in PushNotificationReceiver: " + e);
            return;
        }

        // A null message makes the background path always post a notification.
        PushNotificationBuilder.processReceivedMessage(context, getActivityClass(), getSmallIconId(), null);        
    }
}
