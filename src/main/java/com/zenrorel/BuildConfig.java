package com.zenrorel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenrorel";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "0.3.14";
  public static final boolean MQTT_TLS = true;
  public static final String MQTT_BROKER_HOST = "server.example";
  public static final int MQTT_BROKER_PORT = 8883;
  public static final String API_BASE_URL = "https://server.example";
  public static final String WS_URL = "wss://server.example/ws";
}
