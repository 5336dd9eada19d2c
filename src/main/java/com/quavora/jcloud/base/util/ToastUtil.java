/*
 * Shows a short toast with the application context from any thread. On the main thread it is shown
 * at once; elsewhere a Runnable that shows it is posted through EventCenter.
 */
package com.quavora.jcloud.base.util;

import android.os.Looper;
import android.widget.Toast;

import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.eventcenter.EventCenter;

public class ToastUtil
{
  /**
   * resId must be a string resource id; makeText resolves it when the toast is built.
   */
  public static void showToast(final int resId)
  {
    if(Looper.myLooper() == Looper.getMainLooper())
    {
      Toast.makeText(BaseApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
    else
    {
      EventCenter.getInstance().post(new Runnable()
      {
        @Override
        public void run()
        {
          Toast.makeText(BaseApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  public static void showToast(final String message)
  {
    if(Looper.myLooper() == Looper.getMainLooper())
    {
      Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
    else
    {
      EventCenter.getInstance().post(new Runnable()
      {
        @Override
        public void run()
        {
          Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }
}
