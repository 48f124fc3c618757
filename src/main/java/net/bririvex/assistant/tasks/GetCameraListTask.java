/*
 * Lists cameras on the server and activates or selects one by name. execute always adds a request
 * ID first. For activate or select it sends the name from setData and reports whether the reply
 * matches. Otherwise it sends "lst" and, on a matching reply, rebuilds farrCameras from the
 * reply's "lst" array. The list is held in farrCameras between execute and postExecute, which
 * hands it to the listener.
 */
package net.bririvex.assistant.tasks;

import android.content.SharedPreferences;

import java.util.ArrayList;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.data.connection.BaseServerConnection;
import net.bririvex.assistant.definitions.CameraData;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultListListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * kCommand_ActivateCameraView activates a camera view, kCommand_SelectCameraObj selects a camera
 * object, and any other command fetches the list.
 */
public class GetCameraListTask extends ListTask {
    /**
     * Command values for the camera actions; the inherited kCommand_List is the value postExecute
     * checks for.
     */
    public final static int kCommand_ActivateCameraView = 2;
    public final static int kCommand_SelectCameraObj = 3;

    private static final String CAMERA_NAME = "camera_name";
    private static final String CAMERA_CLASS = "camera_class";
    private static final String CAMERA_LAYER = "camera_layer";

    /**
     * Cleared at the start of every execute, so a failed list request leaves it empty when
     * postExecute reports it.
     */
    private ArrayList<IListData> farrCameras = new ArrayList<>();
    private String fData;

    public GetCameraListTask(IResultListListener listener, int command, SharedPreferences sharedPreferences) {
        super("CamerasList", false, listener, false, command);
    }

    /**
     * Camera name sent as the name field for activate and select; it is null if never set.
     */
    public void setData(String data) {
        fData = data;
    }

    @Override
    public boolean execute(BaseServerConnection connection) {
        farrCameras.clear();

        String requestID = TasksManager.Tools.generateRequestID();
        fBuilder.addJsonPair(REQUEST_ID, requestID);

        // Activation and selection are both UI commands. They return the request-ID check only
        // when getResult accepts the reply; otherwise they fall through to false.
        if (fCommand == kCommand_ActivateCameraView) {
            setIsUiCommand(true);
            fBuilder.addJsonPair(CMD, "act");
            fBuilder.addJsonPair(NAME, fData);
            MessageReceiver rcv = connection.sendString(fBuilder);

            if (TasksManager.Tools.getResult(rcv))
                return requestID.equals(rcv.getValue(REQUEST_ID));
        }
        else if (fCommand == kCommand_SelectCameraObj) {
            setIsUiCommand(true);
            fBuilder.addJsonPair(CMD, SEL);
            fBuilder.addJsonPair(NAME, fData);
            MessageReceiver rcv = connection.sendString(fBuilder);

            if (TasksManager.Tools.getResult(rcv))
                return requestID.equals(rcv.getValue(REQUEST_ID));
        }
        else {
            fBuilder.addJsonPair(CMD, "lst");
            MessageReceiver rcv = connection.sendString(fBuilder);

            // The list reply is accepted only when it is non-null, not JSON null, and echoes the
            // request ID.
            if (rcv != null && !rcv.isJsonNull()) {
                if (requestID.equals(rcv.getValue(REQUEST_ID))) {
                    farrCameras = populateCamerasFromJSON(rcv.getJsonArrayValue("lst"));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each array element is cast to a JSONObject, and its name, class and layer are read as
     * strings. Each of these is null when its key is absent, since JSONObject.get returns null for
     * missing keys. The order of the result follows the array.
     */
    private ArrayList<IListData> populateCamerasFromJSON(JSONArray listNode) {
        ArrayList<IListData> camerasList = new ArrayList<>();

        for (Object obj: listNode) {
            JSONObject jsonObj = (JSONObject)obj;

            String name = (String) jsonObj.get(CAMERA_NAME);
            String theClass = (String) jsonObj.get(CAMERA_CLASS);
            String layer = (String) jsonObj.get(CAMERA_LAYER);
            CameraData obj2Add = new CameraData(name, theClass, layer);
            camerasList.add(obj2Add);
        }

        return camerasList;
    }

    @Override
    public void postExecute(boolean result) {
        // only the list command refreshes the list
        if (fCommand != kCommand_List)
            return;

        fListener.onGetList_RefreshList(farrCameras);
    }
}
