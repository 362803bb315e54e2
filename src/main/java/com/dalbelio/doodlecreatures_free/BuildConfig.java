package com.dalbelio.doodlecreatures_free;

/**
 * Автоматически сгенерированный класс. Не редактируйте.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dalbelio.doodlecreatures_free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm_only";
  public static final int VERSION_CODE = 20344;
  public static final String VERSION_NAME = "2.3.44";
}
