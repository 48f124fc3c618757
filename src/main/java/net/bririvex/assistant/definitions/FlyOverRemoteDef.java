/*
 * Describes the fly-over remote: its fixed UUID, help name, icon, localized name and description,
 * and metrics category. Unlike the list remotes, its constructor builds no RemoteProperties and it
 * does not override getMenuResID.
 */
package net.bririvex.assistant.definitions;

import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.definitions.base.RemoteDefinition;

public class FlyOverRemoteDef extends RemoteDefinition {
    public FlyOverRemoteDef() {

    }

    @Override
    public UUID getID() {
        return kUUID;
    }

    @Override
    public String getRemoteHelpName() {
        return "flyover_remote";
    }
    
    @Override
    public int getIconResID() {
        return R.drawable.ic_remotedef_flyover;
    }

    @Override
    public int getLocalizedNameResID() {
        return R.string.remoteDef_flyover_name;
    }

    @Override
    public int getLocalizedDescResID() {
        return R.string.remoteDef_flyover_desc;
    }

    @Override
    public String getMetricsCategory() {
        return "flyover_remote";
    }

    /**
     * Factory puts this second in the definition list and in both the ALL_REMOTES and PRESENTATION
     * groups.
     */
    public static UUID kUUID = UUID.fromString( "D5496A0D-8F45-4991-909F-4B4D85390971" );
}
