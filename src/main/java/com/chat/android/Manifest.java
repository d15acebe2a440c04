/*
 * Exposes custom permission name strings as constants grouped under a nested class.
 */
package com.chat.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.truemobile.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.truemobile.permission.MAPS_RECEIVE";
  }
}
