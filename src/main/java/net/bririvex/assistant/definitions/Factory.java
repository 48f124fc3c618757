/*
 * Keeps a static registry of remote definitions, built once in the class initializer. It holds one
 * instance of each definition in a fixed list, plus a UUID-keyed map and a set of UUID strings
 * derived from that list, plus three default groups of UUIDs. Callers can look a definition up by
 * UUID, turn a UUID into a REMOTE constant by its list position, or copy a default group's UUIDs
 * into a RemoteGroupDefinition. getRemoteDefinitions and getRemoteDefinitionUuidSet return the
 * static collections themselves, so changes made through them are seen by every caller.
 */
package net.bririvex.assistant.definitions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.bririvex.assistant.data.RemoteGroupDefinition;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

public class Factory {

    public enum REMOTE {
        /**
         * getRemoteType returns values()[i] for list index i. These constants must therefore be
         * declared in the same order as the definitions are added in the static block.
         */
        VIEW_PRESENTATION, // Order matters.
        FLYOVER,
        WALKTHROUGH,
        CLASS_LIST,
        DESIGN_LAYERS,
        SHEET_LAYERS,
        VIEWPORTS,
        SAVED_VIEWS,
        LIGHTS_LIST,
        CAMERAS
    }

    /**
     * Every constant here gets its own UUID list in the static block, so any non-null group passed
     * to addDefaultGrouprs finds a list.
     */
    public enum DEFAULT_REMOTE_GROUP {
        ALL_REMOTES,
        PRESENTATION,
        DESIGN
    }

    private static ArrayList<RemoteDefinition> farrRemoteDefinitions;
    private static HashMap<UUID, RemoteDefinition> fmapRemoteDefinitions;
    private static HashSet<String> fSetRemoteUuids;
    private static HashMap<DEFAULT_REMOTE_GROUP, List<UUID>> fMapDefaultGroups;

    static {
        farrRemoteDefinitions = new ArrayList<RemoteDefinition>();
        fmapRemoteDefinitions = new HashMap<UUID, RemoteDefinition>();
        fSetRemoteUuids = new HashSet<String>();
        fMapDefaultGroups = new HashMap<Factory.DEFAULT_REMOTE_GROUP, List<UUID>>();

        // IMPORTANT: The order matters here.
        farrRemoteDefinitions.add(new ViewPresentationDef());
        farrRemoteDefinitions.add(new FlyOverRemoteDef());
        farrRemoteDefinitions.add(new WalkThroughRemoteDef());
        farrRemoteDefinitions.add(new ClassListRemoteDef());
        farrRemoteDefinitions.add(new DesignLayersRemoteDef());
        farrRemoteDefinitions.add(new SheetLayersListRemoteDef());
        farrRemoteDefinitions.add(new ViewportsListRemoteDef());
        farrRemoteDefinitions.add(new SavedViewsListRemoteDef());
        farrRemoteDefinitions.add(new LightsListRemoteDef());
        farrRemoteDefinitions.add(new CamerasRemoteDef());

        // Both lookups come from getID. If two definitions shared a UUID, the map would keep only
        // the later one and the set would hold one string, while the list would still hold both.
        for (RemoteDefinition remoteDef : farrRemoteDefinitions) {
            fmapRemoteDefinitions.put(remoteDef.getID(), remoteDef);
            fSetRemoteUuids.add(remoteDef.getID().toString());
        }

        // ALL_REMOTES repeats the definition list order. PRESENTATION takes the first three UUIDs
        // and DESIGN takes the remaining seven.
        List<UUID> allRemotes = new ArrayList<UUID>();

        allRemotes.add(ViewPresentationDef.kUUID);
        allRemotes.add(FlyOverRemoteDef.kUUID);
        allRemotes.add(WalkThroughRemoteDef.kUUID);
        allRemotes.add(ClassListRemoteDef.kUUID);
        allRemotes.add(DesignLayersRemoteDef.kUUID);
        allRemotes.add(SheetLayersListRemoteDef.kUUID);
        allRemotes.add(ViewportsListRemoteDef.kUUID);
        allRemotes.add(SavedViewsListRemoteDef.kUUID);
        allRemotes.add(LightsListRemoteDef.kUUID);
        allRemotes.add(CamerasRemoteDef.kUUID);

        fMapDefaultGroups.put(DEFAULT_REMOTE_GROUP.ALL_REMOTES, allRemotes);

        List<UUID> presentationRemotes = new ArrayList<UUID>();

        presentationRemotes.add(ViewPresentationDef.kUUID);
        presentationRemotes.add(FlyOverRemoteDef.kUUID);
        presentationRemotes.add(WalkThroughRemoteDef.kUUID);

        fMapDefaultGroups.put(DEFAULT_REMOTE_GROUP.PRESENTATION, presentationRemotes);

        List<UUID> designRemotes = new ArrayList<UUID>();

        designRemotes.add(ClassListRemoteDef.kUUID);
        designRemotes.add(DesignLayersRemoteDef.kUUID);
        designRemotes.add(SheetLayersListRemoteDef.kUUID);
        designRemotes.add(ViewportsListRemoteDef.kUUID);
        designRemotes.add(SavedViewsListRemoteDef.kUUID);
        designRemotes.add(LightsListRemoteDef.kUUID);
        designRemotes.add(CamerasRemoteDef.kUUID);

        fMapDefaultGroups.put(DEFAULT_REMOTE_GROUP.DESIGN, designRemotes);
    }

    /**
     * Linear scan matching by UUID equality. For example, CamerasRemoteDef at index 9 yields
     * CAMERAS. An unknown or null UUID returns null, and the list must never be longer than REMOTE
     * has constants.
     */
    public static Factory.REMOTE getRemoteType(final UUID remoteID) {
        for (int i = 0; i < farrRemoteDefinitions.size(); i++) {
            if (farrRemoteDefinitions.get(i).getID().equals(remoteID)) {
                return Factory.REMOTE.values()[i];
            }
        }
        
        return null;
    }

    public static ArrayList<RemoteDefinition> getRemoteDefinitions() {
        return farrRemoteDefinitions;
    }

    public static HashSet<String> getRemoteDefinitionUuidSet() {
        return fSetRemoteUuids;
    }

    /**
     * Returns null when the UUID was never registered.
     */
    public static RemoteDefinition getRemoteDefinition(UUID remoteID) {
        return fmapRemoteDefinitions.get(remoteID);
    }

    /**
     * Appends the group's UUIDs, in group order, after whatever getRemotes already holds. Calling
     * it twice for the same group adds them twice unless that collection rejects duplicates.
     */
    public static void addDefaultGrouprs(DEFAULT_REMOTE_GROUP group, RemoteGroupDefinition remoteGroupDefinition) {
        remoteGroupDefinition.getRemotes().addAll(fMapDefaultGroups.get(group));
    }
}
