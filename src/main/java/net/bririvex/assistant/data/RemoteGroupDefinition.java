package net.bririvex.assistant.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.Factory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named set of remote UUIDs whose identity is its own UUID. It is stored as JSON through
 * encode/decode and passed between components as a Parcelable.
 */
public class RemoteGroupDefinition implements Parcelable
{

  /**
   * Hashmap with all default remotes' localizations
   *
   * <ul>
   * <li>Key: The default remote group name</li>
   * <li>Value: The value which will be used to create the localization string</li>
   * </ul>
   */
  private static final HashMap<String, Integer> fDefaultRemotes = new HashMap<>();

  /**
   * Static initialization of the {@link #fDefaultRemotes} HashMap
   */
  static
  {
    // Keyed by the stored English names that GroupManager gives the default groups.
    fDefaultRemotes.put("All Remotes", R.string.app_default_group_all_remotes);
    fDefaultRemotes.put("Presentation", R.string.app_default_group_presentation);
    fDefaultRemotes.put("Design", R.string.app_default_group_desing);
  }

  private UUID fUUID;
  private String fName;
  private boolean fIsDefault;
  private ArrayList<UUID> farrRemotes;

  /**
   * This method is required to make the RemoteGroupDefinition Parcelable
   */
  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * The method that will decode the RemoteGroupDefinition
   *
   * @param the_Parcel
   */
  private RemoteGroupDefinition(Parcel the_Parcel)
  {
    // Fields are read in the same order writeToParcel writes them: uuid, name, flag byte, remote
    // list.
    farrRemotes = new ArrayList<>();

    String tempUUID = the_Parcel.readString();
    fUUID = UUID.fromString(tempUUID);
    fName = the_Parcel.readString();

    byte tmpIsDefault = the_Parcel.readByte();
    fIsDefault = tmpIsDefault != 0;

    List<String> tempRemotes = new ArrayList<>();
    the_Parcel.readStringList(tempRemotes);

    for (String temp : tempRemotes)
    {
      farrRemotes.add(UUID.fromString(temp));
    }
  }

  /**
   * This method is used to encode the RemoteGroupDefinition. It is needed to make RemoteGroupDefinition Parcelable.
   *
   * @param the_Out
   *         The Parcel to be encoded
   * @param the_Context
   *         Flags for how the object should be written
   */
  @Override
  public void writeToParcel(Parcel the_Out, int the_Context)
  {
    the_Out.writeString(fUUID.toString());
    the_Out.writeString(fName);
    // The flag goes out as one byte, 1 or 0; the reader treats any nonzero byte as true.
    byte tempIsDefault = (byte) (fIsDefault ? 1 : 0);
    the_Out.writeByte(tempIsDefault);
    List<String> tempRemotesList = new ArrayList<>();

    for (UUID remote : farrRemotes)
    {
      tempRemotesList.add(remote.toString());
    }
    the_Out.writeStringList(tempRemotesList);
  }

  /**
   * Constructor for the remote group definition object
   *
   * @param the_name
   *         The name of the group
   */
  public RemoteGroupDefinition(String the_name)
  {
    farrRemotes = new ArrayList<UUID>();
    // Every new group gets a random UUID; decode replaces it with the stored one.
    fUUID = java.util.UUID.randomUUID();
    fName = the_name;
    fIsDefault = false;
  }

  // Parcelable interface

  public static final Parcelable.Creator<RemoteGroupDefinition> CREATOR = new Parcelable.Creator<RemoteGroupDefinition>()
  {

    @Override
    public RemoteGroupDefinition createFromParcel(Parcel in)
    {
      return new RemoteGroupDefinition(in);
    }

    @Override
    public RemoteGroupDefinition[] newArray(int size)
    {
      return new RemoteGroupDefinition[size];
    }


  };

  /**
   * This static method is needed to parse a JSON string and to populate the RemoteGroupDefinition fields
   *
   * @param the_strEncoded
   *         an encoded string that shall be decoded by the method
   *
   * @return {@link net.bririvex.assistant.data.RemoteGroupDefinition} to decode
   */
  public static RemoteGroupDefinition decode(String the_strEncoded)
  {
    JSONObject jgd;
    RemoteGroupDefinition rg = null;

    // All the available remote IDs that we have rigt now
    HashSet<String> validRemoteIDs = Factory.getRemoteDefinitionUuidSet();

    if (the_strEncoded != null)
    {
      try
      {
        jgd = new JSONObject(the_strEncoded);
        // getString throws JSONException when "uuid" or "name" is missing, and decode then returns
        // null. A missing "default" reads as false.
        String uuid = jgd.getString("uuid");
        String name = jgd.getString("name");
        boolean isDefault = jgd.optBoolean("default", false);

        if (uuid != null && name != null)
        {
          rg = new RemoteGroupDefinition(name);
          rg.fUUID = UUID.fromString(uuid); // this call can throw even if uuid is not null..
          rg.fIsDefault = isDefault;
          // If "remotes" is missing, the JSONException comes after rg is built; that catch keeps
          // rg, so the group is returned with the remotes read so far.
          JSONArray jarr = jgd.getJSONArray("remotes");

          for (int i = 0, e = jarr.length(); i < e; ++i)
          {
            String remID = jarr.getString(i);

            // Save the remote IDs only if this exists
            if (validRemoteIDs.contains(remID))
            {
              UUID remUUID = UUID.fromString(remID);
              rg.farrRemotes.add(remUUID);
            }
          }
        }
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
        // An invalid UUID discards the whole group
        rg = null;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    return rg;
  }

  /**
   * Get the UUID of this group
   *
   * @return The group's UUID
   */
  public UUID getUUID()
  {
    return fUUID;
  }

  /**
   * Get the name of this group
   *
   * @return The group's name
   */
  public String getName()
  {
    return fName;
  }

  /**
   * Get the localized name of this group
   *
   * @param the_Context
   *         The Context where to get the resources
   *
   * @return The localized name of the group
   */
  public String getLocalizedName(Context the_Context)
  {
    String strLocalizedGroupName;

    if (!fIsDefault)
    {
      strLocalizedGroupName = fName;
    }
    else
    {
      // A default group's name must be a key of fDefaultRemotes; a null lookup cannot unbox to
      // int.
      int localizedStringID = fDefaultRemotes.get(fName);
      strLocalizedGroupName = the_Context.getString(localizedStringID);
    }

    return strLocalizedGroupName;
  }

  /**
   * Set the name for the group
   *
   * @param the_strName
   *         The new name of the group's name
   */
  public void setName(String the_strName)
  {
    // An empty name is ignored and the old name stays.
    if (the_strName.length() != 0)
    {
      fName = the_strName;
    }
  }

  /**
   * Check if the RemoteGroup was default
   *
   * @return true if the remote group is default and false otherwise
   */
  public boolean isDefault()
  {
    return fIsDefault;
  }

  /**
   * Set whether the RemoteGroup is default
   *
   * @param the_isDefault
   *         The value of the isDefault field
   */
  public void setDefault(boolean the_isDefault)
  {
    fIsDefault = the_isDefault;
  }

  /**
   * Get the array list of all UUIDs
   *
   * @return The list of all the remote definitions managed by the group
   */
  public ArrayList<UUID> getRemotes()
  {
    // Returns the live list, and setRemotes stores the given list itself, so changes by callers
    // change the group.
    return farrRemotes;
  }

  /**
   * Set the list of managed remotes by the group
   *
   * @param the_Remotes
   *         The list of managed remotes
   */
  public void setRemotes(ArrayList<UUID> the_Remotes)
  {
    farrRemotes = the_Remotes;
  }

  /**
   * Encod the JSONDefinition of the remote group definition to a JSON string
   *
   * @return {@link org.json.JSONObject} encoded to string
   */
  public String encode()
  {
    JSONObject jsonRemoteGroup = new JSONObject();
    String strEncoded = null;

    try
    {

      jsonRemoteGroup.put("uuid", fUUID.toString());
      jsonRemoteGroup.put("name", fName);
      jsonRemoteGroup.put("default", fIsDefault);

      JSONArray jsonRemotesArr = new JSONArray();

      for (UUID uuid : farrRemotes)
      {
        jsonRemotesArr.put(uuid.toString());
      }

      jsonRemoteGroup.put("remotes", jsonRemotesArr);
      // Null is returned only when a JSONException occurs; callers skip saving null or empty
      // strings.
      strEncoded = jsonRemoteGroup.toString();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    return strEncoded;
  }
}
