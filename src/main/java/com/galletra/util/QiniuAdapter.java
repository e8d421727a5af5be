/*
 * Builds a media URL by appending the key, unencoded, to a fixed base.
 */
package com.galletra.util;

public class QiniuAdapter {
  public static String getMediaUrl(String key) {
    return "http://media-cdn.example/" + key;
  }
}
