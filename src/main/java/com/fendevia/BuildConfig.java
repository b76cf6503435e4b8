package com.fendevia;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
