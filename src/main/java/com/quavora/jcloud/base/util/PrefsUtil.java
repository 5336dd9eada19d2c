/*
 * Reads and writes single int, string and boolean values in the application's default
 * SharedPreferences, which it fetches through BaseApplication.getInstance() on every call. Each
 * write uses commit(), which stores the value synchronously and returns whether it succeeded. Each
 * read returns the caller's default, or null for strings, when the preferences object is null or
 * the key is absent.
 */
package com.quavora.jcloud.base.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.quavora.jcloud.base.BaseApplication;

public final class PrefsUtil
{
  public static int getInt(String key, int defValue)
  {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    if (sp != null)
    {
      return sp.getInt(key, defValue);
    }
    return defValue;
  }

  public static String getString(String key)
  {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    String res = null;
    if (sp != null)
    {
      res = sp.getString(key, null);
    }
    return res;
  }

  public static boolean putString(String key,String value){
    boolean res = false;
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    // Only putString rejects a null or empty key, returning false without writing; the other
    // writers pass the key straight through.
    if (sp!= null && !TextUtils.isEmpty(key))
    {
      SharedPreferences.Editor editor = sp.edit();
      editor.putString(key, value);
      // commit() performs the disk write on the calling thread before it returns.
      res = editor.commit();
    }
    return res;
  }

  public static boolean getBoolean(String key,boolean  value)
  {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    if (sp != null)
    {

      return sp.getBoolean(key, value);
    }
    return value;
  }

  public static boolean remove(String key){
    boolean res = false;
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    if (sp!= null)
    {
      SharedPreferences.Editor editor = sp.edit();
      // Removing a key that is not present still commits and returns the commit result.
      editor.remove(key);
      res = editor.commit();
    }
    return res;
  }

  public static boolean putInt(String key, int value)
  {
    boolean res = false;
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    if (sp != null)
    {
      SharedPreferences.Editor editor = sp.edit();
      editor.putInt(key, value);
      res = editor.commit();
    }
    return res;
  }

  public static boolean putBoolean(String key, boolean value)
  {
    boolean res = false;
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    if (sp != null)
    {
      SharedPreferences.Editor editor = sp.edit();
      editor.putBoolean(key, value);
      res = editor.commit();
    }
    return res;
  }


}
