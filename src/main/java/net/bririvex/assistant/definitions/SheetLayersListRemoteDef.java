/*
 * Describes the sheet layers list remote to the rest of the app. A fixed UUID identifies it, and
 * each override returns a fixed resource ID or string key for its layout, icon, menu, localized
 * texts, help page and metrics category.
 */
package net.bririvex.assistant.definitions;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

/**
 * This class represents the sheet layers list remote definition.
 */
public class SheetLayersListRemoteDef extends RemoteDefinition {
	
	/**
	 * Universal ID of this remote definition.
	 */
	public static UUID kUUID = UUID
			.fromString("8BE42F85-E977-4E79-A739-2F4CDD2EFC75");

	public SheetLayersListRemoteDef() {
		// The list layout, row layout and the empty-list, search and nothing-found strings passed
		// here are stored in fProperties, which is inherited from RemoteDefinition.
		fProperties = new RemoteProperties(1, R.layout.remotedef_layers_list_layout,
				R.string.remoteDef_base_empty_list, R.string.alert_dialog_search,
				R.layout.remotedef_sheetlayers_list_item,
				R.string.remoteDef_base_search_nothing_found);		
	}

	@Override
	public UUID getID() {
		return kUUID;
	}

	@Override
	public String getRemoteHelpName() {
		return "sheet_layers_remote";
	}

	@Override
	public int getIconResID() {
		return R.drawable.ic_remotedef_sheetlayers_list;
	}

	@Override
	public int getMenuResID() {
		return R.menu.remotedef_sheet_layers_list;
	}

	@Override
	public int getLocalizedNameResID() {
		return R.string.remotedef_sheet_layers_list_name;
	}

	@Override
	public int getLocalizedDescResID() {
		return R.string.remotedef_sheet_layers_list_desc;
	}

	@Override
	public String getMetricsCategory() {
		return "sheet_layers_list_remote";
	}

}
