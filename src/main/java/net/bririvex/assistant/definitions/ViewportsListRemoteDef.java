/*
 * Defines the viewports list remote. A fixed UUID identifies it, the constructor builds its list
 * properties, and each override returns a fixed resource ID or key for its icon, menu, localized
 * name and description, help and metrics.
 */
package net.bririvex.assistant.definitions;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

/**
 * This class represents the viewports list remote definition.
 */
public class ViewportsListRemoteDef extends RemoteDefinition {

	/**
	 * Universal ID of this remote definition.
	 */
	public static UUID kUUID = UUID.fromString("04DC2740-9909-4F98-A72D-F5765C716195");
	
	public ViewportsListRemoteDef(){
		// This call has the same argument shape as the sheet layers list definition. It differs
		// only in taking 3 as the first value and using the viewports layouts for the list and its
		// rows.
		fProperties = new RemoteProperties(3, R.layout.remotedef_viewports_list_layout,
				R.string.remoteDef_base_empty_list, 
				R.string.alert_dialog_search, 
				R.layout.remotedef_viewports_list_item,
				R.string.remoteDef_base_search_nothing_found);
	}
	 
	/**
	 * @return Universal ID of this remote definition.
	 */
	@Override
	public UUID getID() {
		return kUUID;
	}

	@Override
	public String getRemoteHelpName() {
		return "viewports_remote";
	}

	@Override
	public int getIconResID() {
		return R.drawable.ic_remotedef_viewports_list;
	}

	@Override
	public int getMenuResID() {
		return R.menu.remotedef_viewports_list;
	}

	@Override
	public int getLocalizedNameResID() {
		return R.string.remotedef_viewports_list_name;
	}
	
	@Override
	public int getLocalizedDescResID() {
		return R.string.remotedef_viewports_list_desc;
	}

	@Override
	public String getMetricsCategory() {
		return "viewports_list_remote";
	}

}
