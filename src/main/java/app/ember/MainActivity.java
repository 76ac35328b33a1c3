/*
 * Supplies the game's window title and stores the nested PushHandler class in an inherited static
 * field, where it reports launcher and notification icon ids and MainActivity as its activity
 * class.
 */
package app.ember;

import com.rallavel.rpgpuzzle.R;
import com.telrobex.app.GameActivity;
import com.telrobex.app.PushNotificationReceiver;

public class MainActivity extends GameActivity {

  // Used for push notifications.
  static {
    // Runs once when the class loads, before any instance exists.
    PushHandler = PushHandler.class;
  }

  @Override
  public String getAppTitle() {
    return "Dragon Strike: Puzzle RPG";
  }

  public static class PushHandler extends PushNotificationReceiver {

    @Override
    public int getIconId() {
      return R.mipmap.ic_launcher;
    }

    @Override
    public int getSmallIconId() {
      return R.drawable.ic_stat_ic_notification;
    }

    @Override
    public Class<?> getActivityClass() {
      return MainActivity.class;
    }
  }
}
