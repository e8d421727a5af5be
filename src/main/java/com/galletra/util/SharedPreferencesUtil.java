/*
 * Static getters and setters for boolean, string, int and double values in a named private
 * SharedPreferences file, reached through the context held in Const.Application. Each call opens
 * the file by name, and every setter saves with commit(), which writes synchronously on the
 * calling thread. Doubles are stored as floats, so they lose precision on the way in.
 */
package com.galletra.util;

import android.content.Context;

import java.util.Map;

public class SharedPreferencesUtil {
  public static boolean getBoolean(String pref, String key, boolean defValue) {
    return Const.Application.getSharedPreferences(pref, Context.MODE_PRIVATE)
        .getBoolean(key, defValue);
  }

  public static void set(String pref, String key, boolean value) {
    Const.Application.getSharedPreferences(pref, Context.MODE_PRIVATE).edit()
        .putBoolean(key, value).commit();
  }

  public static String getString(String pref, String key, String defValue) {
    return Const.Application.getSharedPreferences(pref, Context.MODE_PRIVATE)
        .getString(key, defValue);
  }

  public static void set(String pref, String key, String value) {
    Const.Application.getSharedPreferences(pref, Context.MODE_PRIVATE).edit()
        .putString(key, value).commit();
  }

  public static int getInt(String pref, String key, int defValue) {
    return Const.Application.getSharedPreferences(pref, Context.MODE_PRIVATE)
        .getInt(key, defValue);
  }

  public static void set(String pref, String key, int value) {
    Const.Application.getSharedPreferences(pref, Context.MODE_PRIVATE).edit()
        .putInt(key, value).commit();
  }

  /**
   * Reads a float entry widened to double, so 0.1 written through set(double) comes back as about
   * 0.10000000149.
   */
  public static double getDouble(String pref, String key, double defValue) {
    return Const.Application.getSharedPreferences(pref, Context.MODE_PRIVATE)
        .getFloat(key, (float) defValue);
  }

  public static void set(String pref, String key, double value) {
    Const.Application.getSharedPreferences(pref, Context.MODE_PRIVATE).edit()
        .putFloat(key, (float) value).commit();
  }

  /**
   * Returns every entry of the file keyed by name; values written as doubles appear as Float.
   */
  public static Map<String, ?> getAll(String pref) {
    return Const.Application.getSharedPreferences(pref, Context.MODE_PRIVATE)
        .getAll();
  }
}
