package net.bririvex.assistant.data;

/**
 * A class that keeps the constants available in Bririvex Assistant application
 *
 */
public final class Constants {

  /**
   * IS DEBUG
   */
  public static final boolean IS_DEBUG = false;

  /**
   * Private Constructor
   */
  private Constants() {
  }
}
