/*
 * Reads display measurements: the density of an activity's resources, and the status bar height in
 * pixels, found by reflection on the platform's internal dimension ids.
 */
package com.quavora.jcloud.base.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class DisplayUtil
{

  public static float getDensity(Activity context)
  {
    float density;
    DisplayMetrics dm = new DisplayMetrics();
    density = context.getResources().getDisplayMetrics().density;
    return density;
  }

  public static int getStatusBarHeight(Context ctx)
  {
    int statusBarHeight = -1;
    try
    {
      Class<?> c = Class.forName("com.android.internal.R$dimen");
      Object obj = c.newInstance();
      Field field = c.getField("status_bar_height");
      int x = Integer.parseInt(field.get(obj).toString());
      statusBarHeight = ctx.getResources().getDimensionPixelSize(x);

    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // Returns -1 when any reflective step or the lookup throws.
    return statusBarHeight;
  }
}
