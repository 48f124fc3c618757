/*
 * Attribute task for viewports under the "ViewportsList" execute name; it adds no commands, so
 * only the reading and activating branches of AttributesTask apply.
 */
package net.bririvex.assistant.tasks;

import java.util.ArrayList;

import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultAttrListener;

public class GetViewportsAttributesTask extends AttributesTask {
    public GetViewportsAttributesTask(IResultAttrListener listener, IListData data, int command) {
        super("ViewportsList", command, listener, data);
    }

    public GetViewportsAttributesTask(IResultAttrListener listener, ArrayList<IListData> datas, int command) {
        super("ViewportsList", command, listener, datas);
    }
}
