/*
 * Requests one of three layer-like lists under the "LayersList" execute name, chosen by
 * layersType. The type is added as a string through addAdditionalFields; for example, 2 becomes
 * "2" for saved views.
 */
package net.bririvex.assistant.tasks;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.definitions.base.IResultListListener;

public class GetLayersListTask extends ListTask {
    public static final int LAYERS_LIST_DESIGN_LAYERS = 0;
    public static final int LAYERS_LIST_SHEET_LAYERS = 1;
    public static final int LAYERS_LIST_SAVED_VIEWS = 2;
    private int fLayersType;

    public GetLayersListTask(IResultListListener listener, boolean onlyUpdateList, int layersType)  {
        super("LayersList", onlyUpdateList, listener,  kCommand_List);
        fLayersType = layersType;
    }

    @Override
    protected void addAdditionalFields(MessageBuilder builder) {
        fBuilder.addJsonPair(TYPE, Integer.toString(fLayersType));
    }
}
