package net.bririvex.assistant.tasks;

import net.bririvex.assistant.definitions.base.IResultListListener;

/**
 * Viewport list request under "ViewportsList", passing command 1.
 */
public class GetViewportsListTask extends ListTask {

    public GetViewportsListTask(IResultListListener listener, boolean selectAll) {
        super("ViewportsList", selectAll, listener, 1);
    }
}
