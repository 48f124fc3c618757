/*
 * Requests the class list through ListTask, passing the listener and onlyUpdateList on unchanged.
 */
package net.bririvex.assistant.tasks;

import net.bririvex.assistant.definitions.base.IResultListListener;

/**
 * Class list request under "ClassesList", passing kCommand_List.
 */
public class GetClassListTask extends ListTask {

    public GetClassListTask(IResultListListener listener, boolean onlyUpdateList) {
        super("ClassesList", onlyUpdateList, listener, kCommand_List);
    }
}
