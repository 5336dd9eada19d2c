package com.quavora.jcloud.base.util;

import android.content.Context;
import android.content.res.Resources;

import com.quavora.jcloud.base.BaseApplication;
import com.quavora.jcloud.base.BaseResources;

/**
 * Resource helpers
 */
public class ResourceUtil
{

  /**
   * 获取Drawable布局文件Id
   *
   * @param resourceName Drawable XML文件名
   * @return Drawable布局文件ID
   */
  public static int getDrawableId(String resourceName)
  {
    // Returns 0 when no drawable has that name.
    return getResources2().getIdentifier(resourceName, "drawable", getPackageName2());
  }

  /**
   * 获取Resources对象
   *
   * @return resources对象
   */
  public static Resources getResources2()
  {
    return getAppContext().getResources();
  }

  /**
   * 获取Style文件ID
   *
   * @param resourceName Style style名
   * @return resId对于style的id
   */
  public static int getStyleId(String resourceName)
  {
    return getResources2().getIdentifier(resourceName, "style", getPackageName2());
  }

  /**
   * 获取当前应用包名
   *
   * @return 包名
   */
  private static String getPackageName2()
  {
    return getAppContext().getPackageName();
  }

  /**
   * 获取当前应用的上下文对象
   *
   * @return 应用上下文
   */
  private static Context getAppContext()
  {
    // Requires the application to be created first; all lookups here depend on this context.
    return BaseApplication.getInstance();
  }

  /**
   * Access an array resource by its field name.
   *
   * @param resourceName resource field name
   * @return The value if exists, or null
   */
  public static int[] getIntArrayResource(String resourceName)
  {
    try
    {
      // Reads a static field of ResIds by name through reflection; the class argument is ignored
      // for static fields.
      Object c = BaseResources.ResIds.class.getDeclaredField(resourceName).get(BaseResources.ResIds.class);
      // A missing field, or one that is not an int[], yields null.
      if(c instanceof int[]) return (int[])c;
    }
    catch(Exception ignore)
    {
    }
    return null;
  }

  /**
   * Access an id resource by its field name.
   *
   * @param resourceName resource field name
   * @return The value if exists, or 0
   */
  public static int getIntResource(String resourceName)
  {
    Integer id = 0;
    try
    {
      // A missing field, or one that is not an Integer, leaves the id at 0.
      id = (Integer)BaseResources.ResIds.class.getDeclaredField(resourceName).get(BaseResources.ResIds.class);
    }
    catch(Exception ignore)
    {
    }
    return id;
  }
}
