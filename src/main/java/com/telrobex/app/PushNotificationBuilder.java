/*
 * Routes one received notification, remote or local, that callers have first copied into the
 * static underscore fields. processReceivedMessage reads an "active" flag from shared preferences.
 * When it is set, the fields go straight to native code. Otherwise, or if that native call throws,
 * they are copied into the receivedInBg fields for later pickup and a system notification may be
 * posted. Every step reads the same static fields, so they must be filled before each call.
 */
package com.telrobex.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.telrobex.JniApp;

public class PushNotificationBuilder
{
    /**
     * Filled by the messaging service or the local receiver just before processReceivedMessage,
     * and read by every method here.
     */
    public static String _category;
    public static String _epnsid;
    public static String _title;
    public static String _body;
    public static int _categoryid;
    /**
     * Incremented for each posted notification, so each PendingIntent gets its own request code
     * and FLAG_UPDATE_CURRENT does not overwrite the extras of earlier notifications.
     */
    public static int requestCode;

    /**
     * Set to true on the background path. Nothing here clears it.
     */
    public static boolean notificationReceivedInBackground;
    public static String receivedInBgNotificationEpnsid;
    public static String receivedInBgNotificationCategory;
    public static String receivedInBgNotificationTitle;
    public static String receivedInBgNotificationBody;
    
    
    public static void processReceivedMessage(Context context, Class<?> activityClass, int smallIconId, RemoteMessage remoteMessage)
    {              
        if (isApplicationActive(context))
            handleMessageWhileActive(context, activityClass, smallIconId, remoteMessage);
        else
            handleMessageInBg(context, activityClass, smallIconId, remoteMessage);            
    }
    
    private static void handleMessageWhileActive(Context context, Class<?> activityClass, int smallIconId, RemoteMessage remoteMessage)
    {
        JniApp.log("EPNS: firebase notification while app is active: " + _category);  
        
        try
        {
            // UnsatisfiedLinkError is an Error, so it must be caught before Error. Each catch
            // falls back to the background path so the message is kept.
            JniApp.onNotificationRecvdWhileActive(_epnsid, _category, _title, _body, false);
        }
        catch (UnsatisfiedLinkError e)
        {
            // Send the message as a notification instead, so it is not lost.
            JniApp.log("EPNS: unsatisfied link error when trying to process notification");
            handleMessageInBg(context, activityClass, smallIconId, remoteMessage);
        }
        catch (Error e)
        {
            // Just try to send the notification.
            JniApp.log("EPNS: unknown error when trying to process notification");
            handleMessageInBg(context, activityClass, smallIconId, remoteMessage);
        }
        catch (Exception e)
        {
            // Just try to send the notification.
            JniApp.log("EPNS: exception when trying to process notification");
            handleMessageInBg(context, activityClass, smallIconId, remoteMessage);
        }
    }

    private static void handleMessageInBg(Context context, Class<?> activityClass, int smallIconId, RemoteMessage remoteMessage)
    {                          
        JniApp.log("EPNS: firebase notification while app in background: " + _category);  
        
        // Store notification data until it is picked up through a JNI call
        notificationReceivedInBackground = true;
        receivedInBgNotificationEpnsid = _epnsid;
        receivedInBgNotificationCategory = _category;
        receivedInBgNotificationTitle = _title;
        receivedInBgNotificationBody = _body;
         
        // Posts only for data-only remote messages and for local ones, which pass null. A remote
        // message with a notification payload is only stored.
        if (remoteMessage != null && remoteMessage.getNotification() == null)
        {
            sendNotification(context, activityClass, smallIconId);
        }
        else if (remoteMessage == null)
        {
            // Called from PushNotificationReceiver.
            sendNotification(context, activityClass, smallIconId);
        }
    }
    
    public static void sendNotification(Context context, Class<?> activityClass, int smallIconId)
    {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("notificationCategory", _category);
        intent.putExtra("notificationTitle", _title);
        intent.putExtra("notificationBody", _body);
        intent.putExtra("notificationId", _epnsid);
        // FLAG_IMMUTABLE is added only from API 23, where the constant exists.
        int pendingIntentMutability = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ++requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | pendingIntentMutability);

        // The category is the channel id and the title is the channel name, so each category gets
        // its own channel.
        String channelId = _category;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(smallIconId)
                        .setContentTitle(_title)
                        .setContentText(_body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = 
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without the service nothing is posted, and the stored background data stays.
        if (notificationManager == null)
        {
            JniApp.log("EPNS: java no notification manager?");
            return;
        }

        // Since android Oreo, notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(channelId, 
                    _title, NotificationManager.IMPORTANCE_DEFAULT);

            try
            {
                notificationManager.createNotificationChannel(channel);
            }
            catch (Exception e)
            {
                JniApp.log("EPNS: java exception creating notification channel: ");
                JniApp.log("EPNS: " + e.toString());
                e.printStackTrace();
            }            
        }

        // A negative category id, such as the -1 a missing "categoryid" gives, becomes the request
        // code, so the notification gets a new slot. A fixed id replaces the earlier notification
        // that used it.
        if (_categoryid < 0)
            _categoryid = requestCode;

        try
        {
            notificationManager.notify(_categoryid, notificationBuilder.build());
        }
        catch (Exception e)
        {
            JniApp.log("EPNS: java exception calling notify(): ");
            JniApp.log("EPNS: " + e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * A missing "active" key counts as inactive, so the message takes the background path.
     */
    private static boolean isApplicationActive(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("tacoPushSharedPrefs", Context.MODE_PRIVATE);
                        
        if (prefs.contains("active"))
            return prefs.getBoolean("active", false);

        return false;
    }
}
