package cherry.android.com.cherry;

import java.util.Date;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cherry.android.com.tcsinspecthd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "TCS";
  public static final int VERSION_CODE = 58;
  public static final String VERSION_NAME = "1.23";
  public static final java.util.Date BUILD_TIME = new Date(1631652630663L);
}
