/*
 * Requests the viewport list through ListTask, passing the listener and onlyUpdateList on
 * unchanged.
 */
package net.bririvex.assistant.tasks;

import net.bririvex.assistant.definitions.base.IResultListListener;

/**
 * Viewport list request under "ViewportsList", passing kCommand_List.
 */
public class GetViewportsListTask extends ListTask {

    public GetViewportsListTask(IResultListListener listener, boolean onlyUpdateList) {
        super("ViewportsList", onlyUpdateList, listener, kCommand_List);
    }
}
