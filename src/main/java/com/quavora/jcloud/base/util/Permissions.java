/*
 * Runtime permission helpers for an activity or a support fragment, plus a check for whether a
 * package is installed. Below Android M the permission calls report granted without asking.
 */
package com.quavora.jcloud.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class Permissions
{
  public static boolean requestPermission(Activity activity, String perm, int code)
  {
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

    boolean granted = ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED;
    if(!granted)
    {
      // When the permission is not yet granted, the request is started and false is returned; the
      // answer arrives later through onRequestPermissionsResult with this code.
      activity.requestPermissions(new String[]{perm}, code);
    }
    return granted;
  }

  public static boolean isPackageInstalled(Context ctx, String pkgName)
  {
    PackageInfo info = null;
    try
    {
      info = ctx.getPackageManager().getPackageInfo(pkgName, 0);
    }
    catch(Exception e)
    {
    }

    // getPackageInfo throws for a missing package, which leaves info null.
    return info != null;
  }

  public static boolean requestPermission(Fragment fragment, String perm, int code)
  {
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
    boolean granted = ContextCompat.checkSelfPermission(fragment.getActivity(), perm) == PackageManager.PERMISSION_GRANTED;
    if(!granted)
    {
      fragment.requestPermissions(new String[]{perm}, code);
    }
    return granted;
  }
}
