/*
 * Attribute task for design layers under the "LayersList" execute name. Every request carries the
 * design-layer type code from GetLayersListTask, added through addAdditionalFields before the
 * request ID. kCommandSetVisibility sends "setVis" with the value from setData. postExecute passes
 * the items together with the command to a non-null listener.
 */
package net.bririvex.assistant.tasks;

import java.util.ArrayList;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultAttrListener;

public class GetDesignLayersAttributesTask extends AttributesTask {
    public GetDesignLayersAttributesTask(IResultAttrListener listener, IListData data, int command) {
        super("LayersList", command, listener, data);
    }

    public GetDesignLayersAttributesTask(IResultAttrListener listener, ArrayList<IListData> data, int command) {
        super("LayersList", command, listener, data);
    }

    @Override
    protected boolean handleAdditionalCommands(MessageBuilder builder) {
        if (fCommand == TaskFactory.kCommandSetVisibility) {
            setIsUiCommand(true);
            builder.addJsonPair(CMD, SET_VIS).addJsonPair(VIS, fData);
            return true;
        }
        return false;
    }

    @Override
    protected void addAdditionalFields(MessageBuilder builder) {
        // Sent as the string "0", in the same form GetLayersListTask uses for its type.
        builder.addJsonPair(TYPE, Integer.toString(GetLayersListTask.LAYERS_LIST_DESIGN_LAYERS));
    }

    @Override
    public void postExecute(boolean result) {
        if (fListener != null) {
            fListener.onGetAttributesTaskResult(fCommand, fArrData);
        }
    }
}
