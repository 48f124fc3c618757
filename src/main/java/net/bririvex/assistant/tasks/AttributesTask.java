/*
 * Base for tasks that read or change attributes of one or more named list items on the server.
 * execute sends nothing unless there are items or setData was called. Otherwise it calls the
 * addAdditionalFields hook, adds a request ID and a names array built by fillNamesJsonArray, and
 * then picks the command branch. Subclasses override handleAdditionalCommands to add their own cmd
 * and return true, and sendMessageAndCheckResult then sends it. postExecute tells a non-null
 * listener which command ran, whether or not it succeeded.
 */
package net.bririvex.assistant.tasks;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.data.connection.BaseServerConnection;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultAttrListener;

import org.json.simple.JSONArray;

/**
 * Attribute requests for list items. COMMAND_GET_DATA reads attributes into each item,
 * COMMAND_ACTIVATE activates or selects, and any other command goes to handleAdditionalCommands.
 */
public abstract class AttributesTask extends BaseTask {
    protected static final String ACT = "act";
    protected static final String SEL = "sel";
    protected static final String SET_VIS = "setVis";
    protected static final String GET_ATTR = "getAttr";
    protected static final String NAMES = "names";
    protected static final String VIS = "vis";
    protected int fCommand;
    protected IResultAttrListener fListener;
    /**
     * Copy of the caller's list, or null when a null list was passed; the single-item constructor
     * wraps its item in a one-element list.
     */
    protected ArrayList<IListData> fArrData;
    /**
     * Free-form value set through setData, which subclass commands send, for example as the
     * visibility value.
     */
    protected String fData;

    public AttributesTask(String execute, int command, IResultAttrListener listener, IListData data) {
        this(execute, command, listener, Collections.singletonList(data));
    }

    public AttributesTask(String execute, int command, IResultAttrListener listener, List<IListData> listArrData) {
        super(execute, false);

        fListener = listener;
        fCommand = command;
        if (listArrData != null)
            fArrData = new ArrayList<>(listArrData);
    }

    public void setData(String data) {
        fData = data;
    }

    @Override
    protected boolean execute(BaseServerConnection connection) {
        boolean result = false;

        // With neither items nor fData nothing is sent and false is returned.
        if ((fArrData != null && fArrData.size() > 0) || fData != null) {
            addAdditionalFields(fBuilder);

            String requestID = TasksManager.Tools.generateRequestID();
            fBuilder.addJsonPair(REQUEST_ID, requestID);

            JSONArray jsonNamesArray = new JSONArray();
            fillNamesJsonArray(jsonNamesArray);
            fBuilder.addJsonPair(NAMES, jsonNamesArray);

            // When reading attributes, the reply must echo the request ID; each item then parses
            // its own values from the whole reply.
            if (fCommand == TaskFactory.COMMAND_GET_DATA) {
                fBuilder.addJsonPair(CMD, GET_ATTR);
                MessageReceiver rcv = connection.sendString(fBuilder);

                if (rcv != null && !rcv.isJsonNull()) {
                    if (requestID.equals(rcv.getValue(REQUEST_ID))) {
                        result = true;
                        // A reply with no more entries than startIndex carries no attributes, so
                        // parsing is skipped but result stays true. Example: with error code "-1",
                        // startIndex is 2, so a three-entry reply is parsed and a two-entry reply
                        // is not.
                        int startIndex = 1;
                        if (TextUtils.equals((String) rcv.getValue(ERROR_CODE), "-1")) // the expected number of replies(included reqID and errorVal)
                            startIndex = 2;

                        if (rcv.getEntrySetSize() > startIndex) {
                            for (IListData obj : fArrData) {
                                obj.parse(rcv);
                            }
                        }
                    }
                }
            } else if (fCommand == TaskFactory.COMMAND_ACTIVATE) {
                // Activation is flagged as a UI command before cmd is added; for the "LightsList"
                // execute name the command is "sel" instead of "act".
                setIsUiCommand(true);
                String cmdData = fExecute.equals("LightsList") ? SEL : ACT;
                fBuilder.addJsonPair(CMD, cmdData);
                result = sendMessageAndCheckResult(connection, requestID);
            } else if (handleAdditionalCommands(fBuilder)) {
                result = sendMessageAndCheckResult(connection, requestID);
            }
        }

        return result;
    }

    /**
     * Succeeds only if TasksManager.Tools.getResult accepts the reply, the reply is not JSON null
     * and it echoes the request ID. Being final, this check is the same for every subclass
     * command.
     */
    protected final boolean sendMessageAndCheckResult(BaseServerConnection connection, String requestID) {
        MessageReceiver rcv = connection.sendString(fBuilder);
        return TasksManager.Tools.getResult(rcv) && !rcv.isJsonNull() && requestID.equals(rcv.getValue(REQUEST_ID));
    }

    /**
     * Hook that runs before the request ID is added; the default adds nothing.
     */
    protected void addAdditionalFields(MessageBuilder builder) {
    }

    protected boolean handleAdditionalCommands(MessageBuilder builder) {
        return false;
    }

    /**
     * By default each item's name is sent as a plain string, in list order; subclasses override
     * this where items need more than a name.
     */
    protected void fillNamesJsonArray(JSONArray jsonNamesArray) {
        for (IListData obj : fArrData) {
            jsonNamesArray.add(obj.getName());
        }
    }

    @Override
    public void postExecute(boolean result) {
        if (fListener != null) {
            fListener.onGetAttributesTaskResult(fCommand);
        }

    }
}
