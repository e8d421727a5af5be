/*
 * Shows a long toast through the application context, so no Activity is needed.
 */
package com.galletra.util;

import android.widget.Toast;

public class ToastUtil {
  public static void show(String message) {
    Toast.makeText(Const.Application, message, Toast.LENGTH_LONG).show();
  }
}
