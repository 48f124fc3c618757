/*
 * Describes the lights list remote. The constructor builds the RemoteProperties for its list
 * screen, and the overrides return its fixed UUID, help name, icon, menu, localized name and
 * description, and metrics category.
 */
package net.bririvex.assistant.definitions;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

public class LightsListRemoteDef extends RemoteDefinition {
    
    public LightsListRemoteDef() {
        // Shares the empty-list, search and nothing-found strings with the other list remotes.
        // Only the id, the page layout and the item layout are specific to lights.
        fProperties = new RemoteProperties(RemoteProperties.LIGHTS_LIST_REMOTE_ID,
                R.layout.remotedef_lights_list_layout, R.string.remoteDef_base_empty_list,
                R.string.alert_dialog_search, R.layout.remotedef_lights_list_item,
                R.string.remoteDef_base_search_nothing_found);
    }    

    @Override
    public UUID getID() {
        return kUUID;
    }

    @Override
    public String getRemoteHelpName() {
        return "lights_remote";
    }
    
    @Override
    public int getIconResID() {
        return R.drawable.ic_remotedef_lights_list;
    }

    @Override
    public int getMenuResID() {
        return R.menu.remotedef_lights_list;
    }

    @Override
    public int getLocalizedNameResID() {
        return R.string.remotedef_lights_list_name;
    }

    @Override
    public int getLocalizedDescResID() {
        return R.string.remotedef_lights_list_desc;
    }

    @Override
    public String getMetricsCategory() {
		return "lights_list_remote";
	}
    
    /**
     * Factory places this ninth in the definition list and in the ALL_REMOTES and DESIGN groups.
     */
    public static UUID kUUID = UUID.fromString( "1EACD44D-817B-4C3E-93C4-5D20D2CF42D0" );
}
