package net.bririvex.assistant.data;

/**
 * A class that keeps all keys for the application shared preferences
 *
 */
public final class SharedPrefsKeys
{
  // prevent constructing
  private SharedPrefsKeys()
  {
  }

  public static final String SERVER_IP = "serverIP";

  public static final String SERVER_PORT = "serverPort";

  public static final String APP_LAST_CONNECTION_IP = "app_last_connection_ip";

  public static final String APP_LAST_CONNECTION_PORT = "app_last_connection_port";

  public static final String APP_USE_LAST_CONNECTION = "app_use_last_connection";

  /**
   * Written by GroupManager.saveLastGroupName into the "BririvexRemote" preference file.
   */
  public static final String LAST_GROUP = "lastGroup";
}
