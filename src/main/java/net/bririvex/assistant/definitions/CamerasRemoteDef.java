package net.bririvex.assistant.definitions;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

/**
 * A remote definition for showing a list of the cameras in the user's Bririvex document
 * 
 */
public class CamerasRemoteDef extends RemoteDefinition {
	/** The class' unique ID */
	public static UUID kUUID = UUID.fromString("0C375072-CDBC-46AA-8760-51D5B922EC57");

	/**
	 * Constructor Sets up the remote's appearance properties
	 */
	public CamerasRemoteDef() {
		super();
		// Binds the list and row layouts with the strings for an empty list, the search prompt and
		// a search that finds nothing.
		fProperties = new RemoteProperties(5, R.layout.remotedef_cameras_list_layout,
				R.string.remoteDef_base_empty_list, R.string.alert_dialog_search, R.layout.remotedef_cameras_list_item,
				R.string.remoteDef_base_search_nothing_found);
	}

	/**
	 * @return the unique id for this remote type
	 */
	@Override
	public UUID getID() {
		// Always returns the shared static ID, so every instance reports the same remote type.
		return kUUID;
	}

	@Override
	public int getIconResID() {
		return R.drawable.ic_remotedef_camera_list;
	}

	/**
	 * @return the resource reference for the menu to use in this remote definition
	 */
	@Override
	public int getMenuResID() {
		return R.menu.remotedef_cameras_list;
	}

	@Override
	public int getLocalizedNameResID() {
		return R.string.remotedef_cameras_list_name;
	}

	@Override
	public int getLocalizedDescResID() {
		return R.string.remotedef_cameras_list_desc;
	}

	/**
	 * This help name and the metrics category below are separate keys that happen to share a value
	 * here.
	 */
	@Override
	public String getRemoteHelpName() {
		return "cameras_remote";
	}

	@Override
	public String getMetricsCategory() {
		return "cameras_remote";
	}
}
