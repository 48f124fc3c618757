/*
 * Attribute task for saved views. Each constructor forwards to LayersListAttributesTask with the
 * saved-views layer type, given one item, a list, or only a listener and command. All request
 * building is left to LayersListAttributesTask.
 */
package net.bririvex.assistant.tasks;

import java.util.ArrayList;

import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultAttrListener;

public class GetSavedViewsAttributesTask extends LayersListAttributesTask {
    public GetSavedViewsAttributesTask(IResultAttrListener listener, IListData data, int command) {
        super(GetLayersListTask.LAYERS_LIST_SAVED_VIEWS, listener, data, command);
    }

    public GetSavedViewsAttributesTask(IResultAttrListener listener, ArrayList<IListData> datas, int command) {
        super(GetLayersListTask.LAYERS_LIST_SAVED_VIEWS, listener, datas, command);
    }

    public GetSavedViewsAttributesTask(IResultAttrListener listener, int command) {
        super(GetLayersListTask.LAYERS_LIST_SAVED_VIEWS, listener, command);
    }
}
