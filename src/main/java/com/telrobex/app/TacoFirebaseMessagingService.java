/*
 * Copies a Firebase message's fields into PushNotificationBuilder's static fields, then routes it.
 * processRemoteMessage is not an override and takes the target class and icon from its caller.
 * Missing strings become "" and a missing category id becomes -1.
 */
package com.telrobex.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrobex.JniApp;

public class TacoFirebaseMessagingService extends FirebaseMessagingService
{
    protected void processRemoteMessage(RemoteMessage remoteMessage, Class<?> activityClass, int smallIconId)
    {
        JniApp.log("EPNS: java onMessageReceived");
                
        PushNotificationBuilder._epnsid = getDataString(remoteMessage, "epnsid");
        PushNotificationBuilder._title = getTitle(remoteMessage);
        PushNotificationBuilder._body = getBody(remoteMessage);
        PushNotificationBuilder._category = getDataString(remoteMessage, "category");
        PushNotificationBuilder._categoryid = getDataInt(remoteMessage, "categoryid");

        PushNotificationBuilder.processReceivedMessage(this, activityClass, smallIconId, remoteMessage);        
    }
    
    private String getTitle(RemoteMessage remoteMessage)
    {
        // A non-null data map always wins, even if it has no "title", which gives "". The
        // notification payload is used only when the map is null.
        if (remoteMessage.getData() != null)
            return getDataString(remoteMessage, "title");
        else if (remoteMessage.getNotification() != null)
            return remoteMessage.getNotification().getTitle();
        return "";
    }
    
    private String getBody(RemoteMessage remoteMessage)
    {
        // Same precedence as the title: the data map first, then the notification body.
        if (remoteMessage.getData() != null)
            return getDataString(remoteMessage, "body");
        else if (remoteMessage.getNotification() != null)
            return remoteMessage.getNotification().getBody();
        return "";
    }

    private String getDataString(RemoteMessage remoteMessage, String key)
    {
        return (remoteMessage.getData().get(key) != null) ? remoteMessage.getData().get(key) : "";
    }
    
    private int getDataInt(RemoteMessage remoteMessage, String key)
    {
        // Returns -1 when the key is missing. A non-numeric value makes Integer.parseInt throw,
        // which aborts processRemoteMessage before routing.
        return (remoteMessage.getData().get(key) != null) ? Integer.parseInt(remoteMessage.getData().get(key)) : -1;
    }
}
