package net.bririvex.assistant.data;

import java.util.ArrayList;

import net.bririvex.utils.Log;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The MessageReceiver is supposed to parse JSON and serve as a JSON data host.
 *
 */
public class MessageReceiver
{

  private JSONObject fReceivedJSON;

  /**
   * Populates the dictionary with the values from the received JSON String.
   *
   * @param the_message
   *         - The string for parsing.
   */
  public void populateDict(String the_message)
  {
    Log.i("Received msg", the_message);

    JSONParser jsonParser = new JSONParser();

    // Reset first, so a failed parse does not leave the previous message behind; the getters then
    // return null and isJsonNull is true.
    fReceivedJSON = null;

    try
    {
      // parse json file
      fReceivedJSON = (JSONObject) jsonParser.parse(the_message);

      // A message that holds only the requestID pair is dropped
      if (fReceivedJSON.entrySet().size() == 1 && fReceivedJSON.containsKey("requestID"))
      {
        fReceivedJSON = null;
      }

    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * @param the_attrID
   *         - the name of the JSON object to return.
   *
   * @return JSON attribute value
   */
  public <T> T getValue(final String the_attrID)
  {
    // The cast is unchecked; a wrong T fails where the caller assigns the result, not here.
    return fReceivedJSON != null ? (T) fReceivedJSON.get(the_attrID) : null;
  }

  /**
   * @return attribute count in the DOM.
   */
  public int getEntrySetSize()
  {
    return fReceivedJSON != null ? fReceivedJSON.entrySet().size() : 0;
  }


  /**
   * Gets the value of an attribute of a nested JSON object.
   *
   * @param the_ObjectID
   *         - The objects name.
   * @param the_AttrID
   *         - The name of the attribute.
   *
   * @return the attribute value or null if the object or the attribute is not found.
   */
  public <T> T getValue(final String the_ObjectID, final String the_AttrID)
  {
    // Same lookup as getObjectAttributeValue. A missing object or attribute gives null.
    JSONObject obj = fReceivedJSON != null ? (JSONObject) fReceivedJSON.get(the_ObjectID) : null;

    return obj != null ? (T) obj.get(the_AttrID) : null;
  }

  /**
   * Gets the JSON Array object
   *
   * @param the_ObjectID
   *         - The objects id.
   *
   * @return returns the JSON Array object with that id.
   */
  public JSONArray getJsonArrayValue(final String the_ObjectID)
  {
    return fReceivedJSON != null ? (JSONArray) fReceivedJSON.get(the_ObjectID) : null;
  }

  public <T> ArrayList<T> getTArrayValue(final String the_ObjectID)
  {
    // json-simple's JSONArray extends ArrayList, so the list cast holds, but element types are not
    // checked.
    return (ArrayList<T>) getJsonArrayValue(the_ObjectID);
  }

  /**
   * This function retrieves the value of JSON dictionary read from the server by acting as a HashMap.
   *
   * @param the_objectID
   *         - The objects name.
   * @param the_ObjectAttribute
   *         - The name of the attribute.
   *
   * @return - if the objects name is found, but the attrbute is not, null is returned.
   */
  public <T> T getObjectAttributeValue(final String the_objectID, final String the_ObjectAttribute)
  {
    JSONObject parentObj = fReceivedJSON != null ? (JSONObject) fReceivedJSON.get(the_objectID) : null;
    return parentObj != null ? (T) parentObj.get(the_ObjectAttribute) : null;
  }

  /**
   * isJsonNull() check for NULL objects in the JSON.
   *
   * @return - boolean value - true if the JSON is a NULL value.
   */
  public boolean isJsonNull()
  {
    return fReceivedJSON == null;
  }

  /**
   * Returns the elements of the JSON.
   */
  public String toString()
  {
    // Returns null, not the text "null", when nothing is held.
    return fReceivedJSON != null ? fReceivedJSON.toString() : null;
  }
}
