/*
 * Sends an "update" command for a single viewport under "ViewportsList", wrapping the given string
 * in a ViewportsListData. The request is a UI command and succeeds when sendMessageAndCheckResult
 * accepts the reply.
 */
package net.bririvex.assistant.tasks;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.definitions.ViewportsListData;

public class GetUpdateViewportsAttributesTask extends AttributesTask {
    public static final String UPDATE = "update";

    /**
     * Always COMMAND_UPDATE with no listener, so no result is reported.
     */
    public GetUpdateViewportsAttributesTask(String data) {
        super("ViewportsList", TaskFactory.COMMAND_UPDATE, null, new ViewportsListData(data));
    }

    @Override
    protected boolean handleAdditionalCommands(MessageBuilder builder) {
        if (fCommand == TaskFactory.COMMAND_UPDATE) {
            setIsUiCommand(true);
            builder.addJsonPair(CMD, UPDATE);
            return true;
        }
        return false;
    }
}
