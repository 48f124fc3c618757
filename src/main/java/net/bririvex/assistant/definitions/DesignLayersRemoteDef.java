/*
 * Describes the design-layers list remote. The constructor builds a RemoteProperties holding this
 * remote's list id and the layout and string resources its list screen uses. The overrides return
 * fixed values: the UUID, help name, icon, menu, localized name and description, and the metrics
 * category. Factory keys its registry by getID.
 */
package net.bririvex.assistant.definitions;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

public class DesignLayersRemoteDef extends RemoteDefinition {

    public DesignLayersRemoteDef() {
        // Only the id, the page layout and the item layout are specific to design layers. The
        // empty-list, search and nothing-found strings are shared with the other list remotes.
        fProperties = new RemoteProperties(RemoteProperties.DESIGN_LAYERS_REMOTE_ID,
                R.layout.remotedef_layers_list_layout, R.string.remoteDef_base_empty_list,
                R.string.alert_dialog_search, R.layout.remotedef_layers_list_item,
                R.string.remoteDef_base_search_nothing_found);
    }

    @Override
    public UUID getID() {
        return kUUID;
    }

    @Override
    public String getRemoteHelpName() {
        return "design_layers_remote";
    }

    @Override
    public int getIconResID() {
        return R.drawable.ic_remotedef_layer_list;
    }

    @Override
    public int getMenuResID() {
        return R.menu.remotedef_design_layers_list;
    }

    @Override
    public int getLocalizedNameResID() {
        return R.string.remotedef_design_layers_list_name;
    }

    @Override
    public int getLocalizedDescResID() {
        return R.string.remotedef_design_layers_list_desc;
    }

    @Override
    public String getMetricsCategory() {
		return "design_layers_list_remote";
	}

    /**
     * Factory reads this field directly to build its default groups, and getID returns the same
     * value, so both stay in step.
     */
    public static UUID kUUID = UUID.fromString( "3BB54EF0-E165-11E1-9B23-0800200C9A66" );
}
