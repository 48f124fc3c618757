/*
 * Fetches a JSON object from fURLString, reads its "latest" version string, and combines it with
 * the HandshakeTask result bundle to decide what must be updated. An empty or unusable download is
 * reported as LATEST_VERSION_FAILED. Otherwise onPostExecute reports LATEST_VERSION_COMPLETE with
 * the bundle built by serializeResult. That bundle holds the update component and, when one
 * applies, an "updateVersion" string of the form major.minor.x.
 */
package net.bririvex.assistant.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import net.bririvex.assistant.data.connection.ConnectionInitializer;
import net.bririvex.utils.MiscUtils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ObtainLatestAppVersionTask extends AsyncTask<Void, Void, String> {

    public ObtainLatestAppVersionTask(ConnectionInitializer theInitializer, String urlString, Bundle handshakeResult){
        fConnectionInitializer = theInitializer;
        fURLString = urlString;
        fHandshakeResult = handshakeResult;
    }

    @Override
    protected String doInBackground(Void... params) {
        String JSONobtained = "";

        try {
            URL history = new URL(fURLString);
            JSONobtained = MiscUtils.getJSONFromUrl(history);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // An empty string here covers both a malformed URL and a failed download.
        if(TextUtils.isEmpty(JSONobtained)) {
            return "";
        }


        String versionStr = "";

        JSONParser parser = new JSONParser();
        try {
            JSONObject object = (JSONObject) parser.parse(JSONobtained);
            // A missing "latest" key or a parse error leaves "", which onPostExecute reports as a
            // failure.
            if(object.containsKey("latest")) {
                versionStr = (String)object.get("latest");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return versionStr;
    }

    @Override
    protected void onPostExecute(String  versionStr) {

        if(TextUtils.isEmpty(versionStr)){
            fConnectionInitializer.onConnectionStepResult(ConnectionInitializer.CONNECTION_STEP_RESULT.LATEST_VERSION_FAILED, null);
        }else{
            fConnectionInitializer.onConnectionStepResult(ConnectionInitializer.CONNECTION_STEP_RESULT.LATEST_VERSION_COMPLETE, serializeResult(versionStr));
        }

    }

    /**
     * Starts from the component chosen by the handshake and upgrades it to BOTH when the
     * handshake's newer version is above the published latest. For example, handshake SERVER with
     * newer [1,4,0] against latest "1.3.2" compares as 1, which gives BOTH and an updateVersion of
     * "1.3.x". For SERVER or APP the newer version's major and minor are used instead. NONE adds
     * no updateVersion.
     */
    private Bundle serializeResult(String versionStr) {
        Bundle bundle = new Bundle();

        MiscUtils.UPDATE_COMPONENT updateComponent =
                (MiscUtils.UPDATE_COMPONENT)
                        fHandshakeResult.getSerializable(HandshakeTask.UPDATE_COMPONENT_2);
        int[] versionsIntArr;
        int[] newerVersionIntArr;

        versionsIntArr = MiscUtils.versionStringToArr(versionStr);
        newerVersionIntArr = fHandshakeResult.getIntArray(HandshakeTask.NEWER_COMPONENT_VERSION);
        if (MiscUtils.compareVersionArrs(newerVersionIntArr, versionsIntArr) == 1) {
            updateComponent = MiscUtils.UPDATE_COMPONENT.BOTH;
        }

        bundle.putSerializable(HandshakeTask.UPDATE_COMPONENT_2, updateComponent);
        switch (updateComponent) {
            case SERVER:
            case APP: {
                String new_version = generateUpdateVersion(newerVersionIntArr[0],
                        newerVersionIntArr[1]);
                bundle.putString("updateVersion", new_version);
            }
            break;
            case BOTH: {
                String new_version = generateUpdateVersion(versionsIntArr[0],
                        versionsIntArr[1]);
                bundle.putString("updateVersion", new_version);
            }
        }

        return bundle;
    }

    /**
     * Keeps only major and minor, for example 2 and 5 give "2.5.x".
     */
    private String generateUpdateVersion(int major, int minor) {
        return Integer.toString(major) +
                "." +
                Integer.toString(minor) +
                ".x";
    }

    String fURLString;
    /**
     * Must be the rejection bundle from HandshakeTask, holding the UPDATE_COMPONENT_2 and
     * NEWER_COMPONENT_VERSION keys.
     */
    Bundle fHandshakeResult;
    ConnectionInitializer fConnectionInitializer;
}
