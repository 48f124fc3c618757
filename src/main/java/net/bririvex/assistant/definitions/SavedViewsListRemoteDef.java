/*
 * Describes the saved-views list remote. The constructor builds its RemoteProperties, and the
 * overrides return its fixed UUID, help name, icon, menu, localized name and description, and
 * metrics category.
 */
package net.bririvex.assistant.definitions;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

public class SavedViewsListRemoteDef extends RemoteDefinition {

    public SavedViewsListRemoteDef() {
        // Reuses the layers list page layout but has its own saved-views item layout. The
        // empty-list, search and nothing-found strings are shared with the other list remotes.
        fProperties = new RemoteProperties( RemoteProperties.SAVED_VIEWS_REMOTE_ID, R.layout.remotedef_layers_list_layout,
                R.string.remoteDef_base_empty_list, R.string.alert_dialog_search, R.layout.remotedef_savedviews_list_item,
                R.string.remoteDef_base_search_nothing_found );
    }

    @Override
    public UUID getID() {
        return kUUID;
    }

    @Override
    public String getRemoteHelpName() {
        return "saved_views_remote";
    }

    @Override
    public int getIconResID() {
        return R.drawable.ic_remotedef_savedview_list;
    }

    @Override
    public int getMenuResID() {
        return R.menu.remotedef_saved_views_list;
    }

    @Override
    public int getLocalizedNameResID() {
        return R.string.remotedef_saved_views_list_name;
    }

    @Override
    public int getLocalizedDescResID() {
        return R.string.remotedef_saved_views_list_desc;
    }

    @Override
    public String getMetricsCategory() {
		return "saved_views_list_remote";
	}

    /**
     * Factory places this eighth in the definition list and in the ALL_REMOTES and DESIGN groups.
     */
    public static UUID kUUID = UUID.fromString( "70247B33-02E6-44E6-BA0D-CAC9B66CD080" );

}
