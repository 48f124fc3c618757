/*
 * Defines the view presentation remote by a fixed UUID, fixed resource IDs for its icon, menu,
 * name and description, and fixed help and metrics keys.
 */
package net.bririvex.assistant.definitions;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

/**
 * This class represents the remote definition for the view presentation remote.
 */
public class ViewPresentationDef extends RemoteDefinition {

	public static UUID kUUID = UUID.fromString("D50652A3-BB3A-44F9-94DB-96A1417E0BB1");
	

	/**
	 * Unlike the list remotes, this constructor sets no fProperties, so the value RemoteDefinition
	 * provides stays in place.
	 */
	public ViewPresentationDef() {
	}

	@Override
	public UUID getID() {
		return kUUID;
	}

	@Override
	public String getRemoteHelpName() {
		return "view_presentation_remote";
	}

	@Override
	public int getIconResID() {
		return R.drawable.ic_remotedef_viewpresentation;
	}

	@Override
	public int getLocalizedNameResID() {
		return R.string.remoteDef_viewpresentation_name;
	}

	@Override
	public int getLocalizedDescResID() {
		return R.string.remoteDef_viewpresentation_desc;
	}
	
	@Override
	public int getMenuResID() {
		return R.menu.remotedef_viewpresentation;
	}

	@Override
	public String getMetricsCategory() {
		return "presentation_remote";
	}


}
