/*
 * Checks DangerousPermissions against Robolectric's permission shadow: a single request, a request
 * for all, and how results update each code's allowed flag. Grants are made on the application
 * shadow, and results go through the activity's onRequestPermissionsResult, which passes them on.
 */
package com.telrobex.app;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telrobex.app.DangerousPermissions.Codes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

  @Before
  public void forgetEarlierGrants() {
    // The permission table is static, so it is cleared to keep one test's grants out of the next.
    DangerousPermissions.permissions = null;
  }

  @Test
  public void oneGrantedPermissionIsAllowed() {
    GameActivity activity = GameTest.start();
    assertTrue(DangerousPermissions.request(Codes.ACCESS_FINE_LOCATION, activity));
    PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Codes.ACCESS_FINE_LOCATION, asked.requestCode);
    assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, asked.requestedPermissions);
    // Empty result arrays grant nothing, so the flag stays false.
    activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
    assertFalse(DangerousPermissions.get(Codes.ACCESS_FINE_LOCATION).allowed);

    // The permission is granted on the application before the matching result arrives, and the
    // result then marks it allowed.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PERMISSION_GRANTED});
    assertTrue(DangerousPermissions.get(Codes.ACCESS_FINE_LOCATION).allowed);
  }

  @Test
  public void requestAllAsksOnceForWhatIsNotGrantedAndReadsResultsByName() {
    // GET_ACCOUNTS is granted before the game starts, so requestAll leaves it out and asks for the
    // other three in the order shown.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GET_ACCOUNTS);
    GameActivity activity = GameTest.start();
    assertTrue(DangerousPermissions.requestAll(activity));
    PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Codes.REQUEST_ALL, asked.requestCode);
    assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE},
        asked.requestedPermissions);
    // A single request made after requestAll returns false.
    assertFalse(DangerousPermissions.request(Codes.READ_PHONE_STATE, activity));

    activity.onRequestPermissionsResult(Codes.REQUEST_ALL,
        new String[] {READ_PHONE_STATE, ACCESS_FINE_LOCATION}, new int[] {PERMISSION_DENIED, PERMISSION_GRANTED});
    // A result under an unknown request code is ignored, so READ_PHONE_STATE stays denied.
    activity.onRequestPermissionsResult(99, new String[] {READ_PHONE_STATE}, new int[] {PERMISSION_GRANTED});
    assertFalse(DangerousPermissions.get(Codes.READ_PHONE_STATE).allowed);
    assertTrue(DangerousPermissions.get(Codes.ACCESS_FINE_LOCATION).allowed);
    // GET_ACCOUNTS counts as allowed from its earlier grant, though it was never asked for.
    assertTrue(DangerousPermissions.get(Codes.GET_ACCOUNTS).allowed);
  }
}
