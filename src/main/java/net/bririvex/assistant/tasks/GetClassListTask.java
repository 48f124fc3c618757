package net.bririvex.assistant.tasks;

import net.bririvex.assistant.definitions.base.IResultListListener;

/**
 * Class list request under "ClassesList", passing kCommand_List.
 */
public class GetClassListTask extends ListTask {

    public GetClassListTask(IResultListListener listener, boolean selectAll) {
        super("ClassesList", selectAll, listener, kCommand_List);
    }
}
