package pl.calnovik.numberblacklist;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.emerger.numberblacklist";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor1";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "2.0.5.87570e5";
}
