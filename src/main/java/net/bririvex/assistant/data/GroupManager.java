package net.bririvex.assistant.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import net.bririvex.assistant.definitions.Factory;
import net.bririvex.assistant.definitions.Factory.DEFAULT_REMOTE_GROUP;
import net.bririvex.assistant.definitions.base.RemoteDefinition;
import net.bririvex.assistant.definitions.listeners.AllowedRemotesChangedListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the Assistant remotes' groups that are used in the app and stores them in the shared preferences.
 */
public class GroupManager
{
  //region Variables
  private static final String kPreferences = "BririvexRemote";

  /**
   * Singleton tied to the app context it was first given. Groups are stored as "groupDef_<i>"
   * strings for i in 0..groupDefsCnt-1.
   */
  private AssistantApp fTheApp;

  /**
   * Null means not loaded yet; loadRemoteGroupDefinitions fills it once and then returns the same
   * list.
   */
  private ArrayList<RemoteGroupDefinition> fRemoteGroupDefinitionsCached;
  private AllowedRemotesChangedListener fAllowedRemotesChangeListener;

  private RemoteGroupDefinition fActiveGroup = null;
  private ArrayList<RemoteDefinition> fActiveRemotes = new ArrayList<>();

  private ArrayList<UUID> fAllowedRemotesUUIDs = new ArrayList<>();
  //endregion


  private static GroupManager instance;

  private GroupManager(AssistantApp the_App)
  {
    fTheApp = the_App;

    fRemoteGroupDefinitionsCached = null;
  }

  public static GroupManager getInstance(AssistantApp the_App)
  {
    // Only the first caller's the_App is kept; later arguments are ignored.
    if (instance == null)
    {
      instance = new GroupManager(the_App);
    }

    return instance;
  }

  /**
   * Save to the settings the last group name that was connected
   *
   * @param the_lastGroup
   *         The last group that was connected
   */
  public void saveLastGroupName(String the_lastGroup)
  {
    SharedPreferences pefs = fTheApp.getSharedPreferences(kPreferences, Context.MODE_PRIVATE);

    if (pefs != null)
    {
      SharedPreferences.Editor editor = pefs.edit();

      editor.putString(SharedPrefsKeys.LAST_GROUP, the_lastGroup);
      editor.apply();
    }
  }

  /**
   * Load the remote group definitions. If no definitions are defined
   * the default ones are added
   *
   * @return The loaded group details
   */
  public ArrayList<RemoteGroupDefinition> loadRemoteGroupDefinitions()
  {
    // Return the cached definitions if they are already loaded
    if (fRemoteGroupDefinitionsCached != null)
    {
      return fRemoteGroupDefinitionsCached;
    }

    fRemoteGroupDefinitionsCached = new ArrayList<>();
    boolean bSyncRequired = false;


    SharedPreferences pefs = fTheApp.getSharedPreferences(kPreferences, Context.MODE_PRIVATE);

    if (pefs != null)
    {
      int groups = pefs.getInt("groupDefsCnt", 0);

      // Check to see if all the default remotes are available
      if (groups > 0)
      {
        // Only index 0 is checked. If it is not "All Remotes", a new one is put first and the save
        // shifts the stored groups up. For example, stored ["Design", "Mine"] becomes ["All
        // Remotes", "Design", "Mine"] with groupDefsCnt 3.
        String encoded = pefs.getString(String.format(Locale.ROOT, "groupDef_%1$d", 0), null);
        JSONObject json = null;

        try
        {
          json = new JSONObject(encoded);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }

        if (json != null)
        {
          String group = json.optString("name");
          // Add the All Remotes group if the first stored group is not it
          if (!TextUtils.equals(group, "All Remotes"))
          {
            addDefaultGroup("All Remotes", DEFAULT_REMOTE_GROUP.ALL_REMOTES);
            bSyncRequired = true;
          }
        }
      }


      for (int i = 0; i < groups; ++i)
      {
        String encoded = pefs.getString(String.format(Locale.ROOT, "groupDef_%1$d", i), null);
        // Entries that fail to decode are skipped, so the list can be shorter than groupDefsCnt.
        RemoteGroupDefinition gd = RemoteGroupDefinition.decode(encoded);
        if (gd != null)
        {
          fRemoteGroupDefinitionsCached.add(gd);
        }

      }

      // Defaults are created only while nothing is stored and the flag is unset. Any save clears
      // the flag, so deleting every group later does not bring the defaults back.
      if (groups == 0 && pefs.getBoolean("createDefaultGroups", true))
      {
        addDefaultGroup("All Remotes", DEFAULT_REMOTE_GROUP.ALL_REMOTES);
        addDefaultGroup("Presentation", DEFAULT_REMOTE_GROUP.PRESENTATION);
        addDefaultGroup("Design", DEFAULT_REMOTE_GROUP.DESIGN);

        bSyncRequired = true;
      }

      if (bSyncRequired)
      {
        saveRemoteGroupDefinitions(fRemoteGroupDefinitionsCached);
      }
    }

    return fRemoteGroupDefinitionsCached;
  }

  /**
   * Internal method that is used to create default group and to add them to the list of defined default groups
   *
   * @param the_GroupName
   *         The name of the default group
   * @param the_DefGroupRemotes
   *         The enum member with all the remotes that needs to be defined for the default group
   */
  private void addDefaultGroup(String the_GroupName, DEFAULT_REMOTE_GROUP the_DefGroupRemotes)
  {
    // Each created default gets a new random UUID.
    RemoteGroupDefinition def = new RemoteGroupDefinition(the_GroupName);
    def.setDefault(true);
    Factory.addDefaultGrouprs(the_DefGroupRemotes, def);
    fRemoteGroupDefinitionsCached.add(def);
  }


  /**
   * Get the definition of selected Remote Group from the cached remote groups or null if such not found
   *
   * @param the_strGroupName
   *         The name of the group to look for
   *
   * @return The selected remote group or null if such was not found
   */
  public RemoteGroupDefinition findDefinitionFromCached(String the_strGroupName)
  {
    if ((the_strGroupName != null) && (fRemoteGroupDefinitionsCached != null) &&
        (fRemoteGroupDefinitionsCached.size() != 0))
    {

      for (RemoteGroupDefinition def : fRemoteGroupDefinitionsCached)
      {
        // Matches the localized name, so default groups are found by their translated title, not
        // the stored name.
        if (TextUtils.equals(def.getLocalizedName(fTheApp), the_strGroupName))
        {
          return def;
        }
      }
    }


    return null;
  }

  /**
   * Save the settings for a single group definition to the settings
   *
   * @param the_RG
   *         The group definition to be updated
   * @param the_nGroupDefIndex
   *         The group definition index
   */
  public void saveRemoteGroupDefinition(RemoteGroupDefinition the_RG, int the_nGroupDefIndex)
  {
    SharedPreferences pefs = fTheApp.getSharedPreferences(kPreferences, Context.MODE_PRIVATE);

    if ((the_RG == null) || (pefs == null))
    {
      return;
    }

    SharedPreferences.Editor editor = pefs.edit();

    String objStr = the_RG.encode();
    if (objStr != null && objStr.length() > 0)
    {
      // Writes one slot without changing groupDefsCnt; an index at or above the count is never
      // read back.
      editor.putString(String.format(Locale.ROOT, "groupDef_%1$d", the_nGroupDefIndex), objStr);
    }
    editor.apply();


  }

  /**
   * Save all the remote group definitions to the settings
   *
   * @param the_arrrGroups
   *         The remote groups to be saved
   */
  public void saveRemoteGroupDefinitions(ArrayList<RemoteGroupDefinition> the_arrrGroups)
  {

    // Update the cached value of the remote group definitions as well
    fRemoteGroupDefinitionsCached = new ArrayList<>();
    // A new list, so later changes to the caller's list do not alter the cache. The group objects
    // themselves are shared.
    fRemoteGroupDefinitionsCached.addAll(the_arrrGroups);

    SharedPreferences pefs = fTheApp.getSharedPreferences(kPreferences, Context.MODE_PRIVATE);

    if ((the_arrrGroups == null) || (pefs == null))
    {
      return;
    }

    SharedPreferences.Editor editor = pefs.edit();

    // The default groups are no longer created automatically once groups are saved
    editor.putBoolean("createDefaultGroups", false);

    int groups = the_arrrGroups.size();
    // Keys above the new count stay in the file but are ignored, because loading reads only up to
    // groupDefsCnt.
    editor.putInt("groupDefsCnt", groups);

    for (int i = 0; i < groups; ++i)
    {
      RemoteGroupDefinition rg = the_arrrGroups.get(i);
      String objStr = rg.encode();

      // A null or empty encoding leaves the earlier value at that index in place.
      if ((objStr != null) && (objStr.length() > 0))
      {
        editor.putString(String.format(Locale.ROOT, "groupDef_%1$d", i), objStr);
      }
    }

    editor.apply();
  }

  /**
   * Get the active group stored in the preferences. If none is stored or it is not found, the first group becomes
   * the active one.
   *
   * @return the active group
   */
  public RemoteGroupDefinition getActiveGroup()
  {
    SharedPreferences pefs = fTheApp.getSharedPreferences(kPreferences, Context.MODE_PRIVATE);

    // Resolved from the preferences only once; after that the cached group is returned.
    if ((fActiveGroup == null) && (pefs != null))
    {
      // Read the groups from shared prefs (or default settings)
      ArrayList<RemoteGroupDefinition> groups = loadRemoteGroupDefinitions();
      String uuidStr = pefs.getString("activeGroupUUID", "");

      // Try to find the active group
      if (!TextUtils.isEmpty(uuidStr))
      {
        // Find the group with this ID
        UUID uuid = UUID.fromString(uuidStr);
        for (RemoteGroupDefinition gd : groups)
        {
          if (gd.getUUID().equals(uuid))
          {
            fActiveGroup = gd;
            break;
          }
        }
      }

      // Otherwise, set the first group as activeRemoteGroup
      if ((fActiveGroup == null) && (groups.size() > 0))
      {
        // The fallback is stored so the next start picks the same group. With no groups the result
        // stays null.
        fActiveGroup = groups.get(0);

        // Store it in the prefs
        SharedPreferences.Editor editor = pefs.edit();

        editor.putString("activeGroupUUID", fActiveGroup.getUUID().toString());
        editor.apply();
      }
    }

    return fActiveGroup;
  }

  /**
   * Take the group with the name All Remotes
   */
  public RemoteGroupDefinition getAllRemotesGroup()
  {
    for (RemoteGroupDefinition group : fRemoteGroupDefinitionsCached)
    {
      // Matches the stored name, unlike findDefinitionFromCached.
      if (group.getName().equals("All Remotes"))
      {
        return group;
      }
    }

    return null;
  }


  /**
   * Set the active group and populate the list of active remotes. Store the active group UUID in the preferences
   *
   * @param the_group
   *         The active group to set
   */
  public void setActiveGroup(RemoteGroupDefinition the_group)
  {
    fActiveGroup = the_group;

    SharedPreferences pefs = fTheApp.getSharedPreferences(kPreferences, Context.MODE_PRIVATE);

    if (pefs != null)
    {
      // An empty UUID is stored when there is no active group
      String strUUID = "";

      if (fActiveGroup != null)
      {
        strUUID = fActiveGroup.getUUID().toString();
      }

      // Store it in the prefs
      SharedPreferences.Editor editor = pefs.edit();

      editor.putString("activeGroupUUID", strUUID);
      editor.apply();
    }

    // Clear the active list
    fActiveRemotes = new ArrayList<>();

    // Add all the active remotes
    if (fActiveGroup != null)
    {
      ArrayList<UUID> arrRemotes = fActiveGroup.getRemotes();
      for (UUID uuid : arrRemotes)
      {
        // UUIDs the Factory does not know are left out of the active list.
        RemoteDefinition remDef = Factory.getRemoteDefinition(uuid);
        if (remDef != null)
        {
          fActiveRemotes.add(remDef);
        }
      }
    }
  }

  /**
   * Get the list of selected remotes that are saved as active
   *
   * @return The active remotes that have been selected
   */
  public ArrayList<RemoteDefinition> getActiveRemotes()
  {
    return fActiveRemotes;
  }

  //-----------------------------|| Allowed remotes ||-----------------------------//

  /**
   * Add a remote to the list of allowed ones.
   *
   * @param the_uuid
   *         The remote UUID
   */
  public void addAllowedRemote(UUID the_uuid)
  {
    // Duplicates are kept; contains() in markAllowedRemotes is unaffected by them.
    fAllowedRemotesUUIDs.add(the_uuid);
  }

  /**
   * Attach the listener to get notified when there's a change in the available remotes.
   *
   * @param the_listener
   *         The allowed remotes listener that needs to be attached
   */
  public void setAllowedRemotesListener(AllowedRemotesChangedListener the_listener)
  {
    fAllowedRemotesChangeListener = the_listener;
  }


  /**
   * Flag the remotes as allowed or not and fire the event that the allowed remotes list has been changed
   */
  public void markAllowedRemotes()
  {
    // Get all the remotes from the factory and flag them
    ArrayList<RemoteDefinition> arrDefs = Factory.getRemoteDefinitions();
    for (RemoteDefinition rd : arrDefs)
    {
      // Every remote is reassigned, so those missing from the list become not allowed.
      rd.setAllowed(fAllowedRemotesUUIDs.contains(rd.getID()));
    }

    if (fAllowedRemotesChangeListener != null)
    {
      fAllowedRemotesChangeListener.onAllowedRemotesChange(arrDefs);
    }
  }


  /**
   * Clear the list of allowed remotes
   */
  public void clearAllowedRemotes()
  {
    fAllowedRemotesUUIDs.clear();
  }

  /**
   * Get the allowed remotes
   *
   * @return A copy of the allowed remotes
   */
  public ArrayList<UUID> getAllowedRemotes()
  {
    // A shallow copy; callers may change it without touching the stored list.
    return (ArrayList<UUID>) fAllowedRemotesUUIDs.clone();

  }

}
