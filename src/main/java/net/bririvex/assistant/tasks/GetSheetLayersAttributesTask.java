/*
 * Attribute task for sheet layers. Each constructor forwards to LayersListAttributesTask with the
 * sheet-layers type, given one item, a list, or only a listener and command. All request building
 * is left to LayersListAttributesTask.
 */
package net.bririvex.assistant.tasks;

import java.util.ArrayList;

import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultAttrListener;

public class GetSheetLayersAttributesTask extends LayersListAttributesTask {
    public GetSheetLayersAttributesTask(IResultAttrListener listener, IListData data, int command) {
        super(GetLayersListTask.LAYERS_LIST_SHEET_LAYERS, listener, data, command);
    }

    public GetSheetLayersAttributesTask(IResultAttrListener listener, ArrayList<IListData> datas, int command) {
        super(GetLayersListTask.LAYERS_LIST_SHEET_LAYERS, listener, datas, command);
    }

    public GetSheetLayersAttributesTask(IResultAttrListener listener, int command) {
        super(GetLayersListTask.LAYERS_LIST_SHEET_LAYERS, listener, command);
    }
}
