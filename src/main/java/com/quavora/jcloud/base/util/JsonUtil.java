/*
 * Wraps one lazily created Gson that serializes and deserializes only fields marked with @Expose,
 * plus a list parser that returns an empty list for empty input or on any parse error.
 */
package com.quavora.jcloud.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil
{
  private static Gson gson;

  /**
   * 获得只处理带@Expose注解属性的gson
   *
   * @return Gson
   */
  public static Gson getGson()
  {
    if(gson == null)
      gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    return gson;
  }

  /**
   * 使用gson从json转为实体
   */
  public static <T> T fromJson2(String json, Class<T> cls)
  {
    return getGson().fromJson(json, cls);
  }

  /**
   * 使用gson把实体转为json格式的字符串
   *
   * @return json的String
   */
  public static <T> String toJson2(T bean)
  {
    return getGson().toJson(bean);
  }

  public static <T> List<T> fromJsonList(String json, TypeToken listType)
  {
    try
    {
      // listType must describe the list type, e.g. new TypeToken<List<Foo>>(){}; a null or empty
      // json string yields an empty list without parsing.
      return TextUtils.isEmpty(json) ? new ArrayList<T>() : getGson().<ArrayList<T>>fromJson(json, listType.getType());
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return new ArrayList<T>();
  }
}
