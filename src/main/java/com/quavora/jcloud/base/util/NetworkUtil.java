/*
 * Answers whether the device has a network link by asking ConnectivityManager for the state of
 * each transport. getNetworkState is the single lookup and returns null when the type is unknown
 * or any call fails. The wifi, mobile and ethernet checks each count CONNECTED or CONNECTING as
 * up, and isNetworkAvailable combines them.
 */
package com.quavora.jcloud.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NetworkUtil
{
  /**
   * Get Specific NetInf's connectivity state
   *
   * @param netType network type see{@link ConnectivityManager#TYPE_MOBILE} ...
   * @return see {@link NetworkInfo.State}
   */
  public static State getNetworkState(Context context, int netType)
  {
    State ret = null;
    try
    {
      ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = mgr.getNetworkInfo(netType);
      // A null here, as from the catch below, makes every caller's state comparison false.
      ret = info == null ? null : info.getState();
    }
    catch (Exception e)
    {
      //ignore this exception
    }
    return ret;
  }

  public static boolean isNetworkAvailable(Context context)
  {
    if (context == null) {
      return false;
    }

    boolean conn = false;
    try
    {
      WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
      // Wifi is queried only when the radio is enabled; mobile is checked regardless and can set
      // conn on its own.
      if (wifiManager.isWifiEnabled())
        conn = isWifiConnected(context);
      boolean mobileNetWorkConn = isMobileConnected(context);
      if (mobileNetWorkConn)
      {
        conn = true;
      }

      // Ethernet is tried only from API 13 (HONEYCOMB_MR2) on, and only when neither wifi nor
      // mobile is up.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
      {
        if (!conn)
        {
          boolean ethernetConn = isEthernetConnected(context);
          if (ethernetConn)
          {
            conn = true;
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return conn;
  }

  public static boolean isWifiConnected(Context context)
  {
    State wifiState = getNetworkState(context, ConnectivityManager.TYPE_WIFI);
    return (wifiState == State.CONNECTED) || (wifiState == State.CONNECTING);
  }

  public static boolean isMobileConnected(Context context)
  {
    State mobileState = getNetworkState(context, ConnectivityManager.TYPE_MOBILE);
    return mobileState == State.CONNECTED || mobileState==State.CONNECTING;
  }

  public static boolean isEthernetConnected(Context context)
  {
    State configState = getNetworkState(context, ConnectivityManager.TYPE_ETHERNET);
    return configState == State.CONNECTED || configState==State.CONNECTING;
  }
}
