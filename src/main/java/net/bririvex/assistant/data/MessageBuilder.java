package net.bririvex.assistant.data;

import net.bririvex.utils.Log;

import org.json.simple.JSONObject;

/**
 * MessageBuilder serves for building a message in JSON form.
 *
 */
public class MessageBuilder
{

  private JSONObject fMessageHolder = new JSONObject();

  /**
   * @return - string in JSON format
   */
  public String toString()
  {
    Log.d(this, "Message sent", fMessageHolder.toJSONString());

    // Every message ends with two CRLF pairs after the JSON. Each call also logs the message.
    return fMessageHolder.toJSONString() + "\r\n\r\n";
  }

  /**
   * Adds a key value pair to the message. If that key already exists
   * its value is being modified.
   *
   * @param the_Key
   *         - the key.
   * @param the_Value
   *         - The value
   */
  public <T> MessageBuilder addJsonPair(String the_Key, T the_Value)
  {
    // An existing key is overwritten. Returns this so calls can be chained.
    fMessageHolder.put(the_Key, the_Value);

    return this;
  }

}
