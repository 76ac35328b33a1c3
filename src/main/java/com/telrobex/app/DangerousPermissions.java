package com.telrobex.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telrobex.JniApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Simplifies requesting dangerous permissions on the Android platform.
 */
public class DangerousPermissions {

  /**
   * Android API Level 22 corresponds to Android 5.1 (Lollipop MR1).  Lollipop MR1 indicates this
   * is a point release.
   */
  static final int LOLLIPOP_MR1 = 22;

  /**
   * IDs that uniquely identify requests in the app.  These are just custom IDs provided by the app.
   * They aren't used internally by Android.
   */
  public static class Codes {

    /**
     * Each code is also the request code used by request(), so a result maps back to one
     * permission. REQUEST_ALL must differ from all of them.
     */
    public final static int GET_ACCOUNTS = 1;
    public final static int ACCESS_FINE_LOCATION = 2;
    public final static int READ_PHONE_STATE = 3;
    public final static int WRITE_EXTERNAL_STORAGE = 4;

    public final static int REQUEST_ALL = 5;
  }

  /**
   * A simple data class to store details about permissions.
   */
  public static class Permission {

    public String name;
    public String title;
    public String rationale;
    public boolean allowed = false;
    public boolean requested = false;
  }

  /**
   * The context that this class will deal with, set in `init(...)`.
   */
  static Context context;

  /**
   * Associates dangerous permissions with their metadata and allowed/denied states.
   */
  static HashMap<Integer, Permission> permissions;

  /**
   * Associates dangerous permissions with their metadata and allowed/denied states.
   */
  static HashMap<String, Permission> permissionsByString;

  /**
   * Add a Dangerous permission.
   */
  static void addPermission(String name, int id, String title, String rationale) {
    Permission p = new Permission();
    p.name = name;
    p.title = title;
    p.rationale = rationale;

    // From M on, the user must grant the permission at runtime.  Before M, it is granted already.
    if (Build.VERSION.SDK_INT > LOLLIPOP_MR1) {
      p.allowed = (ContextCompat.checkSelfPermission(context, p.name) == PackageManager.PERMISSION_GRANTED);
      // A permission already granted counts as requested, so request() will not ask for it; a
      // denied one can still be asked.
      p.requested = p.allowed;
    } else {
      p.requested = true;
      p.allowed = true;
    }
    // Both maps hold the same object, so a grant recorded through one is visible through the
    // other.
    permissions.put(id, p);
    permissionsByString.put(name, p);
  }

  /**
   * Must be called prior to any of the methods below.
   *
   * @param context The context to work with.
   */
  public static void init(Context context) {
    // The context is replaced on every call, but the maps are built only on the first call, so
    // grant states come from the first context and are not refreshed here.
    DangerousPermissions.context = context;

    // First setup
    if (permissions == null) {
      permissions = new HashMap<>();
      permissionsByString = new HashMap<>();

      // If you add a permission here, be sure that it's also in the manifest.
      addPermission(Manifest.permission.ACCESS_FINE_LOCATION, Codes.ACCESS_FINE_LOCATION,
          "Use location services",
          "To grant hometown bonus based on in-game location."
      );
      addPermission(Manifest.permission.GET_ACCOUNTS, Codes.GET_ACCOUNTS,
          "Read accounts on Device",
          "Pls."
      );

      addPermission(Manifest.permission.READ_PHONE_STATE, Codes.READ_PHONE_STATE, "", "");

      addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Codes.WRITE_EXTERNAL_STORAGE,
          "Write External Storage",
          "Allows support conversations to be restored on app reinstall."
      );
    }
  }

  /**
   * Allows you to test individual parts of the permission struct.
   *
   * @param permission One of the Code.XXX values.
   *
   * @return The permission with the giving id (if any exists).  Null if there are none.
   */
  public static Permission get(int permission) {
    // Null for an unknown code. Before init the map is null, and this throws NullPointerException.
    return permissions.get(new Integer(permission));
  }

  /**
   * Requests permission from the given (id) permission.
   *
   * @return true if a request was kicked off.  false otherwise.
   */
  public static boolean request(final int id, final Activity currentActivity) {

    Permission permission = permissions.get(new Integer(id));

    // Check if permission is allowed
    if (permission == null || permission.allowed || permission.requested) {
      // Unknown, already granted, or marked requested by requestAll or at init: nothing is asked.
      return false;
    }

    final String[] permissionRequests = {permission.name};

    // If the dialog is dismissed without pressing OK, no request is made, yet this still returns
    // true.
    if (ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission.name)) {

      // Show an explanation to the user asynchronously -- don't block
      // this thread waiting for the user's response! After the user
      // sees the explanation, try again to request the permission.
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity);

      dialogBuilder.setMessage(permission.rationale);
      dialogBuilder.setTitle(permission.title);

      dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The id is the request code, so the result arrives in the single-permission branch of
          // onRequestPermissionsResult.
          ActivityCompat.requestPermissions(currentActivity, permissionRequests, id);
        }
      });
      dialogBuilder.show();

    } else {
      // No explanation needed, we can request the permission.
      ActivityCompat.requestPermissions(currentActivity, permissionRequests, id);
    }
    return true;
  }

  /**
   * Handles the result of a permission request.
   *
   * @param permsRequestCode The custom ID used in calling requestPermissions(...).
   * @param permissions      A list of permission names.
   * @param grantResults     A list of permission grant codes.
   */
  public static void onRequestPermissionsResult(int permsRequestCode, String[] permissions,
      int[] grantResults) {
    JniApp.log("onRequestPermissionsResult()");
    JniApp.log("permsRequestCode: " + permsRequestCode);
    JniApp.log("Codes.REQUEST_ALL: " + Codes.REQUEST_ALL);
    // A combined request carries one code, so results are matched back by permission name.
    if (permsRequestCode == Codes.REQUEST_ALL) {
      JniApp.log("handling response from DangerousPermissions.requestAll()");
      for (int i = 0; i < permissions.length; i++) {
        JniApp.log("trying to handle response for " + permissions[i]);

        // what dangerous permission was this?
        Permission p = permissionsByString.get(permissions[i]);
        // Names not registered in init are ignored.
        if (p != null) {
          JniApp.log("found a permission name " + permissions[i]);
          // was permission/this-permission ok?
          p.allowed = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
          JniApp.log("permission is now allowed? " + p.allowed);
        }
      }

    } else {

      // Handle one permission at a time.
      Permission p = DangerousPermissions.permissions.get(new Integer(permsRequestCode));
      // Other codes come from request(), which asks for one permission, so only the first result
      // is read. Unknown codes, and an interrupted request's empty results, are ignored.
      if (p == null || grantResults.length == 0) {
        return;
      }

      // Check if permission was granted
      p.allowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }
  }

  /**
   * Kicks off a request for all permissions in a single request.  Permission settings will be
   * received via the onRequestPermissionResult(...) system callback.
   *
   * @param currentActivity Activity used by the request.
   *
   * @return true if a request was kicked off.  If all dangerous permissions are granted, then no
   * request was kicked off and this returns false.
   */
  public static boolean requestAll(final Activity currentActivity) {

    try {
      // Every id here must be registered by init. A missing one throws in the loop, and the catch
      // returns false.
      int[] ids = {Codes.GET_ACCOUNTS, Codes.ACCESS_FINE_LOCATION, Codes.READ_PHONE_STATE,
          Codes.WRITE_EXTERNAL_STORAGE};

      // Build a single permission request.
      List<String> permissionRequests = new ArrayList<>();
      for (int i = 0; i < ids.length; i++) {
        Permission p = permissions.get(new Integer(ids[i]));
        if (!p.allowed) {
          permissionRequests.add(p.name);
        }
        // Granted ones are marked too, so afterwards request() asks for none of these four.
        p.requested = true;
      }

      // Check to see if there is anything to request.
      if (permissionRequests.size() == 0) {
        // Everything is already granted: no request is made and no result callback follows.
        return false;
      } else {
        ActivityCompat.requestPermissions(currentActivity,
            permissionRequests.toArray(new String[permissionRequests.size()]), Codes.REQUEST_ALL
        );
        return true;
      }

    } catch (Exception e) {
      // Any exception, including calling this before init, ends here and counts as no request
      // made.
      JniApp.warn("----------------------------------------------------");
      JniApp.warn("Exception while connecting to google play services");
      JniApp.warn(e.getMessage());
      JniApp.warn("----------------------------------------------------");

      return false;
    }
  }
}
