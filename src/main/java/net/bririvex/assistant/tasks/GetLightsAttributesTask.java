/*
 * Attribute task for lights under the "LightsList" execute name. Instead of plain names it sends
 * one JSON object per light holding its name and hash. Its one extra command sends cmd "toggle" as
 * a UI command, while reading and activating stay with AttributesTask.
 */
package net.bririvex.assistant.tasks;

import java.util.ArrayList;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.definitions.LightsListData;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultAttrListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Lights are identified by name plus hash. COMMAND_TURN_ON_OFF toggles them, and COMMAND_ACTIVATE
 * selects rather than activates.
 */
public class GetLightsAttributesTask extends AttributesTask {

    private static final String HASH = "hash";
    private static final String TOGGLE = "toggle";

    public GetLightsAttributesTask(IResultAttrListener listener, IListData data, int command) {
        super("LightsList", command, listener, data);
    }

    public GetLightsAttributesTask(IResultAttrListener listener, ArrayList<IListData> datas, int command) {
        super("LightsList", command, listener, datas);
    }

    /**
     * Every item must be a LightsListData; any other IListData makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void fillNamesJsonArray(JSONArray jsonNamesArray) {
        for (IListData obj : fArrData) {
            JSONObject jObj = new JSONObject();
            jObj.put(NAME, obj.getName());
            LightsListData lightsListItem = (LightsListData)obj;
            jObj.put(HASH, lightsListItem.getfLightHash());
            jsonNamesArray.add(jObj);
        }
    }

    @Override
    protected boolean handleAdditionalCommands(MessageBuilder builder) {
        if (fCommand == TaskFactory.COMMAND_TURN_ON_OFF) {
            setIsUiCommand(true);
            builder.addJsonPair(CMD, TOGGLE);
            return true;
        }
        // Other commands that AttributesTask does not handle are not sent.
        return false;
    }
}
