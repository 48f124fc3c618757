/*
 * AttributesTask for the "LayersList" target that adds the layer type to the request. When it is
 * built from a single item rather than a list, it puts that item into the names array itself.
 */
package net.bririvex.assistant.tasks;

import java.util.ArrayList;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultAttrListener;

import org.json.simple.JSONArray;

public class LayersListAttributesTask extends AttributesTask{

    private int fType;

    public LayersListAttributesTask(int type,
                                    IResultAttrListener listener,
                                    IListData data, int command) {

        super("LayersList", command, listener, data);

        fType = type;
    }


    public LayersListAttributesTask(int type,IResultAttrListener listener, ArrayList<IListData> arrData, int command) {
        super("LayersList", command, listener, arrData);

        fType = type;
    }

    public LayersListAttributesTask(int type,IResultAttrListener listener, int command) {
        // The cast selects the list constructor, so fArrData is null and fillNamesJsonArray falls
        // back to the single fData item.
        this(type, listener, (ArrayList<IListData>)null, command);
    }

    @Override
    protected void addAdditionalFields(MessageBuilder builder){
        // The type is sent as a decimal string, for example 3 becomes "3".
        builder.addJsonPair("type", Integer.toString(fType));
    }

    @Override
    protected void fillNamesJsonArray(JSONArray array) {
        // fArrData and fData are inherited. A null list means a single-item constructor was used,
        // and fData is added as it is, even when it is null.
        if(fArrData != null){
            super.fillNamesJsonArray(array);
        }else{
            array.add(fData);
        }
    }
}
