/*
 * Attribute task for the "ClassesList" execute name, built from one item or a list. Its only extra
 * command marks the request as a UI command and sends cmd "setVis" with the vis value taken from
 * setData.
 */
package net.bririvex.assistant.tasks;

import java.util.ArrayList;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultAttrListener;

/**
 * Class attribute task. kCommandSetVisibility sets visibility to the string given to setData;
 * COMMAND_GET_DATA and COMMAND_ACTIVATE are handled by AttributesTask.
 */
public class GetClassAttributesTask extends AttributesTask {
    public GetClassAttributesTask(IResultAttrListener listener, IListData data, int command) {
        super("ClassesList", command, listener, data);
    }

    public GetClassAttributesTask(IResultAttrListener listener, ArrayList<IListData> data, int command) {
        super("ClassesList", command, listener, data);
    }

    @Override
    protected boolean handleAdditionalCommands(MessageBuilder builder) {
        if (fCommand == TaskFactory.kCommandSetVisibility) {
            setIsUiCommand(true);
            builder.addJsonPair(CMD, SET_VIS).addJsonPair(VIS, fData);
            return true;
        }
        // For any other command, AttributesTask returns false without sending.
        return false;
    }
}
