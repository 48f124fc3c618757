package net.bririvex.assistant.tasks;

import net.bririvex.assistant.definitions.base.IResultListListener;

/**
 * Light list request under "LightsList", passing kCommand_List.
 */
public class GetLightsListTask extends ListTask {
    public GetLightsListTask(IResultListListener listener, boolean selectAll) {
        super("LightsList", selectAll, listener, kCommand_List);
    }
}
