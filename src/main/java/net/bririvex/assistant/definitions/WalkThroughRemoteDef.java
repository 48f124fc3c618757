/*
 * Defines the walk through remote by a fixed UUID and fixed resources for its icon, name and
 * description, plus help and metrics keys. Unlike the other definitions here, it overrides no menu
 * resource getter.
 */
package net.bririvex.assistant.definitions;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

/**
 * This class represents the remote definition for the walk through remote.
 */
public class WalkThroughRemoteDef extends RemoteDefinition {

	public static UUID kUUID = UUID.fromString("6CEA5287-BAE7-4862-B6E0-E5B12351863D");

	
	/**
	 * As in the view presentation definition, no fProperties are set here.
	 */
	public WalkThroughRemoteDef() {
	}

	@Override
	public UUID getID() {
		return kUUID;
	}

	@Override
	public String getRemoteHelpName() {
		return "walkthrough_remote";
	}

	@Override
	public int getIconResID() {
		return R.drawable.ic_remotedef_walkthrough;
	}

	@Override
	public int getLocalizedNameResID() {
		return R.string.remoteDef_walkthrough_name;
	}

	@Override
	public int getLocalizedDescResID() {
		return R.string.remoteDef_walkthrough_desc;
	}

	@Override
	public String getMetricsCategory() {
		return "walkthrough_remote";
	}

}
