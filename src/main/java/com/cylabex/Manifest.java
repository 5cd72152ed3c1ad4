/*
 * Holds the app's custom permission name as a constant for code lookup.
 */
package com.cylabex;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String ysd = "getui.permission.GetuiService.com.cashapp.ysd";
  }
}
