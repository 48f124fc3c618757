package net.bririvex.assistant.tasks;

import java.util.ArrayList;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultAttrListener;

/**
 * Class attribute task. Command 2 sets visibility to the string given to setData; 0 and 1 are
 * handled by AttributesTask.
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
        if (fCommand == 2) {
            setIsUiCommand(true);
            builder.addJsonPair(CMD, SET_VIS).addJsonPair(VIS, fData);
            return true;
        }
        return false;
    }
}
