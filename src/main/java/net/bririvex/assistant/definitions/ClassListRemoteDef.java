package net.bririvex.assistant.definitions;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

/**
 * Remote definition for a class list: shows the visibility of classes in Bririvex.
 *
 */
public class ClassListRemoteDef extends RemoteDefinition {
	/**
	 * The class' unique id.
	 */
	public static UUID kUUID = UUID.fromString("EA71E2F8-55EC-4BE6-A38D-2EEE089C2F90");

	/**
	 * This prepares initial settings for remote instances created from this class.
	 */
	public ClassListRemoteDef() {
		super();
		// Same shape as the cameras remote, pointing at the class list layouts and strings.
		fProperties = new RemoteProperties(6,
				R.layout.remotedef_class_list_layout, R.string.remoteDef_base_empty_list,
				R.string.alert_dialog_search, R.layout.remotedef_class_list_item,
				R.string.remoteDef_base_search_nothing_found);
	}

	/**
	 * @return the id of this remote type.
	 */
	public UUID getID() {
		// Returns the shared static ID, so every instance reports the same remote type.
		return kUUID;
	}

	@Override
	public int getIconResID() {
		return R.drawable.ic_remotedef_class_list;
	}

	/**
	 * the resource reference for the menu to use in this remote definition
	 */
	public int getMenuResID() {
		return R.menu.remotedef_class_list;
	}

	@Override
	public int getLocalizedNameResID() {
		return R.string.remotedef_class_list_name;
	}

	@Override
	public int getLocalizedDescResID() {
		return R.string.remotedef_class_list_desc;
	}

	@Override
	public String getRemoteHelpName() {
		// The help name differs from the metrics category below; they are separate keys and need
		// not match.
		return "classes_remote";
	}

	@Override
	public String getMetricsCategory() {
		return "class_list_remote";
	}
}
