package app.buildconfig;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.ordering.customer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production_server_tenant_demo";
  public static final int VERSION_CODE = 330;
  public static final String VERSION_NAME = "2.0.3";
  public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.ordering.customer";
  public static final String API_URL = "https://api.ordering.example/api";
  public static final String IMAGE_API_URL = "https://img.ordering.example";
  public static final String DOMAIN = "tenant.ordering.example";
  public static final String LIBRARY_VERSION = "5.0.0";
  public static final String OPTIONAL_VALUE_ONE = null;
  public static final String OPTIONAL_VALUE_TWO = null;
  public static final Boolean ENABLE_LOGGING = true;
  public static final Boolean ENABLE_CRASH_REPORTS = false;
  public static final Boolean ENABLE_ANALYTICS = true;
  public static final Boolean ENABLE_TEST_MODE = false;
}
