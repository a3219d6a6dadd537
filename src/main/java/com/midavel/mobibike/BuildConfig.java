package com.midavel.mobibike;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
