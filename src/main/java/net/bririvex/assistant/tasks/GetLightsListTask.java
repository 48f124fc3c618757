/*
 * Requests the lights list through ListTask, passing the listener and onlyUpdateList on unchanged.
 */
package net.bririvex.assistant.tasks;

import net.bririvex.assistant.definitions.base.IResultListListener;

/**
 * Light list request under "LightsList", passing kCommand_List.
 */
public class GetLightsListTask extends ListTask {
    public GetLightsListTask(IResultListListener listener, boolean onlyUpdateList) {
        super("LightsList", onlyUpdateList, listener, kCommand_List);
    }
}
