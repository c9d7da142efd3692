/*
 * Exposes one permission name through a nested permission class.
 */
package com.rallerel.rallerel.library;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.rallerel.rallerel.permission.C2D_MESSAGE";
  }
}
