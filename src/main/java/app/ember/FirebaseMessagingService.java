/*
 * Hands each incoming push message to the inherited processRemoteMessage along with MainActivity's
 * class and the small notification drawable id.
 */
package app.ember;

import com.rallavel.rpgpuzzle.R;
import com.google.firebase.messaging.RemoteMessage;
import com.telrobex.app.TacoFirebaseMessagingService;

public class FirebaseMessagingService extends TacoFirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    processRemoteMessage(remoteMessage, MainActivity.class, R.drawable.ic_stat_ic_notification);
  }
}
