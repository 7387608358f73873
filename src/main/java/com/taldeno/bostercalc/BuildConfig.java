package com.taldeno.bostercalc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
