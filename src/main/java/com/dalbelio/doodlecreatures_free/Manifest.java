/*
 * Holds the package's custom C2D_MESSAGE permission name as a string constant.
 */
package com.dalbelio.doodlecreatures_free;

public final class Manifest {

  public static final class permission {
    public final static java.lang.String C2D_MESSAGE = "com.dalbelio.doodlecreatures_free.permission.C2D_MESSAGE";
  }
}
