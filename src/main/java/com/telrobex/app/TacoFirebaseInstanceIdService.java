/*
 * Receives each new Firebase Cloud Messaging token, logs it and hands it to the AppsFlyer SDK as
 * its uninstall-tracking token.
 */
package com.telrobex.app;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.telrobex.JniApp;

public class TacoFirebaseInstanceIdService extends FirebaseMessagingService
{
	@Override
	public void onNewToken(String token)
    {
        super.onNewToken(token);

        JniApp.log("EPNS: Firebase token: " + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
	}
}
